/*
 * Describes one serial-numbered item, keyed by product and shipping-list ids, with a pallet
 * number, product data, a QR code image, a scanned flag and a list of Damage records. Gson maps
 * each camelCase field to the JSON key named in its @SerializedName. The same fields also travel
 * through a Parcel: writeToParcel writes twenty values in declaration order, the damages list
 * last. CREATOR.createFromParcel reads them back in exactly that order. Adding, removing or
 * reordering a field therefore means editing both sides the same way.
 */
package com.melnemex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance also serializes the damages list; this works because Damage
 * and its Image entries are Serializable.
 */
public class SerialNumber implements Serializable
{

    @SerializedName("pro_prod_id")
    @Expose
    private String proProdId;
    @SerializedName("shipping_list_id")
    @Expose
    private String shippingListId;
    @SerializedName("shipping_list_nr")
    @Expose
    private String shippingListNr;
    @SerializedName("palettennummer")
    @Expose
    private String palettennummer;
    @SerializedName("pd_id")
    @Expose
    private String pdId;
    @SerializedName("pd_num")
    @Expose
    private String pdNum;
    @SerializedName("pd_bez")
    @Expose
    private String pdBez;
    @SerializedName("serial_number")
    @Expose
    private String serialNumber;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("prod_img_path")
    @Expose
    private String prodImgPath;
    @SerializedName("assembly_info")
    @Expose
    private String assemblyInfo;
    @SerializedName("qr_code_image")
    @Expose
    private String qrCodeImage;
    /**
     * cleaningInstructions and surface are Object here, although DeliveryNote holds the matching
     * data as String; Gson puts a String, number, map, list or null into them depending on the
     * JSON.
     */
    @SerializedName("cleaning_instructions")
    @Expose
    private Object cleaningInstructions;
    /**
     * The scanned state is text rather than a boolean, so checks must compare against the exact
     * string values the JSON uses.
     */
    @SerializedName("is_scanned")
    @Expose
    private String isScanned;
    @SerializedName("article_number")
    @Expose
    private String articleNumber;
    @SerializedName("short_description")
    @Expose
    private String shortDescription;
    @SerializedName("dimensions")
    @Expose
    private String dimensions;
    @SerializedName("height")
    @Expose
    private String height;
    @SerializedName("surface")
    @Expose
    private Object surface;
    /**
     * The JSON key is the capitalised "Damages". Because the field starts null, an item whose JSON
     * has no Damages key keeps a null list rather than an empty one, and callers must null-check
     * before iterating.
     */
    @SerializedName("Damages")
    @Expose
    private ArrayList<Damage> damages = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public SerialNumber() {
    }

    public String getProProdId() {
        return proProdId;
    }

    public void setProProdId(String proProdId) {
        this.proProdId = proProdId;
    }

    public String getShippingListId() {
        return shippingListId;
    }

    public void setShippingListId(String shippingListId) {
        this.shippingListId = shippingListId;
    }

    public String getShippingListNr() {
        return shippingListNr;
    }

    public void setShippingListNr(String shippingListNr) {
        this.shippingListNr = shippingListNr;
    }

    public String getPalettennummer() {
        return palettennummer;
    }

    public void setPalettennummer(String palettennummer) {
        this.palettennummer = palettennummer;
    }

    public String getPdId() {
        return pdId;
    }

    public void setPdId(String pdId) {
        this.pdId = pdId;
    }

    public String getPdNum() {
        return pdNum;
    }

    public void setPdNum(String pdNum) {
        this.pdNum = pdNum;
    }

    public String getPdBez() {
        return pdBez;
    }

