/*
 * Collects the outcome of an SDK operation as a Code, an accumulated message and optional detail
 * objects. Callers in the package record the outcome through handleResponse, which maps the HTTP
 * status and, for 422, the API error body, or through fail, success and cancel. fail is also
 * reached from parsePaymentErrors, which feeds a JSON error into the same code mapping as a 422
 * body. The code and message are shared state that several of these calls can touch in turn, so
 * later calls may overwrite the code while most of them extend the message. Public readers such as
 * isSuccess, getCode, getMessage, getDescription and getEvlabexError only read that state.
 */
package de.evlabex.accept.sdk;

import android.content.res.Resources;
import android.text.TextUtils;

import de.evlabex.accept.sdk.model.WCDCode;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * <b>ApiResult</b> is a helper class which represents the result of performed operations.
 */
public class ApiResult {

    private static final String NEED_UPDATE = "NEED_UPDATE";

    private static final String HEADER_APP_VERSION = "X-MOBILE-APPLICATION-VERSION";

    /**
     * Written by the constructor, fail, cancel and success, but isSuccess does not read it; it
     * appears only in toDebugString.
     */
    private boolean mSuccess = false;

    /**
     * Stays null until handleResponse runs, so isOkStatus returns false and the description
     * sections leave out HTTP data for results that never saw a response.
     */
    private StatusCode mStatusCode;

    /**
     * Created by handleResponse on 422 or by parsePaymentErrors; setCodeFromApi reads it, so it
     * must be assigned before that method runs.
     */
    private ApiErrorResponse mApiResponse;

    /**
     * Set only by parseWDErrors; when non-null it takes precedence in getEvlabexError.
     */
    private WDErrorResponse mWDResponse;

    private String mStack = "";

    /**
     * Most failure paths append to this message rather than replace it, so it can hold text from
     * more than one step; 401, the EvlabexError failure and a null stack-trace constructor
     * argument are the exceptions.
     */
    private String mMessage = "";

    /**
     * Starts as Cancelled, so a result that never reaches success or fail reads as cancelled and
     * isSuccess returns false.
     */
    private Code mCode = Code.Cancelled;

    /**
     * Set only through setResult; the object is stored as given.
     */
    private Object result;

    /**
     * <b>Code</b> helps to distinguish all possible error cases and success as well
     */
    public enum Code {
        Ok,
        Cancelled,
        Network,
        NetworkTimeOut,
        Unexpected,
        IllegalArguments,
        ServerDeploy,
        Unauthorized,
        ValidationError,
        SMSError,
        NoSMSGatewayError,
        EvlabexError,
        MerchantDisabled,
        MerchantLimitExceeded,
        ReverseRejected,
        RefundRejected,
        ItemsNotSet,
        CurrencyNotSet,
        ItemLessThanZero,
        TransactionTypeNotSet,
        SignatureNotSet,
        CardDataNotSet,
        TipLessThanZero,
        InternalServerError,
        EmailError,
        ParameterIsNull,
        PaymentMethodNotSet,
        TerminalConfigurationUploadFailed,
        IncorrectPIN,
        InsufficientFunds,
        FailureConfigDownload,
        CashbackDisabledMerchant,
        CashbackPaymentError,
        SchemeNotSupported
    }

    /**
     * <b>Fail</b> helps to distinguish all possible error cases
     */
    public enum Fail {
        Network,
        Unexpected,
        IllegalArguments,
        EvlabexError,
        ReverseRejected,
        RefundRejected,
        ItemsNotSet,
        CurrencyNotSet,
        ItemLessThanZero,
        TransactionTypeNotSet,
        SignatureNotSet,
        CardDataNotSet,
        TipLessThanZero,
        ParameterIsNull,
        PaymentMethodNotSet,
        NetworkTimeOut,
        IncorrectPIN,
        InsufficientFunds,
        CashbackDisabledMerchant,
        SchemeNotSupported
    }

    /* default constructor */
    public ApiResult() {
        this.mCode = Code.Cancelled;
    }

    /**
     * Field initializers still run, so mSuccess is false and the message and stack are empty
     * strings; only the code differs from the default constructor.
     */
    public ApiResult(Code code) {
        super();
        this.mCode = code;
    }

