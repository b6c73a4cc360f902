/*
 * Base class for card-terminal controllers. It turns device events into listener callbacks run on
 * the handler's thread and remembers the latest event so a newly attached listener can be brought
 * up to date. Subclasses drive the device through the abstract connect, startTransaction and
 * cancel methods and report progress by calling the protected dispatch methods. Each dispatch
 * records the event in lastState under listenerLock and then posts the callback, and
 * setCNPListener and resetActionCode read that record to replay it. The listener and lastState are
 * only read or written while holding listenerLock.
 */
package de.evlabex.accept.sdk.cnp;

import android.content.Context;
import android.os.Handler;

import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.CNPListener;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;

import java.io.File;
import java.util.List;

/**
 * T fixes the concrete CNPDevice subclass that getBoundDevices and getLastConnectedDevice return
 * and that connect accepts.
 */
public abstract class CNPController<T extends CNPDevice<?>> {

    /**
     * Sets the listener. Events are posted through the handler. The last state is stored
     * and will be redispatched to the listener when it is set again.
     */
    public final void setCNPListener(CNPListener listener, boolean forceLastState) {
        // The listener is swapped under the same lock the posted runnables take. A callback
        // already queued therefore runs against whichever listener is set when it executes, and
        // setting null drops pending callbacks.
        synchronized (listenerLock) {
            this.listener = listener;
            if (lastState != null) {
                L.v("CNP", "LS: " + lastState.name() + "  / " + lastState.processResult);
                // forceLastState overwrites the record with CONNECTION_ESTABLISHED and
                // restartRequired false, then returns without sending anything to the listener.
                if (forceLastState) {
                    lastState = LastProcessState.CONNECTION_ESTABLISHED;
                    lastState.restartRequired = false;
                    return;
                } else if (lastState != LastProcessState.CONNECTION_ESTABLISHED) {
                    // Without force, a stored state other than CONNECTION_ESTABLISHED is not
                    // replayed. Only a null record or CONNECTION_ESTABLISHED reaches the switch
                    // below.
                    return;
                }
            }
            // On first use the subclass supplies the starting state, which is then replayed like a
            // stored one.
            if (lastState == null) {
                lastState = this.getDefaultLastProcessState();
                L.e("CNP", "LS: " + lastState.name() + "  / " + lastState.processResult);
                lastState.restartRequired = false;
            }
            // Replay goes through the normal dispatch methods, which rewrite lastState with the
            // same value and post a fresh callback. Re-entering listenerLock there is allowed
            // because Java monitors are reentrant.
            if (listener != null && lastState != null) {
                switch (lastState) {
                    case ADAPTER_EVENT:
                        dispatchOnAdapterEvent(lastState.adapterEvent);
                        break;
                    case CONNECTION_START:
                        dispatchOnConnectionStarted();
                        break;
                    case CONNECTION_ESTABLISHED:
                        dispatchOnConnectionEstablished(lastState.restartRequired);
                        break;
                    case PROCESS_FINISHED:
                        // The exception from the original finish is not stored, so a replay always
                        // passes null.
                        dispatchOnProcessFinished(lastState.processResult, null);
                        break;
                    case PROCESS_STARTED:
                        dispatchOnProcessStarted();
                        break;
                    case PROCESS_UPDATE:
                        dispatchOnProcessUpdate(lastState.processState);
                        break;
                    case TERMINAL_EVENT:
                        dispatchOnTerminalEvent(lastState.terminalEvent);
                        break;
                }
            }
        }
    }

    public abstract void setPreauthorizationResult(PreAuthorisationResult result);

    /**
     * lastState must already be set by setCNPListener or a dispatch, because switching on a null
     * enum throws NullPointerException. reset=false re-dispatches the stored state, while
     * reset=true sends nothing.
     */
    public final void resetActionCode(boolean reset) {
        synchronized (listenerLock) {
            switch (lastState) {
                case ADAPTER_EVENT:
                    // The action code is set to ACTION_IDLE on the stored adapter event even when
                    // reset is true.
                    lastState.adapterEvent.setActionCode(AdapterEvent.ACTION_IDLE);
                    if (!reset) {
                        dispatchOnAdapterEvent(lastState.adapterEvent);
                    }
                    break;
                case CONNECTION_START:
                    if (!reset) {
                        dispatchOnConnectionStarted();
                    }
                    break;
                case CONNECTION_ESTABLISHED:
                    if (!reset) {
                        dispatchOnConnectionEstablished(lastState.restartRequired);
                    }
                    break;
                case PROCESS_FINISHED:
                    if (!reset) {
                        dispatchOnProcessFinished(lastState.processResult, null);
                    }
                    break;
                case PROCESS_STARTED:
                    if (!reset) {
                        dispatchOnProcessStarted();
                    }
                    break;
                case PROCESS_UPDATE:
                    if (!reset) {
                        dispatchOnProcessUpdate(lastState.processState);
                    }
                    break;
                case TERMINAL_EVENT:
                    if (!reset) {
                        dispatchOnTerminalEvent(lastState.terminalEvent);
                    }
                    break;
            }
        }
    }


    private CNPListener listener = null;
    private Object listenerLock = new Object();

    /**
     * Null until the first dispatch, or until setCNPListener fills it from
     * getDefaultLastProcessState.
     */
    private LastProcessState lastState = null;