    public void setPdBez(String pdBez) {
        this.pdBez = pdBez;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProdImgPath() {
        return prodImgPath;
    }

    public void setProdImgPath(String prodImgPath) {
        this.prodImgPath = prodImgPath;
    }

    public String getAssemblyInfo() {
        return assemblyInfo;
    }

    public void setAssemblyInfo(String assemblyInfo) {
        this.assemblyInfo = assemblyInfo;
    }

    public String getQrCodeImage() {
        return qrCodeImage;
    }

    public void setQrCodeImage(String qrCodeImage) {
        this.qrCodeImage = qrCodeImage;
    }

    public Object getCleaningInstructions() {
        return cleaningInstructions;
    }

    public void setCleaningInstructions(Object cleaningInstructions) {
        this.cleaningInstructions = cleaningInstructions;
    }

    public String getIsScanned() {
        return isScanned;
    }

    public void setIsScanned(String isScanned) {
        this.isScanned = isScanned;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public Object getSurface() {
        return surface;
    }

    public void setSurface(Object surface) {
        this.surface = surface;
    }

    public ArrayList<Damage> getDamages() {
        return damages;
    }

    /**
     * Stores the caller's list itself, so later edits to that list are visible through getDamages.
     */
    public void setDamages(ArrayList<Damage> damages) {
        this.damages = damages;
    }


    /**
     * Creates the instance with the no-argument constructor, then assigns fields straight from the
     * Parcel without going through the setters.
     */
    public static final Parcelable.Creator<SerialNumber> CREATOR = new Parcelable.Creator<SerialNumber>() {


        @SuppressWarnings({
                "unchecked"
        })
        public SerialNumber createFromParcel(Parcel in) {
            SerialNumber instance = new SerialNumber();
            // Each read must match the value written at the same position: proProdId first,
            // shippingListId second, and so on up to damages at twentieth. A mismatch either
            // throws ClassCastException on a String cast or puts a value into the wrong field.
            instance.proProdId = ((String) in.readValue((String.class.getClassLoader())));
            instance.shippingListId = ((String) in.readValue((String.class.getClassLoader())));
            instance.shippingListNr = ((String) in.readValue((String.class.getClassLoader())));
            instance.palettennummer = ((String) in.readValue((String.class.getClassLoader())));
            instance.pdId = ((String) in.readValue((String.class.getClassLoader())));
            instance.pdNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.pdBez = ((String) in.readValue((String.class.getClassLoader())));
            instance.serialNumber = ((String) in.readValue((String.class.getClassLoader())));
            instance.quantity = ((String) in.readValue((String.class.getClassLoader())));
            instance.prodImgPath = ((String) in.readValue((String.class.getClassLoader())));
            instance.assemblyInfo = ((String) in.readValue((String.class.getClassLoader())));
            instance.qrCodeImage = ((String) in.readValue((String.class.getClassLoader())));
            // The two Object fields are read without a cast and take back whatever type writeValue
            // stored.
            instance.cleaningInstructions = in.readValue((Object.class.getClassLoader()));
            instance.isScanned = ((String) in.readValue((String.class.getClassLoader())));
            instance.articleNumber = ((String) in.readValue((String.class.getClassLoader())));
            instance.shortDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.dimensions = ((String) in.readValue((String.class.getClassLoader())));
            instance.height = ((String) in.readValue((String.class.getClassLoader())));
            instance.surface = in.readValue((Object.class.getClassLoader()));
            // readArrayList returns a raw ArrayList, hence the suppressed unchecked warning; when
            // writeList was given null it returns null, which keeps null distinct from empty.
            instance.damages = in.readArrayList(Damage.class.getClassLoader());
            return instance;
        }

        // Only allocates; Parcel fills the slots when reading arrays of SerialNumber.
        public SerialNumber[] newArray(int size) {
            return (new SerialNumber[size]);
        }

    };

    /**
     * 0 means no file descriptors are among the written values.
     */
    public int describeContents() {
        return  0;
    }

    /**
     * writeValue records a type tag for each value so nulls round-trip; for cleaningInstructions
     * and surface it throws a RuntimeException if they hold a type Parcel cannot write.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(proProdId);
        dest.writeValue(shippingListId);
        dest.writeValue(shippingListNr);
        dest.writeValue(palettennummer);
        dest.writeValue(pdId);
        dest.writeValue(pdNum);
        dest.writeValue(pdBez);
        dest.writeValue(serialNumber);
        dest.writeValue(quantity);
        dest.writeValue(prodImgPath);
        dest.writeValue(assemblyInfo);
        dest.writeValue(qrCodeImage);
        dest.writeValue(cleaningInstructions);
        dest.writeValue(isScanned);
        dest.writeValue(articleNumber);
        dest.writeValue(shortDescription);
        dest.writeValue(dimensions);
        dest.writeValue(height);
        dest.writeValue(surface);
        // writeList passes each Damage through writeValue. Damage is not Parcelable but is
        // Serializable, so each element is written with Java serialization, including its Image
        // list and nested damagesList.
        dest.writeList(damages);
    }
}
