import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board view: where cells and penguins are on the screen, the penguin sprites and whether the
 * cursor is shown. sequences are the title's animations as rows of zoom sprite indices, three rows
 * each from row 0, 3, ... 15: penguin frames, the same backwards, and the foam (sprites 35-39).
 */
public final class Animation {
	public static int[][] sequences = {
		{ 0, 1, 2, 3, 4, 5, 6 }, { 6, 5, 4, 3, 2, 1, 0 }, { 35, 36, 37, 38, 39, 38, 37 },
		{ 7, 8, 9, 10, 11 }, { 11, 10, 9, 8, 7 }, { 35, 36, 37, 36, 35 },
		{ 12, 13, 14, 15, 16, 17 }, { 17, 16, 15, 14, 13, 12 }, { 36, 37, 38, 39, 38, 37 },
		{ 18, 19, 20, 21 }, { 21, 20, 19, 18 }, { 37, 38, 39, 38 },
		{ 22, 23, 24, 25, 26, 27, 28, 29 }, { 29, 28, 27, 26, 25, 24, 23, 22 }, { 35, 36, 37, 38, 39, 38, 37, 36 },
		{ 30, 31, 32, 33, 34 }, { 34, 33, 32, 31, 30 }, { 39, 38, 37, 36, 35 } };

	final int w, h, step;
	private final int x0, y0;
	boolean active;

	// Fits rows of tiles between the top bar and the soft-key pad, rows overlapping by a quarter
	Animation( int rows ) {
		final Image tile = MainCanvas.getTileImage( 0, 0 );
		w = tile.getWidth();
		h = tile.getHeight();
		final int top = MainCanvas.getGuiImage( 4 ).getHeight(), bottom = 320 - MainCanvas.getGuiImage( 5 ).getHeight();
		step = Math.min( h * 3 / 4, ( bottom - top - h ) / ( rows - 1 ) );
		x0 = ( 240 - Team.cols * w - w / 2 ) / 2;
		y0 = top + ( bottom - top - ( rows - 1 ) * step - h ) / 2;
	}

	// The centre of a cell
	public final int toScreenX( int row, int col ) { return x0 + col * w + ( row & 1 ) * w / 2 + w / 2; }

	// Where a penguin on the row stands, three quarters down its cell
	public final int toScreenY( int row ) { return y0 + row * step + h * 3 / 4; }

	// The board is seen from above
	public final boolean isFlat() { return true; }

	public final int getTileHeight() { return h; }

	public final Image getFrame( int a, int image, int b, int team ) { return MainCanvas.zoomSprites[image]; }

	public final void drawImage( Image img, int x, int y, int anchor ) { MainCanvas.currentGraphics.drawImage( img, x, y, anchor ); }

	public final void setActive( boolean active ) { this.active = active; }

	// Sprites stand on their feet
	public static int getAnchor( int image ) { return Graphics.BOTTOM | Graphics.HCENTER; }

	public static void drawTransformed( Image img, int x, int y, int transform ) {
		MainCanvas.currentGraphics.drawRegion( img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.BOTTOM | Graphics.HCENTER );
	}
}
