/*
 * Sends a card-not-present pre-authorisation as a multipart POST to payments.json and turns the
 * reply into a PreAuthorisationResult. The constructor builds the form from the request payment
 * plus SDK-wide sub-merchant, additional-field and cash-back data. parseResponse maps a rejection
 * to a specific failure, then keeps the returned payment and EMV ICC hex in fields and pushes the
 * authorisation code, GUWID and transaction ID into shared SDK state. preReturnResult reads those
 * fields, maps the API result code to a pre-auth code and unpacks the EMV TLVs into issuer data.
 * postExecuteRequest hands the result to the CNP controller when one is registered and
 * notification was requested.
 */
package de.evlabex.accept.sdk;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.PreAuthResultCodeType;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.model.IssuerResponseCodes;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.WCDCode;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief class for a pre-authorization payment executed on a POST
 * payments
 */
class PostPreauthorizePaymentRequest extends CustomRequest<PreAuthorisationResult>
{
	private static String TAG = PostPreauthorizePaymentRequest.class.getSimpleName();

	/**
	 * Lowercased once with Locale.US, so the contains check in isInsufficientFund compares two
	 * lowercase strings whatever the device locale.
	 */
	private static final String INSUFFICIENT_FUNDS_FOR_CREDIT_CARD_PHRASE = "limit is exceeded".toLowerCase(Locale.US);
	private RequestPayment payment;
	private Payment preauthorisedPayment;
	private String EMVICCData = null;
	/**
	 * When false, postExecuteRequest leaves the CNP controller untouched even if one is
	 * registered.
	 */
	private boolean notifyController = true;

	PostPreauthorizePaymentRequest(Context context, RequestPayment payment, boolean notifyController)
	{
		super(CustomRequest.RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);

		addGETParam(RequestParam.AUTH_TOKEN);

		MultipartEntity entity = payment.getFormEntity();
		// This resource flag decides whether raw CNP data goes into the form; the check below can
		// only turn it off, never on.
		boolean useCnpRawData = context.getApplicationContext().getResources().getBoolean(R.bool.use_cnp_raw_data);
		
		// A POS entry mode starting with 90 or 02, together with captured signature bytes, forces
		// raw CNP data off whatever the resource says.
		if(payment.cardDetails != null &&
			payment.cardDetails.getPOSEntryMode() != null &&
			(payment.cardDetails.getPOSEntryMode().startsWith("90") || payment.cardDetails.getPOSEntryMode().startsWith("02")) &&
			(AcceptSDK.getSignatureBytes() != null))
		{
			useCnpRawData = false;
		}

		PaymentRequestV3.decoratePaymentRequest(entity, payment.getCardDetails(), useCnpRawData);
		if (AcceptSDK.getSubMerchant() != null)
			PaymentRequestV3.addSubMerchantInfo(entity, AcceptSDK.getSubMerchant());

		PaymentRequestV3.addPaymentAdditionalFields(entity, AcceptSDK.getPaymentAdditionalFields());
		PaymentRequestV3.addCashBackAttributes(entity);

		setPostEntity(entity);

		this.payment = payment;

		this.notifyController = notifyController;
	}

