/*
 * Exposes the payment SDK as one process-wide object behind static methods. init builds a single
 * AcceptSDK that holds preferences, the HTTP API client, the backend service and a terminal
 * configuration cache, and later calls reach it under instanceLock. The session token is kept in
 * preferences with an expiry timestamp. Most request paths run the root check, start an
 * asynchronous or blocking backend call, then call validateSession, which extends the expiry or
 * logs out, while a Timer ends the session once the expiry passes. A payment is created by
 * startPayment, filled through setters that recompute the service charge, and sent by one of the
 * post or preauthorize methods. Card hardware comes from extensions loaded by reflection, each
 * supplying either a swiper or a CNP controller, and call order is init, loadExtensions, login,
 * startPayment, items and card, submit, finish.
 */
package de.evlabex.accept.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.scottyab.rootbeer.RootBeer;

import de.evlabex.accept.sdk.backend.AcceptBackendService;
import de.evlabex.accept.sdk.backend.AcceptChangePasswordErrors;
import de.evlabex.accept.sdk.backend.AcceptFirmwareVersion;
import de.evlabex.accept.sdk.backend.AcceptRefundErrors;
import de.evlabex.accept.sdk.backend.AcceptReverseErrors;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfigurationCache;
import de.evlabex.accept.sdk.backend.AcceptTransaction;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.extensions.Extension;
import de.evlabex.accept.sdk.extensions.ExtensionEvent;
import de.evlabex.accept.sdk.extensions.LoginStep;
import de.evlabex.accept.sdk.model.CashBackItem;
import de.evlabex.accept.sdk.model.EMVConfig;
import de.evlabex.accept.sdk.model.InventoryItemsConfiguration;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentAdditionalFields;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.PaymentStatistics;
import de.evlabex.accept.sdk.model.ProductItems;
import de.evlabex.accept.sdk.model.SubMerchantInfo;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.swiper.CNPCard;
import de.evlabex.accept.sdk.swiper.Card;
import de.evlabex.accept.sdk.swiper.Swiper;
import de.evlabex.accept.sdk.util.DecimalWrapper;
import de.evlabex.accept.sdk.util.TaxUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/*
 * This class provides access to all features of the SDK.
 * Initialize it with client credentials and api path, load extensions,
 * login the user, then start and process payments.
 */
public class AcceptSDK {

    /**
     * intent extras keys
     */
    static final String INTENT_TYPE = "acceptsdk_intent_type";

    public final static String TAG = AcceptSDK.class.getSimpleName();
    /**
     * Set by setPaymentMethod and setPaymentCardDetails; postOfflinePayment only sends when it is
     * TERMINAL. startPayment does not reset it, so it carries over from one payment to the next.
     */
    private PaymentMethod paymentMethod;
    /**
     * Card reader controller supplied by an extension. loadCNPControllerByName and
     * loadSwiperByName keep it and swiper mutually exclusive, and finish destroys it.
     */
    private CNPController<?> cnpController;
    /**
     * Cached terminal details. When null, getTerminalInfo rebuilds them from the pipe-joined
     * string kept in preferences.
     */
    private TerminalInfo terminalInfo;
    /**
     * The single live SDK object; init replaces it and finish sets it to null. Nearly every static
     * method goes through it.
     */
    private static AcceptSDK instance = null;
    /**
     * Monitor guarding instance and its mutable state; public entry points synchronize on it, so
     * calls from different threads run one at a time.
     */
    private static final Object instanceLock = new Object();

    /**
     * Read by the logger permission callback installed in the constructor, so changing it affects
     * every later log call.
     */
    public static boolean DEBUG = true;
    /**
     * Static, so it outlives any single instance: loadExtensions fills it and both loadExtensions
     * and finish empty it.
     */
    private static Set<Extension> extensions = new HashSet<Extension>();

    /**
     * finish sets this to null, after which getContext returns null and checkRooted rejects
     * further calls.
     */
    private Context mContext; //Context - careful about memory leaks
    /**
     * Deserialized from preferences at construction and replaced by setEMVConfig, which also
     * persists it. logout writes a default config to preferences but leaves this field unchanged.
     */
    private EMVConfig mEMVConfig;
    /**
     * Answers the magstripe questions about online PIN checks and switching to ICC for a given
     * service code.
     */
    private final MagstripeServiceManagement magstripeServiceManagement;

    private EvlabexAPI evlabexAPI;
    private Preferences preferences = null;

    /**
     * Blocking backend calls that return a Response object directly instead of reporting through a
     * listener.
     */
    private AcceptBackendService acceptBackendService;
    private AcceptTerminalConfigurationCache acceptTerminalConfigurationCache;

    /**
     * swiper controller
     */
    private Swiper swiper = null;
    /**
     * The payment being built. startPayment creates it, and instancePaymentCheck requires it for
     * all payment setters and submit calls.
     */
    private RequestPayment payment = null;
    /**
     * Signature bytes for the current payment; startPayment clears them.
     */
    private byte[] lastSignature = null;
    /**
     * Static per-payment values: startPayment clears subMerchant and replaces
     * paymentAdditionalFields with an empty object.
     */
    private static SubMerchantInfo subMerchant;
    private static PaymentAdditionalFields paymentAdditionalFields;
    /**
     * Requests that reported through requestStarted and have not yet called requestStopped;
     * isRequestRunning and the cancel methods scan this list.
     */
    private List<CustomRequest<?>> runningRequests = new LinkedList<CustomRequest<?>>();

    /***
     * TOKEN management
     */
    private static Timer tokenExpirationTimer = null;
    /**
     * The single pending expiry task. scheduleExpiration cancels the old timer before creating a
     * new one, so at most one expiry is pending at a time.
     */
    private static TimerTask tokenExpirationTask = null;

    /**
     * Set by setLastTransactionID and reset to empty by startPayment; reverseLastPayment reverses
     * the transaction stored here.
     */
    private String lastTransactionID = "";
    private String lastGuwid = "";
    /**
     * Reset to empty by startPayment and set through setTrack2ServiceCode.
     */
    private String lastTrack2ServiceCode = "";

    /**
     * Both certification flags start false in every startPayment and are only ever switched to
     * true by their marker methods.
     */
    private boolean currentTransactionCertified = false;
    private boolean currentTransactionCertifyWithSignature = false;

    private String clientID;
    private String clientSecret;

    /**
     * Loaded from preferences and written back by setGratuityType; it selects the formula used in
     * setPaymentServiceCharge.
     */
    private GratuityType gratuityType;
    /**
     * Filled asynchronously by fetchInventoryConfig. It is static, so it survives finish and a
     * later init.
     */
    private static InventoryItemsConfiguration inventoryConfig;

    /**
     * Static flag written by setTaxIncluded; finish does not reset it.
     */
    private static boolean taxIncluded = false;

    /**
     * Expression pattern for formating dates. Reused for run-time state and storing
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


    /**
     * Grace period in milliseconds used by validateSession: a token counts as expired only once
     * its stored expiry lies at least this far in the past.
     */
    private static final int SESSION_TIMEOUT = 500;

    /**
     * Only init calls this. Logging is set up first, then the arguments are checked, then
     * preferences and the API clients are created, because every later field reads from them.
     */
    private AcceptSDK(Context context, String clientId, String clientSecret, String apiPath) {

        L.setEmptyString("N/A");
        L.setPrefix(TAG);
        L.setLogPermission(new L.LogPermission() {
            @Override
            public boolean shouldLog() {
                // Evaluated on every log call, so setDebug takes effect at any time.
                return usesDebug();
            }
        });

        // A boolean resource chooses between a preset flag mask and zero; zero turns logcat output
        // off.
        if (context.getResources().getBoolean(R.bool.acceptsdk_print_logs_to_logcat)) {
            L.setFlags(95);
        } else {
            L.setFlags(0);
        }

        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("Invalid client ID (null or invalid length)");
        }

        if (TextUtils.isEmpty(clientSecret)) {
            throw new IllegalArgumentException("Invalid client secret (null or invalid length)");
        }

        if (TextUtils.isEmpty(apiPath)) {
            throw new IllegalArgumentException("Invalid api path (null or invalid length)");
        }

        // The base path always ends in a slash before it is handed to EvlabexAPI and
        // AcceptBackendService; an apiPath of v1 becomes v1/.
        if (!apiPath.endsWith("/")) {
            apiPath += "/";
        }

        mContext = context;
        this.clientID = clientId;
        this.clientSecret = clientSecret;
        this.preferences = new Preferences(context);

        this.evlabexAPI = new EvlabexAPI(context, apiPath, preferences);
        this.acceptBackendService = new AcceptBackendService(mContext, apiPath);
        this.acceptTerminalConfigurationCache = new AcceptTerminalConfigurationCache(context);

        // Gratuity type and request timeout are taken from the stored preferences; init writes the
        // gratuity type back right after construction.
        this.gratuityType = preferences.getGratuityType();
        evlabexAPI.setTimeout(this.preferences.getTimeoutInSeconds());

