/*
 * One DTH plan entry read by Gson, with a getter for each annotated field.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DthPlans implements Serializable {

    @SerializedName("opName")
    @Expose
    public String opName;
    /**
     * Integer, so a fractional amount in the JSON makes Gson fail the parse, and an absent key
     * leaves null rather than 0.
     */
    @SerializedName("rechargeAmount")
    @Expose
    public Integer rechargeAmount;
    @SerializedName("rechargeValidity")
    @Expose
    public String rechargeValidity;
    @SerializedName("rechargeType")
    @Expose
    public String rechargeType;
    @SerializedName("details")
    @Expose
    public String details;
    public ArrayList<PLAN> plan;

    public String getOpName() {
        return opName;
    }

    public Integer getRechargeAmount() {
        return rechargeAmount;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }


    public String getRechargeType() {
        return rechargeType;
    }

    public String getDetails() {
        return details;
    }
}
