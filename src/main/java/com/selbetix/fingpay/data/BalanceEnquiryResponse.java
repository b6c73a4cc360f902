package com.selbetix.fingpay.data;

public class BalanceEnquiryResponse {

    private boolean status;
    private String message;
    private BalanceInquiryResponseModel data;
    private int statusCode;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BalanceInquiryResponseModel getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "BalanceEnquiryResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + ", " + "statusCode=" + statusCode + "}";
    }
}
