/*
 * This holds the list under the reply's "operatorOptionals" key; Gson leaves it null when the key
 * is missing, so getOperatorOptionals then returns null, not an empty list.
 */
package com.melvevia.naaztelecom.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvevia.naaztelecom.Api.Object.OperatorOptional;

import java.util.List;

/**
 * Data of an {@link OperatorOptionalResponse}.
 */
public class OperatorOptionalData {
    @SerializedName("operatorOptionals")
    @Expose
    private List<OperatorOptional> operatorOptionals;

    public List<OperatorOptional> getOperatorOptionals() {
        return operatorOptionals;
    }
}
