/*
 * Builds an animated sprite from the pack entry "<path>.sprite" and its image. Frames are cut from
 * a grid sheet, or loaded one image per frame when building from the sheet throws, and either way
 * a frame can be a transformed copy. A frame order array maps the animation position frameIndex to
 * a frame, so nextFrame and setFrame step through that order while draw adds the origin offset.
 * The copy constructor shares the frame and order arrays, so many instances can animate one loaded
 * set independently.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Icon {

	public Sprite[] frames;
    
    private byte[] frameOrder;
    
    public short frameIndex = 0;
    
    private short originX = 0;
    
    private short originY = 0;
    
    public boolean visible = true;
    
    public int anchorX = 0;
    
    public int anchorY = 0;
    
    public int frameWidth;
    
    public int frameHeight;

    /**
     * Entry layout: frame count, cell width and cell height as bytes, then one source index and
     * one transform byte per frame, then signed bytes for anchor x and y and frame width and
     * height, which replace the cell size read first.
     */
    public Icon(String path) throws Exception {
        InputStream stream = App.openPackStream(path + ".sprite");
        byte frameCount = (byte)stream.read();
        int cellWidth = stream.read();
        int cellHeight = stream.read();
        this.frameWidth = cellWidth;
        this.frameHeight = cellHeight;
        this.frames = new Sprite[frameCount];

        try {
            // cut the sheet into a grid of cells, then pick frames from it
            Sprite spriteSheet = new Sprite(path + ".png");
            // Grid cells are numbered row by row; e.g. a 48x32 sheet with 16x16 cells gives 3
            // columns, 2 rows and cells 0 to 5, with cell 3 at column 0, row 1.
            int columns = spriteSheet.width / cellWidth;
            int rows = spriteSheet.height / cellHeight;
            short totalFrames = (short)(columns * rows);
            Sprite[] gridFrames = new Sprite[totalFrames];
            int gridIndex = 0;

            for(int row = 0; row < rows; ++row) {
                for(int col = 0; col < columns; ++col) {
                    gridFrames[gridIndex] = new Sprite(spriteSheet, col, row, cellWidth, cellHeight);
                    gridIndex++;
                }
            }

            for(int frameIdx = 0; frameIdx < frameCount; ++frameIdx) {
                int sourceIndex = stream.read();
                int transform = stream.read();
                if (transform == 0) {
                    this.frames[frameIdx] = gridFrames[sourceIndex];
                } else {
                    this.frames[frameIdx] = new Sprite(gridFrames[sourceIndex], transform);
                }
            }
        } catch (Exception ex) {
            // no sheet: load each frame from its own image
            for(int i = 0; i < frameCount; ++i) {
                int sourceIndex = stream.read();
                int transform = stream.read();
                if (transform == 0) {
                    this.frames[i] = new Sprite(path + "_" + sourceIndex + ".png");
                } else {
                    // A transformed frame reuses an already built frame, so its source index must
                    // be lower than its own position.
                    this.frames[i] = new Sprite(this.frames[sourceIndex], transform);
                }
            }
        }

        this.anchorX = (byte)stream.read();
        this.anchorY = (byte)stream.read();
        this.frameWidth = (byte)stream.read();
        this.frameHeight = (byte)stream.read();
        stream.close();
        // The default order is the identity, so frameIndex names the frame directly until
        // setFrameOrder replaces it.
        this.frameOrder = new byte[frameCount];

        for(byte i = 0; i < frameCount; i++) {
            this.frameOrder[i] = i;
        }

    }

    public Icon(Icon where) {
        // The arrays are shared, not copied; setFrameOrder swaps the reference, so it leaves the
        // source icon unchanged.
        this.frames = where.frames;
        this.frameOrder = where.frameOrder;
        this.frameIndex = where.frameIndex;
        this.originX = where.originX;
        this.originY = where.originY;
        this.visible = where.visible;
        this.frameWidth = where.frameWidth;
        this.frameHeight = where.frameHeight;
        this.anchorX = where.anchorX;
        this.anchorY = where.anchorY;
    }

    public final short getFrameCount() {
        return (short)this.frames.length;
    }

    public final short getCurrentWidth() {
        return (short)this.frames[this.frameOrder[this.frameIndex]].width;
    }

    public final short getCurrentHeight() {
        return (short)this.frames[this.frameOrder[this.frameIndex]].height;
    }

    /**
     * The bound is checked against the order length, not the frame count.
     */
    public final void setFrame(int index) {
        if (index < this.frameOrder.length) {
            this.frameIndex = (short)((byte)index);
        }

    }

    public final void setOrigin(int x, int y) {
        this.originX = (short)x;
        this.originY = (short)y;
    }

    /**
     * Wraps to 0 after the last position of the order.
     */
    public final void nextFrame() {
        ++this.frameIndex;
        if (this.frameIndex >= this.frameOrder.length) {
            this.frameIndex = 0;
        }

    }

    public final void setFrameOrder(byte[] order) {
        this.frameOrder = order;
        this.frameIndex = 0;
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.visible) {
            int drawX = this.originX + x;
            int drawY = this.originY + y;
            this.frames[this.frameOrder[this.frameIndex]].draw(g, drawX, drawY);
        }

    }

    /**
     * Indexes frames directly, bypassing the frame order and frameIndex.
     */
    public final void drawFrame(Graphics g, int frameIndex, int x, int y) {
        if (this.visible) {
            int drawX = this.originX + x;
            int drawY = this.originY + y;
            this.frames[frameIndex].draw(g, drawX, drawY);
        }

    }
}
