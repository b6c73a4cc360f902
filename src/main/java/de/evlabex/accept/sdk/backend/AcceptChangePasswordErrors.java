/*
 * Maps a change-password error body whose errors object lists messages per field; PASSWORD_ERRORS
 * names the key for password messages.
 */
package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;

public class AcceptChangePasswordErrors {

    public static final String PASSWORD_ERRORS = "password";

    @JsonProperty("errors")
    public HashMap<String, List<String>> errors;
}
