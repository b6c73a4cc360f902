package com.selbetix.fingpay.data;

import java.util.List;

public class HistoryResponse {

    private boolean status;
    private String message;
    private List<TransactionInfoHistory> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<TransactionInfoHistory> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HistoryResponse{" + "status=" + status + ", " + "message=" + message + ", " + "data=" + data + "}";
    }
}
