/*
 * Computes MD5 digests of strings as 32-character lowercase hex. The public methods turn the text
 * into bytes with the platform default charset and hex-encode the digest, with md5Hex using its
 * own loop and the others using bytesToHex. md5Salted hashes the hex of md5(code) together with a
 * salt string. md5WithRandomSalt does the same with a new random 6-character salt and returns the
 * salt with the hash.
 */
package ne.sc.scadj.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Md5Utils {

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String md5Hex(String code) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Uses the default charset, so the same text can hash differently on platforms whose
			// default charsets differ.
			md5.update(code.getBytes());
			byte b[] = md5.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Signed bytes are shifted into the range 0–255, and values under 16 get a leading
				// zero. Byte -1 becomes 255 and gives "ff"; byte 10 gives "0a".
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			// 32位加密
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "error";
		}

	}

	private static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(byteToHex(bytes[i]));
        }
        return buffer.toString();
    }
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0)
            n += 256;
        // Splits the byte into its high and low hex digits: 171 gives 10 and 11, which become
        // "ab".
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

	public static String md5(String code) {
	    try {
	        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        byte[] bytes = messageDigest.digest(code.getBytes());
	        return bytesToHex(bytes);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	/**
     * md5(md5(code) + salt)
     *
     * @param code
     * @param salt
     * @return
     */
    public static String md5Salted(String code, String salt) {
        try {
	        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        byte[] bytes = messageDigest.digest(code.getBytes());
	        String preIdentifier = bytesToHex(bytes);
	        // digest() resets the MessageDigest, so the same instance can safely hash the second
	        // input.
	        bytes = messageDigest.digest((preIdentifier + salt).getBytes());
            return bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
	}

    public static void placeholder(String[] args) {

    }

    /**
     *
     * @param code
     * @return [sign, salt]
     */
    public static String[] md5WithRandomSalt(String code) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(code.getBytes());
            String preIdentifier = bytesToHex(bytes);
            // The salt is the first 6 characters of a random UUID string, so it is lowercase hex.
            // The caller must store it to check the hash again.
            String salt = UUID.randomUUID().toString().substring(0, 6);
            byte[] bytes2 = messageDigest.digest((preIdentifier + salt).getBytes());
            return new String[]{bytesToHex(bytes2), salt};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
