/*
 * An immutable pair of a numeric status code and its text description, both set once in the
 * constructor.
 */
package de.evlabex.accept.sdk;

/**
 * The HTTP status of a reply.
 */
public class StatusCode {

    private final int code;
    private final String description;

    public StatusCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
