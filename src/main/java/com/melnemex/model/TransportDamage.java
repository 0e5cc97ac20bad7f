/*
 * Holds one transport-damage record that Gson fills from, or writes to, JSON. Each private String
 * field is bound to a JSON key through @SerializedName, and a plain getter/setter pair exposes it.
 * Every value is a String, including the ids and the is_* flags. Gson's String adapter turns a
 * JSON number or boolean under these keys into its text, so a true arrives as "true" and must be
 * compared as text. A key missing from the JSON leaves its field null, and the class adds no
 * validation or logic.
 */
package com.melnemex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable works because every field is a String, which is itself Serializable, so a whole
 * record can go through Java object serialization.
 */
public class TransportDamage implements Serializable{


    @SerializedName("serial_number")
    @Expose
    private String serial_number;

    @SerializedName("pro_prod_id")
    @Expose
    private String pro_prod_id;

    @SerializedName("shipping_list_nr")
    @Expose
    private String shipping_list_nr;

    @SerializedName("palettennummer")
    @Expose
    private String palettennummer;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image_path")
    @Expose
    private String image_path;

    @SerializedName("claim_pic_id")
    @Expose
    private String claim_pic_id;

    @SerializedName("claim_report_id")
    @Expose
    private String claim_report_id;





    @SerializedName("c_pd_id")
    @Expose
    private String c_pd_id;

    @SerializedName("pin_number")
    @Expose
    private String pin_number;



    /**
     * The four is_* flags accept any string or null. This class fixes no set of allowed values, so
     * callers decide what counts as set.
     */
    @SerializedName("is_pack_check_pic")
    @Expose
    private String is_pack_check_pic;

    @SerializedName("is_acceptance_pic")
    @Expose
    private String is_acceptance_pic;


    @SerializedName("is_claim_pic")
    @Expose
    private String is_claim_pic;


    @SerializedName("is_transport_damage_pic")
    @Expose
    private String is_transport_damage_pic;



    /**
     * Accessors only read or replace the field. They do no trimming or checking and can return
     * null when the JSON lacked the key.
     */
    public String getPalettennummer() {
        return palettennummer;
    }

    public void setPalettennummer(String palettennummer) {
        this.palettennummer = palettennummer;
    }



    public String getClaim_pic_id() {
        return claim_pic_id;
    }

    public void setClaim_pic_id(String claim_pic_id) {
        this.claim_pic_id = claim_pic_id;
    }

    public String getClaim_report_id() {
        return claim_report_id;
    }

    public void setClaim_report_id(String claim_report_id) {
        this.claim_report_id = claim_report_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPin_number() {
        return pin_number;
    }

    public void setPin_number(String pin_number) {
        this.pin_number = pin_number;
    }

    public String getIs_pack_check_pic() {
        return is_pack_check_pic;
    }

    public void setIs_pack_check_pic(String is_pack_check_pic) {
        this.is_pack_check_pic = is_pack_check_pic;
    }

    public String getIs_acceptance_pic() {
        return is_acceptance_pic;
    }

    public void setIs_acceptance_pic(String is_acceptance_pic) {
        this.is_acceptance_pic = is_acceptance_pic;
    }

    public String getIs_claim_pic() {
        return is_claim_pic;
    }

    public void setIs_claim_pic(String is_claim_pic) {
        this.is_claim_pic = is_claim_pic;
    }


    /**
     * Like the other is_* accessors, this hands back the raw string, so a missing flag and an
     * explicit "false" are told apart only by the caller.
     */
    public String getIs_transport_damage_pic() {
        return is_transport_damage_pic;
    }

    public void setIs_transport_damage_pic(String is_transport_damage_pic) {
        this.is_transport_damage_pic = is_transport_damage_pic;
    }

    public String getC_pd_id() {
        return c_pd_id;
    }

    public void setC_pd_id(String c_pd_id) {
        this.c_pd_id = c_pd_id;
    }

    public String getShipping_list_nr() {
        return shipping_list_nr;
    }

    public void setShipping_list_nr(String shipping_list_nr) {
        this.shipping_list_nr = shipping_list_nr;
    }

    public String getPro_prod_id() {
        return pro_prod_id;
    }

    /**
     * pro_prod_id is stored as given. Nothing here relates it to c_pd_id, serial_number or any
     * other field.
     */
    public void setPro_prod_id(String pro_prod_id) {
        this.pro_prod_id = pro_prod_id;
    }
}
