/*
 * A parcelable money item whose amount is fixed at construction, while its note stays settable
 * through MoneyDisplayItem.
 */
package de.evlabex.accept.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Cash handed out with a card payment: its amount (may be null) and a note.
 */
public class CashBackItem extends MoneyDisplayItem implements Parcelable {

    private BigDecimal amount;

    public CashBackItem(String note, BigDecimal amount) {
        this.note = note;
        this.amount = amount;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(note);
        // The note is written first and the amount second, and CREATOR reads them back in the same
        // order. A null amount comes back as null.
        dest.writeSerializable(amount);
    }

    public static final Creator<CashBackItem> CREATOR = new Creator<CashBackItem>() {
        @Override
        public CashBackItem createFromParcel(Parcel in) {
            return new CashBackItem(in.readString(), (BigDecimal) in.readSerializable());
        }

        @Override
        public CashBackItem[] newArray(int size) {
            return new CashBackItem[size];
        }
    };
}
