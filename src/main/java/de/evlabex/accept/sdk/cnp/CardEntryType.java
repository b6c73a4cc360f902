package de.evlabex.accept.sdk.cnp;

/**
 * Card reading method requested for a transaction.
 */
public enum CardEntryType {
    SWIPE,//magnetic
    ICC,//EMV IC chip
    SWIPE_OR_ICC,//what ever the customer chooses
    CONTACT_LESS//tap
}
