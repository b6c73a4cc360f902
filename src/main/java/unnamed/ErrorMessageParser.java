/*
 * Turns a host error body into one display string, preferring the JSON errorMessage field and
 * falling back to the raw body decoded as UTF-8.
 */
package unnamed;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the user's message from the host's error body, {"errorCode": "...", "errorMessage": "..."}.
 */
final class ErrorMessageParser {

    private ErrorMessageParser() {
    }

    static String parse(byte[] errorBody) {
        if (errorBody == null || errorBody.length == 0) {
            return "Technical error. Please try again.";
        }
        try {
            JsonNode node = new ObjectMapper().readTree(errorBody);
            // path() gives a missing node rather than null, and its getTextValue is null, as it is
            // for non-text values; such bodies fall through to the raw text.
            String message = node.path("errorMessage").getTextValue();
            if (message != null) {
                String code = node.path("errorCode").getTextValue();
                // {"errorMessage":"Invalid PIN","errorCode":"E12"} gives "Invalid PIN\nE12".
                return code == null ? message : message + "\n" + code;
            }
        } catch (Exception e) {
            // not JSON: the body is the message
        }
        return new String(errorBody, Charset.forName("UTF-8"));
    }

    static String repeat(char c, int count) {
        // A negative count is treated as zero, giving an empty string.
        char[] chars = new char[Math.max(count, 0)];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
