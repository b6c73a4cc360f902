/*
 * Gson fills the bill part of a bill-fetch reply. FetchBillResponse.getbBPSResponse returns it,
 * and its fields are only read through getters, since no setters exist and only deserialization
 * fills them.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The fetched bill: status 1 when a bill is due.
 */
public class BBPSResponse {
    /**
     * This is a primitive int, so a reply that omits statuscode reads as 0 rather than null,
     * unlike the Integer status codes of the other replies.
     */
    @SerializedName("statuscode")
    @Expose
    private int statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("refID")
    @Expose
    private String refID;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("customerName")
    @Expose
    private String customerName;
    @SerializedName("billNumber")
    @Expose
    private String billNumber;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("dueDate")
    @Expose
    private String dueDate;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public String getRefID() {
        return refID;
    }

    public String getAmount() {
        return amount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getPrice() {
        return price;
    }

    public String getDueDate() {
        return dueDate;
    }
}
