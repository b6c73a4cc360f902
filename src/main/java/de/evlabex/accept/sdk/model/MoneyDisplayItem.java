/*
 * Subclasses supply the amount, while the note is a protected field kept here that they may set
 * directly.
 */
package de.evlabex.accept.sdk.model;

import java.math.BigDecimal;

/**
 * An amount shown with a note, such as a payment item or a cash back item.
 */
public abstract class MoneyDisplayItem {

    protected String note;

    public abstract BigDecimal getAmount();

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
