/*
 * Checks the main menu after start-up, its wrap-around, the music option, the help and about
 * pages, a page that has been left, and pausing with the star key to resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends MidletTest
{

    @Test
    public void startEndsInTheMainMenuWithTheTheme() throws Exception
    {
        MenuScreen menu = mainMenu();
        assertNull(((GameScreen)menu.listener).brandImages);
        assertEquals(5, menu.items.length);
        assertEquals(App.getText(0), menu.items[0].lines[0]);
        assertEquals(App.getText(4), menu.items[4].lines[0]);
        assertEquals(0, App.currentMusic);
    }

    @Test
    public void mainMenuWrapsAround() throws Exception
    {
        mainMenu();
        MenuScreen menu = highlight(0);
        press('2');
        // '2' moves up, so from the first entry the highlight wraps to the last.
        await("a wrap to Exit", () -> menu.selectedIndex == 4);
        press('8');
        await("a wrap to New game", () -> menu.selectedIndex == 0);
    }

    @Test
    public void musicOffIsToggledInPlaceAndKept() throws Exception
    {
        choose(1);
        MenuScreen options = menu();
        assertEquals(App.getText(5) + " " + App.getText(26), options.items[0].lines[0]);
        press('5');
        // The entry changes before the music stops, so both are waited for.
        await("Music Off", () -> options.items[0].lines[0].endsWith(App.getText(27)) && App.musicPlayer == null);
        assertFalse(App.musicEnabled[0]);
        assertNull(App.musicPlayer);
        App.musicEnabled[0] = true;
        // A new GameScreen reads the saved setting again and replaces the value forced to true.
        new GameScreen();
        assertFalse(App.musicEnabled[0]);
        press('5');
        await("Music On", () -> App.musicEnabled[0]);
        back();
        mainMenu();
    }

    @Test
    public void helpScrollsAndAboutShowsThenBothGoBack() throws Exception
    {
        for(int i = 2; i <= 3; i++)
        {
            choose(i);
            MenuScreen page = menu();
            assertEquals(App.getText(i), page.title.lines[0]);
            assertTrue(pageText().startsWith(App.getText(4 + i).substring(0, 20)));
            if(i == 2)
            {
                press('8');
                await("a scroll", () -> page.items[0].scrollOffset == 1);
            }
            back();
            mainMenu();
        }
    }

    @Test
    public void aPageLeftTakesNoMoreKeys() throws Exception
    {
        choose(3);
        MenuScreen page = menu();
        GameScreen game = (GameScreen)page.listener;
        int calls[] = new int[1];
        // A counting listener stands in for the game so that any call made after leaving can be
        // seen.
        page.listener = new Screen()
        {
            public void onCommand(MenuScreen menu, int index, String text, byte mode)
            {
                calls[0]++;
            }
        };
        back();
        // state 4 marks the page as left.
        await("the page to be left", () -> page.state == 4);
        press(-7);
        Thread.sleep(1000);
        // Only the first back reached the listener.
        assertEquals(1, calls[0]);
        Screen.app.clearInput();
        // The game listener is put back and the page reset before the last back leads to the main
        // menu.
        page.listener = game;
        page.reset();
        back();
        mainMenu();
    }

    @Test
    public void starResumesAfterHiding() throws Exception
    {
        MenuScreen menu = mainMenu();
        int selected = menu.selectedIndex;
        Screen.app.hideNotify();
        // While hidden, the app is paused and the pending track is 0.
        assertTrue(Screen.app.paused);
        assertEquals(0, App.pendingMusic);
        press('8');
        Thread.sleep(200);
        // Keys are ignored while paused.
        assertEquals(selected, menu.selectedIndex);
        press('*');
        // '*' resumes: the pending track goes to -1 and the theme plays again.
        await("the theme again", () -> App.pendingMusic == -1 && App.currentMusic == 0);
        press('8');
        await("the menu to move", () -> menu.selectedIndex != selected);
    }
}
