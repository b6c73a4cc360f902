/*
 * Gson fills the three lookup lists of a number-list reply, and ListScreen reads only the
 * operators whose opType matches its request. Any list missing from the JSON stays null.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvevia.naaztelecom.Fragments.dto.OperatorList;

import java.util.List;

/**
 * The operators, circles and number series that the app keeps in its preferences.
 */
public class NumberListData {
    @SerializedName("circles")
    @Expose
    private List<CircleList> circles;
    @SerializedName("operators")
    @Expose
    private List<OperatorList> operators;
    @SerializedName("numSeries")
    @Expose
    private List<NumberSeries> numSeries;

    public List<CircleList> getCircles() {
        return circles;
    }

    public List<OperatorList> getOperators() {
        return operators;
    }

    public List<NumberSeries> getNumSeries() {
        return numSeries;
    }
}
