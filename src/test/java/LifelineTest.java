/*
 * Uses each lifeline on the first question of a new game and checks its effect, then leaves
 * through a wrong answer so that the next test starts from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifelineTest extends MidletTest
{

    /** New game, first question, the lifeline picked from the list of those unused. */
    static GameScreen use(int lifeline) throws Exception
    {
        mainMenu();
        choose(0);
        choose(0);
        GameScreen game = question();
        // On a question the right soft key opens the lifeline list.
        back();
        // On the first question no lifeline is used yet, so the list index equals the lifeline
        // number.
        choose(lifeline);
        // Track 7 shows that useLifeline has run.
        await("track 7", () -> App.currentMusic == 7);
        return game;
    }

    /** Out of the game with a wrong answer still shown. */
    static void leave() throws Exception
    {
        GameScreen game = question();
        int wrong = (game.rightIndex + 1) % 4;
        // Starting past the right answer and skipping hidden rows always reaches a wrong answer
        // that is still shown.
        while(game.answers[wrong].state == 7)
            wrong = (wrong + 1) % 4;
        answer(wrong);
        back();
        mainMenu();
    }

    @Test
    public void fiftyFiftyLeavesTheRightAnswerAndOneOther() throws Exception
    {
        GameScreen game = use(0);
        question();
        int shown = 0;
        for(int i = 0; i < 4; i++)
            if(game.answers[i].state != 7)
                shown++;
        assertEquals(2, shown);
        assertTrue(game.answers[game.rightIndex].state != 7);
        // Each of three downward moves must land on a shown row, never on a hidden one.
        for(int i = 0; i < 3; i++)
        {
            int before = game.selected;
            press('8');
            await("the highlight to move", () -> game.selected != before);
            assertTrue(game.answers[game.selected].state != 7);
        }
        leave();
    }

    @Test
    public void audienceSharesSumTo100() throws Exception
    {
        use(1);
        String text = pageText();
        int sum = 0;
        int shares = 0;
        // Counts each run of digits followed by a percent sign as one share.
        for(int i = 0; i < text.length(); i++)
        {
            int end = i;
            while(Character.isDigit(text.charAt(end)))
                end++;
            if(end > i && text.charAt(end) == '%')
            {
                sum += Integer.parseInt(text.substring(i, end));
                shares++;
            }
            i = end;
        }
        assertEquals(4, shares);
        assertEquals(100, sum);
        back();
        leave();
    }

    @Test
    public void aFriendNamesALetterAndIsNotOfferedAgain() throws Exception
    {
        use(2);
        String text = pageText();
        boolean named = false;
        for(int i = 0; i < 4; i++)
            named |= text.trim().equals(App.formatText(22, App.getText(14 + i)));
        assertTrue(named);
        back();
        question();
        back();
        MenuScreen lifelines = menu();
        // After the friend is used, only two lifelines remain in the list.
        assertEquals(2, lifelines.items.length);
        for(int i = 0; i < 2; i++)
            assertFalse(lifelines.items[i].lines[0].equals(App.getText(13)));
        back();
        leave();
    }
}
