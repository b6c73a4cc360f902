/*
 * Tracks Bluetooth ACL link events and forwards each connect or disconnect to the owning Swiper
 * through onHeadsetChanged(true or false), keeping a flag that callers can read or override.
 */
package de.evlabex.accept.sdk.swiper;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @exclude
 */
public class BluetoothConnectionReceiver extends BroadcastReceiver {
    /**
     * Set by link events from any Bluetooth device, not one matched terminal, and also writable
     * through the setter.
     */
    private boolean bluetoothTerminalConnected = false;
    private final Swiper swiper;

    public BluetoothConnectionReceiver(final Swiper swiper) {
        this.swiper = swiper;
    }

    public boolean isBluetoothTerminalConnected() {
        return this.bluetoothTerminalConnected;
    }

    public void setBluetoothTerminalConnected(final boolean connected) {
        this.bluetoothTerminalConnected = connected;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This method is called when the BroadcastReceiver is receiving an Intent
        // broadcast.
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            // The flag is updated before the swiper is notified, so a swiper that reads it back
            // during the callback sees the new state.
            this.bluetoothTerminalConnected = true;
            this.swiper.onHeadsetChanged(true);
        }
        // Checked separately rather than with else; the two actions cannot both match the same
        // intent.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            this.bluetoothTerminalConnected = false;
            this.swiper.onHeadsetChanged(false);
        }
    }
}
