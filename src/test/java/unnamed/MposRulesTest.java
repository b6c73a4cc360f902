/*
 * Checks two things the payment requests depend on: the amount text that TransactionHelper
 * produces, and the JSON body an EMI sale sends to the host. The second test serves a local JDK
 * HttpServer, stores a session through SessionPrefs and inspects the captured request. The session
 * key property must be set before encrypt or decrypt is called, since SessionPrefs reads it on
 * every cipher it builds.
 */
package unnamed;

import com.pnsol.sdk.miura.request.HostRequest;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the payment jobs rest on: amounts as the host takes them, and the JSON it gets. */
@RunWith(RobolectricTestRunner.class)
public class MposRulesTest {

    @Test
    public void amountsArePaddedToTwelveDigitsOfMinorUnits() {
        // "150.50" becomes 15050 minor units, left-padded with zeros to 12 digits.
        assertEquals("000000015050", TransactionHelper.padAmount("150.50"));
        // A value that needs more than 12 digits is not cut: 12345678901.23 gives 13 digits.
        assertEquals("1234567890123", TransactionHelper.padAmount("12345678901.23"));
        assertNull(TransactionHelper.padAmount(null));
        Locale device = Locale.getDefault();
        // The German locale writes decimals with a comma; the sum must still use a dot, so the
        // result does not depend on the device locale, which is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("150.50", TransactionHelper.addAmounts("100.50", "50"));
        } finally {
            Locale.setDefault(device);
        }
    }

    /** An EMI sale goes as [transaction, EMI details], signed with the session's user and token. */
    @Test
    public void hostReceivesTheEmiSaleAsTransactionAndEmiDetails() throws Exception {
        final AtomicReference<JsonNode> received = new AtomicReference<JsonNode>();
        // Port 0 lets the system pick a free loopback port; the handler stores the parsed JSON
        // body and answers 200 with a 2-byte "{}".
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.set(new ObjectMapper().readTree(exchange.getRequestBody()));
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes());
                exchange.close();
            }
        });
        server.start();
        // SessionPrefs reads this hex key each time it builds a cipher, so it is set before the
        // user id is encrypted.
        System.setProperty("mpos.session.key", "00112233445566778899AABBCCDDEEFF");
        try {
            SessionPrefs session = new SessionPrefs(RuntimeEnvironment.getApplication());
            // The user id is stored encrypted, since SessionPrefs keeps it only in encrypted form.
            session.putValue(SessionPrefs.USER_ID, session.encrypt("mpos-demo"));
            session.putValue(SessionPrefs.MERCHANT_ID, "M0001");
            // commit writes synchronously, so the request built afterwards reads the stored user
            // and merchant.
            session.commit();
            HostRequest request = new HostRequest();
            request.setAmount("000000500000");
            AcquirerEmiDetailsVO emi = new AcquirerEmiDetailsVO();
            emi.setPaymentOptionCode(102);
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/payment/emiSale";
            // The request is sent within this call, so the handler has stored the body once the
            // status can be read.
            ServiceHttpClient client = HttpClientFactory.buildEmiPaymentRequest(RuntimeEnvironment.getApplication(),
                    request, url, "EMI", null, "INV-9", emi);
            assertEquals(200, client.getStatusCode());
        } finally {
            server.stop(0);
        }
        // The body is a JSON array: element 0 is the sale, element 1 the EMI details.
        JsonNode sale = received.get().get(0);
        // The user id goes out decrypted, while the token, once decrypted with the same key, is
        // the user id followed by "token".
        assertEquals("mpos-demo", sale.get("userId").getTextValue());
        assertEquals("mpos-demotoken", new SessionPrefs(RuntimeEnvironment.getApplication())
                .decrypt(sale.get("token").getTextValue()));
        assertEquals("M0001", sale.get("merchantId").getTextValue());
        assertEquals("EMI", sale.get("paymentType").getTextValue());
        // path returns a missing node instead of null when hostRequest is absent; the fallback
        // flag is sent as the text "false", not a boolean.
        assertEquals("false", sale.path("hostRequest").get("isFallbackTransaction").getTextValue());
        assertEquals("000000500000", sale.path("hostRequest").get("amount").getTextValue());
        assertEquals(102, received.get().get(1).get("paymentOptionCode").getIntValue());
    }
}
