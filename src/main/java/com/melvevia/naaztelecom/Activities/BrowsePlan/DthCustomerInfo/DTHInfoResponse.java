/*
 * Gson fills the status code, the message and the DTHInfoData payload from the reply; there are no
 * setters.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.DthCustomerInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the DTH customer-info lookup; the status comes as a string.
 */
public class DTHInfoResponse {
    /**
     * A String here, unlike the Integer in DthPlanResponse, so callers must compare it as text.
     */
    @SerializedName("statuscode")
    @Expose
    private String statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private DTHInfoData data;

    public String getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public DTHInfoData getData() {
        return data;
    }
}
