/*
 * Links a pe_prod_id to a pro_prod_id with a sequence value, and carries product number,
 * description, quantity, image path and quantity present, all as Gson-mapped Strings with only
 * getters and setters.
 */
package com.melnemex.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Inside com.melnemex.model this name shadows java.lang.Package. Other packages get
 * java.lang.Package unless they import this class by name.
 */
public class Package implements Serializable{


    @Expose
    private String pe_prod_id;

    @Expose
    private String pro_prod_id;

    /**
     * sequence is text, so sorting by it as strings puts "10" before "9" unless callers parse it
     * first.
     */
    @Expose
    private String sequence;

    public String getPe_prod_id() {
        return pe_prod_id;
    }

    public void setPe_prod_id(String pe_prod_id) {
        this.pe_prod_id = pe_prod_id;
    }

    public String getPro_prod_id() {
        return pro_prod_id;
    }

    public void setPro_prod_id(String pro_prod_id) {
        this.pro_prod_id = pro_prod_id;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    @Expose
    private String pd_id;

    @Expose
    private String pd_num;

    @Expose
    private String pd_bez;

    /**
     * quantity and quantityPresent are both Strings, so arithmetic between them, such as
     * subtracting "3" from "5", needs Integer parsing first, which throws NumberFormatException on
     * non-numeric text.
     */
    @Expose
    private String quantity;

    @Expose
    private String image_path;

    /**
     * Unlike the snake_case fields, this one is camelCase, so under default naming its JSON key is
     * quantityPresent.
     */
    @Expose
    private String quantityPresent;





    public String getPd_id() {
        return pd_id;
    }

    public void setPd_id(String pd_id) {
        this.pd_id = pd_id;
    }

    public String getPd_num() {
        return pd_num;
    }

    public void setPd_num(String pd_num) {
        this.pd_num = pd_num;
    }

    public String getPd_bez() {
        return pd_bez;
    }

    public void setPd_bez(String pd_bez) {
        this.pd_bez = pd_bez;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getQuantityPresent() {
        return quantityPresent;
    }

    public void setQuantityPresent(String quantityPresent) {
        this.quantityPresent = quantityPresent;
    }
}
