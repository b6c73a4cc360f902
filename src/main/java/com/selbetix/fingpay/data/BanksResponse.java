package com.selbetix.fingpay.data;

import java.util.List;

public class BanksResponse {

    private boolean status;
    private String message;
    private List<BankDetailsMasterDataModel> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<BankDetailsMasterDataModel> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BanksResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + "}";
    }
}
