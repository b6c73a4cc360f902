/*
 * Wraps the DthPlans list under the JSON key response; getResponse returns null when that key is
 * absent.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DthPlanData implements Serializable {
    @SerializedName("response")
    @Expose
    public List<DthPlans> response = null;

    public List<DthPlans> getResponse() {
        return response;
    }
}
