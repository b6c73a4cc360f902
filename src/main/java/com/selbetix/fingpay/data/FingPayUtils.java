/*
 * Builds the server endpoint URLs used by the payment screens by joining one base address with
 * fixed path tags. The base comes from the fingpay.baseUrl system property, read once when the
 * class loads, with a built-in default otherwise. Each getter returns baseUrl followed by its tag,
 * and a few append an id or dates as further path segments.
 */
package com.selbetix.fingpay.data;

public class FingPayUtils {

    /** Setting fingpay.baseUrl points the screens at another server. */
    public static final String baseUrl = System.getProperty("fingpay.baseUrl", "https://payments.example/fpaepsservice/");
    /**
     * Tags carry no leading slash, so baseUrl must end with '/'; a property value without it would
     * run straight into the tag, for example ending in service followed directly by
     * auth/authenticate/login.
     */
    public static final String loginUrlTag = "auth/authenticate/login";
    public static final String devRegUrlTag = "api/posdevice/saveDeviceInfo";

    public static final String appSessionCheckerTag = "auth/authenticate/sessionCheck";

    //aeps api url
    public static final String aepsTransUrlTag = "api/aadhaarPay/pay";
    public static final String cdUrlTag = "api/CashDeposit/deposit";
    public static final String cwUrlTag = "api/cashWithdrawal/withdrawal";
    public static final String beUrlTag = "api/balanceInquiry/getBalance";
    public static final String banksListUrlTag = "api/bankdata/bank/";
    public static final String paymentTypeTag = "api/constant/auth2_0ConstantData/";

    public static final String historyTag = "api/transactionHistory/aadhaarPayHistory/";
    /**
     * These two start with '&' and are shaped as query-string fragments, unlike the path segments
     * the history getters build.
     */
    public static final String fromTag = "&fromDate=";
    public static final String toTag = "&toDate=";

    //upi api url
    public static final String collectPayTag = "api/upi/collect";
    public static final String qrPayServiceTag = "api/upiqr/collect";
    /**
     * The status-check and refund paths sit under fingpay/ rather than api/, but still hang off
     * the same baseUrl.
     */
    public static final String statusCheckUrlTag = "fingpay/transactionStatusCheckServiceV2";
    public static final String refundUrlTag = "fingpay/upiRefundRequestServiceV2";
    public static final String upiTransHistoryUrlTag = "api/transactionHistory/UPIHistory/";
    public static final String aepsHistoryTag = "api/transactionHistory/withdrawalHistory/";
    public static final String logoutTag = "auth/authenticate/logout";

    public static final String irisTransUrl = "api/IRISServices/withdrawal";

    public static String getLoginUrl() {
        return baseUrl + loginUrlTag;
    }

    public static String getDeviceRegUrl() {
        return baseUrl + devRegUrlTag;
    }

    public static String getAepsTransactionUrl() {
        return baseUrl + aepsTransUrlTag;
    }

    public static String getIrisTransUrl() {
        return baseUrl + irisTransUrl;
    }

    public static String getCwUrl() {
        return baseUrl + cwUrlTag;
    }

    public static String getCdUrl() {
        return baseUrl + cdUrlTag;
    }

    public static String getBeUrl() {
        return baseUrl + beUrlTag;
    }

    /**
     * The numeric id becomes the last path segment: merchantId 42 gives baseUrl +
     * api/bankdata/bank/42.
     */
    public static String getBanksUrl(int merchantId) {
        return baseUrl + banksListUrlTag + merchantId;
    }

    /**
     * Same pattern with the id as final segment: id 2 yields baseUrl +
     * api/constant/auth2_0ConstantData/2.
     */
    public static String getPaymentTypeUrl(int id) {
        return baseUrl + paymentTypeTag + id;
    }

    public static String getCollectPayUrl() {
        return baseUrl + collectPayTag;
    }

    public static String getQrPayServiceUrl() {
        return baseUrl + qrPayServiceTag;
    }

    public static String getStatusCheckUrl() {
        return baseUrl + statusCheckUrlTag;
    }

    public static String getRefundUrl() {
        return baseUrl + refundUrlTag;
    }

    /**
     * Path order is from date, to date, then merchant id, unlike the parameter order. Values are
     * joined without encoding, so a '/' inside a date adds extra path segments.
     */
    public static String getHistoryUrl(String merchantId, String fromDate, String toDate) {
        return baseUrl + historyTag + fromDate + "/" + toDate + "/" + merchantId;
    }

    /**
     * Uses the same segment order as getHistoryUrl, from date, to date, then merchant id, with no
     * encoding, so F, T and M give baseUrl + api/transactionHistory/UPIHistory/F/T/M.
     */
    public static String getUpiHistoryUrl(String merchantId, String fromDate, String toDate) {
        return baseUrl + upiTransHistoryUrlTag + fromDate + "/" + toDate + "/" + merchantId;
    }

    /**
     * Also orders segments as from date, to date, merchant id, regardless of parameter order.
     */
    public static String getAepsHistoryUrl(String merchantId, String fromDate, String toDate) {
        return baseUrl + aepsHistoryTag + fromDate + "/" + toDate + "/" + merchantId;
    }

    public static String getSessionCheckUrl() {
        return baseUrl + appSessionCheckerTag;
    }

    public static String getLogoutUrl() {
        return baseUrl + logoutTag;
    }

}
