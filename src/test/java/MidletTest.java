import java.util.concurrent.Callable;

import org.junit.BeforeClass;

/**
 * Starts the real MIDlet in MicroEmulator, headless and in-process, once a test class, and
 * drives it with key presses.
 */
public abstract class MidletTest
{

    /** The screen the last key left; menu() and question() wait for another. */
    static Screen left;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // Runs in-process on the system class loader, so tests read the same App and Screen
        // statics as the MIDlet.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        mainMenu();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception
    {
        // Each wait fails after 20 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while(!condition.call())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    static void press(int key)
    {
        // Called on the test thread, straight on the canvas.
        Screen.app.keyPressed(key);
        Screen.app.keyReleased(key);
    }

    /** The right soft key: back from a page or list, lifelines on a question. */
    static void back()
    {
        // Recorded so that menu() and question() wait for a different scene.
        left = Screen.app.scene;
        press(-7);
    }

    /** The next menu once it takes keys. */
    static MenuScreen menu() throws Exception
    {
        await("a menu", () -> Screen.app.scene != left && Screen.app.scene instanceof MenuScreen
                && ((MenuScreen)Screen.app.scene).state == 1);
        return (MenuScreen)Screen.app.scene;
    }

    static MenuScreen mainMenu() throws Exception
    {
        // Screen.app is null until the MIDlet has started.
        await("the main menu", () -> Screen.app != null && Screen.app.scene instanceof MenuScreen
                && ((MenuScreen)Screen.app.scene).title != null
                && App.titleTexts[0].equals(((MenuScreen)Screen.app.scene).title.lines[0]));
        return menu();
    }

    /** Moves the highlight of the current list down to the entry. */
    static MenuScreen highlight(int index) throws Exception
    {
        MenuScreen menu = menu();
        moveTo(index, () -> menu.selectedIndex);
        return menu;
    }

    /** Presses down until the highlight that at reads stands on the index. */
    static void moveTo(int index, Callable<Integer> at) throws Exception
    {
        // Presses only down and relies on wrap-around, so the index must be reachable or this
        // never ends.
        while(at.call() != index)
        {
            int before = at.call();
            press('8');
            await("the highlight to move", () -> at.call() != before);
        }
    }

    /** Moves the highlight to the entry and picks it with Fire. */
    static void choose(int index) throws Exception
    {
        // The menu left by Fire, so the next wait skips it.
        left = highlight(index);
        press('5');
    }

    /** The text of the current text page. */
    static String pageText() throws Exception
    {
        StringBuffer sb = new StringBuffer();
        // Lines joined with spaces, always ending in one.
        for(String line : menu().items[0].lines)
            sb.append(line).append(' ');
        return sb.toString();
    }

    /** The question screen once it takes keys. */
    static GameScreen question() throws Exception
    {
        await("a question", () -> Screen.app.scene != left && Screen.app.scene instanceof GameScreen
                && ((GameScreen)Screen.app.scene).phase == 1);
        return (GameScreen)Screen.app.scene;
    }

    /** Moves the highlight to the answer and locks it in with Fire. */
    static void answer(int index) throws Exception
    {
        GameScreen game = question();
        moveTo(index, () -> game.selected);
        // Set before Fire so the next question() waits for a new one.
        left = game;
        press('5');
    }
}
