package de.evlabex.accept.sdk;

/**
 * Parameters that EvlabexAPI fills in at send time.
 */
public enum RequestParam {
    /** the session token, sent as access_token */
    AUTH_TOKEN,
    /** the base URL given to init, ending in "/" */
    API_URL,
    /** the API's path segment below the base URL */
    API_VERSION
}