    private final File filesDir;
    protected CardEntryType entryType = CardEntryType.ICC;
    protected boolean allowGratuity = false;

    /**
     * Created with the no-argument Handler constructor during field initialization, so it binds to
     * the Looper of the thread that constructs the controller. That thread must have a Looper, or
     * construction throws.
     */
    protected ObserverHandler handler = new ObserverHandler();

    public static class ObserverHandler extends Handler {
        protected ObserverHandler() {
            super();
        }
    }

    protected void setEntryType(CardEntryType entryType) {
        this.entryType = entryType;
    }

    /**
     * allowGratuity starts false, and only subclasses change it.
     */
    protected boolean allowPromptingGratuity() {
        return allowGratuity;
    }


    protected abstract void startTransaction(CardEntryType entryType, boolean allowGratuity, AcceptTerminalConfiguration terminalConfiguration) throws IllegalArgumentException;

    protected abstract void connect(T device, boolean shouldBeEnabled, boolean defferred);

    @Deprecated
    public abstract void connectAndConfigure(CNPDevice device, ConfigureListener listener);

    public abstract List<T> getBoundDevices();

    @Deprecated
    public abstract void enableAdapter();

    protected abstract LastProcessState getDefaultLastProcessState();

    /**
     * Records the event first, then posts. The lock is held only while queueing, and the runnable
     * re-takes it and re-checks the listener, so it never calls a listener removed in between.
     */
    protected void dispatchOnAdapterEvent(final AdapterEvent event) {
        synchronized (listenerLock) {
            lastState = LastProcessState.ADAPTER_EVENT;
            lastState.adapterEvent = event;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) {
                            return;
                        }
                        listener.onAdapterEvent(event);
                    }
                }
            });
        }
    }


    protected void dispatchOnTerminalEvent(final TerminalEvent event) {
        synchronized (listenerLock) {
            lastState = LastProcessState.TERMINAL_EVENT;
            lastState.terminalEvent = event;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) {
                            return;
                        }
                        listener.onTerminalEvent(event);
                    }
                }
            });

        }
    }

    protected void dispatchOnConnectionStarted() {
        synchronized (listenerLock) {
            lastState = LastProcessState.CONNECTION_START;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) {
                            return;
                        }
                        listener.onConnectionStarted();
                    }
                }
            });

        }
    }

    protected void dispatchOnProcessStarted() {
        synchronized (listenerLock) {
            lastState = LastProcessState.PROCESS_STARTED;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) {
                            return;
                        }
                        listener.onProcessStarted();
                    }
                }
            });

        }
    }

    protected void dispatchOnProcessUpdate(final ProcessState processState) {
        synchronized (listenerLock) {
            lastState = LastProcessState.PROCESS_UPDATE;
            lastState.processState = processState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) {
                            return;
                        }
                        listener.onProcessUpdate(processState);
                    }
                }
            });

        }
    }

    /**
     * Only the result is kept in lastState, while errorException reaches the live callback only.
     */
    protected void dispatchOnProcessFinished(final ProcessResult processResult, final Exception errorException) {
        synchronized (listenerLock) {
            lastState = LastProcessState.PROCESS_FINISHED;
            lastState.processResult = processResult;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) {
                            return;
                        }
                        listener.onProcessFinished(processResult, errorException);
                    }
                }
            });

        }
    }

    /**
     * restartRequired is stored so a later replay passes the same value.
     */
    protected void dispatchOnConnectionEstablished(final boolean restartRequired) {
        synchronized (listenerLock) {
            lastState = LastProcessState.CONNECTION_ESTABLISHED;
            lastState.restartRequired = restartRequired;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listenerLock) {
                        if (listener == null) {
                            return;
                        }
                        listener.onConnectionEstablished(restartRequired);
                    }
                }
            });

        }
    }

    public abstract void disconnect();

    public abstract String getDeviceType();

    public abstract void destroy(boolean unbindAll);

    public abstract void restartDevice();

    public abstract void cancel();

    public abstract T getLastConnectedDevice();

    /**
     * context is used only to capture its files directory, which getFilesDir returns.
     */
    public CNPController(Context context) {
        this.filesDir = context.getFilesDir();
    }

    protected File getFilesDir() {
        return filesDir;
    }

    protected CardEntryType getCardEntryType() {
        return entryType;
    }

    /**
     * The constants are process-wide singletons, so their payload fields are shared by every
     * controller. Each dispatch overwrites only its own constant's field, so the other constants
     * keep payloads from earlier events.
     */
    public enum LastProcessState {
        ADAPTER_EVENT,
        CONNECTION_START,
        CONNECTION_ESTABLISHED,
        TERMINAL_EVENT,
        PROCESS_STARTED,
        PROCESS_UPDATE,
        PROCESS_FINISHED;
        protected boolean restartRequired = false;
        public AdapterEvent adapterEvent = null;
        protected ProcessState processState = null;
        protected ProcessResult processResult = null;
        protected TerminalEvent terminalEvent = null;

    }

    /**
     * Callbacks for the deprecated connectAndConfigure path.
     */
    @Deprecated
    public interface ConfigureListener {
        public void onConfigurationStarted();

        public void onConfigureSuccess(boolean restartRequired);

        public void onConfigureError(String message);
    }
}
