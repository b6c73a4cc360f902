/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.swiper;

public class SwipResult {

    private final SwipResultType rsltType;
    private final byte[] ksn;
    private final byte[] firstTrackData;
    private final byte[] secondTrackData;
    private final String serviceCode;
    private final String validDate;
    private final AccountInfo account;

    public SwipResult(SwipResultType rsltType, byte[] ksn, byte[] firstTrackData, byte[] secondTrackData,
                      String serviceCode, String validDate, AccountInfo account) {
        this.rsltType = rsltType;
        this.ksn = ksn;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.serviceCode = serviceCode;
        this.validDate = validDate;
        this.account = account;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    /** Expiry, YYMM. */
    public String getValidDate() {
        return validDate;
    }

    public AccountInfo getAccount() {
        return account;
    }
}
