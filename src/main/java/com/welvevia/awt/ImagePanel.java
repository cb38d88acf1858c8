/*
 * Shows one image from a system class-path resource at the panel's top-left, blocking in the
 * constructor until a MediaTracker reports it loaded and then sizing the panel to it.
 */
package com.welvevia.awt;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

public class ImagePanel extends JPanel implements ImageObserver {
    private Image image;

    public void paint(Graphics g){
        super.paint(g);
        g.drawImage(image, 0, 0, this);
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height){
        this.repaint();
        // Returning true keeps image updates coming, and each one triggers a repaint.
        return true;
    }

    public ImagePanel(String imageName){
        super();

        Toolkit toolkit = this.getToolkit();
        setLayout(null);
        image = toolkit.getImage(ClassLoader.getSystemResource(imageName));

        //wait for image to load
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image,0);
        try {
            tracker.waitForID(0);
        }
        catch (Exception e){
            System.err.println("Got error loading image: "+e);
        }

        setSize(image.getWidth(this), image.getHeight(this));

    }
}
