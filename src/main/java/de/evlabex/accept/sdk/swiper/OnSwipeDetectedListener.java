package de.evlabex.accept.sdk.swiper;

/**
 * listener for payment swiper related events
 * 
 */

public interface OnSwipeDetectedListener {

	/**
	 * Two types of events can be generated:
	 * <ol>
	 * <li>Swiper state changes</li>
	 * <li>New card data</li>
	 * </ol>
	 * 
	 */
	public void onSwiperEvent(SwiperEvent event, Object data, String extra);
	
	/**
	 * Called with no data; card contents come through onSwiperEvent.
	 */
	public void onSwipeSuccessful();

	/**
	 * 
	 * Swiper state can be following:
	 * <ol>
	 * <li>CONNECTED - connected to device, ready</li>
	 * <li>DISCONNECTED - device disconnected</li>
	 * <li>SWIPE_STARTED - ready for swipe</li>
	 * <li>FAILED_SWIPE - swipe failed</li>
	 * <li>UNRECOGNIZED_SWIPER - no suitable swipe device found</li>
	 * <li>CORRECT_SWIPE - the swipe was successful</li>
	 * </ol>
	 * 
	 */
	public static enum SwiperEvent {
		/**
		 * The constants and their order are the set a listener may receive; the list in the
		 * comment above covers only some of them.
		 */
		CONNECTED, READY, READY_FOR_SWIPE, READY_FOR_INSERT, DISCONNECTED, SWIPE_STARTED, FAILED_SWIPE, 
		UNRECOGNIZED_SWIPER, CORRECT_SWIPE, AUTO_CONFIG, CHARGING_UP, CONNECTED_AFTER_AUTO_CONFIG, REQUEST_ONLINE_PROCESSING, 
		/**
		 * Events for chip card flows, which the listener answers through Swiper methods such as
		 * selectAid and finalConfirm.
		 */
		SELECT_AID, FINAL_CONFIRM, CONFIRM_AMOUNT, EMV_STARTED, TRANSACTION_RESULT, ERROR, START_PIN_ENTRY, DETECTED, 
		SELECT_BLOETOOTH_SWIPER, RETURN_BATCH_DATA, RETURN_TRANSACTION_LOG, RETURN_REVERSAL_DATA, RETURN_AMOUNT_CONFIRM, 
		RETURN_PIN_ENTRY_RESULT, ADVICE_PROCESS, MESSAGE, BATTERY_LOW, REFER_PROCESS, TERMINAL_TIME, DEVICE_INFO, 
		CHECK_SERVER_CONNECTIVITY, CHECK_CARD, SET_AMOUNT
	}
}
