/*
 * Lists payments through an authenticated GET, optionally paged and filtered by text, time window,
 * starting payment id, status and ordering. The constructors turn non-null arguments into query
 * parameters through addParams. They also remember the query and whether a status variant was
 * used, which getURI relies on to pick the plain list endpoint or the search endpoint.
 * parseResponse turns the JSON array into Payment objects and, when a query is set, keeps only the
 * payments that also match it locally.
 */
package de.evlabex.accept.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetPaymentsRequest extends CustomRequest<List<Payment>> {

    private static final String PARAM_PAGE = "page";
    private static final String PARAM_PAGE_SIZE = "per_page";
    private static final String PARAM_QUERY = "query";
    private static final String PARAM_SINCE = "since_timestamp";
    private static final String PARAM_UNTIL = "until_timestamp";
    private static final String PARAM_SINCE_PAYMENT = "since_id";
    private static final String PARAM_ORDER_BY = "order_by";
    private static final String PARAM_ORDER = "order";
    private static final String PARAM_STATUS = "state";

    private boolean statusFilter;
    private String query = "";

    /**
     * The status variant sets statusFilter even for a null status, so it always targets the search
     * endpoint.
     */
    GetPaymentsRequest(Integer page, Integer pageSize, final String query,
                       final AcceptSDK.Status status,
                       final Long since,
                       final Long until,
                       final String sincePayment,
                       final String orderBy,
                       final String order) {
        super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
        addGETParam(RequestParam.AUTH_TOKEN);

        addParams(page, pageSize, query, status, since, until, sincePayment, orderBy, order);
        this.query = query;
        this.statusFilter = true;

    }

    /**
     * Without a status, the search endpoint is used only when the query is non-empty.
     */
    GetPaymentsRequest(Integer page, Integer pageSize, final String query,
                       final Long since,
                       final Long until,
                       final String sincePayment,
                       final String orderBy,
                       final String order) {
        super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
        addGETParam(RequestParam.AUTH_TOKEN);

        addParams(page, pageSize, query, null, since, until, sincePayment, orderBy, order);
        this.query = query;

    }

    /**
     * Delegates with orderBy and order left null, so neither is sent.
     */
    GetPaymentsRequest(Integer page, Integer pageSize, final String query,
                       final Long since,
                       final Long until,
                       final String sincePayment) {
        this(page, pageSize, query, since, until, sincePayment, null, null);
    }

    /**
     * Shorthand that passes null for status, orderBy and order.
     */
    private void addParams(final Integer page,
                        final Integer pageSize,
                        final String query,
                        final Long since,
                        final Long until,
                        final String sincePayment) {
        addParams(page, pageSize, query, null, since, until, sincePayment, null, null);
    }

    private void addParams(final Integer page,
                           final Integer pageSize,
                           final String query,
                           final AcceptSDK.Status status,
                           final Long since,
                           final Long until,
                           final String sincePayment,
                           final String orderBy,
                           final String order) {
        // Each filter is added only when given; null numbers and empty strings produce no
        // parameter at all.
        if (page != null) {
            addGETParam(PARAM_PAGE, Integer.toString(page));
        }

        if (pageSize != null) {
            addGETParam(PARAM_PAGE_SIZE, Integer.toString(pageSize));
        }

        if (!TextUtils.isEmpty(query)) {
            addGETParam(PARAM_QUERY, query);
        }

        // since and until are milliseconds sent as whole seconds by integer division, e.g. 1500999
        // becomes "1500".
        if (since != null) {
            addGETParam(PARAM_SINCE, Long.toString(since / 1000L));
        }

        if (until != null) {
            addGETParam(PARAM_UNTIL, Long.toString(until / 1000L));
        }

        if (!TextUtils.isEmpty(sincePayment)) {
            addGETParam(PARAM_SINCE_PAYMENT, sincePayment);
        }
        if (orderBy != null) {
            addGETParam(PARAM_ORDER_BY, orderBy);
        }
        if (order != null) {
            addGETParam(PARAM_ORDER, order);
        }
        // Status is sent as its string form in lowercase, e.g. REFUNDED becomes "refunded".
        if (status != null) {
            addGETParam(PARAM_STATUS, status.toString().toLowerCase());
        }
    }

    protected void preExecuteRequest() {

    }

    @Override
    protected List<Payment> parseResponse(String response) throws JSONException, ParseException {
        List<Payment> payments = new ArrayList<Payment>();
        final JSONArray json = new JSONArray(response);

        // With an empty query every payment is kept; otherwise each one must also pass the local
        // match below.
        for (int i = 0; i < json.length(); i++) {
            final JSONObject jsonObject = json.getJSONObject(i);
            Payment payment = new Payment(jsonObject);
            if (TextUtils.isEmpty(query)) {
                payments.add(payment);
            } else if (validatePaymentForQuery(payment, query)) {
                payments.add(payment);

            }
        }
        return payments;
    }

    @SuppressLint("SimpleDateFormat")
    private boolean validatePaymentForQuery(Payment payment, String q) {
        String lowerQ = q.toLowerCase();
        String firstname = payment.getCardHolderFirstName();
        String lastname = payment.getCardHolderLastName();
        String amount = payment.getTotalAmount().toString();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
        String date = dateFormat.format(payment.getProcessUTC());

        if (firstname != null && firstname.toLowerCase().contains(lowerQ)) {
            return true;
        }

        if (lastname != null && lastname.toLowerCase().contains(lowerQ)) {
            return true;
        }

        if (amount.toLowerCase().contains(lowerQ.replace(",", "."))) {
            return true;
        }

        if (date.toLowerCase().contains(lowerQ)) {
            return true;
        }

        if (payment.getTransactionTypeString().contains(q) || q.contains(payment.getTransactionTypeString())) {
            return true;
        }

        return false;
    }

    /**
     * A non-empty query or a status filter selects the search endpoint; otherwise the plain
     * payment list is requested.
     */
    @Override
    protected String getURI() {
        if (TextUtils.isEmpty(query) && statusFilter == false) {
            return "payments.json";
        } else {
            return "payments/search.json";
        }
    }

}
