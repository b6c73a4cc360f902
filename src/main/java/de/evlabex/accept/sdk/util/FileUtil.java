package de.evlabex.accept.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.os.Environment;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to handle filesystem related operations
 */
public class FileUtil {

  /**
   * Reads the contents of the file into memory
   *
   * @param src full path of the file to read the content from
   * @return an array of bytes containing the data of the file or null if the file could not be opened
   */
  public static byte[] readFile(File src) {
    final int BUF_SIZE = 1024;
    FileInputStream input = null;

    try {
      // Open the source file
      input = new FileInputStream(src);
    } catch (Exception e) {
      L.e("FileUtil", "Unable to open file " + src, e);

      // input is always null here, so close() throws and the empty catch swallows it; the method
      // returns null either way.
      try {
        input.close();
        // Ignore exceptions during cleanup
      } catch (Exception e1) {
      }

      return null;
    }

    // Read the file into a byte array
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[BUF_SIZE];
    int length;
    int byteCount = 0;

    try {
      // A read of 0 or -1 ends the loop; -1 marks end of stream, and with a non-empty buffer a
      // read only returns 0 at the end.
      while ((length = input.read(buffer, 0, BUF_SIZE)) > 0) {
        byteCount += length;
        output.write(buffer, 0, length);
      }
    } catch (Exception e) {
      // On a read error the data read so far is returned
    } finally {
      try {
        input.close();
      } catch (Exception e) {
        // Ignore exceptions during cleanup
      }
    }

    // After a read error this holds only the bytes read before it, so a partial file cannot be
    // told apart from a complete one.
    return output.toByteArray();
  }

  /**
   * MODE_PRIVATE replaces any existing file of this name in the app's private files directory. If
   * write throws, the stream is left open.
   */
  public static void writeFileToInternal(Context context, String filename, byte[] data) throws IOException {

    FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
    fos.write(data);
    fos.close();
  }

  /**
   * Open and read errors propagate to the caller; a missing file raises FileNotFoundException
   * instead of returning null.
   */
  public static byte[] readFileFromInternal(Context context, String filename) throws IOException {
    FileInputStream fin = context.openFileInput(filename);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int l;
    while ((l = fin.read(buf, 0, buf.length)) > 0) {
      bos.write(buf, 0, l);
    }
    fin.close();
    return bos.toByteArray();
  }

  /**
   * Returns null only when the asset cannot be opened; a read error is logged and the bytes read
   * so far are returned.
   */
  public static byte[] readFileFromAssets(Context context, String filename) {
    final int BUF_SIZE = 1024;
    AssetManager assetManager = context.getAssets();
    InputStream input = null;

    try {
      // Open the source file
      input = assetManager.open(filename);
    } catch (IOException e) {
      L.e("FileUtil", "Unable to open file " + filename, e);
      return null;
    }

    // Read the file into a byte array
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[BUF_SIZE];
    int length;
    int byteCount = 0;

    try {
      while ((length = input.read(buffer, 0, BUF_SIZE)) > 0) {
        byteCount += length;
        output.write(buffer, 0, length);
      }
    } catch (Exception e) {
      L.e("FileUtil", "Unable to write to file " + filename, e);
    } finally {
      try {
        input.close();
      } catch (Exception e) {
        // Ignore exceptions during cleanup
      }
    }

    return output.toByteArray();
  }

  /**
   * creates all directories up to the file (if possible)
   *
   * @param dest the path to ensure
   */
  public static void createDirs(File dest) {
    try {
      // getParentFile() is null for a bare file name, and the resulting exception is swallowed
      // along with any mkdirs failure.
      dest.getParentFile().mkdirs();
    } catch (Exception e) {
      // Ignore failures
    }
  }

