/*
 * Sends REST requests through Apache HttpClient, attaching device, session and version headers
 * read from DataSource preferences and Utils. A single GET method returns the raw response, while
 * three POST methods encrypt the JSON body with a freshly generated session key, send that key
 * encrypted with a public key in "eskey", and send a Base64 SHA-256 hash of the plaintext in
 * "hash". On any status other than 200, each method writes a message code into the shared
 * Globals.lastErrMsg and still returns the response. Host and connection failures become
 * FingPayException carrying a connectivity or network message code.
 */
package com.selbetix.fingpay.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.selbetix.fingpay.datacache.DataSource;

import java.net.UnknownHostException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.bouncycastle.util.encoders.Base64;

public class HttpRequest {

	private static Gson gson = new Gson();

	/**
	 * Set as the Content-type on every POST; the GET request carries no content type header.
	 */
	private static final String CONTENT_TYPE = "application/json";
	/**
	 * Returns the response whatever the status, so callers must inspect the status code or
	 * Globals.lastErrMsg; only a 200 leaves lastErrMsg untouched.
	 */
	public static HttpResponse getInputStreamFromUrl(String restAPIPath,Context mContext,String superMerchantId)throws FingPayException {
		Utils.logD(restAPIPath);
		try {
			HttpClient httpclient = null;
			HttpGet httpGet = new HttpGet(restAPIPath);


			DataSource ds = new DataSource(mContext);

			// An IMEI stored in preferences wins; Utils.getImei is consulted only when the stored
			// value is not a valid string, and the header is left out if neither source gives a
			// valid value.
			String deviceImei = ds.shardPreferences.getValue("IMEI");
			if (!Utils.isValidString(deviceImei)) {
				deviceImei = Utils.getImei(mContext);
			}

			if (Utils.isValidString(deviceImei)) {
				httpGet.addHeader("deviceIMEI", deviceImei);
			}


			// Session and token headers are optional and are sent only when a valid value is
			// stored.
			String sessionId = ds.shardPreferences.getValue("SESSION_ID");
			if (Utils.isValidString(sessionId)) {
				httpGet.addHeader("JSESSIONID", sessionId);
			}

			String tokenId = ds.shardPreferences.getValue("TOKEN");
			if (Utils.isValidString(tokenId)) {
				httpGet.addHeader("token", tokenId);
			}
			// Day-first, 24-hour pattern, so the fifth of March at 14:07:09 is written with 05
			// before 03 and the time as 14:07:09.
			httpGet.addHeader("trnTimestamp", Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));

			String appVersion  = Utils.getVersion(mContext);
			if(Utils.isValidString(appVersion)) {
				httpGet.addHeader("apkVersion", appVersion);
			}
			// Added unconditionally, unlike the preceding optional headers, so whatever the caller
			// passes is sent as is.
			httpGet.addHeader("superMerchantId", superMerchantId);

			// A new client is built on every call, so no connections are shared between requests.
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			Utils.logD("Status Code : " + statusCode);
			// Status mapping: 200 returns at once; 400 sets BAD_REQUEST, 500 sets INTERNAL_ERROR,
			// and any other code, such as 404 or 503, sets SERVER_ISSUE before the same response
			// is returned.
			if (statusCode ==  200) {
				return response;
			} else if(statusCode ==  400) {
				Globals.lastErrMsg = Constants.BAD_REQUEST;
			} else if(statusCode ==  500) {
				Globals.lastErrMsg = Constants.INTERNAL_ERROR;
			}else {
				Globals.lastErrMsg = Constants.SERVER_ISSUE;
			}
			return response;
		} catch (UnknownHostException e) {
			Globals.lastErrMsg = Constants.DEVICE_CONNECTIVITY;
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (HttpHostConnectException ue) {
			Utils.logE(ue.toString());
			Globals.lastErrMsg = Constants.DEVICE_CONNECTIVITY;
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (Exception e) {
			Globals.lastErrMsg = Constants.NETWORK_UNAVAILABLE;
			throw new FingPayException(Constants.NETWORK_UNAVAILABLE, "");
		}
	} 
	
	/**
	 * Takes the IMEI from the caller instead of preferences, falling back to Utils.getImei, and
	 * returns the raw response for every status.
	 */
	public static HttpResponse postData(String restAPIPath, String dataToPost, Context context,String deviceImei, String superMerchantId)throws FingPayException {
		Utils.logD(restAPIPath);
		Utils.logD(dataToPost);
		try {
			HttpClient httpclient;

			httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(restAPIPath);
			StringEntity postEntity = null;

			// The body is encrypted with a fresh session key; the key itself goes in the "eskey" header, encrypted with the public key
			byte[] sKey =  EncrptionMethodV2.generateSessionKey();
			// The encrypted text becomes the request body as a UTF-8 string entity.
			String encrptedData =  EncrptionMethodV2.encryptUsingSessionKey(sKey, dataToPost.getBytes());
			postEntity = new StringEntity(encrptedData, "UTF8");



			DataSource ds = new DataSource(context);

			HashGenerator hashGenerator = new HashGenerator();
			// The hash is computed over the plaintext bytes from getBytes() with the platform
			// default charset, not over the encrypted entity.
			byte[] hash = Base64.encode(hashGenerator.generateSha256Hash(dataToPost.getBytes()));

			String hashRes = new String(hash);

			httpPost.addHeader("hash",hashRes);
			// This must be the same key array that encrypted the body, because only this one key
			// is sent alongside it.
			String encrptedSKey =  EncrptionMethodV2.encryptUsingPublicKey(sKey,context);
			httpPost.addHeader("eskey",encrptedSKey);
			
			 httpPost.addHeader("trnTimestamp", Utils.getDate(new Date(),
			 "dd/MM/yyyy HH:mm:ss"));
			
			 // The deviceMac header value comes from Utils.getUniqueDeviceId.
			 httpPost.addHeader("deviceMac",
			 Utils.getUniqueDeviceId(context));



			if (!Utils.isValidString(deviceImei)) {
				deviceImei = Utils.getImei(context);
			}

			if (Utils.isValidString(deviceImei)) {
				httpPost.addHeader("deviceIMEI", deviceImei);

			}

			

			// setHeader replaces any existing Content-type instead of adding a second one.
			httpPost.setHeader("Content-type", CONTENT_TYPE);

			String sessionId = ds.shardPreferences.getValue("SESSION_ID");
			if (Utils.isValidString(sessionId)) {
				httpPost.addHeader("JSESSIONID", sessionId);
			}

			String tokenId = ds.shardPreferences.getValue("TOKEN");
			if (Utils.isValidString(tokenId)) {
				httpPost.addHeader("token", tokenId);
			}

			String appVersion = Utils.getVersion(context);
			if (Utils.isValidString(appVersion)) {
				httpPost.addHeader("apkVersion", appVersion);
			}
			httpPost.addHeader("superMerchantId", superMerchantId);
			
			

			httpPost.setEntity(postEntity);


			HttpResponse response = httpclient.execute(httpPost);

			// The status mapping is the same as in the GET method; a null response skips it and is
			// returned as null.
			if (response != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				Utils.logD("Status Code " + statusCode);
				if (statusCode == 200) {
					return response;
				} else if(statusCode ==  400) {
					Globals.lastErrMsg = Constants.BAD_REQUEST;
				} else if(statusCode ==  500) {
					Globals.lastErrMsg = Constants.INTERNAL_ERROR;
				}else {
					Globals.lastErrMsg = Constants.SERVER_ISSUE;
				}
			}
			return response;

		} catch (UnknownHostException e) {
			Utils.logE(e.toString());
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (HttpHostConnectException ue) {
			Utils.logE(ue.toString());
			Globals.lastErrMsg = Constants.DEVICE_CONNECTIVITY;
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (Exception e) {
			Utils.logE(e.toString());
			Globals.lastErrMsg = Constants.NETWORK_UNAVAILABLE;
			throw new FingPayException(Constants.NETWORK_UNAVAILABLE, "");
		}
	}

	/**
	 * On a 200 this returns the body parsed into classOfT, but on any other status it returns the
	 * raw HttpResponse, so callers must check the runtime type of the result. The IMEI comes from
	 * preferences with a Utils.getImei fallback.
	 */
	public static Object postTransactionData(String restAPIPath, String dataToPost, Context context,Class classOfT, String superMerchantId)throws FingPayException {
		Utils.logD(restAPIPath);
		Utils.logD(dataToPost);
		try {
			Utils.logD(restAPIPath);
			Utils.logD(dataToPost);
			
			HttpClient httpclient;

			 httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(restAPIPath);
			StringEntity postEntity = null;
			
			

			// The body is encrypted with a fresh session key, and that same key is then encrypted
			// for the eskey header, in the same way as in postData.
			byte[] sKey =  EncrptionMethodV2.generateSessionKey();
			String encrptedData =  EncrptionMethodV2.encryptUsingSessionKey(sKey, dataToPost.getBytes());
			postEntity = new StringEntity(encrptedData, "UTF8");

			String encrptedSKey =  EncrptionMethodV2.encryptUsingPublicKey(sKey,context);
			httpPost.addHeader("eskey",encrptedSKey);

			HashGenerator hashGenerator = new HashGenerator();
			byte[] hash = Base64.encode(hashGenerator.generateSha256Hash(dataToPost.getBytes()));
			String hashRes = new String(hash);
			httpPost.addHeader("hash", hashRes);

			 httpPost.addHeader("trnTimestamp", Utils.getDate(new Date(),
			 "dd/MM/yyyy HH:mm:ss"));
			
			 httpPost.addHeader("deviceMac",
			 Utils.getUniqueDeviceId(context));
			
			DataSource datasource = new DataSource(context);

			// Preference IMEI first, then the device lookup, matching the GET method.
			String deviceImei = datasource.shardPreferences.getValue("IMEI");
			if (!Utils.isValidString(deviceImei)) {
				deviceImei = Utils.getImei(context);
			}

			if (Utils.isValidString(deviceImei)) {
				 httpPost.addHeader("deviceIMEI",deviceImei);
			}
			

			httpPost.setHeader("Content-type", CONTENT_TYPE);

			String sessionId = datasource.shardPreferences.getValue("SESSION_ID");
			if (Utils.isValidString(sessionId)) {
				httpPost.addHeader("JSESSIONID", sessionId);
			}

			String tokenId = datasource.shardPreferences.getValue("TOKEN");
			if (Utils.isValidString(tokenId)) {
				httpPost.addHeader("token", tokenId);
			}
			
			String appVersion  = Utils.getVersion(context);
			if(Utils.isValidString(appVersion)) {
				 httpPost.addHeader("apkVersion", appVersion);
			}
			
			httpPost.addHeader("superMerchantId", superMerchantId);


			 httpPost.setEntity(postEntity);
			 Utils.logD("Before execute");
			 // The log lines around execute bracket the blocking network call.
			 HttpResponse response = httpclient.execute(httpPost);
			Utils.logD("After execute");
			if (response != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				Utils.logD("Status Code " + statusCode);
				if (statusCode == 200) {
					// Parsing runs inside the try, so a failure in Utils.parseResponse is reported
					// as NETWORK_UNAVAILABLE by the generic handler.
					return Utils.parseResponse(response,classOfT);
				}else if(statusCode ==  400) {
					Globals.lastErrMsg = Constants.BAD_REQUEST;
				} else if(statusCode ==  500) {
					Globals.lastErrMsg = Constants.INTERNAL_ERROR;
				}else {
					Globals.lastErrMsg = Constants.SERVER_ISSUE;
				}
			}
			// Reached only for non-200 statuses or a null response.
			return response;

		} catch (UnknownHostException e) {
			Utils.logE(e.toString());
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (HttpHostConnectException ue) {
			Utils.logE(ue.toString());
			Globals.lastErrMsg = Constants.DEVICE_CONNECTIVITY;
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (Exception e) {
			Utils.logE(e.toString());
			Globals.lastErrMsg = Constants.NETWORK_UNAVAILABLE;
			throw new FingPayException(Constants.NETWORK_UNAVAILABLE, "");
		}
	}

	/**
	 * Follows the same request building and result rules as postTransactionData: a parsed object
	 * on 200 and the raw response otherwise. It logs only the path and payload, not the status.
	 */
	public static Object postUpiData(String restAPIPath, String dataToPost, Context context,Class classOfT, String superMerchantId)throws FingPayException {

		Utils.logD(restAPIPath);
		Utils.logD(dataToPost);
		try {
			
			HttpClient httpclient;

			 httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(restAPIPath);
			StringEntity postEntity = null;
			
			

			// A session key is generated per call, so two calls never share a key array.
			byte[] sKey =  EncrptionMethodV2.generateSessionKey();
			String encrptedData =  EncrptionMethodV2.encryptUsingSessionKey(sKey, dataToPost.getBytes());
			postEntity = new StringEntity(encrptedData, "UTF8");

			String encrptedSKey =  EncrptionMethodV2.encryptUsingPublicKey(sKey,context);
			httpPost.addHeader("eskey",encrptedSKey);


			HashGenerator hashGenerator = new HashGenerator();
			byte[] hash = Base64.encode(hashGenerator.generateSha256Hash(dataToPost.getBytes()));
			String hashRes = new String(hash);
			httpPost.addHeader("hash", hashRes);

			 // Timestamp and deviceMac headers are built the same way as in the other POST
			 // methods.
			 httpPost.addHeader("trnTimestamp", Utils.getDate(new Date(),"dd/MM/yyyy HH:mm:ss"));
			
			 httpPost.addHeader("deviceMac", Utils.getUniqueDeviceId(context));
			
			DataSource ds = new DataSource(context);

			
			// Preference IMEI first, then Utils.getImei; the header is omitted when both are
			// invalid.
			String deviceImei = ds.shardPreferences.getValue("IMEI");
			if (!Utils.isValidString(deviceImei)) {
				deviceImei = Utils.getImei(context);
			}

			if (Utils.isValidString(deviceImei)) {
				 httpPost.addHeader("deviceIMEI", deviceImei);
			}
			
			 httpPost.setHeader("Content-type", CONTENT_TYPE);

			String sessionId = ds.shardPreferences.getValue("SESSION_ID");
			if (Utils.isValidString(sessionId)) {
				httpPost.addHeader("JSESSIONID", sessionId);
			}

			String tokenId = ds.shardPreferences.getValue("TOKEN");
			if (Utils.isValidString(tokenId)) {
				httpPost.addHeader("token", tokenId);
			}
			String appVersion = Utils.getVersion(context);
			if (Utils.isValidString(appVersion)) {
				httpPost.addHeader("apkVersion", appVersion);
			}
			
			httpPost.addHeader("superMerchantId",superMerchantId);

			httpPost.setEntity(postEntity);
			HttpResponse response = httpclient.execute(httpPost);
			if (response != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// As in postTransactionData, a parse failure here falls to the generic catch
					// and becomes NETWORK_UNAVAILABLE.
					return Utils.parseResponse(response,classOfT);
				} else if(statusCode ==  400) {
					Globals.lastErrMsg = Constants.BAD_REQUEST;
				} else if(statusCode ==  500) {
					Globals.lastErrMsg = Constants.INTERNAL_ERROR;
				}else {
					Globals.lastErrMsg = Constants.SERVER_ISSUE;
				}
			}
			return response;

		} catch (UnknownHostException e) {
			// Throws without logging, with DEVICE_CONNECTIVITY as the exception's message code.
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (HttpHostConnectException ue) {
			Utils.logE(ue.toString());
			Globals.lastErrMsg = Constants.DEVICE_CONNECTIVITY;
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (Exception e) {
			// Covers every other failure, including encryption, preference access and parsing,
			// under one NETWORK_UNAVAILABLE code.
			Globals.lastErrMsg = Constants.NETWORK_UNAVAILABLE;
			throw new FingPayException(Constants.NETWORK_UNAVAILABLE, "");
		}
	}
}
