/*
 * Base for scenes: each one takes its size and centre from the shared static app when constructed,
 * and subclasses such as MenuScreen override the empty reset, tick, paint and command hooks.
 */
import javax.microedition.lcdui.Graphics;

public class Screen
{

    /**
     * Must be set before any Screen is constructed, since the constructor reads its size.
     */
    public static App app;

    public int width;

    public int height;

    public int centerX;

    public int centerY;

    public Screen()
    {
        width = app.getWidth();
        height = app.getHeight();
        centerX = width >> 1;
        centerY = height >> 1;
    }

    public void reset()
    {
    }

    public void keyPressed(int keyCode, int keyBit)
    {
    }

    public void tick()
        throws Exception
    {
    }

    public void paint(Graphics g)
    {
    }

    public void onCommand(MenuScreen menu, int index, String text, byte mode)
        throws Exception
    {
    }
}
