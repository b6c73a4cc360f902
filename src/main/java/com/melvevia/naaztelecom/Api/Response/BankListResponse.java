/*
 * Gson fills the list from the reply's "banks" array; if that key is missing, getBanks returns
 * null rather than an empty list.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvevia.naaztelecom.Api.Object.Bank;

import java.util.List;

/**
 * Reply of the bank lookup of one fund-request parent.
 */
public class BankListResponse {
    @SerializedName("banks")
    @Expose
    private List<Bank> banks;

    public List<Bank> getBanks() {
        return banks;
    }
}
