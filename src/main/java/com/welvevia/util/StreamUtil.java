package com.welvevia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 *
 * String encoding is simple in Moneydance, all strings are encloses in double quotes.
 * Double quotes within the string must be escaped with a preceding backslash.
 * Newlines are encoded as backslashes followed by the letter n.
 * So in java this would be the characters \\n
 * A string can be really long from the variable length record nature of the file.
 *
 */
public class StreamUtil {

  /**
   * Reads non white space characters.
   */
  public static char getNonWhitespace(InputStream in)
      throws IOException {
    char next;
    do {
      next = (char) in.read();
    } while (next == ' ' || next == '\n' || next == '\r' ||
	     next == ',' || next == ';' || next == '\t');
    return next;
  }
  
  /**
   * Read characters until white space is seen.
   * returns string.
   */
  public static String readUndelimitedString(InputStream in,
					    char firstLetter)
      throws IOException {
    StringBuffer buffer = new StringBuffer(firstLetter + "");
    char nextchar;
    int nextRead;
    while (true) {
      nextRead = in.read();
      nextchar = (char) nextRead;
      // '=' ends a token as well as the separators, so an unquoted key stops before "=value".
      if (nextchar == ' ' ||
	  nextchar == '\n' ||
	  nextchar == '\r' ||
	  nextchar == ',' ||
	  nextchar == ';' ||
	  nextRead == -1 ||
	  nextchar == '=' ||
	  nextchar == '\t') {
	return buffer.toString();
      } else {
	buffer.append(nextchar);
      }
    }
  }

  /**
   * Reads String skipping escaped double quote chars: \"
   * The input stream must be at the first double quote.
   * Input of the form, "Hi \"There\""  return Hi "There".
   */
  public static String readString(InputStream in)
      throws StringEncodingException, IOException {
    StringBuffer buffer = new StringBuffer("");
    char nextchar;
    int nextRead;
    while (true) {
      nextRead = in.read();
      nextchar = (char) nextRead;
      if (nextRead == -1) {
	throw new StringEncodingException("Unexpected End of String");
      } else if (nextchar == '\\') {
	// The escaped character is appended literally, except 'n' which becomes a newline, so "\\\""
	// gives a quote and "\\\\" a backslash.
	nextchar = (char) in.read();
	if (nextchar == 'n') nextchar = '\n';
	buffer.append(nextchar);
      } else if (nextchar == '\"') {
	break;
      } else {
	buffer.append(nextchar);
      }
    }
    return buffer.toString();
  }

  /**
   * Returns string with starting and ending double quotes and
   * escaping any quotes or backslashes in it.
   */
  public static String encodeString(String string) {
    StringBuffer buffer = new StringBuffer("\"");
    int length = string.length();
    char nextChar;
    for (int i=0; i<length; i++) {
      nextChar = string.charAt(i);
      // Newlines are written unescaped here, while readString decodes "\n" to a newline; raw
      // newlines still read back as themselves.
      if (nextChar == '\"' || nextChar == '\\') {
	buffer.append('\\');
      }
      buffer.append(nextChar);
    }
    buffer.append("\"");
    return buffer.toString();
  }

  /**
   * Writes string including starting and ending double quotes and
   * escaping any quotes or backslashes in it into output stream.
   */
  public static void writeString(String string,
				 OutputStream out)
      throws IOException {
    int length = string.length();
    char nextChar;
    // UTF-8, as StreamTable reads it, so characters above 255 keep their high bits.
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    writer.write('\"');
    for (int i=0; i<length; i++) {
      nextChar = string.charAt(i);
      if (nextChar == '\"' || nextChar == '\\') {
	writer.write('\\');
      }
      writer.write(nextChar);
    }
    writer.write('\"');
    writer.flush();
  }

  /**
   * The object as its writeTo writes it.
   */
  public static String writeToString(StreamObject object) {
    StringWriter out = new StringWriter();
    try {
      object.writeTo(out);
    } catch (IOException e) {
      throw new IllegalStateException(e.toString());
    }
    return out.toString();
  }
}
