package de.evlabex.accept.sdk.cnp.observer;

/**
 * Interface for callbacks
 */
public interface CNPListener {

    /**
     * When connection is established
     * @param isConnected whether the connection succeeded
     */
    void onConnectionEstablished(boolean isConnected);

    /**
     * when connection process starts
     */
    void onConnectionStarted();

    /**
     * when terminal state changes
     * @param event the terminal event
     */
    void onTerminalEvent(TerminalEvent event);

    /**
     * process finished with result
     * @param result the process result
     * @param cause the failure cause, if any
     */
    void onProcessFinished(ProcessResult result, Exception cause);

    /**
     * when new processing starts
     */
    void onProcessStarted();

    /**
     * show some text for current processing state, the UI should get this and plug it on screen
     * @param processState same as in {@link ProcessState}
     */
    void onProcessUpdate(ProcessState processState);

    /**
     * @param state the adapter event
     */
    void onAdapterEvent(AdapterEvent state);
}
