/*
 * Serves every session call with one body: a caller sets only the public fields that call needs,
 * and Gson writes them under the keys named here. Gson leaves out null fields unless it is
 * configured otherwise, so a field never set is simply not sent. A new instance starts with every
 * field null, and there is no constructor or validation. @Expose matters only when Gson is built
 * to exclude fields without it; every field here carries it.
 */
package com.melvevia.naaztelecom.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the session calls (login, number list, recharge, reports, balance, fund request): the
 * session of the stored login and the device, plus the values of the call; unset values are left
 * out.
 */
public class BasicRequest {
    /**
     * userID, loginTypeID, sessionID and session are the same keys OptionalOperatorRequest sends,
     * so both bodies carry the session in the same shape.
     */
    @SerializedName("userID")
    @Expose
    public String userID;
    @SerializedName("loginTypeID")
    @Expose
    public String loginTypeID;
    @SerializedName("sessionID")
    @Expose
    public String sessionID;
    @SerializedName("session")
    @Expose
    public String session;
    @SerializedName("appid")
    @Expose
    public String appid;
    @SerializedName("imei")
    @Expose
    public String imei;
    @SerializedName("serialNo")
    @Expose
    public String serialNo;
    @SerializedName("version")
    @Expose
    public String version;
    @SerializedName("loginID")
    @Expose
    public String loginID;
    @SerializedName("password")
    @Expose
    public String password;
    @SerializedName("oid")
    @Expose
    public String oid;
    @SerializedName("circleID")
    @Expose
    public String circleID;
    @SerializedName("accountNo")
    @Expose
    public String accountNo;
    /**
     * Every value, amounts and numbers included, is a String, so the JSON carries them quoted.
     */
    @SerializedName("amount")
    @Expose
    public String amount;
    @SerializedName("optional1")
    @Expose
    public String optional1;
    @SerializedName("optional2")
    @Expose
    public String optional2;
    @SerializedName("optional3")
    @Expose
    public String optional3;
    @SerializedName("optional4")
    @Expose
    public String optional4;
    @SerializedName("customerNo")
    @Expose
    public String customerNo;
    @SerializedName("refID")
    @Expose
    public String refID;
    @SerializedName("mode")
    @Expose
    public String mode;
    /**
     * One String, so the caller must combine latitude and longitude into it.
     */
    @SerializedName("latLong")
    @Expose
    public String latLong;
    @SerializedName("pin")
    @Expose
    public String pin;
    @SerializedName("fromDate")
    @Expose
    public String fromDate;
    @SerializedName("toDate")
    @Expose
    public String toDate;
    @SerializedName("status")
    @Expose
    public String status;
    /**
     * topRows and isExport are Strings as well, so counts and flags also go as text.
     */
    @SerializedName("topRows")
    @Expose
    public String topRows;
    @SerializedName("transactionID")
    @Expose
    public String transactionID;
    @SerializedName("isExport")
    @Expose
    public String isExport;
    @SerializedName("parentID")
    @Expose
    public String parentID;
}
