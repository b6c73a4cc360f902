/*
 * Only getters are defined, and nothing in this class assigns the fields. getLength returns the
 * array itself, so changes made to it change this object.
 */
package de.evlabex.accept.sdk.model;

/**
 * One card issuer of the assets/cards.json table: its name, the card type the backend reports for it, whether it
 * is credit or debit, the regular expression its numbers start with, and the lengths its numbers have.
 */
public class CardsIssuer {

    private String issuer;
    private String acceptCardType;
    private String type;
    private String prefix;
    private String[] length;

    public String getIssuer() {
        return issuer;
    }

    public String getAcceptCardType() {
        return acceptCardType;
    }

    public String getType() {
        return type;
    }

    public String getPrefix() {
        return prefix;
    }

    public String[] getLength() {
        return length;
    }
}
