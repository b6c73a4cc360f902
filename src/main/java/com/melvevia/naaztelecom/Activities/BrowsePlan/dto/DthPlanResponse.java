/*
 * Gson fills an Integer status code and a DthPlanData payload; the fields are public and also have
 * getters.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the DTH plan lookup.
 */
public class DthPlanResponse {
    /**
     * An Integer rather than an int, so it is null, not 0, when the reply has no statuscode.
     */
    @SerializedName("statuscode")
    @Expose
    public Integer statuscode;
    @SerializedName("data")
    @Expose
    public DthPlanData data;

    public Integer getStatuscode() {
        return statuscode;
    }

    public DthPlanData getData() {
        return data;
    }
}
