package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

/**
 * Element of every {@link Records} category.
 */
public class FULLTT {
}
