/*
 * Plays games through key presses and checks the score, the level page and the track numbers after
 * a win, a loss and taking the money.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest extends MidletTest
{

    /** New game, then the first level won; the level page of the second question is left open. */
    static GameScreen winFirstLevel() throws Exception
    {
        mainMenu();
        choose(0);
        GameScreen game = (GameScreen)menu().listener;
        // Starting a new game plays track 3.
        assertEquals(3, App.currentMusic);
        choose(0);
        answer(question().rightIndex);
        MenuScreen page = menu();
        assertEquals(100, game.score);
        // The level page shows the next level's label and the score so far.
        assertEquals(GameScreen.levelLabels[1], page.infoItems[0].lines[0]);
        assertEquals("100", page.infoItems[1].lines[0]);
        assertEquals(5, App.currentMusic);
        return game;
    }

    @Test
    public void allFifteenRightWinTheTopPrize() throws Exception
    {
        mainMenu();
        choose(0);
        GameScreen game = (GameScreen)menu().listener;
        for(int level = 0; level < 15; level++)
        {
            choose(0);
            GameScreen question = question();
            // Same track rule as startQuestion: 4 first, then 1 up to level 4, then 2.
            assertEquals(level == 0 ? 4 : level < 5 ? 1 : 2, App.currentMusic);
            answer(question.rightIndex);
        }
        assertTrue(pageText().contains("1000000"));
        assertEquals(1000000, game.score);
        assertEquals(8, App.currentMusic);
        back();
        mainMenu();
        assertEquals(0, App.currentMusic);
    }

    @Test
    public void aWrongAnswerLosesTheWinnings() throws Exception
    {
        GameScreen game = winFirstLevel();
        choose(0);
        GameScreen question = question();
        String right = question.answers[question.rightIndex].lines[0];
        // The next row round from the right answer is always a wrong one.
        answer((question.rightIndex + 1) % 4);
        assertTrue(pageText().contains(right));
        assertEquals(0, game.score);
        // The page after a loss names the right answer, and track 6 has played.
        assertEquals(6, App.currentMusic);
        back();
        mainMenu();
    }

    @Test
    public void takingTheMoneyKeepsIt() throws Exception
    {
        GameScreen game = winFirstLevel();
        // Entry 1 of the level page takes the money and keeps the score.
        choose(1);
        assertTrue(pageText().contains("100"));
        assertEquals(100, game.score);
        back();
        mainMenu();
        assertEquals(0, App.currentMusic);
    }
}
