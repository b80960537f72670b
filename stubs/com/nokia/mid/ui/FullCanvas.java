/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is an abstract
 * Canvas that turns full-screen mode on when it is made; that is all this game needs of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
