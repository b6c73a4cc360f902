/*
 * Holds seven capture settings as strings, read-only through getters. DeviceConstantDataModel
 * exposes one through getAuth2_0ConstantData. Even timeout stays text, so a caller who needs a
 * number must parse it.
 */
package com.selbetix.fingpay.data;

public class AuthConstantData {

    private String fCount;
    private String fType;
    private String format;
    private String fingerpos;
    private String timeout;
    private String env;
    private String wadh;

    public String getfCount() {
        return fCount;
    }

    public String getfType() {
        return fType;
    }

    public String getFormat() {
        return format;
    }

    public String getFingerpos() {
        return fingerpos;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getEnv() {
        return env;
    }

    public String getWadh() {
        return wadh;
    }
}
