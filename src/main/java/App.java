/*
 * Runs the game as a full-screen canvas with its own loop thread. The constructor loads the
 * language strings, takes over the display and starts the thread; run() then loads the resource
 * pack, probes the music files, installs the game screen and ticks it about every 60 ms. Key
 * events become bit flags in heldKeys and pressedKeys, which the UI thread writes and the loop
 * reads through synchronized methods. paint shows a splash or paused message, or hands off to the
 * scene only after requestRepaint. Static helpers cover record stores, pack entries, localized
 * text with %U substitution, and MIDI playback.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class App extends FullCanvas implements Runnable {
    private boolean inputEnabled = false;

    /**
     * Box heights in pixels, indexed by a lozenge frame number; MenuItem.render picks one by the
     * current frame and scales it against entry 2 (18) in its full-width layouts.
     */
    public static final byte[] frameHeights = new byte[]{
    	6, 14, 18, 18, 18, 18
    };

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Vertical step between wrapped text lines: the small font height plus a 2-pixel gap, used by
     * MenuItem's line layout.
     */
    public static final int lineSpacing = smallFont.getHeight() + 2;

    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    public static final int boldFontHeight = boldFont.getHeight();

    /**
     * Space above each Level and Score row of the profile page, room for its bold label and a
     * 2-pixel gap, so a label never covers the row above it.
     */
    public static final int padding = boldFontHeight + 2;

    public static int displayWidth;
    
    public static int displayHeight;
    
    public static Display display;

    /**
     * Cleared by stopGame; the run loop then exits, stops music and destroys the midlet. It also
     * gates scene painting.
     */
    private static boolean running = true;

    public Screen scene;
    
    public static int canvasWidth;
    
    public static int canvasHeight;
    
    private static Random random = new Random(System.currentTimeMillis());
    
    /**
     * Bits from getKeyBit for keys currently down; set on press and cleared on release, on show or
     * hide, and by clearInput.
     */
    public int heldKeys;
    /**
     * Latched bits for presses not yet read; only consumePressed or clearInput clears them, so a
     * tap shorter than one frame is still seen.
     */
    public int pressedKeys;
    
    /**
     * Single-slot array; playMusic creates a player only while slot 0 is true.
     */
    public static boolean[] musicEnabled = new boolean[]{
    	true
    };
    
    public boolean paused;
    
    public boolean splashVisible = true;
    
    public boolean transitioning = false;
    
    /**
     * Track to start on the run loop's next active frame, or -1 for none; hideNotify stores the
     * interrupted track here so it resumes after the pause.
     */
    public static int pendingMusic = -1;
    
    public boolean repaintRequested;
    
    public static String[] titleTexts;
    
    /**
     * Indexed by track id; each name plus ".mid" is the resource path probed and played.
     */
    public static final String[] musicNames = new String[]{
    	"theme", 
    	"bg_0", 
    	"bg_1", 
    	"start_game", 
    	"lets_play", 
    	"correct_answer", 
    	"incorrect_answer", 
    	"lifeline", 
    	"win"
    };
    
    /**
     * A non-zero entry makes playMusic stop the current track without starting a new one.
     */
    public static final byte[] musicFlags = new byte[]{
    	0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    /**
     * Filled by checkMusicFiles; playMusic and stopMusicTrack return early for a track marked
     * false.
     */
    private static boolean[] musicAvailable = new boolean[9];
    
    public static GameMidlet midlet;
    
    public static Player musicPlayer;
    
    public static int currentMusic = -1;
    
    public static int musicLoops;
    
    /**
     * Parallel to packEntryNames: entry i holds the bytes of the file named packEntryNames[i].
     */
    public static byte[][] packEntries;
    
    /**
     * Null until loadPackFile runs; once set, later loadPackFile calls do nothing.
     */
    public static String[] packEntryNames;
    
    public static String[] langStrings;

    public App(GameMidlet midlet) {
    	try {
    		App.midlet = midlet;
    		// Strings must be loaded before getText is used, both here and in paint's splash
    		// screen.
    		loadLanguage("/lang.dat");
    		titleTexts = new String[] { getText(23) };

    		App.canvasWidth = this.getWidth();
    		App.canvasHeight = this.getHeight();
    		App.displayWidth = canvasWidth;
    		App.displayHeight = canvasHeight;

    		App.display = Display.getDisplay(midlet);
    		display.setCurrent(this);

    		// Any exception during setup is swallowed, so if the language load fails the loop
    		// thread is never started.
    		Thread gameThread = new Thread(this);
    		gameThread.start();
		} catch (Exception e) {
			
		}
	}

    public final void startTransition() {
        this.transitioning = true;
    }

    public final void endTransition() {
        this.transitioning = false;
    }

    public static final void seedRandom(long seed) {
        random.setSeed(seed);
    }

    public static final int randomBelow(int bound) {
        // Keeps the sign-stripped remainder, giving 0 to bound - 1; e.g. nextInt -17 with bound 5
        // gives -2, then 2. A bound of 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % bound);
    }

    public static final int randomInt() {
        return random.nextInt();
    }

    public static final void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    public static final void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
    }

    public static final void saveRecord(String name, byte[] data) throws Exception {
        // Deletes any existing store first, so the data becomes a fresh store's first record; a
        // failed delete, such as for a missing store, is ignored.
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }

        RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }

        store.closeRecordStore();
    }

    public static final byte[] loadRecord(String name) throws Exception {
        return loadRecordAt(name, 0);
    }

    public static final byte[] loadRecordAt(String name, int index) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            // Record ids start at 1, so index 0 maps to record 1; the store is closed even when
            // getRecord throws.
            return store.getRecord(index + 1);
        } finally {
            store.closeRecordStore();
        }
    }

    public static final void saveRecordAt(String name, int index, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        int recordCount = store.getNumRecords();
        // Example: with 1 record and index 3, empty records get ids 2 and 3 and the data is added
        // as id 4.
        if (recordCount <= index) {
            // pad with empty records so the data lands at record id index + 1
            for (int i = recordCount; i < index; i++) {
                store.addRecord(null, 0, 0);
            }

            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(index + 1, data, 0, data.length);
        }

        store.closeRecordStore();
    }

    public static final void drawShadowedText(Graphics g, String text, int x, int y, int anchor) {
        // A black copy one pixel down and right goes first, then the white text over it, leaving a
        // drop shadow.
        setColor(g, 0);
        drawText(g, text, x + 1, y + 1, anchor);
        setColor(g, 16777215);
        drawText(g, text, x, y, anchor);
    }

    public static final void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public final void setDisplayable(Displayable d) {
        // Marks the switch so the hideNotify it triggers does not pause the game or stop music.
        this.transitioning = true;
        display.setCurrent(d);
    }

    public final void setScene(Screen scene) {
        // The new scene is reset only on an actual change; passing the current scene again keeps
        // its state.
        if (this.scene != scene) {
            scene.reset();
            this.scene = scene;
        }
    }

    /**
     * Runs when the canvas is shown again: clears the transition flag and held keys and resets the
     * current scene.
     */
    public final void showNotify() {
        this.transitioning = false;
        this.heldKeys = 0;
        if (this.scene != null) {
            this.scene.reset();
        }

    }

    public final void hideNotify() {
        this.heldKeys = 0;
        // Without a scene, or when already paused, the game just stays paused. Otherwise, unless
        // setDisplayable started a switch, the playing track is saved to pendingMusic and stopped,
        // and the game pauses until '*' is pressed.
        if (this.scene == null || this.paused) {
            this.paused = true;
        } else if (!this.transitioning) {
            pendingMusic = currentMusic;
            stopMusicTrack(currentMusic);
            this.paused = true;
        }

        this.transitioning = false;
    }

    public final void requestRepaint() {
        // Only with this flag set does paint draw the scene; serviceRepaints waits for that paint
        // to finish before returning.
        this.repaintRequested = true;
        this.repaint();
        this.serviceRepaints();
    }

    public final void paint(Graphics g) {
        if (this.splashVisible) {
            g.setFont(boldFont);
            setColor(g, 0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            setColor(g, 16777215);
            // Subtraction binds before the shift, so y is (canvasHeight - boldFontHeight) / 2;
            // e.g. 208 and 14 give 97, centring the line vertically.
            g.drawString(getText(39), canvasWidth >> 1, canvasHeight - boldFontHeight >> 1, Graphics.HCENTER|Graphics.TOP);
        } else if (this.paused) {
            g.setFont(boldFont);
            setColor(g, 0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            setColor(g, 16777215);
            g.drawString(getText(42), canvasWidth >> 1, canvasHeight - boldFontHeight >> 1, Graphics.HCENTER|Graphics.TOP);
        } else if (running && this.repaintRequested) {
            this.repaintRequested = false;
            this.scene.paint(g);
        }

    }

    public final int getKeyBit(int keyCode) {
        // Maps a key code to one bit. Digits 2, 8, 4, 6 and 5 share bits with the UP, DOWN, LEFT,
        // RIGHT and FIRE game actions, so keypad and joystick act the same; codes -6, -7 and '*'
        // get their own bits, and any unknown key gives 8192.
        switch(keyCode) {
        case '2':
            return 1;
        case '4':
            return 4;
        case '5':
            return 16;
        case '6':
            return 8;
        case '8':
            return 2;
        case '0':
            return 32;
        case '1':
            return 64;
        case '3':
            return 128;
        case '7':
            return 256;
        case '9':
            return 512;
        case -7:
            return 2048;
        case -6:
            return 1024;
        case '*':
            return 4096;
        default:
        	switch(super.getGameAction(keyCode)) {
            case UP:
                return 1;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case DOWN:
                return 2;
            case FIRE:
                return 16;
            default:
                return 8192;
            }
        }
    }

    /**
     * While paused, only '*' resumes, and other keys are dropped. Keys are ignored until the
     * run loop enables input.
     */
    public final void keyPressed(int keyCode) {
        if (this.paused) {
            if (keyCode == '*') {
                this.paused = false;
            }

        } else if (this.inputEnabled) {
            int keyBit = this.getKeyBit(keyCode);
            this.pressKey(keyBit);
            if (this.scene != null) {
                this.scene.keyPressed(keyCode, keyBit);
            }
        }
    }

    /**
     * Returns whether any bit in the mask was latched since it was last cleared, and clears those
     * bits, so each press is reported once.
     */
    public final synchronized boolean consumePressed(int key) {
        boolean wasPressed = (this.pressedKeys & key) != 0;
        this.pressedKeys &= ~key;
        return wasPressed;
    }

    public final void keyReleased(int keyCode) {
        if (this.inputEnabled) {
            this.releaseKey(this.getKeyBit(keyCode));
        }

    }

    /**
     * Synchronized with consumePressed and releaseKey because key events arrive on the UI thread
     * while the run loop reads the flags.
     */
    public final synchronized void pressKey(int key) {
        this.heldKeys |= key;
        this.pressedKeys |= key;
    }

    public final synchronized void releaseKey(int key) {
        this.heldKeys &= ~key;
    }

    public final void clearInput() {
        this.heldKeys = 0;
        this.pressedKeys = 0;
    }

    public final boolean isAnyKeyHeld() {
        return this.heldKeys != 0;
    }

    public static final void stopGame() {
        running = false;
    }

    public final void run() {
    	try {
            loadPackFile("/0.pak");
            checkMusicFiles();
            // Screen.app must be set before the game screen is built.
            Screen.app = this;
            GameScreen gameScreen = new GameScreen();
            this.setScene(gameScreen);
            this.splashVisible = false;

            while(running) {
                long frameStart = System.currentTimeMillis();
                if (this.isShown() && !this.paused) {
                    // playMusic clears pendingMusic on success or error, but returns early and
                    // leaves it set for a track checkMusicFiles did not find, so that track is
                    // retried each frame.
                    if (pendingMusic != -1) {
                        playMusic(pendingMusic, 0);
                        if (musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
                            pendingMusic = -1;
                        }
                    }

                    this.scene.tick();
                    // Input stays disabled until the game screen's brandImages becomes null; keys
                    // pressed before then are dropped.
                    if (gameScreen.brandImages == null) {
                        this.inputEnabled = true;
                    }
                }

                // Aims at 60 ms per frame with at least 10 ms of sleep; e.g. a 45 ms frame sleeps
                // 15 ms, and a 55 ms frame sleeps 10 ms.
                int sleepTime = 60 - (int)(System.currentTimeMillis() - frameStart);
                if (sleepTime < 10) {
                    sleepTime = 10;
                }

                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception ex) {
                    }
                }
            }

            // Reached after stopGame; music stops before the midlet is told to exit.
            stopMusic();
            if (midlet != null) {
                midlet.notifyDestroyed();
                midlet.destroyApp(true);
            }
    	} catch (Exception ex) {
            ex.printStackTrace();
    	}
    }

    public static final void playMusicSafe(int id, int loops) {
        try {
            playMusic(id, loops);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void stopMusic() {
        // When nothing plays, currentMusic is -1; the array lookup in stopMusicTrack then throws
        // and is caught there, so the call does nothing.
        stopMusicTrack(currentMusic);
    }

    public final void checkMusicFiles() {
        for(int i = 0; i < 9; ++i) {
            musicAvailable[i] = false;

            try {
            	// getResourceAsStream returns null for a missing file, which makes close throw, so
            	// the flag stays false; only the file's presence is checked.
            	InputStream stream = Singleton.instance.getClass().getResourceAsStream(musicNames[i] + ".mid");
                stream.close();
                musicAvailable[i] = true;
            } catch (Exception ex) {
            }
        }
    }

    public static final void playMusic(int track, int loops) {
        try {
            if (!musicAvailable[track]) {
                return;
            }

            // Any existing player is released first, so at most one player exists at a time.
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                currentMusic = -1;
            }

            if (musicFlags[track] == 0) {
                if (musicEnabled[0]) {
                    musicPlayer = Manager.createPlayer(Singleton.instance.getClass().getResourceAsStream(musicNames[track] + ".mid"),
                    		"audio/midi");
                    musicLoops = loops;
                    // A loops value of 0 means repeat forever, which Player.setLoopCount takes as
                    // -1.
                    if (musicLoops == 0) {
                        musicLoops = -1;
                    }

                    musicPlayer.setLoopCount(musicLoops);
                    musicPlayer.start();
                    currentMusic = track;
                }
            }

            pendingMusic = -1;
        } catch (Exception ex) {
            // On failure the pending request is dropped and the track is still recorded as
            // current.
            pendingMusic = -1;
            currentMusic = track;
        }

    }

    public static final void stopMusicTrack(int track) {
        try {
            if (!musicAvailable[track]) {
                return;
            }

            // Stops only when the given track is the one playing; a request for another track is
            // ignored.
            if (musicPlayer != null && currentMusic == track) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                currentMusic = -1;
            }
        } catch (Exception ex) {
        }

    }

    public static final void loadPackFile(String path) throws Exception {
    	short offset;
    	short packFileCount;
    	int[] entrySize;
    	int[] entryOffsets;
        // Pack layout: a short base offset, a short entry count, then per entry a UTF name, an int
        // offset and a short size. The entry bodies follow and are read back to back in entry
        // order.
        if (packEntryNames == null) {
            InputStream stream = midlet.getClass().getResourceAsStream(path);
            DataInputStream entries = new DataInputStream(stream);
            offset = entries.readShort();
            packFileCount = entries.readShort();
            packEntryNames = new String[packFileCount];
            entryOffsets = new int[packFileCount];
            entrySize = new int[packFileCount];

            for(int i = 0; i < packFileCount; ++i) {
                packEntryNames[i] = entries.readUTF();
                entryOffsets[i] = entries.readInt() + offset;
                entrySize[i] = entries.readShort();
            }

            packEntries = new byte[entrySize.length][];

            for(int i = 0; i < entrySize.length; ++i) {
                packEntries[i] = new byte[entrySize[i]];
                entries.readFully(packEntries[i]);
            }

            entries.close();
        }

    }

    public static final InputStream openPackStream(String path) throws Exception {
        return new ByteArrayInputStream(getPackEntry(path));
    }

    public static final byte[] getPackEntry(String path) throws Exception {
        // Linear search by exact name; returns null when the name is absent or no pack has been
        // loaded.
        if (packEntryNames != null) {
            for(int i = 0; i < packEntryNames.length; ++i) {
                if (packEntryNames[i].equals(path)) {
                    return packEntries[i];
                }
            }
        }

        return null;
    }

    public static final int loadLanguage(String path) throws Exception {
        langStrings = null;
        // Format: an int count followed by that many UTF strings, replacing any previous table.
        DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream(path));
        langStrings = new String[in.readInt()];
        for(int i = 0; i < langStrings.length; ++i) {
            langStrings[i] = in.readUTF();
        }

        in.close();
        return langStrings.length;
    }

    public static final String getText(int index) {
        // An index past the end of the table returns a "No text: " placeholder instead of
        // throwing.
        return index < langStrings.length ? langStrings[index] : "No text: " + index;
    }

    public static final String formatTextArgs(int nameId, String[] args) {
        String text = getText(nameId);
        // Each replaceFirst fills the leftmost remaining %U, so args fill markers in order: "%U
        // beat %U" with A and B gives "A beat B". Args left over after the last marker change
        // nothing.
        if (args.length == 1) {
            text = replaceFirst(text, "%U", args[0]);
        } else {
            for(int i = 0; i < args.length; ++i) {
                text = replaceFirst(text, "%U", args[i]);
            }
        }

        return text;
    }

    public static final String formatText(int index, String arg) {
        return replaceFirst(getText(index), "%U", arg);
    }

    public static final String replaceFirst(String text, String old, String replacement) {
        String result = null;
        int index;
        // Without a match the original string is returned unchanged.
        if ((index = text.indexOf(old)) >= 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, index));
            sb.append(replacement);
            sb.append(text.substring(index + old.length()));
            result = sb.toString();
        } else {
            result = text;
        }

        return result;
    }

}
