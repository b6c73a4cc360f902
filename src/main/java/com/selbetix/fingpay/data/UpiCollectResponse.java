package com.selbetix.fingpay.data;

public class UpiCollectResponse {

    private boolean status;
    private String message;
    private UPICollectPayResponseData data;
    private int statusCode;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UPICollectPayResponseData getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "UpiCollectResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + ", " + "statusCode=" + statusCode + "}";
    }
}
