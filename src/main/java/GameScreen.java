/*
 * Runs a fifteen-level quiz and also acts as the listener for every menu and text page it opens,
 * using the field page to tell which one a command came from. Construction loads the shared
 * sprites, the level labels and the saved music setting, and the first ticks show the brand
 * pictures before the main menu opens. A new game goes from the main menu to the level page and
 * then to startQuestion. On the question screen each tick moves phase from answers appearing to
 * choosing to locked, and then the result is shown and the level page or a closing text page
 * follows. Lifelines open a list whose choice useLifeline applies, and the audience and friend
 * results appear as text pages that lead back to the question.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first scene: shows the brand pictures, then opens every menu and page as their listener,
 * and is itself the question screen of a game of 15 levels.
 */
public final class GameScreen extends Screen
{

    /**
     * Non-null only while the brand pictures show; tick and paint test it first and skip all game
     * work, and once it is set to null that phase never returns.
     */
    public Sprite brandImages[];

    public MenuItem titleItem;

    public MenuItem questionItem;

    /**
     * The four answer rows in screen order; state 7 marks an answer hidden by 50:50.
     */
    public MenuItem answers[];

    /**
     * Prize label for each level, read from texts 52 to 66; tick parses the current one with
     * Integer.parseInt to get the score, so each must be plain digits.
     */
    public static String levelLabels[];

    /**
     * Index of the current question, 0 to 14; reaching 15 ends the game with the top prize.
     */
    public int level;

    public int score;

    /**
     * Row in answers that holds the right answer after shuffling.
     */
    public int rightIndex;

    public int selected;

    /**
     * One flag per lifeline, indexed as in useLifeline: 0 is 50:50, 1 the audience, 2 the friend;
     * a new game replaces the array.
     */
    public boolean lifelineUsed[] = new boolean[3];

    // 0 main menu, 1 options, 2 page back to the main menu, 3 level page, 4 lifelines, 5 page back
    // to the question
    public byte page;

    // 0 answers appearing, 1 choosing, 2 answer locked
    public byte phase;

    /**
     * Counts ticks, first during the brand pictures and then from 0 after an answer is locked,
     * with the reveal at 15 and the scene change at 50.
     */
    public int timer;

    /**
     * Set by reset and cleared after every paint; while it is set, paint clears the screen and
     * redraws every item and both soft keys.
     */
    public boolean needsRedraw;

    public GameScreen()
        throws Exception
    {
        MenuItem.loadAssets();
        MenuScreen.loadAssets();
        MenuItem.iconSprite = new Icon("icon");
        MenuScreen.background = new Sprite("background.png");
        MenuScreen.leftSoftKey = new Icon("softkey_left");
        MenuScreen.rightSoftKey = new Icon("softkey_right");
        brandImages = new Sprite[1];
        brandImages[0] = new Sprite("brand.png");
        // The title row at y 1, shared by every question; its height sets where startQuestion
        // places the question.
        titleItem = new MenuItem(null, null, 0, 1, 0, (byte)0, 0, this);
        levelLabels = new String[15];
        for(int i = 0; i < levelLabels.length; i++)
            levelLabels[i] = App.getText(52 + i);
        try
        {
            // The settings record holds one byte, nonzero for music on; if reading fails, the
            // current setting stays.
            App.musicEnabled[0] = App.loadRecord("settings")[0] != 0;
        }
        catch(Exception exception) { }
    }

    public final void reset()
    {
        needsRedraw = true;
    }

    /**
     * Words are split at spaces; a line takes words while it fits the width in the font, and a
     * word wider than the width stands alone on its line.
     */
    public static final String[] wrapText(String s, int width, Font font)
    {
        Vector lines = new Vector();
        String line = null;
        int i = 0;
        // Example: "ab cd ef" at a width that fits only five characters gives "ab cd" and "ef".
        // Two spaces in a row make an empty word, and an empty string gives an empty array.
        while(i < s.length())
        {
            int j = s.indexOf(' ', i);
            if(j < 0)
                j = s.length();
            String word = s.substring(i, j);
            i = j + 1;
            if(line == null)
                line = word;
            else
            if(font.stringWidth(line + " " + word) <= width)
                line = line + " " + word;
            else
            {
                lines.addElement(line);
                line = word;
            }
        }
        // The last line is still pending when the loop ends.
        if(line != null)
            lines.addElement(line);
        String wrapped[] = new String[lines.size()];
        lines.copyInto(wrapped);
        return wrapped;
    }

