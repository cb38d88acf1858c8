package com.welvevia.awt;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs codes of any bit width, lowest bit first, into the byte sub-blocks
 * (a length byte, then up to 255 bytes) that GIF image data is stored in.
 */
class BitFile {
  private OutputStream output;
  private byte[] block = new byte[255];
  private int blockSize = 0;
  private int currentByte = 0;
  private int bitsInByte = 0;

  public BitFile(OutputStream output) {
    this.output = output;
  }

  public void WriteBits(int bits, int numbits) throws IOException {
    for (int i = 0; i < numbits; i++) {
      // Bit i of the code goes to the next free bit of the current byte, so each byte fills from
      // bit 0 upward.
      currentByte |= ((bits >> i) & 1) << bitsInByte;
      if (++bitsInByte == 8) {
        writeByte();
      }
    }
  }

  /** Writes out the last partial byte and the last sub-block. */
  public void Flush() throws IOException {
    if (bitsInByte > 0) {
      writeByte();
    }
    writeBlock();
  }

  private void writeByte() throws IOException {
    block[blockSize++] = (byte) currentByte;
    currentByte = 0;
    bitsInByte = 0;
    // A full block goes out at once, since a sub-block's length byte counts at most 255.
    if (blockSize == block.length) {
      writeBlock();
    }
  }

  private void writeBlock() throws IOException {
    if (blockSize > 0) {
      output.write(blockSize);
      output.write(block, 0, blockSize);
      blockSize = 0;
    }
  }
}
