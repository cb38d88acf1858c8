/*
 * Grabs an image's pixels as RGB, maps each to a palette index, and writes a GIF89a file whose
 * image data is LZW-compressed. The constructor builds the palette in order of first appearance;
 * Write then emits the header, palette, image descriptor and compressed indexes.
 */
package com.welvevia.awt;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an image as a GIF file.  An image of more than 256 colours is
 * reduced to a palette of 3 bits of red, 3 of green and 2 of blue.
 */
public class GIFEncoder {
  private int width;
  private int height;
  private byte[] pixels;
  private int[] colors;
  private int colorCount = 0;

  public GIFEncoder(Image image) throws AWTException {
    PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
    try {
      if (!grabber.grabPixels()) {
        throw new AWTException("Unable to grab the image's pixels");
      }
    } catch (InterruptedException e) {
      throw new AWTException("Interrupted while grabbing the image's pixels");
    }
    width = grabber.getWidth();
    height = grabber.getHeight();
    int[] rgb = (int[]) grabber.getPixels();
    pixels = new byte[rgb.length];
    colors = new int[256];
    HashMap indexes = new HashMap();
    for (int i = 0; i < rgb.length; i++) {
      // Alpha is masked off, so colours differing only in transparency share one palette entry.
      Integer color = Integer.valueOf(rgb[i] & 0xFFFFFF);
      Integer index = (Integer) indexes.get(color);
      if (index == null) {
        // Meeting a 257th distinct colour discards the palette built so far; reduceColors rewrites
        // every pixel, including those already mapped.
        if (colorCount == 256) {
          reduceColors(rgb);
          return;
        }
        index = Integer.valueOf(colorCount);
        colors[colorCount++] = color.intValue();
        indexes.put(color, index);
      }
      pixels[i] = (byte) index.intValue();
    }
  }

  private void reduceColors(int[] rgb) {
    colorCount = 256;
    for (int i = 0; i < 256; i++) {
      colors[i] = ((i >> 5) * 255 / 7) << 16 | (((i >> 2) & 7) * 255 / 7) << 8 | (i & 3) * 255 / 3;
    }
    for (int i = 0; i < rgb.length; i++) {
      int c = rgb[i];
      // Takes the top 3 bits of red and green and the top 2 of blue: 0xFF0000 gives index 224,
      // whose palette entry is again 0xFF0000.
      pixels[i] = (byte) ((((c >> 21) & 7) << 5) | (((c >> 13) & 7) << 2) | ((c >> 6) & 3));
    }
  }

  public void Write(OutputStream output) throws IOException {
    int bits = 1;
    // Smallest table size of at least colorCount entries: 5 colours give 3 bits and an 8-entry
    // table, its unused entries zero.
    while ((1 << bits) < colorCount) {
      bits++;
    }
    output.write("GIF89a".getBytes("US-ASCII"));
    writeShort(output, width);
    writeShort(output, height);
    output.write(0x80 | ((bits - 1) << 4) | (bits - 1));
    output.write(0);
    output.write(0);
    for (int i = 0; i < (1 << bits); i++) {
      output.write(colors[i] >> 16 & 255);
      output.write(colors[i] >> 8 & 255);
      output.write(colors[i] & 255);
    }
    output.write(',');
    writeShort(output, 0);
    writeShort(output, 0);
    writeShort(output, width);
    writeShort(output, height);
    output.write(0);
    // The GIF minimum LZW code size cannot be below 2, so a 2-colour image still starts with 2-bit
    // codes.
    int codeSize = Math.max(2, bits);
    output.write(codeSize);
    LZWCompressor.LZWCompress(output, codeSize, pixels);
    output.write(0);
    output.write(';');
    output.flush();
  }

  private static void writeShort(OutputStream output, int value) throws IOException {
    output.write(value & 255);
    output.write(value >> 8 & 255);
  }
}
