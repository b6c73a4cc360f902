package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.pnsol.sdk.miura.emv.tlv.ISOUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session kept by the SDK: the logged-in user id (stored encrypted), the merchant id, and the key update status
 * per reader serial. encrypt/decrypt use the session key that the mPOS host shares to check tokens.
 */
final class SessionPrefs {

    static final String USER_ID = "userId";
    static final String MERCHANT_ID = "merchantId";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    SessionPrefs(Context context) {
        prefs = context.getSharedPreferences("mpos_session", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /** The user id as stored, encrypted. */
    String getStoredUserId() {
        return prefs.getString(USER_ID, null);
    }

    String getMerchantId() {
        return prefs.getString(MERCHANT_ID, null);
    }

    String encrypt(String plain) {
        try {
            return ISOUtil.hexString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    String decrypt(String encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(ISOUtil.hex2byte(encrypted)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // the session key that the mPOS host shares, given in hex by the setting mpos.session.key: none is built in
        cipher.init(mode, new SecretKeySpec(ISOUtil.hex2byte(System.getProperty("mpos.session.key")), "AES"));
        return cipher;
    }

    void putValue(String key, String value) {
        editor.putString(key, value);
    }

    void commit() {
        editor.commit();
    }
}
