/*
 * Keeps one static result table of a finished match, sorted by fish, and draws it in a framed box
 * with a portrait, name and fish count on each row. The table and the unlock flag outlive the
 * screen: setTeam fills them, reset empties them, and load and save carry them in the same field
 * order. show clears done, update sets it on key 10, and the caller reads it through isDone to
 * know when to leave.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The records screen (screen 12): the result table of the last won match
public final class CharacterScreen {
	// Character 8 is unlocked by a won match that included it
	static boolean unlocked = false;
	// The table, best first: character, name and fish of each player
	private static int levels[] = new int[0], fish[] = new int[0];
	private static String names[] = new String[0];
	private final TextRenderer font, smallFont;
	private boolean done;

	public CharacterScreen( TextRenderer font, TextRenderer smallFont ) {
		this.font = font;
		this.smallFont = smallFont;
	}

	public final void show() {
		done = false;
		MainCanvas.setSlots( -1, 2 );
	}

	public final void update() {
		if ( InputHandler.isPressed( 10 ) ) { done = true; }
	}

	public final void paint() {
		final Graphics g = MainCanvas.currentGraphics;
		// Rows are at least 26 pixels high and grow with the font.
		final int rowH = Math.max( 26, font.lineHeight + 4 );
		final int top = 40;
		// Rows start below the small header line; with a small font 12 high, y begins at 40 + 12 +
		// 4 = 56.
		int y = top + smallFont.lineHeight + 4;
		// With 3 rows of 26 and that header, h = 3 * 26 + 16 + 8 = 102; an empty table still gets
		// one row, so the empty message has room.
		final int h = Math.max( 1, names.length ) * rowH + y - top + 8;
		g.setColor( 0x0B4D78 );
		g.fillRect( 10, top, 220, h );
		g.setColor( 0xD0EDF8 );
		g.drawRect( 10, top, 220, h );
		font.drawString( g, Locale.get( 45 ), 120, top - 4, Graphics.BOTTOM | Graphics.HCENTER );
		if ( names.length == 0 ) {
			// The empty message is centred in that single row, and nothing else is drawn.
			smallFont.drawString( g, Locale.get( 46 ), 120, y + rowH / 2, Graphics.VCENTER | Graphics.HCENTER );
			return;
		}
		// The header sits right-aligned at x 222, the same edge as the fish column below it.
		smallFont.drawString( g, Locale.get( 47 ), 222, top + 4, Graphics.TOP | Graphics.RIGHT );
		for ( int i = 0; i < names.length; i++ ) {
			final int cy = y + rowH / 2;
			g.drawImage( MainCanvas.getPortrait( levels[i], false ), 30, cy, Graphics.HCENTER | Graphics.VCENTER );
			font.drawString( g, names[i], 50, cy, Graphics.VCENTER | Graphics.LEFT );
			font.drawString( g, String.valueOf( fish[i] ), 222, cy, Graphics.VCENTER | Graphics.RIGHT );
			y += rowH;
		}
	}

	public final boolean isDone() { return done; }

	public final void setTeam( Penguin[] members ) {
		final int n = members.length;
		levels = new int[n];	fish = new int[n];	names = new String[n];
		for ( int i = 0; i < n; i++ ) {
			final Penguin p = members[i];
			if ( p.getLevel() == 8 ) { unlocked = true; }
			// Insert in order of fish, most first
			int j = i;
			// The strict comparison keeps ties in arrival order: fish 5, 9, 5 become 9, 5, 5 with
			// the first 5 before the second.
			for ( ; j > 0 && fish[j - 1] < p.getFish(); j-- ) {
				levels[j] = levels[j - 1];	fish[j] = fish[j - 1];	names[j] = names[j - 1];
			}
			levels[j] = p.getLevel();	fish[j] = p.getFish();	names[j] = p.getName();
		}
	}

	public static void reset() {
		unlocked = false;
		levels = new int[0];	fish = new int[0];	names = new String[0];
	}

	public static void load( DataInputStream dis ) throws IOException {
		unlocked = dis.readBoolean();
		// The count is one byte, and each entry is read in the order save writes it: character,
		// name, then fish as a short.
		final int n = dis.readByte();
		levels = new int[n];	fish = new int[n];	names = new String[n];
		for ( int i = 0; i < n; i++ ) {
			levels[i] = dis.readByte();	names[i] = dis.readUTF();	fish[i] = dis.readShort();
		}
	}

	public static void save( DataOutputStream dos ) throws IOException {
		dos.writeBoolean( unlocked );
		dos.writeByte( names.length );
		for ( int i = 0; i < names.length; i++ ) {
			dos.writeByte( levels[i] );	dos.writeUTF( names[i] );	dos.writeShort( fish[i] );
		}
	}
}
