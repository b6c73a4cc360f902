package de.evlabex.accept.sdk;

/**
 * Subclasses fill mCode and mMessage from an error response body in parseErrors.
 */
public abstract class ErrorResponse {

    protected String mCode;
    protected String mMessage;

    abstract void parseErrors(String errorBody);

    /**
     * returns Response error code
     *
     * @return response error code
     */
    String getCode() {
        return mCode;
    }

    /**
     * returns Response error message
     *
     * @return response error message
     */
    String getMessage() {
        return mMessage;
    }


}
