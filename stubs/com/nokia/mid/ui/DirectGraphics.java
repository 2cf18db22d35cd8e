/*
 * Stand-in for Nokia's DirectGraphics (com.nokia.mid.ui), which no registry serves: draws an image
 * flipped or turned. Only the members the game uses are here; DirectUtils hands it out.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_180 = 180;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
