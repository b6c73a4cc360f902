/*
 * Stand-in for the felHR85 UsbSerial library (com.felhr.usbserial), which is not served by a
 * registry here: only the members that the terminal extension's UsbService calls.
 */
package com.felhr.usbserial;

public interface UsbSerialInterface {

    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 1;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }

    interface UsbCTSCallback {
        void onCTSChanged(boolean state);
    }

    interface UsbDSRCallback {
        void onDSRChanged(boolean state);
    }
}
