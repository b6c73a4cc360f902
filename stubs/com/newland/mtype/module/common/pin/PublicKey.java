/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.pin;

public class PublicKey {

    private final byte[] pkModule;

    public PublicKey(byte[] pkModule) {
        this.pkModule = pkModule;
    }

    public byte[] getPkModule() {
        return pkModule;
    }
}
