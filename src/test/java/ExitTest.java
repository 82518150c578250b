/*
 * Finds the thread running App.run, picks main-menu entry 4, which stops the game, and expects
 * that thread to end within ten seconds.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends MidletTest
{

    @Test
    public void exitEndsTheGameThread() throws Exception
    {
        Thread loop = null;
        for(Thread thread : Thread.getAllStackTraces().keySet())
            for(StackTraceElement element : thread.getStackTrace())
                if(element.getClassName().equals("App") && element.getMethodName().equals("run"))
                    loop = thread;

        choose(4);
        loop.join(10000);
        assertFalse(loop.isAlive());
    }
}
