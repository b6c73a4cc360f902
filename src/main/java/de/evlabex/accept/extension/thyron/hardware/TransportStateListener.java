/*
 * Listener told the new state whenever a transport's state changes.
 */
package de.evlabex.accept.extension.thyron.hardware;

public interface TransportStateListener {

    void onStateChanged(DeviceHwState state);
}
