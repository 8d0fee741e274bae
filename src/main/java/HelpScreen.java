// The help screen (screen 8): pages on how to play, turned with up/down
public final class HelpScreen {
	// The pages are texts 38 to 42
	private static final int FIRST_PAGE = 38, PAGES = 5;
	private Menu menu;
	private int page;
	private boolean done;

	public final void show() {
		done = false;
		page = 0;
		// createBox makes a fixed-size box, so the height does not grow with the page text; it is
		// 308 less the height of GUI image 5, so a 20 pixel image gives 288.
		menu = Menu.createBox( null, 10, 8, 220, 308 - MainCanvas.getGuiImage( 5 ).getHeight(), MainCanvas.normalStyle );
		menu.padding = 4;
		// 4 is Graphics.LEFT, which MenuStyle.paint takes as left-aligned text instead of centred
		// lines.
		menu.anchor = 4;
		showPage();
		menu.open();
		MainCanvas.setSlots( -1, 2 );
	}

	private void showPage() {
		// Format 44 gets the page number counted from 1 and the page count, for example {"3","5"}
		// on the third page.
		menu.title = Locale.format( 44, new String[]{ String.valueOf( page + 1 ), String.valueOf( PAGES ) } );
		// clear also resets the scroll, so every page starts at its top.
		menu.clear();
		menu.add( MenuItem.createText( Locale.get( FIRST_PAGE + page ) ) );
		menu.refresh();
	}

	public final void update() {
		// Up and down stop at the first and last page instead of wrapping around.
		if ( InputHandler.isPressed( 10 ) ) {
			menu.close();
			done = true;
		} else if ( InputHandler.isPressed( 2 ) && page > 0 ) {
			page--;	showPage();
		} else if ( InputHandler.isPressed( 3 ) && page < PAGES - 1 ) {
			page++;	showPage();
		}
	}

	public final boolean isDone() { return done; }
}
