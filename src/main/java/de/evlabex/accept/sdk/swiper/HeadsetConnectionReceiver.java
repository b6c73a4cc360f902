/*
 * Turns headset plug broadcasts into Swiper.onHeadsetChanged calls, but only when the "state"
 * extra changes the cached flag, so repeated broadcasts are ignored. setHeadSetConnected seeds the
 * flag without notifying.
 */
package de.evlabex.accept.sdk.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.evlabex.accept.sdk.L;

/**
 * Receiver for connecting of headset.
 * 
 */
public class HeadsetConnectionReceiver extends BroadcastReceiver {

	private final Swiper swiper;
	/**
	 * Starts false, so an initial state 0 broadcast triggers no callback.
	 */
	private boolean headsetConnected = false;

	public HeadsetConnectionReceiver(Swiper swiper) {
		this.swiper = swiper;
	}

	public boolean isHeadsetConnected() {
		return headsetConnected;
	}

	public void setHeadSetConnected(boolean isConnected) {
		headsetConnected = isConnected;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			// State values other than 0 or 1 are ignored.
			if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
				// headset was disconnected
				headsetConnected = false;
				swiper.onHeadsetChanged(false);
				L.v("Swiper", "Headset disconnected");
			} else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
				// headset was connected
				L.v("Swiper", "Headset connected");
				headsetConnected = true;
				swiper.onHeadsetChanged(true);
			}
		}
	}
}
