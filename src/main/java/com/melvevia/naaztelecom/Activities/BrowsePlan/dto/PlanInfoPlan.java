package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import java.io.Serializable;

/**
 * Element of the {@link PlanInfoRecords} lists.
 */
public class PlanInfoPlan implements Serializable {
}
