package com.selbetix.fingpay.data;

public class PTypeResponse {

    private boolean status;
    private String message;
    private DeviceConstantDataModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DeviceConstantDataModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PTypeResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + "}";
    }
}
