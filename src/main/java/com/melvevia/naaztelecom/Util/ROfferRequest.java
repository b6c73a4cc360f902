/*
 * Holds the body of a Gson-serialised request. Each field is written under its @SerializedName
 * key, and @Expose on every field keeps all seven in a Gson that only writes exposed fields. The
 * constructor is the only place the values are set, and there are no getters.
 */
package com.melvevia.naaztelecom.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the lookups by operator and account: R-Offer, DTH customer info and DTH plans.
 */
public class ROfferRequest {
    @SerializedName("oid")
    @Expose
    private String oid;
    @SerializedName("accountNo")
    @Expose
    private String accountNo;
    @SerializedName("appid")
    @Expose
    private String appid;
    @SerializedName("imei")
    @Expose
    private String imei;
    @SerializedName("regKey")
    @Expose
    private String regKey;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("serialNo")
    @Expose
    private String serialNo;

    /**
     * Arguments are stored in this order with no checks, so a null argument is kept as null.
     */
    public ROfferRequest(String oid, String accountNo, String appid, String imei, String regKey, String version, String serialNo) {
        this.oid = oid;
        this.accountNo = accountNo;
        this.appid = appid;
        this.imei = imei;
        this.regKey = regKey;
        this.version = version;
        this.serialNo = serialNo;
    }
}
