// Stand-in for the outside Base64 library's decoder codec.Base64Decoder (not served by a package
// registry), as shopping/RsaUtil calls it: decode(String) reads standard Base64 text (line breaks
// allowed) and throws IOException where the text cannot be decoded.
package codec;

import java.io.IOException;

public class Base64Decoder {

	public byte[] decode(String text) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
