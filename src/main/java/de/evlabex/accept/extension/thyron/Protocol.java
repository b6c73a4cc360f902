/*
 * Runs a byte-level request, acknowledge and response exchange with a terminal. send() gives an
 * outgoing EPOSPacket a sequence number, writes its bytes through the delegate, enters
 * WAITING_FOR_ACK and arms a 4-second resend timer. Incoming bytes reach read() through onDataRead
 * and collect in stream. In WAITING_FOR_ACK, read() looks for an ACK, NAK or EOT byte; otherwise
 * it cuts out an STX…ETX+LRC frame, checks it, parses it into a TerminalPacket, acknowledges it
 * and passes it to the listener registered for its PacketType. Timer threads and callers share
 * curPacket, SEQ, state and stream.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.fields.FieldConstant;
import de.evlabex.accept.extension.thyron.hardware.DataReader;
import de.evlabex.accept.extension.thyron.hardware.bt.Bluetooth;
import de.evlabex.accept.extension.thyron.packet.EPOS_StandBy_13;
import de.evlabex.accept.extension.thyron.packet.Thyron_StatusReport_49;
import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Protocol implements DataReader {

    private static String TAG = Protocol.class.getSimpleName();

    /**
     * Sink for all outgoing bytes; sendACK, sendNAK, send and the backlog flush each write through
     * it while holding this object's lock.
     */
    public interface ProtocolDelegate {
        void onDataSend(byte[] data);
    }

    /**
     * WAITING_FOR_ACK is set by every send; after an ACK the state becomes WAITING_FOR_RESPONSE if
     * the packet expects a reply, otherwise IDLE.
     */
    enum ProtocolState {
        IDLE, WAITING_FOR_ACK, WAITING_FOR_RESPONSE
    }

    /**
     * Sequence number stamped on outgoing packets; send keeps it in 1..9 by taking it modulo 10
     * and raising 0 to 1, and dispatchTerminalPacket copies the terminal's value into it.
     */
    private int SEQ = 1;

    ProtocolDelegate delegate;
    EPOSPacket curPacket;
    TerminalPacket lastTerminalPacket;
    ProtocolState state;
    /**
     * Counts resends of curPacket; only send() with a different packet resets it, so a chain of
     * resends keeps counting.
     */
    int retryCount = 0;
    int MAX_RETRY = 3;
    /**
     * Counts NAKs sent for frames that failed the checksum; every dispatchPacket call resets it.
     */
    int NAK_Counter = 0;

    /**
     * One listener per packet type name; registering again for the same type replaces the earlier
     * listener.
     */
    HashMap<String, PacketListener<?>> listeners = new HashMap<String, PacketListener<?>>();

    private boolean started = false;
    private boolean communicationHeld = false;

    public boolean isCommunicationStopped() {
        return communicationHeld;
    }

    /**
     * On release, every backlogged byte array is written in order, and the backlog is cleared even
     * when no delegate is set, so it is dropped in that case. Setting the current value again does
     * nothing.
     */
    public void setCommunicationStopped(boolean isStopped) {
        if (isStopped == communicationHeld)
            return;

        communicationHeld = isStopped;

        if (communicationHeld == false) {
            synchronized (this) {
                if (delegate != null) {
                    for (byte[] data : backlogPackets)
                        delegate.onDataSend(data);
                }
            }

            backlogPackets.clear();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts IDLE with three fresh timers and an empty receive buffer.
     */
    public Protocol(ProtocolDelegate delegate) {
        this.delegate = delegate;
        this.state = ProtocolState.IDLE;
        this.timerA = new Timer();
        this.timerB = new Timer();
        this.timerC = new Timer();
        this.stream = new ByteArrayOutputStream();
    }

    /**
     * The cancel helpers put a new Timer in place of each cancelled one, so the protocol can send
     * again after this.
     */
    public void terminate() {
        this.cancelTimerA();
        this.cancelTimerB();
        this.cancelTimerC();
    }

    public void setStarted(boolean s) {
        this.started = s;
    }

    /**
     * With no current packet, a later ACK or EOT dispatches nothing, and the next send starts a
     * new retry count.
     */
    public void clearMessages() {
        this.curPacket = null;
    }

    public void setProtocolDelegate(ProtocolDelegate d) {
        synchronized (this) {
            this.delegate = d;
        }
    }

    /**
     * Cleared whenever startConnection is forced.
     */
    public boolean sendGetInfo15AfterStandBy13 = false;

    /**
     * Unless forced, a StandBy (id 13) that is still current is left running, so a handshake in
     * progress is not restarted. Otherwise buffer, timers and current packet are reset. SEQ is set
     * to 9 so that a same-group increment wraps: 9 + 1 = 10, 10 % 10 = 0, raised to 1.
     */
    public void startConnection(boolean forceSendStandBy13) {
        if (!forceSendStandBy13
                && curPacket != null
                && curPacket.id == 13L) {
            L.e(TAG, "Protocol skipped startConnection because StandBy_13 running");
            return;
        }

        this.stream.reset();

        cancelTimerA();
        cancelTimerB();
        cancelTimerC();

        curPacket = null;
        SEQ = 9;

        L.e(TAG, "Protocol start >>>>>>>>>>> send StandBy_13");
        if(forceSendStandBy13) {
            sendGetInfo15AfterStandBy13 = false;
        }
        send(new EPOS_StandBy_13());
    }

    ByteArrayOutputStream stream;

    /**
     * stream keeps unconsumed bytes between calls, so a frame may arrive split over several
     * chunks.
     */
    private void read(byte[] data) {

        try {
            stream.write(data);
        } catch (IOException e) {
            L.e(TAG, "failed to write to stream", e);
        }

        byte[] streamData = stream.toByteArray();
        L.v("Protocol", "READ bytes:\n" + Bluetooth.printBytes(streamData)+"\n");

        // Only the control bytes count here. ACK wins over NAK, and NAK over EOT, whatever their
        // positions, and a chunk with none of them is discarded.
        if (state == ProtocolState.WAITING_FOR_ACK) {
            int ACK_pos = findIndex(streamData, FieldConstant.getValue(FieldConstant.ACK));
            int NAK_pos = findIndex(streamData, FieldConstant.getValue(FieldConstant.NAK));
            int EOT_pos = findIndex(streamData, FieldConstant.getValue(FieldConstant.EOT));

            if (ACK_pos < 0 && NAK_pos < 0 && EOT_pos < 0)
                stream.reset();
            else
                cancelTimerA();

            if (ACK_pos >= 0) /*ack*/ {

                stream.reset();
                byte[] temp = null;
                // Bytes after the ACK are re-read below, so a response frame arriving in the same
                // chunk is not lost; e.g. ACK at index 0 of a 10-byte chunk leaves 9 bytes.
                if (streamData.length > 1) {
                    temp = new byte[streamData.length - (ACK_pos + 1)];
                    System.arraycopy(streamData, ACK_pos + 1, temp, 0, temp.length);
                }

                // The state is set before the dispatch below, so a send() made by the listener is
                // not overwritten. The timer is re-armed to wait 4 seconds for the response.
                if (curPacket != null && curPacket.hasResponse()) {
                    this.state = ProtocolState.WAITING_FOR_RESPONSE;
                    startTimerA(curPacket);
                } else {
                    this.state = ProtocolState.IDLE;
                }

                if (curPacket != null) {
                    curPacket.setSuccess(true);
                }
                if (curPacket != null) {
                    dispatchPacket(curPacket);
                }

                // process the bytes following the ACK
                if (temp != null)
                    read(temp);

            } else if (NAK_pos >= 0) {

                //invalidate stream data
                stream.reset();
                state = ProtocolState.IDLE;
                L.d(TAG, "resend during WAITING_FOR_ACK");
                // A NAK counts as one retry; after the packet's maximum it is dispatched as
                // failed.
                resend(curPacket);

            } else if (EOT_pos >= 0) {

                L.i(TAG, "Got eot. terminating transmission.");

                //invalidate stream data
                stream.reset();

                byte[] temp = null;
                if (streamData.length > 1) {
                    temp = new byte[streamData.length - (EOT_pos + 1)];
                    System.arraycopy(streamData, EOT_pos + 1, temp, 0, temp.length);
                }

                if (curPacket != null)
                    curPacket.setSuccess(false);

                if (curPacket != null)
                    dispatchPacket(curPacket);

                // The state must be IDLE before the recursive read, so that a frame sent along
                // with the EOT is read, acknowledged and handed on like any other.
                state = ProtocolState.IDLE;

                if (temp != null)
                    read(temp);

            }

        } else if (state == ProtocolState.IDLE || state == ProtocolState.WAITING_FOR_RESPONSE) {

            // New bytes arrived, so the 500 ms discard scheduled for the previous partial chunk no
            // longer applies.
            cancelTimerB();

            // Both are first occurrences in the whole buffer.
            int STX_pos = findIndex(streamData, FieldConstant.getValue(FieldConstant.STX));
            int ETX_pos = findIndex(streamData, FieldConstant.getValue(FieldConstant.ETX));

            //we need ETX followed by at least the LRC byte

            if (ETX_pos >= 0 && ETX_pos != streamData.length - 1) {

                if (ETX_pos > 0) {
                    if (STX_pos >= 0) {

                        cancelTimerB();

                        // remove all data before STX
                        if (STX_pos > 0) {
                            // E.g. STX at index 2: the frame data then starts at index 0.
                            streamData = stripFirst(STX_pos, streamData);
                        }

                        // ETX is searched again in the trimmed array; the frame runs from STX
                        // through ETX plus one LRC byte, e.g. ETX at index 5 gives 7 bytes.
                        // Anything after the LRC is lost with the reset below.
                        byte[] temp = new byte[findIndex(streamData, FieldConstant.getValue(FieldConstant.ETX)) + 2];//LRC check byte
                        System.arraycopy(streamData, 0, temp, 0, temp.length);

                        //invalidate stream data
                        stream.reset();

                        if (isValid(temp)) {

                            // The current request is passed along, so the parse can depend on what
                            // was asked.
                            TerminalPacket packet = TerminalPacket.fromData(temp, curPacket);

                            try {
                                // A null packet or a failed cast falls into the catch and is
                                // logged as n/a.
                                if(packet.getType() == PacketType.Thyron_StatusReport) {
                                    L.addToBuffer(new StringBuilder(" <- ").append(packet.getType().toString())
                                            .append(" (").append(((Thyron_StatusReport_49) packet).getStatusValue().toString()).append(")").toString());
                                } else {
                                    L.addToBuffer(new StringBuilder(" <- ").append(packet.getType().toString()).toString());
                                }

                            } catch (Exception e) {
                                L.addToBuffer(" <- n/a");
                            }
                            L.addToBuffer(new StringBuilder("READ:\n" + Bluetooth.printBytes(temp)+"\n ").toString());

                            if (packet != null) {

                                // A frame answered in time, so the resend timer stops.
                                cancelTimerA();

                                if (state == ProtocolState.WAITING_FOR_RESPONSE) {

                                    // A response must match the request's message code; packets
                                    // marked enforceProcessing are accepted whatever their code
                                    // and skip the response-code check.
                                    if ((curPacket != null && packet.getMessageCode() == curPacket.getMessageCode())
                                            || packet.enforceProcessing()) {

                                        cancelTimerC();

                                        if (!packet.enforceProcessing()) {

                                            L.d(TAG, "packet response: " + packet.getResponse());
                                            // For a response value not handled here, the frame is
                                            // not acknowledged and the state stays
                                            // WAITING_FOR_RESPONSE.
                                            switch (packet.getResponse()) {

                                                case PROCESS_FAILURE:
                                                    L.d(TAG, "resend during WAITING_FOR_RESPONSE / process failure");
                                                    resend(curPacket);
                                                    break;

                                                case SUCCESS:
                                                    packet.setSuccess(true);
                                                    dispatchTerminalPacket(packet);
                                                    break;

                                                case ABORT:
                                                    L.d(TAG, "resend during WAITING_FOR_RESPONSE / abort");
                                                    resend(curPacket);
                                                    break;
                                            }

                                        } else {

                                            packet.setSuccess(true);
                                            dispatchTerminalPacket(packet);

                                        }

                                    } else {

                                        // another response than expected arrived: retry
                                        L.d(TAG, "resend during WAITING_FOR_RESPONSE");
                                        resend(curPacket);
                                    }

                                } else {

                                    // When IDLE, frames from the terminal need no matching request
                                    // and are acknowledged and dispatched directly.
                                    packet.setSuccess(true);
                                    dispatchTerminalPacket(packet);

                                }
                            }

                        } else {

                            // NAKs go out while the counter is 0, 1 or 2; a fourth bad frame in a
                            // row fails the current packet.
                            if (NAK_Counter >= 3) {
                                curPacket.setSuccess(false);
                                dispatchPacket(curPacket);
                            } else {
                                sendNAK();
                            }
                        }
                    } else {
                        // ETX without any STX: the whole buffer is discarded.
                        cancelTimerB();
                        stream.reset();

                    }
                } else {

                    // ETX is the first byte: discard
                    cancelTimerB();
                    stream.reset();
                }
            } else {

                // incomplete packet: discard buffered data if nothing more arrives within 500 ms
                timerB.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stream.reset();
                    }
                }, 500);
            }
        }
    }

    /**
     * Compares the last two characters of both names, ignoring case, and is false while either
     * packet is missing.
     */
    protected boolean sameGroup() {

        if (lastTerminalPacket == null) {
            return false;
        }

        if (curPacket == null) {
            return false;
        }

        String lastName = lastTerminalPacket.getName();
        String newName = curPacket.getName();

        if (lastName.substring(lastName.length() - 2, lastName.length())
                .equalsIgnoreCase(newName.substring(newName.length() - 2, newName.length()))) {
            return true;
        }

        return false;
    }

    /**
     * ACK goes out first, then IDLE is set before the listener runs so the listener may send at
     * once. The terminal's SEQ is adopted (values below 1 become 1) so the next same-group send
     * counts on from it.
     */
    private <T extends TerminalPacket> void dispatchTerminalPacket(T packet) {
        if (packet == null) {
            return;
        }

        /** Send ack to confirm the response has been handled */

        sendACK();
        state = ProtocolState.IDLE;
        lastTerminalPacket = packet;
        SEQ = packet.getSEQ();

        if (SEQ < 1)
            SEQ = 1;

        /** Dispatch packet */
        dispatchPacket(packet);
    }

    /**
     * The counter is reset even for a null packet. A packet whose type has no registered listener
     * is dropped without notice; the cast below only runs for packets whose text starts with
     * "Thyron".
     */
    private <T extends BasePacket> void dispatchPacket(T packet) {
        NAK_Counter = 0;

        if (packet == null) {
            return;
        }

        PacketType type = packet.getType();

        @SuppressWarnings("unchecked") PacketListener<T> h = (PacketListener<T>) listeners.get(type.toString());
        if (h != null) {

            String str = packet.toString();
            if(str.startsWith("Thyron")) {
                L.e(TAG, "RECEIVE:" + packet.getClass().getSimpleName() + " > " + ((TerminalPacket) packet).getSimpleValueOfMessageForDisplay() + "\n");
                L.d(TAG, str + "\n");
            }
            h.onPacketReceived(packet);
        }
    }

    /**
     * Writes a single ACK byte; does nothing without a delegate.
     */
    public void sendACK(){
        synchronized (this) {
            if (delegate != null) {
                delegate.onDataSend(new byte[]{FieldConstant.getValue(FieldConstant.ACK)});
            }
        }
    }
    /**
     * The counter grows even when no delegate is set to carry the NAK.
     */
    private void sendNAK() {
        NAK_Counter++;
        synchronized (this) {
            if (delegate != null) {
                delegate.onDataSend(new byte[]{FieldConstant.getValue(FieldConstant.NAK)});
            }
        }
    }

    /**
     * XOR of every byte after the first up to and including the one before last, so STX is left
     * out and ETX counted; e.g. STX,0x41,0x42,ETX,L is valid when L equals 0x03 ^ ETX.
     */
    private boolean isValid(byte[] data) {

        byte checkSum = 0x00;

        for (int i = 1; i < data.length - 1; i++) {
            checkSum = (byte) (checkSum ^ data[i]);
        }

        if (checkSum != data[data.length - 1]) {
            return false;
        }

        return true;
    }


    private List<byte[]> backlogPackets = new LinkedList<byte[]>();

    /**
     * The packet becomes curPacket and is written through the delegate with the resend timer
     * armed; bytes still buffered from before are discarded.
     */
    public void send(EPOSPacket packet) {

        if (packet != curPacket) {
            retryCount = 0;
        }

        // Before start, a packet with a response field is sent with ABORT as its response code.
        if (started == false && packet.hasResponseField) {
            packet.setResponseCode(BasePacket.ResponseCode.ABORT);
        }

        cancelTimerA();
        cancelTimerC();
        cancelTimerB();

        curPacket = packet;

        // A SEQ is assigned and the packet built only when it has no valid SEQ yet, so a packet
        // being resent is not rebuilt. A build error is logged and sending goes on.
        if (!packet.isSEQValid()) {

            if (sameGroup()) {
                if (packet.hasResponse()) {
                    SEQ = 1 + SEQ;
                    SEQ = SEQ % 10;
                }
            } else {
                SEQ = 1;
            }

            if (SEQ < 1) {
                SEQ = 1;
            }

            packet.setSEQ(this.getSEQ());

            try {
                packet.build();
            } catch (IllegalStateException e) {
                L.e(TAG, "Can't send packet, because (" + e.toString() + ")");
            }
        }

        stream.reset();

        // Only logged; the packet is sent anyway.
        if (state != ProtocolState.IDLE && state != ProtocolState.WAITING_FOR_RESPONSE) {
            L.e(TAG, "Can't send packet, because state is not idle (" + state.toString() + ")");
        }

        state = ProtocolState.WAITING_FOR_ACK;

        synchronized (this) {
            if (delegate != null) {
                if (packet instanceof EPOSPacket) {
                     L.addToBuffer(new StringBuilder(" -> ").append(packet.getType().toString()).toString());
                }
                byte[] data = packet.getBytes();
                L.v(TAG, "WRITE:\n" + Bluetooth.printBytes(data) + "\n");
                delegate.onDataSend(data);
            }
            // Armed even without a delegate, so the retry count still runs out and the packet is
            // dispatched as failed.
            startTimerA(packet);
        }
        L.e(TAG, "SENDING:  " + packet.getClass().getSimpleName() + "\n");
        L.d(TAG, packet.toString() + "\n");

    }

    private Timer timerA;
    private Timer timerB;
    private Timer timerC;


    /**
     * ****************************
     * timer A to resend same packet, if the terminal does not answer in time
     */

    private synchronized void startTimerA(final EPOSPacket packet) {
        // A cancelled Timer cannot schedule again, so a new one takes its place. The identity
        // check below drops a task that was already due when the timer was replaced.
        this.timerA.cancel();
        final Timer timer = this.timerA = new Timer();

        try {
            this.timerA.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (Protocol.this) {
                        if (timerA != timer) return; // cancelled while falling due
                        L.v(TAG, "resend in start timer A <<<<<<<<<  TIMMER by protocol 4 sec");
                        resend(packet);
                    }
                }
            }, 4000);
        } catch (IllegalStateException ex) {
            L.d(TAG, "Error occurred at timerA::schedule(...) " + ex);
        }
    }

    /**
     * The count rises before the check; with a maximum of 3, the first two resends go out and the
     * third call fails, giving three transmissions in all.
     */
    private void resend(EPOSPacket packet) {
        L.i(TAG, "<< resend >>, retryCount: " + (retryCount + 1) + " max: " + packet.getMaxResendCount());
        retryCount++;
        if (retryCount < packet.getMaxResendCount()) {
            send(packet);
        } else {
            L.e(TAG, "<< resend >>, communication failed");
            // On failure the state returns to IDLE and the listener receives the packet with
            // success false.
            state = ProtocolState.IDLE;
            packet.setSuccess(false);
            dispatchPacket(packet);
        }
    }

    /**
     * Entry point for bytes from the hardware reader.
     */
    @Override
    public void onDataRead(byte[] data) {
        read(data);
    }

    private int getSEQ() {
        return SEQ;
    }

    /**
     * Returns the first position of the byte, or -1 when absent.
     */
    private int findIndex(byte[] data, byte find) {

        for (int i = 0; i < data.length; i++) {
            if (data[i] == find) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Synchronized like startTimerA, so a timer task cannot fire between the cancel and the new
     * Timer.
     */
    private synchronized void cancelTimerA() {
        this.timerA.cancel();
        this.timerA.purge();
        this.timerA = new Timer();
    }


    private void cancelTimerB() {
        this.timerB.cancel();
        this.timerB.purge();
        this.timerB = new Timer();
    }

    private void cancelTimerC() {
        this.timerC.cancel();
        this.timerC.purge();
        this.timerC = new Timer();
    }

    /**
     * Returns a copy of data starting at index; index 0 copies all of it.
     */
    private byte[] stripFirst(int index, byte[] data) {

        byte[] result = new byte[data.length - index];
        System.arraycopy(data, index, result, 0, result.length);
        return result;
    }

    public <T extends BasePacket> void registerListener(PacketType type, PacketListener<T> handler) {
        this.listeners.put(type.toString(), handler);
    }

    /**
     * Only the identifier is used; it must equal the PacketType name the listener was registered
     * under.
     */
    public void unregisterListener(String identifier, PacketListener<?> l) {
        this.listeners.remove(identifier);
    }

    public void startTransaction() {
    }
}
