/*
 * Wraps an Apache HttpClient to send one POST and keep its status code and raw response body for
 * the caller. The constructor fixes the URL and connection setup, and addHeader collects headers
 * that postEntities copies onto the request. postEntities then runs the request, reads the whole
 * response body into memory and maps each failure type to a ServiceCallException carrying an
 * ErrorCodeEnum name. Each send shuts down the client's connection manager afterwards, so an
 * instance serves a single request: add headers first, call postEntities once, then read
 * getStatusCode and getResponseBody.
 */
package unnamed;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public final class ServiceHttpClient {
	
	private String baseUrl;
	
	/**
	 * Filled only by addParam; requests are built from baseUrl, headers and entities alone.
	 */
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	
	/**
	 * Connection timeout in milliseconds: 90000 ms is 90 seconds. The socket read timeout below
	 * has the same value.
	 */
	public static final int TIMEOUT_MS = 90000;
	public static final int SOCKET_TIMEOUT_MS = 90000;
	public static final String JSON_CONTENT_TYPE = "application/json";
	public static final String CONTENT_TYPE_HEADER = "Content-Type";

	private String errorMessage;
	private DefaultHttpClient httpClient;
	
	private byte[] responseBody;
	/**
	 * Stays 0 until a response arrives, and responseBody stays null when the response has no
	 * entity.
	 */
	private int statusCode;
	
	
	private String getErrorMessage() {
		return errorMessage;
	}

	private void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public final int getStatusCode() {
		return statusCode;
	}
	
	public final byte[] getResponseBody() {
		return responseBody;
	}

	private void setStatusCode(int responseCode) {
		this.statusCode = responseCode;
	}

	private void setResponseBody(byte[] response) {
		this.responseBody = response;
	}

	/**
	 * Sets up timeouts, zero retries and the scheme registry. The URL is stored but not parsed
	 * until postEntities runs, so a malformed URL is reported only there.
	 */
	public ServiceHttpClient(String url) {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MS);

		// A retry count of 0 with requestSentRetryEnabled set to false means a failed request is
		// never resent, so a POST is not sent twice.
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				0, false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Port 8080 is the default for http URLs that name no port, and https URLs without a port
		// use 443.
		schemeRegistry
				.register(new Scheme("http", new PlainSocketFactory(), 8080));
		schemeRegistry.register(new Scheme("https", new SslSocketFactory(), 443));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpParameters, schemeRegistry);

		httpClient = new DefaultHttpClient(ccm, httpParameters);
		httpClient.setHttpRequestRetryHandler(retryHandler);

		this.baseUrl = url;

		this.params = new ArrayList<NameValuePair>();
		this.headers = new ArrayList<NameValuePair>();
		
	}

	/**
	 * Sets up the client exactly as the public constructor does; the byte argument does not change
	 * the configuration.
	 */
	private ServiceHttpClient(String url, byte useSecureMode) {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MS);

		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				0, false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry
				.register(new Scheme("http", new PlainSocketFactory(), 8080));
		schemeRegistry.register(new Scheme("https", new SslSocketFactory(), 443));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpParameters, schemeRegistry);

		httpClient = new DefaultHttpClient(ccm, httpParameters);
		httpClient.setHttpRequestRetryHandler(retryHandler);

		this.baseUrl = url;

		this.params = new ArrayList<NameValuePair>();
		this.headers = new ArrayList<NameValuePair>();
		
	}

	private void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public final void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Registers the credentials for any host and realm on this client's credentials provider, then
	 * sends the entities through postEntities. NumberFormatException is caught before its parent
	 * IllegalArgumentException, and both report URL_IS_INVALID.
	 */
	private void setBasicAuth(String uname, String password,
			ArrayList<HttpEntity> entities) throws ServiceCallException {

		try {
			AuthScope scope = AuthScope.ANY;
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
					uname, password);
			httpClient.getCredentialsProvider().setCredentials(scope,
					credentials);

			BasicHttpContext localContext = new BasicHttpContext();

			BasicScheme basicAuth = new BasicScheme();

			localContext.setAttribute("preemptive-auth", basicAuth);

			postEntities(entities);
		} catch (NumberFormatException e) {
			throw new ServiceCallException(
					ErrorCodeEnum.URL_IS_INVALID.toString());
		} catch (IllegalArgumentException e) {
			throw new ServiceCallException(
					ErrorCodeEnum.URL_IS_INVALID.toString());
		}

	}

	/**
	 * setEntity replaces the entity rather than adding to it, so with several entities only the
	 * last one is sent. The builders in HttpClientFactory each pass exactly one.
	 */
	private static void attachEntities(ArrayList<HttpEntity> entities,
			HttpPost request) {

		for (HttpEntity httpEntity : entities) {
			request.setEntity(httpEntity);
		}

	}

	/**
	 * An empty list sends a POST with no body. The HttpPost constructor throws
	 * IllegalArgumentException for a malformed URL, which the outer catch turns into
	 * URL_IS_INVALID.
	 */
	public final void postEntities(ArrayList<HttpEntity> entities)
			throws ServiceCallException {

		try {

			HttpPost request = new HttpPost(baseUrl);

			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}

			if (!entities.isEmpty()) {
				attachEntities(entities, request);
			}
			
			try {
			      HttpResponse httpResponse = httpClient.execute(request);
			      
			      statusCode = httpResponse.getStatusLine().getStatusCode();
			      HttpEntity responseEntity = httpResponse.getEntity();
			      if (responseEntity != null) {
			    	  InputStream stream = responseEntity.getContent();
			    	  // The whole body is buffered as bytes, so a large response is held fully in
			    	  // memory for as long as this object is.
			    	  responseBody = IOUtils.toByteArray(stream);
			          stream.close();
			        }
				} 
			catch (SocketTimeoutException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.CLIENT_PROTOCOL_EXCEPTION.toString());
			}
			catch (ConnectTimeoutException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
			}
			catch (InterruptedIOException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.INTERRUPTED_IO_EXCEPTION.toString());
			}
			catch (IOException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVICE_IO_EXCEPTION.toString());
			}
		    catch (Exception e){
		    	e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVICE_UNKNOWN_EXCEPTION.toString());
		    }
			finally {
				// Runs on success and failure alike, after which this client cannot open new
				// connections, so build a new ServiceHttpClient for each request.
				httpClient.getConnectionManager().shutdown();
			}
		}

		catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new ServiceCallException(
					ErrorCodeEnum.URL_IS_INVALID.toString());
		}
	}

	/**
	 * Handles the response and maps exceptions the same way as postEntities, but for an already
	 * built request of any method. It also shuts down the connection manager when done.
	 */
	private void executeRequest(HttpUriRequest request)
			throws ServiceCallException {

		
		try {
			 HttpResponse httpResponse = httpClient.execute(request);
			 
			 statusCode = httpResponse.getStatusLine().getStatusCode();
		     HttpEntity responseEntity = httpResponse.getEntity();
		      if (responseEntity != null) {
		    	  InputStream stream = responseEntity.getContent();
		    	  responseBody = IOUtils.toByteArray(stream);
		          stream.close();
		      }
		} 
		catch (SocketTimeoutException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
		}
		catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.CLIENT_PROTOCOL_EXCEPTION.toString());
		}
		catch (ConnectTimeoutException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
		}
		catch (InterruptedIOException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.INTERRUPTED_IO_EXCEPTION.toString());
		}
		catch (IOException e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVICE_IO_EXCEPTION.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.SERVICE_UNKNOWN_EXCEPTION.toString());
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}

	}

	private static HttpGet createGet(String url) {
		return new HttpGet(url);
	}

	/**
	 * Returns a client with library defaults, without the timeouts, retry handler or scheme
	 * registry set up in the constructors.
	 */
	private static HttpClient createDefaultClient() {
		return new DefaultHttpClient();
	}

	/**
	 * Returns the same text as CONTENT_TYPE_HEADER, and getJsonContentType likewise matches
	 * JSON_CONTENT_TYPE.
	 */
	private static String getContentTypeHeader() {
		return "Content-Type";
	}

	private static String getJsonContentType() {
		return "application/json";
	}

	private static HttpPost createPost(String url) {
		return new HttpPost(url);
	}
}