	@Override
	protected PreAuthorisationResult parseResponse(String response) throws JSONException, ParseException
	{
		JSONObject data = new JSONObject(response);
		this.preauthorisedPayment = new Payment(data);

		// Payment errors are parsed only while the result is still successful, so an earlier
		// failure is not overwritten by body content.
		if (getApiResult().isSuccess())
		{ // first we have to check returned code because we might fail with a payment exception
			getApiResult().parsePaymentErrors(data);
		}

		// A REJECTED status alone is enough to fail even with an empty error response; the first
		// matching branch wins, so an incorrect PIN takes precedence over the insufficient-funds
		// and scheme checks.
		if (getApiResult().isSuccess() && (getApiResult().getApiErrorResponse().hasErrors() || preauthorisedPayment.getStatus().equals(AcceptSDK.Status.REJECTED)))
		{
			if (preauthorisedPayment.getErrorCode() == IssuerResponseCodes.INCORRECT_PIN)
				fail(ApiResult.Fail.IncorrectPIN, null);
			else if (isInsufficientFund(preauthorisedPayment))
				fail(ApiResult.Fail.InsufficientFunds, null);
			else if (ApiErrorResponse.NOT_SUPPORTED_SCHEME.equals(getApiResult().getApiErrorResponse().getCode())) // error for selected
																					// acquirer doesn't support given scheme
				fail(ApiResult.Fail.SchemeNotSupported, null);
			else
			{
				try
				{
					// An error code that WCDCode recognises fails as EvlabexError; an unknown code
					// fails as IllegalArguments, whether forValue returns null or throws.
					WCDCode wcd = WCDCode.forValue(preauthorisedPayment.getErrorCode());
					if (wcd != null)
						fail(ApiResult.Fail.EvlabexError, null);
					else
						fail(ApiResult.Fail.IllegalArguments, null);
				}
				catch (IllegalArgumentException ex)
				{
					fail(ApiResult.Fail.IllegalArguments, null);
				}
			}
		}

		// store payment data as returned by the API
		String GUWID = data.optString("guwid");
		// These values are stored even when the request was just failed above, so the last GUWID
		// and transaction ID also reflect declined attempts.
		String authCode = data.optString("authorization_code"); // authorization code
		EMVICCData = data.optString("emvicc_data");

		payment.getCardDetails().setAuthorozationNumber(authCode);
		AcceptSDK.setLastGuwid(GUWID);

		if(preauthorisedPayment != null)
			AcceptSDK.setLastTransactionID(preauthorisedPayment.getTransactionId());

		// The result object is built later in preReturnResult from the fields set here.
		return null;
	}

	private boolean isInsufficientFund(Payment payment)
	{
		// Counts as insufficient funds for the dedicated issuer code, or for a do-not-honor code
		// whose technical message contains "limit is exceeded" in any letter case; a null message
		// leaves only the first test.
		return payment.getErrorCode() == IssuerResponseCodes.INSUFFICIENT_FUNDS
				|| (payment.getErrorCode() == IssuerResponseCodes.DO_NOT_HONOR && payment.technicalMessage != null && payment.technicalMessage
				.toLowerCase(Locale.US).contains(INSUFFICIENT_FUNDS_FOR_CREDIT_CARD_PHRASE));
	}

	@Override
	protected String getURI()
	{
		return "payments.json";
	}

	@Override
	protected void preExecuteRequest()
	{
	}

	@Override
	protected PreAuthorisationResult preReturnResult()
	{
		// Any API code without its own case in resultFromCode becomes DECLINED.
		PreAuthResultCodeType resultCode = resultFromCode(getApiResult().getCode());

		L.d(TAG, ">>> PreAuthResult code " + resultCode.name() + " / " + getApiResult().getCode().name());

		PreAuthorisationResult result = new PreAuthorisationResult(resultCode);
		result.setPayment(preauthorisedPayment);

		// Runs after the payment is attached, so a TLV parsing failure can still downgrade the
		// code of a result that already carries its payment.
		processEMVICCData(EMVICCData, result);

		return result;
	}

	@Override
	protected void postExecuteRequest()
	{
		CNPController<?> controller = AcceptSDK.getCNPController();
		if (controller != null && notifyController)
		{
			// No call is made when no controller is registered, so a result produced then reaches
			// no controller.
			controller.setPreauthorizationResult(getResult());
		}
	}

