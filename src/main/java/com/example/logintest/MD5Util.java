/*
 * Computes MD5 digests of strings as 32-character lowercase hex. encode and Md5 hash the string's
 * default-charset bytes and differ only in hex conversion and failure result. The encodePassword
 * pair hashes the password, then hashes that hex text with a salt appended: one overload makes a
 * fresh salt and returns it beside the hash, the other takes a stored salt so the pair can be
 * recomputed for comparison.
 */
package com.example.logintest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5Util {
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String encode(String origin) {
		String resultString = "";
		try {
			resultString = origin;
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = byteArrayToHexString(md.digest(resultString
					.getBytes()));
		} catch (Exception ex) {
			// Any exception, including a null origin failing at getBytes, ends with the empty
			// string instead of propagating.
			ex.printStackTrace();
			resultString = "";
		}
		return resultString;
	}

	/**
	 * 转换字节数组为16进制字串
	 * 
	 * @param b
	 *            字节数组
	 * @return 16进制字串
	 */
	private static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	/**
	 * 转换byte到16进制
	 * 
	 * @param b
	 *            要转换的byte
	 * @return 16进制格式
	 */
	private static String byteToHexString(byte b) {
		// Java bytes are signed, so negatives are shifted into 0–255: byte -1 becomes 255, giving
		// d1 = 15 and d2 = 15, hence "ff", and byte 10 gives "0a", so each byte yields exactly two
		// characters.
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
/**
 * 
 * @param password 密码
 * @return {md5密码，盐}
 */
	public static String[] encodePassword(String password){
		 try
	        {
			  MessageDigest md = MessageDigest.getInstance("MD5");
			  // The salt is the first six characters of a random UUID string, all lowercase hex
			  // digits; the caller must store it with the hash.
			  String salt = UUID.randomUUID().toString().substring(0, 6);
	            String result = "";
	            result = byteArrayToHexString(md.digest(password.getBytes()));
	            String pas = byteArrayToHexString(md.digest((result + salt).getBytes()));
	            return new String[]{pas,salt};
	        } catch (Exception localException)
	        {
	            localException.printStackTrace();
	        }
        return null;
	}
	/**加盐 MD5加密
	 */
	   public static String encodePassword(String password,String salt)
	    {
	        String str = "";
	        try
	        {
	            MessageDigest md = MessageDigest.getInstance("MD5");
	            String result = "";
	            result = byteArrayToHexString(md.digest(password.getBytes()));
	            str = byteArrayToHexString(md.digest((result + salt).getBytes()));
	        } catch (Exception localException)
	        {
	            localException.printStackTrace();
	        }
	        return str;
	    }

	    public static String Md5(String plainText)
	    {
	    	 try {
	             MessageDigest md = MessageDigest.getInstance("MD5");
	             md.update(plainText.getBytes());
	             byte b[] = md.digest();
	             int i;
	             StringBuffer buf = new StringBuffer("");
	             for (int offset = 0; offset < b.length; offset++) {
	                 i = b[offset];
	                 if (i < 0)
	                     i += 256;
	                 // Integer.toHexString gives one digit below 16, so 10 would be "a" without
	                 // this padding.
	                 if (i < 16)
	                     buf.append("0");
	                 buf.append(Integer.toHexString(i));
	             }
	             // 32位加密
	           return buf.toString();
	         } catch (NoSuchAlgorithmException e) {
	             // Only a missing algorithm is caught here, giving the literal "error"; a null
	             // plainText throws out of this method.
	             e.printStackTrace();
	             return "error";
	         }
	    
	    }

	    public static void main(String[] args) {
	    }
}
