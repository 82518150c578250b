/**
 * Plain holder for an opponent's name, four texts kept in order in a fixed four-slot array, and an
 * index and a count, all set by the constructor.
 */
public final class OpponentInfo {
	
    public String name;
    
    public String[] texts = new String[4];
    
    public int index;
    
    public int count;
    
    public OpponentInfo(String name, String text1, String text2, String text3, String text4, int index, int count, int maxCount) {
        this.name = name;
        this.texts[0] = text1;
        this.texts[1] = text2;
        this.texts[2] = text3;
        this.texts[3] = text4;
        this.index = index;
        this.count = count;
        
    }
}
