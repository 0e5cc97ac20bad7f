/*
 * Holds one damage photo entry, with its id, path and comment, as Gson-mapped fields; Damage keeps
 * a list of these in damage_picture.
 */
package com.melnemex.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Image implements Serializable
{

    /**
     * An int, so when the JSON lacks damage_picture_id the field keeps its Java default of 0.
     */
    @Expose
    private int damage_picture_id;

    @Expose
    private String damage_picture_path;

    @Expose
    private String damage_picture_comment;


    public int getDamage_picture_id() {
        return damage_picture_id;
    }

    public void setDamage_picture_id(int damage_picture_id) {
        this.damage_picture_id = damage_picture_id;
    }

    public String getDamage_picture_path() {
        return damage_picture_path;
    }

    public void setDamage_picture_path(String damage_picture_path) {
        this.damage_picture_path = damage_picture_path;
    }

    public String getDamage_picture_comment() {
        return damage_picture_comment;
    }

    public void setDamage_picture_comment(String damage_picture_comment) {
        this.damage_picture_comment = damage_picture_comment;
    }

}
