package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;

import java.io.IOException;
import java.util.UUID;

/**
 * <h1>BluetoothConnection</h1>
 * <p>
 * This is the bluetooth connection class to handle connecting to the
 * bluetooth device.
 *
 */
public final class BluetoothConnection {

	/**
	 * Standard Serial Port Profile UUID. Both secure and insecure sockets use it, so the remote
	 * device must expose an RFCOMM service under this UUID.
	 */
	public static final String SPP_UUID = "00001101-0000-1000-8000-00805f9b34fb";
	public static final String SERVICE_UUIDS_METHOD = "getUuids";
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private Context context;
	private boolean secureConnection;

	/**
	 * Constructor looks up the remote device for the given address. If the
	 * device doesn't support bluetooth or the address is invalid, then throw
	 * the DeviceException
	 * 
	 * @param secureConnection
	 *            : secureConnection if true, then the connection will be
	 *            secure.
	 * @throws DeviceException
	 *             : If doesn't support bluetooth or the address is invalid,
	 *             then throw the DeviceException.
	 */
	public BluetoothConnection(final Context context, final String address, boolean secureConnection)
			throws DeviceException {
		this.context = context;
		this.secureConnection = secureConnection;
		// A null default adapter means the hardware has no Bluetooth, so construction fails before
		// any address lookup.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			throw new DeviceException(ErrorCodeEnum.BLUETOOTH_DOES_NOT_SUPPORT_EXCEPTION.toString());
		}
		try {
			// An address that is not a valid MAC format is turned into a DeviceException here.
			// Callers never get an instance whose device is unset.
			device = bluetoothAdapter.getRemoteDevice(address);
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
			throw new DeviceException(ErrorCodeEnum.BLUETOOTH_MAC_ADDRESS_INVALID_EXCEPTION.toString());
		}
	}

	/**
	 * create the secured and insecured connection based on the secure
	 * connection variable. Check current state of the bonded devices. Connect
	 * to the device if paired, else, throw a DeviceException for the bond
	 * state.
	 */
	@SuppressLint("NewApi")
	public BluetoothSocket openSocket() throws DeviceException {
		if (device != null) {
			try {
				if (secureConnection) {
					socket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
				} else {
					socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
				}
				if (socket != null) {
					// Discovery is cancelled before connecting because an active scan slows or
					// breaks RFCOMM connects.
					bluetoothAdapter.cancelDiscovery();
					// Only a bonded device is connected. Bonding and unbonded states throw. Any
					// other bond state returns the socket without connecting.
					if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
						socket.connect();
					}
					if (BluetoothDevice.BOND_BONDING == device.getBondState()) {
						throw new DeviceException(ErrorCodeEnum.CARD_READER_STATE_BOND_BONDING_EXCEPTION.toString());
					}
					if (BluetoothDevice.BOND_NONE == device.getBondState()) {
						throw new DeviceException(ErrorCodeEnum.CARD_READER_STATE_BOND_NONE_EXCEPTION.toString());
					}
				}
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				throw new DeviceException(ErrorCodeEnum.BLUETOOTH_ILLEGAL_STATE_EXCEPTION.toString());
			} catch (final IOException e) {
				e.printStackTrace();
				try {
					// After an IOException the caller's thread is blocked for 5 seconds before the
					// error is reported. Do not call this on the UI thread.
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					throw new DeviceException(
							ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION_AFTER_APPLICATION_SLEEP_INTERRUPTED_EXCEPTION
									.toString());
				}
				throw new DeviceException(ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION.toString());
			}
		}
		return socket;
	}

	private BluetoothDevice getDevice() {
		return device;
	}

	private boolean isConnected() {
		// This reports true once a socket has been created, even if connect was never called or
		// failed.
		return socket != null ? true : false;
	}

	/**
	 * Closes the bluetooth connection with the device.
	 */
	private void closeSocket() throws DeviceException {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new DeviceException(ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION.toString());
			}
		}
	}
}
