package com.welvevia.awt;

import java.util.HashMap;

/**
 * The string table of the LZW compressor: each string is a prefix code
 * followed by one byte, and has a code of its own.
 */
class LZWStringTable {
  private static final int MAX_CODES = 4096;
  private HashMap strings = new HashMap();
  private int nextCode;

  public LZWStringTable() {
  }

  /** Empties the table; the first new code follows the clear and end codes. */
  public void ClearTable(int codesize) {
    strings.clear();
    // With codesize 8, codes 0..255 are single bytes, 256 clears, 257 ends, so new strings start
    // at 258.
    nextCode = (1 << codesize) + 2;
  }

  /**
   * @return the code of the string prefix + c, or -1 when it is not in the
   *         table; a prefix of -1 stands for the empty string.
   */
  public short FindCharString(short prefix, byte c) {
    if (prefix == -1) {
      // A single byte is its own code and needs no table entry.
      return (short) (c & 255);
    }
    Short code = (Short) strings.get(Integer.valueOf((prefix << 8) | (c & 255)));
    return code == null ? -1 : code.shortValue();
  }

  /** @return the code given to the string prefix + c */
  public int AddCharString(short prefix, byte c) {
    // From 4096 on nothing is stored, but the returned code still counts up.
    if (nextCode < MAX_CODES) {
      strings.put(Integer.valueOf((prefix << 8) | (c & 255)), Short.valueOf((short) nextCode));
    }
    return nextCode++;
  }
}
