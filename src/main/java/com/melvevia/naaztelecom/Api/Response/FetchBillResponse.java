/*
 * Gson fills this reply of the FetchBill endpoint. The getter name getbBPSResponse follows the
 * JSON key "bBPSResponse" rather than usual getter casing.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the bill fetch: status 1 when the account was found, with the bill in bBPSResponse.
 */
public class FetchBillResponse {
    /**
     * This is null when the reply omits it.
     */
    @SerializedName("statuscode")
    @Expose
    private Integer statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("bBPSResponse")
    @Expose
    private BBPSResponse bBPSResponse;

    public Integer getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public BBPSResponse getbBPSResponse() {
        return bBPSResponse;
    }
}
