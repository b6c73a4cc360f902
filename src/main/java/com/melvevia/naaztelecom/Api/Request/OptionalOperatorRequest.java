/*
 * A request body whose constructor sets all ten fields once. There are no getters or setters, so
 * Gson reads the private fields by reflection when it serialises the object.
 */
package com.melvevia.naaztelecom.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for the optional inputs of one operator, with the session of the stored login.
 */
public class OptionalOperatorRequest {
    @SerializedName("oid")
    @Expose
    private String oid;
    @SerializedName("userID")
    @Expose
    private String userID;
    @SerializedName("loginTypeID")
    @Expose
    private String loginTypeID;
    @SerializedName("appid")
    @Expose
    private String appid;
    @SerializedName("imei")
    @Expose
    private String imei;
    /**
     * regKey is sent here but has no field in BasicRequest; the other nine keys match
     * BasicRequest's names.
     */
    @SerializedName("regKey")
    @Expose
    private String regKey;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("serialNo")
    @Expose
    private String serialNo;
    @SerializedName("sessionID")
    @Expose
    private String sessionID;
    @SerializedName("session")
    @Expose
    private String session;

    /**
     * Ten String parameters matched only by position: swapping two, such as sessionID and session,
     * still compiles but sends each value under the wrong key. A null argument leaves its key out
     * under Gson's default null handling.
     */
    public OptionalOperatorRequest(String oid, String userID, String loginTypeID, String appid, String imei, String regKey,
                                   String version, String serialNo, String sessionID, String session) {
        this.oid = oid;
        this.userID = userID;
        this.loginTypeID = loginTypeID;
        this.appid = appid;
        this.imei = imei;
        this.regKey = regKey;
        this.version = version;
        this.serialNo = serialNo;
        this.sessionID = sessionID;
        this.session = session;
    }
}
