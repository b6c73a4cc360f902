/*
 * Holds one customer's record as Gson fills it from JSON. Every value is kept as a String and can
 * only be read through getters. The class is Serializable, so a record can be put in an Intent or
 * Bundle as it is.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.DthCustomerInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One DTH customer record.
 */
public class DTHInfoRecords implements Serializable {
    @SerializedName("customerName")
    @Expose
    private String customerName;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("planname")
    @Expose
    private String planname;
    /**
     * Balance, MonthlyRecharge and NextRechargeDate are capitalised in the reply, unlike the other
     * keys; each SerializedName must match its key exactly.
     */
    @SerializedName("Balance")
    @Expose
    private String balance;
    @SerializedName("MonthlyRecharge")
    @Expose
    private String monthlyRecharge;
    /**
     * Kept as text; nothing here parses it as a date.
     */
    @SerializedName("NextRechargeDate")
    @Expose
    private String nextRechargeDate;

    public String getCustomerName() {
        return customerName;
    }

    public String getStatus() {
        return status;
    }

    public String getPlanname() {
        return planname;
    }

    public String getBalance() {
        return balance;
    }

    public String getMonthlyRecharge() {
        return monthlyRecharge;
    }

    public String getNextRechargeDate() {
        return nextRechargeDate;
    }
}
