/*
 * Pairs one pallet number with a selected flag, both Gson-exposed, so a selection made on an
 * instance is carried along when it is serialized.
 */
package com.melnemex.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PalatteNumber implements Serializable {
    @Expose
    private String palatteNumber;

    public String getPalatteNumber() {
        return palatteNumber;
    }

    public void setPalatteNumber(String palatteNumber) {
        this.palatteNumber = palatteNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * false until set.
     */
    @Expose
    private boolean selected;

}
