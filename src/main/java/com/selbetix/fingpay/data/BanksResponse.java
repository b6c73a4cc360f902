/*
 * Adds the bank list as data to GeneralResponse's fields.
 */
package com.selbetix.fingpay.data;

import java.util.List;

public class BanksResponse extends GeneralResponse {

    private List<BankDetailsMasterDataModel> data;

    public List<BankDetailsMasterDataModel> getData() {
        return data;
    }
}
