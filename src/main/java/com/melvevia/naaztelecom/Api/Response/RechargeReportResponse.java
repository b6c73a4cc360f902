/*
 * Gson fills this reply of the RechargeReport endpoint. The list is declared as an ArrayList,
 * which is the type RechargeReportAdapter's constructor takes, so it can be handed over directly.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvevia.naaztelecom.Api.Object.RechargeStatus;

import java.util.ArrayList;

/**
 * Reply of the recharge report: the stored transactions in the asked date range.
 */
public class RechargeReportResponse {
    @SerializedName("statuscode")
    @Expose
    private Integer statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * An adapter built on this list needs it non-null, since getItemCount calls size on it.
     */
    @SerializedName("rechargeReport")
    @Expose
    private ArrayList<RechargeStatus> rechargeReport;

    public Integer getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<RechargeStatus> getRechargeReport() {
        return rechargeReport;
    }
}
