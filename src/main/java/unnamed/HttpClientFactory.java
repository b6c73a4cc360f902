/*
 * Turns request value objects into JSON and sends each one as a single HTTP POST through a newly
 * built ServiceHttpClient. Each builder creates the client for the given URL, adds a Content-Type:
 * application/json header, serializes its argument with JsonUtils and, when serialization yields
 * data, calls postEntities, which runs the request before the builder returns. The returned client
 * therefore already holds the status code and response body, so callers read getStatusCode and
 * getResponseBody rather than sending anything themselves. The two payment builders also fill a
 * TransactionVO from the session read through SessionPrefs before serializing it.
 */
package unnamed;

import android.content.Context;

import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.request.HostRequest;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.BaseVO;
import com.pnsol.sdk.vo.CFGFilesVO;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.FileRequestVO;
import com.pnsol.sdk.vo.LoginRequestVO;
import com.pnsol.sdk.vo.NotificationVO;
import com.pnsol.sdk.vo.RKI_Checkvo;
import com.pnsol.sdk.vo.RkiVO;
import com.pnsol.sdk.vo.SwipePinAndSchemeVO;
import com.pnsol.sdk.vo.TransactionVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public final class HttpClientFactory implements PaymentTransactionConstants {

	/**
	 * This header value goes on every request built here, and ServiceHttpClient declares the same
	 * two constants.
	 */
	public static final String JSON_CONTENT_TYPE = "application/json";
	public static final String CONTENT_TYPE_HEADER = "Content-Type";

	/**
	 * Sends the login body as a string entity and returns the client after the request has been
	 * sent. It returns null when JsonUtils.toJson returns null, so callers must check for null
	 * before reading a response.
	 */
	public static ServiceHttpClient buildLoginRequest(String loginUrl,
			LoginRequestVO loginRequest) throws ServiceCallException {

		try {

			ServiceHttpClient loginHttpClient = new ServiceHttpClient(loginUrl);
			loginHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

			String jsonLoginRequest = JsonUtils.toJson(loginRequest);

			if (jsonLoginRequest != null) {
				ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
				// StringEntity can throw UnsupportedEncodingException, which is rethrown below as
				// a ServiceCallException carrying its message.
				entities.add(new StringEntity(jsonLoginRequest));
				loginHttpClient.postEntities(entities);
			} else {
				// No request is sent in this branch.
				loginHttpClient = null;
			}

			return loginHttpClient;

		}

		catch (UnsupportedEncodingException err) {
			err.printStackTrace();
			throw new ServiceCallException(err.getMessage());
		}

		catch (Exception ex) {
			// This also catches a ServiceCallException thrown by postEntities and rewraps it with
			// the same message, so every failure leaves this method as a ServiceCallException.
			ex.printStackTrace();
			throw new ServiceCallException(ex.getMessage());
		}

	}

	/**
	 * Unlike login, a null serialization result does not null out the client. The method returns a
	 * client that never sent anything, whose status code is still 0 and whose body is null.
	 */
	public static ServiceHttpClient buildTransactionRequest(
			String transactionUrl, TransactionVO transactionRequest)
			throws ServiceCallException {

		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				transactionUrl);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		// toJsonBytes can throw ServiceCallException, which is not caught here and passes straight
		// to the caller.
		byte[] bytesData = JsonUtils.toJsonBytes(transactionRequest);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;

	}

	/**
	 * Uses the same send flow as buildTransactionRequest but accepts any BaseVO payload, with the
	 * URL given first.
	 */
	public static ServiceHttpClient buildBaseRequest(String transactionUrl,
			BaseVO transactionRequest) throws ServiceCallException {
		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				transactionUrl);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(transactionRequest);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;

	}

	/**
	 * Builds the payment body itself rather than taking a TransactionVO: identity comes from the
	 * stored session and the other fields from the arguments. hostRequest is changed in place, so
	 * the caller's object keeps the defaulted fallback flag afterwards.
	 */
	public static ServiceHttpClient buildPaymentRequest(Context mContext,
			HostRequest hostRequest, String paymentUrl, String transactionType,
			CustomerDetailsVO mCustomerDetailsVO, String merchantRefInv)
			throws ServiceCallException {

		TransactionVO mTransactionVO = new TransactionVO();
		SessionPrefs pref = new SessionPrefs(mContext);

		// The stored user id is passed through decrypt before it is used as the plain user id.
		mTransactionVO.setUserId(pref.decrypt(pref.getStoredUserId()));
		// The token is derived, not stored: it is the decrypted user id with the suffix "token"
		// appended, then encrypted. For a user id u, the token is encrypt(u + "token").
		mTransactionVO.setToken(pref.encrypt(pref.decrypt(pref.getStoredUserId()) + "token"));
		mTransactionVO.setMerchantId(pref.getMerchantId());

		// A missing fallback flag is sent as the string "false" rather than left out. An existing
		// value, including "true", is kept as it is.
		if (hostRequest.getIsFallbackTransaction() == null) {
			hostRequest.setIsFallbackTransaction("false");
		}

		mTransactionVO.setPaymentType(transactionType);

		mTransactionVO.setCustomerDetails(mCustomerDetailsVO);
		mTransactionVO.setHostRequest(hostRequest);
		mTransactionVO.setMerchantRefInvoiceNo(merchantRefInv);

		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				paymentUrl);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(mTransactionVO);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;
	}

	/**
	 * Fills the TransactionVO exactly as buildPaymentRequest does, then posts it together with the
	 * EMI details.
	 */
	public static ServiceHttpClient buildEmiPaymentRequest(Context mContext,
			HostRequest hostRequest, String paymentUrl, String transactionType,
			CustomerDetailsVO mCustomerDetailsVO, String merchantRefInv,
			AcquirerEmiDetailsVO mAcquirerEmiDetailsVO)
			throws ServiceCallException {

		TransactionVO mTransactionVO = new TransactionVO();
		SessionPrefs pref = new SessionPrefs(mContext);

		mTransactionVO.setUserId(pref.decrypt(pref.getStoredUserId()));

		mTransactionVO.setToken(pref.encrypt(pref.decrypt(pref.getStoredUserId()) + "token"));
		mTransactionVO.setMerchantId(pref.getMerchantId());

		if (hostRequest.getIsFallbackTransaction() == null) {
			hostRequest.setIsFallbackTransaction("false");
		}

		mTransactionVO.setPaymentType(transactionType);

		mTransactionVO.setCustomerDetails(mCustomerDetailsVO);
		mTransactionVO.setHostRequest(hostRequest);
		mTransactionVO.setMerchantRefInvoiceNo(merchantRefInv);

		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				paymentUrl);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		// the transaction and its EMI details are sent together as one array
		ArrayList<Object> resultArray = new ArrayList<Object>();
		resultArray.add(mTransactionVO);
		resultArray.add(mAcquirerEmiDetailsVO);

		// Order matters here: index 0 holds the transaction and index 1 holds the EMI details.
		byte[] bytesData = JsonUtils.toJsonBytes(resultArray);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;
	}

	/**
	 * Same flow as buildTransactionRequest with the argument order swapped: payload first, URL
	 * second.
	 */
	public static ServiceHttpClient buildTransactionRequestForUrl(
			TransactionVO transactionRequest, String urlRegistration)
			throws ServiceCallException {
		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				urlRegistration);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(transactionRequest);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;
	}

	/**
	 * Behaves the same as buildTransactionRequestForUrl; only the parameter names differ.
	 */
	public static ServiceHttpClient buildTransactionRequestAlt(
			TransactionVO mTransactionVO, String authUrl)
			throws ServiceCallException {

		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(authUrl);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(mTransactionVO);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;

	}

	/**
	 * Posts swipe, PIN and scheme details. As in the other builders, the response must be read
	 * from the returned client, because the call has already completed.
	 */
	public static ServiceHttpClient buildSwipePinRequest(
			SwipePinAndSchemeVO mSwipePinAndSchemeVO, String verifyUrl)
			throws ServiceCallException {

		ServiceHttpClient verifyHttpClient = new ServiceHttpClient(verifyUrl);
		verifyHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(mSwipePinAndSchemeVO);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			verifyHttpClient.postEntities(entities);

		}

		return verifyHttpClient;
	}

	/**
	 * Posts the NotificationVO as given; nothing in it is added or changed before serialization.
	 */
	public static ServiceHttpClient buildNotificationRequest(
			NotificationVO notificationVO, String urlNotification)
			throws ServiceCallException {
		ServiceHttpClient notificationHttpClient = new ServiceHttpClient(
				urlNotification);
		notificationHttpClient
				.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(notificationVO);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			notificationHttpClient.postEntities(entities);

		}

		return notificationHttpClient;
	}

	/**
	 * Posts a FileRequestVO using the same single-entity flow.
	 */
	public static ServiceHttpClient buildFileRequest(
			FileRequestVO mFileRequestVO, String urlNotification)
			throws ServiceCallException {

		ServiceHttpClient notificationHttpClient = new ServiceHttpClient(
				urlNotification);
		notificationHttpClient
				.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] bytesData = JsonUtils.toJsonBytes(mFileRequestVO);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			notificationHttpClient.postEntities(entities);

		}

		return notificationHttpClient;
	}

	/**
	 * Same as buildBaseRequest, but with the payload before the URL.
	 */
	public static ServiceHttpClient buildBaseRequestForUrl(
			BaseVO transactionRequest, String urlRegistration)
			throws ServiceCallException {
		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				urlRegistration);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(transactionRequest);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;
	}

	/**
	 * Private method with the same steps and result as buildBaseRequestForUrl.
	 */
	private static ServiceHttpClient buildBaseRequestPrivate(
			BaseVO transactionRequest, String urlRegistration)
			throws ServiceCallException {
		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				urlRegistration);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(transactionRequest);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;
	}

	/**
	 * Posts a CFGFilesVO. As in the other builders, a null serialization result returns an unsent
	 * client instead of throwing.
	 */
	public static ServiceHttpClient buildCfgFileRequest(
			CFGFilesVO transactionRequest, String urlRegistration)
			throws ServiceCallException {

		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				urlRegistration);

		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(transactionRequest);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;
	}

	/**
	 * Behaves exactly like buildBaseRequestForUrl.
	 */
	public static ServiceHttpClient buildBaseRequestAlt(
			BaseVO transactionRequest, String urlRegistration)
			throws ServiceCallException {

		ServiceHttpClient transactionHttpClient = new ServiceHttpClient(
				urlRegistration);
		transactionHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(transactionRequest);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			transactionHttpClient.postEntities(entities);

		}

		return transactionHttpClient;
	}

	/**
	 * Unlike the other builders, this method declares no checked exception. Any
	 * ServiceCallException, whether from serialization or from postEntities, is printed and
	 * absorbed, and the client is still returned.
	 */
	private static ServiceHttpClient buildRkiRequest(String url,
			RkiVO rkiDetails) {
		ServiceHttpClient rkiHttpClient = new ServiceHttpClient(url);

		rkiHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData;
		try {
			bytesData = JsonUtils.toJsonBytes(rkiDetails);

			if (bytesData != null) {

				ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
				entities.add(new ByteArrayEntity(bytesData));

				rkiHttpClient.postEntities(entities);

			}
		} catch (ServiceCallException e) {
			// After an absorbed failure, the caller can only tell from the client: getStatusCode
			// stays 0 if no response arrived, and getResponseBody stays null.
			e.printStackTrace();
		}

		return rkiHttpClient;
	}

	/**
	 * Same flow for an RKI_Checkvo, but failures reach the caller as ServiceCallException instead
	 * of being absorbed.
	 */
	public static ServiceHttpClient buildRkiCheckRequest(String url,
			RKI_Checkvo rkiDetails) throws ServiceCallException {
		ServiceHttpClient rkiHttpClient = new ServiceHttpClient(url);

		rkiHttpClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] bytesData = JsonUtils.toJsonBytes(rkiDetails);

		if (bytesData != null) {

			ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(bytesData));

			rkiHttpClient.postEntities(entities);

		}

		return rkiHttpClient;
	}

}
