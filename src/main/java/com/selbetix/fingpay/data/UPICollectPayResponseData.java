/*
 * Holds one bankRrn string, readable through its getter only.
 */
package com.selbetix.fingpay.data;

public class UPICollectPayResponseData {

    private String bankRrn;

    public String getBankRrn() {
        return bankRrn;
    }
}
