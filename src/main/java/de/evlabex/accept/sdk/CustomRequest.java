/*
 * Provides the shared machinery for an SDK HTTP request, with subclasses supplying the path,
 * request-time setup and response parsing. The constructor seeds default headers and client_info
 * query parameters. Callers then add GET or POST parameters, headers or files before starting the
 * request, either on an AsyncTask through startAsyncRequest or on the calling thread through
 * startSynchronous. doInBackground builds the URL from the API's base URL and version, picks GET,
 * POST or PUT, and sends the request through the supplied HttpClient. It then validates the
 * response into the shared ApiResult and calls parseResponse, and completion is reported to
 * AcceptSDK and, for async runs, to the listener.
 */
package de.evlabex.accept.sdk;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.util.ServiceCodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * T is the parsed response type. The AsyncTask Boolean parameters are ignored by doInBackground,
 * and this class publishes no Object progress values.
 */
public abstract class CustomRequest<T> extends AsyncTask<Boolean, Object, T> {

    public static enum RequestType {
        GET, PUT, POST
    }

    /**
     * Holds one file for a multipart body. The filename serves both as the part name and as the
     * file name of the ByteArrayBody built in doInBackground.
     */
    protected class NameFilePair {
        private String filename;
        private byte[] data;

        NameFilePair(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        protected String getFilename() {
            return filename;
        }

        protected byte[] getData() {
            return data;
        }
    }

    /**
     * Parsed response, set by parseResponse or setResult. It passes through preReturnResult before
     * doInBackground returns it.
     */
    private T result;
    /**
     * Outcome shared across the whole run. It starts as success and is changed by fail,
     * cancelRequest or validateResponse, and doInBackground checks it before sending and before
     * parsing.
     */
    private ApiResult apiResult;
    private HttpClient mClient;
    private OnRequestFinishedListener<T> mListener;
    private List<org.apache.http.NameValuePair> mHeaders;
    private List<org.apache.http.NameValuePair> mPostParams;
    private List<NameFilePair> mPostFiles;
    /**
     * Uses the package's own NameValuePair type, unlike headers and POST params, which are
     * declared with the Apache interface.
     */
    private List<NameValuePair> mGetParams;
    private final RequestType mType;
    /**
     * Body for POST or PUT. When it is already set through setPostEntity, doInBackground does not
     * build one from POST params or files.
     */
    private HttpEntity mEntity;
    private EvlabexAPI mApi;
    /**
     * Holds API-level parameters whose values are looked up from EvlabexAPI only when the request
     * runs. Being a Set, adding the same parameter twice sends it once.
     */
    private Set<RequestParam> mRequestParams;

    private final RequestCollisionPolicy collisionPolicy;

    /**
     * Latches on the first fail call, so fail ignores later calls on this request.
     */
    private boolean failed;
    private String assignedName;

    /**
     * Becomes true when AUTH_TOKEN is requested, so that an Unauthorized outcome ends the SDK
     * session.
     */
    private boolean authorizationRequired;

    /**
     * Kept so cancelRequest can abort a call in flight. It stays null until doInBackground builds
     * it.
     */
    private HttpUriRequest request;
    /**
     * Returns a path appended to the base URL, or a complete URL when it starts with "http".
     */
    protected abstract String getURI();

    protected abstract T parseResponse(String response) throws JSONException, ParseException;
    /**
     * Called from onPreExecute: on the UI thread for async starts, or on the caller's thread for
     * synchronous ones.
     */
    protected abstract void preExecuteRequest();


    public CustomRequest(RequestType type, RequestCollisionPolicy collisionPolicy) {
        this(type, collisionPolicy, true);
    }

    protected void postExecuteRequest() {
    }

    /**
     * Passing initBaseParameters as false skips the client_info query parameters. The User-Agent
     * and X-Compatibility-Level headers are added in every case.
     */
    public CustomRequest(RequestType type, RequestCollisionPolicy collisionPolicy, boolean initBaseParameters) {
        this.result = null;
        this.apiResult = null;
        this.mClient = null;
        this.mApi = null;
        mRequestParams = new HashSet<>();
        failed = false;
        assignedName = "";
        authorizationRequired = false;
        mType = type;
        this.collisionPolicy = collisionPolicy;

        this.addHeader("User-Agent", "Android");
        this.addHeader("X-Compatibility-Level", "19");

        this.apiResult = new ApiResult();
        // A new request counts as successful, so doInBackground proceeds until something marks it
        // failed.
        this.apiResult.success();

        if (initBaseParameters) {
            initClientInfoParameters();
        }
    }

