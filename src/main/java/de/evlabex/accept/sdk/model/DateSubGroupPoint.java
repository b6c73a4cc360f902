/*
 * Pairs a date with an array of decimal values, sorts by date alone, and prints the day followed
 * by the bracketed array.
 */
package de.evlabex.accept.sdk.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Collection of a date and corresponding BigDecimal values
 */
public class DateSubGroupPoint implements Comparable<DateSubGroupPoint> {

    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private Date date;
    private BigDecimal[] values;

    protected DateSubGroupPoint(Date date, BigDecimal[] values) {
        this.date = date;
        // The array reference is stored as given, so later changes the caller makes to it show
        // through getValues.
        this.values = values;
    }

    @Override
    public String toString() {
        // Arrays.toString prints an array as, for example, "[1.5, 2]", and prints "null" for a
        // null array.
        return DATE_FORMAT.format(date) + " : " + Arrays.toString(values);
    }

    @Override
    public int compareTo(DateSubGroupPoint other) {
        // Uses the same date-only ordering as DatePoint; the values never affect the order.
        return date.compareTo(other.getDate());
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal[] getValues() {
        return values;
    }
}
