/*
 * Wraps one pooled Apache HttpClient that every request runs on, and tracks the requests still
 * running so each new one can be checked against its collision policy. The constructor builds
 * HTTPS on the default trust store plus certificates bundled in the app's assets, and adds an
 * interceptor that copies the current timeout into every request. executeRequest registers the
 * request and cancels or refuses clashing ones. It then runs the request on the calling thread or
 * starts it in the background, and takes it off the list again when it ends synchronously or fails
 * to start.
 */
package de.evlabex.accept.sdk;

import android.content.Context;
import android.os.AsyncTask;

import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Runs the SDK's CustomRequests against the backend at the base URL given to init: fills in the URL and token
 * parameters, applies each request's collision policy and the timeout, and runs the request in the background
 * (listener called on the main thread) or on the calling thread.
 */
public class EvlabexAPI {

    /** path of the API below the base URL */
    private static final String API_VERSION = "api/v2/";
    /** folder in the app's assets with extra X.509 certificates (PEM or DER) that the backend's TLS may chain to */
    private static final String CERTIFICATES_FOLDER = "certs";

    private final String apiPath;
    private final Preferences preferences;
    private final HttpClient httpClient;
    /**
     * Holds requests that may still be running and is guarded by synchronizing on the list itself.
     * Finished or cancelled entries are pruned only when executeRequest next scans it.
     */
    private final List<CustomRequest<?>> running = new ArrayList<CustomRequest<?>>();
    /**
     * Read by the interceptor on whichever thread sends a request, hence volatile. A setTimeout
     * call affects requests sent after it; the default is 90000 ms.
     */
    private volatile int timeoutMs = 90 * 1000;