    protected final void setAPIResult(ApiResult result) {
        this.apiResult = result;
    }

    /**
     * Adds client_info query parameters for the OS, device, terminal, host app and SDK version.
     * Terminal, app and SDK entries are skipped when AcceptSDK returns none. For example,
     * versionName "1.2" with versionCode 5 is sent as app_version "1.2(5)".
     */
    private void initClientInfoParameters() {
        this.addGETParam("client_info[os]", "android");
        this.addGETParam("client_info[os_version]", Build.VERSION.RELEASE);
        this.addGETParam("client_info[device_name]", Build.MODEL);
        TerminalInfo terminalInfo = AcceptSDK.getTerminalInfo();
        if (terminalInfo != null) {
            this.addGETParam("client_info[terminal_serial_no]", terminalInfo.serialNumber);
            this.addGETParam("client_info[terminal_firmware_version]", terminalInfo.firmwareVersion);
            this.addGETParam("client_info[terminal_family_name]", terminalInfo.familyName);
            if (terminalInfo.vendor != null) {
                this.addGETParam("client_info[terminal_vendor_sdk_version]", terminalInfo.vendor);
            }
        }

        PackageInfo appPackageInfo = AcceptSDK.getAppPackageInfo();
        if (appPackageInfo != null) {
            this.addGETParam("client_info[app_version]", appPackageInfo.versionName+"("+appPackageInfo.versionCode+")");
            this.addGETParam("client_info[app_id]", ""+appPackageInfo.packageName);
        }

        String sdkVersion = AcceptSDK.getSDKVersion();
        if (!TextUtils.isEmpty(sdkVersion)) {
            this.addGETParam("client_info[accept_sdk_version]", sdkVersion);
        }

        // The track-2 service code is sent only when AcceptSDK's flag is set and a code exists,
        // and then only after ServiceCodeUtils encodes it.
        if(AcceptSDK.getSendTrack2ServiceCodeFlag()){
            String track2ServiceCode = AcceptSDK.getTrack2ServiceCode();
            if(!TextUtils.isEmpty(track2ServiceCode)){
                this.addGETParam("client_info[t2sc]", ServiceCodeUtils.encodeServiceCode(track2ServiceCode));
            }
        }
    }

    protected HttpClient getHttpClient() {
        return mClient;
    }

    protected void logRequest(String req) {
    }

