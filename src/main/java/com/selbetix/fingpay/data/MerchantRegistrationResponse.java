package com.selbetix.fingpay.data;

public class MerchantRegistrationResponse {

    private boolean status;
    private String message;
    private MerchantLoginData data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MerchantLoginData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MerchantRegistrationResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + "}";
    }
}
