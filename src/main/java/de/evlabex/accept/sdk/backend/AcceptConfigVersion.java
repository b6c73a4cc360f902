package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The download location and version identifier of a cnp configuration, mapped from JSON.
 */
public class AcceptConfigVersion {

    /**
     * URL to download current version of cnp configuration.
     */
    @JsonProperty("url")
    public String url;

    /**
     * Identifier of this version of cnp configuration.
     */
    @JsonProperty("version")
    public String version;
}
