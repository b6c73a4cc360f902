/*
 * Server answer to a UPI collect: the common GeneralResponse fields plus its data payload.
 */
package com.selbetix.fingpay.data;

public class UpiCollectResponse extends GeneralResponse {

    private UPICollectPayResponseData data;

    public UPICollectPayResponseData getData() {
        return data;
    }
}
