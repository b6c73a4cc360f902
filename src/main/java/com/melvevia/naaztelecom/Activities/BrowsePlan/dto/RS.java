/*
 * Reads only the "1 MONTHS" key of a price table into month1 as text.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RS {
    @SerializedName("1 MONTHS")
    @Expose
    public String month1;

}