    /**
     * Hook that lets a subclass replace the result just before doInBackground returns it. It runs
     * after both success and failure, but not on the early returns taken on cancellation.
     */
    protected T preReturnResult() {
        return result;
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so AcceptSDK is told here
     * that the request stopped.
     */
    @Override
    protected void onCancelled() {
        AcceptSDK.requestStopped(this);
        super.onCancelled();
    }

    public void assignName(String name) {
        assignedName = name;
    }

    /**
     * When true, API_VERSION is inserted between the base URL and the relative URI.
     */
    protected boolean useFullPath() {
        return true;
    }

    public String getAssignedName() {
        return assignedName;
    }

    /**
     * Client, listener and API must be stored before execute, because doInBackground reads them on
     * the worker thread.
     */
    protected final void startAsyncRequest(EvlabexAPI api, HttpClient client,
                                           OnRequestFinishedListener<T> listener) {
        this.mClient = client;
        this.mListener = listener;
        this.mApi = api;
        this.execute();
    }

    /**
     * Runs the same steps inline on the calling thread, so onPostExecute and the listener are
     * skipped. Instead, the result is stored into apiResult and AcceptSDK is notified directly.
     * The isCancelled check stops the run if the request was cancelled before or during
     * preExecuteRequest.
     */
    protected final void startSynchronous(EvlabexAPI api, HttpClient client) {
        this.mClient = client;
        this.mApi = api;
        this.onPreExecute();
        if (isCancelled()) {
            return;
        }
        this.result = doInBackground();
        apiResult.setResult(this.result);
        AcceptSDK.requestStopped(this);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        preExecuteRequest();
    }

    /**
     * Builds the URL as API_URL, plus API_VERSION if useFullPath, plus getURI(). A URI beginning
     * with "http" replaces both prefixes.
     */
    @Override
    protected final T doInBackground(Boolean... params) {
        AcceptSDK.requestStarted(this);
        request = null;
        String fullUrl = mApi.getParam(RequestParam.API_URL);

        if (useFullPath()) {
            fullUrl = fullUrl + mApi.getParam(RequestParam.API_VERSION);
        }

        String uri = getURI();
        if (uri.startsWith("http")) {
            fullUrl = uri;
        } else {
            fullUrl = fullUrl + getURI();
        }
        // Deferred parameters such as AUTH_TOKEN are resolved now, so they carry EvlabexAPI's
        // current values rather than the values at construction time.
        for (RequestParam param : this.mRequestParams) {
            this.addGETParam(mApi.getParamPair(param));
        }

        // The wrapped list from EvlabexAPI decides whether any query string is appended at all.
        List<NameValuePair> getParams = mApi.wrapGetParams(getGETParams());

        if (getParams.size() > 0) {
            fullUrl = fullUrl + "?" + URLEncodedUtils.format(getGETParams(), "utf-8");
        }

        // query string is left out of the log, it carries the auth token
        L.e("AcceptSDK-SENDING >> ", fullUrl.split("\\?", 2)[0]);
        // Cancellation is checked between stages, so an aborted task returns null before any
        // network call is made.
        if (isCancelled()) {
            return null;
        }

        // GET is the default branch. POST and PUT share the body construction.
        switch (mType) {
            case POST:
            case PUT: {
                // if no POST params nor files are changed directly and there are local POST files or
                // POST params .. create entity
                if (this.mEntity == null) {
                    // Any files switch the body to multipart, with files and string params as
                    // parts; otherwise the POST params are URL-encoded in UTF-8. A part that
                    // throws while being added is left out.
                    try {
                        // check if there are any files to create multipart data
                        if (this.getPOSTFiles().size() > 0) {
                            MultipartEntity multiPartEntity = new MultipartEntity(
                                    HttpMultipartMode.BROWSER_COMPATIBLE);
                            // add files
                            for (NameFilePair filePair : this.getPOSTFiles()) {
                                try {
                                    multiPartEntity.addPart(filePair.getFilename(), new ByteArrayBody(
                                            filePair.getData(),
                                            filePair.getFilename()));
                                } catch (Exception e) {
                                }
                            }
                            // add Strings
                            for (org.apache.http.NameValuePair param : this.getPOSTParams()) {
                                try {
                                    multiPartEntity.addPart(param.getName(),
                                            new StringBody(param.getValue()));
                                } catch (Exception e) {
                                }
                            }
                            this.mEntity = multiPartEntity;
                        } else {
                            this.mEntity = new UrlEncodedFormEntity(this.getPOSTParams(), "utf-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        // unsupported Encoding .... but UTF-8 should always be
                        // there
                    }
                }

                if (mType == RequestType.POST) {
                    HttpPost postReq = new HttpPost(fullUrl);
                    if (this.mEntity != null) {
                        postReq.setEntity(this.mEntity);
                    }
                    request = postReq;
                } else if (mType == RequestType.PUT) {
                    HttpPut putReq = new HttpPut(fullUrl);
                    if (this.mEntity != null) {
                        putReq.setEntity(this.mEntity);
                    }
                    request = putReq;
                }

                // The body is written to a buffer only so its text can be handed to logRequest,
                // which does nothing unless a subclass overrides it.
                if (this.mEntity != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        this.mEntity.writeTo(baos);

                    } catch (IOException e) {
                        L.e(this, "Failed to create entity", e);
                    }
                    String req = baos.toString();
                    logRequest(req);
                }
            }
            break;
            default: {
                request = new HttpGet(fullUrl);
            }
            break;
        }

        // The timeout is pushed to the API before sending. Subclasses can change it by overriding
        // getTimeout.
        mApi.setTimeout(getTimeout());

        List<org.apache.http.NameValuePair> headers = getHeaders();
        for (org.apache.http.NameValuePair h : headers) {
            request.addHeader(h.getName(), h.getValue());
        }

        // Without connectivity the outcome becomes a Network failure. The send below is then
        // skipped because apiResult is no longer success.
        if (!AcceptSDK.isNetworkConnected()) {
            fail(ApiResult.Fail.Network, null);
        }

        if (isCancelled()) {
            return null;
        }

        HttpResponse res = null;
        // Socket timeouts arrive as InterruptedIOException, a subclass of IOException, so that
        // catch must come first for them to be reported as NetworkTimeOut.
        if (apiResult.isSuccess()) {
            try {
                res = mClient.execute(request);
            } catch (InterruptedIOException e) {
                L.e(this, "Network error occurred - Timeout", e);
                fail(ApiResult.Fail.NetworkTimeOut, e);
            } catch (IOException e) {
                L.e(this, "Network error occurred", e);
                L.e(this, Log.getStackTraceString(e));
                fail(ApiResult.Fail.Network, e);
            }
            if (isCancelled()) {
                return null;
            }
        }

        // The body is read and parsed on success, and also after a failure when a subclass
        // overrides parseOnFailure to return true.
        if (apiResult.isSuccess() || parseOnFailure()) {
            // ClientProtocolException and IOException map to Network, JSONException maps to
            // IllegalArguments, and anything else, including the ParseException parseResponse may
            // throw, maps to Unexpected.
            try {
                String response = null;
                if (res.getEntity() != null) {
                    response = EntityUtils.toString(res.getEntity(), "utf-8");
                } else {
                    L.i(this, "Response is empty");
                }
                // validateResponse runs only while the outcome is still success, and it may turn
                // it into a failure, in which case the normal parse below is skipped.
                if (apiResult.isSuccess()) {
                    validateResponse(apiResult, response, res);
                }
                L.d("DONE >> ", response);

                if (apiResult.isSuccess()) {
                    result = parseResponse(response);
                } else if (parseOnFailure()) {
                    // Errors while parsing a failure body are only logged, so the earlier failure
                    // reason stays.
                    try {
                        result = parseResponse(response);
                    } catch (Exception e) {
                        L.e(this, "Error occured", e);
                    }
                }

            } catch (ClientProtocolException e) {
                L.e(this, "Network error occured", e);
                fail(ApiResult.Fail.Network, e);
            } catch (IOException e) {
                L.e(this, "Network error occured", e);
                fail(ApiResult.Fail.Network, e);
            } catch (JSONException e) {
                L.e(this, "Error occured when processing response", e);
                fail(ApiResult.Fail.IllegalArguments, e);
            } catch (Exception e) {
                L.e(this, "Uneexpected error occured when processing request", e);
                fail(ApiResult.Fail.Unexpected, e);
            }
        }
        // Every path that reaches this point goes through preReturnResult, so subclasses can
        // substitute a result even after a failure.
        result = preReturnResult();
        // For requests carrying the auth token, an Unauthorized failure ends the SDK session.
        if (authorizationRequired) {
            if (!apiResult.isSuccess() && apiResult.getCode() == ApiResult.Code.Unauthorized)
                AcceptSDK.sessionTerminated();
        }
        return result;
    }

    /**
     * Returning true makes doInBackground read and parse the body even when the request has
     * failed.
     */
    protected boolean parseOnFailure() {
        return false;
    }

    protected int getTimeout() {
        return AcceptSDK.getPrefTimeout();
    }

    /**
     * By default the HTTP response and body text go to ApiResult.handleResponse. Overrides can
     * judge success in a different way.
     */
    protected void validateResponse(ApiResult apiResult, String response, HttpResponse httpResponse) {
        apiResult.handleResponse(httpResponse, response);
    }

    /**
     * Runs on the UI thread after doInBackground. The listener receives the shared apiResult
     * together with the returned result.
     */
    @Override
    protected final void onPostExecute(T result) {
        AcceptSDK.requestStopped(this);
        postExecuteRequest();
        if (mListener != null) {
            mListener.onRequestFinished(this.apiResult, result);
        }
    }

    protected void cancelRequested(final boolean fromMainThread) {
    }

    /**
     * Aborts the HTTP call if it has been built, ignoring any exception from abort. It then tells
     * subclasses through cancelRequested whether this runs on the main thread, cancels the task
     * with interruption, and marks apiResult cancelled.
     */
    public final void cancelRequest() {
        if (request != null) {
            try {
                request.abort();
            } catch (Exception ex) {
            }
        }
        boolean fromMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        cancelRequested(fromMainThread);
        this.cancel(true);
        this.apiResult.cancel();
    }

    public RequestType getRequestType() {
        return this.mType;
    }

    public RequestCollisionPolicy getCollisionPolicy() {
        return this.collisionPolicy;
    }

    /**
     * A preset entity replaces the body that doInBackground would otherwise build from POST params
     * and files.
     */
    final void setPostEntity(HttpEntity e) {
        this.mEntity = e;
    }

    protected final HttpEntity getEntity() {
        return this.mEntity;
    }

    /**
     * Lists are created lazily on first access, so callers never receive null.
     */
    protected final List<NameValuePair> getGETParams() {
        if (this.mGetParams == null) {
            this.mGetParams = new LinkedList<NameValuePair>();
        }
        return mGetParams;
    }

    protected final List<org.apache.http.NameValuePair> getPOSTParams() {
        if (this.mPostParams == null) {
            this.mPostParams = new LinkedList<org.apache.http.NameValuePair>();
        }
        return mPostParams;
    }

    /**
     * Replacing the list drops the client_info parameters added by the constructor.
     */
    protected final void setGETParams(List<NameValuePair> params) {
        this.mGetParams = params;
    }

    protected final void addGETParam(String key, String value) {
        getGETParams().add(new NameValuePair(key, value));
    }

    /**
     * Only the parameter kind is stored here; doInBackground resolves its name and value through
     * EvlabexAPI.getParamPair.
     */
    protected final void addGETParam(RequestParam param) {
        this.mRequestParams.add(param);

        if (param == RequestParam.AUTH_TOKEN) {
            authorizationRequired = true;
        }
    }

    protected final void addGETParam(NameValuePair pair) {
        getGETParams().add(pair);
    }

    protected void addPOSTParam(org.apache.http.NameValuePair pair) {
        getPOSTParams().add(pair);
    }

    protected void addPOSTParam(String key, String value) {
        getPOSTParams().add(new NameValuePair(key, value));
    }

    protected final List<org.apache.http.NameValuePair> getHeaders() {
        if (this.mHeaders == null) {
            this.mHeaders = new LinkedList<org.apache.http.NameValuePair>();
        }
        return this.mHeaders;
    }

    /**
     * Replacing the list drops the User-Agent and X-Compatibility-Level headers added by the
     * constructor.
     */
    protected final void setHeaders(List<org.apache.http.NameValuePair> mHeaders) {
        this.mHeaders = mHeaders;
    }

    protected final void addHeader(String key, String value) {
        getHeaders().add(new NameValuePair(key, value));
    }

    public T getResult() {
        return result;
    }

    public ApiResult getApiResult() {
        return apiResult;
    }

    /**
     * Only the first failure counts: once the request has failed or been cancelled, later calls
     * change nothing. The cause's stack trace is stored as text, and Log.getStackTraceString
     * yields an empty string for a null cause.
     */
    protected final void fail(ApiResult.Fail failReason, Throwable cause) {
        if (!isStopped()) {
            this.apiResult.fail(failReason, Log.getStackTraceString(cause));
            this.failed = true;
        }
    }

    protected boolean isStopped() {
        return this.isCancelled() || this.failed;
    }

    /**
     * Resets only apiResult. The failed flag stays set, so fail still ignores later calls after an
     * earlier failure.
     */
    protected void setSuccess() {
        this.apiResult.success();
    }

    protected final EvlabexAPI getAPI() {
        return this.mApi;
    }

    protected void setResult(T result) {
        this.result = result;
    }

    protected void addPOSTFile(String filename, byte[] data) {
        this.getPOSTFiles().add(new NameFilePair(filename, data));
    }

    protected List<NameFilePair> getPOSTFiles() {
        if (this.mPostFiles == null) {
            this.mPostFiles = new LinkedList<NameFilePair>();
        }
        return mPostFiles;
    }

    /**
     * Wraps a field name in the payment bracket form, e.g. "amount" becomes "payment[amount]".
     */
    protected static String payBracket(String field) {
        return "payment[" + field + "]";
    }
}
