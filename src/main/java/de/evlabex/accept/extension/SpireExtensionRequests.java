/*
 * Holds the request name shared by the login step and the extension.
 */
package de.evlabex.accept.extension;

public class SpireExtensionRequests {

    public static final String CONFIG_UPDATE = "THYRONEXTENSION_CONFIG_UPDATE";
}
