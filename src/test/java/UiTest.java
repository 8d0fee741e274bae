import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Typing a player's name, and the rules of the name entry and of menu selection under it.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class UiTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startAtMainMenu( "" );
	}

	@Test
	public void test1TypeAPlayersName() throws Exception {
		Phone.key( Phone.FIRE );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 6 ) );
		Phone.keys( Phone.DOWN, 2 );
		Phone.key( Phone.FIRE );
		Phone.key( Phone.FIRE );
		assertEquals( "Player 1", InputHandler.getDisplayText() );
		Phone.keys( Phone.SOFT_RIGHT, 8 );

		// Multi-tap: 4 4 is h, a capital at the start; right soft key drops a pending letter first
		Phone.keys( '4', 2 );
		Phone.key( '2' );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.keys( '2', 3 );
		assertEquals( "H", InputHandler.getDisplayText() );
		assertEquals( "c", InputHandler.getPendingChar() );
		// # commits and changes to upper case
		Phone.keys( '#', 2 );
		Phone.key( '9' );
		// The first fire takes the pending letter, the second confirms
		Phone.key( Phone.FIRE );
		assertEquals( 6, MainCanvas.screenId );
		assertEquals( "HcW", InputHandler.getDisplayText() );
		Phone.key( Phone.FIRE );
		Thread.sleep( 200 );
		assertEquals( "HcW", SettingsMenu.getSlotNames()[0] );

		Phone.key( Phone.SOFT_RIGHT );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );
	}

	// Keys are pressed, reach the frame and are used under the input lock, so the game loop
	// clears none in between
	private static boolean type( int key, long elapsed ) {
		synchronized ( InputHandler.class ) {
			InputHandler.onKeyPressed( key );
			InputHandler.onKeyReleased( key );
			InputHandler.clear();
			final boolean used = InputHandler.handleTextInput( elapsed );
			InputHandler.clear();
			return used;
		}
	}

	@Test
	public void test2NameEntryCommitsAfterAPauseAndKeepsItsLength() throws Exception {
		InputHandler.startEditing( "Abcdefg", 8, 4 );
		assertTrue( type( '0', 0 ) );
		assertTrue( type( '0', 0 ) );
		// Digits and space are two taps apart on 0; a pause commits
		assertEquals( "0", InputHandler.getPendingChar() );
		assertFalse( InputHandler.handleTextInput( 1000 ) );
		assertNull( InputHandler.getPendingChar() );
		assertEquals( "Abcdefg0", InputHandler.getText() );
		assertTrue( type( '5', 0 ) );
		assertNull( InputHandler.getPendingChar() );

		InputHandler.startEditing( "Ab", 8, 4 );
		type( '0', 0 );
		type( '5', 500 );
		// After a space the next word starts with a capital; the digit charset types at once
		assertEquals( "Ab J", InputHandler.getText() );
		type( '#', 0 );
		type( '#', 0 );
		type( '#', 0 );
		assertEquals( "123", InputHandler.charsetLabels[InputHandler.getCharsetIndex()] );
		type( '7', 0 );
		type( '7', 0 );
		assertEquals( "Ab J77", InputHandler.getText() );
		type( '#', 0 );
		assertEquals( 0, InputHandler.getCharsetIndex() );
	}

	private static boolean press( int key, Menu menu ) {
		synchronized ( InputHandler.class ) {
			InputHandler.onKeyPressed( key );
			InputHandler.onKeyReleased( key );
			InputHandler.clear();
			final boolean chosen = menu.update();
			InputHandler.clear();
			return chosen;
		}
	}

	@Test
	public void test3MenuSelectionSkipsDisabledItemsAndStopsAtTheEnds() throws Exception {
		// On the About screen these keys do nothing else
		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 9 ) );

		final Menu menu = new Menu( null, 120, 160, 3, MainCanvas.normalStyle );
		final MenuItem text = MenuItem.createText( "text" ), a = MenuItem.create( null, "a" ),
				off = MenuItem.create( null, "off" ), b = MenuItem.create( null, "b" );
		off.enabled = false;
		menu.add( text );
		assertNull( menu.getSelected() );
		assertFalse( press( Phone.FIRE, menu ) );
		menu.add( a );
		menu.add( off );
		menu.add( b );
		assertSame( a, menu.getSelected() );
		assertFalse( press( Phone.DOWN, menu ) );
		assertSame( b, menu.getSelected() );
		press( Phone.DOWN, menu );
		assertEquals( 3, menu.getSelectedIndex() );
		press( Phone.UP, menu );
		press( Phone.UP, menu );
		assertSame( a, menu.getSelected() );

		menu.insert( MenuItem.create( null, "new" ), 0 );
		assertSame( a, menu.getSelected() );
		// Removing the selected item leaves an enabled one selected
		menu.remove( a );
		assertTrue( menu.getSelected().enabled );
		assertTrue( press( Phone.SOFT_LEFT, menu ) );
	}
}
