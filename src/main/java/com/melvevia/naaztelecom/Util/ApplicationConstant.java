/*
 * A single enum instance holds the app's preference keys and settings. Fields initialize in order
 * when the enum loads, so baseIconUrl is built from baseUrl then and does not follow later changes
 * to baseUrl.
 */
package com.melvevia.naaztelecom.Util;

/**
 * The app's constants. The recharge API's base URL is the setting "naaztelecom.api.url" (a Java
 * system property), so that runs and tests can point it at a server on this machine; the code
 * names no URL, so without the setting it is this machine.
 */
public enum ApplicationConstant {
    INSTANCE;

    public String baseUrl = System.getProperty("naaztelecom.api.url", "http://127.0.0.1/");
    public String baseIconUrl = baseUrl + "Image/Operator/";
    public String APP_ID = "NAAZTELECOM_ANDROID";
    public String prefNamePref = "naaztelecomPref";
    public String numberListPref = "numberListPref";
    public String prefNameLoginPref = "naaztelecomLoginPref";
    public String LoginPref = "LoginPref";
    public String balancePref = "balancePref";
}
