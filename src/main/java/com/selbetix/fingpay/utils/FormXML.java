/*
 * Callers set the public fields, then formCaptureRequestXML joins them into one PidOptions
 * element. Null fields become empty attributes, and pidVer is always 2.0.
 */
package com.selbetix.fingpay.utils;

/** Builds the PID options of a fingerprint CAPTURE request to the RD service. */
public class FormXML {

    public String fCount, fType, format, posh, timeout, wadh, env;

    public String formCaptureRequestXML() {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"" + v(fCount) + "\" fType=\"" + v(fType) + "\" format=\""
                + v(format) + "\" pidVer=\"2.0\" timeout=\"" + v(timeout) + "\" posh=\"" + v(posh) + "\" env=\""
                + v(env) + "\" wadh=\"" + v(wadh) + "\" /></PidOptions>";
    }

    private static String v(String s) {
        return s == null ? "" : s;
    }
}
