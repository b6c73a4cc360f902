/*
 * The fields are read-only through getters and default to false, null and 0.
 */
package com.selbetix.fingpay.data;

/** What every answer of the server carries: status, message and status code; the other answers add their data. */
public class GeneralResponse {

    private boolean status;
    private String message;
    private int statusCode;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // getSimpleName gives the runtime class, so a BanksResponse prints as
        // BanksResponse{status=true, message=OK, statusCode=200}. Subclass data fields are not
        // included.
        return getClass().getSimpleName() + "{status=" + status + ", message=" + message + ", statusCode=" + statusCode + "}";
    }
}