    public final void drawLifelines(Graphics g, int y)
    {
        g.setFont(App.smallFont);
        // Centres of three equal columns: with width 240 the labels sit at x 40, 120 and 200, and
        // a used lifeline leaves its column blank instead of shifting the others.
        for(int i = 0; i < lifelineUsed.length; i++)
            if(!lifelineUsed[i])
                App.drawShadowedText(g, App.getText(28 + i), (width * (2 * i + 1)) / 6, y + 1, Graphics.HCENTER|Graphics.TOP);

    }

    public final void openMainMenu()
    {
        // The theme starts only when another track is current, so coming back to the menu does not
        // restart it.
        if(App.currentMusic != 0)
            App.playMusic(0, 0);
        String texts[] = new String[5];
        for(int i = 0; i < texts.length; i++)
            texts[i] = App.getText(i);

        MenuScreen menu = new MenuScreen();
        menu.initList(App.titleTexts[0], null, texts, true, 0, this);
        page = 0;
        app.setScene(menu);
    }

    public final void openText(String titleText, String text, byte returnPage)
    {
        MenuScreen menu = new MenuScreen();
        menu.initText(titleText, text, this);
        menu.setActionEnabled((byte)1, true);
        // returnPage decides where the page's back leads in onCommand: 2 goes to the main menu, 5
        // to the question screen.
        page = returnPage;
        app.setScene(menu);
    }

    public final void openLevelPage()
    {
        MenuScreen menu = new MenuScreen();
        menu.initProfile(new String[] {
            App.getText(8), App.getText(9)
        }, this, this);
        page = 3;
        app.setScene(menu);
    }

