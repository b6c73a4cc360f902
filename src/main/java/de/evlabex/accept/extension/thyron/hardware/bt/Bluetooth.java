/*
 * Keeps one Bluetooth serial connection to a SpireBluetoothDevice, reports its hardware state to
 * registered listeners and passes received bytes to a DataReader. connect() hands the device to
 * ConnectionThreadController. The controller runs one ConnectionThread at a time, which waits,
 * opens or reuses the static SocketWrapper socket, starts a WriteThread and then reads until
 * cancelled or the stream fails. Every state report goes through onConnectStateChanged to
 * createAndSendHandlerState and MyHandler, which updates the state field and calls the listeners.
 * The socket wrapper and the last close time are static, so they carry over between threads and
 * instances.
 */
package de.evlabex.accept.extension.thyron.hardware.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import de.evlabex.accept.extension.thyron.SpireBluetoothDevice;
import de.evlabex.accept.extension.thyron.hardware.ConnectThreadDelegate;
import de.evlabex.accept.extension.thyron.hardware.DataReader;
import de.evlabex.accept.extension.thyron.hardware.DeviceHwState;
import de.evlabex.accept.extension.thyron.hardware.TransportLayer;
import de.evlabex.accept.extension.thyron.hardware.TransportStateListener;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.cnp.CNPDevice;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Bluetooth extends TransportLayer implements ConnectThreadDelegate {

    /**
     * Message code posted to MyHandler for a state change; arg1 carries DeviceHwState.getValue()
     * and MyHandler turns it back with valueOf.
     */
    private static final int CHANGE_STATE = 0xf8;

    @Override
    public void setDataReader(DataReader observer) {
        this.dataReader = observer;
    }

    @Override
    public void registerListener(TransportStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void unregisterListener(TransportStateListener listener) {
        stateListeners.remove(listener);
    }
    /**
     * Drops listeners, pending handler messages and the context, and clears the singleton so the
     * next getInstance builds a new object; the static socket wrapper is kept until that
     * constructor runs.
     */
    @Override
    public void finish() {
        stateListeners.clear();
        mContext = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }


    /**
     * Singleton built lazily by getInstance and cleared by finish.
     */
    private static Bluetooth instance = null;
    private BluetoothAdapter mBluetoothAdapter;

    private MyHandler handler;

    /**
     * handler that applies state changes and notifies the listeners.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * Runs on the looper of the thread that built the instance, because MyHandler uses the
         * default Handler constructor; listeners are therefore called there, not on the connection
         * threads.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_STATE:
                    DeviceHwState newState = DeviceHwState.valueOf(msg.arg1);
                    L.i("Handler", "From " + state + " -> " + newState);
                    // A report equal to the current state is dropped, so listeners only hear real
                    // transitions even when several code paths report the same IDLE value.
                    if (newState == state) return;
                    state = newState;
                    for (TransportStateListener callback : stateListeners) callback.onStateChanged(state);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The context only matters on the first call; while an instance exists, later contexts are
     * ignored.
     */
    public static Bluetooth getInstance(Context context) {
        if (instance == null) instance = new Bluetooth(context);
        return instance;
    }

    private Bluetooth(Context context) {
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is asked to turn on if it is off; the state posted below reflects the
        // adapter as it is at this moment, often still off or turning on.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        // mSocketWrap is static, so a socket left from an earlier instance is closed before a
        // fresh wrapper replaces it.
        if (mSocketWrap != null) mSocketWrap.close();
        mSocketWrap = new SocketWrapper();
        // The handler must exist before setState, because createAndSendHandlerState silently drops
        // the message while handler is null.
        handler = new MyHandler();
        setState(mBluetoothAdapter.getState());
        connectionThreadController = new ConnectionThreadController(this);
    }

    private ConnectionThreadController connectionThreadController;

    /**
     * Owns the current ConnectionThread and the device being connected, both guarded by lock;
     * threads call back into it to learn whether they were replaced and to finalize.
     */
    private static class ConnectionThreadController {

        private ConnectionThread connectionThread = null;
        private SpireBluetoothDevice spireBluetoothDevice = null;

        /**
         * Incremented for every new thread; used as the thread name suffix and as the prefix of
         * its log lines.
         */
        private int counter = 0;

        private final Object lock = new Object();

        private ConnectThreadDelegate delegate = null;

        /**
         * Set by disconnect and cleared when a new thread starts; the thread reads it to report
         * IDLE as finished rather than failed or lost.
         */
        private boolean terminatedByUser = false;

        /**
         * Copied into the next ConnectionThread, which then waits RESTART_TIME before its first
         * attempt instead of the short close delay.
         */
        private boolean isReconnection = false;

        private String Tag = "ConnectionThreadController";

        /**
         * Stored by disconnect so finalizeThread can report IDLE with the same action code later.
         */
        int lastActionCode = 0;

        ConnectionThreadController(ConnectThreadDelegate del) {
            delegate = del;
        }


        /**
         * inConnected is set when the thread leaves its connect phase whatever the outcome, so
         * this is also true for a thread whose connect failed.
         */
        public boolean isConnected() {
            return connectionThread != null && connectionThread.inConnected;
        }

        void startNewConnection(SpireBluetoothDevice device, boolean reconnect) {
            L.v(Tag, "startNewConnection " + (reconnect ? "reconnect" : ""));
            isReconnection = reconnect;
            synchronized (lock) {
                // The previous thread is cancelled with its socket closed, so that it stops reading
                // and the new thread opens its own. spireBluetoothDevice is set before the new thread
                // starts, so hasQueuedThread() keeps the old thread's end-of-run reports quiet.
                if (connectionThread != null) {
                    connectionThread.cancel(false);
                    connectionThread = null;
                }
                spireBluetoothDevice = device;

                // CONNECTING goes out before the thread can report CONNECTED.
                delegate.onConnectStateChanged(DeviceHwState.CONNECTING);
                startNewThread(device);
            }
        }

        /**
         * Only reached from startNewConnection, which has already set connectionThread to null, so
         * the isConnected check cannot throw on that path.
         */
        private void startNewThread(SpireBluetoothDevice device) {
            L.v(Tag, " startNewThread");
            synchronized (lock) {
                counter++;
                terminatedByUser = false;
                if (isConnected()) {
                    throw new IllegalStateException("Current thread should be stopped first before starting new one");
                }
                connectionThread = new ConnectionThread(this, device, delegate, counter, isReconnection);
                connectionThread.start();
            }

        }

        /**
         * actionCode becomes part of the IDLE state sent to listeners.
         */
        void disconnect(int actionCode) {
            lastActionCode = actionCode;
            synchronized (lock) {
                terminatedByUser = true;
                // Clearing the device makes hasQueuedThread false, so the cancelled thread's own
                // end-of-run reports are no longer suppressed.
                spireBluetoothDevice = null;
                if (connectionThread != null && connectionThread.state == ThreadState.RUN) {
                    L.v(Tag, " cancelling ConnectionThreadController thread");
                    connectionThread.cancel(false);
                    connectionThread = null;
                    // The device was cleared just above, so this test always passes and IDLE is
                    // reported at once; the cancelled thread may report IDLE again later, which
                    // MyHandler ignores if the state is unchanged.
                    if (!hasQueuedThread())
                        delegate.onConnectStateChanged(DeviceHwState.stateFor(DeviceHwState.IDLE, actionCode));
                } else {
                    // No running thread (none, or already cancelled or stopped): IDLE is still
                    // reported so listeners see the disconnect.
                    L.v(Tag, " no ConnectionThreadController thread");
                    delegate.onConnectStateChanged(DeviceHwState.stateFor(DeviceHwState.IDLE, actionCode));
                }
            }
        }

        /**
         * Called by a ConnectionThread at the very end of run(); noDataReceived is true when no
         * read reached the delegate.
         */
        public void finalizeThread(boolean noDataReceived) {
            L.v(Tag , "finalize");
            synchronized (lock) {
                L.v(Tag, "finalize started");
                if (connectionThread != null) {
                    // cancel(true) only affects a thread still in RUN: it marks it silent without
                    // closing the socket, so no second close happens here.
                    connectionThread.cancel(true);

                    // No IDLE is sent if the thread already reached STOPPED, since that state is
                    // only set after it handled its own reporting, or while a device is still set.
                    if (connectionThread.state != ThreadState.STOPPED && !hasQueuedThread()) {
                        delegate.onConnectStateChanged(DeviceHwState.stateFor(DeviceHwState.IDLE, lastActionCode));
                    }
                }
                connectionThread = null;
                L.v(Tag, "clean connectionThread");

                if (noDataReceived) {
                    // Sent regardless of the report above, so a connection that delivered nothing
                    // always ends with an IDLE state carrying ACTION_IDLE_CONNECTION_FINISHED.
                    delegate.onConnectStateChanged(DeviceHwState.stateFor(DeviceHwState.IDLE, AdapterEvent.ACTION_IDLE_CONNECTION_FINISHED));
                    L.v(Tag, "NoDataReceived >> force restart");
                }
                spireBluetoothDevice = null;
                L.v(Tag, "finalize finished");
            }

        }

        /**
         * True from startNewConnection until disconnect or finalizeThread clears the device; this
         * covers the running connection itself, not only a replacement waiting behind it.
         */
        public boolean hasQueuedThread() {
            return spireBluetoothDevice != null;
        }

        public boolean writeBytes(byte[] bytes) {
            // Holding lock keeps connectionThread from being swapped or nulled during the call;
            // with no thread the result is false.
            synchronized (lock) {
                return connectionThread != null && connectionThread.writeBytes(bytes);
            }

        }
    }

    /**
     * Hex dump with two lowercase digits per byte, each followed by a space, and a newline after
     * every 16th byte; for example {10, -1} gives "0a ff " because -1 & 0xFF is 255. A null array
     * gives "null".
     */
    public static String printBytes(byte[] data) {
        if (data != null) {
            String ret = "";
            for (int i = 0; i < data.length; i++) {
                String temp = Long.toString(data[i] & 0xFF, 16);
                if (temp.length() < 2) temp = "0" + temp;
                ret += temp + " ";
                if ((i % 16) == 15) ret += "\n";
            }
            return ret;
        }
        return "null";
    }

    @Override
    public void disconnect(int actionCode) {
        connectionThreadController.disconnect(actionCode);
    }


    /**
     * Static, so every ConnectionThread and every instance share one socket; a new thread can pick
     * up a socket that an earlier thread left open.
     */
    private static SocketWrapper mSocketWrap;

    /**
     * Holds the socket and its streams; connect, close and setSocket synchronize on the wrapper,
     * while the getters read the fields without locking.
     */
    private static class SocketWrapper {

        static String Tag = "SocketWrapper";
        private InputStream input = null;
        private OutputStream output = null;
        BluetoothSocket mBTSocket;

        InputStream getInput() {
            return input;
        }

        OutputStream getOutput() {
            return output;
        }

        SocketWrapper() {
        }

        boolean isSocketNull() {
            return mBTSocket == null;
        }

        BluetoothSocket getSocket() {
            return mBTSocket;
        }

        void setSocket(BluetoothSocket socket) {
            synchronized (this) {
                mBTSocket = socket;
            }
        }

        /**
         * On any failure the socket is closed and nulled, so callers use isSocketNull() afterwards
         * as the success test; a null socket makes this a no-op.
         */
        void connect() {
            synchronized (this) {
                if (mBTSocket != null) {

                    try {
                        L.d(Tag, "calling raw socket connect");

                        mBTSocket.connect();
                        input = mBTSocket.getInputStream();
                        output = mBTSocket.getOutputStream();
                        L.d(Tag, "streams opened");

                    } catch (Exception e) {
                        L.e(Tag, "connect or streams error " + e.getMessage());
                        close();
                    }
                }
            }
        }

        /**
         * Closes input, output and socket in that order, logging and swallowing each failure, then
         * nulls all three so isSocketNull() turns true; does nothing if the socket is already
         * null.
         */
        void close() {
            synchronized (this) {
                if (mBTSocket != null) {
                    L.v(Tag, "Socket not closed, calling raw socket terminateAndCleanup");
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            L.e(Tag, "failed to close input", e);
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            L.e(Tag, "failed to close output", e);
                        }
                    }
                    if (mBTSocket != null) {
                        try {
                            mBTSocket.close();
                        } catch (Exception e) {
                            L.e(Tag, "failed to terminateAndCleanup bluetooth socket", e);
                        }
                    }
                    input = null;
                    output = null;
                    mBTSocket = null;
                }
            }
        }
    }

    /**
     * RUN is the working state; cancel(false) gives CANCELLED (socket closed, IDLE reported),
     * cancel(true) gives CANCELLED_SILENT (no close, no report), and STOPPED marks a thread that
     * has finished reporting. WriteThread uses only RUN and CANCELLED.
     */
    private enum ThreadState {
        RUN, CANCELLED, CANCELLED_SILENT, STOPPED
    }


    /**
     * Runs one connection attempt end to end: start delay, socket creation with retries, connect,
     * writer start, read loop, then cleanup and finalizeThread on the controller.
     */
    private static class ConnectionThread extends Thread {
        private ConnectionThreadController controller = null;
        private SpireBluetoothDevice spireBluetoothDevice = null;
        private ConnectThreadDelegate delegate = null;
        private ThreadState state = ThreadState.RUN;
        /**
         * Retry pauses wait on this lock so cancel() can wake them early with notifyAll.
         */
        private final Object timerLock = new Object();
        private byte[] buffer = new byte[1024];
        /**
         * Set once the connect phase ends, whether it succeeded or not; read by the controller's
         * isConnected().
         */
        private boolean inConnected = false;
        /**
         * Time of the last closeSocket by any thread. A non-reconnect thread polls every second
         * until connectionDelay has passed: closed at time t and started at t+1200, it checks at
         * 1200 and 2200 ms, sleeps each time, and goes on at about 3200 ms.
         */
        private static long lastTerminationTime = 0;

        WriteThread writeThread = null;

        private static final long connectionDelay = 3000;

        private boolean isReconnection = false;


        ConnectionThread(ConnectionThreadController controller, SpireBluetoothDevice spireBluetoothDevice, ConnectThreadDelegate delegate, int id, boolean reconnect) {
            this.controller = controller;
            this.spireBluetoothDevice = spireBluetoothDevice;
            this.delegate = delegate;
            this.isReconnection = reconnect;

            setName("BluetoothConnection: " + id);
        }

        /**
         * Six attempts alternating two socket creation methods, logged as three rounds of two.
         */
        private static final int MAX_RETRY_NUMBER = 6;
        private static final long RESTART_TIME = 10 * 1000;

        @Override
        public void run() {
            L.v(Tag, "ConnectionThread run(" + controller.counter + ")");
            // Reconnection waits the full ten seconds; cancel() does not interrupt this sleep, so
            // a cancelled reconnection thread still waits it out.
            if (isReconnection) {
                try {
                    sleep(RESTART_TIME);
                    L.e("Accept", "RESTART TIME sleep(" + RESTART_TIME / 1000 + ")");
                } catch (InterruptedException e) {
                    L.e("Accept", "RESTART TIME sleep(END)");
                }
            } else {
                // Not tied to state, so cancelling during this delay takes effect only after it
                // ends.
                while (lastTerminationTime != 0 && System.currentTimeMillis() - lastTerminationTime - connectionDelay < 0) {
                    try {
                        sleep(1000);
                        L.e("Accept", "Connection delay " + 1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            int retryNumber = 0;

            // OLD SOCKET CAN HAVE NULL STREAMS
            if (mSocketWrap != null && !mSocketWrap.isSocketNull() && state == ThreadState.RUN) {
                if (mSocketWrap.getInput() == null || mSocketWrap.getOutput() == null) {
                    L.e(Tag, controller.counter + ". failed to retrieve streams from old socket >>> clean up");
                    mSocketWrap.close();
                }
            }

            // Without a usable old socket a new one is built; otherwise the old socket left by an
            // earlier thread is reused and connect() is called on it again.
            if (mSocketWrap.isSocketNull()) {
                while (state == ThreadState.RUN && retryNumber < MAX_RETRY_NUMBER) {
                    L.v(Tag, controller.counter + ". Connection attempt " + (retryNumber / 2 + 1) + " out of " + MAX_RETRY_NUMBER / 2);
                    BluetoothDevice mDevice = spireBluetoothDevice.getDevice();

                    try {
                        // Even attempts use the standard serial port profile UUID; odd attempts
                        // call createRfcommSocket(int) through reflection on channel 1.
                        if (retryNumber % 2 == 0) {
                            L.d(Tag, (controller.counter) + ". createRfcommSocketToServiceRecord");
                            mSocketWrap.setSocket(mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")));
                        } else {
                            L.d(Tag, controller.counter + ". createRfcommSocket");
                            Method method = mDevice.getClass().getMethod("createRfcommSocket", int.class);
                            mSocketWrap.setSocket((BluetoothSocket) method.invoke(mDevice, 1));
                        }

                    } catch (Exception e) {
                        L.e(Tag, controller.counter + ". failed to create socket", e);
                        try {
                            // closeSocket also stamps lastTerminationTime, which delays the next
                            // non-reconnect thread.
                            closeSocket();
                        } catch (Exception ex) {
                            L.e(Tag, controller.counter + ". failed to terminateAndCleanup socket", ex);
                        }
                    }


                    if (!mSocketWrap.isSocketNull()) {
                        L.v(Tag, controller.counter + ". New socket connect");
                        mSocketWrap.connect();
                    } else {
                        L.e(Tag, controller.counter + ". Socket creation failed or connection couldn't be established after " + retryNumber + " attempts.");
                    }

                    // The socket stays non-null only when connect() succeeded, because
                    // SocketWrapper.connect closes it on failure.
                    if (!mSocketWrap.isSocketNull()) break;
                    if (state == ThreadState.RUN) {
                        retryNumber++;

                        if (retryNumber < MAX_RETRY_NUMBER) {
                            L.i(Tag, controller.counter + ". timer before sleep");
                            synchronized (timerLock) {
                                try {
                                    // Pause after the failed attempt that made retryNumber: 1
                                    // waits 650 ms, 2 waits 3000 + 1*650 = 3650 ms, 3 waits 650, 4
                                    // waits 4300, 5 waits 650, and after 6 no pause; a full
                                    // failure waits 9900 ms in total.
                                    if (retryNumber % 2 == 0) {
                                        timerLock.wait(3000 + retryNumber / 2 * 650);
                                    } else {
                                        timerLock.wait(650);
                                    }
                                } catch (InterruptedException ignored) {
                                }
                            }
                            L.i(Tag, controller.counter + ". timer after sleep");
                        }
                    }
                }
            } else if (state == ThreadState.RUN) {
                L.v(Tag, controller.counter + ". Socket connect using old socket");
                mSocketWrap.connect();
            }


            L.v(Tag, "state 1: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);

            // A connected socket must have both streams; otherwise it is closed and the failure
            // branch below takes over.
            if (!mSocketWrap.isSocketNull() && state == ThreadState.RUN) {
                if (mSocketWrap.getInput() == null || mSocketWrap.getOutput() == null) {
                    L.e(Tag, controller.counter + ". failed to retrieve streams from socket");
                    closeSocket();
                }
            }

            L.v(Tag, "state 2: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);
            int errorReason = AdapterEvent.ACTION_IDLE_CONNECTION_FAILED;
            // All six attempts failed; the state becomes STOPPED so the error branch and the read
            // loop are skipped.
            if (retryNumber == MAX_RETRY_NUMBER && mSocketWrap.isSocketNull() && state != ThreadState.STOPPED) {
                L.v(this, controller.counter + ". Max connection attempts used and socket is closed");
                if (!controller.hasQueuedThread())
                    delegate.onConnectStateChanged(DeviceHwState.stateFor(DeviceHwState.IDLE, AdapterEvent.ACTION_IDLE_CONNECTION_FAILED));
                state = ThreadState.STOPPED;
            }


            // The error branch runs when the thread was cancelled non-silently, or is still RUN
            // without a socket, such as when reusing an old socket failed to connect.
            if (!(state == ThreadState.CANCELLED || (mSocketWrap.isSocketNull() && state == ThreadState.RUN))) {
                //do nothing
            } else {
                L.e(this, controller.counter + ". dispatching error from connecting");
                if (!controller.hasQueuedThread()) {
                    delegate.onConnectStateChanged(DeviceHwState.stateFor(DeviceHwState.IDLE, controller.terminatedByUser ? AdapterEvent.ACTION_IDLE_CONNECTION_FINISHED : errorReason));
                }
                state = ThreadState.CANCELLED_SILENT;
                // The socket is closed only if this thread is still current or no connection is
                // pending, so a socket now used by a replacing thread is left alone.
                if (controller.connectionThread == this || !controller.hasQueuedThread()) closeSocket();
                state = ThreadState.STOPPED;
            }


            L.v(Tag, "state 3: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);
            // Only a thread still in RUN reports CONNECTED and starts the writer; after a failure
            // or cancel the state is STOPPED or CANCELLED_SILENT and the read loop does not run.
            if (state == ThreadState.RUN) {
                delegate.onConnectStateChanged(DeviceHwState.CONNECTED);
                writeThread = new WriteThread(mSocketWrap.getOutput());
                writeThread.start();
            }
            inConnected = true;


            boolean receivedSomeData = false;

            long start = System.currentTimeMillis();
            byte[] bytes;
            long delta;
            int read;
            L.v(Tag, "state 4: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);

            while (!mSocketWrap.isSocketNull() && state == ThreadState.RUN) {
                try {
                    L.v(Tag, "READ waiting...");
                    read = mSocketWrap.getInput().read(buffer);

                    // read() blocks, so cancellation and socket close are checked again after it
                    // returns before the bytes are used.
                    if (mSocketWrap.isSocketNull() || state != ThreadState.RUN) {
                        L.v(Tag, "....BREAK....");
                        break;
                    }

                    // The array is sized from read. A -1 at end of stream ends the loop.
                    if (read < 0) break;
                    bytes = new byte[read];
                    System.arraycopy(buffer, 0, bytes, 0, read);
                    if (delegate != null) {
                        delegate.onDataRead(bytes);
                        receivedSomeData = true;
                    }

                    // Paces reads about 30 ms apart: if the previous read ended 10 ms ago, delta
                    // is 20 and the thread sleeps 20 ms; at 28 ms or more it skips the sleep.
                    delta = 30 - (System.currentTimeMillis() - start);
                    start = System.currentTimeMillis();
                    if (delta <= 2) continue;
                    try {
                        sleep(delta);
                    } catch (InterruptedException ignored) {
                    }
                } catch (IOException e) {
                    L.e(Tag, controller.counter + ". failed to read bytes from stream");
                    L.d(Tag, e.getMessage(), e);
                    break;
                }
            }
            L.v(Tag, "state 5: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);

            if (writeThread != null) {
                writeThread.cancel();
                L.v(Tag, controller.counter + ". finishing write thread");
            }
            L.v(Tag, "state 6: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);
            // A thread that a new connection replaced leaves the socket and the controller to it.
            if (controller.connectionThread != this && controller.hasQueuedThread()) return;

            closeSocket();
            L.v(Tag, "state 7: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);
            // Only RUN or CANCELLED reach this point with a pending report; silent or already
            // stopped threads stay quiet.
            if (state == ThreadState.RUN || state == ThreadState.CANCELLED) {
                if (!controller.hasQueuedThread()) {
                    delegate.onConnectStateChanged(DeviceHwState.stateFor(DeviceHwState.IDLE, controller.terminatedByUser? AdapterEvent.ACTION_IDLE_CONNECTION_FINISHED:AdapterEvent.ACTION_IDLE_CONNECTION_LOST));
                }
                state = ThreadState.STOPPED;
            }


            L.v(Tag, "state 8: " + (mSocketWrap.isSocketNull() ? "socket closed " : "") + " state: " + state);
            controller.finalizeThread(!receivedSomeData);
        }

        /**
         * Acts only on a running thread. Non-silent cancel closes the socket once the connect
         * phase is over, which unblocks the read loop; both kinds wake any retry pause through
         * timerLock.
         */
        void cancel(boolean silent) {

            L.v(Tag, "cancel silent: " + silent + ", state: " + state);


            if (state == ThreadState.RUN) {
                if (writeThread != null)
                    writeThread.cancel();

                state = silent ? ThreadState.CANCELLED_SILENT : ThreadState.CANCELLED;
                if (inConnected && !silent) {
                    L.v(Tag, "closing socket inside of cancel.");
                    closeSocket();
                }
                synchronized (timerLock) {
                    timerLock.notifyAll();
                }

                L.v(Tag, "state value after the cancel: " + state);
            }
        }

        /**
         * Stamps the close time used by the start delay of the next thread, then closes the shared
         * socket.
         */
        private void closeSocket() {
            L.v(Tag, "closeSocket state:" + state + " socket: " + mSocketWrap.isSocketNull());
            lastTerminationTime = System.currentTimeMillis();
            mSocketWrap.close();
        }


        /**
         * Returns false unless the thread is running with an open socket, an output stream and a
         * started writer; true only means the bytes were queued.
         */
        boolean writeBytes(byte[] bytes) {
            L.v(Tag, "writeBytes: " + Arrays.toString(bytes));

            if (state != ThreadState.RUN || mSocketWrap.isSocketNull() || mSocketWrap.getOutput() == null || writeThread == null) {
                return false;
            }
            return writeThread.write(bytes);
        }

        private String Tag = "ConnectionThread";


    }

    private static class WriteThread extends Thread {

        /**
         * Static counter that only numbers writer thread names.
         */
        private static int writeThreadCounter = 1;

        /**
         * FIFO queue filled by write() and drained by run(), both under dataLock.
         */
        ArrayList<byte[]> dataToWrite = new ArrayList<>();
        private final Object dataLock = new Object();
        private OutputStream output = null;


        private final Object sleepLock = new Object();
        ThreadState threadState = ThreadState.RUN;

        WriteThread(OutputStream out) {
            output = out;
            setName("WriteThread-" + writeThreadCounter);
            writeThreadCounter++;
        }

        @Override
        public void run() {
            boolean writePerformedOnLastRun = false;
            // Only one buffer is written per pass. After a write the thread waits 40 ms, and when
            // idle it polls every 13 ms. Queued buffers therefore go out at least 40 ms apart. The
            // dataToWrite list is read here under dataLock.
            while (threadState == ThreadState.RUN) {
                byte[] bytes = null;
                synchronized (dataLock) {
                    if (dataToWrite.size() > 0) bytes = dataToWrite.remove(0);
                }
                if (bytes != null) {
                    try {
                        if (output != null) {
                            output.write(bytes);
                            output.flush();
                            writePerformedOnLastRun = true;
                        }
                    } catch (Exception e) {
                        L.e(this, "write error: " + e.getMessage());
                    }
                }

                if (threadState == ThreadState.RUN) {
                    synchronized (sleepLock) {
                        try {
                            if (!writePerformedOnLastRun) {
                                sleepLock.wait(13);
                            } else {
                                writePerformedOnLastRun = false;
                                sleepLock.wait(40);
                            }
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }


        /**
         * The loop stops at its next state check, within about 40 ms; nulling output makes a
         * buffer already taken from the queue be skipped, and queued buffers are never written.
         */
        public void cancel() {
            L.v("WriteThread", "canceling write thread");
            threadState = ThreadState.CANCELLED;
            output = null;

        }


        /**
         * Queues the buffer for the writer thread; returns false once the writer is cancelled.
         */
        public boolean write(byte[] bytes) {
            synchronized (dataLock) {
                if (threadState != ThreadState.RUN) return false;

                try {
                    dataToWrite.add(bytes);
                } catch (Exception e) {
                    L.i("WriteThread", e.getMessage());
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Turns a state into a CHANGE_STATE message for MyHandler, so the state field and listeners
     * are updated on the handler's thread; with no handler the state is dropped.
     */
    private void createAndSendHandlerState(DeviceHwState state) {
        synchronized (this) {
            Message msg = new Message();
            msg.what = CHANGE_STATE;
            msg.arg1 = state.getValue();
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Maps BluetoothAdapter constants to hardware states; STATE_ON becomes IDLE with ACTION_IDLE,
     * and any value not listed falls back to DISABLED.
     */
    private void setState(int state) {
        synchronized (this) {
            DeviceHwState newState = DeviceHwState.DISABLED;
            if (state == BluetoothAdapter.STATE_OFF) {
                newState = DeviceHwState.DISABLED;
            } else if (state == BluetoothAdapter.STATE_ON) {
                newState = DeviceHwState.stateFor(DeviceHwState.IDLE, AdapterEvent.ACTION_IDLE);
            } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                newState = DeviceHwState.ENABLING;
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                newState = DeviceHwState.DISABLING;
            }
            createAndSendHandlerState(newState);
        }
    }

    /**
     * Asks the adapter to turn on if it is off, then hands the device to the controller; a device
     * that is not a SpireBluetoothDevice throws IllegalArgumentException.
     */
    @Override
    public void connect(CNPDevice device, boolean reconnect) {
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        if (device instanceof SpireBluetoothDevice) {
            connectionThreadController.startNewConnection((SpireBluetoothDevice) device, reconnect);
        } else throw new IllegalArgumentException("Device has not SpireBluetoothDevice instance");


    }

    @Override
    public void onConnectStateChanged(DeviceHwState s) {
        L.v("Bluetooth", "createAndSendHandlerState(" + s.name() + ")");
        createAndSendHandlerState(s);
    }

    @Override
    public void onDataRead(byte[] data) {
        if (dataReader != null) {
            dataReader.onDataRead(data);
        }
    }

    @Override
    public boolean writeBytes(byte[] bytes) {
        return connectionThreadController.writeBytes(bytes);
    }

    @Override
    public SpireBluetoothDevice getCurrentDevice() {
        if (connectionThreadController.connectionThread == null) return null;
        else return connectionThreadController.connectionThread.spireBluetoothDevice;
    }

    public Set<BluetoothDevice> getPairedDevices(String[] deviceName) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // A HashSet keeps a device matching several name parts only once, so parts {"AB", "CD"}
        // and the name "ABCD" give one entry.
        Set<BluetoothDevice> result = new HashSet<>();
        if (pairedDevices.isEmpty()) return result;

        for (BluetoothDevice device : pairedDevices) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            L.v(this, "DEVICE name: " + device.getName() + "| DEVICE address: " + device.getAddress() + " | DEVICE BT class: " + device.getBluetoothClass()
                    + " major class: " + bluetoothClass.getMajorDeviceClass()+ " class: " + bluetoothClass.getDeviceClass());
            // Names are matched by substring, and a device is added if any part matches. A device
            // whose name is null is skipped.
            for (String deviceNamePart : deviceName) {
                if (device.getName() != null && device.getName().contains(deviceNamePart))
                    result.add(device);
            }
        }
        return result;
    }


    @Override
    public DeviceHwState getState() {
        return state;
    }
}
