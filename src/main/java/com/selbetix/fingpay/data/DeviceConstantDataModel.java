/*
 * Pairs the UPI constants with the AuthConstantData settings. Both are read-only and stay null
 * until filled.
 */
package com.selbetix.fingpay.data;

public class DeviceConstantDataModel {

    private UPIConstantData upiConstantData;
    private AuthConstantData auth2_0ConstantData;

    public UPIConstantData getUpiConstantData() {
        return upiConstantData;
    }

    public AuthConstantData getAuth2_0ConstantData() {
        return auth2_0ConstantData;
    }
}
