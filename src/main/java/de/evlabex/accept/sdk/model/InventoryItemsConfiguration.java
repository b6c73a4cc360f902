/*
 * A Jackson-bound holder of a version number, a URL and an MD5 string, each mapped from its JSON
 * property name to a public field.
 */
package de.evlabex.accept.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InventoryItemsConfiguration {

    @JsonProperty("version")
    public int version;

    @JsonProperty("url")
    public String url;

    @JsonProperty("md5")
    public String md5;

    @Override
    public String toString() {
        return "Version: " + version + " url: " + url + " md5: " + md5;
    }
}
