/*
 * Callback interface delivering read bytes and connection state changes.
 */
package de.evlabex.accept.extension.thyron.hardware;

public interface ConnectThreadDelegate {

    void onDataRead(byte[] readBuffer);

    void onConnectStateChanged(DeviceHwState deviceState);

}
