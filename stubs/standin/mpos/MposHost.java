/*
 * Stand-in for the mPOS host, the payment server that the mPOS engine authorises with (setting "mpos.host.url"; the
 * real one cannot be had here). A small HTTP server on loopback that serves the endpoints the engine calls, in the JSON
 * that Jackson 1.x makes of the engine's beans, and does the work on what it is sent:
 *   serverTime            the host's clock
 *   isPinPromptNeeded     whether a swiped card's service code asks for a PIN
 *   onlineSale, preAuth, emiSale, emiSaleWithPaymentOption
 *                         checks the user and token (the token is the user id + "token", encrypted with the session
 *                         key that start shares with the SDK: setting "mpos.session.key"), the merchant, the amount,
 *                         the card's expiry, the PIN where one is given, the EMI plan, and the card's limit; stores
 *                         the payment and answers with a response code, ids and, for chip cards, the issuer's answer
 *                         data (tags 8A, 91, 89)
 *                         The PIN: the PIN block is deciphered under the reader's DUKPT PIN key, which follows from
 *                         the base key (Dukpt, setting "mpos.bdk") and the block's KSN; the PIN in it (ISO 9564
 *                         format 0, with the card number from track 2, or for chip cards from the field 55 data
 *                         deciphered under the data key of their KSN) must be the card's PIN, else code 55.
 *   chipResponse          records the card's final answer against the stored payment (a card decline reverses it)
 * Users: "mpos-demo" of merchant "M0001". Every card may spend up to 50000.00 in all. The PIN of the reader
 * stand-in's cards that ask for one (6070001234560012 swiped, 4000001234560017 chip) is 1234.
 */
