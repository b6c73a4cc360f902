package standin.accept;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the card-payment backend that the SDK de.evlabex.accept.sdk talks to (it cannot be had here): a small
 * HTTP server on loopback serving the endpoints the SDK calls, the api/v2 ones (forms and multipart, access_token,
 * client_info) and the api/v3 ones (parameters in the query string, a PUT's in a form body). It keeps its state in
 * memory: one API client (id "accept-example", secret "accept-example-secret"), one merchant with one user (user
 * "merchant@example.com", password "merchant-pass-1", phone "+4930123456", external id "M-1001"), OAuth2
 * password-grant tokens with expiry, payments with their state, amount, items, tax, card data, receipts, reversals and
 * refunds, the app's custom data, the merchant's products, and per serial number the terminals that have asked for
 * their configuration.
 */
public class AcceptBackend {

    static final String CLIENT_ID = "accept-example", CLIENT_SECRET = "accept-example-secret";
    /** token lifetime in seconds */
    static final int TOKEN_TTL = 900;
    /** how long an approved payment may be reversed, in seconds; later it can only be refunded */
    static final int REVERSIBLE_FOR = 3600;

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {user, expiry ms}
    private final List<Map<String, Object>> payments = new ArrayList<>();
    private final Map<String, String> customData = new LinkedHashMap<>();
    private final List<String[]> products = new ArrayList<>();
    private final Map<String, Integer> terminals = new LinkedHashMap<>(); // serial -> terminal number
    private final Map<String, byte[]> files = new HashMap<>();
    private String base;
    private int nextPaymentId = 1;

    /** Starts the stand-in on the given loopback port (0: a free one) and returns its base URL. */
    public static String start(int port) throws IOException {
        AcceptBackend backend = new AcceptBackend();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.start();
        backend.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return backend.base;
    }

    AcceptBackend() {
        Map<String, Object> merchant = new LinkedHashMap<>();
        merchant.put("id", 501);
        merchant.put("name", "Example Bistro");
        merchant.put("currency", "EUR");
        merchant.put("currencies", Arrays.asList("EUR", "USD"));
        merchant.put("phone_number", "+4930987654");
        merchant.put("country_code", "DE");
        merchant.put("locale", "de");
        merchant.put("merchant_category_code", 5812);
        merchant.put("customer_support_phone_number", "+4930555000");
        merchant.put("address_1", "Hauptstrasse 1");
        merchant.put("address_2", "");
        merchant.put("zip_code", "10115");
        merchant.put("city", "Berlin");
        merchant.put("net_taxation", false);
        merchant.put("rksv_ready", false);
        merchant.put("rksv_initiated", false);
        merchant.put("wait_for_receipt_ms", 5000);
        merchant.put("refresh_receipt_freq_ms", 1000);
        merchant.put("service_charge", null);
        merchant.put("service_charge_tax", null);
        merchant.put("service_charge_fixed_amount", null);
        Map<String, Object> country = new LinkedHashMap<>();
        country.put("iso", "DE");
        country.put("iso3", "DEU");
        country.put("name", "GERMANY");
        country.put("printable_name", "Germany");
        country.put("tax_rates", Arrays.asList("0.19", "0.07", "0"));
        merchant.put("country", country);
        Map<String, Object> whiteLabel = new LinkedHashMap<>();
        whiteLabel.put("amount_lower_limit", 1);
        whiteLabel.put("amount_upper_limit", 500000);
        whiteLabel.put("service_charge_amount", "0.05");
        whiteLabel.put("service_charge_tax", "0.19");
        whiteLabel.put("tax_rates", Arrays.asList("0.19", "0.07", "0"));
        merchant.put("white_label_app", whiteLabel);
        merchant.put("terminal_id", "TID00001");
        merchant.put("cnp_merchant_identifier", "MID000000000501");
        merchant.put("cnp_terminal_type", 22);
        merchant.put("cnp_terminal_capabilities", "E0F8C8");
        merchant.put("cnp_terminal_additional_capabilities", "6000F0A001");
        merchant.put("cnp_transaction_category_code", "R");

        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", 7001);
        user.put("email", "merchant@example.com");
        user.put("external_id", "M-1001");
        user.put("first_name", "Erika");
        user.put("last_name", "Muster");
        user.put("phone_number", "+4930123456");
        user.put("password", "merchant-pass-1");
        user.put("merchant", merchant);
        users.put("merchant@example.com", user);

        customData.put("eft_recognition_regex", "^(67|5[06-8])");
        customData.put("eft_card_number_regex", "^[0-9]{12,19}$");
        customData.put("cc_card_number_regex", "^[0-9]{13,19}$");
        customData.put("cc_cardholder_regex", "^[A-Za-z .'-]{2,26}$");

        products.add(new String[]{"1", "Espresso", "2.20", "EUR", "4000000000011", "EAN13", "19", "P-ESP"});
        products.add(new String[]{"2", "Croissant", "1.80", "EUR", "4000000000028", "EAN13", "7", "P-CRO"});
        products.add(new String[]{"3", "Orange juice", "3.50", "EUR", "4000000000035", "EAN13", "19", "P-OJ"});
    }

    // ---------------------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Object[] reply;
        try {
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(1),
                        parseQuery(ex.getRequestURI().getRawQuery()), readForm(ex));
            }
        } catch (RuntimeException e) {
            reply = new Object[]{500, error("-300", String.valueOf(e))};
        }
        int status = (Integer) reply[0];
        byte[] body;
        String type = "application/json";
        if (reply[1] instanceof byte[]) {
            body = (byte[]) reply[1];
            type = reply.length > 2 ? (String) reply[2] : "application/octet-stream";
        } else {
            body = reply[1] == null ? new byte[0] : json.writeValueAsBytes(reply[1]);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object[] route(String method, String path, Map<String, List<String>> q, Map<String, List<String>> form)
            throws IOException {
        if (path.equals("oauth2/token") && method.equals("POST")) return token(form);
        if (path.startsWith("files/")) {
            byte[] file = files.get(path.substring(6));
            return file == null ? new Object[]{404, null} : new Object[]{200, file, path.endsWith(".csv") ? "text/csv" : "application/zip"};
        }
        if (path.equals("api/v3/user/reset_password.json") && method.equals("POST")) return resetPassword(q);
        if (path.equals("api/v3/user/forgot_external_id.json") && method.equals("POST")) {
            Map<String, Object> user = findUser("email", first(q, "email"));
            if (user == null) return new Object[]{404, error("-300", "unknown e-mail address")};
            return new Object[]{200, Collections.emptyMap()};
        }
        Map<String, Object> user = userForToken(firstOr(q, "access_token", first(form, "access_token")));
        if (user == null) return new Object[]{401, Collections.singletonMap("error", "invalid_token")};
        @SuppressWarnings("unchecked")
        Map<String, Object> merchant = (Map<String, Object>) user.get("merchant");
        Matcher m;
        if (path.equals("api/v2/user.json")) return new Object[]{200, userJson(user)};
        if (path.equals("api/v2/app_custom_datas.json")) {
            Map<String, String> out = new LinkedHashMap<>();
            List<String> keys = q.containsKey("keys[]") ? q.get("keys[]") : new ArrayList<>(customData.keySet());
            for (String key : keys) if (customData.containsKey(key)) out.put(key, customData.get(key));
            return new Object[]{200, out};
        }
        if (path.equals("api/v2/payments.json") && method.equals("POST")) return createPayment(merchant, form);
        if (path.equals("api/v2/payments.json") || path.equals("api/v2/payments/search.json")) return new Object[]{200, list(merchant, q)};
        if (path.equals("api/v2/payments/total_sums.json")) return totalSums(merchant, q);
        if (path.equals("api/v2/merchant/dep_report") && method.equals("POST")) return depReport(merchant);
        if (path.equals("api/v2/device_configuration.json")) return deviceConfiguration(merchant, q);
        if ((m = Pattern.compile("api/(v2|v3)/payments/([^/]+)/(reverse|refund)\\.json").matcher(path)).matches()) {
            return revert(find(merchant, m.group(2)), m.group(3).equals("reverse"), first(q, "note"), m.group(1).equals("v3"));
        }
        if ((m = Pattern.compile("api/(v2|v3)/payments/([^/]+)\\.json").matcher(path)).matches()) {
            Map<String, Object> p = find(merchant, m.group(2));
            if (p == null) return new Object[]{404, error("-300", "no such payment")};
            if (method.equals("GET")) return new Object[]{200, render(p)};
            return updatePayment(p, form);
        }
        if (path.equals("api/v3/user.json") && method.equals("PUT")) return changePassword(user, form);
        if ((m = Pattern.compile("api/v3/terminals/([^/]+)\\.json").matcher(path)).matches()) return terminal(merchant, m.group(1));
        if (path.equals("api/v3/cnp_firmware_version.json")) return firmware(first(q, "terminal_type"));
        if (path.equals("api/v3/merchant/product_list.json")) return productList();
        return new Object[]{404, error("-300", "no such endpoint: " + method + " " + path)};
    }

    // ---------------------------------------------------------------------------------------------- session

    private Object[] token(Map<String, List<String>> form) {
        if (!CLIENT_ID.equals(first(form, "client_id")) || !CLIENT_SECRET.equals(first(form, "client_secret"))) {
            return new Object[]{401, Collections.singletonMap("error", "invalid_client")};
        }
        Map<String, Object> user = users.get(first(form, "username"));
        if (!"password".equals(first(form, "grant_type")) || user == null
                || !user.get("password").equals(first(form, "password"))) {
            return new Object[]{401, Collections.singletonMap("error", "invalid_grant")};
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Object[]{user, System.currentTimeMillis() + TOKEN_TTL * 1000L});
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", token);
        out.put("token_type", "bearer");
        out.put("expires_in", TOKEN_TTL);
        return new Object[]{200, out};
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> userForToken(String token) {
        Object[] entry = token == null ? null : tokens.get(token);
        if (entry == null) return null;
        if ((Long) entry[1] < System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        entry[1] = System.currentTimeMillis() + TOKEN_TTL * 1000L; // each use keeps the session alive
        return (Map<String, Object>) entry[0];
    }

    private Map<String, Object> findUser(String key, String value) {
        for (Map<String, Object> user : users.values()) {
            if (value != null && value.equalsIgnoreCase(String.valueOf(user.get(key)))) return user;
        }
        return null;
    }

    private Object[] resetPassword(Map<String, List<String>> q) {
        Map<String, Object> user = q.containsKey("phone_number") ? findUser("phone_number", first(q, "phone_number"))
                : findUser("external_id", first(q, "external_id"));
        if (user == null) return new Object[]{404, error("-300", "unknown user")};
        return new Object[]{200, Collections.emptyMap()};
    }

    private Object[] changePassword(Map<String, Object> user, Map<String, List<String>> q) {
        String password = first(q, "user[password]");
        List<String> problems = new ArrayList<>();
        if (password == null || password.length() < 8) problems.add("is too short (minimum is 8 characters)");
        if (password != null && !password.equals(first(q, "user[password_confirmation]"))) problems.add("doesn't match confirmation");
        if (!problems.isEmpty()) {
            return new Object[]{422, Collections.singletonMap("errors", Collections.singletonMap("password", problems))};
        }
        user.put("password", password);
        return new Object[]{200, Collections.emptyMap()};
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> userJson(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>(user);
        out.remove("password");
        out.put("white_label_app", ((Map<String, Object>) user.get("merchant")).get("white_label_app"));
        return out;
    }

    // ---------------------------------------------------------------------------------------------- payments

    @SuppressWarnings("unchecked")
    private Object[] createPayment(Map<String, Object> merchant, Map<String, List<String>> form) {
        long amount;
        try {
            amount = Long.parseLong(firstOr(form, "payment[amount]", ""));
        } catch (NumberFormatException e) {
            return new Object[]{422, error("-300", "amount is not a number")};
        }
        String currency = firstOr(form, "payment[currency]", "");
        String type = firstOr(form, "payment[transaction_type]", "card_payment");
        Map<String, Object> limits = (Map<String, Object>) merchant.get("white_label_app");
        boolean zero = "null".equals(type) && amount == 0;
        if (!((List<String>) merchant.get("currencies")).contains(currency)) {
            return new Object[]{422, error("-300", "currency " + currency + " is not allowed")};
        }
        if (!zero && amount < ((Number) limits.get("amount_lower_limit")).longValue()) {
            return new Object[]{422, error("-300", "amount is too low")};
        }
        if (amount > ((Number) limits.get("amount_upper_limit")).longValue()) {
            return new Object[]{422, error("-202", "merchant limit exceeded")};
        }
        String uniqueId = firstOr(form, "payment[unique_id]", UUID.randomUUID().toString().replace("-", ""));
        if (find(merchant, uniqueId) != null) return new Object[]{422, error("-300", "unique_id is already used")};

        Map<String, Object> p = new LinkedHashMap<>();
        long now = System.currentTimeMillis() / 1000;
        p.put("id", nextPaymentId);
        p.put("tx_number", String.valueOf(nextPaymentId++));
        p.put("unique_id", uniqueId);
        p.put("merchant_id", merchant.get("id"));
        p.put("amount", amount);
        p.put("currency", currency);
        p.put("country_code", 276);
        p.put("transaction_type", type);
        p.put("tip", Long.parseLong(firstOr(form, "payment[tip]", "0")));
        p.put("tip_tax_rate", firstOr(form, "payment[tip_tax_rate]", "0.0"));
        p.put("net_taxation", "1".equals(first(form, "payment[net_taxation]")));
        p.put("service_charge_amount", Long.parseLong(firstOr(form, "payment[service_charge_amount]", "0")));
        p.put("service_charge_hidden", !"false".equals(first(form, "payment[service_charge_hidden]")));
        p.put("tax_hidden", "true".equals(first(form, "payment[tax_hidden]")));
        if (form.containsKey("payment[discount]")) p.put("discount", Double.parseDouble(first(form, "payment[discount]")));
        for (String key : new String[]{"note", "usage", "lat", "lng", "callback_url", "ali_consumerid", "device_type",
                "terminal_serial_number", "card_holder_first_name", "card_holder_last_name", "cnp_application_id",
                "cnp_application_label", "cnp_merchant_id", "cnp_terminal_id", "cnp_tvr", "cnp_tsi", "cnp_entry_mode",
                "cnp_transaction_certificate", "authorization_method"}) {
            if (form.containsKey("payment[" + key + "]")) p.put(key, first(form, "payment[" + key + "]"));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        List<String> prices = form.getOrDefault("payment[items][][gross_price]", Collections.emptyList());
        long tax = 0;
        for (int i = 0; i < prices.size(); i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            long price = Long.parseLong(prices.get(i));
            long quantity = Long.parseLong(form.get("payment[items][][quantity]").get(i));
            String rate = form.get("payment[items][][tax_rate]").get(i);
            item.put("note", form.get("payment[items][][note]").get(i));
            item.put("quantity", quantity);
            item.put("price", price);
            item.put("tax_rate", rate);
            double r = Double.parseDouble(rate);
            // what is paid for the item: its unit price less the discount, rounded, times the quantity
            long paid = Math.round(price * (1 - (p.containsKey("discount") ? (Double) p.get("discount") / 100 : 0))) * quantity;
            tax += Math.round((Boolean) p.get("net_taxation") ? paid * r : paid * r / (1 + r));
            items.add(item);
        }
        p.put("items", items);
        p.put("tax", tax);
        if (form.containsKey("payment[cashback_item][amount]")) {
            Map<String, Object> cashBack = new LinkedHashMap<>();
            cashBack.put("amount", first(form, "payment[cashback_item][amount]"));
            cashBack.put("note", first(form, "payment[cashback_item][note]"));
            p.put("cashback_item", cashBack);
        }
        String pan = first(form, "payment[card_number]");
        if (pan != null && pan.length() >= 10) {
            p.put("card_number", pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*")
                    + pan.substring(pan.length() - 4));
            p.put("card_type", pan.startsWith("4") ? "visa" : pan.startsWith("5") || pan.startsWith("2") ? "mastercard"
                    : pan.startsWith("3") ? "amex" : "maestro");
        }
        p.put("created_at_utc", now);
        p.put("processed_at_utc", now);
        p.put("reversible_until_utc", now + REVERSIBLE_FOR);
        p.put("reversals", new ArrayList<>());
        p.put("refunds", new ArrayList<>());
        p.put("expects_tc", false);
        p.put("guwid", "G" + UUID.randomUUID().toString().replace("-", "").substring(0, 19).toUpperCase());

        boolean card = type.equals("card_payment") || type.equals("credit_card") || type.equals("eft_card");
        if (type.equals("alipay") && firstOr(form, "payment[ali_consumerid]", "").isEmpty()) {
            reject(p, 30, "Format Error.");
        } else if ("1".equals(first(form, "payment[offline_decline]"))) {
            p.put("state", "canceled"); // recorded: the card declined it on the terminal
            p.put("technical_message", "declined offline by the card");
        } else if (card && pan == null && !form.containsKey("payment[cnp_raw_data][data_value]")
                && !form.containsKey("payment[raw_data][data_value]") && !form.containsKey("payment[card_encoded_data]")) {
            reject(p, 14, "Invalid card.");
        } else {
            p.put("state", "authorize".equals(first(form, "payment[authorization_method]")) ? "authorized" : "approved");
            p.put("authorization_code", String.format(Locale.US, "%06d", (Integer) p.get("id") * 7919 % 1000000));
            if (card && "1".equals(first(form, "payment[online_indicator]"))) {
                p.put("expects_tc", !"0".equals(first(form, "payment[expects_tc]")));
                // issuer response: 8A "00" approved, 91 issuer authentication data
                p.put("emvicc_data", "8A023030" + "910A" + p.get("guwid").toString().substring(1, 17) + "3030");
            }
        }
        storeSignature(p, form);
        payments.add(p);
        return new Object[]{201, render(p)};
    }

    /** A signature image sent with the payment is kept and served under files/. */
    private void storeSignature(Map<String, Object> p, Map<String, List<String>> form) {
        String png = first(form, "payment[signature]");
        if (png == null) return;
        String name = "signature-" + p.get("unique_id") + ".png";
        files.put(name, png.getBytes(StandardCharsets.ISO_8859_1));
        p.put("signature", Collections.singletonMap("url", base + "files/" + name));
    }

    private static void reject(Map<String, Object> p, int code, String message) {
        p.put("state", "rejected");
        p.put("error_code", code);
        p.put("technical_message", message);
    }

    private Object[] updatePayment(Map<String, Object> p, Map<String, List<String>> form) {
        boolean receipt = "true".equals(first(form, "payment[receipt_requested]"));
        String email = first(form, "payment[customer_email]"), phone = first(form, "payment[customer_phone]");
        if (receipt && email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Object[]{422, error("-402", "invalid e-mail")};
            p.put("customer_email", email);
        }
        if (receipt && phone != null) {
            if (!phone.matches("\\+?[0-9 ]{6,}")) return new Object[]{422, error("-400", "invalid phone number")};
            p.put("customer_phone", phone);
        }
        if (receipt) p.put("receipt_requested", true);
        if (form.containsKey("payment[cnp_transaction_certificate]")) {
            p.put("cnp_transaction_certificate", first(form, "payment[cnp_transaction_certificate]"));
        }
        if ("0".equals(first(form, "payment[expects_tc]"))) p.put("expects_tc", false);
        storeSignature(p, form);
        if ("0".equals(first(form, "payment[capture_action]"))) {
            if (!"authorized".equals(p.get("state"))) return new Object[]{422, error("-300", "payment is not capturable")};
            p.put("state", "approved");
            p.put("processed_at_utc", System.currentTimeMillis() / 1000);
        }
        return new Object[]{200, render(p)};
    }

    @SuppressWarnings("unchecked")
    private Object[] revert(Map<String, Object> p, boolean reverse, String note, boolean v3) {
        if (p == null) return new Object[]{404, error("-300", "no such payment")};
        Map<String, Object> view = render(p);
        boolean allowed = (Boolean) view.get(reverse ? "reversible" : "refundable");
        if (!allowed) {
            Map<String, Object> err = error("-300", "payment is not " + (reverse ? "reversible" : "refundable"));
            err.put("message", ((Map<String, Object>) err.get("errors")).get("message"));
            return new Object[]{422, err};
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("note", note);
        entry.put("created_at", System.currentTimeMillis() / 1000);
        entry.put("triggered_by", "merchant");
        entry.put("amount", p.get("amount"));
        ((List<Object>) p.get(reverse ? "reversals" : "refunds")).add(entry);
        p.put("state", reverse ? "reversed" : "refunded");
        Map<String, Object> out = render(p);
        if (v3) {
            Map<String, Object> last = new LinkedHashMap<>(entry);
            last.put("status", p.get("state"));
            out.put(reverse ? "last_reversal" : "last_refund", last);
        }
        return new Object[]{200, out};
    }

    /** A payment as the API shows it: its stored fields, and what can still be done with it. */
    private Map<String, Object> render(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        String state = (String) p.get("state");
        out.put("status", state);
        boolean approved = "approved".equals(state) || "authorized".equals(state);
        out.put("reversible", approved && System.currentTimeMillis() / 1000 < (Long) p.get("reversible_until_utc"));
        out.put("refundable", "approved".equals(state) && !"null".equals(p.get("transaction_type")));
        out.put("capturable", "authorized".equals(state));
        return out;
    }

    private Map<String, Object> find(Map<String, Object> merchant, String id) {
        for (Map<String, Object> p : payments) {
            if (p.get("merchant_id").equals(merchant.get("id")) && (id.equals(p.get("unique_id")) || id.equals(String.valueOf(p.get("id"))))) return p;
        }
        return null;
    }

    /** Payments of the merchant, newest first, filtered by time, state and query text, one page of them. */
    private List<Map<String, Object>> list(Map<String, Object> merchant, Map<String, List<String>> q) {
        long since = Long.parseLong(firstOr(q, "since_timestamp", "0"));
        long until = Long.parseLong(firstOr(q, "until_timestamp", String.valueOf(Long.MAX_VALUE)));
        String state = first(q, "state"), query = firstOr(q, "query", "").toLowerCase(Locale.US);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : payments) {
            long at = (Long) p.get("created_at_utc");
            if (!p.get("merchant_id").equals(merchant.get("id")) || at < since || at > until) continue;
            if (state != null && !state.equals(p.get("state"))) continue;
            if (!query.isEmpty() && !matches(p, query)) continue;
            found.add(render(p));
        }
        String orderBy = firstOr(q, "order_by", "created_at_utc");
        final String key = orderBy.equals("amount") ? "amount" : "id";
        found.sort((a, b) -> Long.compare(((Number) a.get(key)).longValue(), ((Number) b.get(key)).longValue()));
        if (!"asc".equalsIgnoreCase(first(q, "order"))) Collections.reverse(found);
        int page = Integer.parseInt(firstOr(q, "page", "1")), size = Integer.parseInt(firstOr(q, "per_page", "25"));
        int from = Math.min(found.size(), Math.max(0, (page - 1) * size));
        return found.subList(from, Math.min(found.size(), from + size));
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Map<String, Object> p, String query) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"unique_id", "tx_number", "note", "usage", "card_holder_first_name",
                "card_holder_last_name", "card_number", "transaction_type", "state"}) {
            text.append(p.get(key)).append(' ');
        }
        for (Map<String, Object> item : (List<Map<String, Object>>) p.get("items")) text.append(item.get("note")).append(' ');
        text.append(String.format(Locale.US, "%.2f", ((Number) p.get("amount")).longValue() / 100.0));
        return text.toString().toLowerCase(Locale.US).contains(query.replace(',', '.'));
    }

    /** Turnover (approved amounts) per day and payment counts per state, or per group the sums, averages, minimums and maximums by state. */
    private Object[] totalSums(Map<String, Object> merchant, Map<String, List<String>> q) {
        SimpleDateFormat day = utc("yyyy-MM-dd");
        String start = first(q, "start_date"), end = first(q, "end_date"), group = firstOr(q, "group", "day");
        List<String> only = q.containsKey("only") ? Arrays.asList(first(q, "only").split(",")) : null;
        Map<String, Long> turnover = new java.util.TreeMap<>();
        Map<String, Long> statuses = new LinkedHashMap<>();
        Map<String, Map<String, List<Long>>> groups = new java.util.TreeMap<>();
        for (Map<String, Object> p : payments) {
            if (!p.get("merchant_id").equals(merchant.get("id"))) continue;
            Date at = new Date((Long) p.get("created_at_utc") * 1000);
            String d = day.format(at), state = (String) p.get("state");
            if ((start != null && d.compareTo(start) < 0) || (end != null && d.compareTo(end) > 0)) continue;
            if (only != null && !only.contains(state)) continue;
            long amount = ((Number) p.get("amount")).longValue();
            statuses.merge(state, 1L, Long::sum);
            if ("approved".equals(state)) turnover.merge(d, amount, Long::sum);
            String key = group.equals("month") ? d.substring(0, 7) : group.equals("year") ? d.substring(0, 4)
                    : group.equals("quarter") ? d.substring(0, 4) + "-Q" + ((Integer.parseInt(d.substring(5, 7)) + 2) / 3) : d;
            groups.computeIfAbsent(key, k -> new LinkedHashMap<>()).computeIfAbsent(state, k -> new ArrayList<>()).add(amount);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("currency", merchant.get("currency"));
        if (!"true".equals(first(q, "subgroup"))) {
            out.put("turnover", turnover);
            out.put("statuses", statuses);
            return new Object[]{200, out};
        }
        String[] kinds = {"turnover", "average", "min", "max"};
        for (String kind : kinds) {
            Map<String, Object> perGroup = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, List<Long>>> g : groups.entrySet()) {
                Map<String, Long> values = new LinkedHashMap<>();
                for (String state : new String[]{"approved", "reversed", "rejected", "refunded"}) {
                    List<Long> amounts = g.getValue().getOrDefault(state, Collections.emptyList());
                    long sum = 0;
                    for (long a : amounts) sum += a;
                    long value = amounts.isEmpty() ? 0 : kind.equals("turnover") ? sum : kind.equals("average") ? sum / amounts.size()
                            : kind.equals("min") ? Collections.min(amounts) : Collections.max(amounts);
                    values.put(state, value);
                }
                perGroup.put(g.getKey(), values);
            }
            out.put(kind, perGroup);
        }
        return new Object[]{200, out};
    }

    /** The merchant's receipt journal (data capture protocol): every cash payment with its receipt number, in order. */
    private Object[] depReport(Map<String, Object> merchant) {
        List<Map<String, Object>> receipts = new ArrayList<>();
        SimpleDateFormat time = utc("yyyy-MM-dd'T'HH:mm:ss");
        for (Map<String, Object> p : payments) {
            if (!p.get("merchant_id").equals(merchant.get("id")) || !String.valueOf(p.get("transaction_type")).startsWith("cash")) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("receipt_number", p.get("tx_number"));
            r.put("unique_id", p.get("unique_id"));
            r.put("date", time.format(new Date((Long) p.get("created_at_utc") * 1000)));
            r.put("amount", p.get("amount"));
            r.put("state", p.get("state"));
            receipts.add(r);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("merchant_id", merchant.get("id"));
        out.put("created_at", time.format(new Date()));
        out.put("receipts", receipts);
        return new Object[]{201, out};
    }

    // ---------------------------------------------------------------------------------------------- terminals, files

    @SuppressWarnings("unchecked")
    private Object[] terminal(Map<String, Object> merchant, String serial) {
        Integer number = terminals.get(serial);
        if (number == null) terminals.put(serial, number = terminals.size() + 1);
        String tid = String.format(Locale.US, "T%07d", number);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("terminal_capabilities", merchant.get("cnp_terminal_capabilities"));
        out.put("emv_terminal_type", String.valueOf(merchant.get("cnp_terminal_type")));
        out.put("terminal_additional_capabilities", merchant.get("cnp_terminal_additional_capabilities"));
        out.put("currency_code", "0978");
        out.put("terminal_country_code", "0276");
        out.put("merchant_category_code", String.valueOf(merchant.get("merchant_category_code")));
        out.put("merchant_name", merchant.get("name"));
        out.put("emv_transaction_category_code", merchant.get("cnp_transaction_category_code"));
        Map<String, String> mids = new LinkedHashMap<>(), tids = new LinkedHashMap<>();
        Map<String, Object> aids = new LinkedHashMap<>();
        for (String aid : new String[]{"A0000000031010", "A0000000041010"}) {
            mids.put(aid, (String) merchant.get("cnp_merchant_identifier"));
            tids.put(aid, tid);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("configuration_version", "1");
            c.put("emv_application_version_number", aid.startsWith("A000000003") ? "008C" : "0002");
            c.put("emv_tac_denial", "0010000000");
            c.put("emv_tac_online", "DC4004F800");
            c.put("emv_tac_default", "DC4000A800");
            c.put("emv_target_percentage", "0");
            c.put("emv_max_target_percentage", "0");
            c.put("emv_force_online", "1");
            c.put("emv_floor_limit", "0");
            c.put("emv_threshold_value", "0");
            c.put("emv_ddol", "9F3704");
            c.put("emv_tdol", "9F02065F2A029A039C0195059F3704");
            c.put("terminal_type", String.valueOf(merchant.get("cnp_terminal_type")));
            c.put("acquirer_identifier", "000000001234");
            c.put("emv_transaction_type", "00");
            aids.put(aid, c);
        }
        out.put("application_mid", mids);
        out.put("application_tid", tids);
        out.put("aid_configurations", aids);
        return new Object[]{200, out};
    }

    private Object[] firmware(String type) throws IOException {
        String t = type == null ? "posmate" : type;
        String version = t.startsWith("spm2") ? "2.4.1" : "1.9.3";
        String name = "firmware-" + t + "-" + version + ".zip";
        byte[] zip = zip(Collections.singletonMap("thyron_boot.bin", ("firmware " + t + " " + version + "\n").getBytes(StandardCharsets.US_ASCII)));
        files.put(name, zip);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("url", base + "files/" + name);
        out.put("version", version);
        out.put("md5", md5(zip));
        return new Object[]{200, out};
    }

    private Object[] productList() {
        StringBuilder csv = new StringBuilder("itemID;itemName;itemPrice;currency;barCodeData;barCodeType;tax;productID\n");
        for (String[] p : products) csv.append(String.join(";", p)).append('\n');
        byte[] data = csv.toString().getBytes(StandardCharsets.UTF_8);
        files.put("products.csv", data);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("version", products.size());
        out.put("url", base + "files/products.csv");
        out.put("md5", md5(data));
        return new Object[]{200, out};
    }

    /** The terminal's configuration files for the merchant, zipped; version 1 (a client that has it gets no url). */
    @SuppressWarnings("unchecked")
    private Object[] deviceConfiguration(Map<String, Object> merchant, Map<String, List<String>> q) throws IOException {
        Map<String, byte[]> cfg = new LinkedHashMap<>();
        String common = "merchant_id=" + merchant.get("cnp_merchant_identifier") + "\nmerchant_name=" + merchant.get("name")
                + "\nmcc=" + merchant.get("merchant_category_code") + "\ncountry=0276\ncurrency=0978\n";
        cfg.put("iccapp.cfg", (common + "aids=A0000000031010,A0000000041010\n").getBytes(StandardCharsets.UTF_8));
        cfg.put("cakeys.cfg", "keys=\n".getBytes(StandardCharsets.UTF_8));
        cfg.put("clapp.cfg", (common + "contactless=1\n").getBytes(StandardCharsets.UTF_8));
        cfg.put("currency.cfg", "EUR=0978,2\nUSD=0840,2\n".getBytes(StandardCharsets.UTF_8));
        cfg.put("securitymode.cfg", "mode=dukpt\n".getBytes(StandardCharsets.UTF_8));
        cfg.put("terminal_USB.cfg", (common + "link=usb\n").getBytes(StandardCharsets.UTF_8));
        cfg.put("terminal_BT.cfg", (common + "link=bluetooth\n").getBytes(StandardCharsets.UTF_8));
        files.put("device_configuration.zip", zip(cfg));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("version", 1);
        if (!"1".equals(first(q, "config_version"))) out.put("url", base + "files/device_configuration.zip");
        return new Object[]{200, out};
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> errors = new LinkedHashMap<>();
        errors.put("code", code);
        errors.put("message", message);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errors", errors);
        return out;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String firstOr(Map<String, List<String>> params, String key, String otherwise) {
        String value = first(params, key);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static Map<String, List<String>> parseQuery(String raw) throws IOException {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    /** The request body as fields: URL-encoded or multipart (a file part's bytes are kept as ISO-8859-1 text). */
    private static Map<String, List<String>> readForm(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return new LinkedHashMap<>();
        if (!type.startsWith("multipart/")) return parseQuery(new String(body, StandardCharsets.UTF_8));
        Map<String, List<String>> out = new LinkedHashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            boolean file = part.substring(0, head).contains("filename=");
            out.computeIfAbsent(name.group(1), x -> new ArrayList<>())
                    .add(file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
