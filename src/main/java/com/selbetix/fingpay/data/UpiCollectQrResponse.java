package com.selbetix.fingpay.data;

public class UpiCollectQrResponse {

    private boolean status;
    private String message;
    private UPICollectQrPayResponseData data;
    private int statusCode;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UPICollectQrPayResponseData getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "UpiCollectQrResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + ", " + "statusCode=" + statusCode + "}";
    }
}
