/*
 * One reply type serves the GetBalance, Recharge and HeavyRefresh endpoints in EndPointInterface,
 * so callers check statuscode before reading the other fields.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the recharge, heavy-refresh and balance calls: status 1 is success; the wallet balance
 * after the call comes with it.
 */
public class BasicResponse {
    /**
     * This is an Integer, not an int: a reply without statuscode leaves it null, and unboxing it
     * for a comparison would then throw.
     */
    @SerializedName("statuscode")
    @Expose
    private Integer statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("transactionID")
    @Expose
    private String transactionID;
    @SerializedName("balance")
    @Expose
    private String balance;

    public Integer getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getBalance() {
        return balance;
    }
}
