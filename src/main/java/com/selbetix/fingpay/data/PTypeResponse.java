/*
 * Adds the DeviceConstantDataModel as data to GeneralResponse's fields.
 */
package com.selbetix.fingpay.data;

public class PTypeResponse extends GeneralResponse {

    private DeviceConstantDataModel data;

    public DeviceConstantDataModel getData() {
        return data;
    }
}
