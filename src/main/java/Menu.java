/*
 * Lays out and tracks menu boxes. Each Menu holds items, a selection and a scroll, and refresh
 * turns them into a wrapped, sized box placed inside the menu area, whose layout fields
 * MenuStyle.paint reads. open puts a menu into one static list ordered by creation age. Each
 * frame, animate slides every listed menu toward its target and drops a closed menu once it has
 * slid out, and drawAll paints the list. setArea sets the rectangle that sizes and positions are
 * clamped to.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of items placed by an anchor around a point, kept inside the menu area. Open and closing
 * menus slide from the side of MenuStyle.direction and are drawn by drawAll, oldest first.
 */
public final class Menu {
	public static int topY;
	static final int BORDER = 2, GAP = 4;
	private static final int MIN_WIDTH = 120, SLIDE = 240, SLIDE_TIME = 250;
	private static int areaX, areaY, areaW = 240, areaH = 320;
	// Open or sliding menus, oldest first: a message made after a screen's menu stays on top of it
	private static final Vector menus = new Vector();
	private static int made = 0;

	public int padding = 2;
	public int anchor = Graphics.HCENTER;
	public String title;

	final Vector items = new Vector();
	final MenuStyle style;
	// Box, slide offset, scroll of the items and the layout made by refresh
	int x, y, width, height, offset, scroll, titleHeight;
	int[] itemY;
	String[][] lines;
	private final int posX, posY, posAnchor;
	private int fixedWidth, minHeight, selected = -1;
	private boolean fixed, open;
	/**
	 * A static counter numbers the menus as they are made, so a menu made later has a higher age.
	 */
	private final int age = made++;

	public Menu( String title, int x, int y, int anchor, MenuStyle style ) {
		this.title = title;
		posX = x;
		posY = y;
		posAnchor = anchor;
		this.style = style;
	}

	public static Menu create( String title, int x, int y, int width, int anchor, MenuStyle style ) {
		final Menu menu = new Menu( title, x, y, anchor, style );
		menu.fixedWidth = width;
		return menu;
	}

	public static Menu createBox( String title, int x, int y, int w, int h, MenuStyle style ) {
		final Menu menu = create( title, x, y, w, Graphics.TOP | Graphics.LEFT, style );
		menu.minHeight = h;
		menu.fixed = true;
		return menu;
	}

	// Centred on x below y, at least h high
	public static Menu createAnchoredBox( String title, int x, int y, int w, int h, MenuStyle style ) {
		final Menu menu = create( title, x, y, w, Graphics.TOP | Graphics.HCENTER, style );
		menu.minHeight = h;
		return menu;
	}

	public final void add( MenuItem item ) {
		items.addElement( item );
		refresh();
	}

	public final void addItem( MenuItem item ) { add( item ); }

	public final void insert( MenuItem item, int index ) {
		items.insertElementAt( item, index );
		// An insert at or before the selection moves the selection down by one, so the same item
		// stays selected.
		if ( selected >= index ) {
			selected++;
		}
		refresh();
	}

	public final void remove( MenuItem item ) {
		final int index = items.indexOf( item );
		if ( index >= 0 ) {
			items.removeElementAt( index );
			// Removing the selected item itself leaves the index on the item that followed it;
			// refresh then drops the selection if that index is out of range or the item is
			// disabled.
			if ( selected > index ) {
				selected--;
			}
			refresh();
		}
	}

	public final void removeItem( MenuItem item ) { remove( item ); }

	public final void select( int index ) {
		selected = index;
		refresh();
	}

	public final void clear() {
		items.removeAllElements();
		selected = -1;
		scroll = 0;
		refresh();
	}

	public final void open() {
		refresh();
		if ( !menus.contains( this ) ) {
			// A menu that is not listed starts a full SLIDE (240 px) to the side given by
			// direction; a menu still sliding out stays listed and slides back from its current
			// offset.
			offset = MenuStyle.direction * SLIDE;
			int at = menus.size();
			// Keeps the list sorted by age, so a reopened older menu goes beneath newer ones: with
			// ages [3,5], reopening age 4 gives [3,4,5].
			while ( at > 0 && ( (Menu)menus.elementAt( at - 1 ) ).age > age ) {
				at--;
			}
			menus.insertElementAt( this, at );
		}
		open = true;
	}

