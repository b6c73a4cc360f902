/*
 * Stand-in for the remote key injection server (setting "mpos.rki.url"; the real one cannot be had here). A small
 * HTTP server on loopback: for a signed-in user's reader it derives the reader's initial DUKPT key from the base key
 * (Dukpt, setting "mpos.bdk") and the reader's KSN, and answers with a digital envelope, the key and its check value
 * enciphered (RSA) for the reader's public key (exponent 65537) that it was sent.
 */
package standin.mpos;

import com.newland.mtype.util.ISOUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public final class RkiHost implements HttpHandler {

    private static final String PATH = "/DigiEnvelopeRKI/DigiEnvelopeRKI";

    /** Starts the server on loopback (port 0: a free port) and gives the key check's URL. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new RkiHost());
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JsonNode body = MposHost.JSON.readTree(MposHost.read(exchange));
            ObjectNode answer = MposHost.JSON.createObjectNode();
            String terminal = body.path("terminalID").getTextValue();
            String modulus = body.path("rsaPublicKey").getTextValue();
            if (MposHost.user(body.path("userID").getTextValue(), body.path("token").getTextValue()) == null) {
                answer.put("responseCode", "401");
            } else if (terminal == null || modulus == null || modulus.isEmpty()) {
                answer.put("responseCode", "400");
            } else {
                byte[] key = Dukpt.initialKey(Dukpt.ksn(terminal, 0));
                byte[] kcv = Arrays.copyOf(Dukpt.cipher(true, key, new byte[8]), 3);
                byte[] plain = Arrays.copyOf(key, 19);
                System.arraycopy(kcv, 0, plain, 16, 3);
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(new BigInteger(1, ISOUtils.hex2byte(modulus)), BigInteger.valueOf(65537))));
                answer.put("responseCode", "000");
                answer.put("digitalEnvelope", ISOUtils.hexString(rsa.doFinal(plain)));
            }
            MposHost.reply(exchange, 200, answer);
        } catch (Exception e) {
            MposHost.reply(exchange, 400, MposHost.error("MPAY-10400", "Request could not be read."));
        }
    }
}
