import javax.microedition.lcdui.Graphics;

public final class MenuStyle {
	public static int direction = 1;

	private final int fill;
	private final int border;
	private final int select;
	private final boolean shadow;

	/**
	 * Colours of the box, its border and the selected item; shadow draws a dark drop shadow.
	 */
	public MenuStyle( int fill, int border, int select, boolean shadow ) {
		this.fill = fill;
		this.border = border;
		this.select = select;
		this.shadow = shadow;
	}

	public final void paint( Graphics g, Menu menu ) { }
}
