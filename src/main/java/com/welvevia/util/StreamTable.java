/*
 * Hashtable that parses and prints the stream format, sharing its value reader and writer with
 * StreamVector so tables and vectors nest in each other. Every reader is turned into a
 * one-character-at-a-time InputStream for StreamUtil; readTheRest starts after the opening brace,
 * which readFrom checks before handing on.
 */
package com.welvevia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table of named values in the stream format: { key = value ... }.  Keys and
 * values are strings, quoted or not; a value may also be a nested table or a
 * vector ( value ... ).  Files are UTF-8.
 */
public class StreamTable extends Hashtable implements StreamObject {

	public static final char TABLE_START = '{';
	public static final char TABLE_END = '}';

	public void readFrom(InputStream in) throws StringEncodingException, IOException {
		readFrom(new BufferedReader(new InputStreamReader(in, "UTF-8")));
	}

	public void readFrom(String inString) throws StringEncodingException, IOException {
		readFrom(new StringReader(inString));
	}

	public void readFrom(Reader in) throws StringEncodingException, IOException {
		InputStream chars = charStream(in);
		if (StreamUtil.getNonWhitespace(chars) != TABLE_START)
			throw new StringEncodingException("Expected " + TABLE_START);
		readTheRest(chars);
	}

	public void readTheRest(Reader in) throws StringEncodingException, IOException {
		readTheRest(charStream(in));
	}

	void readTheRest(InputStream in) throws StringEncodingException, IOException {
		while (true) {
			char next = StreamUtil.getNonWhitespace(in);
			// End of stream is not the closing brace, so it goes on to readValue, which reports
			// it.
			if (next == TABLE_END)
				return;
			Object key = readValue(in, next);
			// A nested table or vector cannot serve as a key.
			if (!(key instanceof String))
				throw new StringEncodingException("Table key is not a string");
			next = StreamUtil.getNonWhitespace(in);
			// The equals sign may be left out, so "{ a b }" maps a to b; a repeated key keeps its
			// last value.
			if (next == '=')
				next = StreamUtil.getNonWhitespace(in);
			put(key, readValue(in, next));
		}
	}

	public void readFromFile(File file) throws StringEncodingException, IOException {
		InputStream in = new FileInputStream(file);
		try {
			readFrom(in);
		} finally {
			in.close();
		}
	}

	public void writeTo(Writer out) throws IOException {
		out.write(TABLE_START);
		out.write('\n');
		// Keys come out in Hashtable order, not the order they were read or put.
		for (Enumeration e = keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			out.write(StreamUtil.encodeString(String.valueOf(key)));
			out.write(" = ");
			writeValue(out, get(key));
			out.write('\n');
		}
		out.write(TABLE_END);
		out.write('\n');
	}

	public String writeToString() {
		return StreamUtil.writeToString(this);
	}

	public void writeToFile(File file) throws IOException {
		// UTF-8 here matches what readFrom(InputStream) expects.
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writeTo(out);
		} finally {
			out.close();
		}
	}

	public boolean isStreamTable() {
		return true;
	}

	public boolean isStreamVector() {
		return false;
	}

	/** Reads one value whose first character has been read already. */
	static Object readValue(InputStream in, char first) throws StringEncodingException, IOException {
		if (first == '\"')
			return StreamUtil.readString(in);
		if (first == TABLE_START) {
			StreamTable table = new StreamTable();
			table.readTheRest(in);
			return table;
		}
		if (first == StreamVector.VECTOR_START) {
			StreamVector vector = new StreamVector();
			vector.readTheRest(in);
			return vector;
		}
		// A first character equal to (char) -1, end of stream narrowed to char, means the value is
		// missing.
		if (first == (char) -1)
			throw new StringEncodingException("Unexpected end of stream");
		return StreamUtil.readUndelimitedString(in, first);
	}

	static void writeValue(Writer out, Object value) throws IOException {
		// Tables and vectors write themselves; anything else is written as the encoded text of
		// String.valueOf, so an Integer 5 becomes the text 5.
		if (value instanceof StreamObject)
			((StreamObject) value).writeTo(out);
		else
			out.write(StreamUtil.encodeString(String.valueOf(value)));
	}

	/** Hands the characters of a Reader to StreamUtil, which reads them one at a time. */
	static InputStream charStream(final Reader in) {
		// Only read() is overridden, each call handing on one char of the reader, or -1 at its
		// end.
		return new InputStream() {
			public int read() throws IOException {
				return in.read();
			}
		};
	}
}
