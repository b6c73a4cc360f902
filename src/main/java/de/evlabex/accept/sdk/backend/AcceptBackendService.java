/*
 * Talks to the Accept backend over HTTP(S). Each public request method builds an endpoint URL from
 * baseUrl and a parameter map, then hands both to fetchResponse. fetchResponse opens the
 * connection with the SSL socket factory prepared in the constructor, sends the parameters and
 * decodes the reply with the shared ObjectMapper, or with a CSV reader for product lists. The
 * outcome is a Response holding either the success object or an Error tagged IO, DESERIALIZER or
 * HTTP, the last with the status code and an optionally decoded error body. Network and parse
 * failures that surface as IOException are returned as Error values rather than thrown.
 */
package de.evlabex.accept.sdk.backend;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.AdditionalKeyStoresSSLSocketFactory;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.EvlabexAPI;
import de.evlabex.accept.sdk.model.InventoryItemsConfiguration;
import de.evlabex.accept.sdk.model.ProductItems;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class AcceptBackendService {

    private static final String PARAMETER_ACCESS_TOKEN = "access_token";
    private static final String PARAMETER_PHONE_NUMBER = "phone_number";
    private static final String PARAMETER_EMAIL = "email";
    private static final String PARAMETER_USER_ID = "external_id";
    private static final String PARAMETER_FNC_TYPE = "fnc_type";
    private static final String PARAMETER_TERMINAL_CONFIG_VERSION = "config_version";
    private static final String PARAMETER_TERMINAL_TYPE = "terminal_type";

    private static final String HTTP_PUT = "PUT";
    private static final String HTTP_POST = "POST";
    private static final String HTTP_GET = "GET";
    private static final String HTTP_HEADER_ACCEPT = "Accept";

     private static final String JSON_ACCEPT_FORMAT = "application/json";
    /**
     * Shared by every JSON request and error-body parse; configured once in the constructor.
     */
    private final ObjectMapper objectMapper;
    /**
     * Request paths such as "api/v3/user.json" are appended directly, so this value must end with
     * a slash.
     */
    private final String baseUrl;
    /**
     * Assigned once in the constructor and installed on every HTTPS connection that fetchResponse
     * opens.
     */
    private SSLSocketFactory additionalKeyStoresSSLSocketFactory;

    public AcceptBackendService(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        objectMapper = new ObjectMapper();
        // Fields the backend sends that have no matching Java property are skipped instead of
        // failing deserialization.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Enum values are matched against each constant's toString() rather than its name().
        objectMapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
        try {
            // Any failure while building the socket factory makes the constructor throw a
            // RuntimeException, so no instance exists without TLS setup.
            setupCertificates(context);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("SSL connection factory problem " + ex.getMessage());
        }
    }

    /**
     * Sets up additional certificates to be used for TLS connections
     *
     * @param context application context
     */
    private void setupCertificates(Context context) throws NoSuchAlgorithmException,
            CertificateException, KeyStoreException, IOException,
            UnrecoverableKeyException, KeyManagementException {

        // The factory is built from the key stores that EvlabexAPI returns for this context, and
        // only its SSLSocketFactory is kept.
        additionalKeyStoresSSLSocketFactory = new AdditionalKeyStoresSSLSocketFactory(
                EvlabexAPI.getKeyStores(context)).getSslSocketFactory();
    }

    /**
     * Download Accept terminal's configuration JSON.
     *
     * @param accessToken          valid merchant OAuth token
     * @param terminalSerialNumber terminal's serial number
     * @return Success - Accept terminal's configuration
     * Error Accept error response in case of unsuccessful request.
     */
    public Response<AcceptTerminalConfiguration, Void> fetchTerminalConfiguration(String accessToken, String terminalSerialNumber) {
        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        url.append("api/v3/terminals/");
        // The serial number is inserted into the path without URL encoding.
        url.append(terminalSerialNumber);
        url.append(".json");

        HashMap<String, String> params = new HashMap<>();
        // A null token leaves the parameter out entirely, unlike the other requests, which always
        // add access_token.
        if (accessToken != null) {
            params.put(PARAMETER_ACCESS_TOKEN, accessToken);
        }

        return fetchResponse(AcceptTerminalConfiguration.class, Void.class, url.toString(),
                params, HTTP_GET);
    }

    /**
     * Download Accept firmware version JSON.
     *
     * @param accessToken          valid merchant OAuth token
     * @param terminalType         requested terminal type, used only for SPM2 terminals
     * @return Success - Accept firmware version
     * Error Accept firmware error response in case of unsuccessful request.
     */
    public Response<AcceptFirmwareVersion, Void> fetchFirmwareVersionInfo(String accessToken, String terminalType) {
        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        url.append("api/v3/cnp_firmware_version.json");

        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_ACCESS_TOKEN, accessToken);
        // fromString never returns null; unknown or null input falls back to spm2.
        TerminalTypeForFirmware tt = TerminalTypeForFirmware.fromString(terminalType);
        // On an SPM2 terminal, names starting with "spm2" (spm2, spm2_o2, spm2_bijli, spm20) and
        // "test" are sent as given, while posmate and postmate2 are replaced by spm2. For example,
        // "SPM2_O2" sends spm2_o2 and "posmate" sends spm2.
        if (AcceptSDK.getTerminalInfo() != null && AcceptSDK.getTerminalInfo().isSPM2()){
            if (tt != null && (tt.name().startsWith("spm2") || "test".equals(tt.name()))) {
                params.put(PARAMETER_TERMINAL_TYPE, tt.name());
            }else{
                params.put(PARAMETER_TERMINAL_TYPE, TerminalTypeForFirmware.spm2.name());
            }
        }else {
            // Without terminal info, or on a terminal that is not SPM2, the requested type is
            // ignored and posmate is always sent.
            params.put(PARAMETER_TERMINAL_TYPE, TerminalTypeForFirmware.posmate.name());
        }

        return fetchResponse(AcceptFirmwareVersion.class, Void.class, url.toString(),
                params, HTTP_GET);
    }


    public Response<InventoryItemsConfiguration, Void> fetchInventoryItemsConfiguration(String accessToken) {
        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        url.append("api/v3/merchant/product_list.json");

        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_ACCESS_TOKEN, accessToken);

        // The URL is logged before the parameters are attached, so the token is not included.
        L.e("AcceptBackendService", "url: " + url.toString());
        return fetchResponse(InventoryItemsConfiguration.class, Void.class, url.toString(),
                params, HTTP_GET);
    }

    // downloads the products list as CSV from the given url
    public  Response<ProductItems, Void>  fetchProductsList(String urlString) {
        // The URL is used as given, without baseUrl or parameters, and the csv flag routes the
        // body to the CSV parser.
        return fetchResponse(ProductItems.class, Void.class, ""+urlString,
                null, HTTP_GET, true);
    }


    /**
     * Accept forgot external ID request
     *
     * @param email corresponding email of the Accept account
     */
    public Response<Void, Void> forgotExternalId(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_EMAIL, email);

        // The email goes into the query string, because urlWithParams attaches parameters for
        // POST.
        return fetchResponse(Void.class, Void.class, this.baseUrl + "api/v3/user/forgot_external_id.json",
                params, HTTP_POST);
    }

    /**
     * Accept password reset request by phone number
     *
     * @param phoneNumber corresponding phone number of the Accept account
     */
    public Response<Void, Void> resetPassword(String phoneNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_PHONE_NUMBER, phoneNumber);

        // Shares its endpoint with resetPasswordWithUserID; only the parameter name differs
        // (phone_number here, external_id there).
        return fetchResponse(Void.class, Void.class, this.baseUrl + "api/v3/user/reset_password.json",
                params, HTTP_POST);
    }

    /**
     * Accept password reset request by user ID
     *
     * @param external_id corresponding user ID of the Accept account
     */
    public Response<Void, Void> resetPasswordWithUserID(String external_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_USER_ID, external_id);

        return fetchResponse(Void.class, Void.class, this.baseUrl + "api/v3/user/reset_password.json",
                params, HTTP_POST);
    }

    /**
     * Accept reverse transaction request
     *
     * @param transactionUUID UUID of the transaction to be reversed.
     */
    public Response<AcceptTransaction, AcceptReverseErrors> reverseTransaction(String accessToken, String transactionUUID) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_ACCESS_TOKEN, accessToken);

        // A GET request, so the token travels in the query string; failures are decoded into
        // AcceptReverseErrors.
        return fetchResponse(AcceptTransaction.class, AcceptReverseErrors.class, this.baseUrl + "api/v3/payments/" + transactionUUID + "/reverse.json",
                params, HTTP_GET);
    }

    public Response<AcceptTransaction, AcceptRefundErrors> refundTransaction(String accessToken, String transactionUUID) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_ACCESS_TOKEN, accessToken);

        // Same as reverseTransaction but against the refund path, with failures decoded into
        // AcceptRefundErrors.
        return fetchResponse(AcceptTransaction.class, AcceptRefundErrors.class, this.baseUrl + "api/v3/payments/" + transactionUUID + "/refund.json",
                params, HTTP_GET);
    }


    /**
     * Change merchant's password.
     *
     * @param accessToken OAuth user access token
     * @param newPassword new user's password
     */
    public Response<Void, AcceptChangePasswordErrors> changePassword(String accessToken, String newPassword) {

        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_ACCESS_TOKEN, accessToken);

        String PARAMETER_USER_PASSWORD = "user[password]";
        // The new password is sent twice, as the password and as its confirmation, so both fields
        // always match.
        params.put(PARAMETER_USER_PASSWORD, newPassword);
        String PARAMETER_USER_PASSWORD_CONF = "user[password_confirmation]";
        params.put(PARAMETER_USER_PASSWORD_CONF, newPassword);

        // As a PUT with a non-empty map, these fields go in the form-encoded body.
        return fetchResponse(Void.class, AcceptChangePasswordErrors.class, this.baseUrl + "api/v3/user.json",
                params, HTTP_PUT);
    }

    /**
     * Uploads transaction certificate to backend to finish the transaction.
     *
     * @param accessToken            merchant oauth2 token
     * @param transactionUUID        transaction in progress UUID
     * @param transactionCertificate transaction certificate retrieved from the chip
     * @return Success transaction's new status.
     * Error Accept error message in case of unsuccessful request.
     */
    public Response<AcceptTransaction, Void> certifyTransaction(String accessToken, String transactionUUID,
                                                                String transactionCertificate) {
        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        url.append("api/v3/payments/");
        url.append(transactionUUID);
        url.append(".json");

        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMETER_ACCESS_TOKEN, accessToken);
        // An empty or null certificate is left out, while expects_tc is always sent as "0".
        if (!TextUtils.isEmpty(transactionCertificate)) {
            params.put("payment[cnp_transaction_certificate]", transactionCertificate);
        }
        params.put("payment[expects_tc]", "0");

        return fetchResponse(AcceptTransaction.class, Void.class, url.toString(),
                params, HTTP_PUT);
    }


    public <T, K> Response<T, K> fetchResponse(Class<T> successClass, Class<K> errorClass, String url, Map<String, String> params, String httpMethod) {
        // Defaults to JSON decoding of the success body.
        return fetchResponse(successClass, errorClass, url, params, httpMethod, false);
    }

    /**
     * Fetches simple response from backend
     *
     * @param successClass the POJO class of the response on 200 HTTP code
     * @param errorClass   the POJO class of the response on different HTTP codes
     * @param url          the url to be fetched
     * @param params       params that will be send up after url
     * @param httpMethod   that will be used by http request POST,GET,PUT
     * @param <T>          the POJO class of the response on 200 HTTP code
     * @param <K>          the POJO class of the response on different HTTP codes
     * @return Response object
     */
    public <T, K> Response<T, K> fetchResponse(Class<T> successClass, Class<K> errorClass,
                                               String url, Map<String, String> params, String httpMethod,
                                               boolean csv) {
        try {
            // GET and POST parameters go into the query string; a PUT sends them as a form in the
            // request body, so the access token and a new password are not part of the URL.
            boolean formBody = HTTP_PUT.equals(httpMethod) && params != null && !params.isEmpty();
            // A PUT with no parameters takes the query-string branch, where urlWithParams adds
            // nothing and the URL stays unchanged.
            String fullUrl = formBody ? url : urlWithParams(url, params);
            URLConnection urlCon = (new URL(fullUrl)).openConnection();
            // Non-HTTP schemes return an IO error before any request method or header is set.
            if (!(urlCon instanceof HttpURLConnection)) {
                Error error = Error.ioError(new Exception("Url is not a http link (" + fullUrl + ")."));
                return new Response<>(error);
            }

            HttpURLConnection con = (HttpURLConnection) urlCon;

            // Plain http connections keep the default socket factory; only HTTPS uses the extra
            // key stores.
            if (con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setSSLSocketFactory(additionalKeyStoresSSLSocketFactory);
            }

            con.setDoInput(true);

            // The preference is in seconds. For example, 30 gives a 30000 ms connect timeout and a
            // read timeout of 30000 × 1.4 = 42000 ms.
            int timeout = AcceptSDK.getPrefTimeout()*1000;
            L.d("AcceptBackendService", "fetchResponse timeout :"+ timeout);

            con.setConnectTimeout(timeout);
            con.setReadTimeout((int)(timeout*1.4d));

            // setFollowRedirects is static, so it changes redirect handling for every
            // HttpURLConnection in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            con.setRequestMethod(httpMethod);
            con.addRequestProperty(HTTP_HEADER_ACCEPT, JSON_ACCEPT_FORMAT);
            if (formBody) {
                con.setDoOutput(true);
                con.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                // urlWithParams("", params) yields "?k1=v1&k2=v2"; substring(1) drops the leading
                // "?" to leave a form body. formBody guarantees the map is non-empty, so the
                // string is never empty here.
                out.write(urlWithParams("", params).substring(1).getBytes("UTF-8"));
                out.close();
            }
            con.connect();

            // the query parameters carry tokens and passwords, so only the base url is logged
            L.e("AcceptBackendService", "URL: " + url);


            InputStream is;
            try {
                is = urlCon.getInputStream();
                L.e("AcceptBackendService", "RECEIVED");
            } catch (InterruptedIOException ioEx) {
                // Timeouts land here, because SocketTimeoutException extends
                // InterruptedIOException. If reading the status code then fails too, the
                // IOException reaches the outer catch and becomes an IO error.
                return createErrorResponse(con, errorClass, csv);
            } catch (IOException e) {
                // Indicate if we received a response
                if (con.getResponseCode() == -1) {
                    // A code of -1 means no valid HTTP response was read; rethrowing sends the
                    // exception to the outer catch as an IO error.
                    throw e;
                }
                // A real HTTP status arrived (for example 401), so the error stream is decoded
                // into errorClass.
                return createErrorResponse(con, errorClass, csv);
            }

            // Only 200 and 201 count as success; any other code, including 204, is reported as an
            // HTTP error.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK || con.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                try {

                    T successModel;
                    if (csv) {
                        // The CSV path accepts only ProductItems; any other success class becomes
                        // a DESERIALIZER error.
                        if (successClass.equals(ProductItems.class)) {
                            successModel = (T) classInstanceFromInputForCSV(is);
                        } else
                            throw new JsonMappingException("Parse imput to Inventory Items failed");
                    } else
                        successModel = classInstanceFromInput(successClass, is);
                    // With Void as the success class the body is null, yet hasError() still
                    // returns false.
                    return new Response<>(successModel);

                } catch (JsonMappingException e) {
                    // Malformed or mismatched bodies become DESERIALIZER errors with httpErrorCode
                    // -1.
                    Error<K> error = Error.deserializerError(e);
                    return new Response<>(error);
                } catch (JsonParseException e) {
                    Error<K> error = Error.deserializerError(e);
                    return new Response<>(error);
                } catch (IOException e) {
                    Error<K> error = Error.ioError(e);
                    return new Response<>(error);
                }
            } else {
                return createErrorResponse(con, errorClass, csv);
            }
        } catch (IOException e) {
            // Also catches MalformedURLException from new URL, so a bad URL string becomes an IO
            // error.
            Error<K> error = Error.ioError(e);
            return new Response<>(error);
        }
    }

    /**
     * Reads the status code and error stream; the error body is decoded quietly, so a missing or
     * unparsable body yields a null optionalBody rather than failing.
     */
    private <T, K> Response<T, K> createErrorResponse(HttpURLConnection con, Class<K> errorClass, boolean csv) throws IOException {
        Error<K> error;
        if (csv) {
            // In CSV mode the error body is parsed as a product list, and errorClass is not used.
            error = Error.httpError(con.getResponseCode(), classInstanceFromInputIgnoreErrors((con.getErrorStream())));
        } else
            error = Error.httpError(con.getResponseCode(), classInstanceFromInputIgnoreErrors(errorClass, con.getErrorStream()));
        return new Response<>(error);

    }

    /**
     * Builds "url?k=v&k=v" with the one-argument URLEncoder.encode, so spaces become "+". For
     * example, {"email":"a b@x"} appended to "u" gives "u?email=a+b%40x". A null map returns url
     * unchanged.
     */
    private String urlWithParams(String url, Map<String, String> params) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        if (params != null) {
            boolean first = true;

            // Parameter order follows HashMap iteration, not insertion order.
            for (String k : params.keySet()) {
                urlBuilder.append(first ? "?" : "&");
                first = false;
                urlBuilder.append(URLEncoder.encode(k));
                urlBuilder.append("=");
                // A null value still emits "key=" with an empty value.
                if (params.get(k) != null)
                    urlBuilder.append(URLEncoder.encode(params.get(k)));
            }
        }
        return urlBuilder.toString();
    }

    /**
     * Returns null without reading the stream for Void, and null for any IOException, including
     * JSON errors.
     */
    private <T> T classInstanceFromInputIgnoreErrors(Class<T> clazz, InputStream in) {
        if (clazz != Void.class) {
            try {
                return objectMapper.readValue(in, clazz);
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike the quiet variant, parse and IO failures propagate so fetchResponse can classify
     * them.
     */
    private <T> T classInstanceFromInput(Class<T> clazz, InputStream in)
            throws IOException,
            JsonParseException,
            JsonMappingException {
        if (clazz != Void.class) {
            return objectMapper.readValue(in, clazz);
        } else {
            return null;
        }
    }


    private static final char CSV_SEPARATOR = ';';
    private static final char CSV_QUOTE = '\"';


    /**
     * Decodes the stream with the platform default charset and reads every row into a list of
     * ProductItem.
     */
    private ProductItems classInstanceFromInputForCSV(InputStream in) throws IOException {

        Reader reader = new InputStreamReader(in);
        CsvMapper mapper = new CsvMapper();

        // The first row is treated as the header naming the columns, cells are split on ';', and
        // columns are bound to ProductItem properties.
        CsvSchema schema = mapper.schemaFor(ProductItems.ProductItem.class).withColumnSeparator(CSV_SEPARATOR).withHeader();
        MappingIterator<ProductItems.ProductItem> objectMappingIterator = mapper.reader(ProductItems.ProductItem.class).with(schema).readValues(reader);

        List<ProductItems.ProductItem> productItems = objectMappingIterator.readAll();
        return new ProductItems(productItems);

    }

    /**
     * CSV counterpart of the quiet JSON decoder: any IOException yields null.
     */
    private ProductItems classInstanceFromInputIgnoreErrors(InputStream in) {
        try {
            return classInstanceFromInputForCSV(in);
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Exactly one factory sets each kind. IO and DESERIALIZER errors carry the exception and
     * httpErrorCode -1, while HTTP errors carry the status code, a null exception and the decoded
     * body, if any.
     */
    public static class Error<T> {
        public final ErrorType type;
        public final Exception optionalException;
        public final int httpErrorCode;
        public final T optionalBody;

        Error(ErrorType type, Exception optionalException, int httpErrorCode, T optionalBody) {
            this.type = type;
            this.optionalException = optionalException;
            this.httpErrorCode = httpErrorCode;
            this.optionalBody = optionalBody;
        }

        public static <T> Error<T> ioError(Exception exception) {
            return new Error<>(ErrorType.IO, exception, -1, null);
        }

        public static <T> Error<T> deserializerError(Exception exception) {
            return new Error<>(ErrorType.DESERIALIZER, exception, -1, null);
        }

        /**
         * optionalBody is null when the error class is Void or the error stream could not be
         * decoded.
         */
        public static <T> Error httpError(int httpErrorCode, T optionalBody) {
            return new Error<>(ErrorType.HTTP, null, httpErrorCode, optionalBody);
        }

        @Override
        public String toString() {
            return "Error{" +
                    "type=" + type +
                    ", optionalException=" + optionalException +
                    ", httpErrorCode=" + httpErrorCode +
                    ", optionalBody=" + optionalBody +
                    '}';
        }

        public enum ErrorType {
            IO, DESERIALIZER, HTTP
        }
    }

    /**
     * Each constructor sets only one side, so an instance holds either a value or an error, never
     * both.
     */
    public static class Response<SUCCESS_CLASS, ERROR_CLASS> {

        private SUCCESS_CLASS value;
        private Error error = null;

        public Response(SUCCESS_CLASS value) {
            this.value = value;
        }

        public Response(Error<ERROR_CLASS> error) {
            this.error = error;
        }

        /**
         * Success is defined by the absence of an error, not by a non-null body.
         */
        public boolean hasError() {
            return this.error != null;
        }

        public SUCCESS_CLASS getBody() {
            return value;
        }

        public Error<ERROR_CLASS> getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "value=" + value +
                    ", error=" + error +
                    '}';
        }
    }

    private enum TerminalTypeForFirmware{
        spm2, spm2_o2, spm2_bijli, posmate, postmate2, spm20, test;

        /**
         * Matches names case-insensitively, so "SPM2" finds spm2; anything unmatched, including
         * null, returns spm2.
         */
        public static TerminalTypeForFirmware fromString(String s) {
            for (TerminalTypeForFirmware tt : TerminalTypeForFirmware.values()) {
                if (tt.name().equalsIgnoreCase(s)) {
                    return tt;
                }
            }
            return TerminalTypeForFirmware.spm2;
        }
    }
}
