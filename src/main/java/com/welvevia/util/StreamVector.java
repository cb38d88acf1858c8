/*
 * Vector that parses and prints the list form of the stream format, handing each element to
 * StreamTable's value reader and writer so elements can be strings, tables or vectors.
 */
package com.welvevia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

/**
 * A list of values in the stream format: ( value ... ), each value a string, a
 * table or a vector.
 */
public class StreamVector extends java.util.Vector implements StreamObject {

	public static final char VECTOR_START = '(';
	public static final char VECTOR_END = ')';

	public void readFrom(String inString) throws StringEncodingException, IOException {
		readFrom(new StringReader(inString));
	}

	public void readFrom(Reader in) throws StringEncodingException, IOException {
		InputStream chars = StreamTable.charStream(in);
		if (StreamUtil.getNonWhitespace(chars) != VECTOR_START)
			throw new StringEncodingException("Expected " + VECTOR_START);
		readTheRest(chars);
	}

	public void readTheRest(Reader in) throws StringEncodingException, IOException {
		readTheRest(StreamTable.charStream(in));
	}

	void readTheRest(InputStream in) throws StringEncodingException, IOException {
		while (true) {
			char next = StreamUtil.getNonWhitespace(in);
			// As in a table, end of stream passes on to readValue, which throws.
			if (next == VECTOR_END)
				return;
			addElement(StreamTable.readValue(in, next));
		}
	}

	public void writeTo(Writer out) throws IOException {
		out.write(VECTOR_START);
		out.write('\n');
		// Elements keep their order, one per line.
		for (int i = 0; i < size(); i++) {
			StreamTable.writeValue(out, elementAt(i));
			out.write('\n');
		}
		// Unlike a table, no newline follows the closing parenthesis; inside a table or vector the
		// enclosing loop adds it.
		out.write(VECTOR_END);
	}

	public String writeToString() {
		return StreamUtil.writeToString(this);
	}

	public boolean isStreamTable() {
		return false;
	}

	public boolean isStreamVector() {
		return true;
	}
}