package standin.mpos;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.tlv.SimpleTLVPackage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MposHost implements HttpHandler {

    static final ObjectMapper JSON = new ObjectMapper();
    /** The session key that the host shares with the SDK (setting mpos.session.key, hex). */
    private static final String SESSION_KEY = System.getProperty("mpos.session.key", "DBD2009999B852AAB981156F278A280B");
    private static final BigDecimal CARD_LIMIT = new BigDecimal("50000.00");
    private static final BigDecimal EMI_MINIMUM = new BigDecimal("1000.00");

    /** A stored payment. */
    private static final class Payment {
        long id;
        String transactionId, user, card, responseCode, status, authCode;
        BigDecimal total;
    }

    private final Map<String, String> merchants = new HashMap<String, String>();
    private final Set<Integer> emiPlans = new HashSet<Integer>(Arrays.asList(101, 102, 103));
    private final Map<Long, Payment> payments = new HashMap<Long, Payment>();
    private final Map<String, String> pins = new HashMap<String, String>();
    private final Map<String, BigDecimal> spent = new HashMap<String, BigDecimal>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 100000;

    private MposHost() {
        merchants.put("mpos-demo", "M0001");
        pins.put("6070001234560012", "1234");
        pins.put("4000001234560017", "1234");
    }

    /** Starts the host on loopback (port 0: a free port) and gives its base URL. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mpaysdk/V1.2/payment/", new MposHost());
        server.start();
        System.setProperty("mpos.session.key", SESSION_KEY); // shared with the SDK on this phone
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/mpaysdk/V1.2";
    }

    /** The user whose token this is, or null. */
    static String user(String userId, String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ISOUtils.hex2byte(SESSION_KEY), "AES"));
            String plain = new String(cipher.doFinal(ISOUtils.hex2byte(token)), "UTF-8");
            return userId != null && plain.equals(userId + "token") ? userId : null;
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static ObjectNode error(String code, String message) {
        ObjectNode node = JSON.createObjectNode();
        node.put("errorCode", code);
        node.put("errorMessage", message);
        return node;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonNode body = JSON.readTree(read(exchange));
            JsonNode emi = null;
            if (body.isArray()) {
                emi = body.get(1);
                body = body.get(0);
            }
            String user = user(text(body, "userId"), text(body, "token"));
            if (user == null || !merchants.containsKey(user)) {
                reply(exchange, 401, error("MPAY-10401", "Session expired. Please login again."));
                return;
            }
            ObjectNode answer;
            synchronized (this) {
                if (name.equals("serverTime")) {
                    answer = JSON.createObjectNode();
                    answer.put("serverTime", System.currentTimeMillis());
                } else if (name.equals("isPinPromptNeeded")) {
                    answer = JSON.createObjectNode();
                    String serviceCode = text(body, "serviceCode");
                    answer.put("maskedPan", text(body, "maskedPan"));
                    answer.put("serviceCode", serviceCode);
                    answer.put("terminalId", text(body, "terminalId"));
                    answer.put("pinFlag", serviceCode != null && serviceCode.length() == 3
                            && "03567".indexOf(serviceCode.charAt(2)) >= 0);
                } else if (name.equals("chipResponse")) {
                    answer = chipResponse(user, body);
                } else if (name.equals("onlineSale") || name.equals("preAuth") || name.equals("emiSale")
                        || name.equals("emiSaleWithPaymentOption")) {
                    if (!merchants.get(user).equals(text(body, "merchantId"))) {
                        reply(exchange, 403, error("MPAY-10403", "Merchant is not registered for this user."));
                        return;
                    }
                    answer = authorise(user, name, body, emi);
                } else {
                    reply(exchange, 404, error("MPAY-10404", "No such service."));
                    return;
                }
            }
            if (answer == null) {
                reply(exchange, 404, error("MPAY-10405", "Payment not found."));
            } else {
                reply(exchange, 200, answer);
            }
        } catch (Exception e) {
            reply(exchange, 400, error("MPAY-10400", "Request could not be read."));
        }
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    private ObjectNode authorise(String user, String service, JsonNode body, JsonNode emi) throws IOException {
        JsonNode request = body.path("hostRequest");
        boolean chip = request.path("emvtransaction").getBooleanValue();
        TLVPackage icc = new SimpleTLVPackage();
        if (chip) {
            icc.unpack(request.path("iccData").getBinaryValue());
        }
        String type = text(body, "paymentType");
        String amount = chip ? hex(icc.getValue(0x9f02)) : text(request, "amount");
        String cashback = text(request, "cashbackAmount") != null ? text(request, "cashbackAmount")
                : hex(icc.getValue(0x9f03));
        String card = chip ? hex(icc.getValue(0xc4)) : text(request, "maskedPan");
        String expiry = chip ? hex(icc.getValue(0x5f24)) : text(request, "cardExpireDate");
        String pinBlock = chip ? hex(icc.getValue(0xc7)) : text(request, "pinData");
        String pinKsn = chip ? hex(icc.getValue(0xc1)) : text(request, "pinKsn");
        String track2 = text(request, "track2");
        String pan = chip ? cardNumber(icc) : track2 == null ? null : track2.split("D")[0];

        Payment p = new Payment();
        p.id = ++lastId;
        p.transactionId = String.format("TXN%s%06d", new SimpleDateFormat("yyMMdd").format(new Date()), p.id % 1000000);
        p.user = user;
        p.card = card;
        boolean pinGiven = pinBlock != null;
        String pin = pinGiven && pan != null ? pin(pinBlock, pinKsn, pan) : null;
        boolean pinValid = pin != null && pin.equals(pins.get(pan));
        BigDecimal total = minor(amount);
        if (total != null && "Sale with cash back".equalsIgnoreCase(type)) {
            BigDecimal back = minor(cashback);
            total = back == null ? null : total.add(back);
        }
        p.total = total;
        String code;
        if (total == null || total.signum() <= 0 || card == null) {
            code = "13";
        } else if (expiry == null || expiry.length() < 4
                || expiry.substring(0, 4).compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
            code = "54";
        } else if (pinGiven && !pinValid) {
            code = "55";
        } else if (service.startsWith("emi") && total.compareTo(EMI_MINIMUM) < 0) {
            code = "13";
        } else if (service.equals("emiSaleWithPaymentOption")
                && (emi == null || !emiPlans.contains(emi.path("paymentOptionCode").asInt()))) {
            code = "12";
        } else if (spent(card).add(total).compareTo(CARD_LIMIT) > 0) {
            code = "51";
        } else {
            code = "00";
        }
        p.responseCode = code;
        p.status = code.equals("00") ? "APPROVED" : "DECLINED";
        if (code.equals("00")) {
            p.authCode = String.format("%06d", random.nextInt(1000000));
            spent.put(card, spent(card).add(total));
        }
        payments.put(p.id, p);

        ObjectNode answer = JSON.createObjectNode();
        answer.put("responseCode", code);
        answer.put("paymentId", p.id);
        answer.put("transactionId", p.transactionId);
        answer.put("pinVerifiedFlag", pinValid);
        if (chip) {
            TLVPackage issuer = new SimpleTLVPackage();
            issuer.append(0x8a, code.getBytes("US-ASCII"));
            byte[] arpc = new byte[10];
            random.nextBytes(arpc);
            System.arraycopy(code.getBytes("US-ASCII"), 0, arpc, 8, 2);
            issuer.append(0x91, arpc);
            if (p.authCode != null) {
                issuer.append(0x89, p.authCode.getBytes("US-ASCII"));
            }
            answer.put("iccdata", issuer.pack());
        }
        return answer;
    }

    private ObjectNode chipResponse(String user, JsonNode body) throws IOException {
        Payment p = payments.get(body.path("paymentId").asLong());
        if (p == null || !p.user.equals(user)) {
            return null;
        }
        JsonNode request = body.path("hostRequest");
        boolean cardApproved = request.path("transactionApproved").getBooleanValue();
        if (!cardApproved && p.status.equals("APPROVED")) {
            spent.put(p.card, spent(p.card).subtract(p.total));
            p.status = "REVERSED";
        } else if (p.status.equals("APPROVED")) {
            p.status = "COMPLETED";
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.put("responseCode", p.responseCode);
        answer.put("paymentId", p.id);
        answer.put("transactionId", p.transactionId);
        if (request.has("iccData") && !request.get("iccData").isNull()) {
            TLVPackage icc = new SimpleTLVPackage();
            icc.unpack(request.path("iccData").getBinaryValue());
            answer.put("aid", hex(icc.getValue(0x4f)));
            answer.put("aidname", icc.getValue(0x9f12) == null ? null : new String(icc.getValue(0x9f12), "US-ASCII"));
        }
        return answer;
    }

    /** The card number in a chip card's field 55 data (tag C2), deciphered under the data key of their KSN (C0). */
    private static String cardNumber(TLVPackage icc) {
        TLVPackage data = new SimpleTLVPackage();
        try {
            byte[] ksn = icc.getValue(0xc0);
            data.unpack(Dukpt.cipher(false, Dukpt.key(Dukpt.initialKey(ksn), ksn, Dukpt.DATA), icc.getValue(0xc2)));
        } catch (RuntimeException e) {
            // no data, or the zeros that fill up their last cipher block
        }
        return hex(data.getValue(0x5a));
    }

    /** The PIN in an ISO 9564 format 0 PIN block enciphered under the DUKPT PIN key of its KSN, or null. */
    private static String pin(String pinBlock, String pinKsn, String pan) {
        try {
            byte[] ksn = ISOUtils.hex2byte(pinKsn);
            byte[] clear = Dukpt.cipher(false, Dukpt.key(Dukpt.initialKey(ksn), ksn, Dukpt.PIN),
                    ISOUtils.hex2byte(pinBlock));
            String field = ISOUtils.hexString(Dukpt.xor(clear,
                    ISOUtils.hex2byte("0000" + pan.substring(pan.length() - 13, pan.length() - 1))));
            int length = Character.digit(field.charAt(1), 16);
            return field.charAt(0) == '0' && field.substring(2 + length).matches("F*")
                    ? field.substring(2, 2 + length) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private BigDecimal spent(String card) {
        BigDecimal s = spent.get(card);
        return s == null ? BigDecimal.ZERO : s;
    }

    /** A 12-digit amount in minor units, or null. */
    private static BigDecimal minor(String amount) {
        return amount == null || !amount.matches("\\d{12}") ? null : new BigDecimal(amount).movePointLeft(2);
    }

    private static String hex(byte[] value) {
        return value == null ? null : ISOUtils.hexString(value);
    }
}
