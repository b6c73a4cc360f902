/*
 * Holds a customer-info reply that Gson fills from the JSON keys operator, tel, status and
 * records, read back only through getters.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.DthCustomerInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DTHInfoData implements Serializable {
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("tel")
    @Expose
    private String tel;
    /**
     * Stays null when the reply has no records key, so getRecords can return null.
     */
    @SerializedName("records")
    @Expose
    private ArrayList<DTHInfoRecords> dTHInfoRecords = null;

    public String getTel() {
        return tel;
    }

    @SerializedName("status")
    @Expose
    private String status;

    public String getOperator() {
        return operator;
    }
    public String getStatus() {
        return status;
    }

    public ArrayList<DTHInfoRecords> getRecords() {
        return dTHInfoRecords;
    }
}
