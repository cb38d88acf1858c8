package com.welvevia.util;

/**
 * Exception thrown if a string is not correctly encoded.
 */
public class StringEncodingException extends Exception {
	/**
	 * Thrown by StreamObject decoding when input is not correctly encoded.
	 */
	public StringEncodingException() {
		super();
	}

	public StringEncodingException(String message) {
		super(message);
	}
}
