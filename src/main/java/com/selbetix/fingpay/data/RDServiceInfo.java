/*
 * Has public fields and no accessors, so callers read and assign status and info directly.
 */
package com.selbetix.fingpay.data;

/** The RD service's answer to INFO: {@code <RDService status="..." info="...">}. */
public class RDServiceInfo {

    public String status;
    public String info;

    @Override
    public String toString() {
        return "RDServiceInfo{status=" + status + ", info=" + info + "}";
    }
}
