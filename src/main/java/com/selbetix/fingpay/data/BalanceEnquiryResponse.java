/*
 * Adds the balance data to GeneralResponse's status, message and code.
 */
package com.selbetix.fingpay.data;

public class BalanceEnquiryResponse extends GeneralResponse {

    private BalanceInquiryResponseModel data;

    public BalanceInquiryResponseModel getData() {
        return data;
    }
}
