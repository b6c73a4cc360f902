/*
 * Runs a loopback HTTP server whose single handler routes each path under /fpaepsservice/ to a
 * method that builds a JSON answer of status, message, statusCode and optional data. All routing
 * and state changes run under a lock on the one backend object, so the in-memory maps, the
 * transaction list and the reference-number counter are never changed by two requests at once. A
 * client must log in first, and a session ends once more than fifteen minutes pass between its
 * calls. Missing eskey or hash headers, a hash mismatch or an unknown service path give HTTP 400
 * with the message, and other failures give HTTP 500. Refusals such as an unknown Aadhaar number,
 * a low balance or a bad VPA still come back as HTTP 200 with status false.
 */
package standin.fingpay;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the AEPS/UPI backend (the server behind {@code FingPayUtils.baseUrl}), on loopback only. It serves
 * the endpoints that the screens call, with the encryption that {@code utils.HttpRequest} sends: each POST body is
 * decrypted with the session key that the {@code eskey} header carries (wrapped with this server's RSA key, whose
 * public half ships with the app as {@code assets/fingpay_public_key.der}), and the {@code hash} header is checked.
 * Login issues {@code token} and {@code JSESSIONID}; every later call must bring them with the same device IMEI,
 * else it gets the logout answer (status code 10006). It keeps merchants, banks, Aadhaar-linked accounts with
 * balances, and the transactions and UPI requests that it is sent, in memory.
 */
public class FingPayBackend {

    /** The answer that tells the screens that the session has ended. */
    static final int LOGOUT = 10006, OK = 10000;
    static final long SESSION_MILLIS = 15 * 60 * 1000L;

    /** This server's private key (PKCS#8, Base64); the app holds the public half. */
    public static final String PRIVATE_KEY =
            "MIIEvwWEWZTIQtrhklhF5q6AEYDDXZCVTBepmrKiLvBGEeLZTJJEqIejCPRSzgHp+ZV/AvkmVOaFGjJ4BiBt+fNwanyTY8C+IHvT"
            + "KrQ6s7VCnhXDOTHev2pFr0P85TNdlXtHUzIDTBMFLVF/5OIc0P0Uh5UujwcqIGXaFgwr7ZfefyRLpRSjqc4ATit9b61ZTb2NEPmE"
            + "QPOidRW7kyCJKsQ2FV92YxXgbfNSZ/QM6mKKc2YjBjANYGG/VX7V960tnYXkjo40ROsJ5yco7VevW1s4o9b8njkWFJoIHW7PthLI"
            + "P4FLqw3szeAAmdD33VWci/5JSkxGCs+MWXK6AZ4sRst2sL92NfESCSePLlY8RjTowl+T25+xa3TWtV96XLaCsYm71zQaSgGLJTXS"
            + "ggEAAGoF/+QtQLTotzwy5Gpa/OQa+3pR8IwRl7/75+NDMu38abYLPjyYzVEes2XwEeZgclV6/9pCJdqrgL/fO882dipuIanRJjGy"
            + "BJjuuiZGlWPpGPS52Meo4cUebyVlC01XTDcspYvR8qKG4Ur23E0aMOrfw7dcTioMitRC28lJrOPXpRoXh4YLXSo0ht0vhCCpA/oC"
            + "ReBndwcsnS3JJjjqt/3ByQhUsdqow34NUmghj1U1sRyXRSQtfHQ2/vG7/2kKfLuI2H3W/pniDlnkvCd0zOkkbsRWAaKejWA4nVB6"
            + "GuXq7XteTJ7egjtCVXPIhWYRvAreIoQUiwDCvcQMd7M1RVHNcLGwBZpU63Tcs46uMONnu7Q92MwdMUqTvb7CAwQPNDCFNoAm9GzG"
            + "XGvAnkAujJkOavStweL3nBbELJTcl4fUavq5TwiGbyhxgLRTRTN++/GCO6o7l+kOs/q0N+uaTV3366gpeADMvmovVQQrOorBYFMK"
            + "PGYPvgVBegdAsi3o1e6ZTUCJhOHrjdK7Os0QFqro7KiKnXnMNmNj+m2bT3dWQoSRPsAKMPTZtOTCKZAAVTMe4xtBB+oVtAXcCHkN"
            + "PJfpIFOY2GDkmKQ3mSD4gc+dagATIUuP4CUUJDnkfpZD1A7FtTBDUc+AuKQv3YMaFEAb6gn/ri5QveODdOuJdU0VVlThZ3wbbPGU"
            + "gQCbpsVGIW17oJk/hsLsutz1WtizbOjpvupytsJhQrxTuGmTOxCWQ4TkvE2AobP9dCPag+LwDpwYVl9Rrd9tUQO/KzKc0VfdNaJm"
            + "T/UCE8qbHLQXlivb+X2l/iV6o/pCyjsIm/U4YdPGRoqPNb5cDS7Uld61KN2kVnevElDEwwupAPRBzEP7z60TrfWUVsHL83LiefLV"
            + "1blKTey3wfAefo1O2VO3RLFFsuG/pWkUOtqI6mIbqmq2EzAYcY7cw653m+U27LMSFGA+OTtJDoMgple+6OMj6FmJGartHx0DvrvU"
            + "2K8Ese5CusG2BY9A7MdGxmzYWdx7QJn9oHQ6ZKczM/y9QYXvKoFTQAdURnrb07TH97DM5ZQBH8yeMpO3iA8WkUHVRXXQRW4qOEg4"
            + "sbsj/4IUyRUSnC+NTBIm/fmeU0bOWuWQn/Dy7Jrti9PsuBUoVkyoua1OoklrWEL+LUNyY0vJu7Y8KrAXtTHm4+CfNPkZhT2SqmXb"
            + "1rawiXAzCpF00Ez9C0bTyygN";

