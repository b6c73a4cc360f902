/*
 * Holds the same six device fields as CaptureResponse, with a getter and setter for each. The
 * names differ in case (dpId here, dpID there), so copying between the two maps each field by
 * hand.
 */
package com.selbetix.fingpay.data;

public class DeviceInfo {

    private String dpId;
    private String rdsId;
    private String rdsVer;
    private String dc;
    private String mi;
    private String mc;

    public String getDpId() {
        return dpId;
    }

    public String getRdsId() {
        return rdsId;
    }

    public String getRdsVer() {
        return rdsVer;
    }

    public String getDc() {
        return dc;
    }

    public String getMi() {
        return mi;
    }

    public String getMc() {
        return mc;
    }

    public void setDpId(String dpId) {
        this.dpId = dpId;
    }

    public void setRdsId(String rdsId) {
        this.rdsId = rdsId;
    }

    public void setRdsVer(String rdsVer) {
        this.rdsVer = rdsVer;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    @Override
    public String toString() {
        // Lists all six fields, for example DeviceInfo{dpId=a, rdsId=b, rdsVer=c, dc=d, mi=e,
        // mc=f}.
        return "DeviceInfo{" + "dpId=" + dpId + ", " + "rdsId=" + rdsId + ", " + "rdsVer=" + rdsVer + ", " + "dc=" + dc + ", " + "mi=" + mi + ", " + "mc=" + mc + "}";
    }
}
