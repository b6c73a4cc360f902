/*
 * Gson fills this reply of the GetOperatorOptionals endpoint. That endpoint takes an
 * OptionalOperatorRequest, unlike the BasicRequest most endpoints take, and the list sits one
 * level down in data.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the optional-inputs lookup of a BBPS operator.
 */
public class OperatorOptionalResponse {
    @SerializedName("statuscode")
    @Expose
    private Integer statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private OperatorOptionalData data;

    public Integer getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public OperatorOptionalData getData() {
        return data;
    }
}
