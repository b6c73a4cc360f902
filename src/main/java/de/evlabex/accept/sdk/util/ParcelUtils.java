/*
 * Pairs of static writers and readers store nullable values in an Android Parcel. Each writer
 * except the boolean one puts a presence byte first, 0 for null and 1 for a value, then the value
 * itself. The matching reader checks that byte and returns null when it is 0. Values must be read
 * back in exactly the order and with the same type pairs they were written, since a Parcel carries
 * no field names.
 */
package de.evlabex.accept.sdk.util;

import android.os.Parcel;

import java.math.BigInteger;

public class ParcelUtils {

  public static String readStringFromParcel(Parcel in) {
    String data = null;
    byte valid = in.readByte();

    if (valid != 0) {
      data = in.readString();
    }

    return data;
  }

  public static Integer readIntFromParcel(Parcel in) {
    Integer data = null;

    byte valid = in.readByte();
    if (valid != 0) {
      data = in.readInt();
    }

    return data;
  }

  public static Character readCharFromParcel(Parcel in) {
    Character data = null;

    byte valid = in.readByte();

    if (valid != 0) {
      // readCharArray fills an array whose length must match the one written, here a single char
      // as written by writeCharacterToParcel.
      char[] oneChar = new char[1];
      in.readCharArray(oneChar);
      data = oneChar[0];
    }

    return data;
  }

  /**
   * size must equal the length of the array written by writeFixedByArrayToParcel, because
   * readByteArray fills the given array and rejects a differing stored length.
   */
  public static byte[] readFixedByteArrayFromParcel(Parcel in, int size) {
    byte[] data = null;

    byte valid = in.readByte();

    if (valid != 0) {
      data = new byte[size];
      in.readByteArray(data);
    }

    return data;
  }

  public static Boolean readBooleanFromParcel(Parcel in) {
    // first flag tells whether a value is present
    // second flag is the boolean itself
    boolean[] flags = new boolean[2];

    // Both flags are read as one boolean array, so this must pair only with writeBooleanToParcel.
    in.readBooleanArray(flags);

    Boolean data = null;
    if (flags[0]) {
      data = flags[1];
    }

    return data;
  }

  public static BigInteger readBigIntFromParcel(Parcel in) {
    BigInteger data = null;

    byte valid = in.readByte();
    if (valid != 0) {
      data = (BigInteger) in.readSerializable();
    }

    return data;
  }

  public static byte[] readVarByteArrayFromParcel(Parcel in) {
    byte[] data = null;

    byte valid = in.readByte();

    if (valid != 0) {
      // The extra length written before the array lets the reader allocate a matching array; e.g.
      // a 5-byte array is written as byte 1, int 5, then the array.
      int length = in.readInt();
      data = new byte[length];
      in.readByteArray(data);
    }

    return data;
  }

  public static void writeStringToParcel(Parcel out, String data) {
    if (data == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      out.writeString(data);
    }
  }

  public static void writeIntegerToParcel(Parcel out, Integer data) {
    if (data == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      out.writeInt(data);
    }
  }

  public static void writeCharacterToParcel(Parcel out, Character data) {
    if (data == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      char[] oneChar = new char[1];
      oneChar[0] = data;
      out.writeCharArray(oneChar);
    }
  }

  public static void writeFixedByArrayToParcel(Parcel out, byte[] data) {
    if (data == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      out.writeByteArray(data);
    }
  }

  public static void writeBooleanToParcel(Parcel out, Boolean data) {
    boolean[] flags = new boolean[2];
    flags[0] = (data != null);
    // A null becomes flags {false, false}, which the reader maps back to null without looking at
    // the second flag.
    flags[1] = (data != null) ? data : false;

    out.writeBooleanArray(flags);
  }

  public static void writeBigIntToParcel(Parcel out, BigInteger data) {
    if (data == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      out.writeSerializable(data);
    }
  }

  public static void writeVarByteArrayToParcel(Parcel out, byte[] data) {
    if (data == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      // we need to know the length of the array as we are not able to unparcel it otherwise
      out.writeInt(data.length);
      out.writeByteArray(data);
    }
  }
}
