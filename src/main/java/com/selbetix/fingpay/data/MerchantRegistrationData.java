/*
 * Holds a merchantId and merchantPin. merchantPin can be set but cannot be read back through the
 * class.
 */
package com.selbetix.fingpay.data;

public class MerchantRegistrationData {

    private String merchantId;
    private String merchantPin;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantPin(String merchantPin) {
        this.merchantPin = merchantPin;
    }
}
