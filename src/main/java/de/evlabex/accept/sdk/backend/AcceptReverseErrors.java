/*
 * Maps the same nested errors.message body, here for a failed reversal.
 */
package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AcceptReverseErrors {

    public static class Error {
        @JsonProperty("message")
        public String message;
    }

    @JsonProperty("errors")
    public Error errors;
}
