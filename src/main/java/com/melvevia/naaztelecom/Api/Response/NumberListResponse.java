/*
 * UtilMethods.getNumberList returns this type, and ListScreen treats a null result as no stored
 * list. When a result is present, ListScreen reads its data without a null check, so a stored
 * reply needs a data object.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the number-list call; its JSON is kept in the preferences.
 */
public class NumberListResponse {
    @SerializedName("statuscode")
    @Expose
    private Integer statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private NumberListData data;

    public Integer getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public NumberListData getData() {
        return data;
    }
}