    static class Merchant {
        int id;
        String userId, superMerchantId, name, pinHash, vpa;
        double[] limits; // aeps, cash deposit, cash withdrawal, fund transfer, upi: min then max
    }

    static class Account {
        String aadhaar, iin;
        double balance;

        Account(String aadhaar, String iin, double balance) {
            this.aadhaar = aadhaar;
            this.iin = iin;
            this.balance = balance;
        }
    }

    static class Session {
        Merchant merchant;
        String jsessionId, imei;
        long lastSeen;
    }

    /** A stored AEPS transaction (kind "AP", "CW" or "CD") or UPI request (kind "UPI" or "QR"). */
    static class Txn {
        int merchantId;
        String kind, id, rrn, status, remarks, merchantTranId, vpa;
        double amount;
        boolean success;
        Date time;
    }

    private final PrivateKey privateKey;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<String[]> banks = new ArrayList<>();
    private final List<Txn> txns = new ArrayList<>();
    private int sequence;

    FingPayBackend() throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Merchant m = new Merchant();
        m.id = 101;
        m.userId = "merchant1";
        m.superMerchantId = "SM1001";
        m.name = "Example Kirana Store";
        m.pinHash = md5("1234");
        m.vpa = "examplekirana@upi";
        m.limits = new double[]{100, 10000, 100, 20000, 100, 10000, 100, 25000, 1, 100000};
        merchants.put(m.userId, m);
        String[][] bankRows = {{"1", "State Bank of India", "607094"}, {"2", "HDFC Bank", "607152"},
                {"3", "ICICI Bank", "508534"}, {"4", "Punjab National Bank", "607027"}, {"5", "Bank of Baroda", "606985"}};
        banks.addAll(Arrays.asList(bankRows));
        accounts.put("234567890124", new Account("234567890124", "607094", 10000));
        accounts.put("345678901238", new Account("345678901238", "607152", 2500));
        accounts.put("456789012341", new Account("456789012341", "508534", 0));
    }

    /** Starts the stand-in on loopback (port 0: a free port) and returns its base URL. */
    public static String start(int port) throws Exception {
        final FingPayBackend backend = new FingPayBackend();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fpaepsservice/", exchange -> backend.handle(exchange));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fpaepsservice/";
    }

    void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring("/fpaepsservice/".length());
            String[] seg = path.split("/");
            Object answer;
            synchronized (this) {
                if (path.equals("auth/authenticate/login")) {
                    answer = login(ex, body(ex));
                } else {
                    Session s = session(ex);
                    if (s == null) {
                        answer = result(false, "Your session has expired. Please log in again.", LOGOUT, null);
                    } else if (path.equals("auth/authenticate/sessionCheck")) {
                        answer = result(true, "Session active", OK, null);
                    } else if (path.startsWith("api/bankdata/bank/")) {
                        answer = banks();
                    } else if (path.startsWith("api/constant/auth2_0ConstantData/")) {
                        answer = constants(s.merchant);
                    } else if (path.startsWith("api/transactionHistory/")) {
                        answer = history(s.merchant, seg[2], seg[3], seg[4], seg[5]);
                    } else if (path.equals("api/upi/collect") || path.equals("api/upiqr/collect")) {
                        answer = upi(s.merchant, path.startsWith("api/upiqr"), body(ex));
                    } else {
                        answer = aeps(s.merchant, path, body(ex));
                    }
                }
            }
            send(ex, 200, gson.toJson(answer));
        } catch (IllegalArgumentException e) {
            send(ex, 400, "{\"status\":false,\"message\":\"" + e.getMessage() + "\"}");
        } catch (Exception e) {
            send(ex, 500, "{\"status\":false,\"message\":\"internal error\"}");
        }
    }

    /** The decrypted POST body, after its hash is checked. */
    JsonObject body(HttpExchange ex) throws Exception {
        String eskey = ex.getRequestHeaders().getFirst("eskey"), hash = ex.getRequestHeaders().getFirst("hash");
        if (eskey == null || hash == null) {
            throw new IllegalArgumentException("eskey and hash are required");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(eskey.trim()));
        byte[] sealed = Base64.getDecoder().decode(read(ex.getRequestBody()).trim());
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        byte[] plain = aes.doFinal(sealed, 12, sealed.length - 12);
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(plain));
        if (!digest.equals(hash.trim())) {
            throw new IllegalArgumentException("hash does not match the body");
        }
        return JsonParser.parseString(new String(plain, "UTF-8")).getAsJsonObject();
    }

    Object login(HttpExchange ex, JsonObject req) {
        Merchant m = merchants.get(str(req, "merchantId"));
        if (m == null || !m.pinHash.equalsIgnoreCase(str(req, "merchantPin"))
                || !m.superMerchantId.equals(ex.getRequestHeaders().getFirst("superMerchantId"))) {
            return result(false, "Invalid user id or password", OK, null);
        }
        Session s = new Session();
        s.merchant = m;
        s.jsessionId = new BigInteger(80, random).toString(16).toUpperCase(Locale.ROOT);
        s.imei = ex.getRequestHeaders().getFirst("deviceIMEI");
        s.lastSeen = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        sessions.put(token, s);
        ex.getResponseHeaders().add("token", token);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.jsessionId + "; Path=/fpaepsservice; HttpOnly");
        JsonObject master = new JsonObject();
        master.addProperty("id", m.id);
        master.addProperty("merchantName", m.name);
        JsonObject perm = new JsonObject();
        String[] names = {"aeps", "cashDeposit", "cashWithdrawal", "fundTransfer", "upi"};
        for (int i = 0; i < names.length; i++) {
            perm.addProperty(names[i] + "MinimumAmount", m.limits[2 * i]);
            perm.addProperty(names[i] + "MaximumAmount", m.limits[2 * i + 1]);
        }
        JsonObject data = new JsonObject();
        data.add("merchantMasterData", master);
        data.add("merchantPermissionData", perm);
        return result(true, "Login successful", OK, data);
    }

    /** The live session that the token, JSESSIONID and device IMEI headers name, or null. */
    Session session(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        Session s = token == null ? null : sessions.get(token);
        long now = System.currentTimeMillis();
        if (s == null || now - s.lastSeen > SESSION_MILLIS || !s.jsessionId.equals(ex.getRequestHeaders().getFirst("JSESSIONID"))
                || (s.imei != null && !s.imei.equals(ex.getRequestHeaders().getFirst("deviceIMEI")))) {
            return null;
        }
        s.lastSeen = now;
        return s;
    }

    Object banks() {
        JsonArray list = new JsonArray();
        for (String[] b : banks) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(b[0]));
            o.addProperty("activeFlag", 1);
            o.addProperty("bankName", b[1]);
            o.addProperty("iinno", b[2]);
            list.add(o);
        }
        return result(true, "Banks", OK, list);
    }

    Object constants(Merchant m) {
        JsonObject upi = new JsonObject();
        upi.addProperty("upiMerchantId", String.valueOf(40000 + m.id));
        upi.addProperty("upiMerchantName", m.name);
        upi.addProperty("upiNote", "Payment to " + m.name);
        upi.addProperty("upiSubMerchantId", "1");
        upi.addProperty("upiSubMerchantName", m.name + " counter 1");
        upi.addProperty("upiTerminalId", String.valueOf(5000 + m.id));
        JsonObject auth = new JsonObject();
        auth.addProperty("fCount", "1");
        auth.addProperty("fType", "0");
        auth.addProperty("format", "0");
        auth.addProperty("fingerpos", "UNKNOWN");
        auth.addProperty("timeout", "10000");
        auth.addProperty("env", "P");
        auth.addProperty("wadh", "");
        JsonObject data = new JsonObject();
        data.add("upiConstantData", upi);
        data.add("auth2_0ConstantData", auth);
        return result(true, "Constants", OK, data);
    }

    /** Aadhaar Pay (fingerprint or iris), cash withdrawal, cash deposit and balance enquiry. */
    Object aeps(Merchant m, String path, JsonObject req) {
        String kind = path.equals("api/cashWithdrawal/withdrawal") ? "CW" : path.equals("api/CashDeposit/deposit") ? "CD"
                : path.equals("api/balanceInquiry/getBalance") ? "BE" : path.equals("api/aadhaarPay/pay")
                || path.equals("api/IRISServices/withdrawal") ? "AP" : null;
        if (kind == null) {
            throw new IllegalArgumentException("no such service: " + path);
        }
        if (req.has("marchantId") && req.get("marchantId").getAsInt() != m.id) {
            return result(false, "The merchant does not match the session", OK, null);
        }
        JsonObject uid = req.has("cardnumberORUID") ? req.getAsJsonObject("cardnumberORUID") : new JsonObject();
        JsonObject pid = req.has("captureResponse") ? req.getAsJsonObject("captureResponse") : new JsonObject();
        double amount = req.has("transactionAmount") ? req.get("transactionAmount").getAsDouble() : 0;
        Account acc = accounts.get(str(uid, "adhaarNumber"));
        String iin = str(uid, "nationalBankIdentificationNumber"), message;
        if (str(pid, "piddata").isEmpty() || str(pid, "hmac").isEmpty() || str(pid, "sessionKey").isEmpty()) {
            message = "Biometric data is missing";
        } else if (acc == null) {
            message = "No bank account is linked to this Aadhaar number";
        } else if (!iin.isEmpty() && !iin.equals(acc.iin)) {
            message = "This Aadhaar number is not linked to the selected bank";
        } else if (!kind.equals("BE") && amount <= 0) {
            message = "Invalid amount";
        } else if ((kind.equals("AP") || kind.equals("CW")) && acc.balance < amount) {
            message = "Insufficient balance";
        } else {
            message = null;
        }
        Txn t = new Txn();
        t.rrn = rrn();
        JsonObject data = new JsonObject();
        data.addProperty("bankRRN", t.rrn);
        if (kind.equals("BE")) {
            if (message != null) {
                return result(false, message, OK, null);
            }
            data.addProperty("balanceAmount", acc.balance);
            return result(true, "Balance enquiry successful", OK, data);
        }
        if (message == null) {
            acc.balance += kind.equals("CD") ? amount : -amount;
        }
        t.merchantId = m.id;
        t.kind = kind;
        t.id = "FP" + t.rrn;
        t.amount = amount;
        t.success = message == null;
        t.status = t.success ? "SUCCESS" : "FAILED";
        t.remarks = message == null ? str(req, "requestRemarks") : message;
        t.merchantTranId = str(req, "merchantTransactionId");
        t.time = new Date();
        txns.add(t);
        data.addProperty("transactionAmount", amount);
        data.addProperty("balanceAmount", acc == null ? 0 : acc.balance);
        String done = kind.equals("CD") ? "Cash deposit successful" : kind.equals("CW") ? "Cash withdrawal successful"
                : "Aadhaar Pay successful";
        return result(t.success, t.success ? done : message, OK, data);
    }

    /** A UPI collect request to a payer's VPA, or a UPI QR request whose answer carries the upi:// string. */
    Object upi(Merchant m, boolean qr, JsonObject req) throws Exception {
        double amount = req.has("amount") ? req.get("amount").getAsDouble() : 0;
        String payer = str(req, "payerVa");
        if (amount <= 0) {
            return result(false, "Invalid amount", OK, null);
        }
        if (!qr && !payer.matches("[\\w.\\-]+@[\\w.\\-]+")) {
            return result(false, "Invalid VPA: " + payer, OK, null);
        }
        Txn t = new Txn();
        t.merchantId = m.id;
        t.kind = qr ? "QR" : "UPI";
        t.rrn = rrn();
        t.id = "UPI" + t.rrn;
        t.amount = amount;
        t.status = "PENDING";
        t.remarks = str(req, "requestedRemarks");
        t.merchantTranId = str(req, "merchantTranId");
        t.vpa = m.vpa;
        t.time = new Date();
        txns.add(t);
        JsonObject data = new JsonObject();
        if (qr) {
            data.addProperty("qrString", "upi://pay?pa=" + m.vpa + "&pn=" + URLEncoder.encode(m.name, "UTF-8")
                    + "&tr=" + URLEncoder.encode(t.merchantTranId, "UTF-8") + "&am=" + String.format(Locale.US, "%.2f", amount)
                    + "&cu=INR&tn=" + URLEncoder.encode("Bill " + str(req, "billNumber"), "UTF-8"));
            return result(true, "QR generated", OK, data);
        }
        data.addProperty("bankRrn", t.rrn);
        return result(true, "Collect request sent to " + payer, OK, data);
    }

    /** The stored transactions of one kind between two days (d-M-yyyy, both included), newest last. */
    Object history(Merchant m, String which, String from, String to, String merchantId) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH);
        day.setLenient(false);
        Date start = day.parse(from), end = new Date(day.parse(to).getTime() + 24 * 3600 * 1000L);
        if (!merchantId.equals(String.valueOf(m.id))) {
            return result(false, "Unknown merchant", OK, null);
        }
        SimpleDateFormat stamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        JsonArray list = new JsonArray();
        for (Txn t : txns) {
            boolean upi = t.kind.equals("UPI") || t.kind.equals("QR");
            boolean wanted = which.equals("UPIHistory") ? upi : which.equals("aadhaarPayHistory") ? t.kind.equals("AP")
                    : !upi && !t.kind.equals("AP");
            if (t.merchantId != m.id || !wanted || t.time.before(start) || !t.time.before(end)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("amount", t.amount);
            o.addProperty("transactionTimestamp", stamp.format(t.time));
            o.addProperty("success", t.success);
            o.addProperty("transactionStatus", t.status);
            if (upi) {
                o.addProperty("merchantTranId", t.merchantTranId);
                o.addProperty("payeeVA", t.vpa);
                o.addProperty("bankRRN", t.rrn);
            } else {
                o.addProperty("transactionId", t.id);
                o.addProperty("remarks", t.remarks);
                o.addProperty("bankRrn", t.rrn);
                o.addProperty("transactionType", t.kind.equals("CW") ? 1 : t.kind.equals("CD") ? 2 : 0);
            }
            list.add(o);
        }
        return result(true, list.size() + " transactions", OK, list);
    }

    String rrn() {
        return new SimpleDateFormat("yyDDDHH", Locale.ENGLISH).format(new Date()) + String.format(Locale.US, "%05d", ++sequence);
    }

    static JsonObject result(boolean status, String message, int statusCode, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("statusCode", statusCode);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    static void send(HttpExchange ex, int code, String json) {
        try {
            byte[] bytes = json.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            // the client has gone
        } finally {
            ex.close();
        }
    }
}
