/*
 * Gson fills this reply of the Login endpoint. Dashboard_new checks nothing in a stored login
 * beyond getLoginPref returning non-null.
 */
package com.melvevia.naaztelecom.Login.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the login; its JSON is kept in the preferences (ApplicationConstant.LoginPref) and read
 * by the screens.
 */
public class LoginResponse {
    @SerializedName("statuscode")
    @Expose
    private Integer statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Both flags default to false when missing from the reply.
     */
    @SerializedName("isDTHInfo")
    @Expose
    private boolean isDTHInfo;
    @SerializedName("isHeavyRefresh")
    @Expose
    private boolean isHeavyRefresh;
    @SerializedName("data")
    @Expose
    private LoginData data;

    public Integer getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isDTHInfo() {
        return isDTHInfo;
    }

    public boolean isHeavyRefresh() {
        return isHeavyRefresh;
    }

    public LoginData getData() {
        return data;
    }
}
