/*
 * Hands out a fixed cycle of ten AWT colors, one per call, and never runs out.
 */
package com.welvevia.awt.graph;

import java.awt.Color;
import java.util.Enumeration;

public class ColorEnumerator implements Enumeration {
    private Color[] colors;
    private int currColor = 0;

    public boolean hasMoreElements() {
        return true;
    }

    public Color nextColor() {
        return (Color) nextElement();
    }

    public Object nextElement() {
        // After the tenth color the index wraps to 0, so the cycle starts again with blue.
        if (currColor >= colors.length) {
            currColor = 0;
        }
        return colors[currColor++];
    }

    public ColorEnumerator() {
        colors = new Color[]
                {Color.blue, Color.cyan,
                 Color.red, Color.orange,
                 Color.magenta, Color.pink,
                 Color.black, Color.yellow,
                 Color.gray, Color.green};
    }

}
