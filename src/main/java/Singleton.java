/**
 * Class loading creates one instance, and any later construction overwrites the static instance.
 */
public final class Singleton
{
    public static Singleton instance;

    public Singleton()
    {
        instance = this;
    }

    static 
    {
        instance = new Singleton();
    }
}
