/*
 * Holds a RecordsNew set, a list of Talktime offers, or both, depending on which of the records
 * and offers keys the reply carries. A key missing from the reply leaves its field null.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of a {@link BrowsPlanResponse}: the plans of an operator and circle by category, or the
 * special offers (R-Offer) for one number.
 */
public class PlanData {
    @SerializedName("records")
    @Expose
    public RecordsNew records;
    /**
     * Each offer has the same Talktime shape: price, validity and description.
     */
    @SerializedName("offers")
    @Expose
    public List<Talktime> offers;

    public RecordsNew getRecords() {
        return records;
    }

    public List<Talktime> getOffers() {
        return offers;
    }
}
