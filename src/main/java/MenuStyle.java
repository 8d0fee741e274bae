import javax.microedition.lcdui.Graphics;

public final class MenuStyle {
	public static int direction = 1;

	public final void paint( Graphics g, Menu menu ) { }
}
