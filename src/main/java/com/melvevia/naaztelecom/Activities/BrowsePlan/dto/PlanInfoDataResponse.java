/*
 * Mutable form of one plan entry: the same five JSON keys as DthPlans, held privately with a
 * getter and setter each, so code can build or change an entry as well as parse one.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlanInfoDataResponse implements Serializable {
    @SerializedName("opName")
    @Expose
    private String opName;
    /**
     * Validity stays free text; nothing here parses or checks it.
     */
    @SerializedName("rechargeValidity")
    @Expose
    private String rechargeValidity;
    /**
     * Boxed Integer: null when the key is missing, so unboxing it into an int without a check
     * throws NullPointerException.
     */
    @SerializedName("rechargeAmount")
    @Expose
    private Integer rechargeAmount;
    @SerializedName("rechargeType")
    @Expose
    private String rechargeType;
    @SerializedName("details")
    @Expose
    private String details;

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }

    public void setRechargeValidity(String rechargeValidity) {
        this.rechargeValidity = rechargeValidity;
    }

    public Integer getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(Integer rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

}
