import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	public int lineHeight;
	public int height;
	public int cursorInset;

	public TextRenderer( String resource ) { }

	public final void drawString( Graphics g, String s, int x, int y, int anchor ) { }

	public final int stringWidth( String s ) { return 0; }

	public final int charWidth( char c ) { return 0; }
}
