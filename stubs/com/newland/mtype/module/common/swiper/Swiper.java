/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

public interface Swiper {

    SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String algorithm)
            throws InterruptedException;
}
