/*
 * An immutable record of a reversal or refund (note, creation time, who triggered it, amount) that
 * Android components can pass to each other as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order: note, createdAt, triggeredBy, amount.
 */
package de.evlabex.accept.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ReverseRefundItem implements Parcelable {

    private String note;
    private long createdAt;
    private BigDecimal amount;
    private String triggeredBy;

    public ReverseRefundItem(String note, long createdAt, String triggeredBy, BigDecimal amount) {
        this.note = note;
        this.createdAt = createdAt;
        // Rounds to two places, half-up, so 1.005 becomes 1.01. A null amount throws
        // NullPointerException.
        this.amount = amount.setScale(2, RoundingMode.HALF_UP);
        this.triggeredBy = triggeredBy;
    }

    private ReverseRefundItem(Parcel in) {
        note = in.readString();
        createdAt = in.readLong();
        triggeredBy = in.readString();
        // Read back exactly as written by writeSerializable, without rounding again.
        amount = (BigDecimal) in.readSerializable();
    }

    public String getNote() {
        return note;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public static final Creator<ReverseRefundItem> CREATOR = new Creator<ReverseRefundItem>() {
        @Override
        public ReverseRefundItem createFromParcel(Parcel in) {
            return new ReverseRefundItem(in);
        }

        @Override
        public ReverseRefundItem[] newArray(int size) {
            return new ReverseRefundItem[size];
        }
    };

    @Override
    public String toString() {
        return "toString(), note: " + note + ", created at: " + createdAt
                + ", triggered by: " + triggeredBy + ", amount: " + amount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getNote());
        dest.writeLong(getCreatedAt());
        dest.writeString(getTriggeredBy());
        dest.writeSerializable(getAmount());
    }
}
