/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype;

public enum ModuleType {
    COMMON_EMV, COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_LCD, COMMON_PININPUT
}
