/*
 * An immutable pair of key and value strings, set once in the constructor.
 */
package com.selbetix.fingpay.datacache;

/** One key/value row of the sharedpreferences table. */
public class SharedPreferenceItem {

    private final String key;
    private final String value;

    public SharedPreferenceItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