	public final void show() { open(); }

	/**
	 * Only clears the flag: animate then slides the menu out and removes it from the list.
	 */
	public final void close() { open = false; }

	public final void hide() { close(); }

	public final boolean isOpen() { return open; }

	/**
	 * Up and down move over the enabled items (or scroll when there are none); returns true when
	 * fire or the left soft key chooses one.
	 */
	public final boolean update() {
		final int step = InputHandler.isPressed( 2 ) ? -1 : InputHandler.isPressed( 3 ) ? 1 : 0;
		if ( step != 0 ) {
			if ( selected >= 0 ) {
				selected = next( selected, step );
			} else {
				// With nothing selectable, up and down scroll by one text line, and refresh clamps
				// the result to the content.
				scroll += step * MainCanvas.textRenderer.lineHeight;
			}
			refresh();
		}
		return selected >= 0 && ( InputHandler.isPressed( 4 ) || InputHandler.isPressed( 9 ) );
	}

	public final boolean handleInput() { return update(); }

	// The next enabled item from index in the direction of step; index itself (or -1) for none
	private int next( int index, int step ) {
		for ( int k = index + step; k >= 0 && k < items.size(); k += step ) {
			if ( ( (MenuItem)items.elementAt( k ) ).enabled ) {
				return k;
			}
		}
		return index;
	}

	public final MenuItem getSelected() { return selected < 0 ? null : (MenuItem)items.elementAt( selected ); }

	public final MenuItem getSelectedItem() { return getSelected(); }

	public final int getSelectedIndex() { return selected; }

	/**
	 * Lays the items out again: wraps texts, sizes and places the box, scrolls to the selection.
	 */
	public final void refresh() {
		// A selection that is out of range or disabled is dropped, and the first enabled item is
		// chosen instead, or -1 when there is none.
		if ( selected >= items.size() || selected >= 0 && !( (MenuItem)items.elementAt( selected ) ).enabled ) {
			selected = -1;
		}
		if ( selected < 0 ) {
			selected = next( -1, 1 );
		}
		final TextRenderer font = MainCanvas.textRenderer;
		final int n = items.size();
		final int margin = 2 * ( BORDER + padding );
		int w = fixedWidth;
		if ( w == 0 ) {
			w = title == null ? 0 : font.stringWidth( title );
			for ( int i = 0; i < n; i++ ) {
				w = Math.max( w, itemWidth( (MenuItem)items.elementAt( i ), font ) );
			}
			// With padding 2 the margin is 8, so a widest text of 150 px gives 158; the width is
			// at least MIN_WIDTH (120) and at most the area width.
			w = Math.min( Math.max( w + margin, MIN_WIDTH ), areaW );
		}
		titleHeight = title == null ? 0 : font.lineHeight + padding;
		// itemY[i] is the top of item i measured from the first item, and itemY[n] is the height
		// of all the items. Each item is as high as its wrapped lines, its image or its first
		// icon, whichever is tallest, plus GAP.
		itemY = new int[n + 1];
		lines = new String[n][];
		for ( int i = 0; i < n; i++ ) {
			final MenuItem item = (MenuItem)items.elementAt( i );
			int h = font.lineHeight;
			if ( item.wrap ) {
				lines[i] = wrap( item.text, w - margin, font );
				h *= lines[i].length;
			}
			if ( item.image != null ) {
				h = Math.max( h, item.image.getHeight() );
			}
			if ( item.icons != null && item.icons.length > 0 ) {
				h = Math.max( h, item.icons[0].getHeight() );
			}
			itemY[i + 1] = itemY[i] + h + GAP;
		}
		// A fixed box keeps minHeight whatever its content; other boxes fit their content, title
		// and margins but are never lower than minHeight. Both kinds are capped at the area
		// height.
		int h = fixed ? minHeight : Math.max( minHeight, itemY[n] + titleHeight + margin );
		h = Math.min( h, areaH );
		width = w;
		height = h;
		// The anchor picks the point of the box at the position: HCENTER at x 120 with w 200 gives
		// x 20; the next lines then push the box back inside the area.
		x = posX - ( ( posAnchor & Graphics.HCENTER ) != 0 ? w / 2 : ( posAnchor & Graphics.RIGHT ) != 0 ? w : 0 );
		y = posY - ( ( posAnchor & Graphics.VCENTER ) != 0 ? h / 2 : ( posAnchor & Graphics.BOTTOM ) != 0 ? h : 0 );
		x = Math.max( areaX, Math.min( x, areaX + areaW - w ) );
		y = Math.max( areaY, Math.min( y, areaY + areaH - h ) );

		final int view = h - margin - titleHeight;
		if ( selected >= 0 ) {
			// Brings the selected item into view: with a view of 100 and the item spanning 150 to
			// 170, a scroll of 0 becomes 70.
			scroll = Math.min( scroll, itemY[selected] );
			scroll = Math.max( scroll, itemY[selected + 1] - view );
		}
		// Keeps the scroll between 0 and the end of the content; when all items fit in the view,
		// the scroll is 0.
		scroll = Math.max( 0, Math.min( scroll, itemY[n] - view ) );
	}

