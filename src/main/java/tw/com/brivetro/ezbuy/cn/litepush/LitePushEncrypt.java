/*
 * Static helpers for hashing and reversible token encoding. encode and decode run DESede with a
 * fixed key and carry the bytes as lowercase hex through byte2Hex and hex2Byte, returning null on
 * any exception. getMd5 and getSha1 return lowercase hex digests, or an empty string on failure.
 * getCertCode and getPushOpenId build values that change with the clock.
 */
package tw.com.brivetro.ezbuy.cn.litepush;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class LitePushEncrypt {
    private static final String ENCRYPTION_KEY = "REPLACE_WITH_24_CHAR_KEY";

    private static final int MAGIC_NUMBER = 917;
    private static final int MAGIC_PHONE = 910320662;
    private static final int MAGIC_REG_NUMBER = 29048664;

    public static String getPushOpenId(String androidId, String pid) {
        // LitePushUtils.getTime gives whole seconds, so the same device and pid give a different
        // hash each second.
        return getMd5(androidId + pid + LitePushUtils.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCertCode() {
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar today = Calendar.getInstance();
        // Subtracting the raw offset moves the fields toward UTC. getRawOffset leaves out daylight
        // saving, so during DST the fields stay shifted by that amount.
        today.add(Calendar.SECOND, -(tz.getRawOffset() / 1000));

        String ymd = df.format(today.getTime());
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        int hour = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);

        // Only the tens digit of the minute is kept, so the value changes every ten minutes:
        // minute 7 appends '0', and minute 42 appends '4'.
        String ymdi = ymd + String.format("%02d", minute).charAt(0);

        // Everything is computed as long: dayOfMonth and hour are cast, and multiplying by the
        // long from parseLong promotes the MAGIC_NUMBER term.
        long code = (MAGIC_PHONE * (long) dayOfMonth)
                + (MAGIC_NUMBER * Long.parseLong(ymd))
                + (MAGIC_REG_NUMBER * (long) hour)
                + MAGIC_NUMBER
                + Long.parseLong(ymdi);

        code *= 1688;

        return getSha1(String.valueOf(code));
    }

    @SuppressLint("TrulyRandom")
    public static String encode(String token) {
        try {
            LitePushPRNGFixes.apply();
            // encode and decode build the key the same way, from the same string in the platform
            // charset, and decode needs that to reverse encode.
            SecretKey key = new SecretKeySpec(ENCRYPTION_KEY.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return byte2Hex(cipher.doFinal(token.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decode(String encodedToken) {
        try {

            SecretKey key = new SecretKeySpec(ENCRYPTION_KEY.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, key);

            return new String(cipher.doFinal(hex2Byte(encodedToken)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getMd5(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input.getBytes());
            return byte2Hex(md5.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
            return new String();
        }
    }

    public static String getSha1(String input) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(input.getBytes());
            return byte2Hex(sha1.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
            return new String();
        }
    }

    @SuppressLint("DefaultLocale")
    public static String byte2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        // %02X prints a negative byte as its unsigned value, so (byte)-1 gives "FF", and
        // lowercasing then gives "ff". parseInt with radix 16 in hex2Byte accepts lowercase.
        return sb.toString().toLowerCase();
    }

    public static byte[] hex2Byte(String hex) {
        // Reads two characters per byte and drops an odd last character: "0aF" gives the single
        // byte 0x0a.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16));
        }
        return bytes;
    }
}
