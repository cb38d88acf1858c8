package com.welvevia.awt;

import java.io.IOException;
import java.io.OutputStream;

class LZWCompressor {

  public static void LZWCompress(OutputStream compressed, int maxBits, byte[] uncompressed) throws IOException {
    short nextCode;
    short nextChar;                         /* Next input character */
    short string_code;                     /* String table parent code */
    BitFile output_file;              /* Output file, with bit I/O */
    LZWStringTable strings;
    int max_code_value;
    int index;

    int literalBits = maxBits;
    int clearCode;
    int endCode;
    int codeBits;

    string_code = -1;                 /* This is going to be a string table index */
    output_file = new BitFile(compressed);
    strings = new LZWStringTable();       /* Instantiate the string table */
    // With 8 literal bits the clear code is 256 and the end code 257, so the first table entries
    // start at 258.
    clearCode = 1 << (literalBits);
    endCode = clearCode + 1;
    codeBits = literalBits + 1;
    // Highest code writable at the current width; with 9 bits this is 511.
    max_code_value = (1 << codeBits) - 1;

    strings.ClearTable(literalBits);
    output_file.WriteBits(clearCode, codeBits);

    for(index = 0; index < uncompressed.length; index++) {
      /* Get the next character from the input */
      nextChar = uncompressed[index];

      /* See if the string is in the table.  If it is , get the code of */
      /* the next character.  If no, write the current code, add the */
      /* string to the table, the current character becomes the first */
      /* character in the next string. */
      if ((nextCode = strings.FindCharString(string_code, (byte) nextChar)) != -1)
        string_code = nextCode;
      else {
        // Emits the code of the longest match found so far, at the width in use before this add.
        output_file.WriteBits(string_code, codeBits);
        // When the new entry passes the current maximum, the following codes need one more bit.
        if (strings.AddCharString(string_code, (byte) nextChar) > max_code_value) {
          codeBits++;
          if (codeBits > 12) {
            // The clear code is written at the old width, 12 bits, because codeBits was already
            // raised past the limit.
            output_file.WriteBits(clearCode, codeBits - 1);       /* out of codes; reset */
            strings.ClearTable(literalBits);
            codeBits = literalBits + 1;
          }
          max_code_value = (1 << codeBits) - 1;
        }
        // The unmatched byte starts the next string; masking keeps bytes above 127 from turning
        // into negative codes.
        string_code = (short) (nextChar & 255);     /* Set string code to initial char */
      }
    }

    /* Output the final code */
    if (string_code != -1)
      output_file.WriteBits(string_code, codeBits);
    // Flush writes out any bits left in a partial byte after the end code.
    output_file.WriteBits(endCode, codeBits);
    output_file.Flush();
  }

}
