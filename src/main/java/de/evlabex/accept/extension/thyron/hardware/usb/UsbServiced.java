/*
 * Adapts a USB serial service to the TransportLayer contract. connect binds UsbService, or asks an
 * already bound one to switch device, and the service's broadcasts and handler messages become
 * DeviceHwState changes and incoming data. Every setState call stores the state and posts a
 * CHANGE_STATE message, and MyHandler then notifies each registered listener on its looper thread.
 * The same handler forwards serial text to the DataReader. One shared instance exists per process,
 * built with the context of the first getInstance call, and connect registers the receiver that
 * disconnect later removes.
 */
package de.evlabex.accept.extension.thyron.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import de.evlabex.accept.extension.thyron.SpireUsbDevice;
import de.evlabex.accept.extension.thyron.hardware.DataReader;
import de.evlabex.accept.extension.thyron.hardware.DeviceHwState;
import de.evlabex.accept.extension.thyron.hardware.TransportLayer;
import de.evlabex.accept.extension.thyron.hardware.TransportStateListener;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.cnp.CNPDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbServiced extends TransportLayer {

    /**
     * Message code for state changes. It shares MyHandler's switch with UsbService's codes, so it
     * must differ from them or that switch would not compile.
     */
    private static final int CHANGE_STATE = 0x000000F8;
    private static UsbServiced instance = null;
    private boolean serviceBound = false;
    private boolean isUsbServiceActionReceiverRegistered = false;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so every use is
     * guarded by a null check.
     */
    private UsbService usbService;
    /**
     * Address of the device last passed to connect, or null. It is handed to the service once
     * binding completes, because connect only records it before the bind.
     */
    private String currentDeviceName;

    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            L.d("ServiceConnection", "onServiceConnected");
            // The binder is cast to UsbService.UsbBinder, so this connection works only with that
            // service. The handler and forced name are set before serviceBound turns true, so the
            // service reports through this object from the start.
            usbService = ((UsbService.UsbBinder) iBinder).getService();
            usbService.setHandler(mHandler);
            usbService.setForcedUSBDeviceName(currentDeviceName);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
            serviceBound = false;
            L.d("ServiceConnection", "onServiceDisconnected");
            // Losing the service always reports DISABLED through setState, so listeners hear of
            // it.
            setState(DeviceHwState.DISABLED);
        }
    };

    private final BroadcastReceiver mUsbServiceActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.w("ServiceConnection", "UsbServiceActionReceiver action " + intent.getAction());
            boolean withToast = false;
            switch (intent.getAction()) {
                case "com.felhr.usbservice.USB_PERMISSION_GRANTED":
                    if (withToast)
                        Toast.makeText(context, "USB Ready", Toast.LENGTH_SHORT).show();
                    setState(DeviceHwState.CONNECTED);
                    break;
                case "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED":
                    if (withToast)
                        Toast.makeText(context, "USB Permission not granted", Toast.LENGTH_SHORT).show();
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.usbservice.NO_USB":
                    if (withToast)
                        Toast.makeText(context, "No USB connected", Toast.LENGTH_SHORT).show();
                    // The field is set directly without posting CHANGE_STATE, so unlike the other
                    // cases no listener is told of this change.
                    state = DeviceHwState.DISABLED;
                    L.i("ServiceConnection", "ACTION_NO_USB ??? idle or dissabled");
                    break;
                case "com.felhr.usbservice.USB_DISCONNECTED":
                    if (withToast)
                        Toast.makeText(context, "USB disconnected", Toast.LENGTH_SHORT).show();
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.usbservice.USB_NOT_SUPPORTED":
                    if (withToast)
                        Toast.makeText(context, "USB device not supported", Toast.LENGTH_SHORT).show();
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING":
                    if (withToast)
                        Toast.makeText(context, "CDC driver not working", Toast.LENGTH_SHORT).show();
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING":
                    if (withToast)
                        Toast.makeText(context, "USB device not working", Toast.LENGTH_SHORT).show();
                    setState(DeviceHwState.DISABLED);
                    break;
                default:
                    break;
            }
        }
    };
    /*
     * Notifications from UsbService will be received here.
     */
    private MyHandler mHandler;

    private UsbServiced(Context context) {
        mContext = context;
        mHandler = new MyHandler();
        serviceBound = false;
        state = DeviceHwState.IDLE; // there is no adapter to be disabled: idle until the port opens
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static UsbServiced getInstance(Context context) {
        if (instance == null) {
            instance = new UsbServiced(context);
        }
        return instance;
    }

    @Override
    public boolean writeBytes(byte[] data) {
        // True only means the bytes were handed to a bound service, not that they reached the
        // device.
        if (usbService != null) {
            usbService.write(data);
            return true;
        }
        return false;
    }

    @Override
    public void setDataReader(DataReader protocol) {
        dataReader = protocol;
    }

    @Override
    public CNPDevice getCurrentDevice() {
        // Each call wraps the service's current device in a new SpireUsbDevice whose address is
        // the USB device name. It returns null when no service is bound or it holds no device.
        if (usbService != null && usbService.getDevice() != null) {
            UsbDevice d = usbService.getDevice();
            L.e("ServiceConnection", "using device " + d.getDeviceName() + " VID: " + d.getVendorId() + " PID: " + d.getProductId());
            return new SpireUsbDevice(d, d.getDeviceName());
        } else {
            L.e("ServiceConnection", "getCurrentDevice null");
        }
        return null;
    }

    /**
     * Returns an empty list when there is no UsbManager or no attached device; otherwise it keeps
     * only devices whose vendor and product ids both match UsbService's constants.
     */
    public List<UsbDevice> getAllUSBConnectedSpireDevices() {
        List<UsbDevice> list = new ArrayList<>();
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return list;
        }
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        if (usbDevices.isEmpty()) {
            return list;
        }

        for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
            UsbDevice tmp = entry.getValue();
            // vendor and product id of the Spire terminal
            if (tmp.getVendorId() == UsbService.MY_VID && tmp.getProductId() == UsbService.MY_PID)
                list.add(tmp);
        }

        return list;
    }

    @Override
    public DeviceHwState getState() {
        L.v("ServiceConnection CNP", "getState()" + state);
        return state;
    }

    @Override
    public void connect(CNPDevice currentDevice, boolean isReconnection) {
        // A null device passes this check and leaves no forced device name.
        if (currentDevice != null) {
            if (!(currentDevice instanceof SpireUsbDevice)) {
                throw new IllegalArgumentException("Device has not SpireUsbDevice instance");
            }
        }
        registerUsbServiceActionReceiver();
        currentDeviceName = currentDevice != null ? currentDevice.getAddress() : null;
        // A bound service already holding another device is switched in place. For example, if the
        // service holds a device named "/dev/bus/usb/001/002" and the requested address is
        // "/dev/bus/usb/001/003", the name is not contained, so the new name is forced and the
        // service reconnects. No state is set here.
        if (serviceBound && usbService != null && currentDeviceName != null
                && usbService.getDevice() != null
                && !usbService.getDevice().getDeviceName().contains(currentDeviceName)) {
            usbService.setForcedUSBDeviceName(currentDeviceName);
            usbService.reconnectDevice();
            return;
        }
        // Only the first plain connect binds; the handler and name reach the service in
        // onServiceConnected. A reconnection, or any later call while serviceBound is still true
        // (disconnect does not clear it), reports CONNECTED at once.
        if (!serviceBound && !isReconnection) {
            Intent bindingIntent = new Intent(mContext, UsbService.class);
            L.i("ServiceConnection", ">>>>>> BIND SERVICE");
            mContext.bindService(bindingIntent, usbConnection, Context.BIND_AUTO_CREATE);
        } else {
            L.i("ServiceConnection", ">>>>>> fire: CONNECTED");
            setState(DeviceHwState.CONNECTED);
        }
    }

    @Override
    public void unregisterListener(TransportStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void registerListener(TransportStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void finish() {
        L.v("ServiceConnection", "finish");
        // Pending messages are dropped too, so queued state changes and data are never delivered.
        // Receivers are left for disconnect to remove.
        stateListeners.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void disconnect(int actionCode) {
        L.v("ServiceConnection", "disconnect()");
        if (serviceBound && usbService != null) {
            // actionCode is not read, and the service binding is kept.
            usbService.unregisterReceivers();
        }
        if (mContext != null && isUsbServiceActionReceiverRegistered) {
            try {
                // The flag is cleared only when unregistering succeeds. The
                // IllegalArgumentException that Android throws for an unknown receiver is logged
                // instead of propagated.
                mContext.unregisterReceiver(mUsbServiceActionReceiver);
                isUsbServiceActionReceiverRegistered = false;
            } catch (IllegalArgumentException ex) {
                L.e("ServiceConnection", "Unregister mUsbServiceActionReceiver: " + ex.getMessage());
            }
        }
    }

    private void registerUsbServiceActionReceiver() {
        // The flag makes registration happen once however often connect runs, and disconnect
        // resets it so the next connect registers again.
        if (!isUsbServiceActionReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED");
            filter.addAction("com.felhr.usbservice.NO_USB");
            filter.addAction("com.felhr.usbservice.USB_DISCONNECTED");
            filter.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED");
            filter.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
            filter.addAction("com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING");
            filter.addAction("com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING");
            mContext.registerReceiver(mUsbServiceActionReceiver, filter);
            L.i("ServiceConnection", "Register mUsbServiceActionReceiver");
            isUsbServiceActionReceiverRegistered = true;
        }
    }

    /**
     * The field changes immediately, but listeners hear of it only later, when the handler
     * processes the message. Without a handler the state is stored silently.
     */
    public void setState(DeviceHwState state) {
        this.state = state;
        Message msg = new Message();
        msg.what = CHANGE_STATE;
        // arg1 carries the numeric form so the handler can rebuild the same enum with
        // DeviceHwState.valueOf.
        msg.arg1 = state.getValue();
        if (mHandler != null) {
            L.v("ServiceConnection CNP", "Change state: " + state.name());
            mHandler.sendMessage(msg);
        }
    }

    /*
     * This handler will be passed to UsbService. Data received from serial port is forwarded to the data reader through this handler
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_STATE:
                    state = DeviceHwState.valueOf(msg.arg1);
                    for (TransportStateListener listener : stateListeners) {
                        listener.onStateChanged(state);
                    }
                    // falls through to the data handling
                case UsbService.MESSAGE_FROM_SERIAL_PORT:
                    // Messages built by setState carry no obj, so after a state change the data
                    // branch finds null and passes nothing to the reader.
                    String data = (String) msg.obj;
                    if (dataReader != null && data != null) {
                        // getBytes uses the platform default charset to turn the text back into
                        // bytes for the reader.
                        dataReader.onDataRead(data.getBytes());
                    }
                    break;
                // Clear-to-send changes are received but have no effect.
                case UsbService.CTS_CHANGE:
                    break;
            }
        }
    }

}
