package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import java.io.Serializable;

/**
 * Element of {@link DthPlans#plan}; travels with the plan list in an Intent.
 */
public class PLAN implements Serializable {
}
