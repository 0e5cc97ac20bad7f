/*
 * Records one received-quantity entry as Gson-mapped fields, with @SerializedName tying each
 * camelCase field to a snake_case JSON key. Beside the accessors it carries hand-written Parcel
 * support. writeToParcel writes the nine fields in declaration order, and CREATOR.createFromParcel
 * reads them back in that same order into a fresh instance. Because position, not name, matches
 * each value to its field, both sides must change together.
 */
package com.melnemex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuantityReceived
        implements Serializable
{

    @SerializedName("claim_list_id")
    @Expose
    private String claimListId;
    /**
     * Typed as Object, so Gson fills it with whatever the JSON holds, such as a String, a Double
     * for a number, or null; callers must check the type before use.
     */
    @SerializedName("serial_number")
    @Expose
    private Object serialNumber;
    @SerializedName("pe_prod_id")
    @Expose
    private Object peProdId;
    @SerializedName("quantity_received")
    @Expose
    private String quantityReceived;
    @SerializedName("complete")
    @Expose
    private String complete;
    @SerializedName("shipping_list_nr")
    @Expose
    private String shippingListNr;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("c_pd_id")
    @Expose
    private String cPdId;
    @SerializedName("pro_prod_id")
    @Expose
    private Object proProdId;

    /**
     * No args constructor for use in serialization
     *
     */
    public QuantityReceived() {
    }

    public String getClaimListId() {
        return claimListId;
    }

    public void setClaimListId(String claimListId) {
        this.claimListId = claimListId;
    }

    public Object getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Object serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Object getPeProdId() {
        return peProdId;
    }

    public void setPeProdId(Object peProdId) {
        this.peProdId = peProdId;
    }

    public String getQuantityReceived() {
        return quantityReceived;
    }

    public void setQuantityReceived(String quantityReceived) {
        this.quantityReceived = quantityReceived;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getShippingListNr() {
        return shippingListNr;
    }

    public void setShippingListNr(String shippingListNr) {
        this.shippingListNr = shippingListNr;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCPdId() {
        return cPdId;
    }

    public void setCPdId(String cPdId) {
        this.cPdId = cPdId;
    }

    public Object getProProdId() {
        return proProdId;
    }

    public void setProProdId(Object proProdId) {
        this.proProdId = proProdId;
    }

    /**
     * Rebuilds an instance field by field. If writeToParcel wrote quantity before complete while
     * this still read complete first, the two values would swap silently; a value of another type
     * in a String slot throws ClassCastException.
     */
    public final static Parcelable.Creator<QuantityReceived> CREATOR = new Parcelable.Creator<QuantityReceived>() {


        @SuppressWarnings({
                "unchecked"
        })
        public QuantityReceived createFromParcel(Parcel in) {
            QuantityReceived instance = new QuantityReceived();
            instance.claimListId = ((String) in.readValue((String.class.getClassLoader())));
            // Object fields are read without a cast and come back as whatever type writeValue
            // stored.
            instance.serialNumber = in.readValue((Object.class.getClassLoader()));
            instance.peProdId = in.readValue((Object.class.getClassLoader()));
            instance.quantityReceived = ((String) in.readValue((String.class.getClassLoader())));
            instance.complete = ((String) in.readValue((String.class.getClassLoader())));
            instance.shippingListNr = ((String) in.readValue((String.class.getClassLoader())));
            instance.quantity = ((String) in.readValue((String.class.getClassLoader())));
            instance.cPdId = ((String) in.readValue((String.class.getClassLoader())));
            instance.proProdId = in.readValue((Object.class.getClassLoader()));
            return instance;
        }

        // Parcel calls this when reading arrays of this type; it only allocates, so every slot
        // starts null.
        public QuantityReceived[] newArray(int size) {
            return (new QuantityReceived[size]);
        }

    };

    /**
     * 0 means no file descriptors are among the written values.
     */
    public int describeContents() {
        return  0;
    }

    /**
     * writeValue tags each value with its type, so nulls survive the round trip; for the Object
     * fields it throws a RuntimeException if a value's type is one Parcel cannot write.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(claimListId);
        dest.writeValue(serialNumber);
        dest.writeValue(peProdId);
        dest.writeValue(quantityReceived);
        dest.writeValue(complete);
        dest.writeValue(shippingListNr);
        dest.writeValue(quantity);
        dest.writeValue(cPdId);
        dest.writeValue(proProdId);
    }
}
