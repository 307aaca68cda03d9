/*
 * Stand-in for the Nokia UI API's DirectGraphics: drawImage with a flip or turn, done through
 * MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_180 = 180;

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean upsideDown = (manipulation & FLIP_VERTICAL) != 0;
        if ((manipulation & 0x1fff) == ROTATE_180) {
            // A half turn is both flips at once.
            mirror = !mirror;
            upsideDown = !upsideDown;
        }
        int transform = Sprite.TRANS_NONE;
        if (mirror && upsideDown) {
            transform = Sprite.TRANS_ROT180;
        } else if (mirror) {
            transform = Sprite.TRANS_MIRROR;
        } else if (upsideDown) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        this.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
