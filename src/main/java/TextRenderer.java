import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the platform font. The resource holds one line: Font size, Font style and the colour in
 * hex, for example "0 1 ffffff".
 */
public final class TextRenderer {
	public int lineHeight;
	public int height;
	public int cursorInset;

	private final Font font;
	private final int colour;

	public TextRenderer( String resource ) {
		final String s;
		try {
			final InputStream in = getClass().getResourceAsStream( resource );
			final byte[] data = new byte[64];
			final int length = in.read( data );
			in.close();
			s = new String( data, 0, length ).trim();
		} catch ( IOException e ) {
			throw new GameException( "error loading font " + resource );
		}
		final int a = s.indexOf( ' ' );
		final int b = s.lastIndexOf( ' ' );

		font = Font.getFont( Font.FACE_PROPORTIONAL, Integer.parseInt( s.substring( a + 1, b ).trim() ),
				Integer.parseInt( s.substring( 0, a ) ) );
		colour = Integer.parseInt( s.substring( b + 1 ), 16 );
		height = font.getHeight();
		lineHeight = height + 1;
	}

	public final void drawString( Graphics g, String s, int x, int y, int anchor ) {
		// Graphics.drawString has no VCENTER: the text is centred on y from its top
		if ( ( anchor & Graphics.VCENTER ) != 0 ) {
			anchor ^= Graphics.VCENTER | Graphics.TOP;
			y -= height / 2;
		}
		if ( ( anchor & ( Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE ) ) == 0 ) {
			anchor |= Graphics.TOP;
		}
		if ( ( anchor & ( Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER ) ) == 0 ) {
			anchor |= Graphics.LEFT;
		}
		g.setFont( font );
		g.setColor( colour );
		g.drawString( s, x, y, anchor );
	}

	public final int stringWidth( String s ) { return font.stringWidth( s ); }

	public final int charWidth( char c ) { return font.charWidth( c ); }
}
