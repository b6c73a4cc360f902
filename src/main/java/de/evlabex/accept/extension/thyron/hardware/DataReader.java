/*
 * Callback that receives each chunk of bytes read from a transport.
 */
package de.evlabex.accept.extension.thyron.hardware;

public interface DataReader {

    void onDataRead(byte[] buffer);

}
