/*
 * Gson fills the description of one optional input, its type number, label and remark, which can
 * be read only through getters.
 */
package com.melvevia.naaztelecom.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One extra input that a BBPS operator asks for (types 1 to 4), with its label and remark.
 */
public class OperatorOptional {
    /**
     * A primitive int, so a missing optionalType reads as 0, which is outside the 1 to 4 range.
     */
    @SerializedName("optionalType")
    @Expose
    private int optionalType;
    @SerializedName("displayName")
    @Expose
    private String displayName;
    @SerializedName("remark")
    @Expose
    private String remark;

    public int getOptionalType() {
        return optionalType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRemark() {
        return remark;
    }
}
