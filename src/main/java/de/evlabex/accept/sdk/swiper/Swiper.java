package de.evlabex.accept.sdk.swiper;

/**
 * Swiper interface provides methods client can call to communicate with physical hardware through swiper available in SDK. <br>
 * This way client can {@link #init()} swiper, {@link #register(OnSwipeDetectedListener)}
 * {@link OnSwipeDetectedListener} for receiving card swipes
 * 
 */
public interface Swiper {

	/**
	 * Sets up the reader; listeners are added with register, and start begins listening for card
	 * data.
	 */
	public void init();

	/**
	 * Start listening for card data
	 */
	public void start();
	
	/**
	 * Stops the card reader's swipe listener
	 */
	public void release();

	/**
	 * Unregister swipe data listener
	 */
	public void unregister();

	/**
	 * Register card data listener
	 * 
	 * @param listener
	 *            implementation of {@link OnSwipeDetectedListener} to call when
	 *            card data is received
	 */
	public void register(OnSwipeDetectedListener listener);

	/**
	 * Disconnect and destroy the swiper
	 */
	public void destroy();

	/**
	 * Reports the headset state to the swiper
	 * 
	 * @param connected
	 *            indicating headset plugged in or unplugged
	 *            
	 * {@link HeadsetConnectionReceiver}
	 */
	public void onHeadsetChanged(boolean connected);

	/**
	 * @return True if headset phone is connected
	 */
	public boolean isHeadsetConnected();

	/**
	 * For Chip&Pin operation (injecting POS request online data)
	 * 
	 * @param posData
	 */
	public void sendOnlineprocessResult(String posData);

	/**
	 * For Chip&Pin operation (selecting EMVApp)
	 * 
	 * @param appNamePosition
	 */
	public void selectAid(int appNamePosition);

	/**
	 * For Chip&Pin operation (final confirmation)
	 * 
	 * @param isFinalConfirmed
	 */
	public void finalConfirm(boolean isFinalConfirmed);

	public String getSwiperInfo();

	public void initBluetoothDevice(String device);

}
