/*
 * Gson fills one entry of NumberListData.getCircles; id is kept as text, the same type as
 * NumberSeries' circleID.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A telecom circle (region).
 */
public class CircleList {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("circle")
    @Expose
    private String circle;

    public String getId() {
        return id;
    }

    public String getCircle() {
        return circle;
    }
}
