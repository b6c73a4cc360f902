/*
 * Holds the qrString text, readable through its getter only.
 */
package com.selbetix.fingpay.data;

public class UPICollectQrPayResponseData {

    private String qrString;

    public String getQrString() {
        return qrString;
    }
}
