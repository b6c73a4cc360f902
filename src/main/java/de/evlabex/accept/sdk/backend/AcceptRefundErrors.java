/*
 * Maps a refund error body shaped as {"errors":{"message":...}}; fetchResponse fills it from the
 * error stream, and both toString methods nest the message for logging.
 */
package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AcceptRefundErrors {

    public static class Error {
        @JsonProperty("message")
        public String message;

        @Override
        public String toString() {
            return "Error{" +
                    "message='" + message + '\'' +
                    '}';
        }
    }


    @JsonProperty("errors")
    public Error errors;

    @Override
    public String toString() {
        return "AcceptRefundErrors{" +
                "errors=" + errors +
                '}';
    }
}
