import javax.microedition.lcdui.Graphics;

public final class Menu {
	public static int topY;
	public int padding;
	public int anchor;
	public String title;

	public Menu( String title, int x, int y, int anchor, MenuStyle style ) { }

	public static Menu create( String title, int x, int y, int width, int anchor, MenuStyle style ) { return new Menu( title, x, y, anchor, style ); }

	public static Menu createBox( String title, int x, int y, int w, int h, MenuStyle style ) { return new Menu( title, x, y, 0, style ); }

	public static Menu createAnchoredBox( String title, int x, int y, int w, int h, MenuStyle style ) { return new Menu( title, x, y, 0, style ); }

	public final void add( MenuItem item ) { }

	public final void addItem( MenuItem item ) { add( item ); }

	public final void insert( MenuItem item, int index ) { }

	public final void remove( MenuItem item ) { }

	public final void removeItem( MenuItem item ) { remove( item ); }

	public final void select( int index ) { }

	public final void clear() { }

	public final void open() { }

	public final void show() { open(); }

	public final void close() { }

	public final void hide() { close(); }

	public final boolean isOpen() { return false; }

	public final boolean update() { return false; }

	public final boolean handleInput() { return update(); }

	public final MenuItem getSelected() { return null; }

	public final MenuItem getSelectedItem() { return getSelected(); }

	public final int getSelectedIndex() { return 0; }

	public final void refresh() { }

	public static void setArea( int x, int y, int w, int h ) { }

	public static void animate( long ms ) { }

	public static void drawAll( Graphics g ) { }

	public static boolean isAnimating() { return false; }
}
