/*
 * Holds the PIN key management type, DUKPT, in a nested holder class that cannot be instantiated
 * from outside.
 */
package unnamed;

import com.newland.mtype.module.common.pin.PinManageType;

final class PinKeyConstants {

    private PinKeyConstants() {
    }

    static final class PinKeys {

        /** Swiped cards' PINs are encrypted under the reader's DUKPT key, as chip PINs are. */
        static final PinManageType KEY_MANAGE_TYPE = PinManageType.DUKPT;

        private PinKeys() {
        }
    }
}
