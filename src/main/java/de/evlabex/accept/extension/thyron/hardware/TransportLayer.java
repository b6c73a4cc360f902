/*
 * Abstract base for a device transport. Subclasses implement connecting, disconnecting, writing
 * and listener handling. The base holds the shared listener set, the data reader, a context and
 * the current state, which starts as DISABLED.
 */
package de.evlabex.accept.extension.thyron.hardware;

import android.content.Context;

import de.evlabex.accept.sdk.cnp.CNPDevice;

import java.util.HashSet;

public abstract class TransportLayer {

    /**
     * Being a HashSet, it keeps a listener that is registered twice only once.
     */
    protected HashSet<TransportStateListener> stateListeners = new HashSet<>();
    protected DeviceHwState state = DeviceHwState.DISABLED;
    protected DataReader dataReader;
    protected Context mContext = null;

    public abstract void connect(CNPDevice device, boolean bluetoothSocketRequired);

    public abstract void disconnect(int mode);

    public abstract DeviceHwState getState();

    public abstract CNPDevice getCurrentDevice();

    public abstract void registerListener(TransportStateListener listener);

    public abstract void unregisterListener(TransportStateListener listener);

    public abstract boolean writeBytes(byte[] data);

    public abstract void finish();

    public abstract void setDataReader(DataReader reader);
}
