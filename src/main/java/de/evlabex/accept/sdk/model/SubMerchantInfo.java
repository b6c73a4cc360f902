/*
 * Carries a sub-merchant's identity and address as seven strings. Equality covers all seven, and
 * callers run validate to reject empty or over-long fields before use. The fields stay mutable
 * through setters, so a validate call only vouches for the state at the moment it runs.
 */
package de.evlabex.accept.sdk.model;

import android.text.TextUtils;

/**
 * SubMerchant model from Accept SDK.
 */

public class SubMerchantInfo {

    /**
     * Limited to 15 characters by validate.
     */
    private String subMerchantId;

    /**
     * Limited to 22 characters by validate.
     */
    private String subMerchantName;

    /**
     * Limited to 2 characters by validate.
     */
    private String subMerchantCountry;

    /**
     * Limited to 3 characters by validate.
     */
    private String subMerchantState;

    /**
     * Limited to 13 characters by validate.
     */
    private String subMerchantCity;

    /**
     * Limited to 38 characters by validate.
     */
    private String subMerchantStreet;

    /**
     * Limited to 10 characters by validate.
     */
    private String subMerchantPostCode;

    /**
     * Stores the arguments as given, without checks; call validate before relying on the limits.
     */
    public SubMerchantInfo(String subMerchantId, String subMerchantName, String subMerchantCountry, String subMerchantState,
                           String subMerchantCity, String subMerchantStreet, String subMerchantPostCode) {

        this.subMerchantId = subMerchantId;
        this.subMerchantName = subMerchantName;
        this.subMerchantCountry = subMerchantCountry;
        this.subMerchantState = subMerchantState;
        this.subMerchantCity = subMerchantCity;
        this.subMerchantStreet = subMerchantStreet;
        this.subMerchantPostCode = subMerchantPostCode;
    }

    public String getSubMerchantId() {
        return subMerchantId;
    }

    public void setSubMerchantId(String subMerchantId) {
        this.subMerchantId = subMerchantId;
    }

    public String getSubMerchantName() {
        return subMerchantName;
    }

    public void setSubMerchantName(String subMerchantName) {
        this.subMerchantName = subMerchantName;
    }

    public String getSubMerchantCountry() {
        return subMerchantCountry;
    }

    public void setSubMerchantCountry(String subMerchantCountry) {
        this.subMerchantCountry = subMerchantCountry;
    }

    public String getSubMerchantState() {
        return subMerchantState;
    }

    public void setSubMerchantState(String subMerchantState) {
        this.subMerchantState = subMerchantState;
    }

    public String getSubMerchantCity() {
        return subMerchantCity;
    }

    public void setSubMerchantCity(String subMerchantCity) {
        this.subMerchantCity = subMerchantCity;
    }

    public String getSubMerchantStreet() {
        return subMerchantStreet;
    }

    public void setSubMerchantStreet(String subMerchantStreet) {
        this.subMerchantStreet = subMerchantStreet;
    }

    public String getSubMerchantPostCode() {
        return subMerchantPostCode;
    }

    public void setSubMerchantPostCode(String subMerchantPostCode) {
        this.subMerchantPostCode = subMerchantPostCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because it compares getClass, a subclass instance never equals a plain SubMerchantInfo.
        if (o == null || getClass() != o.getClass()) return false;

        SubMerchantInfo that = (SubMerchantInfo) o;

        // Calls equals on this object's own fields, so any null field here throws
        // NullPointerException. The comparison is exact and case-sensitive.
        if (!getSubMerchantId().equals(that.getSubMerchantId())) return false;
        if (!getSubMerchantName().equals(that.getSubMerchantName())) return false;
        if (!getSubMerchantCountry().equals(that.getSubMerchantCountry())) return false;
        if (!getSubMerchantState().equals(that.getSubMerchantState())) return false;
        if (!getSubMerchantCity().equals(that.getSubMerchantCity())) return false;
        if (!getSubMerchantStreet().equals(that.getSubMerchantStreet())) return false;
        return getSubMerchantPostCode().equals(that.getSubMerchantPostCode());
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals with the usual multiplier of 31, so equal
        // objects get equal hashes. A null field throws NullPointerException.
        int result = getSubMerchantId().hashCode();
        result = 31 * result + getSubMerchantName().hashCode();
        result = 31 * result + getSubMerchantCountry().hashCode();
        result = 31 * result + getSubMerchantState().hashCode();
        result = 31 * result + getSubMerchantCity().hashCode();
        result = 31 * result + getSubMerchantStreet().hashCode();
        result = 31 * result + getSubMerchantPostCode().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SubMerchantInfo{" +
                "subMerchantId='" + subMerchantId + '\'' +
                ", subMerchantName='" + subMerchantName + '\'' +
                ", subMerchantCountry='" + subMerchantCountry + '\'' +
                ", subMerchantState='" + subMerchantState + '\'' +
                ", subMerchantCity='" + subMerchantCity + '\'' +
                ", subMerchantStreet='" + subMerchantStreet + '\'' +
                ", subMerchantPostCode='" + subMerchantPostCode + '\'' +
                '}';
    }

    /**
     * Use this method to ensure, that all fields are set and not longer than allowed.
     */
    public void validate() throws IllegalArgumentException {

        // TextUtils.isEmpty is true for null and for a zero-length string, so a whitespace-only
        // value passes.
        if(TextUtils.isEmpty(subMerchantId)) {
            throw new IllegalArgumentException("subMerchantId is empty");
        }

        if(TextUtils.isEmpty(subMerchantName)) {
            throw new IllegalArgumentException("subMerchantName is empty");
        }

        if(TextUtils.isEmpty(subMerchantCountry)) {
            throw new IllegalArgumentException("subMerchantCountry is empty");
        }

        if(TextUtils.isEmpty(subMerchantState)) {
            throw new IllegalArgumentException("subMerchantState is empty");
        }

        if(TextUtils.isEmpty(subMerchantCity)) {
            throw new IllegalArgumentException("subMerchantCity is empty");
        }

        if(TextUtils.isEmpty(subMerchantStreet)) {
            throw new IllegalArgumentException("subMerchantStreet is empty");
        }

        if(TextUtils.isEmpty(subMerchantPostCode)) {
            throw new IllegalArgumentException("subMerchantPostCode is empty");
        }

        // Lengths are checked only after all seven emptiness checks pass, so an empty field is
        // reported even when another field is too long. For example, a 16-character id fails at
        // this check.
        if(subMerchantId.length() > 15) {
            throw new IllegalArgumentException("subMerchantId value cant be longer as 15");
        }

        if(subMerchantName.length() > 22) {
            throw new IllegalArgumentException("subMerchantName value cant be longer as 22");
        }

        if(subMerchantCountry.length() > 2) {
            throw new IllegalArgumentException("subMerchantCountry value cant be longer as 2");
        }

        if(subMerchantState.length() > 3) {
            throw new IllegalArgumentException("subMerchantState value cant be longer as 3");
        }

        if(subMerchantCity.length() > 13) {
            throw new IllegalArgumentException("subMerchantCity value cant be longer as 13");
        }

        if(subMerchantStreet.length() > 38) {
            throw new IllegalArgumentException("subMerchantStreet value cant be longer as 38");
        }

        if(subMerchantPostCode.length() > 10) {
            throw new IllegalArgumentException("subMerchantPostCode value cant be longer as 10");
        }
    }
}