    /**
     * Picks one of the level's three questions and puts the right answer and the three wrong ones
     * in a shuffled order.
     */
    public final void startQuestion()
    {
        // Each question takes five texts in a row, the question and then its four answers with the
        // right one first; level 2 with draw 1 gives q = 67 + 7 * 5 = 102 and answers 103 to 106.
        int q = 67 + (level * 3 + App.randomBelow(3)) * 5;
        int order[] = {
            1, 2, 3, 4
        };
        // Fisher-Yates shuffle of the offsets 1 to 4, so order[i] is the text offset shown in row
        // i.
        for(int i = 3; i > 0; i--)
        {
            int j = App.randomBelow(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }

        int rowHeight = MenuItem.lozengeSprite.getCurrentHeight() + 4;
        int top = titleItem.height + 4;
        // The four answer rows end just above the left soft key, and the question fills the space
        // between the title and those rows.
        int answersTop = height - MenuScreen.leftSoftKey.getCurrentHeight() - 4 * rowHeight;
        questionItem = new MenuItem(null, App.getText(q), 0, top, 0, (byte)1, answersTop - top - 4, this);
        questionItem.setState((byte)0);
        titleItem.setState((byte)0);
        answers = new MenuItem[4];
        for(int i = 0; i < 4; i++)
        {
            answers[i] = new MenuItem(App.getText(14 + i), App.getText(q + order[i]), 0, answersTop + i * rowHeight, 1, (byte)0, 0, this);
            answers[i].setState((byte)0);
            if(order[i] == 1)
                rightIndex = i;
        }

        selected = 0;
        phase = 0;
        // Track choice: 4 for the first question, 1 up to level 4, 2 from level 5 on.
        if(level == 0)
            App.playMusic(4, 1);
        else
            App.playMusic(level < 5 ? 1 : 2, 0);
        app.setScene(this);
    }

    /**
     * Moves the highlight by step, passing over answers hidden by 50:50.
     */
    public final void moveSelection(int step)
    {
        if(answers[selected].state == 2)
            answers[selected].setState((byte)1);
        do
            selected = (selected + step) & 3;
        while(answers[selected].state == 7);
        answers[selected].setState((byte)2);
    }

    public final void tick()
        throws Exception
    {
        if(brandImages != null)
        {
            // Each brand picture shows for 25 ticks.
            if(++timer >= brandImages.length * 25)
            {
                brandImages = null;
                openMainMenu();
            } else
            {
                app.requestRepaint();
            }
            return;
        }
        titleItem.updateAnimation();
        questionItem.updateAnimation();
        for(int i = 0; i < 4; i++)
            answers[i].updateAnimation();

        if(phase == 0)
        {
            // Choosing starts once the fourth answer reaches state 1, and only then is the
            // highlight shown.
            if(answers[3].state == 1)
            {
                answers[selected].setState((byte)2);
                phase = 1;
            }
        } else
        if(phase == 1)
        {
            // The keys are checked in this order, so each tick takes at most one action.
            if(app.consumePressed(1))
                moveSelection(-1);
            else
            if(app.consumePressed(2))
                moveSelection(1);
            else
            if(app.consumePressed(16 | 1024))
            {
                answers[selected].setState((byte)3);
                phase = 2;
                // Resetting timer makes the reveal and the scene change below count from the tick
                // of locking.
                timer = 0;
            } else
            if(app.consumePressed(2048))
                openLifelines();
        } else
        if(++timer == 15)
        {
            // Fifteen ticks after locking, a right answer gets state 4 and track 5; after a wrong
            // one the right answer gets state 5 and track 6 plays.
            if(selected == rightIndex)
            {
                answers[selected].setState((byte)4);
                App.playMusic(5, 1);
            } else
            {
                answers[rightIndex].setState((byte)5);
                App.playMusic(6, 1);
            }
        } else
        if(timer == 50)
        {
            if(selected != rightIndex)
            {
                // A wrong answer loses everything, and the page names the right letter and its
                // answer text.
                score = 0;
                openText(App.getText(24), App.formatTextArgs(19, new String[] {
                    App.getText(14 + rightIndex), answers[rightIndex].lines[0]
                }), (byte)2);
            } else
            {
                score = Integer.parseInt(levelLabels[level]);
                // level is raised before the check, so after the fifteenth win it equals 15 and
                // the final page with track 8 follows.
                if(++level < levelLabels.length)
                {
                    openLevelPage();
                } else
                {
                    App.playMusic(8, 1);
                    openText(App.getText(24), App.formatText(18, "" + score), (byte)2);
                }
            }
            // The return skips the repaint because the scene has already been switched.
            return;
        }
        app.requestRepaint();
    }

    public final void paint(Graphics g)
    {
        if(brandImages != null)
        {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            // timer / 25 picks the picture; tick clears brandImages once timer reaches 25 times
            // their count, so the index stays in range.
            Sprite sprite = brandImages[timer / 25];
            sprite.draw(g, (width - sprite.width) / 2, (height - sprite.height) / 2);
            return;
        }
        if(needsRedraw)
        {
            g.setColor(0x131216);
            g.fillRect(0, 0, width, height);
            MenuScreen.background.draw(g, (width - MenuScreen.background.width) / 2, (height - MenuScreen.background.height) / 2);
            titleItem.needsRedraw = true;
            questionItem.needsRedraw = true;
            for(int i = 0; i < 4; i++)
                answers[i].needsRedraw = true;

        }
        // The flag is read before render so the lifeline labels are drawn over the title each time
        // it was due for redrawing.
        boolean titleRedrawn = titleItem.needsRedraw;
        titleItem.render(g);
        if(titleRedrawn)
            drawLifelines(g, titleItem.posY);
        questionItem.render(g);
        for(int i = 0; i < 4; i++)
            answers[i].render(g);

        if(needsRedraw)
        {
            MenuScreen.leftSoftKey.draw(g, 0, height - MenuScreen.leftSoftKey.getCurrentHeight());
            MenuScreen.rightSoftKey.draw(g, width - MenuScreen.rightSoftKey.getCurrentWidth(), height - MenuScreen.rightSoftKey.getCurrentHeight());
        }
        needsRedraw = false;
    }

    public final void openLifelines()
    {
        Vector unused = new Vector();
        for(int i = 0; i < lifelineUsed.length; i++)
            if(!lifelineUsed[i])
                unused.addElement(App.getText(11 + i));

        // With all three lifelines used the key does nothing and the question stays.
        if(unused.size() == 0)
            return;
        String texts[] = new String[unused.size()];
        unused.copyInto(texts);
        MenuScreen menu = new MenuScreen();
        menu.initList(App.getText(10), null, texts, true, 0, this);
        menu.setActionEnabled((byte)1, true);
        page = 4;
        app.setScene(menu);
    }

    /**
     * 50:50 hides two wrong answers; the audience's shares sum to 100, the right answer starting
     * with 35 to 80 of them; the friend names the right letter three times in four.
     */
    public final void useLifeline(int lifeline)
    {
        lifelineUsed[lifeline] = true;
        App.playMusic(7, 1);
        if(lifeline == 0)
        {
            // Draws random rows until two different wrong answers that are still shown are hidden;
            // the right answer is never picked.
            for(int j = 0; j < 2;)
            {
                int answer = App.randomBelow(4);
                if(answer != rightIndex && answers[answer].state != 7)
                {
                    answers[answer].setState((byte)7);
                    j++;
                }
            }

            // If the highlight was on an answer just hidden, it moves to the next one still shown.
            if(answers[selected].state == 7)
                moveSelection(1);
            app.setScene(this);
        } else
        if(lifeline == 1)
        {
            int shares[] = new int[4];
            shares[rightIndex] = 35 + App.randomBelow(46);
            int left = 100 - shares[rightIndex];
            // In row order, each shown wrong answer takes a random part of what remains; hidden
            // ones keep 0.
            for(int j = 0; j < 4; j++)
                if(j != rightIndex && answers[j].state != 7)
                {
                    shares[j] = App.randomBelow(left + 1);
                    left -= shares[j];
                }

            // What is left goes back to the right answer, so the shares add up to 100: if the
            // right one starts at 50 and the wrong rows take 20, 30 and 0, nothing is added.
            shares[rightIndex] += left;
            String texts[] = new String[4];
            for(int j = 0; j < 4; j++)
                texts[j] = "" + shares[j];

            openText(App.getText(12), App.formatTextArgs(21, texts), (byte)5);
        } else
        {
            // One draw in four names a random letter, which can still be the right one; otherwise
            // the right letter is named.
            int named = App.randomBelow(4) == 0 ? App.randomBelow(4) : rightIndex;
            openText(App.getText(13), App.formatText(22, App.getText(14 + named)), (byte)5);
        }
    }

    public final void onCommand(MenuScreen menu, int index, String text, byte mode)
        throws Exception
    {
        if(page == 0)
        {
            // Main menu: entry 0 starts a game, 1 opens the options, 4 stops the game, and the
            // others open text 4 + index under their own title, with back leading to the main
            // menu.
            if(index == 0)
            {
                level = 0;
                score = 0;
                lifelineUsed = new boolean[3];
                App.playMusic(3, 1);
                openLevelPage();
            } else
            if(index == 1)
            {
                MenuScreen options = new MenuScreen();
                // A single placeholder entry that setItemChecked fills from text 5 and the music
                // flag.
                options.initList(App.getText(1), null, new String[1], true, 0, this);
                options.itemChecked = new boolean[1];
                options.setItemChecked(0, App.getText(5), App.musicEnabled[0]);
                // Toggled in place: a disabled entry calls back at once and the menu stays.
                options.itemEnabled[0] = false;
                options.setActionEnabled((byte)1, true);
                page = 1;
                app.setScene(options);
            } else
            if(index == 4)
                App.stopGame();
            else
                openText(App.getText(index), App.getText(4 + index), (byte)2);
        } else
        if(page == 1 && mode == 0)
        {
            // The new setting is shown, highlighted again, saved as one byte and applied to the
            // music straight away.
            App.musicEnabled[0] = !App.musicEnabled[0];
            menu.setItemChecked(0, App.getText(5), App.musicEnabled[0]);
            menu.items[0].setState((byte)2);
            App.saveRecord("settings", new byte[] {
                (byte)(App.musicEnabled[0] ? 1 : 0)
            });
            if(App.musicEnabled[0])
                App.playMusic(0, 0);
            else
                App.stopMusic();
        } else
        if(page == 3)
        {
            if(index == 0)
                startQuestion();
            else
                openText(App.getText(24), App.formatText(20, "" + score), (byte)2);
        } else
        if(page == 4 && mode == 0)
        {
            // index counts only the lifelines still unused.
            int lifeline = 0;
            // Example: with lifeline 0 used and index 1, the loop skips 0 as used, uses up index
            // on 1, and stops at 2.
            while(lifelineUsed[lifeline] || index-- > 0)
                lifeline++;
            useLifeline(lifeline);
        } else
        if(page >= 4)
            app.setScene(this);
        else
            openMainMenu();
    }
}
