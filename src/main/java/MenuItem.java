/*
 * Lays out, animates and draws one menu row: either a lozenge-sized item drawn with the lozenge
 * sprite, or a full-width box with a colour fill and wrapped, scrolled text lines. The state picks
 * a frame sequence from frameSequences, and updateAnimation advances it each tick. It runs an
 * opening animation (state 0) and a closing one (state 6), whose first six ticks grow or shrink a
 * horizontal line. The current sequence frame picks the box height, text colour, label colour and
 * icon frame. Drawing happens only while needsRedraw is set. loadAssets and iconSprite must be
 * ready before the first item is built.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem {
	
	public byte state;
	
    public int posX;
    
    public int posY;
    
    public String label;
    
    public String labelWithColon;
    
    public String[] lines;
    
    public int animFrame;
    
    public boolean needsRedraw = true;
    
    public byte layoutMode;
    
    /**
     * Indexed by state; the values are lozenge frame numbers, which also index App.frameHeights,
     * textColors, highlightColors and iconFrames.
     */
    public static final byte[][] frameSequences = new byte[][]{{0, 1, 2},
    	{2}, 
    	{5}, 
    	{4}, 
    	{3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2}, 
    	{3}, 
    	{0, 1, 2}, 
    	{0}
    };
    
    public static final int[] textColors = new int[]{
    	16777215, 16777215, 16777215, 0, 0, 16777215
    };
    
    public static final int[] highlightColors = new int[]{
    	15907854, 15907854, 15907854, 16777215, 16777215, 15907854
    };
    
    public static final byte[] iconFrames = new byte[]{
    	1, 1, 1, 0, 0, 0
    };
    
    public int lineGap;
    
    public int visibleCount;
    
    public int topMargin;
    
    public int scrollOffset;
    
    public static Icon lozengeSprite;
    
    public static Icon iconSprite;
    
    public static Sprite lineImage;
    
    public int width;
    
    public int height;
    
    public int alignMode;
    
    public int textOffset;
    
    public int accentColor;
    
    public Icon sprite;
    
    public Sprite badgeImage;
    
    public MenuItem(String label, String text, int posX, int posY, int alignMode, byte layoutMode, int heightOverride, Screen ownerScreen) {
        this.alignMode = alignMode;
        this.layoutMode = layoutMode;
        this.sprite = new Icon(lozengeSprite);
        if (layoutMode == 1) {
            this.width = App.displayWidth;
            this.height = heightOverride;
        } else {
            this.visibleCount = 1;
            width = sprite.getCurrentWidth();
            height = sprite.getCurrentHeight();
        }

        this.setText(label, text, 0);
        this.setPosition(posX, posY);
        // Text starts 4 pixels right of the icon, which sits 16 pixels in from the left edge.
        this.textOffset = 16 + iconSprite.getCurrentWidth() + 4;
    }

    public static final void loadAssets() throws Exception {
        if (lozengeSprite == null) {
        	lozengeSprite = new Icon("lozenge");
        	lineImage = new Sprite("line.png");

        }
    }

    public final void setPosition(int posX, int posY) {
    	this.posX = posX;
    	this.posY = posY;
        this.sprite.setOrigin(posX, posY);
    }

    public final void setText(String label, String text, int reservedHeight) {
        this.label = label;
        this.labelWithColon = this.label;
        if (this.labelWithColon != null) {
        	labelWithColon = labelWithColon + ":";
        }

        // labelWithColon is null whenever label is null, which skips the icon and label when
        // drawing.
        if (text == null) {
        	this.lines = null;
        } else if (this.layoutMode == 1) {
            // Example: height 60, no reserve, lineSpacing 14: visibleCount = 59 / 15 = 3 and
            // lineGap = (60 - 42) / 4 = 4. With at least 3 wrapped lines, topMargin = (60 - 54 +
            // 4) / 2 = 5, so the block is centred with even gaps.
            int availableHeight = this.height - reservedHeight;
            this.lineGap = 1;
            this.visibleCount = (availableHeight - this.lineGap) / (App.lineSpacing + this.lineGap);
            this.lineGap = (availableHeight - this.visibleCount * App.lineSpacing) / (this.visibleCount + 1);
            this.lines = GameScreen.wrapText(text, this.width - 2, App.smallFont);
            if (this.lines.length < this.visibleCount) {
            	this.visibleCount = this.lines.length;
            }

            this.topMargin = (availableHeight - this.visibleCount * (App.lineSpacing + this.lineGap) + this.lineGap) / 2;
        } else {
        	this.lines = new String[1];
        	this.lines[0] = text;
        }

        this.needsRedraw = true;
    }

    public final void setState(byte state) {
        this.state = state;
        
        this.sprite.setFrameOrder(frameSequences[this.state]);
        this.sprite.setFrame(0);
        // States 0 and 7 start hidden at animFrame 0; state 6 starts at animFrame 9 on the last
        // frame, so the closing runs the opening backwards.
        if (this.state != 0 && this.state != 7) {
            if (this.state == 6) {
                this.animFrame = 6 + frameSequences[6].length;
                this.sprite.setFrame(frameSequences[6].length - 1);
            }
        } else {
            this.animFrame = 0;
            this.sprite.visible = false;
        }

        this.needsRedraw = true;
    }

    public final void updateAnimation() {
        // A redraw is requested only when the frame position actually changes, so single-frame
        // states stop redrawing.
        short oldFrame = this.sprite.frameIndex;
        this.sprite.nextFrame();
        if (oldFrame != this.sprite.frameIndex) {
            this.needsRedraw = true;
        }

        // State 0 trace: animFrame 1 to 5 only grow the line, 6 shows the sprite on frame 0, 7
        // sets frame 1, and 8 switches to state 1. State 6 counts down from 9 through frames 2, 1
        // and 0, hides the sprite at 5, and enters state 7 once animFrame drops below 0.
        int spriteFrame;
        switch(this.state) {
        case 0:
        	++this.animFrame;
            spriteFrame = this.animFrame - 6;
            if (spriteFrame == 0) {
                this.sprite.visible = true;
            }

            if (spriteFrame >= frameSequences[0].length - 1) {
                this.setState((byte)1);
            } else if (spriteFrame >= 0) {
                this.sprite.setFrame(spriteFrame);
            }
            break;
        case 6:
        	--this.animFrame;
            spriteFrame = this.animFrame - 6;
            if (spriteFrame == -1) {
                this.sprite.visible = false;
            } else if (spriteFrame >= 0) {
                this.sprite.setFrame(spriteFrame);
            }

            if (this.animFrame < 0) {
                this.setState((byte)7);
            }
        }

    }

    public final void render(Graphics g) {
        if (this.needsRedraw) {
            g.setFont(App.smallFont);
            int centerY = (this.height >> 1) + this.posY;
            int boxHeight = App.frameHeights[frameSequences[this.state][this.sprite.frameIndex]];
            // During animFrame 1 to 6 a one-pixel line is revealed from the centre outward; e.g.
            // width 120 at animFrame 3 shows the middle 60 pixels.
            if ((this.state == 0 || this.state == 6) && this.animFrame > 0 && this.animFrame <= 6) {
                int revealWidth = this.width * this.animFrame / 6;
                g.setClip(this.posX + (this.width - revealWidth) / 2, centerY, revealWidth, 1);
                lineImage.draw(g, this.posX, centerY);
                g.setClip(0, 0, App.canvasWidth, App.canvasHeight);
            }

            App.setColor(g, 16777215);
            if (this.sprite.visible) {
                int line;
                int textY;
                if (this.layoutMode == 0) {
                    this.sprite.draw(g, 0, 0);
                } else {
                    // scale the box to the item height
                    boxHeight = boxHeight * this.height / App.frameHeights[2];
                    // With item height 60, frame 2 (18) fills all 60 pixels and frame 0 (6) gives
                    // a centred 20-pixel band.
                    int boxTop = this.posY + (this.height - boxHeight) / 2;
                    if (this.layoutMode == 2) {
                        App.setColor(g, this.accentColor);
                    } else if (this.state == 2) {
                        App.setColor(g, 2654392);
                    } else if (this.state == 3) {
                        App.setColor(g, 15705088);
                    } else {
                        App.setColor(g, 0);
                    }

                    g.fillRect(this.posX, boxTop, this.width, boxHeight);
                    lineImage.draw(g, this.posX, boxTop);
                    lineImage.draw(g, this.posX, boxTop + boxHeight);
                }

                // Text is clipped to the current box height, so partly open frames cut it off.
                g.setClip(this.posX, this.posY + (this.height - boxHeight) / 2, this.width, boxHeight);
                int left = this.posX;
                if (this.layoutMode == 1) {
                    textY = this.posY + this.topMargin;
                } else {
                    textY = centerY - App.lineSpacing / 2;
                }

                int anchor;
                int textX;
                if (this.alignMode == 0) {
                    textX = left + this.width / 2;
                    anchor = Graphics.HCENTER|Graphics.TOP;
                } else {
                    textX = left + this.textOffset;
                    anchor = Graphics.LEFT|Graphics.TOP;
                }

                if (this.layoutMode == 2) {
                    this.badgeImage.drawWithAnchor(g, textX, centerY, Graphics.HCENTER|Graphics.VCENTER);
                }

                // With a label, the label text sits at textOffset, and in left-aligned mode the
                // value moves past it by the label width plus 4 pixels.
                if (this.labelWithColon != null) {
                    byte frame = frameSequences[this.state][this.sprite.frameIndex];
                    iconSprite.drawFrame(g, iconFrames[frame], this.posX + 16, this.posY + (this.height - iconSprite.getCurrentHeight()) / 2);
                    App.setColor(g, highlightColors[frame]);
                    App.drawText(g, this.labelWithColon, left + this.textOffset, textY, Graphics.LEFT|Graphics.TOP);
                    if (this.alignMode == 1) {
                        textX += App.smallFont.stringWidth(this.labelWithColon) + 4;
                    }
                }

                if (this.lines != null) {
                    App.setColor(g, textColors[frameSequences[this.state][this.sprite.frameIndex]]);

                    // Shows visibleCount lines starting at scrollOffset, stopping early at the end
                    // of the array.
                    for(line = this.scrollOffset; line < this.scrollOffset + this.visibleCount && line < this.lines.length; ++line) {
                        App.drawText(g, this.lines[line], textX, textY, anchor);
                        textY += App.lineSpacing + this.lineGap;
                    }
                }

                g.setClip(0, 0, App.canvasWidth, App.canvasHeight);
            }

            // Cleared even when the sprite is hidden, so nothing is drawn again until the state,
            // text or frame changes.
            this.needsRedraw = false;
        }

    }
}
