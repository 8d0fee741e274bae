/**
 * Loads the game's resources and settings off the event thread, advancing the loading bar, then
 * opens the language menu on a first start or builds the menus.
 */
public final class ResourceLoader extends Thread {
	private final MainCanvas canvas;

	public ResourceLoader( MainCanvas canvas ) {
		this.canvas = canvas;
	}

	public void run() {
		MainCanvas.loadResources();
		MainCanvas.loadProgress = 8;

		MainCanvas.smallFont = new TextRenderer( "/fontsmall" );
		MainCanvas.normalStyle = new MenuStyle( 0x0B4F7A, 0xD0EDF8, 0x1A7FB8, false );
		MainCanvas.highlightStyle = new MenuStyle( 0x16324F, 0xFFFFFF, 0x2E6FA8, true );
		MainCanvas.loadProgress = 12;

		final boolean firstStart = RecordStorage.read( "SETTINGS" ) == null;
		MainCanvas.loadSettings();
		MainCanvas.loadProgress = 16;

		if ( firstStart && Locale.names.length > 1 ) {
			MainCanvas.setScreen( 15, false );
		} else {
			canvas.buildMenus();
		}
	}
}
