/*
 * Computes MD5 digests as lowercase hex strings. md5Hex and md5 give the same 32-character form
 * but reach it through different byte-to-hex loops and different failure values. The two salted
 * methods hash twice: the input is encoded as GBK and hashed, then the hex of that digest plus the
 * salt is hashed again using the platform charset.
 */
package app.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Md5Utils {
	 private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
         "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String md5Hex( String str )
	   {
	       try
	       {
	           MessageDigest md = MessageDigest.getInstance( "MD5" );
	           md.update( str.getBytes() );
	           byte[] b = md.digest();
	           int i;

	           StringBuffer buf = new StringBuffer( "" );
	           for( int offset = 0; offset < b.length; offset++ )
	           {
	               // Java bytes are signed, so negative values are shifted up by 256, for example
	               // -1 becomes 255, which prints as "ff".
	               i = b[ offset ];
	               if( i < 0 )
	                   i += 256;
	               // Values below 16 give a single hex digit, so a zero is prepended, for example
	               // 10 gives "0a".
	               if( i < 16 )
	                   buf.append( "0" );
	               buf.append( Integer.toHexString( i ) );
	           }
	           return buf.toString();

	       }
	       catch ( NoSuchAlgorithmException e )
	       {
	           e.printStackTrace();
	           // This sentinel is returned only when the MD5 algorithm is unavailable.
	           return "error";
	       }
	   }
	   private static String bytesToHex( byte[] b )
	   {
	       StringBuffer buf = new StringBuffer();
	       for ( int i = 0; i < b.length; i++ )
	           buf.append( byteToHex( b[ i ] ) );
	       return buf.toString();
	   }
	   private static String byteToHex( byte b )
	   {
	       int n = ( int ) b;
	       if ( n < 0 )
	           n += 256;
	       // Splits the byte into high and low nibbles, for example 171 gives 10 and 11, which map
	       // to "ab".
	       int d1 = n / 16;
	       int d2 = n % 16;
	       return HEX_DIGITS[ d1 ] + HEX_DIGITS[ d2 ];
	   }

	public static String md5( String str )
	   {
	       try
	       {
	           MessageDigest md = MessageDigest.getInstance( "MD5" );
	           // getBytes uses the platform default charset, so the same string can hash
	           // differently where that charset differs.
	           byte[] b = md.digest( str.getBytes() );
	           return bytesToHex( b );

	       }
	       catch ( Exception e )
	       {
	           e.printStackTrace();
	           return "";
	       }
	   }

	/**
	 * 生成6位随机盐，返回 md5(md5(input)+salt) 及盐
	 * @param input
	 * @return null indicate error
	 */
	public static String[] md5WithRandomSalt(String input) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        // The salt is the first six characters of a UUID string, which are always hex digits.
	        String salt=UUID.randomUUID().toString().substring(0,6);
	        // digest resets the MessageDigest, so one instance serves both rounds. The inner round
	        // encodes the input as GBK, while the outer round encodes the hex plus salt with the
	        // default charset.
	        String result = bytesToHex(md.digest((bytesToHex(md.digest(input.getBytes("gbk")))+salt).getBytes()));
	        return new String[]{result,salt}; // result,salt
	    }catch (Exception e )
		{
			e.printStackTrace();
			// Callers must check for null, which is also returned when GBK encoding is
			// unsupported.
			return null;
		}
	}

	/**
	 *
	 * @param input
	 * @param salt
	 * @return "" indicates error
	 */
	public static String md5Salted(String input,String salt) {
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the same two rounds as md5WithRandomSalt, so passing it the stored salt
			// reproduces that method's result.
			String result = bytesToHex(md.digest((bytesToHex(md.digest(input.getBytes("gbk")))+salt).getBytes()));
			return result;
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
}
