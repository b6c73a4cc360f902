/*
 * Hands one reader event from the SDK's callback thread to a waiting thread. onEvent stores the
 * event and then releases the one-count latch that waitForEvent blocks on, with no timeout.
 */
package unnamed;

import android.os.Handler;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.CountDownLatch;

/**
 * Keeps the reader's answer to an open-card request; {@link #waitForEvent()} blocks until it comes.
 */
final class OpenCardListener<T> implements DeviceEventListener<T> {

    private final CountDownLatch received = new CountDownLatch(1);
    /**
     * Volatile so the waiting thread sees the stored event; a later event replaces it, though the
     * latch is already open.
     */
    volatile T event;

    @Override
    public void onEvent(T event, Handler handler) {
        this.event = event;
        received.countDown();
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }

    void waitForEvent() throws InterruptedException {
        received.await();
    }
}
