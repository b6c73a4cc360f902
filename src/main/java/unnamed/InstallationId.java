/*
 * Returns a per-installation identifier: a random UUID written once to a file in the app's files
 * directory and read back on later calls. The first successful read is cached in a static field,
 * so later calls in the same process skip the file. If reading or writing fails, the file is
 * deleted so the next call starts over, and the error reaches the caller as a DeviceException.
 */
package unnamed;

import android.content.Context;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationId {

	private static final String INSTALLATION_FILE_NAME = "INSTALLATION";
	private static File installationFile;
	private static String cachedId = null;

	/**
	 * Synchronized on the class, so two first calls cannot both create the file and cache
	 * different values.
	 */
	public synchronized static String getInstallationId(Context mContext)
			throws DeviceException {

		InstallationId.installationFile = new File(mContext.getFilesDir(),
				INSTALLATION_FILE_NAME);

		if (cachedId == null) {

			try {

				if (!installationFile.exists()) {
					writeInstallationId(installationFile);
				}

				cachedId = readFileText(installationFile);

			} catch (FileNotFoundException err) {

				// Deleting the file means a later call writes a fresh UUID, so the identifier
				// changes after such a failure.
				InstallationId.installationFile.delete();

				throw new DeviceException(
						ErrorCodeEnum.APPLICATION_UNIQUE_ID_FILE_NOT_FOUND_EXCEPTION
								.toString());

			} catch (IOException err) {

				InstallationId.installationFile.delete();

				throw new DeviceException(
						ErrorCodeEnum.APPLICATION_UNIQUE_ID_IO_EXCEPTION
								.toString());

			} catch (NullPointerException err) {

				InstallationId.installationFile.delete();

				throw new DeviceException(
						ErrorCodeEnum.APPLICATION_UNIQUE_ID_NULL_POINTER_EXCEPTION
								.toString());
			}

		}

		return cachedId;

	}

	/**
	 * Reads the whole file into memory and decodes it with the platform default charset.
	 */
	private static String readFileText(File file)
			throws FileNotFoundException, IOException, NullPointerException {

		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();

		return new String(bytes);
	}

	private static void writeInstallationId(File installation)
			throws FileNotFoundException, IOException, NullPointerException {

		FileOutputStream out = new FileOutputStream(installation);

		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());

		out.close();
	}

}
