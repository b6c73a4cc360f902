/*
 * UPI history answer: the GeneralResponse fields plus a list of UPITransactionHistoryData rows,
 * which is null when the JSON has no data.
 */
package com.selbetix.fingpay.data;

import java.util.List;

public class UpiHistoryResponse extends GeneralResponse {

    private List<UPITransactionHistoryData> data;

    public List<UPITransactionHistoryData> getData() {
        return data;
    }
}
