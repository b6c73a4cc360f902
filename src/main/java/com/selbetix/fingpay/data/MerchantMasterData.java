/*
 * Read-only merchant record holding an int id and the merchantName text.
 */
package com.selbetix.fingpay.data;

public class MerchantMasterData {

    private int id;
    private String merchantName;

    public int getId() {
        return id;
    }

    public String getMerchantName() {
        return merchantName;
    }
}