	private void processEMVICCData(String emvData, PreAuthorisationResult result)
	{
		if (emvData != null)
		{
			result.setEmvData(emvData);
			// The hex string is decoded to bytes and read as consecutive BER-TLV objects until the
			// stream is empty; every TLV is collected, but only tags 91, 8a, 71 and 72 change the
			// result.
			byte[] data = EvlabexAPI.hexStringToByteArray(emvData);
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			try
			{
				ArrayList<BERTLV> emvIccData = new ArrayList<BERTLV>();

				while (stream.available() > 0)
				{
					BERTLV tlv = EMVUtil.getNextTLV(stream);
					emvIccData.add(tlv);

					if (tlv.getTag().getId().equals("91"))
					{
						// The tag 91 value is kept as uppercase hex, without its tag or length
						// bytes.
						String tag91Value = EmvUtils.hexFromBytes(tlv.getValueBytes()).toUpperCase();
						result.setIssuerAuthenticationData(tag91Value);
					}
					else if (tlv.getTag().getId().equals("8a"))
					{
						// Tag 8a bytes become characters one per byte: hex 4142 gives "AB".
						// Byte.parseByte with radix 16 accepts only 00 to 7F, so a higher byte
						// throws and is handled by the catch below.
						String hexes = EmvUtils.hexFromBytes(tlv.getValueBytes());
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < hexes.length(); i = i + 2)
						{
							byte b = Byte.parseByte(hexes.substring(i, i + 2), 16);
							buffer.append(new String(new byte[] { b }));
						}

						String tag8aValue = buffer.toString();
						result.setIssuerResponseCode(tag8aValue);
					}
					else if (tlv.getTag().getId().equals("71") || tlv.getTag().getId().equals("72"))
					{
						String tagScriptValue = EmvUtils.hexFromBytes(tlv.getValueBytes()).toUpperCase();
						// Script tags are rebuilt as tag plus length plus value so the script
						// keeps its TLV framing; the length is the value's byte count in hex,
						// padded to two digits, e.g. 5 bytes gives 05 and 200 gives C8, while 256
						// or more yields three digits.
						String len = Integer.toHexString(tlv.getValueBytes().length).toUpperCase();
						if (len.length() == 0)
							len = "00";
						else if (len.length() == 1)
							len = "0" + len;

						result.setIssuerScript(tlv.getTag().getId() + len + tagScriptValue);
					}
				}
			}
			catch (Exception e)
			{
				// On any parse failure a SUCCESS result becomes DECLINED and other codes stay as
				// they were; issuer fields set before the failure remain on the result.
				if (result.getPreAuthResultCode() == PreAuthResultCodeType.SUCCESS)
					result.setPreAuthResultCode(PreAuthResultCodeType.DECLINED);
			}
		}

		// Set Issuer response code also when transaction declined
		if ((result.getPreAuthResultCode() != PreAuthResultCodeType.NETWORK_NOT_AVAILABLE && result
				.getPreAuthResultCode() != PreAuthResultCodeType.TIMEOUT)
				&& TextUtils.isEmpty(result.getIssuerResponseCode()))
		{
			// Except for network-unavailable and timeout, a result still lacking an issuer
			// response code gets the fallback "05", declined results included.
			result.setIssuerResponseCode("05");
		}

		if (result.getPreAuthResultCode() == PreAuthResultCodeType.SUCCESS
				&& TextUtils.isEmpty(result.getIssuerResponseCode()))
			result.setIssuerResponseCode("05");
	}

	private PreAuthResultCodeType resultFromCode(ApiResult.Code code)
	{
		// DECLINED is the starting value, so every code that reaches the default branch, including
		// all those listed just above it, maps to DECLINED.
		PreAuthResultCodeType result = PreAuthResultCodeType.DECLINED;

		switch (code)
		{
			case Ok:
				result = PreAuthResultCodeType.SUCCESS;
				break;
			case Network:
				result = PreAuthResultCodeType.NETWORK_NOT_AVAILABLE;
				break;
			case NetworkTimeOut:
				result = PreAuthResultCodeType.TIMEOUT;
				break;
			case ServerDeploy:
			// Server deploy and internal server errors both map to UNABLE_TO_GO_ONLINE.
			case InternalServerError:
				result = PreAuthResultCodeType.UNABLE_TO_GO_ONLINE;
				break;
			case Cancelled:
				result = PreAuthResultCodeType.CANCEL;
				break;
			case CardDataNotSet:
			case CurrencyNotSet:
			case EmailError:
			case FailureConfigDownload:
			case IllegalArguments:
			case IncorrectPIN:
			case InsufficientFunds:
			case ItemLessThanZero:
			case ItemsNotSet:
			case MerchantDisabled:
			case MerchantLimitExceeded:
			case NoSMSGatewayError:
			case ParameterIsNull:
			case PaymentMethodNotSet:
			case RefundRejected:
			case ReverseRejected:
			case SMSError:
			case SignatureNotSet:
			case TipLessThanZero:
			case TransactionTypeNotSet:
			case Unauthorized:
			case Unexpected:
			case ValidationError:
			case EvlabexError:
			default:
				break;
		}

		return result;
	}
}
