/*
 * Stand-in for Nokia's FullCanvas (com.nokia.mid.ui), which no registry serves: a Canvas that
 * fills the whole screen. Only the members the game uses are here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /** Key code of the left soft key. */
    public static final int KEY_SOFTKEY1 = -6;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
