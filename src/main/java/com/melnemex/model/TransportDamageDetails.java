/*
 * Groups a list of TransportDamage records with one palettennummer string, both filled by Gson
 * from the keys transportDamages and palettennummer. CommonService's two transport-damage lookups
 * deliver their parsed body as this type.
 */
package com.melnemex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TransportDamageDetails implements Serializable{

    /**
     * This stays null, not empty, when the JSON has no transportDamages key, so callers should
     * check it before iterating.
     */
    @SerializedName("transportDamages")
    @Expose
    private ArrayList<TransportDamage> transportDamages;

    public ArrayList<TransportDamage> getTransportDamages() {
        return transportDamages;
    }

    public void setTransportDamages(ArrayList<TransportDamage> transportDamages) {
        this.transportDamages = transportDamages;
    }

    public String getPalettennummer() {
        return palettennummer;
    }

    public void setPalettennummer(String palettennummer) {
        this.palettennummer = palettennummer;
    }

    @SerializedName("palettennummer")
    @Expose
    private String palettennummer;
}
