import javax.microedition.lcdui.Image;

public final class Animation {
	public static int[][] sequences = new int[18][1];

	public final int toScreenX( int row, int col ) { return 0; }

	public final int toScreenY( int row ) { return 0; }

	public final boolean isFlat() { return true; }

	public final int getTileHeight() { return 0; }

	public final Image getFrame( int a, int image, int b, int team ) { return null; }

	public final void drawImage( Image img, int x, int y, int anchor ) { }

	public final void setActive( boolean active ) { }

	public static int getAnchor( int image ) { return 0; }

	public static void drawTransformed( Image img, int x, int y, int transform ) { }
}
