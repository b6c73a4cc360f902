/*
 * Adds a TransactionPrintModel as data to GeneralResponse's fields.
 */
package com.selbetix.fingpay.data;

public class TransactionResponse extends GeneralResponse {

    private TransactionPrintModel data;

    public TransactionPrintModel getData() {
        return data;
    }
}
