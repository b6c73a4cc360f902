/*
 * Forwards a reader connection-close event to the handler given at construction, as message what
 * 1008 carrying a fixed text. The handler argument of onEvent is ignored, and getUIHandler returns
 * null.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;

/**
 * Tells the app when the reader drops the Bluetooth connection.
 */
final class ConnectionEventListener implements DeviceEventListener<ConnectionCloseEvent> {

    private final Handler handler;

    ConnectionEventListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(ConnectionCloseEvent event, Handler h) {
        handler.sendMessage(Message.obtain(handler, 1008,
                "Card reader bluetooth not connected or not in range/switched off."));
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }
}