        this.mEMVConfig = EMVConfig.deserialize(preferences.getEMVConfigString());
        // Each instance starts with fresh additional fields; startPayment replaces them again.
        paymentAdditionalFields = new PaymentAdditionalFields();
        this.magstripeServiceManagement = new MagstripeServiceManagement(context);
    }

    /**
     * loading extensions
     */
    public static void loadExtensions(Context context, String defFromSharedPref, boolean supportContactLess) {
        // Same as the four-argument form with USB turned off.
        loadExtensions(context, defFromSharedPref, supportContactLess, false);
    }

    public static void loadExtensions(Context context, String defFromSharedPref, boolean supportContactLess, boolean useUsb) {
        // Drops the previously loaded extensions without calling their finish, then tries every
        // name in the resource list; loadExtension skips missing classes. Call this after init,
        // because a swiper or controller is only attached while an instance exists, and a later
        // init empties the set through finish.
        extensions.clear();
        String[] extList = context.getResources().getStringArray(R.array.extensions_list);
        for (String anExtList : extList) {
            loadExtension(anExtList, context, defFromSharedPref, supportContactLess, useUsb);
        }
    }

    /**
     * stores the firmware version (and url) saved on backend
     */
    public static void saveCurrentVersionOfFirmwareInBackend(FirmwareNumberAndUrl version) {
        // The firmware and flag accessors in this group need init and only read or write
        // preferences while holding instanceLock.
        synchronized (instanceLock) {
            instanceCheck();
            instance.preferences.setFirmwareNumberAndUrlOnBackend(version);
        }
    }

    /**
     * returns the stored firmware version (and url) saved on backend
     */
    public static FirmwareNumberAndUrl getCurrentVersionOfSavedFirmwareInBackend() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getFirmwareNumberAndUrlOnBackend();
        }
    }

    public static boolean isMechantRksv_ready() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.isRksv_ready();
        }
    }

    public static boolean isMechantRksv_initiated() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.isRksv_initiated();
        }
    }

    /**
     * Delegates to MagstripeServiceManagement and passes along the SDK context, the card BIN and
     * the track service code.
     */
    public static boolean shouldRequestOnlinePinCheckForMagstripe(String bin, String serviceCode) {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.magstripeServiceManagement.shouldRequestPinOnlineCheck(instance.mContext, bin, serviceCode);
        }
    }

    public static boolean shouldSwitchToICCForMagstripe(String serviceCode) {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.magstripeServiceManagement.shouldUseICC(serviceCode);
        }
    }

    /**
     * returns AID configuration of the current terminal, from cache or downloaded from backend
     */
    public static AcceptTerminalConfiguration getAcceptTerminalAIDConfiguration(Context c, boolean downloadAndSaveToCache) throws ConfigurationException {

        // Holds instanceLock for the whole method, including the blocking fetch, so other SDK
        // calls wait until the configuration arrives or the fetch fails.
        synchronized (instanceLock) {
            instanceCheck();

            String serialNumber = null;
            TerminalInfo terminalInfo = getTerminalInfo();
            if (terminalInfo != null) {
                serialNumber = terminalInfo.serialNumber;
            }

            // With no serial number there is nothing to look up in the cache or fetch. This
            // happens when setTerminalInfo never stored a terminal, in which case getTerminalInfo
            // returns null.
            if (TextUtils.isEmpty(serialNumber)) {
                throw new ConfigurationException(c.getResources().getString(R.string.acceptsdk_error_message_conf__serial_no_not_available));
            }

            AcceptTerminalConfiguration configurationNew = null;
            AcceptTerminalConfigurationCache terminalConfigurationCache = instance.acceptTerminalConfigurationCache;

            // A forced download clears the whole cache, for every serial number, and skips the
            // cache read. Otherwise a failed cache read is only printed and leads to a fetch.
            if (downloadAndSaveToCache) {
                terminalConfigurationCache.clear();
            } else {
                try {
                    // try load
                    configurationNew = terminalConfigurationCache.load(serialNumber);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached when the download was forced or the cache held no entry for this serial
            // number.
            if (configurationNew == null) {
                // or in case, config for serialNumber does not exist download it
                AcceptBackendService.Response<AcceptTerminalConfiguration, Void> response = fetchTerminalConfiguration(serialNumber);
                // IO errors produce the no-connection message; every other error type produces the
                // communication message, formatted with the serial number.
                if (response.hasError()) {
                    if (response.getError().type == AcceptBackendService.Error.ErrorType.IO) {
                        throw new ConfigurationException(c.getResources().getString(R.string.acceptsdk_error_message_conf__no_internet_connection));
                    } else {
                        throw new ConfigurationException(c.getResources().getString(R.string.acceptsdk_error_message_conf__communication_error, serialNumber));
                    }
                } else {
                    // The flag is set on every freshly fetched configuration before it goes into
                    // the cache.
                    configurationNew = response.getBody();

                    // always use
                    configurationNew.useGermanCountryCodeBeforeUnification = true;

                    // A failed save is ignored and the fetched configuration is still returned to
                    // the caller.
                    try {
                        // and then save it
                        terminalConfigurationCache.save(configurationNew, serialNumber);
                    } catch (IOException ignore) {
                    }
                }
            }

            return configurationNew;
        }
    }

    /**
     * Blocking fetch of the terminal configuration for a serial number, sent with the current auth
     * token; it returns null when the root check fails. validateSession runs first, so the token
     * is either extended or cleared before it is read.
     */
    public static AcceptBackendService.Response<AcceptTerminalConfiguration, Void> fetchTerminalConfiguration(String serialNumber) {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        // The lock covers only the init check. The network call below runs without it, so other
        // SDK calls are not held up while it runs.
        synchronized (instanceLock) {
            instanceCheck();
        }

        validateSession();
        return instance.acceptBackendService.fetchTerminalConfiguration(instance.evlabexAPI.getParam(RequestParam.AUTH_TOKEN), serialNumber);
    }

    /**
     * SDK init with credentials
     */
    public static void init(Context context, String clientId, String clientSecret, String apiPath) throws IllegalStateException {
        // The root check runs before the lock, so on a rooted device the IllegalStateException
        // leaves any existing instance untouched.
        checkRooted(context);

        synchronized (instanceLock) {
            // Re-initializing tears down the old instance with finish, which also empties the
            // static extension set, so extensions have to be loaded again after init.
            if (instance != null) {
                finish();
                instance = null;
            }
            instance = new AcceptSDK(context, clientId, clientSecret, apiPath);
            // The new instance has no payment yet, so this only writes the preference value back
            // without recomputing any service charge.
            setGratuityType(getGratuityType()); // ensure that we sync gratuity type if it was changed before init was called
            // A stored token whose expiry has passed is logged out; a live one has its expiry
            // pushed forward and a new timer armed.
            validateSession(SESSION_TIMEOUT); // check for previous session

            // Only extensions already in the static set receive SESSION_INITIALIZED, and only when
            // a token survived validation.
            if (!TextUtils.isEmpty(AcceptSDK.getToken())) {
                dispatchExtensionEvent(ExtensionEvent.withCode(ExtensionEvent.SESSION_INITIALIZED));
            }

        }
    }

    /**
     * Root check shared by most entry points, built on the RootBeer library. A null context,
     * meaning the SDK is not initialized or is finished, throws UninitializedSDK; any detected
     * root indicator throws IllegalStateException with a localized message.
     */
    private static void checkRooted(Context context) throws IllegalStateException {
        if (context == null)
            throw new UninitializedSDK(R.string.acceptsdk_context_empty);
        // here check is rooted
        String terminalType = context.getResources().getString(R.string.accept_default_terminal_type_for_spire_fw_update);
        RootBeer rB = new RootBeer(context);
        rB.setLogging(false);

        // For the terminal type named in the resource a shorter list of checks runs. All other
        // types also check test keys, the su binary, dangerous properties and native root
        // detection.
        if ("spm2_o2".equalsIgnoreCase(terminalType)) {
            if (rB.detectRootManagementApps() ||
                    rB.detectPotentiallyDangerousApps() ||
                    rB.checkForRWPaths() ||
                    rB.checkSuExists()
                    ) {
                throw new IllegalStateException(context.getString(R.string.acceptsdk_rooted_device));
            }  // else do nothing
        } else {
            if (rB.detectTestKeys() ||
                    rB.detectRootManagementApps() ||
                    rB.detectPotentiallyDangerousApps() ||
                    rB.checkForRWPaths() ||
                    rB.checkSuExists() ||
                    (rB.checkForBinary("su") && !context.getResources().getBoolean(R.bool.accept_root_check_su_binnary_off)) ||
                    rB.checkForDangerousProps() ||
                    rB.checkForRootNative()
                    ) {
                throw new IllegalStateException(context.getString(R.string.acceptsdk_rooted_device));
            }
        }
    }

    /**
     * provides static context
     */
    public static Context getContext() {
        // Returns null before init and after finish, and that null is what makes checkRooted
        // reject calls in those states.
        synchronized (instanceLock) {
            return instance != null ? instance.mContext : null;
        }
    }

    /**
     * provides ability to tune debugging level
     */
    public static void setDebug(boolean value) {
        DEBUG = value;
    }

    public static boolean usesDebug() {
        return DEBUG;
    }

    /**
     * Like instancePaymentCheck, but card details must also be present on the payment; the
     * cardholder and card number getters rely on this.
     */
    private static void instancePaymentSwipeCheck() {
        String methodName = "this method";
        int currentIndex = -1;
        // Walks the current stack to find the frame of this check. The frame after it is the
        // caller, whose name goes into the exception message.
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stacktrace.length; i++) {
            if (stacktrace[i].getMethodName() != null && stacktrace[i].getMethodName().contains("instancePaymentSwipeCheck")) {
                currentIndex = i + 1;
            }
            if (i == currentIndex) {
                if (stacktrace[i].getMethodName() != null) {
                    methodName = stacktrace[i].getMethodName() + "()";
                }
                break;
            }
        }
        if (instance == null || instance.payment == null || instance.payment.getCardDetails() == null) {
            throw new IllegalStateException("Call AcceptSDK.startPayment() before calling " + methodName + "()");
        }
    }

    /**
     * Throws IllegalStateException unless both init and startPayment have run. The stack walk
     * names the calling method in the message and runs on every call, successful or not.
     */
    private static void instancePaymentCheck() throws IllegalArgumentException {
        String methodName = "this method";
        int currentIndex = -1;
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stacktrace.length; i++) {
            if (stacktrace[i].getMethodName() != null && stacktrace[i].getMethodName().contains("instancePaymentCheck")) {
                currentIndex = i + 1;
            }
            if (i == currentIndex) {
                if (stacktrace[i].getMethodName() != null) {
                    methodName = stacktrace[i].getMethodName() + "()";
                }
                break;
            }
        }
        if (instance == null || instance.payment == null) {
            throw new IllegalStateException("Call AcceptSDK.startPayment() before calling " + methodName + "()");
        }
    }

    /**
     * Throws IllegalStateException when init has not run or finish has been called. Unlike the two
     * payment checks, the stack trace is only inspected on this failure path.
     */
    private static void instanceCheck() {
        if (instance == null) {
            String methodName = "this method";
            int currentIndex = -1;
            StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stacktrace.length; i++) {
                if (stacktrace[i].getMethodName() != null && stacktrace[i].getMethodName().contains("instanceCheck")) {
                    currentIndex = i + 1;
                }
                if (i == currentIndex) {
                    if (stacktrace[i].getMethodName() != null) {
                        methodName = stacktrace[i].getMethodName() + "()";
                    }
                    break;
                }
            }
            throw new IllegalStateException("Call AcceptSDK.init() before calling " + methodName);
        }
    }

    /**
     * SDK stops, terminates all running requests and frees memory.
     * Payment methods/requests will throw an error after finish(), SDK must be initialized again
     */
    public static void finish() {
        // The expiry timer is cancelled first so no pending sessionTerminated fires afterwards;
        // then the controller, swiper and extensions are released and the instance is dropped.
        synchronized (instanceLock) {
            if (instance != null) {
                cleanSessionTimeoutTimers();
                instance.mContext = null;
                if (instance.cnpController != null) {
                    instance.cnpController.destroy(true);
                    instance.cnpController = null;
                }

                if (instance.swiper != null) {
                    instance.swiper.destroy();
                    instance.swiper = null;
                }

                // Extensions are finished and removed from the static set, so loadExtensions has
                // to run again after the next init.
                for (Extension ext : extensions) {
                    ext.finish();
                }
                extensions.clear();

                instance.mContext = null;
                // Static values such as taxIncluded, inventoryConfig, subMerchant and the callback
                // URL are left alone and carry over into the next instance.
                instance = null;
            }
        }
    }

    /**
     * returns true if sdk is allready initialized
     */
    public static boolean isInitialized() {
        synchronized (instanceLock) {
            return instance != null;
        }
    }

    /**
     * keep the token alive
     */
    public static void getAliveRequest() {
        // Keep-alive that sends a user request only when the stored expiry is less than ten
        // minutes away; when that request completes, validateSession pushes the expiry forward. A
        // missing or unparsable expiry logs out. It reads instance without instanceCheck, so init
        // must have run.
        String dateString = instance.preferences.getExpirationDate();
        if (TextUtils.isEmpty(dateString)) {
            logout();
            return;
        }
        Date date = new Date();
        Date expirationDate;
        try {
            expirationDate = getDateFormat().parse(dateString);
        } catch (ParseException e) {
            logout();
            return;
        }
        if (expirationDate == null) {
            logout();
            return;
        }
        long nowTime = date.getTime();
        // Ten minutes in milliseconds: 1000 × 60 × 10 = 600000. With the expiry at 12:05 and now
        // at 12:00, 12:05 is before 12:10, so the request is sent; with the expiry at 12:30
        // nothing happens.
        long minimumTimeToExpiresInMs = 1000L * 60L * 10L;
        long expirationTime = expirationDate.getTime();
        if (expirationTime < (nowTime + minimumTimeToExpiresInMs)) {
            synchronized (instanceLock) {
                try {
                    // If the root check fails, the keep-alive just stops without telling the
                    // caller.
                    checkRooted(getContext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
                GetUserRequest request = new GetUserRequest(false);
                try {
                    instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, new OnRequestFinishedListener<Object>() {
                        @Override
                        public void onRequestFinished(ApiResult apiResult, Object result) {
                            L.d(TAG, "aliveListener, apiResult: " + apiResult);
                            L.d(TAG, "aliveListener, result: " + result);
                            validateSession();
                        }
                    });
                } catch (RequestNotStartedException e) {
                    L.d(TAG, "aliveListener, error " + e.getMessage());
                }
            }
        }
    }

    /**
     * login the user to SDK ( using username/password )
     */
    public static boolean login(String userName, String password, final OnRequestFinishedListener<Object> listener) throws IllegalStateException {
        // On a rooted device the listener first receives an Unexpected result, and then the
        // IllegalStateException is rethrown, so the caller sees both.
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            listener.onRequestFinished(new ApiResult(ApiResult.Code.Unexpected), new Object());
            throw e;
        }
        synchronized (instanceLock) {
            instanceCheck();
            GetTokenRequest request = new GetTokenRequest(userName, password, instance.clientID, instance.clientSecret);
            try {
                // Login takes two steps. The token request runs first; if it succeeds, a user
                // request with response parsing follows, and its result, not the token result,
                // reaches the listener. A failed token request goes straight to the listener.
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, new OnRequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(ApiResult apiResult, Object result) {
                        if (apiResult.isSuccess()) {
                            getUserRequestWithParsingResponse(new OnRequestFinishedListener<Object>() {
                                @Override
                                public void onRequestFinished(ApiResult apiResult, Object result) {
                                    listener.onRequestFinished(apiResult, result);
                                }
                            });
                        } else {
                            listener.onRequestFinished(apiResult, result);
                        }
                    }
                });
                // Runs right after the asynchronous token request is queued. The true return value
                // only means that the request started.
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    /**
     * get user info from backend
     */
    public static boolean getUserRequestWithParsingResponse(final OnRequestFinishedListener<Object> listener) {


        // Returns false if the root check fails or the request could not start; otherwise the
        // request itself calls the listener.
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        synchronized (instanceLock) {
            instanceCheck();
            GetUserRequest request = new GetUserRequest(true);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    /**
     * synchronously sends request for cetrification of a current transaction
     */

    @Deprecated
    public static AcceptBackendService.Response<AcceptTransaction, Void> certifyTransaction(String transactionUUID, String certificate) {

        // Blocking call that returns the backend response, or null when the root check fails.
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (instanceLock) {
            instanceCheck();
        }

        validateSession();
        // The transaction is marked certified before the request is sent, whatever the response
        // turns out to be.
        markCurrentTransactionAsCertified();
        return instance.acceptBackendService.certifyTransaction(instance.evlabexAPI.getParam(RequestParam.AUTH_TOKEN), transactionUUID, certificate);
    }

    /**
     * sends the transaction completion request for the current payment
     */
    public static boolean postTransactionComplition(final OnRequestFinishedListener<AcceptTransaction> listener) {
        // This is the pattern shared by the listener-based calls: root check (false on failure),
        // state check under instanceLock, start the asynchronous request, extend the session, and
        // return whether the request started. The outcome arrives through the listener.
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instancePaymentCheck();
            PostTransactionCompletionRequest request = new PostTransactionCompletionRequest();
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    /**
     * send request for a capture of the current transaction
     */
    public static boolean putTransactionCapture(String transactionID, final OnRequestFinishedListener<Payment> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            // A started payment is required even though the transaction ID is passed in
            // explicitly.
            instancePaymentCheck();
            PutTransactionCaptureRequest request = new PutTransactionCaptureRequest(transactionID);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    /**
     * get firmware information from backend
     */
    public static AcceptBackendService.Response<AcceptFirmwareVersion, Void> fetchFirmwareVersionInfo() {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        // The terminal type sent to the backend comes from a string resource, so firmware
        // information is looked up for the configured terminal type.
        return instance.acceptBackendService.fetchFirmwareVersionInfo(
                instance.evlabexAPI.getParam(RequestParam.AUTH_TOKEN),
                getContext().getResources().getString(
                        R.string.accept_default_terminal_type_for_spire_fw_update
                )
        );
    }

    /**
     * get product items for this client
     */

    public static AcceptBackendService.Response<ProductItems, Void> fetchInventaryItems(String url) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        // Fetches from the URL given by the caller; no auth token is passed to this call.
        return instance.acceptBackendService.fetchProductsList(url);
    }

    /**
     * starts process of password reset using phone number
     */
    public static AcceptBackendService.Response<Void, Void> resetPasswordWithPhoneNumber(String phoneNumber) throws IllegalStateException {
        // Unlike most backend calls, the reset and forgotten-ID methods let the root check
        // exception reach the caller instead of returning null.
        checkRooted(getContext());

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        return instance.acceptBackendService.resetPassword(phoneNumber);
    }

    public static AcceptBackendService.Response<Void, Void> resetPasswordWithUserID(String userID) throws IllegalStateException {
        checkRooted(getContext());

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        return instance.acceptBackendService.resetPasswordWithUserID(userID);
    }

    /**
     * sends the forgotten external id request for the given email
     */
    public static AcceptBackendService.Response<Void, Void> forgotExternalId(String email) throws IllegalStateException {
        checkRooted(getContext());

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        return instance.acceptBackendService.forgotExternalId(email);
    }

    /**
     * changes user password
     */
    public static AcceptBackendService.Response<Void, AcceptChangePasswordErrors> changePassword(String newPassword) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        // Sent with the current auth token. The second type parameter of Response carries the
        // errors specific to changing a password.
        return instance.acceptBackendService.changePassword(instance.evlabexAPI.getParam(RequestParam.AUTH_TOKEN), newPassword);
    }

    /**
     * reverse transaction.
     */
    public static AcceptBackendService.Response<AcceptTransaction, AcceptReverseErrors> reverseTransaction(String transactionUUID) {
        // Blocking reversal of the given transaction: null if the root check fails, otherwise the
        // backend Response with reversal-specific errors.
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        return instance.acceptBackendService.reverseTransaction(instance.evlabexAPI.getParam(RequestParam.AUTH_TOKEN), transactionUUID);
    }

    public static AcceptBackendService.Response<AcceptTransaction, AcceptRefundErrors> refundTransaction(String transactionUUID) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        return instance.acceptBackendService.refundTransaction(instance.evlabexAPI.getParam(RequestParam.AUTH_TOKEN), transactionUUID);
    }

    public static void fetchInventoryConfig() {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        synchronized (instanceLock) {
            instanceCheck();
        }
        validateSession();
        // Runs the blocking fetch on a new thread and returns at once. getInventoryConfig keeps
        // its previous value, null at first, until the thread stores a result; errors are only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AcceptBackendService.Response<InventoryItemsConfiguration, Void> response = instance.acceptBackendService.fetchInventoryItemsConfiguration(instance.evlabexAPI.getParam(RequestParam.AUTH_TOKEN));
                if (response.hasError()) {
                    L.e(TAG, "Inventory configuration ERROR: " + response.getError().toString());
                } else {
                    inventoryConfig = response.getBody();
                    L.e(TAG, "Inventory configuration response : " + inventoryConfig.toString());
                }
            }
        }).start();
    }

    public static boolean postOfflinePayment(OnRequestFinishedListener<Payment> listener, boolean offlineDeclined) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instancePaymentCheck();
            // Only the TERMINAL payment method can post an offline purchase; any other method
            // returns false without sending anything.
            if (getPaymentMethod() == PaymentMethod.TERMINAL) {
                PostOfflinePurchaseRequest request = new PostOfflinePurchaseRequest(getContext(), instance.payment, offlineDeclined);
                try {
                    instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                    validateSession();
                    return true;
                } catch (RequestNotStartedException e) {
                    return false;
                }
            }
            return false;
        }
    }

    public static boolean postCashPayment(final OnRequestFinishedListener<Payment> listener) {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        synchronized (instanceLock) {
            instancePaymentCheck();
            // The payment is validated locally first. On failure the listener is called
            // synchronously on the calling thread with the validation result and a null body, and
            // no request is sent.
            ApiResult result = instance.payment.validate();
            if (!result.isSuccess()) {
                listener.onRequestFinished(result, null);
                return false;
            }
            PostCashPayment request = new PostCashPayment(instance.payment);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean postZeroTransactionPayment(final OnRequestFinishedListener<Payment> listener) {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        synchronized (instanceLock) {
            instancePaymentCheck();
            // Sends the current payment without the local validation that the cash and AliPay
            // paths run.
            PostZeroTransaction request = new PostZeroTransaction(instance.payment);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean postDEPrequest(final OnRequestFinishedListener<String> listener) {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        synchronized (instanceLock) {
            // A started payment is required even though the request is built without it.
            instancePaymentCheck();
            PostDEPRequest request = new PostDEPRequest();
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean postAliPayPayment(final OnRequestFinishedListener<Payment> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instancePaymentCheck();
            // Runs the same local validation as postCashPayment before the request starts.
            ApiResult result = instance.payment.validate();
            if (!result.isSuccess()) {
                listener.onRequestFinished(result, null);
                return false;
            }
            PostAliPayPayment request = new PostAliPayPayment(instance.payment);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean isSendPaymentRunning() {
        synchronized (instanceLock) {
            instanceCheck();
            // Looks only for running preauthorization requests; that class is how payment
            // submission is tracked here.
            return isRequestRunning(PostPreauthorizePaymentRequest.class);
        }
    }

    public static boolean sendReceiptByEmail(String uniqueID, String email, OnRequestFinishedListener<Object> listener) {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        // Only init is needed, not a started payment, because the receipt is addressed by its
        // uniqueID.
        synchronized (instanceLock) {
            instanceCheck();
            PutSendReceiptEmailRequest request = new PutSendReceiptEmailRequest(uniqueID, email);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean sendReceiptBySMS(String uniqueID, String phone, OnRequestFinishedListener<Object> listener) {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        synchronized (instanceLock) {
            instanceCheck();
            PutSendSMSReceiptRequest request = new PutSendSMSReceiptRequest(uniqueID, phone);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static void cancelSendReceiptRequest() {
        synchronized (instanceLock) {
            instanceCheck();
            // Cancels running SMS receipt requests; matching works by class, as described at
            // cancelRequest.
            cancelRequest(PutSendSMSReceiptRequest.class);
        }
    }

    public static void cancelPaymentListRequest() {
        synchronized (instanceLock) {
            instanceCheck();
            cancelRequest(GetPaymentsRequest.class);
        }
    }

    /**
     * Lists and searches share GetPaymentsRequest, so this and cancelPaymentListRequest both stop
     * every running list and search request.
     */
    public static void cancelSearchRequest() {
        synchronized (instanceLock) {
            instanceCheck();
            cancelRequest(GetPaymentsRequest.class);
        }
    }


    public static boolean reversePayment(String uniqueId, String note, OnRequestFinishedListener<Object> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instanceCheck();
            // Passes true and a null response code; the overload below forwards a response code
            // supplied by the caller.
            GetReversePayment request = new GetReversePayment(uniqueId, note, true,null);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean reversePayment(String uniqueId, String note, String rupayReverseResponseCode,OnRequestFinishedListener<Object> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instanceCheck();
            GetReversePayment request = new GetReversePayment(uniqueId, note, true,rupayReverseResponseCode);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    /**
     * Reverses lastTransactionID. It returns false without sending anything when no transaction
     * has been recorded since startPayment cleared it.
     */
    public static boolean reverseLastPayment(String note, OnRequestFinishedListener<Object> listener) {
        String lastId = getLastTransactionID();
        if (!TextUtils.isEmpty(lastId)) {
            return reversePayment(lastId, note, listener);
        }
        return false;
    }

    public static boolean reverseLastPayment(String note,String rupayReverseResponseCode, OnRequestFinishedListener<Object> listener) {
      // Unlike the other overload, this forwards the last ID without checking whether it is empty.
      return reversePayment(getLastTransactionID(), note,rupayReverseResponseCode ,listener);
    }

    @Deprecated
    public static boolean refundPayment(String uniqueId, OnRequestFinishedListener<Object> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instanceCheck();
            GetRefundPayment request = new GetRefundPayment(uniqueId);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    @Deprecated
    public static void cancelReverseRequest() {
        synchronized (instanceLock) {
            instanceCheck();
            cancelRequest(GetReversePayment.class);
        }
    }

    public static void cancelRefundRequest() {
        synchronized (instanceLock) {
            instanceCheck();
            cancelRequest(GetRefundPayment.class);
        }
    }

    public static boolean getPayment(String uniqueId, OnRequestFinishedListener<Payment> listener) {

        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        synchronized (instanceLock) {
            instanceCheck();
            GetSinglePaymentRequest request = new GetSinglePaymentRequest(uniqueId);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    @Deprecated
    public static boolean getStatisticsData(Date startDate, Date endDate, String[] only, String group, boolean subgroup, final OnRequestFinishedListener<PaymentStatistics> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instanceCheck();
            L.i("Statistics", "getStatisticsData()");
            GetStatisticsDataRequest request = new GetStatisticsDataRequest(startDate, endDate, only, group, subgroup);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean preauthorizePayment(final OnRequestFinishedListener<PreAuthorisationResult> listener, boolean notifyController) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instancePaymentCheck();
            // The request captures the context and the current payment when it is built.
            // notifyController is passed through unchanged, and the one-argument overload sets it
            // to true.
            PostPreauthorizePaymentRequest request = new PostPreauthorizePaymentRequest(getContext(), instance.payment, notifyController);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    public static boolean preauthorizePayment(final OnRequestFinishedListener<PreAuthorisationResult> listener) {
        return preauthorizePayment(listener, true);
    }

    public static void cancelPreAuth() {
        synchronized (instanceLock) {
            instanceCheck();
            cancelRequest(PostPreauthorizePaymentRequest.class);
        }
    }

    public static boolean getPaymentsList(int pageNumber, int pageSize, Long since, Long until, OnRequestFinishedListener<List<Payment>> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        synchronized (instanceLock) {
            instanceCheck();
            // Page number, page size and the optional since/until bounds are passed on; query and
            // status are null, which makes this a plain list request.
            GetPaymentsRequest request = new GetPaymentsRequest(pageNumber, pageSize, null, since, until, null);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
                validateSession();
                return true;
            } catch (RequestNotStartedException e) {
                return false;
            }
        }
    }

    @Deprecated
    public static boolean searchPayments(String query, int pageNumber, int pageSize, OnRequestFinishedListener<List<Payment>> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        // The search overloads run instanceCheck and start the request without taking
        // instanceLock.
        instanceCheck();
        GetPaymentsRequest request = new GetPaymentsRequest(pageNumber, pageSize, query, null, null, null);
        try {
            instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
            validateSession();
            return true;
        } catch (RequestNotStartedException e) {
            return false;
        }
    }

    public static boolean searchPayments(String query, int pageNumber, int pageSize, OnRequestFinishedListener<List<Payment>> listener, String orderBy, String order) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        instanceCheck();
        GetPaymentsRequest request = new GetPaymentsRequest(pageNumber, pageSize, query, null, null, null, orderBy, order);
        try {
            instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
            validateSession();
            return true;
        } catch (RequestNotStartedException e) {
            return false;
        }
    }

    public static boolean searchPayments(String query, Status status, int pageNumber, int pageSize, OnRequestFinishedListener<List<Payment>> listener, String orderBy, String order) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        instanceCheck();
        // The status narrows the search; orderBy and order are passed to the request as given.
        GetPaymentsRequest request = new GetPaymentsRequest(pageNumber, pageSize, query, status, null, null, null, orderBy, order);
        try {
            instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
            validateSession();
            return true;
        } catch (RequestNotStartedException e) {
            return false;
        }
    }

    public static boolean sessionRefresh(OnRequestFinishedListener<HashMap<String, String>> listener) {
        try {
            checkRooted(getContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        // A data request for zero keys acts as a round trip to the backend, after which
        // validateSession extends the stored expiry. It uses instance without instanceCheck, so
        // init must have run.
        GetDataRequest request = new GetDataRequest(new String[0]);
        try {
            instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
            validateSession();
            return true;
        } catch (RequestNotStartedException e) {
            return false;
        }
    }

    public static InventoryItemsConfiguration getInventoryConfig() {
        // Null until the fetchInventoryConfig thread has stored a result.
        return inventoryConfig;
    }

    /**
     * Executes a request found by name in the SDK or in one of the loaded extensions.
     * If none is found, the listener gets an IllegalArguments failure (asynchronous mode) or the failure is returned.
     */
    public static <T> ApiResult executeRequestByName(String name, RequestMode requestMode, final OnRequestFinishedListener<T> listener, Object... params) throws RequestNotStartedException {
        synchronized (instanceLock) {
            instanceCheck();
            // The core SDK is asked first. Only if it knows no request by that name are the
            // extensions asked, and the first one that returns a request wins, in set iteration
            // order.
            CustomRequest<T> request = instance.getRequestByName(name, params);
            if (request == null) {
                for (Extension ext : extensions) {
                    request = ext.getRequestByName(name, params);
                    if (request != null) {
                        L.d(instance, "found matching request: " + request + " for name " + name);
                        break;
                    }
                }
            }
            if (request != null) {
                // The name is attached to the request so that cancelRequestByName can find it
                // while it runs.
                request.assignName(name);
                return instance.evlabexAPI.executeRequest(request, requestMode, listener);
            }
            ApiResult result = new ApiResult();
            result.fail(ApiResult.Fail.IllegalArguments);
            // In synchronous modes the IllegalArguments failure is returned directly to the
            // caller.
            if (requestMode != RequestMode.ASYNCHRONOUS) {
                return result;
            }
            // In asynchronous mode the failure is delivered from an AsyncTask background method,
            // so the listener runs off the calling thread and this method returns null.
            new AsyncTask<ApiResult, Object, Object>() {
                @Override
                protected Object doInBackground(ApiResult... results) {
                    listener.onRequestFinished(results[0], (T) results[0].getResult());
                    return null;
                }
            }.execute(result);
        }
        return null;
    }

    private static boolean isRequestRunning(Class<? extends CustomRequest<?>> request) {
        synchronized (instanceLock) {
            if (instance != null) {
                for (CustomRequest<?> r : instance.runningRequests) {
                    // isAssignableFrom lets a running request match when the given class is the
                    // request's own class or a subclass of it.
                    if (r.getClass().isAssignableFrom(request)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    private <T> CustomRequest<T> getRequestByName(String name, Object[] params) {
        // The core knows only the name CoreGetUserRequest, compared without regard to case. params
        // are ignored, and any other name yields null.
        if (name.equalsIgnoreCase("CoreGetUserRequest")) {
            GetUserRequest request = new GetUserRequest();
            return (CustomRequest<T>) request;
        }
        return null;
    }

    public static void cancelRequestByName(String name) {
        synchronized (instanceLock) {
            if (instance != null) {
                for (CustomRequest<?> request : instance.runningRequests) {
                    // Names are compared without regard to case, and every matching running
                    // request is cancelled, not just the first.
                    if (request.getAssignedName().equalsIgnoreCase(name)) {
                        request.cancelRequest();
                    }
                }
            }
        }
    }

    protected static <T> void cancelRequest(Class<? extends CustomRequest<T>> param) {
        synchronized (instanceLock) {
            if (instance != null) {
                for (CustomRequest<?> request : instance.runningRequests) {
                    if (request.getClass().isAssignableFrom(param)) {
                        request.cancelRequest();
                    }
                }
            }
        }
    }

    public static void requestStarted(CustomRequest<?> request) {
        synchronized (instanceLock) {
            // The contains check keeps each request in the list at most once. After finish both
            // calls do nothing because instance is null.
            if (instance != null && !instance.runningRequests.contains(request)) {
                instance.runningRequests.add(request);
            }
        }
    }

    public static void requestStopped(CustomRequest<?> request) {
        synchronized (instanceLock) {
            if (instance != null && instance.runningRequests.contains(request)) {
                instance.runningRequests.remove(request);
            }
        }
    }

    public static void setPrefTimeout(int timeout) {
        synchronized (instanceLock) {
            instanceCheck();
            // The timeout is saved in preferences for the next init and applied to the live API
            // client at once.
            instance.preferences.setTimeoutSeconds(timeout);
            instance.evlabexAPI.setTimeout(timeout);
        }
    }

    public static int getPrefTimeout() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getTimeoutInSeconds();
        }
    }

    /**
     * Get current application session token (if any).
     *
     * @return Current application token as stored in preferences
     */
    @Deprecated
    public static String getToken() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getSessionToken();
        }
    }

    /**
     * removes saved auth token
     */
    public static void logout() {
        synchronized (instanceLock) {
            instanceCheck();

            // Clears the terminal configuration cache, saves the current items, cancels the expiry
            // timer, drops the token and stores a default EMV config, then tells every extension
            // that the session ended.
            instance.acceptTerminalConfigurationCache.clear();
            // Runs before the token is cleared; storePaymentItems does nothing when no payment was
            // started.
            storePaymentItems();
            cleanSessionTimeoutTimers();
            instance.preferences.setSessionToken(null);
            instance.preferences.setEMVConfig(new EMVConfig().serialize());
            for (Extension ext : extensions) {
                ext.onExtensionEvent(ExtensionEvent.withCode(ExtensionEvent.SESSION_TERMINATED));
            }
        }
    }

    protected static void setAccessToken(String token, Integer expiresIn) {
        synchronized (instanceLock) {
            // Stores the token and schedules its expiry. It uses instance without instanceCheck,
            // so it only works while the SDK is initialized.
            instance.preferences.setSessionToken(token);
            refreshSession(expiresIn);
        }
    }

    public static void sessionTerminated() {
        // The local broadcast goes out before logout clears the token. When the session simply
        // expires, this runs on the Timer thread.
        sendIntent("session_terminated");
        logout();
    }

    protected static void refreshSession(Integer expiresIn) {
        // A missing or negative expiresIn falls back first to the base lifetime saved by the last
        // refresh, then to 900 seconds. A token granted with 600 stores 600 as its base, so every
        // later validateSession sets the expiry to now plus 600 seconds.
        if (expiresIn == null || expiresIn < 0) {
            synchronized (instanceLock) {
                expiresIn = instance != null ? instance.preferences.getBaseExpiresIn() : null;
            }
        }
        if (expiresIn == null || expiresIn < 0) {
            expiresIn = 15 * 60; // default to 15 minutes
        }
        // The expiry is now plus expiresIn seconds, saved in the yyyy-MM-dd HH:mm:ss format that
        // validateSession and getAliveRequest parse back.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, expiresIn);
        date = cal.getTime();
        if (instance != null) {
            instance.preferences.setSessionExpirationAt(getDateFormat().format(date));
            instance.preferences.setSessionExpirationBase(expiresIn);
            L.d(TAG, "Session will expire after " + expiresIn + ", at: " + instance.preferences.getExpirationDate());
        }
        // Rearms the expiry timer for the newly computed time.
        scheduleExpiration(date);
    }

    public static boolean isLoggedIn() {
        synchronized (instanceLock) {
            // False before init; otherwise true whenever a non-empty token is stored, without
            // looking at its expiry.
            return (instance != null && !TextUtils.isEmpty(instance.preferences.getSessionToken()));
        }
    }

    private static void cleanSessionTimeoutTimers() {
        // A cancelled Timer cannot be reused, which is why scheduleExpiration always creates a new
        // one.
        if (tokenExpirationTask != null) {
            tokenExpirationTask.cancel();
        }
        if (tokenExpirationTimer != null) {
            tokenExpirationTimer.cancel();
        }
    }

    private static void scheduleExpiration(Date date) {
        // Saves the expiry again, then replaces the timer. The task runs on the Timer's own thread
        // and calls sessionTerminated, which logs out.
        instance.preferences.setSessionExpirationAt(getDateFormat().format(date));
        synchronized (instanceLock) {
            cleanSessionTimeoutTimers();
            tokenExpirationTimer = new Timer();
            tokenExpirationTask = new TimerTask() {
                @Override
                public void run() {
                    sessionTerminated();
                    L.i(TAG, "Session expired");
                }
            };
            tokenExpirationTimer.schedule(tokenExpirationTask, date);
        }
    }

    /**
     * session check - called every time something interesting happens
     */
    private static void validateSession() {
        validateSession(SESSION_TIMEOUT);
    }

    private static void validateSession(int minTimeToExpire) {
        // With no token there is nothing to check. With a token, a missing or unparsable expiry
        // forces a logout.
        if (TextUtils.isEmpty(AcceptSDK.getToken())) {
            return;
        }
        String dateString = instance.preferences.getExpirationDate();
        if (TextUtils.isEmpty(dateString)) {
            logout();
            return;
        }
        Date date = new Date();
        Date expirationDate;
        try {
            expirationDate = getDateFormat().parse(dateString);
        } catch (ParseException e) {
            logout();
            return;
        }
        if (expirationDate == null) {
            logout();
            return;
        }

        long nowTime = date.getTime();
        long expirationTime = expirationDate.getTime();

        // A session counts as expired once the stored expiry lies at least minTimeToExpire ms in
        // the past. With the expiry at 12:00:00.000: at 12:00:00.400 it is still after
        // 11:59:59.900, so it is refreshed; at 12:00:00.600 it is at or before 12:00:00.100, so it
        // is logged out.
        if (expirationTime <= nowTime - minTimeToExpire) {
            // token already expired (or about to expire. Kill it anyway)
            logout();
        } else {
            // token still alive - call refreshSession to reset token expiration time
            refreshSession(null);
        }
    }

    public static void setTerminalInfo(TerminalInfo terminalInfo) {
        synchronized (instanceLock) {
            instanceCheck();
            instance.terminalInfo = terminalInfo;
            // Saved as serial|firmware|family|vendor so getTerminalInfo can restore it after a
            // restart; null saves an empty string.
            if (terminalInfo == null) {
                instance.preferences.setLastUsedTerminalSerialNumber("");
            } else {
                instance.preferences.setLastUsedTerminalSerialNumber(terminalInfo.serialNumber + "|" + terminalInfo.firmwareVersion + "|" + terminalInfo.familyName + "|" + terminalInfo.vendor);
            }
        }
    }

    public static TerminalInfo getTerminalInfo() {
        synchronized (instanceLock) {
            instanceCheck();
            TerminalInfo tmp = instance.terminalInfo;
            if (tmp == null) {
                String lastSN = instance.preferences.getLastUsedTerminalSerialNumber();
                try {
                    // SN1|2.0|F|V splits into four parts and is restored. An empty stored value
                    // splits into one element, data[1] throws ArrayIndexOutOfBoundsException, and
                    // null is returned.
                    String[] data = lastSN.split("\\|");
                    tmp = new TerminalInfo(data[0], data[1], data[2], data[3]);
                    instance.terminalInfo = tmp;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // do nothing - terminal was not created earlier
                    return null;
                }
            }
            // Returns a new TerminalInfo built from the cached fields rather than the cached
            // object itself.
            return new TerminalInfo(tmp.serialNumber, tmp.firmwareVersion, tmp.familyName, tmp.vendor);
        }
    }

    public static void setTrack2ServiceCode(String serviceCode) {
        synchronized (instanceLock) {
            instanceCheck();
            instance.lastTrack2ServiceCode = serviceCode;
        }
    }

    public static String getTrack2ServiceCode() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.lastTrack2ServiceCode;
        }
    }

    static boolean getSendTrack2ServiceCodeFlag() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.mContext.getResources().getBoolean(R.bool.acceptsdk_send_track2_service_code_if_available);
        }
    }

    public static void setGratuityType(GratuityType gratuityType) {
        synchronized (instanceLock) {
            instanceCheck();
            instance.gratuityType = gratuityType;
            instance.preferences.setGratuityType(gratuityType);
            // The service charge is recomputed under the new type only when a payment exists and
            // reports a non-empty ID.
            if (instance.payment != null && !TextUtils.isEmpty(instance.payment.getID())) {
                // update payment to adjust service charge
                setPaymentServiceCharge();
            }
        }
    }

    public static void markCurrentTransactionAsCertified() {
        synchronized (instanceLock) {
            instanceCheck();
            instance.currentTransactionCertified = true;
        }
    }

    public static boolean isCurrentTransactionAlreadyCertified() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.currentTransactionCertified;
        }
    }

    public static void setCurrentTransactionCertifyWithSignature() {
        synchronized (instanceLock) {
            instanceCheck();
            instance.currentTransactionCertifyWithSignature = true;
        }
    }

    public static boolean isCurrentTransactionCertifiedWithSignature() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.currentTransactionCertifyWithSignature;
        }
    }

    public static String startPayment() throws IllegalStateException {
        // Delegates without a unique ID, so null is returned.
        return startPayment((String) null);
    }

    public static String startPayment(String unique_id) throws IllegalStateException {
        // The root check runs outside the lock; on a rooted device it throws before any state is
        // reset.
        checkRooted(getContext());

        L.d(TAG, "Starting payment");

        synchronized (instanceLock) {
            instanceCheck();

            // Resets all per-payment state: signature, sub-merchant, additional fields, last
            // transaction ID, track 2 service code and both certification flags. paymentMethod is
            // kept from the previous payment.
            instance.lastSignature = null;
            subMerchant = null;
            paymentAdditionalFields = new PaymentAdditionalFields();
            instance.lastTransactionID = "";
            instance.lastTrack2ServiceCode = "";
            instance.currentTransactionCertified = false;
            instance.currentTransactionCertifyWithSignature = false;

            if (TextUtils.isEmpty(unique_id)) {
                unique_id = null;
            }else {
                L.d(TAG, "UUID from ouside");
                // The value is parsed to confirm UUID format, then its dashes are removed:
                // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000. A
                // malformed value makes UUID.fromString throw IllegalArgumentException.
                unique_id = UUID.fromString(unique_id).toString().replaceAll("-", "");
            }

            instance.payment = new RequestPayment(unique_id);

            // Currency and country code come from preferences at start time; a later setCurrency
            // only reaches this payment through resetPaymentCurrency.
            instance.payment.setCurrency(instance.preferences.getCurrency());
            instance.payment.setCountryCode(instance.preferences.getCountryCode());

            return unique_id;
        }
    }


    /**
     * Call this method to init new payment operation. All payment items (set using addPaymentItem,
     * setPaymentItems methods) will be cleared.
     *
     * @param clearStoredItems Should the items stored in SharedPreferences clear too; set to false, if unsure
     * @throws IllegalStateException
     */
    public static String startPayment(boolean clearStoredItems) throws IllegalStateException {
        return startPayment(clearStoredItems, null);
    }


    /**
     * Call this method to init new payment operation. All payment items (set using addPaymentItem,
     * setPaymentItems methods) will be cleared.
     *
     * @param clearStoredItems Should the items stored in SharedPreferences clear too; set to false, if unsure
     * @throws IllegalStateException
     */
    public static String startPayment(boolean clearStoredItems, String unique_id) throws IllegalStateException {
        String ret = startPayment(unique_id);

        // With true, the new payment's items are handed to storePaymentItems right after creation,
        // replacing what preferences held before.
        if (clearStoredItems) {
            storePaymentItems();
        }

        return ret;
    }

    /**
     * Clear stored items from SharedPreferences - clear current session payment items only.
     */
    public static void clearPaymentItems() {
        synchronized (instanceLock) { // and clear items inside payment in case the user started new payment session again
            instanceCheck();

            // A started payment's items are replaced by a new empty list, and the stored list is
            // emptied in every case. The service charge is not recomputed here.
            if (instance.payment != null && instance.payment.items != null) {
                instance.payment.items = new ArrayList<PaymentItem>();
            }
            // clear stored items (always)
            instance.preferences.storePaymentItems(Collections.<PaymentItem>emptyList());
        }
    }

    public static void updatePaymentItems(PaymentItem paymentItem) {
        synchronized (instanceLock) {
            // Saves the items when a payment exists and the item is null or belongs to the current
            // items, for example after a caller edits an item in place. It uses instance without
            // instanceCheck.
            if (instance.payment != null && (paymentItem == null || getPaymentItems().contains(paymentItem))) {
                storePaymentItems();
            }
        }
    }

    /**
     * Restores saved payment items and sets them into current payment
     */
    public static List<PaymentItem> restorePaymentItems() {
        synchronized (instanceLock) {
            instanceCheck();
            if (instance.payment == null)
                return new LinkedList<PaymentItem>();
            // Stored items, when present, replace the payment's items. When nothing is stored,
            // only the service charge is recomputed and an empty list is returned.
            List<PaymentItem> items = instance.preferences.restorePaymentItems();
            if (items != null && instance.payment != null) {
                instance.payment.setPaymentItems(items);
                return items;
            } else {
                setPaymentServiceCharge();
                return new LinkedList<PaymentItem>();
            }
        }
    }

    /**
     * Saves payment items in local storage
     */
    @Deprecated
    public static void storePaymentItems() {
        synchronized (instanceLock) {
            // Writes the current payment's item list to preferences. A missing payment is a no-op,
            // but the instance itself must exist.
            if (instance.payment != null) {
                instance.preferences.storePaymentItems(instance.payment.items);
            }
        }
    }

    public static boolean isEnabledIncompletePaymentStateLocalProcessing() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.mContext.getResources().getBoolean(R.bool.acceptsdk_enable_incomplete_payment_state_local_processing);
        }
    }

    public static void setPaymentIsOnline(boolean isOnline) {
        synchronized (instanceLock) {
            instancePaymentCheck();

            Card card = instance.payment.getCardDetails();
            // Only card-not-present card objects carry the online flag; for any other card type
            // the call has no effect.
            if (card instanceof CNPCard) {
                ((CNPCard) card).setIsOnline(isOnline);
            }
        }
    }

    public static void setPaymentCardDetails(Card cardDetails) {
        // The transaction type defaults to CARD_PAYMENT.
        setPaymentCardDetails(cardDetails, TransactionType.CARD_PAYMENT);
    }

    public static void setPaymentCardDetails(Card cardDetails, TransactionType transactionType) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setCardDetails(cardDetails);
            // Once card details arrive, any method other than TERMINAL, including
            // SWIPER_CHIP_AND_SIGN or none at all, becomes SWIPER.
            if (getPaymentMethod() != PaymentMethod.TERMINAL) {
                setPaymentMethod(PaymentMethod.SWIPER);
            }
            setPaymentTransactionType(transactionType);
        }
    }

    public static void setPaymentMethod(PaymentMethod paymentMethod) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.paymentMethod = paymentMethod;
        }
    }

    /**
     * Internal call - adjust current payment service charge based on current settings and items
     */
    private static void setPaymentServiceCharge() {
        // Recomputes the charge from scratch and stores it on the payment, possibly as null. It
        // runs on every item, discount or gratuity change and on each
        // getPaymentServiceChargeAmount.
        synchronized (instanceLock) {
            instancePaymentCheck();
            BigDecimal serviceChargeAmount = null;
            // NONE and TIP both take the service charge percentage, of the net amount and of the
            // total amount respectively. The two service charge types let TaxUtils work it out
            // from the items, the net taxation flag and the tax rates.
            if (getGratuityType() == GratuityType.NONE) {
                serviceChargeAmount = DecimalWrapper.multiply(getPaymentAmount(), instance.preferences.getServiceChargePercent());
            } else if (getGratuityType() == GratuityType.TIP) {
                serviceChargeAmount = DecimalWrapper.multiply(getPaymentTotalAmount(), instance.preferences.getServiceChargePercent());
            } else if (getGratuityType() == GratuityType.SERVICE_CHARGE) {
                serviceChargeAmount = TaxUtils.getServiceCharge(instance.preferences.getServiceChargePercent(), instance.preferences.getServiceChargeTaxPercent(), instance.payment.getNetTaxation(), instance.payment.getItems(), getPrefTaxArray());
            } else if (getGratuityType() == GratuityType.TIP_AND_SERVICE_CHARGE) {
                serviceChargeAmount = TaxUtils.getServiceCharge(instance.preferences.getServiceChargePercent(), instance.preferences.getServiceChargeTaxPercent(), instance.payment.getNetTaxation(), instance.payment.getItems(), getPrefTaxArray());
            }
            // if applicable, add merchant service charge
            if (shouldAddServiceChargeBecauseOfMerchantCategoryCode()) {
                // The float preferences are converted with three significant digits, rounding half
                // up; 0.0199999996 becomes 0.0200, so float noise does not reach the amounts.
                MathContext mathContext = new MathContext(3, RoundingMode.HALF_UP);
                BigDecimal amount = getPaymentAmount();
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    int amountLimit = instance.mContext.getResources().getInteger(R.integer.acceptsdk_amount_limit_for_mcc_based_custom_service_charge);

                    // At or below the resource limit, a fixed charge plus its tax is used; above
                    // it, a share of the amount plus its tax. With an amount of 100, a rate of
                    // 0.02 and a tax of 0.19: 100 × 0.02 = 2.00, plus 2.00 × 0.19 = 0.38, giving
                    // 2.38.
                    if (amount.compareTo(new BigDecimal(amountLimit)) <= 0) {
                        BigDecimal serviceCharge = new BigDecimal(instance.preferences.getMerchantServiceChargeFixedAmount(), mathContext);
                        serviceChargeAmount = serviceCharge.add(serviceCharge.multiply(new BigDecimal(instance.preferences.getMerchantServiceChargeTax(), mathContext)));
                    } else {
                        BigDecimal serviceCharge = amount.multiply(new BigDecimal(instance.preferences.getMerchantServiceCharge(), mathContext));
                        serviceChargeAmount = serviceCharge.add(serviceCharge.multiply(new BigDecimal(instance.preferences.getMerchantServiceChargeTax(), mathContext)));
                    }

                    serviceChargeAmount = serviceChargeAmount.setScale(2, RoundingMode.HALF_UP);
                }

            }

            // Unless the charge is hidden, a discount reduces it proportionally: charge × (1 −
            // decimal discount from TaxUtils), rounded half up to two places.
            if (serviceChargeAmount != null && !instance.preferences.getServiceChargeHidden()) {
                Float discount = getDiscount();
                if (discount != null) {
                    BigDecimal discountAsBigDecimal = TaxUtils.discountToDecimal(discount);
                    serviceChargeAmount = serviceChargeAmount.multiply(BigDecimal.ONE.subtract(discountAsBigDecimal)).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
            instance.payment.setServiceCharge(serviceChargeAmount);
        }
    }

    public static void resetPaymentCurrency() {
        synchronized (instanceLock) {
            // Copies the currency and country code from preferences to the started payment,
            // skipping empty values so they never blank out the payment's own. It uses instance
            // without instanceCheck.
            if (instance.payment != null && !TextUtils.isEmpty(instance.preferences.getCurrency()))
                instance.payment.setCurrency(instance.preferences.getCurrency());
            if (instance.payment != null && !TextUtils.isEmpty(instance.preferences.getCountryCode()))
                instance.payment.setCountryCode(instance.preferences.getCountryCode());
        }
    }

    public static boolean shouldAddServiceChargeBecauseOfMerchantCategoryCode() {
        // The merchant category code from preferences is turned into a string and looked up in the
        // resource list. It reads instance directly, so init is required.
        String[] mccList = instance.mContext.getResources().getStringArray(R.array.acceptsdk_mcc_list_for_custom_service_charge);
        return Arrays.asList(mccList).contains(String.valueOf(getMerchantCategoryCode()));
    }

    public static void setTaxIncluded(boolean status) {
        synchronized (instanceLock) {
            instanceCheck();
            taxIncluded = status;
        }
    }

    public static void clearSignature() {
        synchronized (instanceLock) {
            // Does nothing before init.
            if (instance != null)
                instance.lastSignature = null;
        }
    }

    public static void setSignatureBytes(byte[] bytes) {
        synchronized (instanceLock) {
            instanceCheck();
            instance.lastSignature = bytes;
        }
    }

    public static void setPaymentTransactionType(TransactionType type) {
        synchronized (instanceLock) {
            instancePaymentCheck();

            instance.payment.setTransactionType(type);
        }
    }

    public static void setPaymentIsAuthorize(boolean value) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setAuthorizeFlag(value);
        }
    }

    public static void setAlipayCustomerCode(String alipayCustomerCode) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setAlipayCustomerCode(alipayCustomerCode);
        }
    }

    public static String getAlipayCustomerCode() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getAlipayCustomerCode();
        }
    }

    @Deprecated
    public static void setPaymentItems(List<PaymentItem> paymentItems) {
        synchronized (instanceLock) {
            instancePaymentCheck();

            // Items first, then service charge, then storage: the charge depends on the new items,
            // and storing last saves the final list.
            instance.payment.setPaymentItems(paymentItems);
            setPaymentServiceCharge();

            storePaymentItems();
        }
    }

    public static void addPaymentItem(PaymentItem item) {
        synchronized (instanceLock) {
            instancePaymentCheck();

            // Each item change recomputes the service charge before the items are saved.
            instance.payment.addPaymentItem(item);
            setPaymentServiceCharge();

            storePaymentItems();
        }
    }

    public static void removePaymentItem(PaymentItem item) {
        synchronized (instanceLock) {
            instancePaymentCheck();

            instance.payment.removePaymentItem(item);
            setPaymentServiceCharge();

            storePaymentItems();
        }
    }

    public static void setPaymentTip(BigDecimal tip) {
        synchronized (instanceLock) {
            instancePaymentCheck();

            // Unlike item and discount changes, setting a tip does not recompute the service
            // charge here.
            instance.payment.setTip(tip);
        }
    }

    public static void setPaymentTipPercent(float tipPercent) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setTipPercent(tipPercent);
        }
    }

    public static void setPaymentTipTaxRate(float tipTaxRate) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setTipTaxRate(tipTaxRate);
        }
    }

    public static void setPaymentNetTaxation(boolean paymentNetTaxation) {

        L.d(TAG, "setPaymentNetTaxation(" + paymentNetTaxation + ") XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        synchronized (instanceLock) {
            instancePaymentCheck();
            // getPaymentServiceChargeAmount recomputes the charge when read, so the new flag is
            // picked up there.
            instance.payment.setNetTaxation(paymentNetTaxation);
        }
    }

    /**
     * Sets call back URL for payment.
     *
     * @param callbackUrl URL used for transaction call back
     * @see #getPaymentCallbackURL()
     */
    public static void setPaymentCallbackURL(String callbackUrl) {
        synchronized (instanceLock) {
            // Stored statically on RequestPayment, so it needs neither init nor a started payment
            // and applies to every later payment.
            RequestPayment.setCallbackURL(callbackUrl);
        }
    }

    public static void setPaymentLocation(Location location) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setLocation(location);
        }
    }

    protected static void setLastGuwid(String lastGuwid) {
        synchronized (instanceLock) {
            instanceCheck();
            instance.lastGuwid = lastGuwid;
        }
    }

    protected static void setLastTransactionID(String lastTransactionID) {
        synchronized (instanceLock) {
            instanceCheck();
            instance.lastTransactionID = lastTransactionID;
        }
    }

    public static void setFunctionId(String functionId) throws IllegalArgumentException {
        // These setters write the static additional fields without locking or instance checks.
        // startPayment replaces that object, so call them after startPayment.
        paymentAdditionalFields.setPeFunctionId(functionId);
    }

    public static void setJobId(String jobId) throws IllegalArgumentException {
        paymentAdditionalFields.setPeJobId(jobId);
    }

    public static void setDescriptor(String descriptor) {
        paymentAdditionalFields.setEeDescriptor(descriptor);
    }

    public static void setOrderNumber(String orderNumber) {
        paymentAdditionalFields.setEeOrderNumber(orderNumber);
    }

    public static String validatePEandEEFields() {
        // Returns whatever the additional fields' validate reports for the values set through the
        // setters above.
        return paymentAdditionalFields.validate();
    }

    //This function returns client language in format aa, eg. en and de
    public static String getPreferredLocaleISO2() {
        synchronized (instanceLock) {
            instanceCheck();
            String prefLanguage = instance.preferences.getCountryLocale();
            // A stored de_DE is cut to de and EN becomes en; a one-letter or empty value fails the
            // length test, and en is returned.
            if (prefLanguage.length() > 2) {
                prefLanguage = prefLanguage.substring(0, 2);
            }
            prefLanguage = prefLanguage.toLowerCase();
            if (prefLanguage.length() == 2) {
                return prefLanguage;
            }
            return "en";
        }
    }

    public static long getPreferredCurrencyExponent() {
        synchronized (instanceLock) {
            instanceCheck();
            // Fraction digits come from java.util.Currency: EUR gives 2 and JPY gives 0. An
            // unknown code makes getInstance throw IllegalArgumentException.
            Currency currency = Currency.getInstance(instance.preferences.getCurrency());
            return currency.getDefaultFractionDigits();
        }
    }

    public static boolean isTaxIncluded() {
        synchronized (instanceLock) {
            instanceCheck();
            return taxIncluded;
        }
    }

    public static byte[] getSignatureBytes() {
        synchronized (instanceLock) {
            return instance == null ? null : instance.lastSignature;
        }
    }

    public static Float getDiscount() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getDiscount();
        }
    }

    public static BigDecimal getDiscountAmount(boolean useTaxInfo) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getDiscountAmount(useTaxInfo);
        }
    }

    public static void setDiscount(Float percentValue) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setDiscount(percentValue);
            // A discount change feeds straight into the service charge, which scales with it.
            setPaymentServiceCharge();
        }
    }

    public static BigDecimal getPaymentAmount() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getAmount();
        }
    }

    public static BigDecimal getPaymentTotalAmount() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getTotalAmount();
        }
    }

    public static CashBackItem getCashBackItem() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getCashBackItem();
        }
    }

    public static void setCashBackItem(CashBackItem cashBackItem) {
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setCashBackItem(cashBackItem);
        }
    }

    public static boolean getPaymentNetTaxation() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getNetTaxation();
        }
    }

    @Deprecated
    public static boolean getMerchantNetTaxation() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.preferences.getMerchantNetTaxation();
        }
    }

    public static Location getPaymentLocation() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getLocation();
        }
    }

    public static TransactionType getPaymentTransactionType() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getTransactionType();
        }

    }

    public static boolean getPaymentIsAuthorizeFlag() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getAuthorizeFlag();
        }
    }

    public static List<PaymentItem> getPaymentItems() {
        synchronized (instanceLock) {
            instancePaymentCheck();

            return instance.payment.getItems();
        }
    }

    public static BigDecimal getPaymentServiceChargeAmount() {
        synchronized (instanceLock) {
            instancePaymentCheck();

            // Recomputed on every read, so the value reflects the current items, discount,
            // gratuity type and preferences.
            setPaymentServiceCharge();
            return instance.payment.getServiceCharge();
        }
    }

    public static BigDecimal getPaymentTip() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getTip();
        }
    }

    public static float getPaymentTipTaxRate() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getTipTaxRate();
        }
    }

    public static String getUsage() {
        synchronized (instanceLock) {
            instancePaymentCheck();
            return instance.payment.getUsage();
        }
    }

    public static void setUsage(String usage) throws IllegalArgumentException {
        // Checked before the lock and the payment check: null, empty and anything over 255
        // characters are rejected, so a 256-character value throws.
        if (TextUtils.isEmpty(usage)) {
            throw new IllegalArgumentException("Usage attribute is empty.");
        } else if (usage != null && usage.length() > 255) {
            throw new IllegalArgumentException("Usage attribute is max. 255 characters.");
        }
        synchronized (instanceLock) {
            instancePaymentCheck();
            instance.payment.setUsage(usage);
        }
    }

    public static String getCurrentCardholderName() {
        synchronized (instanceLock) {
            instancePaymentSwipeCheck();
            return instance.payment.getCardDetails().getCardHolderName();
        }
    }

    public static boolean isOnlineTransaction() {
        synchronized (instanceLock) {
            instancePaymentSwipeCheck();
            return instance.payment.getCardDetails().isOnlineTransaction();
        }
    }

    /**
     * @return Card holder first name (delivered from the card's last name field)
     */
    public static String getCardHolderFirstName() {
        synchronized (instanceLock) {
            instancePaymentSwipeCheck();
            return instance.payment.getCardDetails().getCardHolderLastName();
        }
    }

    // delivering Lastname as First and FirstName as last
    public static String getCardHolderLastName() {
        synchronized (instanceLock) {
            instancePaymentSwipeCheck();
            return instance.payment.getCardDetails().getCardHolderFirstName();
        }
    }

    /**
     * @return Card number - masked
     */
    public static String getCurrentCardNumber() {
        synchronized (instanceLock) {
            instancePaymentSwipeCheck();
            // Unencrypted EFT cards use their EFT number and all other cards their card number;
            // either is masked by getHiddenCardNo.
            return instance.payment.getCardDetails().isEft() && !instance.payment.getCardDetails().isEncrypted() ? getHiddenCardNo(instance.payment.getCardDetails().getEftCardNumber())
                    : getHiddenCardNo(instance.payment.getCardDetails().getCardNumber());
        }
    }

    protected static String getLastGuwid() {
        synchronized (instanceLock) {
            return instance == null ? null : instance.lastGuwid;
        }
    }

    public static String getLastTransactionID() {
        synchronized (instanceLock) {
            return instance == null ? null : instance.lastTransactionID;
        }
    }

    public static String getLastApplicationCryptogram() {
        synchronized (instanceLock) {
            // Returns null before init, without a payment, or before a card is set, instead of
            // throwing like the other card getters.
            if (instance != null && instance.payment != null && instance.payment.getCardDetails() != null)
                return instance.payment.getCardDetails().getLastApplicationCryptogram();
            else
                return null;
        }
    }

    //GETTERS
    public static GratuityType getGratuityType() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.gratuityType;
        }
    }

    public static PaymentMethod getPaymentMethod() {
        synchronized (instanceLock) {
            instanceCheck();
            // Null until setPaymentMethod or setPaymentCardDetails has run.
            return instance.paymentMethod;
        }
    }

    public static String getPaymentCallbackURL() {
        synchronized (instanceLock) {
            return RequestPayment.getCallbackURL();
        }
    }

    private static String getHiddenCardNo(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 8) {
            return "";
        }
        // Keeps the first six and last four digits and replaces the middle with stars:
        // 1234567890123456 becomes 123456 + six stars + 3456. Null, empty or input under 8
        // characters gives an empty string.
        return cardNumber.substring(0, 6) + "********************".substring(0, cardNumber.length() - 10) + cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
    }

    public static Set<String> getAllowedCurrencies() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getCurrencies();
        }
    }

    public static void setCurrency(String currency) {
        synchronized (instanceLock) {
            instanceCheck();
            // Only preferences change here; a started payment keeps its currency until
            // resetPaymentCurrency is called.
            instance.preferences.setCurrency(currency);
        }
    }

    public static String getCurrency() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getCurrency();
        }
    }

    public static ArrayList<Float> getPrefTaxArray() {
        synchronized (instanceLock) {
            instanceCheck();
            String taxrates = instance.preferences.getTaxRatesStringArray();
            ArrayList<Float> taxes = new ArrayList<Float>();
            if (TextUtils.isEmpty(taxrates))
                return taxes;

            // Space-separated rates are parsed and sorted in ascending order, and unparsable
            // tokens are dropped: 19 7 x gives [7.0, 19.0]. An empty setting gives an empty list.
            String[] taxArray = taxrates.split(" ");
            for (String aTaxArray : taxArray) {
                try {
                    taxes.add(Float.parseFloat(aTaxArray));
                } catch (NumberFormatException e) {
                    // skip unparsable tax rate
                }
            }
            Collections.sort(taxes);
            return taxes;
        }
    }

    @Deprecated
    public static float getServiceChargePercent() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getServiceChargePercent();
        }
    }

    @Deprecated
    public static float getServiceChargeTaxPercent() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getServiceChargeTaxPercent();
        }
    }

    @Deprecated
    public static float getMerchantServiceCharge() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantServiceCharge();
        }
    }

    @Deprecated
    public static float getMerchantServiceChargeTax() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantServiceChargeTax();
        }
    }

    @Deprecated
    public static float getMerchantServiceChargeFixedAmount() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantServiceChargeFixedAmount();
        }
    }

    public static int getMerchantWaitForReceiptMs() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantWait_for_receipt_ms();
        }
    }

    public static int getMerchantRefreshReceiptFreqMs() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantRefreshReceiptFreqMs();
        }
    }

    public static BigDecimal getPrefMinAmount() {
        synchronized (instanceLock) {
            instanceCheck();
            // Preferences hold the amount in hundredths; scaling by ten to the power of minus two
            // turns 150 into 1.50.
            return new BigDecimal(instance.preferences.getMinAmount()).scaleByPowerOfTen(-2);
        }
    }

    public static BigDecimal getPrefMaxAmount() {
        synchronized (instanceLock) {
            instanceCheck();
            return new BigDecimal(instance.preferences.getMaxAmount()).scaleByPowerOfTen(-2);
        }
    }

    static PaymentAdditionalFields getPaymentAdditionalFields() {
        return paymentAdditionalFields;
    }

    public static Swiper getSwiper() {
        synchronized (instanceLock) {
            instanceCheck();
            // Null unless an extension supplied a swiper; loading a CNP controller sets it back to
            // null.
            return instance.swiper;
        }
    }

    public static boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for volume down, up and mute so a caller can treat them as consumed; every
        // other key returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return true;
        }
        return false;
    }


    public static void loadSwiperByName(String name) {
        synchronized (instanceLock) {
            // Every extension is asked in turn. Each non-null swiper destroys any CNP controller
            // and the previous swiper and takes their place, so the last extension that answers
            // wins. Before init nothing is attached.
            for (Extension ex : extensions) {
                Swiper swiper = ex.getSwiper(name, getContext());
                if (swiper != null && instance != null) {
                    if (instance.cnpController != null) {
                        instance.cnpController.destroy(true);
                        instance.cnpController = null;
                    }
                    if (instance.swiper != null) {
                        instance.swiper.destroy();
                        instance.swiper = null;
                    }
                    instance.swiper = swiper;
                }
            }
        }
    }

    public static CNPController<?> getCNPController() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.cnpController;
        }
    }

    public static EMVConfig getEMVConfig() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.mEMVConfig;
        }
    }

    protected static void setEMVConfig(EMVConfig config) {
        synchronized (instanceLock) {
            instanceCheck();
            if (config == null) {
                return;
            }
            instance.mEMVConfig = config;
            instance.preferences.setEMVConfig(config.serialize());
        }
    }

    @Deprecated
    public static Set<String> getSupportedCNPControllers() {
        // Union of the names reported by all loaded extensions; null answers are skipped.
        Set<String> ret = new HashSet<String>();
        for (Extension ex : extensions) {
            Set<String> exRet = ex.getSupportedCNPControllers();
            if (exRet != null) {
                ret.addAll(exRet);
            }
        }
        return ret;
    }

    public static void loadCNPControllerByName(String name, boolean supportContactLess, boolean useUsb) {
        synchronized (instanceLock) {
            // Mirror of loadSwiperByName: a found controller destroys the current controller and
            // swiper and takes their place, and the last extension that answers wins.
            for (Extension ex : extensions) {
                CNPController<?> controller = ex.getControllerForName(name, getContext(), supportContactLess, useUsb);
                if (controller != null && instance != null) {
                    if (instance.cnpController != null) {
                        instance.cnpController.destroy(false);
                        instance.cnpController = null;
                    }

                    if (instance.swiper != null) {
                        instance.swiper.destroy();
                        instance.swiper = null;
                    }

                    instance.cnpController = controller;
                    L.i(TAG, "Found controller " + controller + " in extension: " + ex);
                }
            }
        }
    }

    public static String getLogs() {
        return L.getLogs();
    }

    public static String getCommunicationLogs() {
        return L.getLogBuffer();
    }

    private static void loadExtension(String name, Context context, String defaultFromSharedPref) {
        // Contactless support defaults to on and USB to off.
        loadExtension(name, context, defaultFromSharedPref, true, false);
    }

    private static void loadExtension(String name, Context context, String defaultFromSharedPref, boolean supportContactLess, boolean useUsb) {
        // Extensions are found by class name in a fixed package and must have a constructor taking
        // a Context; reflection also allows a non-public one.
        String path = "de.evlabex.accept.extension." + name;
        L.e(TAG, "Loading extension: " + path);
        Extension ext = null;
        try {
            Class<? extends Extension> cls = (Class<? extends Extension>) Class.forName(path);
            Constructor<? extends Extension> constr = cls.getDeclaredConstructor(Context.class);
            if (!constr.isAccessible()) constr.setAccessible(true);
            // A missing class means the extension is not bundled and is skipped quietly; any other
            // failure is logged.
            ext = constr.newInstance(context);
        } catch (ClassNotFoundException ex) {
            // class was not found - extension is not available
        } catch (Exception ex) {
            L.e(TAG, "Error while Loading extension: " + path, ex);
        }

        if (ext == null) {
            L.e(TAG, "Loading extension has failed (" + path + ") therefore app will not support this extension.");
        } else {
            extensions.add(ext);
            L.i(TAG, "Adding to extensions list finished (" + path + ")");

            // The extension is always added, but it only attaches hardware when its name matches
            // the default terminal type, which a non-null defaultFromSharedPref overrides. Both
            // comparisons ignore case.
            String terminalType = context.getResources().getString(R.string.accept_terminal_type);
            String terminalTypeDefault = context.getResources().getString(R.string.default_terminal_type_use);

            // if exact value was passed as parameter use it instead of the one defined in XML
            if (defaultFromSharedPref != null) {
                terminalTypeDefault = defaultFromSharedPref;
            }

            // load only the extension selected as default terminal type
            if (terminalTypeDefault.equalsIgnoreCase(name)) {
                // controller if it matches the terminal type, swiper otherwise
                if (terminalType.equalsIgnoreCase(name)) {
                    loadCNPControllerByName(name, supportContactLess, useUsb);
                } else {
                    loadSwiperByName(name);
                }
            }
        }
    }

    public static List<LoginStep> getExtensionLoginSteps() {
        // Concatenates the non-empty step lists in the HashSet's iteration order, which is
        // unspecified.
        List<LoginStep> steps = new LinkedList<LoginStep>();
        for (Extension ex : extensions) {
            List<LoginStep> temp = ex.getLoginSteps();
            if (temp != null && !temp.isEmpty()) {
                steps.addAll(temp);
            }
        }
        return steps;
    }

    protected static void dispatchExtensionEvent(ExtensionEvent event) {
        // Delivered synchronously on the calling thread to every loaded extension.
        for (Extension ext : extensions) {
            ext.onExtensionEvent(event);
        }
    }

    protected static Set<Extension> getExtensions() {
        // Returns the live static set itself, so changes made by callers affect the SDK.
        return extensions;
    }

    public static List<String> getSupportedExtensions() {
        List<String> ret = new ArrayList<String>();
        for (Extension ex : extensions) {
            // For each extension, its swiper names are used when present, otherwise its CNP
            // controller names.
            Set<String> exRet = ex.getSupportedSwipers();
            if (exRet == null) {
                exRet = ex.getSupportedCNPControllers();
            }
            ret.addAll(exRet);
        }
        return ret;
    }


    // =============================================================================================
    // =============================================================================================
    // =============================================================================================
    // REGEX
    static void tryGetRegex() {
        // When no EFT number pattern is stored, or the last update is 24 hours old or more, the
        // four card-recognition patterns are requested asynchronously. A successful answer is
        // passed to setRegex.
        if (needsEftRegexUpdate()) {
            String[] keys = new String[4];
            keys[0] = "eft_recognition_regex";
            keys[1] = "eft_card_number_regex";
            keys[2] = "cc_card_number_regex";
            keys[3] = "cc_cardholder_regex";
            GetDataRequest request = new GetDataRequest(keys);
            try {
                instance.evlabexAPI.executeRequest(request, RequestMode.ASYNCHRONOUS, new OnRequestFinishedListener<HashMap<String, String>>() {
                    @Override
                    public void onRequestFinished(ApiResult apiResult, HashMap<String, String> result) {
                        if (apiResult.isSuccess() && result != null) {
                            L.d(this, "setting new regex patterns");
                            setRegex(result);
                        }
                    }
                });
            } catch (RequestNotStartedException e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    private static void setRegex(HashMap<String, String> regexList) {
        // Locks on the instance object rather than instanceLock. Each pattern in the answer is
        // stored, missing ones are logged and keep their previous value, and the update time is
        // set even when some were missing.
        synchronized (instance) {
            instanceCheck();
            Date date = new Date();
            String dateString = DATE_FORMATTER.format(date);

            String eftRegex = regexList.get("eft_recognition_regex");
            String eftNumberRegex = regexList.get("eft_card_number_regex");
            String ccNumberRegex = regexList.get("cc_card_number_regex");
            String holderNameRegex = regexList.get("cc_cardholder_regex");
            if (eftRegex != null) {
                instance.preferences.setEftRegex(eftRegex);
            } else {
                L.e("REGEX", "EFT recognition regex not found");
            }
            if (eftNumberRegex != null) {
                instance.preferences.setEftNumberRegex(eftNumberRegex);
            } else {
                L.e("REGEX", "EFT number regex not found");
            }
            if (ccNumberRegex != null) {
                instance.preferences.setCcNumberRegex(ccNumberRegex);
            } else {
                L.e("REGEX", "CC number regex not found");
            }
            if (holderNameRegex != null) {
                instance.preferences.setHolderNameRegex(holderNameRegex);
            } else {
                L.e("REGEX", "Card holder regex not found");
            }
            instance.preferences.setEftRegexUpdate(dateString);
        }
    }

    private static boolean needsEftRegexUpdate() {
        synchronized (instance) {
            instanceCheck();
            if (instance == null)
                return false;
            // A missing EFT number pattern or a missing timestamp always triggers an update.
            String eftRegex = instance.preferences.getEftNumberRegex();
            if (TextUtils.isEmpty(eftRegex))
                return true;
            // null is ok here
            String dateString = instance.preferences.regexLastUpdate;
            if (TextUtils.isEmpty(dateString))
                return true;

            long hoursElapsed;
            try {
                Date date = DATE_FORMATTER.parse(dateString);
                Date now = new Date();
                // Counts whole hours since the last update, rounded down: 23 h 59 min gives 23, so
                // there is no update. 24 hours or more, or an unparsable timestamp, triggers one.
                hoursElapsed = (now.getTime() - date.getTime()) / (60 * 60 * 1000);
            } catch (Exception ex) {
                L.e(TAG, "Error while formatting date", ex);
                return true;
            }
            if (hoursElapsed >= 24)
                return true;

            return false;
        }
    }

    public static String getCcNumbeRegex() {
        synchronized (instance) {
            instanceCheck();
            return instance.preferences.getCcNumberRegex();
        }
    }

    public static String getEftNumbeRegex() {
        synchronized (instance) {
            instanceCheck();
            return instance.preferences.getEftNumberRegex();
        }
    }

    public static String getHolderNameRegex() {
        synchronized (instance) {
            instanceCheck();
            return instance.preferences.getHolderNameRegex();
        }
    }

    // =============================================================================================
    // =============================================================================================
    // =============================================================================================
    public static boolean isNetworkConnected() {
        synchronized (instanceLock) {
            if (instance == null) {
                return false;
            }
            // False before init; otherwise true only when an active network exists and reports
            // itself connected.
            ConnectivityManager cm = (ConnectivityManager) instance.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
    }

    static PackageInfo getAppPackageInfo() {
        synchronized (instanceLock) {
            if (instance != null) {
                try {
                    // Null when the SDK is not initialized or the package manager does not know
                    // the app's own package.
                    return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public static String getSDKVersion() {
        return "1.6.4";
    }

    static int getAppVersionCode() {
        PackageInfo info = getAppPackageInfo();
        // -1 means no package info was available.
        if (info != null) {
            return info.versionCode;
        } else {
            return -1;
        }
    }

    public static SimpleDateFormat getDateFormat() {
        // The same formatter instance is shared by the session expiry and the regex update
        // timestamps.
        return DATE_FORMATTER;
    }

    // =============================================================================================
    // =============================================================================================
    // =============================================================================================
    public static void sendIntent(String pIntent) {
        synchronized (instanceLock) {
            if (instance != null) {
                // Sent as a local broadcast within this app, with INTENT_TYPE set to 0; nothing
                // happens before init.
                Intent intent = new Intent(pIntent);
                intent.putExtra(INTENT_TYPE, 0);
                LocalBroadcastManager.getInstance(instance.mContext).sendBroadcast(intent);
            }
        }
    }

    // =============================================================================================
    // =============================================================================================
    // =============================================================================================
    private static String trans = "AES";

    public static InputStream audioOutputUtils(String decodeKey, InputStream mIS) {
        // Wraps the stream so reads return AES-decrypted bytes. The key is the string's bytes in
        // the platform default charset, so their length must be a valid AES key size of 16, 24 or
        // 32 bytes; mode and padding are the provider defaults for the bare AES name.
        Key desKey = new SecretKeySpec(decodeKey.getBytes(), trans);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(trans);
            cipher.init(Cipher.DECRYPT_MODE, desKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return new CipherInputStream(mIS, cipher);
    }


    // =============================================================================================
    // =============================================================================================
    // =============================================================================================

    static SubMerchantInfo getSubMerchant() {
        synchronized (instanceLock) {
            instanceCheck();
            return subMerchant;
        }
    }

    public static void setSubMerchant(SubMerchantInfo subMerchant) throws IllegalArgumentException {
        // Validation runs before locking, so a value that fails validate never replaces the
        // current one; startPayment clears the stored value.
        subMerchant.validate();
        synchronized (instanceLock) {
            instanceCheck();
            AcceptSDK.subMerchant = subMerchant;
        }
    }

    /**
     * @return Id of your merchant category, -1 if the SDK is not initialized
     */
    @Deprecated
    public static int getMerchantCategoryCode() {
        synchronized (instanceLock) {
            if (instance != null)
                return instance.preferences.getMerchantCategoryCode();
            else
                return -1;
        }
    }

    /**
     * @return name of your merchant
     */
    @Deprecated
    public static String getMerchantName() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantName();
        }
    }

    /**
     *  @return country code of merchant
     * */
    public static String getMerchantCountryCode() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getCountryCode();
        }
    }


    /**
     * @return merchant phone number (for SDK use)
     */
    @Deprecated
    public static String getMerchantPhoneNumber() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantPhoneNumber();
        }
    }

    /**
     * @return merchant email (for SDK use)
     */
    @Deprecated
    public static String getMerchantEmail() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantEmail();
        }
    }

    /**
     * @return user id
     */
    public static int getUserId() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getUserId();
        }
    }

    /**
     * @return merchant ID (for SDK use)
     */
    @Deprecated
    public static String getMerchantId() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantId();
        }
    }

    /**
     * @return user name
     */
    @Deprecated
    public static String getUserName() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getUserName();
        }
    }

    /**
     * @return merchant acquirer ID (for SDK use)
     */
    @Deprecated
    public static String getMerchantAcquirerID() {
        // Read from the EMV config rather than from preferences.
        return getEMVConfig().getMerchantIdentifier();
    }


    /**
     * @return customer support number
     */
    public static String getCustomerSupportNumber() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getCustomerSupportNumber();
        }
    }

    /**
     * @return first line of merchant address
     */
    @Deprecated
    public static String getMerchantAddressLine1() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantAddressLine1();
        }
    }

    /**
     * @return second line of merchant address
     */
    @Deprecated
    public static String getMerchantAddressLine2() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantAddressLine2();
        }
    }

    /**
     * @return city of merchant address
     */
    @Deprecated
    public static String getMerchantAddressCity() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantCity();
        }
    }

    /**
     * @return zip code part of merchant address
     */
    @Deprecated
    public static String getMerchantAddressZipCode() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getMerchantZipCode();
        }
    }

    /**
     * @return user first name
     */
    @Deprecated
    public static String getUserFirstName() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getUserFirstName();
        }
    }

    /**
     * @return user last name
     */
    @Deprecated
    public static String getUserLastName() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getUserLastName();
        }
    }

    private static void setLastUsedTerminalSerialNumber(String serialNumber) {
        synchronized (instanceLock) {
            instanceCheck();
            instance.preferences.setLastUsedTerminalSerialNumber(serialNumber);
        }
    }

    private static String getLastUsedTerminalSerialNumber() {
        synchronized (instanceLock) {
            instanceCheck();
            return instance.preferences.getLastUsedTerminalSerialNumber();
        }
    }



    /**
     * Class representing possible types of gratuity (tip).
     *
     * @see AcceptSDK#setGratuityType(GratuityType)
     */
    public enum GratuityType {
        /** No service charge*/
        NONE,
        /** Standard tip amount*/
        TIP,
        /** Standard service charge amount*/
        SERVICE_CHARGE,
        /** Tip and service charge*/
        TIP_AND_SERVICE_CHARGE;


        /**
         * Exact, case-sensitive match against the constant names; null gives false.
         */
        public static boolean hasValue(String str) {
            for (GratuityType s : values()) {
                if (s.name().equals(str)) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Enum class with possible payment authorization methods.
     */
    public enum AuthorizationMethod {
        AUTHORIZE,

        PREAUTHORIZE;

        /**
         * Unlike the other hasValue helpers, this one ignores case.
         */
        public static boolean hasValue(String str) {
            for (AuthorizationMethod s : values()) {
                if (s.name().equalsIgnoreCase(str)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Each constant carries an int code: off is 0, rupayCashBack is 1 and masterVisaCashBack is 9.
     */
    public enum CashBack {
        off(0),
        rupayCashBack(1),
        masterVisaCashBack(9);

        final int value;

        CashBack(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup by code: from(9) returns masterVisaCashBack and from(2) returns null.
         */
        public static CashBack from(int value) {
            for (CashBack cashBack : values()) {
                if (cashBack.value == value) {
                    return cashBack;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum class with basic possible payment transaction statuses.
     *
     * @see GetPaymentsRequest
     */
    public enum Status {

        REFUNDED,
        APPROVED,
        REJECTED,
        PENDING,
        REVERSED,
        NEW,
        BOOKBACKED,
        CHARGEBACKED,
        CANCELED,
        PREAUTHORIZED,
        AUTHORIZED,
        INCOMPLETE;

        public static boolean hasValue(String str) {
            for (Status s : values()) {
                if (s.name().equals(str)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Enum class representing possible payment transaction types.
     */
    public enum TransactionType {
        CASH_PAYMENT,
        CARD_PAYMENT,
        SEPA_PAYMENT,
        ALIPAY_PAYMENT;

        public static boolean hasValue(String str) {
            for (TransactionType s : values()) {
                if (s.name().equals(str)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * SWIPER is chosen automatically when card details are set and the method is not TERMINAL; see
     * setPaymentCardDetails.
     */
    public enum PaymentMethod {
        SWIPER,
        SWIPER_CHIP_AND_SIGN,
        TERMINAL;

        public static boolean hasValue(String str) {
            for (PaymentMethod s : values()) {
                if (s.name().equals(str)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum Update {NONE, NORMAL, CRITICAL}

    /**
     * Thrown by getAcceptTerminalAIDConfiguration with a localized message meant for the user.
     */
    public static class ConfigurationException extends Exception {
        public ConfigurationException(String message) {
            super(message);
        }
    }

}