    public EvlabexAPI(Context context, String apiPath, Preferences preferences) {
        // Ensures URIs can be appended directly: "x" becomes "x/", and "x/" stays as it is.
        this.apiPath = apiPath.endsWith("/") ? apiPath : apiPath + "/";
        this.preferences = preferences;
        HttpRequestInterceptor timeout = new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext httpContext) {
                // One value bounds connecting, waiting for socket data and waiting for a pooled
                // connection. It is read on every request, not fixed when the client is built.
                HttpClientContext.adapt(httpContext).setRequestConfig(RequestConfig.custom().setConnectTimeout(timeoutMs)
                        .setSocketTimeout(timeoutMs).setConnectionRequestTimeout(timeoutMs).build());
            }
        };
        SSLSocketFactory tls;
        try {
            tls = new AdditionalKeyStoresSSLSocketFactory(getKeyStores(context)).getSslSocketFactory();
        } catch (Exception e) {
            // Any failure reading the bundled certificates or setting up TLS makes the constructor
            // throw, so no instance exists without HTTPS.
            throw new RuntimeException("SSL connection factory problem " + e.getMessage(), e);
        }
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory(tls)).build());
        // Up to 20 connections in total, and all 20 may serve one route, so a single backend host
        // can use the whole pool.
        connections.setMaxTotal(20);
        connections.setDefaultMaxPerRoute(20);
        this.httpClient = HttpClientBuilder.create().setConnectionManager(connections).addInterceptorFirst(timeout).build();
    }

    /**
     * HTTPS sockets from the given factory, with the host name checked against the certificate.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        private final SSLSocketFactory factory;

        TlsSocketFactory(SSLSocketFactory factory) {
            this.factory = factory;
        }

        @Override
        public Socket createSocket(HttpContext context) {
            // The socket is left unconnected; connectSocket makes the TCP connection and then adds
            // the TLS layer.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on, so the endpoint check
            // compares the certificate against the name that was requested.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // With autoClose set to true, closing the TLS socket also closes the wrapped plain
            // socket.
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // Makes the handshake fail when the certificate does not match the host name, since
            // the trust managers check only the chain.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshaking here turns certificate and host name failures into an IOException from
            // connecting, not from the first read or write.
            ssl.startHandshake();
            return ssl;
        }
    }

    public void setTimeout(int seconds) {
        // There is no range check: 0 seconds gives 0 ms, which HttpClient treats as no timeout,
        // and more than 2147483 seconds overflows the int.
        timeoutMs = seconds * 1000;
    }

    Preferences getPreferences() {
        return preferences;
    }

    public String getParam(RequestParam param) {
        switch (param) {
            case AUTH_TOKEN:
                return preferences.getSessionToken();
            case API_URL:
                return apiPath;
            case API_VERSION:
                return API_VERSION;
            default:
                return null;
        }
    }

    /**
     * The pair that a request sends for a parameter it adds by key; requests add only AUTH_TOKEN.
     */
    public NameValuePair getParamPair(RequestParam param) {
        // The name is always access_token; only the value depends on param.
        return new NameValuePair("access_token", getParam(param));
    }

    public List<NameValuePair> wrapGetParams(List<NameValuePair> params) {
        // Returns the list it was given, unchanged.
        return params;
    }

    /**
     * Starts the request as its collision policy allows: CANCEL_OLD cancels running requests of its class,
     * CANCEL_NEW refuses it while one runs. SYNCHRONOUS runs it here and returns its result; ASYNCHRONOUS
     * (called on the main thread) returns null and calls the listener when done.
     */
    public <T> ApiResult executeRequest(CustomRequest<T> request, RequestMode mode, OnRequestFinishedListener<T> listener)
            throws RequestNotStartedException {
        // Requests are collected here and cancelled only after the lock is released, so
        // cancelRequest never runs while the list is held.
        List<CustomRequest<?>> toCancel = new ArrayList<CustomRequest<?>>();
        synchronized (running) {
            for (Iterator<CustomRequest<?>> it = running.iterator(); it.hasNext(); ) {
                CustomRequest<?> r = it.next();
                // Entries that have finished or were cancelled are dropped during the scan and
                // never count as collisions.
                if (r.getStatus() == AsyncTask.Status.FINISHED || r.isCancelled()) {
                    it.remove();
                } else if (r.getClass() == request.getClass()) {
                    if (request.getCollisionPolicy() == RequestCollisionPolicy.CANCEL_NEW) {
                        // Thrown while the lock is held and before the new request is added, so
                        // nothing needs undoing.
                        throw new RequestNotStartedException(request.getClass().getSimpleName() + " is already running");
                    } else if (request.getCollisionPolicy() == RequestCollisionPolicy.CANCEL_OLD) {
                        toCancel.add(r);
                        it.remove();
                    }
                }
            }
            // Added under every policy, so later calls see it as running.
            running.add(request);
        }
        for (CustomRequest<?> r : toCancel) {
            r.cancelRequest();
        }
        if (mode == RequestMode.SYNCHRONOUS) {
            try {
                // Blocks until the request has run. The finally removes it from the list even when
                // this call throws.
                request.startSynchronous(this, httpClient);
            } finally {
                synchronized (running) {
                    running.remove(request);
                }
            }
            // Read after the request has run; the listener is not used in this mode.
            return request.getApiResult();
        }
        try {
            request.startAsyncRequest(this, httpClient, listener);
        } catch (IllegalStateException e) {
            synchronized (running) {
                running.remove(request);
            }
            throw new RequestNotStartedException(e.getMessage());
        }
        // The result arrives through the listener. The request stays listed until a later call
        // finds it finished or cancelled.
        return null;
    }

    /**
     * Hex text to bytes; "" gives an empty array.
     */
    public static byte[] hexStringToByteArray(String hex) {
        return EmvUtils.fromHexString(hex);
    }

    /**
     * The extra trust for the backend's TLS: one key store with the certificates under assets/certs (none, when the
     * app ships none).
     */
    public static KeyStore[] getKeyStores(Context context) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A key store must be loaded before entries can be set; load(null, null) creates it empty.
        keyStore.load(null, null);
        String[] names = context.getAssets().list(CERTIFICATES_FOLDER);
        // Returning no extra store leaves the socket factory with only the system's default trust.
        if (names == null || names.length == 0) {
            return new KeyStore[0];
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (String name : names) {
            InputStream in = context.getAssets().open(CERTIFICATES_FOLDER + "/" + name);
            try {
                // The file name becomes the alias, so each file gives one entry. An X.509
                // CertificateFactory reads either DER or PEM text.
                keyStore.setCertificateEntry(name, factory.generateCertificate(in));
            } finally {
                // The stream is closed even when parsing fails; the exception then reaches the
                // constructor, which wraps it in a RuntimeException.
                in.close();
            }
        }
        return new KeyStore[]{keyStore};
    }
}
