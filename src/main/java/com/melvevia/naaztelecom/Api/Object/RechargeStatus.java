/*
 * Gson fills one report row from the transactionID, operator, account, amount, status and
 * entryDate keys. Nothing is parsed, so the amount and the date stay as the text that was sent.
 */
package com.melvevia.naaztelecom.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the recharge report: a stored recharge or bill payment.
 */
public class RechargeStatus {
    @SerializedName("transactionID")
    @Expose
    private String transactionID;
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("account")
    @Expose
    private String account;
    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * Free text from the reply; the class does not check its value.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("entryDate")
    @Expose
    private String entryDate;

    public String getTransactionID() {
        return transactionID;
    }

    public String getOperator() {
        return operator;
    }

    public String getAccount() {
        return account;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getEntryDate() {
        return entryDate;
    }
}
