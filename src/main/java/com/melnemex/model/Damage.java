/*
 * Carries one damage record: an id, an image path, the owning product id, a list of Image entries
 * and a nested list of further Damage records. Gson reads and writes the fields as JSON, and Java
 * serialization can store the record.
 */
package com.melnemex.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class Damage implements Serializable
{

    @Expose
    private int damage_id;

    @Expose
    private String damage_image_path;

    @Expose
    private String product_id ;


    public ArrayList<Image> getDamage_picture() {
        return damage_picture;
    }

    public void setDamage_picture(ArrayList<Image> damage_picture) {
        this.damage_picture = damage_picture;
    }

    @Expose
    private ArrayList<Image> damage_picture;

    public ArrayList<Damage> getDamagesList() {
        return damagesList;
    }

    public void setDamagesList(ArrayList<Damage> damagesList) {
        this.damagesList = damagesList;
    }

    public ArrayList<Damage> damagesList ;

    public String getDamage_image_path() {
        return damage_image_path;
    }

    public void setDamage_image_path(String damage_image_path) {
        this.damage_image_path = damage_image_path;
    }

    public int getDamage_id() {
        return damage_id;
    }

    public void setDamage_id(int damage_id) {
        this.damage_id = damage_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
