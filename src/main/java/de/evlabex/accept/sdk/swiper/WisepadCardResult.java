package de.evlabex.accept.sdk.swiper;

/**
 * enum for wisepad card swipe results
 * 
 */
public enum WisepadCardResult {
	/**
	 * for internal use only
	 */
    NONE,
    /**
     * no response from card
     */
    NO_RESPONSE,
    /**
     * card is not icc card
     */
    NOT_ICC,
    /**
     * bad swipe
     */
    BAD_SWIPE,
    /**
     * magnetic head fail
     */
    MAG_HEAD_FAIL;
}