    /**
     * Creates an instance of ApiResult
     *
     * @param code       an operation result or error code
     * @param isSuccess  true if the operation has been successful
     * @param errorMsg   a detailed error message
     * @param stackTrace a stackTrace included on error
     */
    public ApiResult(Code code, boolean isSuccess, String errorMsg, String stackTrace) {
        // Message and stack are stored as given and replace the empty defaults, so later failure
        // calls append to errorMsg.
        this.mSuccess = isSuccess;
        this.mStack = stackTrace;
        this.mMessage = errorMsg;
        this.mCode = code;
    }

    /* package */
    boolean handleResponse(HttpResponse response, String data) {
        // Records the status before mapping it, so getStatusCode and isOkStatus reflect this
        // response even when the switch leaves the code unchanged.
        mStatusCode = new StatusCode(response.getStatusLine().getStatusCode(),
                response.getStatusLine().getReasonPhrase());

        switch (mStatusCode.getCode()) {
            case HttpStatus.SC_NOT_FOUND: //404
                mCode = Code.IllegalArguments;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_illegalarguments_404);
                break;
            case HttpStatus.SC_FORBIDDEN: //403
                mCode = Code.Unauthorized;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_unauthorized_403);
                break;
            case HttpStatus.SC_SERVICE_UNAVAILABLE: // 503
                mCode = Code.ServerDeploy;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_serverdeploy_503);
                break;
            case HttpStatus.SC_UNAUTHORIZED: // 401
                // 401 is the only status here that clears any earlier message instead of appending
                // to it.
                mMessage = "";
                mCode = Code.Unauthorized;
                break;
            case HttpStatus.SC_UNPROCESSABLE_ENTITY: // 422
                // A 422 always gets a fresh error object, even when data is null; in that case
                // nothing is parsed and mCode keeps its previous value.
                mApiResponse = new ApiErrorResponse();
                if (data != null) {
                    mApiResponse.parseErrors(data);
                    setCodeFromApi();
                }
                break;
            case HttpStatus.SC_INTERNAL_SERVER_ERROR: // 500
                mCode = Code.InternalServerError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_internalservererror_500);
                break;
            // Other statuses, including 2xx, leave mCode and mMessage untouched, so a 200 response
            // still reads Cancelled until success() is called.
            default:
                break;
        }
        // The return value is true on every path and carries no information about the status.
        return true;
    }

    private void setCodeFromApi() {
        int code;
        try {
            // A code that is not an integer falls back to ApiErrorResponse.VALIDATION_ERROR, which
            // must itself parse as an integer or this method throws.
            code = Integer.parseInt(mApiResponse.getCode());
        } catch (NumberFormatException toLib) {
            code = Integer.parseInt(ApiErrorResponse.VALIDATION_ERROR);
        }

        // Each listed API code sets its own Code and appends a localized message; unlisted codes
        // fall to the default branch.
        switch (code) {
            case -201:
                mCode = Code.MerchantDisabled;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantdisabled);
                break;
            case -202:
                mCode = Code.MerchantLimitExceeded;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantlimitexceeded);
                break;
            case -300:
                mCode = Code.ValidationError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_validation);
                break;
            case -400:
                mCode = Code.SMSError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smserror);
                break;
            case -401:
                mCode = Code.NoSMSGatewayError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smsgatewayerror);
                break;
            case -402:
                mCode = Code.EmailError;
                mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_invalidemail);
                break;
            // cashback error codes
            case -701:
            // For -701 through -706 the message comes from the server text, not from resources, so
            // it is appended exactly as parsed.
            case -702:
            case -703:
            case -704:
            case -705:
            case -706:
                mCode = Code.CashbackPaymentError;
                mMessage += mApiResponse.getMessage();
                break;
            case 27000:
                // Code 27000 is mapped only while a cash-back item is set; otherwise nothing
                // changes and mCode keeps its earlier value.
                if (AcceptSDK.getCashBackItem() != null) {
                    mCode = Code.CashbackDisabledMerchant;
                    mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_feature_not_available);
                }
                break;
            case -709:
                mCode = Code.SchemeNotSupported;
                mMessage += AcceptSDK.getContext().getString(R.string.acceptsdk_api_scheme_not_supported);
                break;
            // The default branch changes the code only when the API sent its own text. Empty text
            // or the resource's unknown-error text leaves mCode as it was, for example Cancelled
            // on a fresh result.
            default: {
                // when API returns other message than the one in resources file
                String tmp = mApiResponse.getMessage();
                // getMessage must return non-null here, because isEmpty is called on it directly.
                if (!tmp.isEmpty() && !tmp.equals(AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown))) {
                    mCode = Code.EvlabexError;
                    mMessage += mApiResponse.getMessage();
                }
            }
            break;
        }
    }

    /* package */
    void parsePaymentErrors(JSONObject data) {
        // Replaces any earlier API error. The code is remapped only when parsing found errors, so
        // an error-free payload leaves mCode as before.
        mApiResponse = new ApiErrorResponse();
        mApiResponse.parsePaymentErrors(data);
        if (mApiResponse.hasErrors()) {
            setCodeFromApi();
        }
    }

    /* package */
    void parseWDErrors(String data) {
        // Only stores the parsed WD error; mCode and mMessage stay as they are, and the object is
        // used later by getEvlabexError and the description methods.
        mWDResponse = new WDErrorResponse();
        mWDResponse.parseErrors(data);
    }

    /* package */
    void cancel() {
        // Only an Ok code is reset. A failure code already set is kept, so cancelling after fail
        // still reports the failure reason.
        if (mCode == Code.Ok) {
            // When try to cancel after success code has been set
            mCode = Code.Cancelled;
        }
        mSuccess = false;
    }

    /* package */
    void fail(Fail reason, String stackTrace) {
        // A null trace keeps the previously stored stack instead of clearing it.
        if (stackTrace != null) {
            mStack = stackTrace;
        }
        fail(reason);
    }

    /* package */
    void fail(Fail reason) {
        mSuccess = false;
        // Each reason sets the Code of the same name and most append a resource string to any
        // earlier message, so after fail(Network) then fail(IllegalArguments) the message holds
        // both texts and the code is IllegalArguments.
        if (reason.equals(Fail.Network)) {
            mCode = Code.Network;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_network);
        } else if (reason.equals(Fail.NetworkTimeOut)) {
            mCode = Code.NetworkTimeOut;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_network_timeout);
        } else if (reason.equals(Fail.Unexpected)) {
            mCode = Code.Unexpected;
            // Unexpected adds its generic text only when no message exists yet, so a more specific
            // earlier message is kept unchanged.
            if (TextUtils.isEmpty(mMessage)) {
                mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_unexpected);
            }
        } else if (reason.equals(Fail.IllegalArguments)) {
            mCode = Code.IllegalArguments;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_illegalarguments);
        } else if (reason.equals(Fail.IncorrectPIN)) {
            mCode = Code.IncorrectPIN;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_incorrect_pin);
        } else if (reason.equals(Fail.InsufficientFunds)) {
            mCode = Code.InsufficientFunds;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_insufficient_funds);
        } else if (reason.equals(Fail.EvlabexError)) {
            mCode = Code.EvlabexError;
            // This branch replaces the message instead of appending to it. It uses the API's own
            // text unless no API response exists or the text equals the unknown-error resource,
            // and then falls back to a generic string.
            if (mApiResponse != null && !AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown).equals(mApiResponse.getMessage())) {
                mMessage = mApiResponse.getMessage();
            } else {
                mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_wirecarderror);
            }
        } else if (reason.equals(Fail.ReverseRejected)) {
            mCode = Code.ReverseRejected;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_reverserejected);
        } else if (reason.equals(Fail.RefundRejected)) {
            mCode = Code.RefundRejected;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_refundrejected);
        } else if (reason.equals(Fail.ItemsNotSet)) {
            mCode = Code.ItemsNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_itemsnotset);
        } else if (reason.equals(Fail.CurrencyNotSet)) {
            mCode = Code.CurrencyNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_currencynotset);
        } else if (reason.equals(Fail.ItemLessThanZero)) {
            mCode = Code.ItemLessThanZero;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_itemlessthanzero);
        } else if (reason.equals(Fail.TransactionTypeNotSet)) {
            mCode = Code.TransactionTypeNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_transactiontypenotset);
        } else if (reason.equals(Fail.SignatureNotSet)) {
            mCode = Code.SignatureNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_signaturenotset);
        } else if (reason.equals(Fail.CardDataNotSet)) {
            mCode = Code.CardDataNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_carddatanotset);
        } else if (reason.equals(Fail.TipLessThanZero)) {
            mCode = Code.TipLessThanZero;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_tiplessthanzero);
        } else if (reason.equals(Fail.ParameterIsNull)) {
            mCode = Code.ParameterIsNull;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_acceptisnull);
        } else if (reason.equals(Fail.PaymentMethodNotSet)) {
            mCode = Code.PaymentMethodNotSet;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_paymentmethodset);
        } else if (reason.equals(Fail.CashbackDisabledMerchant)) {
            mCode = Code.CashbackDisabledMerchant;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_feature_not_available);
        } else if (reason.equals(Fail.SchemeNotSupported)) {
            mCode = Code.SchemeNotSupported;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_scheme_not_supported);
        } else {
            // Reasons without a branch, such as Fail.ItemsNotSet's neighbours not listed above,
            // end up as Unexpected and append the generic text.
            mCode = Code.Unexpected;
            mMessage += AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_result_fail_unexpected);
        }
    }

    /* package */
    void success() {
        // Forces Ok even after an earlier failure, but leaves the accumulated message in place.
        mSuccess = true;
        mCode = Code.Ok;
    }

    /* package */
    boolean isOkStatus() {
        if (mStatusCode == null) {
            return false;
        }
        // Accepts 200 through 299: 204 gives true, 300 gives false.
        return mStatusCode.getCode() >= HttpStatus.SC_OK &&
                mStatusCode.getCode() < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    /**
     * Returns the current status code as a helper class
     */
    StatusCode getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns the error response from the API
     */
    ApiErrorResponse getApiErrorResponse() {
        return mApiResponse;
    }

    /**
     * Returns the evlabex error or null if not set.
     */
    WDErrorResponse getWDErrorResponse() {
        return mWDResponse;
    }

    String getStack() {
        return mStack;
    }

    /**
     * Indicates if the operation has been successful or not.
     */
    public boolean isSuccess() {
        // Success is judged only from the code, so a result built with isSuccess true but a non-Ok
        // code still returns false.
        return mCode == Code.Ok;
    }

    /**
     * Returns an operation code
     **/
    public Code getCode() {
        return mCode;
    }

    /**
     * Returns a message describing the Code
     **/
    public String getMessage() {
        return mMessage;
    }

    /**
     * A more detailed description of ApiResult
    **/
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append(" Code: " + mCode);
        sb.append(" Message: " + mMessage);
        // Sections are added only for data that exists, so a result that never got a response
        // prints just the code and message.
        if (mStatusCode != null) {
            sb.append("\nHttp status: " + mStatusCode.getCode() + ", ");
            sb.append("Http description: " + mStatusCode.getDescription() + ", ");
        }
        // API details appear only when errors were parsed; an empty 422 error object is left out.
        if (mApiResponse != null && mApiResponse.hasErrors()) {
            sb.append("\nApi errors: " + mApiResponse.hasErrors() + ", ");
            sb.append("Api error code: " + mApiResponse.getCode() + ", ");
            sb.append("Api error message body: " + mApiResponse.getMessageBody() + ", ");
            sb.append("Api error hint message: " + mApiResponse.getMessage() + ", ");
        }
        if (mWDResponse != null) {
            sb.append("\nEvlabex error code: " + mWDResponse.getCode() + ", ");
            sb.append("Evlabex error message: " + mWDResponse.getMessage() + ", ");
            sb.append("Evlabex error type: " + mWDResponse.getType() + ", ");
            sb.append("Evlabex error advice: " + mWDResponse.getAdvice() + ", ");
            sb.append("Evlabex Guwid: " + mWDResponse.getGuwid());
            sb.append("Evlabex timestamp: " + mWDResponse.getTimestamp() + ", ");
        }
        // TextUtils.isEmpty also treats a null stack, which the four-argument constructor can
        // store, as absent.
        if (!TextUtils.isEmpty(mStack)) {
            sb.append("\nStack trace: " + mStack);
        }
        return sb.toString();
    }

    private String mapToString(String errorCode) {
        if (AcceptSDK.getContext() == null || AcceptSDK.getContext().getResources() == null) {
            return null;
        }
        Resources res = AcceptSDK.getContext().getResources();
        int resID = res.getIdentifier("acceptsdk_code_" + errorCode, "string", AcceptSDK.getContext().getPackageName());
        String stringResource;
        if (resID == 0) {
            stringResource = "";
        } else {
            stringResource = AcceptSDK.getContext().getResources().getString(resID);
        }
        return stringResource;
    }

    /**
     * The default string representation of an ApiResult.
     *
     * @deprecated use {@link ApiResult#getDescription()} instead.
     * @return concise representation of ApiResult.
     */
    @Override
    @Deprecated
    public String toString() {
        // Uses isSuccess(), so the printed flag follows mCode and not mSuccess.
        String success = " Success: " + isSuccess();
        String code = " Code: " + mCode;
        String message = " Message: " + mMessage + "\n";

        return "ApiResult:: " + success + code + message;
    }

    /**
     * The default debug string representation of an ApiResult.
     *
     * @deprecated use {@link ApiResult#getDescription()} instead.
     * @return debug representation of ApiResult.
     */
    @Deprecated
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Full ApiResult:: ");
        sb.append(" Success: " + isSuccess());
        sb.append(" Code: " + mCode);
        sb.append(" Message: " + mMessage + "\n");
        if (mStatusCode != null) {
            sb.append("HttpStatus code: " + mStatusCode.getCode() + ", ");
            sb.append("HttpStatus description: " + mStatusCode.getDescription() + ", ");
        }
        // Unlike toString this prints the raw mSuccess flag, which can differ from the "Success"
        // value above it.
        sb.append("is Success: " + mSuccess + ", ");
        sb.append("Hint Messages: " + mMessage + ", ");
        if (mApiResponse != null && mApiResponse.hasErrors()) {
            sb.append("Api errors: " + mApiResponse.hasErrors() + ", ");
            sb.append("Api error code: " + mApiResponse.getCode() + ", ");
            sb.append("Api error message body: " + mApiResponse.getMessageBody() + ", ");
            sb.append("Api error hint message: " + mApiResponse.getMessage() + ", ");
        }
        if (mWDResponse != null) {
            sb.append("WD error code: " + mWDResponse.getCode() + ", ");
            sb.append("WD error message: " + mWDResponse.getMessage() + ", ");
            sb.append("WD error type: " + mWDResponse.getType() + ", ");
            sb.append("WD error advice: " + mWDResponse.getAdvice() + ", ");
            sb.append("WD Guwid: " + mWDResponse.getGuwid());
            sb.append("WD timestamp: " + mWDResponse.getTimestamp() + ", ");
        }
        return sb.toString();
    }

    /**
    * Returns the internal Evlabex error code or null if not set.
    *
    * @return an WCDCode with the internal Evlabex error code.
    */
    public WCDCode getEvlabexError() {
        // first check if returned as API error
        WCDCode error = null;
        // When a WD response exists its code is returned even if that is null, so the API-derived
        // value is used only when mWDResponse is null.
        if (mCode == Code.EvlabexError && mApiResponse != null) {
            // Only an API error reported as EvlabexError is converted; an unknown or non-numeric
            // code is ignored and leaves null.
            try {
                error = WCDCode.forValue(Integer.parseInt(mApiResponse.getCode()));
            } catch (IllegalArgumentException ignored) {}
        }

        // then check if returned as WD error
        return (mWDResponse == null) ? error : mWDResponse.getEvlabexError();
    }

    /**
     * Result in case of success. The content of result depends on transaction type.
     * For some transactions this field will be left null.
     *
     * @return the result object.
     */
    public Object getResult() {
        return result;
    }

    /**
     * Sets the result of an operation
     */
    public void setResult(Object result) {
        // Stores the reference without copying; getResult returns the same object.
        this.result = result;
    }
}
