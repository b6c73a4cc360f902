/*
 * Server answer to a UPI QR collect: the common GeneralResponse fields plus its data payload.
 */
package com.selbetix.fingpay.data;

public class UpiCollectQrResponse extends GeneralResponse {

    private UPICollectQrPayResponseData data;

    public UPICollectQrPayResponseData getData() {
        return data;
    }
}
