/*
 * Wraps a Gson-parsed reply: statuscode and msg, a PlanData payload under data, and the
 * isVersionValid, isAppValid and checkID keys.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrowsPlanResponse {
    @SerializedName("statuscode")
    @Expose
    public String statuscode;
    @SerializedName("data")
    @Expose
    public PlanData data;
    @SerializedName("msg")
    @Expose
    public String msg;
    /**
     * Kept as a String, not a boolean, so callers compare the exact text sent; getVersionValid
     * returns it unchanged.
     */
    @SerializedName("isVersionValid")
    @Expose
    public String isVersionValid;
    @SerializedName("isAppValid")
    @Expose
    public String isAppValid;
    @SerializedName("checkID")
    @Expose
    public Integer checkID;

    public PlanData getData() {
        return data;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public String getVersionValid() {
        return isVersionValid;
    }

    public String getAppValid() {
        return isAppValid;
    }

    public Integer getCheckID() {
        return checkID;
    }
}
