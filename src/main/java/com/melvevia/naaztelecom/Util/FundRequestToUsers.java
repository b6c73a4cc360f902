/*
 * Gson fills one entry of FundreqToResponse.getFundRequestToUsers; both the id and the name are
 * kept as text exactly as sent.
 */
package com.melvevia.naaztelecom.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A parent account that the user can ask for funds.
 */
public class FundRequestToUsers {
    @SerializedName("parentID")
    @Expose
    private String parentID;
    @SerializedName("parentName")
    @Expose
    private String parentName;

    public String getParentID() {
        return parentID;
    }

    public String getParentName() {
        return parentName;
    }
}
