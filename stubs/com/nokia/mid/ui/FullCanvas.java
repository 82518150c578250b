// Stand-in for Nokia UI's FullCanvas, which no registry serves: an abstract Canvas put in
// full-screen mode, and no more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{

    public FullCanvas()
    {
        setFullScreenMode(true);
    }
}
