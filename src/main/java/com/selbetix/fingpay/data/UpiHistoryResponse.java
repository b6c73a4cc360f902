package com.selbetix.fingpay.data;

import java.util.List;

public class UpiHistoryResponse {

    private boolean status;
    private String message;
    private List<UPITransactionHistoryData> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<UPITransactionHistoryData> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UpiHistoryResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + "}";
    }
}
