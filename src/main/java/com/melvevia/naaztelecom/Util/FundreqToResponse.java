/*
 * Gson fills this reply of the FundRequestTo endpoint. The parents list is null when the reply has
 * no fundRequestToUsers key, and statuscode is null when omitted.
 */
package com.melvevia.naaztelecom.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the fund-request-to call: the parents of the user.
 */
public class FundreqToResponse {
    @SerializedName("statuscode")
    @Expose
    private Integer statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("fundRequestToUsers")
    @Expose
    private ArrayList<FundRequestToUsers> fundRequestToUsers;

    public Integer getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<FundRequestToUsers> getFundRequestToUsers() {
        return fundRequestToUsers;
    }
}
