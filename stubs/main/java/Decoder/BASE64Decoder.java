/*
 * Stand-in for the BASE64Decoder library class (a small working replacement over java.util.Base64,
 * written from this app's caller): decodes Base64 text, line breaks allowed.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
