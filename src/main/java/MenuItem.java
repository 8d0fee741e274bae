/*
 * Plain data for one menu row that Menu lays out and MenuStyle draws. The one-string factories
 * make a disabled, wrapped text block. The other factories make selectable rows with an image or
 * with labels, which layout 1 draws right-aligned.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem {
	public String text;
	public Image image;
	public String[] labels;
	public int layout;
	public boolean enabled = true;
	public Image[] icons;
	// Wrapped text over several lines, never selected
	boolean wrap;

	public static MenuItem create( Image image, String text ) {
		final MenuItem item = new MenuItem();
		item.image = image;
		item.text = text;
		return item;
	}

	public static MenuItem create( String text, String[] labels ) {
		final MenuItem item = create( (Image)null, text );
		item.labels = labels;
		return item;
	}

	public static MenuItem create( String text ) {
		final MenuItem item = create( (Image)null, text );
		item.wrap = true;
		item.enabled = false;
		return item;
	}

	public static MenuItem createText( String text ) { return create( text ); }
}
