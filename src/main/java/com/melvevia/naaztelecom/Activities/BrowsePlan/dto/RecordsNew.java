/*
 * Holds plan lists for many category keys, each a list of Talktime entries. Several fields accept
 * a second key through alternate, so replies that name the same category differently land in one
 * field. The fields from international roaming onward have getters only, which is enough because
 * Gson writes fields directly rather than through setters.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordsNew {

    /**
     * Matches the capitalised key Talktime only; a lowercase talktime key goes to topup below,
     * since Gson compares keys case-sensitively.
     */
    @SerializedName("Talktime")
    @Expose
    private List<Talktime> Talktime = null;
    /**
     * Takes either topup or talktime; if a reply carries both, Gson keeps the value it reads last.
     */
    @SerializedName(value = "topup", alternate = {"talktime"})
    @Expose
    private List<Talktime> topup = null;
    /**
     * Takes 3G/4G or data; the separate key data plans goes to dataPlans, not here.
     */
    @SerializedName(value = "3G/4G", alternate = {"data"})
    @Expose
    private List<Talktime> _3G4G = null;
    @SerializedName("combo")
    @Expose
    private List<Talktime> combo = null;
    @SerializedName("RATE CUTTER")
    @Expose
    private List<Talktime> rATECUTTER = null;
    /**
     * Takes 2G or the key 2g3g data, spaces included.
     */
    @SerializedName(value = "2G", alternate = {"2g3g data"})
    @Expose
    private List<Talktime> _2G = null;
    @SerializedName("sms")
    @Expose
    private List<Talktime> sms = null;
    /**
     * No initializer, but the effect matches the others: null when the key is absent.
     */
    @SerializedName("roaming")
    @Expose
    private List<Talktime> roaming;
    /**
     * A getter may sit above the field it reads; Java resolves fields regardless of declaration
     * order within the class.
     */
    public List<Talktime> getFrc() {
        return frc;
    }

    @SerializedName("frc")
    @Expose
    private List<Talktime> frc;

    public List<Talktime> getTalktime() {
        return Talktime;
    }

    public void setTalktime(List<Talktime> talktime) {
        // The left side is the field Talktime, not the type: in an expression a simple name
        // resolves to a variable first.
        Talktime = talktime;
    }

    public List<Talktime> getTopup() {
        return topup;
    }

    public void setTopup(List<Talktime> topup) {
        this.topup = topup;
    }

    public List<Talktime> get_3G4G() {
        return _3G4G;
    }

    public void set_3G4G(List<Talktime> _3G4G) {
        this._3G4G = _3G4G;
    }

    public List<Talktime> getCombo() {
        return combo;
    }

    public void setCombo(List<Talktime> combo) {
        this.combo = combo;
    }

    public List<Talktime> getrATECUTTER() {
        return rATECUTTER;
    }

    public void setrATECUTTER(List<Talktime> rATECUTTER) {
        this.rATECUTTER = rATECUTTER;
    }

    public List<Talktime> get_2G() {
        return _2G;
    }

    public void set_2G(List<Talktime> _2G) {
        this._2G = _2G;
    }

    public List<Talktime> getSms() {
        return sms;
    }

    public void setSms(List<Talktime> sms) {
        this.sms = sms;
    }

    public void setRoaming(List<Talktime> roaming) {
        this.roaming = roaming;
    }

    public void setFrc(List<Talktime> frc) {
        this.frc = frc;
    }

    public List<Talktime> getRoaming() {
        return roaming;
    }


    /**
     * Distinct from the roaming key above; a reply with both keys fills both fields.
     */
    @SerializedName("international roaming")
    @Expose
    private List<Talktime> internationalRoaming;
    @SerializedName("combo vouchers")
    @Expose
    private List<Talktime> comboVouchers;
    @SerializedName("data plans")
    @Expose
    private List<Talktime> dataPlans;
    @SerializedName("unlimited plans")
    @Expose
    private List<Talktime> unlimitedPlans;
    @SerializedName("mblaze ultra")
    @Expose
    private List<Talktime> mblazeUltra;
    @SerializedName("wifi ultra recharges")
    @Expose
    private List<Talktime> wifiUltraRecharges;
    @SerializedName("validity extension")
    @Expose
    private List<Talktime> validityExtension;
    @SerializedName("stv")
    @Expose
    private List<Talktime> stv;
    @SerializedName("isd")
    @Expose
    private List<Talktime> isd;

    public List<Talktime> getIsd() {
        return isd;
    }

    public List<Talktime> getStv() {
        return stv;
    }

    public List<Talktime> getInternationalRoaming() {
        return internationalRoaming;
    }

    public List<Talktime> getValidityExtension() {
        return validityExtension;
    }

    public List<Talktime> getComboVouchers() {
        return comboVouchers;
    }
    public List<Talktime> getDataPlans() {
        return dataPlans;
    }

    public List<Talktime> getUnlimitedPlans() {
        return unlimitedPlans;
    }

    public List<Talktime> getMblazeUltra() {
        return mblazeUltra;
    }

    public List<Talktime> getWifiUltraRecharges() {
        return wifiUltraRecharges;
    }
}
