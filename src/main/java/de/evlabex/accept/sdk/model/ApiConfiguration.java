/*
 * Holds the API base path and client credentials, with the path normalised to end in a slash so
 * the fixed version segment "api/v2/" can be appended directly.
 */
package de.evlabex.accept.sdk.model;

public class ApiConfiguration {

    private final String API_VERSION = "api/v2/";
    private final String apiPath;
    private final String clientId;
    private final String clientSecret;

    public ApiConfiguration(String apiPath, String clientId, String clientSecret) {
        // A null apiPath throws NullPointerException here; "base" becomes "base/", and a path that
        // already ends in a slash is kept as is.
        if (!apiPath.endsWith("/")) {
            apiPath = apiPath + "/";
        }

        this.apiPath = apiPath;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getApiVersion() {
        return API_VERSION;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getApiPath() {
        return apiPath;
    }
}
