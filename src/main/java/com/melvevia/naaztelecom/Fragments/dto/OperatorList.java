/*
 * Gson fills one operator of NumberListData. ListScreen matches opType by string equality and
 * copies every other field into intent extras, turning oid into an int. The amount bounds and
 * lengths stay as text, so the payment screen receives them as strings.
 */
package com.melvevia.naaztelecom.Fragments.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An operator of the number list. opType: "1" prepaid, "2" postpaid, "3" DTH, "4" bill payment.
 * min and max are the amount bounds; length is the account length (0 means any).
 */
public class OperatorList {
    /**
     * This must be a decimal integer, since ListScreen parses it with Integer.parseInt; any other
     * text throws NumberFormatException when the operator is picked.
     */
    @SerializedName("oid")
    @Expose
    private String oid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("shortCode")
    @Expose
    private String shortCode;
    /**
     * ListScreen calls equals on this value, so a null opType from the reply would throw there.
     */
    @SerializedName("opType")
    @Expose
    private String opType;
    /**
     * The value is passed on twice, once as "startwith" by ListScreen and once as "StartWith" by
     * Dashboard_new.
     */
    @SerializedName("startWith")
    @Expose
    private String startWith;
    @SerializedName("min")
    @Expose
    private String min;
    @SerializedName("max")
    @Expose
    private String max;
    @SerializedName("length")
    @Expose
    private String length;
    @SerializedName("lengthMax")
    @Expose
    private String lengthMax;
    @SerializedName("accountName")
    @Expose
    private String accountName;
    /**
     * The JSON key is spelled accountRemak, and ListScreen sends the value as "AccountRemark".
     */
    @SerializedName("accountRemak")
    @Expose
    private String accountRemak;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * The boolean fields default to false when the reply omits them.
     */
    @SerializedName("isAccountNumeric")
    @Expose
    private boolean isAccountNumeric;
    @SerializedName("isPartial")
    @Expose
    private boolean isPartial;
    @SerializedName("isBBPS")
    @Expose
    private boolean isBBPS;
    @SerializedName("isBilling")
    @Expose
    private boolean isBilling;

    public String getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getOpType() {
        return opType;
    }

    public String getStartWith() {
        return startWith;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String getLength() {
        return length;
    }

    public String getLengthMax() {
        return lengthMax;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountRemak() {
        return accountRemak;
    }

    public String getImage() {
        return image;
    }

    public boolean isAccountNumeric() {
        return isAccountNumeric;
    }

    public boolean isPartial() {
        return isPartial;
    }

    public boolean isBBPS() {
        return isBBPS;
    }

    public boolean isBilling() {
        return isBilling;
    }
}
