/*
 * RSA helpers that encrypt and decrypt strings with keys passed in directly, read from files or
 * read from app assets, plus hex, Base64 and key-parsing conversions. All cipher methods share one
 * static Cipher created in the static block, and each call re-initializes it with its own mode and
 * key before doFinal. Key text is read line by line and joined, then Base64-decoded into a PKCS#8
 * (private) or X.509 (public) spec. The cipher methods print failures and return null; the helpers
 * declared to throw Exception pass failures on to the caller.
 */
package ne.sc.scadj.shopping;

import android.content.Context;

import codec.Base64Decoder;
import codec.Base64Encoder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {
	private static Cipher cipher;

	static {
		try {
			// The plain "RSA" transformation leaves mode and padding to the provider's defaults;
			// if creation fails, cipher stays null.
			cipher = Cipher.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	//字节数组转16进制字符串
	public static String bytesToHex(byte[] bytes) {
		StringBuilder buff = new StringBuilder("");
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xff turns a signed byte into 0..255, and a single digit is padded,
				// so byte 10 gives "0a"; output is lowercase, and null or empty input gives null.
				String ss = Integer.toHexString(bytes[i] & 0xff);
				if(ss.length() < 2){
					buff.append(0);
				}
				buff.append(ss);
			}
			return buff.toString();
		} else {
			return null;
		}
	}

	/**
	 * The digit's position in the uppercase table is its value, so 'C' gives 12; callers must
	 * uppercase first, and any other character gives -1.
	 */
	private static byte hexCharToByte(char c) {
		String c16 = "0123456789ABCDEF";
		return (byte) c16.indexOf(c);
	}
	
	/**
	 * 使用公钥加密
	 * @param pkey
	 * 			公钥
	 * @param data
	 * 			待加密字符串
	 * @return 经Base64编码加密后的字符串
	 */
	public static String encryptByPublicKey(PublicKey pkey, String data){
		try {
			cipher.init(Cipher.ENCRYPT_MODE, pkey);
			// getBytes uses the platform default charset, which the decrypt methods mirror with
			// new String.
			byte[] enb = cipher.doFinal(data.getBytes());
			Base64Encoder encoder = new Base64Encoder();
			return encoder.encode(enb);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * RSA使用assets中的私钥文件加密
	 * @param inputFile
	 * 			含密钥的文件名称
	 * @param data
	 * 			待加密字符串
	 * @param ctx
	 * 			应用程序上下文
	 * @return 经Base64编码加密后的字符串
	 */
	public static String encryptByAssetKeyFile(String inputFile, String data, Context ctx){
		try {
			// Lines are joined without separators, so Base64 wrapped over several lines becomes
			// one string.
			InputStreamReader reader = new InputStreamReader(ctx.getAssets().open(inputFile));
			BufferedReader br = new BufferedReader(reader);
			String readline = "";
			String base64pkey = "";
			while ((readline = br.readLine()) != null) {
				base64pkey += readline;
			}
			br.close();
			reader.close();
			
			PrivateKey pkey = parsePrivateKey(base64pkey);
			// The private key is used in ENCRYPT_MODE, so the result is meant to be decrypted with
			// the matching public key, as decryptByPublicKeyFile does.
			cipher.init(Cipher.ENCRYPT_MODE, pkey);
			byte[] enb = cipher.doFinal(data.getBytes());
			Base64Encoder encoder = new Base64Encoder();
			return encoder.encode(enb);
		
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * RSA使用公钥加密
	 * @param inputFile
	 * 			含密钥的文件名称
	 * @param data
	 * 			待加密字符串
	 * @return 经Base64编码加密后的字符串
	 */
	public static String encryptByPublicKeyFile(String inputFile, String data){
		try {
			// Unlike encryptByAssetKeyFile, this reads from a file-system path.
			FileReader reader = new FileReader(inputFile);
			BufferedReader br = new BufferedReader(reader);
			String readline = "";
			String base64pkey = "";
			while ((readline = br.readLine()) != null) {
				base64pkey += readline;
			}
			br.close();
			reader.close();
			
			PublicKey pkey = parsePublicKey(base64pkey);
			cipher.init(Cipher.ENCRYPT_MODE, pkey);
			byte[] enb = cipher.doFinal(data.getBytes());
			Base64Encoder encoder = new Base64Encoder();
			return encoder.encode(enb);
		
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String decryptByPrivateKey(PrivateKey pkey, String data){
		try {
			cipher.init(Cipher.DECRYPT_MODE, pkey);
			
			Base64Decoder decoder = new Base64Decoder();
			// Input is Base64 text, decoded to the raw ciphertext before doFinal.
			byte[] data_arry = decoder.decode(data);
		
			byte[] deda = cipher.doFinal(data_arry);
			return new String(deda);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * RSA使用公钥解密
	 * @param keyFile
	 * 			含密钥文件名称
	 * @param hexData
	 * 			base64编码后的加密字符串
	 * @return 解密后的字符串
	 */
	public static String decryptByPublicKeyFile(String keyFile, String hexData) {
		try {
			FileReader reader = new FileReader(keyFile);
			BufferedReader br = new BufferedReader(reader);
			String readline = "";
			String base64pkey = "";
			while ((readline = br.readLine()) != null) {
				base64pkey += readline;
			}
			br.close();
			reader.close();
			
			PublicKey pkey = parsePublicKey(base64pkey);
			cipher.init(Cipher.DECRYPT_MODE, pkey);
			
			Base64Decoder decoder = new Base64Decoder();
			byte[] data_arry = decoder.decode(hexData);
		
			byte[] deda = cipher.doFinal(data_arry);
			return new String(deda);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * RSA使用私钥解密
	 * @param keyFile
	 * 			含密钥文件名称
	 * @param data
	 * 			base64编码后的加密字符串
	 * @return 解密后的字符串
	 */
	public static String decryptByPrivateKeyFile(String keyFile,String data){
		try {
			// The private key file must hold Base64 of a PKCS#8 encoding, as parsePrivateKey
			// expects.
			FileReader reader = new FileReader(keyFile);
			BufferedReader br = new BufferedReader(reader);
			String readline = "";
			String base64pkey = "";
			while ((readline = br.readLine()) != null) {
				base64pkey += readline;
			}
			br.close();
			reader.close();
			
			PrivateKey pkey = parsePrivateKey(base64pkey);
			cipher.init(Cipher.DECRYPT_MODE, pkey);
			
			Base64Decoder decoder = new Base64Decoder();
			byte[] data_arry = decoder.decode(data);
		
			byte[] deda = cipher.doFinal(data_arry);
			return new String(deda);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * 读入密钥对
	 * @return 返回值为map，公钥为map.get("publicKey")，私钥为map.get("privateKey")
	 */
	public static Map<String, String> loadKeyPairs(String mod) {
		try {
			//16进制的DER编码密钥转为base64
			String BP_publicKey = RsaUtil.hexToBase64("30819f300d06092a864886f70d010101050003818d00308189028181009e23375b5bd1f4c3f5129856025fc37d2c49bf065cef9c2ffb9b1357bf58df8e6ea1d583695bbaf1ff4a0f83649e46cffd838422d5d6544dd70cd4e54984ab3d3abde7dc0c1206f480ddeae05961e7bea011be77f2403d8b3468f3b759ca971fc2e09b2164407abd385b2be519699f8fa03a778b9c8f493bfd99035483b9508d0203010001");
			String BP_privateKey = RsaUtil.hexToBase64("YOUR_PRIVATE_KEY_HEX");
			
			Map<String, String> keyPairs = new HashMap<String, String>();
			keyPairs.put("publicKey", BP_publicKey);
			keyPairs.put("privateKey", BP_privateKey);
			
			return keyPairs;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 使用assets中预设的私钥文件加密字符串
	 * @param data
	 * 			待加密字符串
	 * @param ctx
	 * 			应用程序上下文
	 * @return 经Base64编码加密后的字符串
	 */
	public static String encryptByDefaultPrivateKey(String data, Context ctx){
		// Uses a fixed asset name, so that file must ship in the app's assets.
		return encryptByAssetKeyFile("privateKey.keystore", data, ctx);
	}

	/**
	 * 将16进制字符串转为base64
	 * @param hex
	 * @return
	 * @throws Exception
	 */
	public static String hexToBase64(final String hex) throws Exception {
		Base64Encoder b64e = new Base64Encoder();
		// hexToBytes returns null for null or empty input, and that null is handed to the encoder.
		return b64e.encode(hexToBytes(hex));
	}

	/**
	 * 将key转为base64
	 * @param k
	 * @return
	 * @throws Exception
	 */
	public static String keyToBase64(Key k) throws Exception {
	    // For standard RSA keys getEncoded gives X.509 for public and PKCS#8 for private keys, so
	    // the result can be fed back to parsePublicKey or parsePrivateKey.
	    byte[] bytes=k.getEncoded();
	    Base64Encoder b64e= new Base64Encoder();
	    return b64e.encode(bytes);
	}

	/**
	 * 解析私钥
	 * @param strKey
	 * 			base64编码后的私钥文件输出字符串
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey parsePrivateKey(final String strKey) throws Exception {
		Base64Decoder b64d = new Base64Decoder();
	    byte[] keyBytes = b64d.decode(strKey);
	    // PKCS8EncodedKeySpec expects the DER bytes of a PKCS#8 private key; other content makes
	    // generatePrivate throw.
	    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyfac=KeyFactory.getInstance("RSA");
 		return keyfac.generatePrivate(spec);
	}
	
	/**
	 * 解析公钥
	 * @param strKey
	 * 			base64编码后的X509公钥字符串
	 * @return
	 * @throws Exception
	 */
	public static PublicKey parsePublicKey(final String strKey) throws Exception {
		Base64Decoder b64d = new Base64Decoder();
	    byte[] keyBytes = b64d.decode(strKey);
	    // X509EncodedKeySpec expects the DER bytes of a SubjectPublicKeyInfo structure.
	    X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyfac=KeyFactory.getInstance("RSA");
		return keyfac.generatePublic(spec);
	}

	/**
	 * 16进制字符串转化为字节数组
	 * @param str
	 * 			字符串
	 * @return
	 */
	public static byte[] hexToBytes(String str) {  
        if (str == null || str.equals("")) {    
            return null;    
        } 
        else {    
        	// Uppercasing lets lowercase input match hexCharToByte's table.
        	str = str.toUpperCase(); //大写
            // An odd length drops the last character: "ABC" yields one byte, 0xAB.
            int byteLength = str.length() / 2;    
            char[] strChar = str.toCharArray();    
            byte[] retData = new byte[byteLength];    
            for (int i = 0; i < byteLength; i++) {    
                int pos = i * 2;    
                // The high digit is shifted into the top four bits: "7F" gives 7<<4 | 15 = 127,
                // and "ff" becomes "FF", giving 255, which casts to byte -1.
                retData[i] = (byte) (hexCharToByte(strChar[pos])<<4 | hexCharToByte(strChar[pos+1]));    
            }    
            return retData;    
        }    
    }  
}
