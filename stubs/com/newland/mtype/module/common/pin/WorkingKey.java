/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.pin;

public class WorkingKey {

    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }
}
