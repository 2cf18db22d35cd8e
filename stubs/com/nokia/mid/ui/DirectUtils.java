/*
 * Stand-in for Nokia's DirectUtils (com.nokia.mid.ui), which no registry serves. Its DirectGraphics
 * draws through MIDP 2's Graphics.drawRegion with the Sprite transform that matches the Nokia
 * manipulation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform;
                switch (manipulation) {
                case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
                case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
                case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
                default: transform = Sprite.TRANS_NONE; break;
                }
                // Nokia takes anchor 0 as TOP | LEFT, as Graphics.drawImage does.
                if (anchor == 0) anchor = Graphics.TOP | Graphics.LEFT;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
