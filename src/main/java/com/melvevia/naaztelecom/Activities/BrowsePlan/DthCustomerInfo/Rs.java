/*
 * Maps one price table whose JSON keys name durations; keys with spaces such as "1 MONTHS" cannot
 * be Java identifiers, so every field carries @SerializedName, with a plain getter and setter for
 * each of the six.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.DthCustomerInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rs implements Serializable {
    /**
     * The only field typed String: a JSON number under this key is read as its text, while an
     * object or array makes Gson fail the parse.
     */
    @SerializedName("1 MONTHS")
    @Expose
    private String _1MONTHS;
    /**
     * Typed Object, so Gson keeps whatever JSON arrives (a string, a Double for numbers by
     * default, a List or a Map), and callers must check the runtime type before use.
     */
    @SerializedName("3 MONTHS")
    @Expose
    private Object _3MONTHS;
    @SerializedName("6 MONTHS")
    @Expose
    private Object _6MONTHS;
    @SerializedName("9 MONTHS")
    @Expose
    private Object _9MONTHS;
    @SerializedName("1 YEAR")
    @Expose
    private Object _1YEAR;
    @SerializedName("5 YEAR")
    @Expose
    private Object _5YEAR;

    public String get1MONTHS() {
        return _1MONTHS;
    }

    public void set1MONTHS(String _1MONTHS) {
        this._1MONTHS = _1MONTHS;
    }

    public Object get3MONTHS() {
        return _3MONTHS;
    }

    public void set3MONTHS(Object _3MONTHS) {
        this._3MONTHS = _3MONTHS;
    }

    public Object get6MONTHS() {
        return _6MONTHS;
    }

    public void set6MONTHS(Object _6MONTHS) {
        this._6MONTHS = _6MONTHS;
    }

    public Object get9MONTHS() {
        return _9MONTHS;
    }

    public void set9MONTHS(Object _9MONTHS) {
        this._9MONTHS = _9MONTHS;
    }

    public Object get1YEAR() {
        return _1YEAR;
    }

    public void set1YEAR(Object _1YEAR) {
        this._1YEAR = _1YEAR;
    }

    public Object get5YEAR() {
        return _5YEAR;
    }

    public void set5YEAR(Object _5YEAR) {
        this._5YEAR = _5YEAR;
    }

}
