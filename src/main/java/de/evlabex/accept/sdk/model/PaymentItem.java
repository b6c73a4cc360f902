/*
 * Represents one receipt line: a quantity of an item at a gross unit price, with a tax rate, a
 * note and an item id. The unit price is rounded to two decimals, and totalPrice is recomputed
 * from it and the quantity by both constructors and by each mutator that changes either one, so
 * getAmount stays consistent. The mutators for quantity, price, note and tax rate call
 * AcceptSDK.updatePaymentItems after the change; setItemId does not. Items travel through a
 * Parcel, with fields written in the order CREATOR reads them.
 */
package de.evlabex.accept.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.util.DecimalWrapper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Model class to provide a grouped receipt items for payment processing (quantity, price, note) and payment items adapter
 * Supports parcelable
 */
public class PaymentItem extends MoneyDisplayItem implements Parcelable {
    private int quantity;
    private BigDecimal grossPrice;
    private BigDecimal totalPrice;
    private float taxRate;
    private long itemId;

    public PaymentItem(int quantity, String note, BigDecimal price, float taxRate) {
        this(quantity, note, price, taxRate, 0);
    }

    public PaymentItem(int quantity, String note, BigDecimal price, float taxRate, long itemId) {
        this.quantity = quantity;
        this.note = note;
        // HALF_UP rounding turns 2.345 into 2.35 and 2.344 into 2.34; a null price throws
        // NullPointerException.
        grossPrice = price.setScale(2, RoundingMode.HALF_UP);
        // The total uses the already rounded unit price, so it is the quantity times the
        // two-decimal price.
        totalPrice = DecimalWrapper.multiply(grossPrice, getQuantity());
        this.taxRate = taxRate;
        this.itemId = itemId;
    }

    @Override
    public BigDecimal getAmount() {
        return totalPrice;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    /**
     * Applies a fractional discount per unit before multiplying, rounding both steps to two
     * decimals. For example, price 9.99 with discount 0.1 gives 8.991, rounded to 8.99, and
     * quantity 3 then gives 26.97. A null discount returns the stored total.
     */
    public BigDecimal getTotalPrice(BigDecimal discount) {
        if (discount == null) {
            return totalPrice;
        }
        BigDecimal grossWithDiscount = grossPrice.multiply(BigDecimal.ONE.subtract(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return grossWithDiscount.multiply(new BigDecimal(getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
        // The SDK is notified after the field is set, so it sees the new value.
        AcceptSDK.updatePaymentItems(this);
    }

    public float getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(float taxRate) {
        this.taxRate = taxRate;
        AcceptSDK.updatePaymentItems(this);
    }

    public BigDecimal getPrice() {
        return grossPrice;
    }

    public static Parcelable.Creator<PaymentItem> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<PaymentItem> CREATOR = new Parcelable.Creator<PaymentItem>() {

        @Override
        public PaymentItem createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order exactly: int quantity, serialized price,
            // note, float tax rate, long id.
            int quantity = in.readInt();
            BigDecimal orgPrice = (BigDecimal) in.readSerializable();
            // The constructor rounds the price again, so rounding here leaves the final value
            // unchanged.
            BigDecimal grossPrice = orgPrice.setScale(2, RoundingMode.HALF_UP);
            String note = in.readString();
            Float taxRate = in.readFloat();
            long itemId = in.readLong();
            return new PaymentItem(quantity, note, grossPrice, taxRate, itemId);
        }

        @Override
        public PaymentItem[] newArray(int size) {
            return new PaymentItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getQuantity());
        dest.writeSerializable(getPrice());
        dest.writeString(getNote());
        dest.writeFloat(taxRate);
        dest.writeLong(getItemId());
    }

    @Override
    public String toString() {
        return "(" + getQuantity() + "x " + getNote() + " " + getPrice() + " " + getTaxRate() + " " + getItemId() + ")";
    }

    @Override
    public int hashCode() {
        // The hash comes from the note with spaces removed and lowercased, so "Cola Light" and
        // "cola light" hash alike; a null note throws NullPointerException.
        return canonicalName().hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof PaymentItem)) {
            return false;
        }

        // Equality is identity: two items with identical fields are unequal unless they are the
        // same object.
        return this == that;
    }

    private String canonicalName() {
        return getNote().replace(" ", "").toLowerCase();
    }

    public void addItem() {
        quantity++;
        totalPrice = DecimalWrapper.multiply(grossPrice, getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    public void removeItem() {
        // There is no lower bound, so removing from quantity 0 gives -1 and a negative total.
        quantity--;
        totalPrice = DecimalWrapper.multiply(grossPrice, getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        totalPrice = DecimalWrapper.multiply(grossPrice, getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    public void setPrice(BigDecimal newPrice) {
        grossPrice = newPrice.setScale(2, RoundingMode.HALF_UP);
        totalPrice = DecimalWrapper.multiply(grossPrice, getQuantity());
        AcceptSDK.updatePaymentItems(this);
    }

    /**
     * Unlike the other setters, this one does not notify AcceptSDK.
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }
}
