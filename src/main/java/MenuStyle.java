/*
 * Paints one menu box in its fill, border and selection colours. It draws an optional shadow, a
 * double border and a centred title with a rule below it. Then it draws the items, clipped to the
 * inside of the box and shifted up by the scroll. It reads the layout that Menu.refresh stores in
 * the menu: position, size, offset, itemY, lines and titleHeight. The static direction, shared by
 * all menus, sets the side they slide in from.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The look of a menu: box, title, items and the selected item pulsing with MainCanvas.pulseLevel.
 */
public final class MenuStyle {
	// 1 forward, -1 going back: the side menus slide from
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

	public final void paint( Graphics g, Menu menu ) {
		final TextRenderer font = MainCanvas.textRenderer;
		// The slide offset moves the box only sideways; y stays put.
		final int x = menu.x + menu.offset;
		final int y = menu.y;
		final int w = menu.width;
		final int h = menu.height;
		final int m = Menu.BORDER + menu.padding;
		if ( shadow ) {
			g.setColor( 0 );
			g.fillRect( x + 3, y + 3, w, h );
		}
		g.setColor( fill );
		g.fillRect( x, y, w, h );
		g.setColor( border );
		// Two nested one-pixel rectangles make the two-pixel border that matches Menu.BORDER.
		g.drawRect( x, y, w - 1, h - 1 );
		g.drawRect( x + 1, y + 1, w - 3, h - 3 );

		int top = y + m;
		if ( menu.title != null ) {
			font.drawString( g, menu.title, x + w / 2, top, Graphics.TOP | Graphics.HCENTER );
			top += menu.titleHeight;
			g.setColor( border );
			// The rule sits inside the title's padding: with padding 4 it lies 3 px above the top
			// of the items.
			g.drawLine( x + m, top - menu.padding / 2 - 1, x + w - m, top - menu.padding / 2 - 1 );
		}
		final int left = x + m;
		final int right = x + w - m;
		final int centre = x + w / 2;
		final boolean leftAligned = menu.anchor == Graphics.LEFT;

		// The clip is saved here and restored at the end, so drawing after this menu is not cut to
		// its box.
		final int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// Items scrolled above the title or below the bottom margin are cut off by this clip.
		g.clipRect( x + Menu.BORDER, top, w - 2 * Menu.BORDER, y + h - m - top );
		for ( int i = 0; i < menu.items.size(); i++ ) {
			final MenuItem item = (MenuItem)menu.items.elementAt( i );
			final int iy = top + menu.itemY[i] - menu.scroll;
			final int ih = menu.itemY[i + 1] - menu.itemY[i];
			if ( item.wrap ) {
				for ( int k = 0; k < menu.lines[i].length; k++ ) {
					font.drawString( g, menu.lines[i][k], leftAligned ? left : centre, iy + Menu.GAP / 2 + k * font.lineHeight,
							Graphics.TOP | ( leftAligned ? Graphics.LEFT : Graphics.HCENTER ) );
				}
				continue;
			}
			final int my = iy + ih / 2;
			// The selected row is filled across the inside of the border; with select 0x204060 and
			// pulse level 2 the fill is 0x406080.
			if ( i == menu.getSelectedIndex() ) {
				// Each pulse level lightens the colour
				g.setColor( select + MainCanvas.pulseLevel * 0x101010 );
				g.fillRect( x + Menu.BORDER + 1, iy, w - 2 * Menu.BORDER - 2, ih );
			}
			int tx = left;
			if ( item.image != null ) {
				g.drawImage( item.image, left, my, Graphics.LEFT | Graphics.VCENTER );
				tx += item.image.getWidth() + Menu.GAP;
			}
			String text = item.text;
			if ( item.labels != null ) {
				final String label = join( item.labels );
				// Layout 1 draws the labels right-aligned at the right edge; any other layout adds
				// them after the text.
				if ( item.layout == 1 ) {
					font.drawString( g, label, right, my, Graphics.RIGHT | Graphics.VCENTER );
				} else {
					text += ' ' + label;
				}
			}
			final Image[] icons = item.icons == null ? new Image[0] : item.icons;
			// A centred row centres its text and icons together: text 60 px wide and one 10 px
			// icon give 72 px, so tx is centre - 36.
			if ( !leftAligned && item.image == null && item.layout != 1 ) {
				int iw = font.stringWidth( text );
				for ( int k = 0; k < icons.length; k++ ) {
					iw += icons[k].getWidth() + 2;
				}
				tx = centre - iw / 2;
			}
			font.drawString( g, text, tx, my, Graphics.LEFT | Graphics.VCENTER );
			tx += font.stringWidth( text ) + 2;
			for ( int k = 0; k < icons.length; k++ ) {
				g.drawImage( icons[k], tx, my, Graphics.LEFT | Graphics.VCENTER );
				tx += icons[k].getWidth() + 2;
			}
		}
		g.setClip( cx, cy, cw, ch );
	}

	// The labels of an item separated by spaces
	static String join( String[] labels ) {
		String s = "";
		for ( int i = 0; i < labels.length; i++ ) {
			if ( labels[i] != null ) {
				// Null labels are skipped, so {"a", null, "b"} gives "a b".
				s += ( s.length() == 0 ? "" : " " ) + labels[i];
			}
		}
		return s;
	}
}
