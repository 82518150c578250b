import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    public Image image;

    private boolean clipped = false;

    private int offsetX;

    private int offsetY;

    public int width;

    public int height;

    /**
     * Cuts out cell (column, row) of size cellWidth×cellHeight from the parent's area; offsets add
     * up, so nested sub-sprites stay in the right place.
     */
    public Sprite(Sprite sprite, int column, int row, int cellWidth, int cellHeight)
    {
        image = sprite.image;
        width = cellWidth;
        height = cellHeight;
        offsetX = column * width + sprite.offsetX;
        offsetY = row * height + sprite.offsetY;
        clipped = true;
    }

    /**
     * Copies every field of the given sprite; transform is not used.
     */
    public Sprite(Sprite sprite, int transform)
    {
        image = sprite.image;
        clipped = sprite.clipped;
        offsetX = sprite.offsetX;
        offsetY = sprite.offsetY;
        width = sprite.width;
        height = sprite.height;
    }

    public Sprite(String s)
        throws Exception
    {
        byte data[] = App.getPackEntry(s);
        image = Image.createImage(data, 0, data.length);
        width = image.getWidth();
        height = image.getHeight();
        clipped = false;
    }

    public final void draw(Graphics g, int i, int j)
    {
        // Clipped sprites draw the whole image shifted so only their cell shows, then reset the
        // clip to the full screen and drop any earlier clip.
        if(clipped)
        {
            g.clipRect(i, j, width, height);
            g.drawImage(image, i - offsetX, j - offsetY, Graphics.TOP|Graphics.LEFT);
            g.setClip(0, 0, App.canvasWidth, App.canvasHeight);
        } else
        {
            g.drawImage(image, i, j, Graphics.TOP|Graphics.LEFT);
        }
    }

    public final void drawWithAnchor(Graphics g, int i, int j, int k)
    {
        if(clipped)
        {
            // The anchor is turned into the cell's top-left corner, from which draw places the clip
            // and the shifted sheet.
            if((k & Graphics.HCENTER) != 0)
                i -= width / 2;
            else
            if((k & Graphics.RIGHT) != 0)
                i -= width;
            if((k & Graphics.VCENTER) != 0)
                j -= height / 2;
            else
            if((k & Graphics.BOTTOM) != 0)
                j -= height;
            draw(g, i, j);
        } else
        {
            g.drawImage(image, i, j, k);
        }
    }
}
