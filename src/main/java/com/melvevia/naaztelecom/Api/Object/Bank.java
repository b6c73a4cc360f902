/*
 * Gson fills four String fields from the bankName, accountHolder, accountNo and ifsc keys. They
 * are read-only, with no setters and no constructor.
 */
package com.melvevia.naaztelecom.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bank account of a fund-request parent.
 */
public class Bank {
    @SerializedName("bankName")
    @Expose
    private String bankName;
    @SerializedName("accountHolder")
    @Expose
    private String accountHolder;
    /**
     * Kept as a String, so leading zeros in the account number survive.
     */
    @SerializedName("accountNo")
    @Expose
    private String accountNo;
    @SerializedName("ifsc")
    @Expose
    private String ifsc;

    public String getBankName() {
        return bankName;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getIfsc() {
        return ifsc;
    }
}
