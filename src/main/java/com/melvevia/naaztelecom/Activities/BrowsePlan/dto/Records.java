/*
 * Sorts a plan reply into seven lists keyed by category name, each holding FULLTT entries; Gson
 * fills them from exactly matching keys, and each list has a plain getter and setter.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Records {
    /**
     * Each list stays null when its key is absent, so callers must test for null before iterating,
     * not just for an empty list.
     */
    @SerializedName("FULLTT")
    @Expose
    private List<FULLTT> fULLTT = null;
    /**
     * The slash is part of the key; a Java name can neither hold it nor start with a digit, hence
     * the underscore field.
     */
    @SerializedName("3G/4G")
    @Expose
    private List<FULLTT> _3G4G = null;
    @SerializedName("RATE CUTTER")
    @Expose
    private List<FULLTT> rATECUTTER = null;
    @SerializedName("2G")
    @Expose
    private List<FULLTT> _2G = null;
    @SerializedName("SMS")
    @Expose
    private List<FULLTT> sMS = null;
    /**
     * Gson matches keys case-sensitively and letter for letter, so this key must equal the reply's
     * spelling exactly.
     */
    @SerializedName("Romaing")
    @Expose
    private List<FULLTT> romaing = null;
    @SerializedName("COMBO")
    @Expose
    private List<FULLTT> cOMBO = null;

    public List<FULLTT> getFULLTT() {
        return fULLTT;
    }

    public void setFULLTT(List<FULLTT> fULLTT) {
        this.fULLTT = fULLTT;
    }

    public List<FULLTT> get3G4G() {
        return _3G4G;
    }

    public void set3G4G(List<FULLTT> _3G4G) {
        this._3G4G = _3G4G;
    }

    public List<FULLTT> getRATECUTTER() {
        return rATECUTTER;
    }

    public void setRATECUTTER(List<FULLTT> rATECUTTER) {
        this.rATECUTTER = rATECUTTER;
    }

    public List<FULLTT> get2G() {
        return _2G;
    }

    public void set2G(List<FULLTT> _2G) {
        this._2G = _2G;
    }

    public List<FULLTT> getSMS() {
        return sMS;
    }

    public void setSMS(List<FULLTT> sMS) {
        this.sMS = sMS;
    }

    public List<FULLTT> getRomaing() {
        return romaing;
    }

    public void setRomaing(List<FULLTT> romaing) {
        this.romaing = romaing;
    }

    public List<FULLTT> getCOMBO() {
        return cOMBO;
    }

    public void setCOMBO(List<FULLTT> cOMBO) {
        this.cOMBO = cOMBO;
    }

}
