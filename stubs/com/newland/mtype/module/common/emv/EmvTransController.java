/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {

    void startEmv(int processType, int transactionType, BigDecimal amount, BigDecimal otherAmount,
                  boolean forceOnline);

    void startEmv(int processType, int transactionType, BigDecimal amount, boolean forceOnline);

    /** The host's answer for the card's second GENERATE AC. */
    void secondIssuance(SecondIssuanceRequest request);
}
