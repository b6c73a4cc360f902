/*
 * Callbacks for device discovery: start, each device found, and finish.
 */
package de.evlabex.accept.sdk.cnp;

public interface DiscoveryListener  {

    public void onDiscoveryStarted();
    public void onDeviceFound(CNPDevice<?> device);
    public void onDiscoveryFinished();
}
