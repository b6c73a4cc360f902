/*
 * Runs a bound Android service that finds an attached USB device whose vendor and product ids
 * equal MY_VID and MY_PID, obtains USB permission for it, opens it as a serial port on a worker
 * thread and reports each step as a broadcast intent. One receiver handles the permission answer,
 * attach and detach: a granted permission starts ConnectionThread, an attach starts a new search,
 * and a detach closes the port. Received bytes and CTS/DSR changes reach the client only through
 * the Handler given to setHandler, and outgoing bytes go through write. Binding or reconnectDevice
 * registers the receiver and starts the search, and onDestroy undoes it.
 */
package de.evlabex.accept.extension.thyron.hardware.usb;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.felhr.usbserial.CDCSerialDevice;
import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import de.evlabex.accept.sdk.L;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UsbService extends Service {

    public static final String ACTION_USB_READY = "com.felhr.connectivityservices.USB_READY";
    public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    /**
     * These are the what codes posted to the client Handler. Code 0 carries the received text as
     * obj; codes 1 and 2 carry no payload and only signal that CTS or DSR changed.
     */
    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    public static final int CTS_CHANGE = 1;
    public static final int DSR_CHANGE = 2;
    /**
     * Used both for the system's permission reply and for the self-sent reply in
     * requestUserPermission, so both take the same receiver branch.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static final int BAUD_RATE = 9600;
    /**
     * Static, so it is shared by all instances. It is set true in onBind and onRebind and false
     * only in onDestroy.
     */
    public static boolean SERVICE_CONNECTED = false;

    /**
     * Only a device matching both of these ids is chosen by
     * findConnectedSerialPortDeviceAndRequestPermissions.
     */
    public static final int MY_PID = 56506;
    public static final int MY_VID = 1840;

    private Context context;
    /**
     * Holds the device chosen by the last search. The receiver and ConnectionThread read it later,
     * so it must be set before permission is requested.
     */
    private UsbDevice device;
    private UsbManager usbManager;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbSerialDevice usbSerialPort;
    /**
     * Becomes true only after ConnectionThread opened the port. While it is true, attach events do
     * not start a search.
     */
    private boolean serialPortConnected;
    private Handler mHandler;
    private IBinder binder = new UsbBinder();
    /**
     * Optional name fragment. When it is set, the search stops at the first matching device whose
     * name contains it; otherwise the last matching device visited is kept.
     */
    private String forcedDevice;
    private boolean usbReceiverRegistered = false;

    /**
     * Decodes each received chunk as UTF-8 and posts the String to the client Handler; without a
     * handler the data is dropped. A multi-byte character split across two chunks decodes into
     * replacement characters in both halves.
     */
    private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() {
        @Override
        public void onReceivedData(byte[] bytes) {
            try {
                String data = null;
                data = new String(bytes, "UTF-8");
                if (mHandler != null)
                    mHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT, data).sendToTarget();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    private UsbSerialInterface.UsbCTSCallback ctsCallback = new UsbSerialInterface.UsbCTSCallback() {
        @Override
        public void onCTSChanged(boolean b) {
            if (mHandler != null)
                mHandler.obtainMessage(CTS_CHANGE).sendToTarget();
        }
    };

    private UsbSerialInterface.UsbDSRCallback dsrCallback = new UsbSerialInterface.UsbDSRCallback() {
        @Override
        public void onDSRChanged(boolean b) {
            if (mHandler != null)
                mHandler.obtainMessage(DSR_CHANGE).sendToTarget();
        }
    };

    /**
     * Handles the three actions registered in setFilter. It runs on the main thread, so creating
     * and opening the port is handed to ConnectionThread.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            if (receivedIntent.getAction().equals(ACTION_USB_PERMISSION)) {
                // This extra is present both in the system reply and in the intent sent by
                // requestUserPermission, so both cases read the same flag.
                boolean granted = receivedIntent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                L.d("ServiceConnection", "SERVICE | RECEIVER onReceive  : use permition granted " + granted);
                if (granted) {//User accept our permission. => connect with the device configuration
                    try {
                        // The connection must be stored before ConnectionThread starts, because
                        // the thread reads the field. A null result is caught there and reported
                        // as USB_DISCONNECTED.
                        usbDeviceConnection = usbManager.openDevice(device);
                        L.e("ServiceConnection", "SERVICE | usbDeviceConnection created " + device.getDeviceName());
                    } catch (IllegalArgumentException e) {
                        L.e("ServiceConnection", "SERVICE | openDevice error : " + e.getMessage());
                        Intent intent = new Intent(ACTION_USB_PERMISSION_NOT_GRANTED);
                        context.sendBroadcast(intent);
                        return;
                    }
                    new ConnectionThread().start();
                } else {
                    Intent intent = new Intent(ACTION_USB_PERMISSION_NOT_GRANTED);
                    context.sendBroadcast(intent);
                }
            } else if (receivedIntent.getAction().equals(ACTION_USB_ATTACHED)) {
                L.e("ServiceConnection", "SERVICE | RECEIVER onReceive  : usb attached >>>>>>>>>>>>>>>>>>>>>>>");
                if (!serialPortConnected) {
                    findConnectedSerialPortDeviceAndRequestPermissions();
                }
            } else if (receivedIntent.getAction().equals(ACTION_USB_DETACHED)) {
                L.e("ServiceConnection", "SERVICE | RECEIVER onReceive  : usb dettached <<<<<<<<<<<<<<<<<<<<<<");
                UsbDevice detached = receivedIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach of a different device is ignored. When either device is null, the event
                // is treated as concerning ours.
                if (detached != null && device != null && !detached.equals(device)) {
                    return;
                }
                if (serialPortConnected && null != usbSerialPort) {
                    try {
                        usbSerialPort.close();
                        L.e("ServiceConnection", "SERVICE | SERIAL PORT CLOSED");
                        // Clearing both the device and the forced name makes the next search start
                        // from scratch.
                        device = null;
                        forcedDevice = null;
                    } catch (NullPointerException e) {
                        L.e("ServiceConnection", "SERVICE | SERIAL PORT NULL");
                        L.e("ServiceConnection", e.getMessage());
                    }
                }
                // Broadcast on every detach not ignored above, even when no port was open.
                sendUsbDisconnected(context);
                // Reset after the broadcast, so a later attach will search again.
                serialPortConnected = false;
            }
        }
    };

    /**
     * Used by the receiver and by ConnectionThread's failure paths, with whichever context each
     * holds.
     */
    private void sendUsbDisconnected(Context context) {
        Intent intent = new Intent(ACTION_USB_DISCONNECTED);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.e("ServiceConnection", "SERVICE | onCreate");
        // The service is its own context; unregisterReceivers and ConnectionThread send and
        // unregister through this field.
        this.context = this;
        this.serialPortConnected = false;
        this.usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        L.e("ServiceConnection", "SERVICE | onBind");
        SERVICE_CONNECTED = true;
        // The receiver has to be registered before the search, because requestUserPermission may
        // send the permission broadcast immediately.
        setFilter();
        findConnectedSerialPortDeviceAndRequestPermissions();

        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Unlike onBind, this starts no search; one has to be started through reconnectDevice.
        setFilter();

        SERVICE_CONNECTED = true;
        L.e("ServiceConnection", "SERVICE | onRebind");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the process is killed, the system does not restart the service unless start intents
        // are pending.
        return START_NOT_STICKY;
    }

    public void unregisterReceivers() {

        // The flag keeps unregistering paired with setFilter, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        if (usbReceiverRegistered) {
            L.e("ServiceConnection", "SERVICE | unregisterReceiver");

            this.context.unregisterReceiver(usbReceiver);
            usbReceiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        L.e("ServiceConnection", "SERVICE | onDestroy");
        unregisterReceivers();
        try {
            if (usbSerialPort != null)
                usbSerialPort.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All connection state is cleared, so a later bind starts as if new.
        usbSerialPort = null;
        usbDeviceConnection = null;
        SERVICE_CONNECTED = false;
        serialPortConnected = false;
        device = null;
        forcedDevice = null;
        super.onDestroy();
    }

    /**
     * Does nothing before a port exists, and returns no result, so the caller cannot tell whether
     * the bytes were sent.
     */
    public void write(byte[] data) {
        if (usbSerialPort != null)
            usbSerialPort.write(data);
    }

    /**
     * Registers the receiver if needed and searches again. This is the way to restart a search
     * after onRebind or after a detach.
     */
    public void reconnectDevice() {
        setFilter();
        findConnectedSerialPortDeviceAndRequestPermissions();
    }

    /**
     * Target for serial data and for CTS/DSR messages. Messages arriving before it is set are
     * dropped.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private void findConnectedSerialPortDeviceAndRequestPermissions() {
        L.e("ServiceConnection", "SERVICE | findConnectedSerialPortDeviceAndRequestPermissions()");
        if (device != null) {
            L.e("ServiceConnection", "SERVICE | old :" + device.getDeviceName());
        }
        if (!TextUtils.isEmpty(forcedDevice)) {
            L.e("ServiceConnection", "SERVICE | forced :" + forcedDevice);
        }

        // The map is keyed by device name, and its iteration order decides which match is visited
        // last.
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        if (!usbDevices.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                UsbDevice tmp = entry.getValue();
                int deviceVID = tmp.getVendorId();
                int devicePID = tmp.getProductId();

                // Example: with two matching devices and no forced name, the second match
                // overwrites device, so the one visited last is kept. With a forced name, the loop
                // breaks at the first match whose name contains it.
                if (deviceVID == MY_VID && devicePID == MY_PID) {
                    device = tmp;
                    if (!TextUtils.isEmpty(forcedDevice) && device.getDeviceName().contains(forcedDevice)) {
                        break;
                    }
                }
            }
            if (device != null){
                L.e("ServiceConnection", "SERVICE | new device :" + device.getDeviceName());
                // Success continues asynchronously in the receiver once the permission answer
                // arrives.
                requestUserPermission();
                return;
            }

        }

        // Reached when the device list is empty or device is still null after the loop. The client
        // then receives NO_USB.
        serialPortConnected = false;
        L.e("USB", "SERVICE | device not found");
        device = null;
        Intent intent = new Intent(ACTION_NO_USB);
        sendBroadcast(intent);
    }


    /**
     * Opens the serial port off the main thread. Each run closes any previous port first, so
     * repeated permission grants replace the port rather than adding another.
     */
    private class ConnectionThread extends Thread {

        @Override
        public void run() {
            // openDevice returned null, so the attempt is reported as a disconnect.
            if (usbDeviceConnection == null) {
                sendUsbDisconnected(context);
                return;
            }

            // Closes a port left from an earlier run before a new one is created on the same
            // device.
            try {
                if (usbSerialPort != null)
                    usbSerialPort.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            serialPortConnected = false;
            // A null result is reported as USB_NOT_SUPPORTED below.
            usbSerialPort = UsbSerialDevice.createUsbSerialDevice(device, usbDeviceConnection);

            L.e("ServiceConnection", "SERVICE | SERIAL PORT CREATED " + (usbSerialPort != null));

            if (usbSerialPort != null) {

                // Sent before opening, so listeners see PERMISSION_GRANTED even when the open then
                // fails.
                Intent intent = new Intent(ACTION_USB_PERMISSION_GRANTED);
                context.sendBroadcast(intent);

                boolean serialReady = false;
                try {
                    serialReady = usbSerialPort.open();
                } catch (NullPointerException npe){
                    npe.printStackTrace();
                    sendUsbDisconnected(context);
                    return;
                }
                // serialPortConnected is set before configuration, so an attach event during setup
                // no longer starts a search.
                if (serialReady) {
                    serialPortConnected = true;
                    // The line settings are 9600 baud, 8 data bits, 1 stop bit, no parity and no
                    // flow control, and the device must use the same.
                    usbSerialPort.setBaudRate(BAUD_RATE);
                    usbSerialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                    usbSerialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                    usbSerialPort.setParity(UsbSerialInterface.PARITY_NONE);
                    usbSerialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
                    // Callbacks are registered only after the port is open and configured. READY
                    // is broadcast last, so a listener that writes on READY finds the port set up.
                    usbSerialPort.read(mCallback);
                    usbSerialPort.getCTS(ctsCallback);
                    usbSerialPort.getDSR(dsrCallback);
                    // Everything went as expected, announce that the port is ready
                    Intent intent2 = new Intent(ACTION_USB_READY);
                    context.sendBroadcast(intent2);
                } else {
                    L.e("ServiceConnection", "SERVICE | SERIAL PORT >> NOT OPENED << ");
                    // A failed open is reported by driver type: CDC driver or any other.
                    if (usbSerialPort instanceof CDCSerialDevice) {
                        Intent intent3 = new Intent(ACTION_CDC_DRIVER_NOT_WORKING);
                        context.sendBroadcast(intent3);
                    } else {
                        Intent intent3 = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
                        context.sendBroadcast(intent3);
                    }
                }
            } else {
                Intent intent = new Intent(ACTION_USB_NOT_SUPPORTED);
                context.sendBroadcast(intent);
            }
        }
    }


    /**
     * Returned by onBind, and gives a bound client direct access to this service instance.
     */
    class UsbBinder extends Binder {

        public UsbService getService() {
            return UsbService.this;
        }
    }

    /**
     * Registers the receiver once for the permission, attach and detach actions. The flag makes
     * repeated calls from onBind, onRebind and reconnectDevice register it only once.
     */
    private void setFilter() {
        if (!usbReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(ACTION_USB_DETACHED);
            filter.addAction(ACTION_USB_ATTACHED);
            registerReceiver(usbReceiver, filter);

            L.e("ServiceConnection", "SERVICE | registerReceiver");

            usbReceiverRegistered = true;
        }
    }

    /*
     * Requests USB permission for the current device
     */
    public void requestUserPermission() {
        // When permission is already held, requestPermission is skipped: the same action is sent
        // with granted set to true, so the receiver follows its normal path.
        if (usbManager.hasPermission(device)) {
            Intent intent = new Intent(ACTION_USB_PERMISSION);
            intent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
            sendBroadcast(intent);
        } else {
            L.d("ServiceConnection", "SERVICE | Request permission");
            // Otherwise the system asks the user and delivers the answer to the receiver through
            // this PendingIntent, with the result in EXTRA_PERMISSION_GRANTED.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(device, mPendingIntent);
        }
    }

    public UsbDevice getDevice() {
        return device;
    }

    /**
     * Takes effect at the next search, and a handled detach clears it again.
     */
    public void setForcedUSBDeviceName(String forcedUSBDeviceName) {
        this.forcedDevice = forcedUSBDeviceName;
    }
}
