package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves. It is a plain
 * MIDP Canvas in full-screen mode, so the soft keys reach keyPressed as -6 and -7 and select as
 * -5, as the emulator's default device sends them.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
