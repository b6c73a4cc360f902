/*
 * Gson fills one row of NumberListData.getNumSeries. oid and circleID are kept as text, matching
 * OperatorList.getOid and CircleList.getId, and the prefix stays a String so leading zeros
 * survive.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A four-digit number prefix and the operator and circle that it belongs to.
 */
public class NumberSeries {
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("oid")
    @Expose
    private String oid;
    @SerializedName("circleID")
    @Expose
    private String circleID;

    public String getNumber() {
        return number;
    }

    public String getOid() {
        return oid;
    }

    public String getCircleID() {
        return circleID;
    }
}
