/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.swiper;

public class AccountInfo {

    private final String acctNo;
    private final String acctHashId;

    public AccountInfo(String acctNo, String acctHashId) {
        this.acctNo = acctNo;
        this.acctHashId = acctHashId;
    }

    /** The masked card number. */
    public String getAcctNo() {
        return acctNo;
    }

    public String getAcctHashId() {
        return acctHashId;
    }
}
