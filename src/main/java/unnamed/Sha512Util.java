/*
 * Hashes a string with SHA-512 and returns the digest as hex, turning failures into a
 * DeviceException named by an ErrorCodeEnum constant.
 */
package unnamed;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha512Util
{
  public static String hashSha512(String data)
    throws DeviceException
  {
    byte[] byteData;
    try
    {
      MessageDigest md = MessageDigest.getInstance("SHA-512");
      // getBytes uses the platform default charset, so digests of non-ASCII text depend on it. A
      // null input throws here and is rethrown as a DeviceException.
      md.update(data.getBytes());
      
      byteData = md.digest();
    }
    catch (NullPointerException e) {
      e.printStackTrace();
      throw new DeviceException(ErrorCodeEnum.SHAH_512_HASH_NULL_POINTER_EXCEPTION.toString());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new DeviceException(ErrorCodeEnum.SHAH_512_HASH_NO_SUCH_ALGORITHM_EXCEPTION.toString());
    }
    return ISOUtil.hexString(byteData);
  }
}
