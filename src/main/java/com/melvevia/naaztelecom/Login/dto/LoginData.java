/*
 * Gson fills the user part of a login reply. Identifiers, session values and balance are kept as
 * text exactly as sent, and isDoubleFactor defaults to false when absent.
 */
package com.melvevia.naaztelecom.Login.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user and the session that every later call sends.
 */
public class LoginData {
    @SerializedName("userID")
    @Expose
    private String userID;
    @SerializedName("loginTypeID")
    @Expose
    private String loginTypeID;
    /**
     * Two session values, sessionID and session, are kept side by side, each under its own JSON
     * key.
     */
    @SerializedName("sessionID")
    @Expose
    private String sessionID;
    @SerializedName("session")
    @Expose
    private String session;
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("isDoubleFactor")
    @Expose
    private boolean isDoubleFactor;

    public String getUserID() {
        return userID;
    }

    public String getLoginTypeID() {
        return loginTypeID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSession() {
        return session;
    }

    public String getBalance() {
        return balance;
    }

    public boolean isDoubleFactor() {
        return isDoubleFactor;
    }
}
