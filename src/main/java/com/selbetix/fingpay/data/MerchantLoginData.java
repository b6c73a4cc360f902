/*
 * Pairs the merchant's master record with its permission limits, both read through getters.
 */
package com.selbetix.fingpay.data;

public class MerchantLoginData {

    private MerchantMasterData merchantMasterData;
    private MerchantPermissionData merchantPermissionData;

    public MerchantMasterData getMerchantMasterData() {
        return merchantMasterData;
    }

    public MerchantPermissionData getMerchantPermissionData() {
        return merchantPermissionData;
    }

    @Override
    public String toString() {
        // Neither nested class overrides toString, so each prints as Object's class name and hash
        // code.
        return "MerchantLoginData{" + "merchantMasterData=" + merchantMasterData + ", " + "merchantPermissionData=" + merchantPermissionData + "}";
    }
}
