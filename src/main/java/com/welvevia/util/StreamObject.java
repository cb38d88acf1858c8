package com.welvevia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Interface to serialize objects to and from a streamed string.
 */
public interface StreamObject {

	/**
	 * Encode an object implementing this interface to a string.
	 */
	public String writeToString();

	/**
	 * Encode an object implementing this interface to a Writer.
	 */
	public void writeTo(Writer out) throws IOException;

	/**
	 * Decode the string from writeToString.
	 */
	public void readFrom(String inString) throws StringEncodingException, IOException;

	/**
	 * Decode the encoded object from a Reader.
	 */
	public void readFrom(Reader in) throws StringEncodingException, IOException;

	/**
	 * Decode the encoded object from a Reader when the code for
	 * the class has already been read.
	 */
	public void readTheRest(Reader in) throws StringEncodingException, IOException;

	/**
	 * Lets a decoder tell list-like and table-like objects apart from plain ones.
	 */
	public boolean isStreamVector();
	public boolean isStreamTable();
}
