package de.evlabex.accept.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class for image related stuff
 */
public class ImageUtils {

  private static final String TAG = ImageUtils.class.getSimpleName();

  /**
   * Method saves a given bitmap to the application cache
   * @param context The context of the application
   * @param bm The bitmap image to be saved in the cache
   * @param cf The compressformat of the image
   * @return The absolute path of the saved file, or an empty string on failure
   */
  public static String saveBitmapToFile(Context context, Bitmap bm, Bitmap.CompressFormat cf) {
    // Files go to the app cache directory, which the system may clear, so the returned path may
    // later point to nothing.
    File outputDir = context.getCacheDir();
    try {
      String ext = ".jpg";
      if (cf.equals(Bitmap.CompressFormat.PNG)) {
        ext = ".png";
      }
      // createTempFile adds a unique part to the name, so repeated saves never overwrite each
      // other.
      File file = File.createTempFile("mobile-android-photo", ext, outputDir);
      FileOutputStream out = new FileOutputStream(file);
      // Quality 100 is ignored for PNG. A false result is only logged, and the path is still
      // returned.
      boolean b = bm.compress(cf, 100, out);
      L.d(TAG, "Picture saved ? :" + b + " filename:" + file.getAbsolutePath());
      out.flush();
      out.close();
      return file.getAbsolutePath();
    } catch (FileNotFoundException e) {
      L.e(TAG, "Error while saving bitmap to cache, file not found", e);
    } catch (IOException e) {
      L.e(TAG, "Error while saving bitmap to cache", e);
    }

    // An empty string, never null, signals failure, so callers must check for emptiness.
    return "";
  }

  /**
   * Method to create a bitmap from a given filename
   */
  public static Bitmap getBitmapFromFile(String path) {
    return BitmapFactory.decodeFile(path);
  }

  /**
   * Method to convert a bitmap to a base64 encoded string
   */
  @SuppressLint("NewApi")
  public static String bitmapToBase64(Bitmap picture) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // PNG is lossless, so the encoded data keeps every pixel whatever the source format.
    picture.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
    byte[] byteArray = byteArrayOutputStream.toByteArray();

    // NO_WRAP leaves out line breaks, giving a single-line string.
    return android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);

  }

  /**
   * Converts a given drawable to a base64 encoded string
   * @param icon The drawable to be converted
   * @return The base64 encoded representation of the drawable
   */
  public static String drawableToBase64(Drawable icon) {
    // Only BitmapDrawable is supported; any other Drawable throws ClassCastException.
    BitmapDrawable bitDw = ((BitmapDrawable) icon);
    Bitmap bitmap = bitDw.getBitmap();
    return bitmapToBase64(bitmap);
  }

}
