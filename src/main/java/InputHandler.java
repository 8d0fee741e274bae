import javax.microedition.lcdui.Canvas;

/**
 * Keys as actions (0 left, 1 right, 2 up, 3 down, 4 fire, 9 left soft key, 10 right soft key) and
 * the multi-tap text entry of names.
 */
public final class InputHandler {
	public static String[] charsetLabels;

	// Letters of the digit keys; the last one is the digit itself
	private static final String[] KEYS = { " 0", ".-'1", "abc2", "def3", "ghi4", "jkl5", "mno\u00f16", "pqrs7", "tuv8", "wxyz9" };
	// Charsets: 0 capital at a word start, 1 lower case, 2 upper case, 3 digits
	private static final int CHARSET_DIGITS = 3;
	// A pending character is committed after this many ms without a key
	private static final int COMMIT_TIME = 1000;

	private static Canvas canvas;
	// What the frame sees was pressed before the last clear; presses during a frame wait in next
	private static int pressed, held, next;
	private static boolean anyPressed, anyNext;
	// Digit and # keys of the frame, and those waiting for the next
	private static final StringBuffer typed = new StringBuffer(), typedNext = new StringBuffer();

	private static final StringBuffer text = new StringBuffer();
	private static int maxLength, charsets, charset;
	private static int pendingKey = -1, pendingIndex;
	private static long pendingTime;

	public static void init( Canvas canvas ) { InputHandler.canvas = canvas; }

	private static int toAction( int keyCode ) {
		if ( keyCode == -6 ) { return 9; }
		if ( keyCode == -7 ) { return 10; }
		switch ( canvas.getGameAction( keyCode ) ) {
			case Canvas.LEFT: return 0;
			case Canvas.RIGHT: return 1;
			case Canvas.UP: return 2;
			case Canvas.DOWN: return 3;
			case Canvas.FIRE: return 4;
		}
		return -1;
	}

	public static synchronized void onKeyPressed( int keyCode ) {
		final int action = toAction( keyCode );
		if ( action >= 0 ) {
			next |= 1 << action;
			held |= 1 << action;
		}
		if ( keyCode >= '0' && keyCode <= '9' || keyCode == '#' ) {
			typedNext.append( (char)keyCode );
		}
		anyNext = true;
	}

	public static synchronized void onKeyReleased( int keyCode ) {
		final int action = toAction( keyCode );
		if ( action >= 0 ) {
			held &= ~( 1 << action );
		}
	}

	public static boolean isPressed( int action ) { return ( pressed & 1 << action ) != 0; }

	public static boolean wasPressed( int action ) { return isPressed( action ); }

	public static boolean isHeld( int action ) { return ( held & 1 << action ) != 0; }

	public static boolean anyKeyPressed() { return anyPressed; }

	public static synchronized void clear() {
		pressed = next;
		next = 0;
		anyPressed = anyNext;
		anyNext = false;
		typed.setLength( 0 );
		typed.append( typedNext );
		typedNext.setLength( 0 );
	}

	/**
	 * Starts editing text of at most maxLength characters; # steps through the first count
	 * charsets.
	 */
	public static void startEditing( String s, int maxLength, int count ) {
		text.setLength( 0 );
		text.append( s.length() > maxLength ? s.substring( 0, maxLength ) : s );
		InputHandler.maxLength = maxLength;
		charsets = count;
		charset = 0;
		pendingKey = -1;
		charsetLabels = Locale.getArray( 25 );
	}

	/**
	 * Returns true when a key of this frame was used for the text.
	 */
	public static synchronized boolean handleTextInput( long elapsed ) {
		boolean used = typed.length() > 0;
		pendingTime += elapsed;
		if ( pendingTime >= COMMIT_TIME ) {
			commit();
		}
		for ( int i = 0; i < typed.length(); i++ ) {
			final int key = typed.charAt( i ) - '0';
			if ( key < 0 ) {
				commit();
				charset = ( charset + 1 ) % charsets;
			} else if ( key == pendingKey ) {
				pendingIndex = ( pendingIndex + 1 ) % KEYS[key].length();
			} else {
				commit();
				if ( text.length() < maxLength ) {
					pendingKey = key;
					pendingIndex = 0;
					if ( charset == CHARSET_DIGITS ) {
						commit();
					}
				}
			}
			pendingTime = 0;
		}
		typed.setLength( 0 );

		if ( isPressed( 10 ) ) {
			// Delete the pending character, else the last one
			if ( pendingKey >= 0 ) {
				pendingKey = -1;
			} else if ( text.length() > 0 ) {
				text.setLength( text.length() - 1 );
			}
			used = true;
		} else if ( pendingKey >= 0 && ( isPressed( 4 ) || isPressed( 9 ) ) ) {
			commit();
			used = true;
		}
		return used;
	}

	private static char pendingChar() {
		final String letters = KEYS[pendingKey];
		if ( charset == CHARSET_DIGITS ) {
			return letters.charAt( letters.length() - 1 );
		}
		final char c = letters.charAt( pendingIndex );
		if ( charset == 2 || charset == 0 && ( text.length() == 0 || text.charAt( text.length() - 1 ) == ' ' ) ) {
			return Character.toUpperCase( c );
		}
		return c;
	}

	private static void commit() {
		if ( pendingKey >= 0 ) {
			text.append( pendingChar() );
			pendingKey = -1;
		}
	}

	public static String getText() {
		final String pending = getPendingChar();
		return pending == null ? text.toString() : text.toString() + pending;
	}

	public static String getDisplayText() { return text.toString(); }

	public static String getPendingChar() { return pendingKey < 0 ? null : String.valueOf( pendingChar() ); }

	public static int getCharsetIndex() { return charset; }
}
