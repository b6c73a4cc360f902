/*
 * Holds one paymentOptionCode as a long, which reads 0 when never set. TransactionVO keeps one as
 * emiDetailsVO.
 */
package com.pnsol.sdk.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AcquirerEmiDetailsVO {

    private long paymentOptionCode;

    public long getPaymentOptionCode() {
        return paymentOptionCode;
    }

    public void setPaymentOptionCode(long paymentOptionCode) {
        this.paymentOptionCode = paymentOptionCode;
    }
}
