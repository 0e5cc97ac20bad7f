/*
 * Describes one product line as Gson-mapped text fields: identifiers, quantities, descriptive data
 * and an acceptance value, plus lists of serial numbers, received quantities, transport damages
 * and pallet numbers. Every value is a String, so numeric data such as quantity or
 * quantity_pallets arrives and leaves as text, and callers must parse it. The accessors only read
 * and replace fields and compute or validate nothing. Every field stays null until it is set or
 * filled from JSON.
 */
package com.melnemex.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance also writes the elements of each list, so their types must be
 * Serializable too; SerialNumber and QuantityReceived are.
 */
public class DeliveryNote implements Serializable {

    /**
     * With Gson's default naming policy the Java field name is the JSON key, so renaming any field
     * here changes the wire format.
     */
    @Expose
    private String pro_prod_id;

    @Expose
    private String quantity;

    @Expose
    private String pd_id;

    @Expose
    private String pd_num;

    @Expose
    private String shipping_list_nr;

    @Expose
    private String pd_bez;

    @Expose
    private String assembly_info;

    @Expose
    private String cleaning_instructions;

    @Expose
    private String prod_img_path;

    @Expose
    private String quantity_pallets;

    @Expose
    private String article_number ;

    @Expose
    private String short_description ;

    @Expose
    private String dimensions ;

    @Expose
    private String height ;

    @Expose
    private String surface ;

    /**
     * prod_accepted is text, not a boolean, so any check must compare against the exact string
     * values the JSON uses.
     */
    public String getProd_accepted() {
        return prod_accepted;
    }

    public void setProd_accepted(String prod_accepted) {
        this.prod_accepted = prod_accepted;
    }

    @Expose
    private String prod_accepted ;

    /**
     * A single serial number kept beside the serial_numbers list below; the two are stored
     * independently and nothing here keeps them in step.
     */
    @Expose
    private String serial_number ;

    @Expose
    private ArrayList<SerialNumber> serial_numbers ;


    public ArrayList<QuantityReceived> getQuantity_received() {
        return quantity_received;
    }

    public void setQuantity_received(ArrayList<QuantityReceived> quantity_received) {
        this.quantity_received = quantity_received;
    }

    public String getPalettennummer() {
        return palettennummer;
    }

    public void setPalettennummer(String palettennummer) {
        this.palettennummer = palettennummer;
    }

    /**
     * Assigns the caller's list directly, so later changes to that list show through this object.
     */
    public void setPalettenumbers(ArrayList<String> palettenumbers) {
        Palettenumbers = palettenumbers;
    }

    /**
     * Single pallet number, separate from the Palettenumbers list; setting one does not touch the
     * other.
     */
    @Expose
    private String palettennummer ;

    @Expose
    private ArrayList<QuantityReceived> quantity_received ;


    /**
     * Capitalised name, so under default naming the JSON key is TransportDamages, not
     * transport_damages.
     */
    @Expose
    private ArrayList<TransportDamage> TransportDamages ;


    public ArrayList<String> getPalettenumbers() {
        return Palettenumbers;
    }

    /**
     * Plain strings rather than PalatteNumber objects; under default naming the JSON key is
     * Palettenumbers.
     */
    @Expose
    private ArrayList<String> Palettenumbers ;

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public ArrayList<SerialNumber> getSerial_numbers() {
        return serial_numbers;
    }

    public void setSerial_numbers(ArrayList<SerialNumber> serial_numbers) {
        this.serial_numbers = serial_numbers;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }


    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }



    public String getDimensions() {
        return dimensions;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }


    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }



    public String getArticle_number() {
        return article_number;
    }

    public void setArticle_number(String article_number) {
        this.article_number = article_number;
    }

    public String getQuantity_pallets() {
        return quantity_pallets;
    }

    public void setQuantity_pallets(String quantity_pallets) {
        this.quantity_pallets = quantity_pallets;
    }

    public String getProd_img_path() {
        return prod_img_path;
    }

    public void setProd_img_path(String prod_img_path) {
        this.prod_img_path = prod_img_path;
    }

    public String getCleaning_instructions() {
        return cleaning_instructions;
    }

    public void setCleaning_instructions(String cleaning_instructions) {
        this.cleaning_instructions = cleaning_instructions;
    }

    public String getAssembly_info() {
        return assembly_info;
    }

    public void setAssembly_info(String assembly_info) {
        this.assembly_info = assembly_info;
    }

    public String getPd_bez() {
        return pd_bez;
    }

    public void setPd_bez(String pd_bez) {
        this.pd_bez = pd_bez;
    }



    public String getShipping_list_nr() {
        return shipping_list_nr;
    }

    public void setShipping_list_nr(String shipping_list_nr) {
        this.shipping_list_nr = shipping_list_nr;
    }


    public String getPd_num() {
        return pd_num;
    }

    public void setPd_num(String pd_num) {
        this.pd_num = pd_num;
    }



    public String getPd_id() {
        return pd_id;
    }

    public void setPd_id(String pd_id) {
        this.pd_id = pd_id;
    }


    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPro_prod_id() {
        return pro_prod_id;
    }

    public void setPro_prod_id(String pro_prod_id) {
        this.pro_prod_id = pro_prod_id;
    }

    public ArrayList<TransportDamage> getTransportDamages() {
        return TransportDamages;
    }

    public void setTransportDamages(ArrayList<TransportDamage> transportDamages) {
        TransportDamages = transportDamages;
    }




}
