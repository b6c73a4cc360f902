/*
 * Gives the SDK its own name-value type on top of Apache's BasicNameValuePair, adding nothing to
 * it.
 */
package de.evlabex.accept.sdk;

import org.apache.http.message.BasicNameValuePair;

/**
 * A request parameter or header.
 */
public class NameValuePair extends BasicNameValuePair {

    public NameValuePair(String name, String value) {
        super(name, value);
    }
}
