package com.melnemex.model;

/**
 * A serial or delivery note number downloaded for offline work, as listed on the download screen.
 */
public class DownloadNumber {

    private int pk;

    private String number;

    /**
     * "1" once the delivery note was signed offline; null for serial numbers.
     */
    private String submitted;

    private String response;

    /**
     * The screen's flag the row was listed under (7 serial, 8 delivery note, 12 serial for repair).
     */
    private int type;


    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSubmitted() {
        return submitted;
    }

    public void setSubmitted(String submitted) {
        this.submitted = submitted;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
