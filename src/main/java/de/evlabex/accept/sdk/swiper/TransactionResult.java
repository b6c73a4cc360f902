package de.evlabex.accept.sdk.swiper;

/**
 * enum for transaction results
 * 
 */
public enum TransactionResult {
	/** EMV transaction successful */
	APPROVED, 
	/** EMV application transaction terminated */
	TERMINATED, 
	/** EMV transaction declined */
	DECLINED, 
	/** EMV transaction canceled or timeout */
	CANCELED_OR_TIMEOUT, 
	/** no mapping found from application to CA public key */
	CAPK_FAIL, 
	/** EMV transaction failed. ICC not inserted */
	NOT_ICC,
	/**
	 * The step of application selection is not completed for EMV transaction failed
	 */
	SELECT_APP_FAIL,
	/** EMV transaction failed. device/audio setting error */
	DEVICE_ERROR, 
	/** Card is blocked */
	APPLICATION_BLOCKED, 
	/** Card has been removed */
	ICC_CARD_REMOVED, 
	/**
	 * Card blocked by authentication failure, or blocked by failed password
	 * verification
	 */
	CARD_BLOCKED, 
	/** Card application not supported */
	CARD_NOT_SUPPORTED, 
	/**
	 * Terminal does not support the specific function or payment method, or
	 * entry/process is required but not fulfilled by requirement.
	 * <ul>
	 * <li>Terminal does not support the Online PIN request.</li>
	 * <li>Terminal does not support the signature process request.</li>
	 * </ul>
	 */
	CONDITION_NOT_SATISFIED, 
	/**
	 * One or more ICC data fail from verification process, or failed to load
	 * the ICC data.
	 */
	INVALID_ICC_DATA, 
	/** Missing the mandatory payment data. */
	MISSING_MANDATORY_DATA, 
	/** No any EMV application or AID in terminal */
	NO_EMV_APPS, 
	/** Card scheme is not matched for selected application */
	CARD_SCHEME_NOT_MATCHED, 
	/**
	 * EMV Transaction is canceled for requested operation such as clicking the
	 * 'CANCEL' button on display.
	 */
	CANCELED, 
	/**
	 * EMV transaction is canceled for operation timeout such as input amount,
	 * application selection, language selection, and final confirmation.
	 */
	TIMEOUT, 
	/** Result unknown */
	UNKNOWN
}
