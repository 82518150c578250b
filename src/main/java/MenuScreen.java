/*
 * Drives an animated menu scene that shows either a scrollable list of items or one multi-line
 * text, optionally with a title and two profile info rows. One of initText, initList or
 * initProfile sets the layout and items. Each frame, tick then steps a state machine: items
 * animate in, the idle state reads keys to move the selection or scroll, a chosen action waits a
 * few ticks, and items animate out. The listener then gets onCommand with the selected index, its
 * first text line and the action mode. paint redraws only what the dirty flags mark, then clears
 * them.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen
{

    /**
     * Index 0 is the select action (left soft key) and index 1 the back action (right soft key);
     * each key is drawn and accepted only while its flag is set.
     */
    public boolean actionEnabled[] = {
        false, false
    };

    /**
     * Gets onCommand when the menu finishes closing, or at once when a disabled list item is
     * chosen.
     */
    public Screen listener;

    /**
     * When set, paint draws its lifelines under the info rows.
     */
    public GameScreen profile;

    /**
     * Scene restored by the back action after the hide animation; it is cleared once used.
     */
    public Screen parentScreen;

    public Displayable returnDisplay;

    /**
     * Chosen item in a circular list; its first text line is passed to the listener.
     */
    public int selectedIndex;

    /**
     * First visible item in list mode, or first visible text line in text mode.
     */
    public int scrollOffset;

    public MenuItem items[];

    /**
     * Two profile rows built by initProfile, captioned by infoLabels while idle or pressed.
     */
    public MenuItem infoItems[];

    public MenuItem title;

    public String infoLabels[];

    /**
     * Rows that fit between contentTop and contentBottom, capped at the number of items.
     */
    public int visibleCount;

    public int gap;

    /**
     * Items in list mode but text lines in text mode, so scroll limits compare against it rather
     * than items.length.
     */
    public int itemCount;

    /**
     * Pixel rows bounding the list area; arrows are drawn just above contentTop and at
     * contentBottom.
     */
    public int contentTop;

    public int contentBottom;

    // 0 items appearing, 1 idle, 2 key pressed, 3 items disappearing, 4 finished
    public byte state;

    /**
     * Action that started closing: 0 select, 1 back; only back restores the parent screen.
     */
    public byte mode;

    /**
     * 1 for a single text item scrolled by lines, 0 for a list of items.
     */
    public byte singleMode;

    public static Sprite background;

    /**
     * Frame 0 marks more content above and frame 1 more below; its height pads the list area on
     * both sides.
     */
    public static Icon arrows;

    /**
     * initText and initList read the soft key heights, so both keys must be loaded before them;
     * frame 1 shows a key as pressed.
     */
    public static Icon leftSoftKey;

    public static Icon rightSoftKey;

    /**
     * Ticks left in state 2 before the hide animation starts; each action sets it to 4.
     */
    public int repeatCounter;

    /**
     * Circular lists move a highlighted selection and wrap at either end; other lists only scroll.
     */
    public boolean circular;

    public boolean itemChecked[];

    /**
     * Allocated only by initList; a disabled item reports its command without closing the menu.
     */
    public boolean itemEnabled[];

    /**
     * Lines or items moved per key press in a non-circular menu.
     */
    public int scrollStep;

    /**
     * Dirty flags for paint: needsRedraw repaints everything, scrollChanged only the list band,
     * softKeysChanged the soft keys; paint clears all three.
     */
    public boolean needsRedraw;

    public boolean scrollChanged;

    public boolean softKeysChanged;

    public MenuScreen()
    {
        scrollStep = 1;
    }

    /**
     * Puts the title, info rows and items back to state 0, so the next ticks replay the appear
     * animation.
     */
    public final void reset()
    {
        if(title != null)
            title.setState((byte)0);
        if(infoItems != null)
        {
            for(int i = 0; i < infoItems.length; i++)
                infoItems[i].setState((byte)0);

        }
        if(items != null)
        {
            for(int j = 0; j < items.length; j++)
                items[j].setState((byte)0);

        }
        state = 0;
        needsRedraw = true;
    }

    public static final void loadAssets()
        throws Exception
    {
        arrows = new Icon("arrow");
    }

    public final void setItemChecked(int i, String s, boolean checked)
    {
        // The text becomes s followed by one of two strings chosen by checked; it needs
        // itemChecked to be allocated first.
        itemChecked[i] = checked;
        if(itemChecked[i])
            items[i].setText(null, s + " " + App.getText(26), 0);
        else
            items[i].setText(null, s + " " + App.getText(27), 0);
    }

    public final void setActionEnabled(byte action, boolean enabled)
    {
        actionEnabled[action] = enabled;
    }

    /**
     * Removes item i and shifts the later items down; itemCount is decremented first, so with 5
     * items and i = 2 the copies keep items 0–1 and move items 3–4 into slots 2–3.
     */
    public final void removeItem(int i)
    {
        itemCount--;
        MenuItem remaining[] = new MenuItem[itemCount];
        System.arraycopy(items, 0, remaining, 0, i);
        System.arraycopy(items, i + 1, remaining, i, itemCount - i);
        items = remaining;
    }

    /**
     * A non-null parent screen also enables the back action; a displayable alone does not.
     */
    public final void setReturnScreen(Screen screen, Displayable displayable)
    {
        parentScreen = screen;
        returnDisplay = displayable;
        if(parentScreen != null)
            actionEnabled[1] = true;
    }

    /**
     * Text mode: one MenuItem wraps the text into lines between the arrow rows and above the soft
     * keys, and its line count becomes itemCount so scrolling works by line.
     */
    public final void initText(String s, String text, Screen screen)
    {
        listener = screen;
        if(s != null)
        {
            title = new MenuItem(null, s, 0, 1, 0, (byte)0, 0, this);
            contentTop = App.smallFont.getHeight() + 2;
            title.setState((byte)0);
        }
        // Leaves room for the up arrow above the text.
        contentTop += arrows.getCurrentHeight();
        contentBottom = height - rightSoftKey.getCurrentHeight() - arrows.getCurrentHeight();
        visibleCount = 1;
        items = new MenuItem[1];
        items[0] = new MenuItem(null, text, 0, contentTop + 1, 0, (byte)1, contentBottom - contentTop - 2, this);
        visibleCount = items[0].visibleCount;
        itemCount = items[0].lines.length;
        scrollStep = 1;
        state = 0;
        selectedIndex = 0;
        scrollOffset = 0;
        singleMode = 1;
    }

    /**
     * List mode: i is extra space reserved above the list, and the free height j is split into
     * rows of font height plus a 1-pixel gap. For example, height 200, i = 0, arrow 8 and soft key
     * 16 give j = 176, and a font height of 15 then fits (176 − 1) / 16 = 10 rows.
     */
    public final void initList(String s, String labels[], String texts[], boolean circularList, int i, Screen screen)
    {
        listener = screen;
        circular = circularList;
        contentTop = 0;
        int j = (height - i - arrows.getCurrentHeight()) - leftSoftKey.getCurrentHeight();
        if(s != null)
        {
            title = new MenuItem(null, s, 0, 1, 0, (byte)0, 0, this);
            contentTop = App.smallFont.getHeight() + 2;
            title.setState((byte)0);
            j -= contentTop;
        }
        contentTop += i + arrows.getCurrentHeight();
        visibleCount = (j - 1) / (App.smallFont.getHeight() + 1);
        gap = 1;
        if(visibleCount > texts.length)
            visibleCount = texts.length;
        // Centres the list in j: with 4 texts and j = 176, the leftover 176 − 4·16 = 112 pixels
        // put contentTop at 8 + 56 = 64 and contentBottom at 64 + 64 + 1 = 129.
        contentTop += (j - visibleCount * (App.smallFont.getHeight() + gap)) / 2;
        contentBottom = contentTop + visibleCount * (App.smallFont.getHeight() + gap) + gap;
        items = new MenuItem[texts.length];
        itemEnabled = new boolean[texts.length];
        String label = null;
        for(int k = 0; k < texts.length; k++)
        {
            // When labels is null, every item gets a null label.
            if(labels != null)
                label = labels[k];
            items[k] = new MenuItem(label, texts[k], 0, 0, 0, (byte)0, 0, this);
            items[k].setState((byte)0);
            itemEnabled[k] = true;
        }

        itemCount = items.length;
        // Only circular lists enable the select action here; setActionEnabled can change it later.
        if(circularList)
            actionEnabled[0] = true;
        state = 0;
        selectedIndex = 0;
        scrollOffset = 0;
        singleMode = 0;
    }

    /**
     * Profile layout: two label/value rows sit below the game's title item, and the circular list
     * starts under them at listTop. When the screen centre is lower than that, the list starts at
     * centerY and the rows are centred in the space above it.
     */
    public final void initProfile(String texts[], GameScreen game, Screen screen)
    {
        profile = game;
        int i = (App.padding + App.smallFont.getHeight() + 4) * 2;
        int j = game.titleItem.height + 2;
        int listTop = j + i;
        int k = j + App.padding + 2;
        if(centerY > listTop)
        {
            k += (centerY - game.titleItem.height - 2 - i) / 2;
            listTop = centerY;
        }
        infoItems = new MenuItem[2];
        infoLabels = new String[2];
        infoLabels[0] = App.getText(51);
        // game.level must be a valid index into GameScreen.levelLabels.
        infoItems[0] = new MenuItem(null, GameScreen.levelLabels[game.level], 0, k, 0, (byte)0, 0, this);
        infoLabels[1] = App.getText(40);
        k += App.smallFont.getHeight() + App.padding + 2;
        infoItems[1] = new MenuItem(null, "" + game.score, 0, k, 0, (byte)0, 0, this);
        for(int l = 0; l < infoItems.length; l++)
            infoItems[l].setState((byte)0);

        // listTop is passed as the space reserved above the list, and no title is given.
        initList(null, null, texts, true, listTop, screen);
    }

    public final void updateAnimations()
    {
        if(title != null)
            title.updateAnimation();
        if(infoItems != null)
        {
            for(int i = 0; i < infoItems.length; i++)
                infoItems[i].updateAnimation();

        }
        for(int j = 0; j < items.length; j++)
            items[j].updateAnimation();

    }

    /**
     * Advances the state machine by one frame and requests a repaint at the end. The one exception
     * is a completed close, which returns before the repaint request.
     */
    public final void tick()
        throws Exception
    {
        if(state == 0)
        {
            // Only once every item has reached state 1 does the menu accept keys.
            boolean allShown = true;
            updateAnimations();
            for(int i = 0; i < items.length; i++)
                if(items[i].state != 1)
                    allShown = false;

            if(allShown)
            {
                if(circular)
                    items[selectedIndex].setState((byte)2);
                state = 1;
            }
            needsRedraw = true;
        } else
        if(state == 3)
        {
            // Waits for every item to reach state 7 after the hide was started by setting state 6.
            boolean allHidden = true;
            for(int j = 0; j < items.length; j++)
                if(items[j].state != 7)
                    allHidden = false;

            if(allHidden)
            {
                // Only the back action returns to the parent scene and displayable; both are
                // cleared, so a later close cannot switch to them again.
                if(mode == 1)
                {
                    if(parentScreen != null)
                    {
                        app.setScene(parentScreen);
                        parentScreen = null;
                    }
                    if(returnDisplay != null)
                    {
                        app.setDisplayable(returnDisplay);
                        returnDisplay = null;
                    }
                }
                // Both actions notify the listener, after any scene switch; state 4 matches no
                // branch, so later ticks only request repaints.
                if(listener != null)
                    listener.onCommand(this, selectedIndex, items[selectedIndex].lines[0], mode);
                state = 4;
                return;
            }
            updateAnimations();
            needsRedraw = true;
        } else
        if(state == 2)
        {
            // singleMode is tested before itemEnabled because text mode never allocates
            // itemEnabled.
            if(mode == 1 || singleMode == 1 || singleMode == 0 && itemEnabled[selectedIndex])
            {
                repeatCounter--;
                if(repeatCounter <= 0)
                {
                    if(title != null)
                        title.setState((byte)6);
                    if(infoItems != null)
                    {
                        for(int k = 0; k < infoItems.length; k++)
                            infoItems[k].setState((byte)6);

                    }
                    for(int l = 0; l < items.length; l++)
                        items[l].setState((byte)6);

                    state = 3;
                    leftSoftKey.setFrame(0);
                    rightSoftKey.setFrame(0);
                    softKeysChanged = true;
                    needsRedraw = true;
                }
            } else
            {
                // A disabled list item still reports its command, but the menu stays open and
                // returns to idle.
                if(listener != null)
                    listener.onCommand(this, selectedIndex, items[selectedIndex].lines[0], mode);
                leftSoftKey.setFrame(0);
                rightSoftKey.setFrame(0);
                softKeysChanged = true;
                state = 1;
            }
        } else
        if(state == 1)
        {
            // Bit 1 moves to the previous entry and bit 2 to the next; the checks run in order, so
            // one tick acts on only the first that succeeds.
            if(app.consumePressed(1))
            {
                if(circular)
                {
                    items[selectedIndex].setState((byte)1);
                    selectedIndex--;
                    if(selectedIndex < 0)
                    {
                        // Wrapping from the first to the last item scrolls to the end: with 8
                        // items and 5 visible, scrollOffset becomes 3.
                        selectedIndex = items.length - 1;
                        if(items.length > visibleCount)
                        {
                            scrollOffset = items.length - visibleCount;
                            if(scrollOffset < 0)
                                scrollOffset = 0;
                            scrollChanged = true;
                        }
                    } else
                    if(selectedIndex < scrollOffset)
                    {
                        scrollOffset = selectedIndex;
                        scrollChanged = true;
                    }
                    items[selectedIndex].setState((byte)2);
                } else
                if(scrollOffset > 0)
                {
                    // Non-circular menus move the view instead of a selection, clamped at 0.
                    scrollOffset -= scrollStep;
                    if(scrollOffset < 0)
                        scrollOffset = 0;
                    scrollChanged = true;
                }
            } else
            if(app.consumePressed(2))
            {
                if(circular)
                {
                    items[selectedIndex].setState((byte)1);
                    selectedIndex++;
                    if(selectedIndex >= items.length)
                    {
                        selectedIndex = 0;
                        if(items.length > visibleCount)
                        {
                            scrollOffset = 0;
                            scrollChanged = true;
                        }
                    } else
                    if(selectedIndex >= scrollOffset + visibleCount)
                    {
                        // Keeps the selection on the bottom row: selecting index 5 with 5 visible
                        // rows gives scrollOffset 1.
                        scrollOffset = (selectedIndex - visibleCount) + 1;
                        scrollChanged = true;
                    }
                    items[selectedIndex].setState((byte)2);
                } else
                if(scrollOffset + visibleCount < itemCount)
                {
                    // Clamped so the last page stays full: with 10 lines, 4 visible, offset 5 and
                    // step 3, the offset stops at 6 rather than 8.
                    scrollOffset += scrollStep;
                    if(scrollOffset + visibleCount > itemCount)
                        scrollOffset = itemCount - visibleCount;
                    scrollChanged = true;
                }
            } else
            if(!app.consumePressed(16) && !app.consumePressed(1024))
            {
                if(app.consumePressed(2048))
                    if(actionEnabled[1])
                    {
                        app.clearInput();
                        rightSoftKey.setFrame(1);
                        softKeysChanged = true;
                        state = 2;
                        repeatCounter = 4;
                        mode = 1;
                    }
            } else
            if(actionEnabled[0])
            {
                app.clearInput();
                leftSoftKey.setFrame(1);
                softKeysChanged = true;
                // Circular lists also put the selected item in state 3 while the action is
                // pending.
                if(circular)
                    items[selectedIndex].setState((byte)3);
                state = 2;
                repeatCounter = 4;
                mode = 0;
            }
            // A text menu has a single item, so scrolling is passed to it through scrollOffset.
            if(singleMode == 1 && items[0].scrollOffset != scrollOffset)
            {
                scrollChanged = true;
                items[0].scrollOffset = scrollOffset;
            }
        }
        app.requestRepaint();
    }

    /**
     * Picks what to repaint from the dirty flags. A full redraw fills the background colour and
     * draws the background, title, lifelines and info rows. A scroll change repaints only the list
     * band plus one arrow height above and below, then restores the full clip.
     */
    public final void paint(Graphics g)
    {
        if(needsRedraw)
        {
            g.setColor(0x131216);
            g.fillRect(0, 0, width, height);
            background.draw(g, (width - background.width) / 2, (height - background.height) / 2);
            if(title != null)
                title.render(g);
            if(profile != null)
                profile.drawLifelines(g, 0);
            if(infoItems != null)
            {
                for(int i = 0; i < infoItems.length; i++)
                {
                    // Captions appear only while idle or pressed, so they are absent during the
                    // animations.
                    if(state == 1 || state == 2)
                    {
                        g.setFont(App.boldFont);
                        App.drawText(g, infoLabels[i], centerX, infoItems[i].posY - App.boldFontHeight - 2, Graphics.HCENTER|Graphics.TOP);
                    }
                    infoItems[i].render(g);
                }

            }
        } else
        if(scrollChanged)
        {
            g.setClip(0, contentTop - arrows.getCurrentHeight(), width, (contentBottom - contentTop + arrows.getCurrentHeight() * 2));
            g.setColor(0x131216);
            g.fillRect(0, 0, width, height);
            background.draw(g, (width - background.width) / 2, (height - background.height) / 2);
            g.setClip(0, 0, width, height);
        }
        if(singleMode == 0)
        {
            // Visible items are stacked from contentTop + gap, starting at scrollOffset, each
            // placed its own height plus gap below the previous one.
            int j = contentTop + gap;
            for(int k = 0; k < visibleCount; k++)
            {
                int l = k + scrollOffset;
                if(l >= items.length)
                    break;
                // Items are forced to redraw whenever the background under them was repainted.
                if(needsRedraw || scrollChanged)
                    items[l].needsRedraw = true;
                items[l].setPosition(0, j);
                items[l].render(g);
                j += items[l].height + gap;
            }

        } else
        {
            if(needsRedraw || scrollChanged)
                items[0].needsRedraw = true;
            items[0].render(g);
        }
        // Arrows are drawn only while idle: up when items are scrolled off the top, down when more
        // lie beyond the last visible row.
        if((needsRedraw || scrollChanged) && state == 1)
        {
            if(scrollOffset > 0)
                arrows.drawFrame(g, 0, (width - arrows.getCurrentWidth()) / 2, contentTop - arrows.getCurrentHeight());
            if(scrollOffset + visibleCount < itemCount)
                arrows.drawFrame(g, 1, (width - arrows.getCurrentWidth()) / 2, contentBottom);
        }
        // Soft keys are not drawn while items animate in or out.
        if((needsRedraw || softKeysChanged || scrollChanged) && state != 0 && state != 3)
        {
            if(actionEnabled[0])
                leftSoftKey.draw(g, 0, height - leftSoftKey.getCurrentHeight());
            if(actionEnabled[1])
                rightSoftKey.draw(g, width - rightSoftKey.getCurrentWidth(), height - leftSoftKey.getCurrentHeight());
        }
        // Clearing the flags means the next paint touches only what changes in between.
        needsRedraw = false;
        scrollChanged = false;
        softKeysChanged = false;
    }

}
