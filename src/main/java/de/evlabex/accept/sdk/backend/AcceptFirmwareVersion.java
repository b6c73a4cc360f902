package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The download location, version and checksum of a cnp firmware image, mapped from JSON.
 */
public class AcceptFirmwareVersion {

    /**
     * URL to download current version of cnp firmare.
     */
    @JsonProperty("url")
    public String url;

    /**
     * Identifier of this version of cnp firmare.
     */
    @JsonProperty("version")
    public String version;


    /**
     * MD5 cnp firmare checksum
     */
    @JsonProperty("md5")
    public String md5;


}
