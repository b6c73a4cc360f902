package de.evlabex.accept.sdk;

/**
 * Entity class which contains terminal firmware version number and OTA download URL for update.
 * Could be used for checking if update is available for terminal
 */
public class FirmwareNumberAndUrl {

    private String fwNumber;
    private String fwUrl;

    /**
     * Construction of object.
     *
     * @param fwNumber terminal firmware version number
     * @param fwUrl terminal OTA download URL for update
     */
    public FirmwareNumberAndUrl(String fwNumber, String fwUrl) {
        this.fwNumber = fwNumber;
        this.fwUrl = fwUrl;
    }

    /**
     * Terminal firmware version number.
     *
     * @return version number, e.g. "2.7.073"
     */
    public String getFwNumber() {
        return fwNumber;
    }

    /**
     * OTA download URL.
     *
     * @return URL of latest binary firmware on server
     */
    public String getFwUrl() {
        return fwUrl;
    }

}
