/*
 * Adds a list of TransactionInfoHistory entries as data to GeneralResponse's fields.
 */
package com.selbetix.fingpay.data;

import java.util.List;

public class HistoryResponse extends GeneralResponse {

    private List<TransactionInfoHistory> data;

    public List<TransactionInfoHistory> getData() {
        return data;
    }
}
