// Stand-in for the outside Base64 library's encoder codec.Base64Encoder (not served by a package
// registry), as shopping/RsaUtil calls it: encode(byte[]) gives the standard Base64 text.
package codec;

public class Base64Encoder {

	public String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
