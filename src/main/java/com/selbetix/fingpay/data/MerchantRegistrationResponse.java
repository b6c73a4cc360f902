/*
 * Adds the MerchantLoginData as data to GeneralResponse's fields.
 */
package com.selbetix.fingpay.data;

public class MerchantRegistrationResponse extends GeneralResponse {

    private MerchantLoginData data;

    public MerchantLoginData getData() {
        return data;
    }
}
