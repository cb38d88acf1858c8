/*
 * Builds GridBagConstraints from short argument lists, places windows on the screen or over a
 * parent window, and loads images from class-path resources. Each shorter getConstraints overload
 * supplies a default and delegates to the next longer one, ending in the full version that sets
 * every field. The one-argument loadImage resolves names against this class.
 */
package com.welvevia.awt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

import javax.swing.SwingConstants;

public class AwtUtil {

    /**Returns a generic GridBagConstraints object with certain variable constraints specified.*/ 
    public static GridBagConstraints getConstraints(int gridx, int gridy, float weightx, float weighty, int gridwidth, int gridheight, boolean fillHorizontally, boolean fillVertically){
        // The default anchor is CENTER, and the next overload then adds zero padding.
        return getConstraints(gridx, gridy, weightx, weighty, gridwidth, gridheight, fillHorizontally, fillVertically, GridBagConstraints.CENTER);
    }

    public static GridBagConstraints getConstraints(int gridx, int gridy, float weightx, float weighty, int gridwidth, int gridheight, boolean fillHorizontally, boolean fillVertically,
                                                    int anchor){
        return getConstraints(gridx, gridy, weightx, weighty, gridwidth, gridheight, fillHorizontally, fillVertically, anchor, 0);
    }

    public static GridBagConstraints getConstraints(int gridx, int gridy, float weightx, float weighty, int gridwidth, int gridheight, boolean fillHorizontally, boolean fillVertically,
                                                    int anchor, int inset){
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = gridx;
        gc.gridy = gridy;
        gc.weightx = weightx;
        gc.weighty = weighty;
        gc.gridwidth = gridwidth;
        gc.gridheight = gridheight;
        gc.anchor = anchor;
        // One inset value pads all four sides equally, so inset 5 gives Insets(5, 5, 5, 5).
        gc.insets = new Insets(inset, inset, inset, inset);

        // Both flags true gives BOTH, one true gives that axis only, and neither gives NONE.
        if (fillHorizontally && fillVertically)
            gc.fill = GridBagConstraints.BOTH;
        else if (fillHorizontally)
            gc.fill = GridBagConstraints.HORIZONTAL;
        else if (fillVertically)
            gc.fill = GridBagConstraints.VERTICAL;
        else
            gc.fill = GridBagConstraints.NONE;

        return gc;
    }


    /**
     * Places the window on the screen at a SwingConstants compass position: CENTER, NORTH,
     * NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST or NORTH_WEST.
     */
    public static void setWindowPosition(Window window, int position) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // Starts centred on both axes, and each compass check below overrides only one axis, so
        // CENTER and any unlisted value stay centred; a 1920x1080 screen and an 800x600 window
        // give (560, 240).
        int x = (screen.width - size.width) / 2;
        int y = (screen.height - size.height) / 2;
        // East-side values push the window flush right, so SOUTH_EAST in that example gives x =
        // 1120 and, below, y = 480.
        if (position == SwingConstants.NORTH_EAST || position == SwingConstants.EAST || position == SwingConstants.SOUTH_EAST)
            x = screen.width - size.width;
        else if (position == SwingConstants.NORTH_WEST || position == SwingConstants.WEST || position == SwingConstants.SOUTH_WEST)
            x = 0;
        if (position == SwingConstants.NORTH_WEST || position == SwingConstants.NORTH || position == SwingConstants.NORTH_EAST)
            y = 0;
        else if (position == SwingConstants.SOUTH_WEST || position == SwingConstants.SOUTH || position == SwingConstants.SOUTH_EAST)
            y = screen.height - size.height;
        window.setLocation(x, y);
    }

    /**
     * Centres the window over the other one.
     */
    public static void setWindowPosition(Window window, Window parent) {
        Dimension size = window.getSize();
        Dimension parentSize = parent.getSize();
        Point parentLocation = parent.getLocation();
        // Offsets the parent's top-left by half the size difference; a parent at (100, 100) sized
        // 1000x800 and a 400x300 window give (400, 350).
        window.setLocation(parentLocation.x + (parentSize.width - size.width) / 2,
                           parentLocation.y + (parentSize.height - size.height) / 2);
    }

    public static Image loadImage(String imageName) throws IOException {
        return loadImage(AwtUtil.class, imageName);
    }

    public static Image loadImage(Class clazz, String imageName) throws IOException {
        Image image = null;
        // Follows Class.getResource rules, so a relative name is looked up beside clazz's package;
        // a missing resource leaves image null, which is returned.
        URL url = clazz.getResource(imageName);

        if (url != null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // The URL content must be an ImageProducer for this cast to succeed; an IOException
            // while reading it goes to the caller.
            ImageProducer imp = (ImageProducer)url.getContent();

            image = toolkit.createImage(imp);
        }

        return image;
    }

}
