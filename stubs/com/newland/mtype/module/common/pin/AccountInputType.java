/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
    USE_ACCT_HASH
}
