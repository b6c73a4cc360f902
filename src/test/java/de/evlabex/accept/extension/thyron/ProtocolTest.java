/*
 * Tests how Protocol answers bytes from the terminal, with a writer that records each frame
 * Protocol writes. requestInformation registers a listener for the information answer and sends
 * the request, so that request is always the first frame written. Incoming bytes are fed through
 * onDataRead: 6 acknowledges, 0x15 refuses and 4 ends a transmission. The protocol is terminated
 * after every test.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.packet.EPOS_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetInformation_15;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static de.evlabex.accept.extension.thyron.ThyronPacketTest.frame;
import static org.junit.Assert.*;

/** The link's error paths: a corrupt frame, a lost packet, a refused request. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    final List<byte[]> sent = new ArrayList<>();
    final List<Thyron_GetInformation_15> received = new ArrayList<>();
    /**
     * The list is locked because the resend test waits while Protocol writes the repeated frame
     * later; sent() copies it under the same lock.
     */
    final Protocol protocol = new Protocol(data -> {
        synchronized (sent) {
            sent.add(data);
        }
    });

    @After
    public void tearDown() {
        protocol.terminate();
    }

    List<byte[]> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    byte[] requestInformation() {
        protocol.registerListener(PacketType.Thyron_GetInformation,
                (PacketListener<Thyron_GetInformation_15>) received::add);
        protocol.send(new EPOS_GetInformation_15());
        return sent().get(0);
    }

    @Test
    public void answerIsAcknowledgedAndHandedOn() {
        requestInformation();
        // The 6 acknowledges the request; the answer frame must then be acknowledged with a single
        // 6 and passed to the listener.
        protocol.onDataRead(new byte[]{6});
        protocol.onDataRead(frame("151012345678v1.0"));
        assertArrayEquals(new byte[]{6}, sent().get(1));
        assertEquals(1, received.size());
        assertEquals("v1.0", received.get(0).getString(Thyron_GetInformation_15.TAG_GI_VERSION));
    }

    @Test
    public void corruptFrameIsAnsweredWithNak() {
        requestInformation();
        protocol.onDataRead(new byte[]{6});
        byte[] bad = frame("151012345678v1.0");
        // Flipping one bit of the final LRC byte breaks the checksum, so the frame gets 0x15 and
        // the listener is not called.
        bad[bad.length - 1] ^= 0x20;
        protocol.onDataRead(bad);
        assertArrayEquals(new byte[]{0x15}, sent().get(1));
        assertTrue(received.isEmpty());
    }

    @Test
    public void frameAfterEotIsAcknowledgedOnceAndHandedOn() {
        requestInformation();
        // EOT and the answer arrive in one read, and the answer must still be acknowledged exactly
        // once.
        byte[] answer = frame("151012345678v1.0"), chunk = new byte[answer.length + 1];
        chunk[0] = 4; // EOT
        System.arraycopy(answer, 0, chunk, 1, answer.length);
        protocol.onDataRead(chunk);
        assertEquals(1, received.size());
        assertEquals(2, sent().size());
        assertArrayEquals(new byte[]{6}, sent().get(1));
    }

    @Test
    public void packetIsSentAgainWithoutAck() throws Exception {
        byte[] request = requestInformation();
        // Polls every 50 ms for up to 30 s; with no acknowledgement the request must be written
        // once more, unchanged.
        long end = System.currentTimeMillis() + 30000; // the resend comes after 4 s
        while (sent().size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(2, sent().size());
        assertArrayEquals(request, sent().get(1));
    }

    @Test
    public void refusedRequestIsSentAgain() {
        byte[] request = requestInformation();
        protocol.onDataRead(new byte[]{6});
        // An answer whose response code is not success reaches no listener, and the original
        // request is written again unchanged.
        protocol.onDataRead(frame("15130"));
        assertTrue(received.isEmpty());
        assertTrue(Arrays.equals(request, sent().get(1)));
    }
}
