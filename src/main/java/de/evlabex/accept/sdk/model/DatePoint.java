/*
 * Pairs a date with one decimal value, orders points by date only so sorted lists run
 * chronologically, and prints each point as the day followed by its value.
 */
package de.evlabex.accept.sdk.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collection of a date and a corresponding BigDecimal value
 */
public class DatePoint implements Comparable<DatePoint> {

    /**
     * Used by toString for every point; the pattern keeps only year, month and day, so the time of
     * day is not printed.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private Date date;
    private BigDecimal value;

    protected DatePoint(Date date, BigDecimal value) {
        this.date = date;
        this.value = value;
    }

    @Override
    public String toString() {
        return DATE_FORMAT.format(date) + " : " + value;
    }

    @Override
    public int compareTo(DatePoint other) {
        // Compares dates only, so two points at the same instant compare equal whatever their
        // values; a null date throws NullPointerException.
        return date.compareTo(other.getDate());
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal getValue() {
        return value;
    }
}
