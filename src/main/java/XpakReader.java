import javax.microedition.lcdui.Image;

public final class XpakReader {
	public static Image[] load( String path ) { return null; }
}
