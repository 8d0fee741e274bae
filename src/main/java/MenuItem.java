import javax.microedition.lcdui.Image;

public final class MenuItem {
	public String text;
	public Image image;
	public String[] labels;
	public int layout;
	public boolean enabled = true;
	public Image[] icons;

	public static MenuItem create( Image image, String text ) { return new MenuItem(); }

	public static MenuItem create( String text, String[] labels ) { return new MenuItem(); }

	public static MenuItem create( String text ) { return new MenuItem(); }

	public static MenuItem createText( String text ) { return create( text ); }
}
