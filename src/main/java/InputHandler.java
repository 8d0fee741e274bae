import javax.microedition.lcdui.Canvas;

public final class InputHandler {
	public static String[] charsetLabels;

	public static void init( Canvas canvas ) { }

	public static void onKeyPressed( int keyCode ) { }

	public static void onKeyReleased( int keyCode ) { }

	public static boolean isPressed( int action ) { return false; }

	public static boolean wasPressed( int action ) { return isPressed( action ); }

	public static boolean isHeld( int action ) { return false; }

	public static boolean anyKeyPressed() { return false; }

	public static void clear() { }

	public static void startEditing( String text, int maxLength, int charset ) { }

	public static boolean handleTextInput( long elapsed ) { return false; }

	public static String getText() { return null; }

	public static String getDisplayText() { return null; }

	public static String getPendingChar() { return null; }

	public static int getCharsetIndex() { return 0; }
}
