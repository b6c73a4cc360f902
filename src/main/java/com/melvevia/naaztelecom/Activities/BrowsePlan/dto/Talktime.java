/*
 * Gson maps the short keys rs, validity and desc onto public String fields, which also have
 * getters.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One plan or offer: its price, validity and description.
 */
public class Talktime {
    /**
     * The price stays as the text that was sent, so a caller must parse it before doing any
     * arithmetic.
     */
    @SerializedName("rs")
    @Expose
    public String rs;
    @SerializedName("validity")
    @Expose
    public String validity;
    @SerializedName("desc")
    @Expose
    public String desc;

    public String getRs() {
        return rs;
    }

    public String getValidity() {
        return validity;
    }

    public String getDesc() {
        return desc;
    }
}
