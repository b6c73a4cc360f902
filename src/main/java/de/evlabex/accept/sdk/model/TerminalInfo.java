/*
 * Holds a card terminal's identity and derives its family, contactless support and firmware
 * handling from the firmware version string. needsFirmwareUpdate compares a backend version with
 * the terminal currently held by AcceptSDK, so device configuration must have stored that terminal
 * before it is called. downloadSaveAndExtractZipFile fetches an update archive into a temporary
 * file, checks it with isZipFile, and unpacks its single entry into the app's files directory.
 */
package de.evlabex.accept.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipInputStream;

public class TerminalInfo {
    public final String familyName;
    public final String serialNumber;
    public final String firmwareVersion;
    public final String vendor;

    /**
     * Compared with the first four bytes of a file read as one big-endian int by
     * DataInputStream.readInt in isZipFile.
     */
    private final static int ZIP_HEADER_SIGNATURE = 1347093252;

    public TerminalInfo(final String serialNumber, final String firmwareVersion, final String familyName, final String vendor) {
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
        this.familyName = familyName;
        this.vendor = vendor;
    }

    /**
     * Delegates to the static check so the family test on an instance and on a bare version string
     * give the same answer.
     */
    public boolean isSPM2() {
        return isSPM2(this.firmwareVersion);
    }

    /**
     * An empty or null version and any version that is not SPm2 both give "PosMate", so "2.10"
     * yields "SPm2" while "1.5" yields "PosMate".
     */
    public static String getTerminalFamilyName(final String firmwareVersion) {
        if (TextUtils.isEmpty(firmwareVersion)) {
            return "PosMate";
        } else if (isSPM2(firmwareVersion)) {
            return "SPm2";
        } else {
            return "PosMate";
        }
    }

    /**
     * Only the prefixes "t2.", "2." and "vt2." count, so "20.1" is not SPm2 because it lacks the
     * dot right after the 2.
     */
    private static boolean isSPM2(final String firmwareVersion) {
        if (firmwareVersion == null) {
            return false;
        }
        return (firmwareVersion.startsWith("t2.") || firmwareVersion.startsWith("2.") || firmwareVersion.startsWith("vt2."));
    }

    /**
     * True only when the configuration allows contactless and the terminal is an SPm2; the
     * configuration flag is checked first and overrides everything else.
     */
    public boolean isContactLess(final boolean supportContactlessFromConfig) {
        if (supportContactlessFromConfig == false) return false;

        return isSPM2();
    }

    /** Sanity-check for firmware flash action **/
    public static boolean needsFirmwareUpdate(final String firmwareVersionOnBackend) throws RuntimeException {
        // Holds the message for a dev/production mismatch and is used only on the throwing path.
        String msg;

        if (AcceptSDK.getTerminalInfo() == null) {
            throw new IllegalStateException("Missing terminal information, do device config first");
        }

        String currentFirmwareVersion = AcceptSDK.getTerminalInfo().firmwareVersion;
        // An empty backend version means there is nothing to compare, so no update is requested
        // and the dev check is skipped.
        if (TextUtils.isEmpty(firmwareVersionOnBackend)) {
            return false;
        } else {
            // a "t" before the first dot marks a development firmware
            boolean firmwareIsDev = firmwareVersionOnBackend.substring(0,firmwareVersionOnBackend.indexOf(".")).contains("t");
            // The same rule as for the backend version: "t2.1" has prefix "t2" and counts as
            // development, while "2.1" counts as production.
            boolean currentIsDev = currentFirmwareVersion.substring(0,currentFirmwareVersion.indexOf(".")).contains("t");
            // Flashing is refused in either direction of a mismatch. A matching kind then requests
            // an update on any case-insensitive difference, including an older backend version,
            // not only a newer one.
            if (firmwareIsDev != currentIsDev) {
                if (firmwareIsDev) {
                    msg = "Tried to upload production firmware on development device" +
                            "\nVersion on device: " + currentFirmwareVersion +
                            "\nVersion to upload: " + firmwareVersionOnBackend + "" +
                            "\nFirmware not uploaded in order to prevent damage.";
                } else {
                    msg = "Tried to upload development firmware on production device" +
                            "\nVersion on device: "+currentFirmwareVersion +
                            "\nVersion to upload: "+firmwareVersionOnBackend + "" +
                            "\nFirmware not uploaded in order to prevent damage.";
                }
                L.e("TerminalInfo", msg);
                throw new RuntimeException(msg);
            } else {
                //check if current != version on backend to update
                return !firmwareVersionOnBackend.equalsIgnoreCase(currentFirmwareVersion);
            }
        }
    }

    /**
     * The whole response is written to a temporary file before any unzipping, so the zip check can
     * read it from disk.
     */
    public static void downloadSaveAndExtractZipFile(Context context, String UPDATE_PATH) throws IOException {
        String FILE_NAME = "thyron_boot";
        int count;
        URL url = new URL(UPDATE_PATH);
        URLConnection urlConnection = url.openConnection();
        urlConnection.connect();
        InputStream inputStream = urlConnection.getInputStream();
        byte buffer[] = new byte[1024];
        File tmpFile = new File(context.getFilesDir(), "tmp_"+FILE_NAME);
        FileOutputStream tmpFileOutStream = new FileOutputStream(tmpFile);
        while((count = inputStream.read(buffer)) != -1) {
            tmpFileOutStream.write(buffer, 0, count);
        }
        tmpFileOutStream.close();
        inputStream.close();
        // Rejects a download that does not start with the zip signature before it is opened as an
        // archive.
        if (isZipFile(tmpFile)==false) {
            throw new IOException("Firmware file not zip");
        }
        ZipInputStream ins = new ZipInputStream(new FileInputStream(tmpFile));
        FileOutputStream fos = new FileOutputStream((new File(context.getFilesDir(), FILE_NAME)));
        int numberOfFile = 0;
        try {
            // Every entry is appended to the same output file, so a multi-entry archive is written
            // out in full before the count check below rejects it.
            while (ins.getNextEntry() != null) {
                numberOfFile++;
                while((count = ins.read(buffer)) != -1) fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            ins.close();
            fos.close();
        }
        // Exactly one entry is accepted; an empty archive or one with several entries fails here,
        // after the output file has already been written.
        if (numberOfFile != 1) {
            throw new IOException("Firmware invalid number of files");
        }
    }

    /**
     * A directory or a file shorter than four bytes is reported as not a zip, while an unreadable
     * file throws instead of returning false.
     */
    public static boolean isZipFile(File zipfile) throws IOException {
        if (zipfile.isDirectory()) {
            return false;
        }
        if (!zipfile.canRead()) {
            throw new IOException("Cannot read file "+zipfile.getAbsolutePath());
        }
        if (zipfile.length() < 4) {
            return false;
        }
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
        int test = in.readInt();
        in.close();
        return test == ZIP_HEADER_SIGNATURE;
    }

}