	private static int itemWidth( MenuItem item, TextRenderer font ) {
		int w = font.stringWidth( item.text );
		if ( item.image != null ) {
			w += item.image.getWidth() + GAP;
		}
		if ( item.labels != null ) {
			// Labels take two gaps plus the width of all of them joined by spaces.
			w += GAP * 2 + font.stringWidth( MenuStyle.join( item.labels ) );
		}
		for ( int i = 0; item.icons != null && i < item.icons.length; i++ ) {
			w += item.icons[i].getWidth() + 2;
		}
		return w;
	}

	// Breaks text into lines of at most width pixels at spaces and line breaks
	static String[] wrap( String s, int width, TextRenderer font ) {
		final Vector v = new Vector();
		String line = "";
		int i = 0;
		// The loop runs one step past the last character, so the final word is always placed:
		// "ab\n" gives "ab" and an empty line, and "" gives one empty line.
		while ( i <= s.length() ) {
			int end = i;
			while ( end < s.length() && s.charAt( end ) != ' ' && s.charAt( end ) != '\n' ) {
				end++;
			}
			final String word = s.substring( i, end );
			final String joined = line.length() == 0 ? word : line + ' ' + word;
			// A word that does not fit starts a new line, but a word wider than the width on its
			// own stays whole on its line.
			if ( line.length() > 0 && font.stringWidth( joined ) > width ) {
				v.addElement( line );
				line = word;
			} else {
				line = joined;
			}
			if ( end == s.length() || s.charAt( end ) == '\n' ) {
				v.addElement( line );
				line = "";
			}
			i = end + 1;
		}
		final String[] result = new String[v.size()];
		v.copyInto( result );
		return result;
	}

	public static void setArea( int x, int y, int w, int h ) {
		areaX = x;
		areaY = y;
		areaW = w;
		areaH = h;
		topY = y;
	}

	public static void animate( long ms ) {
		// A full slide of 240 px takes 250 ms: a 66 ms frame moves menus 63 px.
		final int step = (int)( ms * SLIDE / SLIDE_TIME );
		for ( int i = menus.size() - 1; i >= 0; i-- ) {
			final Menu menu = (Menu)menus.elementAt( i );
			// An open menu slides to 0; a closed menu slides out to the side opposite direction.
			// The loop runs backwards, so removing a menu does not skip the next one.
			final int target = menu.open ? 0 : -MenuStyle.direction * SLIDE;
			menu.offset = menu.offset < target ? Math.min( target, menu.offset + step ) : Math.max( target, menu.offset - step );
			if ( !menu.open && menu.offset == target ) {
				menus.removeElementAt( i );
			}
		}
	}

	public static void drawAll( Graphics g ) {
		for ( int i = 0; i < menus.size(); i++ ) {
			final Menu menu = (Menu)menus.elementAt( i );
			menu.style.paint( g, menu );
		}
	}

	/**
	 * True while any menu is listed, whether it is open, sliding in or sliding out.
	 */
	public static boolean isAnimating() { return !menus.isEmpty(); }
}
