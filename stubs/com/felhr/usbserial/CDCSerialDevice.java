/*
 * Stand-in for the felHR85 UsbSerial library (com.felhr.usbserial): a CDC ACM serial port. Data
 * goes through the bulk OUT endpoint; a reader thread queues requests of the IN endpoint's packet
 * size and hands what arrives to the read callback. Line coding is sent with the CDC
 * SET_LINE_CODING request.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CDCSerialDevice extends UsbSerialDevice {

    private static final int SET_LINE_CODING = 0x20;
    private static final int REQTYPE_HOST_TO_INTERFACE = 0x21;
    private static final int TIMEOUT = 100;

    private UsbInterface dataInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private volatile boolean running;
    private UsbRequest request;
    private final byte[] lineCoding = {(byte) 0x80, 0x25, 0, 0, 0, 0, 8}; // 9600 8N1

    public CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    public boolean open() {
        for (int i = 0; i < device.getInterfaceCount() && (in == null || out == null); i++) {
            UsbInterface iface = device.getInterface(i);
            UsbEndpoint bulkIn = null, bulkOut = null;
            for (int e = 0; e < iface.getEndpointCount(); e++) {
                UsbEndpoint ep = iface.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) bulkIn = ep;
                else bulkOut = ep;
            }
            if (bulkIn != null && bulkOut != null) {
                dataInterface = iface;
                in = bulkIn;
                out = bulkOut;
            }
        }
        if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
            return false;
        }
        sendLineCoding();
        return true;
    }

    @Override
    public void close() {
        running = false;
        if (request != null) {
            request.close();
        }
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        connection.close();
    }

    @Override
    public void write(byte[] data) {
        if (running) { // the port is open and read: before that, what is written is lost
            // In the felHR85 library, open() starts a write thread and write() only queues data in
            // its buffer, so data written before read() is sent there rather than dropped as here.
            connection.bulkTransfer(out, data, data.length, TIMEOUT);
        }
    }

    @Override
    public void read(final UsbReadCallback callback) {
        running = true;
        request = new UsbRequest();
        request.initialize(connection, in);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(in.getMaxPacketSize() > 0 ? in.getMaxPacketSize() : 64);
                while (running) {
                    buffer.clear();
                    if (!request.queue(buffer) || connection.requestWait() != request) {
                        return;
                    }
                    if (buffer.position() > 0) {
                        callback.onReceivedData(Arrays.copyOf(buffer.array(), buffer.position()));
                    }
                }
            }
        }, "cdc-reader");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void setBaudRate(int baudRate) {
        lineCoding[0] = (byte) baudRate;
        lineCoding[1] = (byte) (baudRate >> 8);
        lineCoding[2] = (byte) (baudRate >> 16);
        lineCoding[3] = (byte) (baudRate >> 24);
        sendLineCoding();
    }

    @Override
    public void setDataBits(int dataBits) {
        lineCoding[6] = (byte) dataBits;
        sendLineCoding();
    }

    @Override
    public void setStopBits(int stopBits) {
        lineCoding[4] = (byte) (stopBits == 2 ? 2 : 0);
        sendLineCoding();
    }

    @Override
    public void setParity(int parity) {
        lineCoding[5] = (byte) parity;
        sendLineCoding();
    }

    @Override
    public void setFlowControl(int flowControl) {
        // CDC ACM has no flow control request
    }

    @Override
    public void getCTS(UsbCTSCallback callback) {
        // CDC ACM reports no CTS line
    }

    @Override
    public void getDSR(UsbDSRCallback callback) {
        // CDC ACM reports no DSR line
    }

    private void sendLineCoding() {
        connection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, SET_LINE_CODING, 0, 0, lineCoding, lineCoding.length, TIMEOUT);
    }
}
