/*
 * Fixed English texts for failed requests, one for each kind of failure: a rejected request, a
 * server fault, a request the server could not process, an unreachable server and no network.
 */
package com.selbetix.fingpay.utils;

/** Messages shown when a request fails. */
public class Constants {

    public static final String BAD_REQUEST = "The request was not accepted (bad request).";
    public static final String INTERNAL_ERROR = "The server had an internal error. Please try again later.";
    public static final String SERVER_ISSUE = "The server could not process the request. Please try again later.";
    public static final String DEVICE_CONNECTIVITY = "Cannot reach the server. Please check the device's connection.";
    public static final String NETWORK_UNAVAILABLE = "Network unavailable. Please try again.";
}