  /**
   * write the given data to a file
   *
   * @param dest the path to write to
   * @param data the data to write
   * @return true if the write was a success
   */
  public static boolean writeFile(File dest, byte[] data) {
    try {
      // A failure here is only logged; if the directory is still missing, createNewFile below
      // fails and the method returns false.
      dest.getParentFile().mkdirs();
    } catch (Exception e) {
      L.e("fileutil", "failed to make dir", e);
    }

    if (!dest.exists()) {
      try {
        dest.createNewFile();
        Context context = AcceptSDK.getContext();
        if (context != null) {
          // The media scan only runs when the file is newly created, so overwriting an existing
          // file triggers no rescan.
          MediaScannerConnection.scanFile(AcceptSDK.getContext(), new String[] { dest.getAbsolutePath() }, null, null);
        }
      } catch (Exception e) {
        L.i("fileutil", "failed creating file: " + dest, e);
        return false;
      }
    }

    FileOutputStream out = null;
    try {
      out = new FileOutputStream(dest);
    } catch (FileNotFoundException e1) {
      L.i("fileutil", "failed opening file: " + dest, e1);
    }

    // A failed open is only logged in the catch above, so this check turns it into a false return.
    if (out == null) {
      return false;
    }

    final int BUF_SIZE = 1024;

    int byteCounter = 0;
    boolean success = false;
    try {
      // Example: 2500 bytes are written as blocks of 1024, 1024 and 452. Empty data writes nothing
      // but still truncates the file and returns true.
      while (byteCounter < data.length) {
        int blockSize = 0;
        if (byteCounter + BUF_SIZE <= data.length) {
          blockSize = BUF_SIZE;
        } else {
          blockSize = data.length - byteCounter;
        }

        out.write(data, byteCounter, blockSize);
        byteCounter += blockSize;
      }

      // every worked out fine
      success = true;
    } catch (Exception e) {
      L.e("FileUtil", "Unable to write to file file " + dest, e);
    } finally {
      try {
        out.close();
      } catch (Exception e) {
        // ignore exceptions during cleanup
      }
    }

    if (success) {
      L.i("fileutil", "Successfully written file " + dest);
    } else {
      L.i("fileutil", "Failed to write file " + dest);
    }
    return success;
  }

  /**
   * Appends data to a file on the sdcard
   * @param dir the directory to write to
   * @param fileName the file name to write to
   * @param data the data to write
   */
  public static void appendToSDFile(String dir, String fileName, String data) {
    // The directory is not created here, so appending fails with an IOException, which is logged,
    // unless it already exists.
    File sdCard = Environment.getExternalStorageDirectory();

    File fileDir = new File(sdCard, dir);

    File file = new File(fileDir, fileName);

    try {
      // Opening with append true keeps existing content and creates the file if it is missing.
      FileWriter fileWritter = new FileWriter(file, true);
      BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
      bufferWritter.write(data);
      bufferWritter.close();

      Context context = AcceptSDK.getContext();
      if (context != null) {
        try {
          MediaScannerConnection.scanFile(AcceptSDK.getContext(), new String[] { file.getAbsolutePath() }, null, null);
        } catch (Exception e) {

        }
      }
    } catch (IOException e) {
      L.i("fileutil", "Failed to append to file: " + fileName, e);
    }
  }

  /**
   * Writes data to a file on the sdcard
   * @param dir the directory to write to
   * @param fileName the file name to write to
   * @param data the data to write
   */
  public static void writeToSD(String dir, String fileName, byte[] data) {
    File sdCard = Environment.getExternalStorageDirectory();

    File fileDir = new File(sdCard, dir);

    if (!fileDir.exists()) {

      try {
        // A mkdirs failure is not detected here; the log line below records whether the directory
        // exists afterwards.
        fileDir.mkdirs();
        Context context = AcceptSDK.getContext();

        if (context != null) {
          MediaScannerConnection.scanFile(AcceptSDK.getContext(), new String[] { fileDir.getAbsolutePath() }, null,
              null);
        }
      } catch (Exception e) {
        L.e("fileutil", "failed to create dirs", e);
      }
    }

    L.i("fileutil", "Directory " + fileDir + " exists: " + fileDir.exists());

    File file = new File(fileDir, fileName);

    // The boolean result of writeFile is discarded, so callers cannot tell whether the write
    // succeeded.
    writeFile(file, data);

  }
}
