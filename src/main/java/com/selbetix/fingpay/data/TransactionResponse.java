package com.selbetix.fingpay.data;

public class TransactionResponse {

    private boolean status;
    private String message;
    private TransactionPrintModel data;
    private int statusCode;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public TransactionPrintModel getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "TransactionResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + ", " + "statusCode=" + statusCode + "}";
    }
}
