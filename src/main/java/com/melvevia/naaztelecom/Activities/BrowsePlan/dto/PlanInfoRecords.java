/*
 * Groups two plan lists from one reply: regular plans under plan and extras under the key "Add-On
 * Pack", each a list of PlanInfoPlan.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlanInfoRecords implements Serializable {
    @SerializedName("plan")
    @Expose
    private List<PlanInfoPlan> plan = null;
    @SerializedName("Add-On Pack")
    @Expose
    private List<PlanInfoPlan> addOnPack = null;

    public List<PlanInfoPlan> getPlan() {
        return plan;
    }

    public void setPlan(List<PlanInfoPlan> plan) {
        this.plan = plan;
    }

    public List<PlanInfoPlan> getAddOnPack() {
        return addOnPack;
    }

    public void setAddOnPack(List<PlanInfoPlan> addOnPack) {
        this.addOnPack = addOnPack;
    }
}
