/*
 * Turns a fixed-size, zero-padded byte buffer into a Java string.
 */
package com.mm.arc.params;

import java.nio.charset.Charset;

public class StringUtility {

	/**
	 * The buffer holds UTF-8 text ended by a 0 byte or by the buffer's end. Null for a null buffer.
	 */
	public static String byteArray2String(byte[] buffer) {
		if (buffer == null)
			return null;
		int len = 0;
		// Example: the bytes of AB, then a 0 and more bytes, give AB; with no 0 byte the whole
		// buffer is decoded.
		while (len < buffer.length && buffer[len] != 0)
			len++;
		return new String(buffer, 0, len, Charset.forName("UTF-8"));
	}
}
