/*
 * Shows four options and a start item in a menu, stepping each option through its list of labels
 * with the left and right keys or by confirming it. The chosen values are static, so the getters
 * serve the game after the screen closes, and load and save carry them as four bytes. The right
 * soft key goes back to screen 6, and the start item calls MainCanvas.startGame.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The game options before a new game (screen 7)
public final class GameSettings {
	// Option values: difficulty, board, automatic placement, first player (0 = random, else slot + 1)
	private static int values[] = new int[4];
	private final Menu menu;
	private final MenuItem optionItems[] = new MenuItem[4];
	private final MenuItem startItem;
	private final String choices[][] = new String[4][];

	public GameSettings( MenuStyle style ) {
		menu = new Menu( Locale.get( 30 ), 120, 160, Graphics.HCENTER | Graphics.VCENTER, style );
		menu.padding = 4;
		for ( int i = 0; i < 4; i++ ) {
			// Each option has one label slot, filled by change with its current value.
			optionItems[i] = MenuItem.create( Locale.get( 31 + i ), new String[1] );
			optionItems[i].layout = 1;
			menu.add( optionItems[i] );
			// The first three lists come from locale arrays; the fourth is built in show from the
			// slot names.
			if ( i < 3 ) { choices[i] = Locale.getArray( 31 + i ); }
		}
		startItem = MenuItem.create( null, Locale.get( 126 ) );
		menu.add( startItem );
	}

	public final void show( String[] slotNames ) {
		// Value 0 is the random label and value k is slot k - 1, which is what getStartPenguin
		// returns, -1 for random.
		final String first[] = new String[slotNames.length + 1];
		first[0] = Locale.get( 35 );
		System.arraycopy( slotNames, 0, first, 1, slotNames.length );
		choices[3] = first;
		// The slots may have changed since the last game
		if ( values[3] >= first.length ) { values[3] = 0; }
		// A step of 0 only writes every current label into the menu.
		for ( int i = 0; i < 4; i++ ) { change( i, 0 ); }
		menu.select( 0 );
		menu.open();
		MainCanvas.setSlots( 5, 2 );
	}

	// Moves option i by step, wrapping, and shows its value
	private void change( int i, int step ) {
		final int n = choices[i].length;
		// Adding n keeps a backward step from going negative: with 3 choices, 0 stepped by -1
		// gives (0 - 1 + 3) % 3 = 2.
		values[i] = ( values[i] + step + n ) % n;
		optionItems[i].labels[0] = choices[i][values[i]];
		menu.refresh();
	}

	public final void update() {
		if ( InputHandler.isPressed( 10 ) ) {
			menu.close();
			MainCanvas.setScreen( 6, true );
			return;
		}
		final int index = menu.getSelectedIndex();
		// Left and right step the selected option; confirming an option steps it forward, and
		// confirming start begins the game.
		if ( index < 4 && ( InputHandler.isPressed( 0 ) || InputHandler.isPressed( 1 ) ) ) {
			change( index, InputHandler.isPressed( 0 ) ? -1 : 1 );
		} else if ( menu.update() ) {
			if ( menu.getSelected() == startItem ) {
				menu.close();
				MainCanvas.startGame();
				return;
			}
			change( index, 1 );
		}
		MainCanvas.setTopSlot( menu.getSelected() == startItem ? 0 : 5 );
	}

	public final void paint() {
		// The menu itself is drawn by Menu.drawAll
	}

	public static int getDifficulty() { return values[0]; }

	public static int getLevel() { return values[1]; }

	public static boolean isAutoBattle() { return values[2] == 1; }

	public static int getStartPenguin() { return values[3] - 1; }

	public static void reset() {
		values[0] = 0;	values[1] = 0;
		values[2] = 0;	values[3] = 0;
	}

	public static void load( DataInputStream dis ) throws IOException {
		// Exactly four bytes are read, in the order save writes them.
		for ( int i = 0; i < values.length; i++ ) { values[i] = dis.readByte(); }
	}

	public static void save( DataOutputStream dos ) throws IOException {
		for ( int i = 0; i < values.length; i++ ) { dos.writeByte( values[i] ); }
	}
}
