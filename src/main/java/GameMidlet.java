/*
 * Hands the MIDlet lifecycle to App: the first startApp creates it once, and destroyApp calls
 * App.stopGame only when one exists.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{

    private static App app = null;

    public GameMidlet()
    {
    }

    public final void startApp()
    {
        if(app == null)
            app = new App(this);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
        if(app != null)
            App.stopGame();
    }

}
