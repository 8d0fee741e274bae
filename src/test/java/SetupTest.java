/*
 * Drives setting up a new game: the options menu with and without a saved game, the player slots,
 * and the profile with its character and name. The tests share one game and run in name order,
 * each starting on the screen the previous one left: test1 ends on the slot list (screen 6), test2
 * ends on the options menu (screen 4), and test6 checks what test2 and test5 set. state reads
 * SettingsMenu's private state through the profileView field, and savedGame feeds GameSession a
 * saved game so the options menu changes its first item.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Setting up a new game: the options menu, the player slots and the profile, driven by keys.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class SetupTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startAtMainMenu( "" );
	}

	// SettingsMenu's state: 0 list, 2 slot type, 3 preset, 4 character, 5 name, 6 and 7 profile
	private static int state() throws Exception {
		final Field f = SettingsMenu.class.getDeclaredField( "state" );
		f.setAccessible( true );
		// The SettingsMenu instance is the one MainCanvas keeps in its private static profileView.
		return f.getInt( Phone.field( "profileView" ) );
	}

	private static Object firstOption() throws Exception {
		// The first options item is newGameItem without a saved game and loadItem with one.
		return ( (Menu)Phone.field( "optionsMenu" ) ).items.elementAt( 0 );
	}

	private static void savedGame( int length ) throws Exception {
		// Three bytes with the given length in the middle: length 1 makes the options menu offer
		// continue first, and test1 ends with 0 so later tests see no saved game.
		GameSession.load( new DataInputStream( new ByteArrayInputStream( new byte[]{ 0, (byte)length, 7 } ) ) );
	}

	@Test
	public void test1OptionsMenuWithContinueOnlyForASavedGameAndTheWarning() throws Exception {
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 4 ) );
		assertSame( Phone.field( "newGameItem" ), firstOption() );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 6 ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 4 ) );

		savedGame( 1 );
		// Back to the main menu and in again, so the options menu is rebuilt with the loaded game.
		Phone.key( Phone.SOFT_RIGHT );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 4 ) );
		assertSame( Phone.field( "loadItem" ), firstOption() );
		// The second item, new game, goes to the warning on screen 5 while a game is saved; back
		// returns to 4, and fire on the warning goes on to the slots.
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 5 ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 4 ) );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 5 ) );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 6 ) );
		savedGame( 0 );
	}

	@Test
	public void test2PlayerSlotsTypesCharactersAndStart() throws Exception {
		// Slot 1 goes straight to its character; character 8 is refused while locked
		Phone.keys( Phone.DOWN, 2 );
		Phone.key( Phone.FIRE );
		assertEquals( 4, state() );
		// Four steps right reach character 8, refused with a message; fire only dismisses it and
		// leaves the character step open.
		Phone.keys( Phone.RIGHT, 4 );
		Phone.key( Phone.FIRE );
		assertNotNull( Phone.field( "messageDialog" ) );
		Phone.key( Phone.FIRE );
		assertEquals( 4, state() );
		// One step left is character 7, kept after the name step as the default icon.
		Phone.key( Phone.LEFT );
		Phone.key( Phone.FIRE );
		assertEquals( 5, state() );
		Phone.key( Phone.FIRE );
		assertEquals( 0, state() );
		assertEquals( 7, SettingsMenu.getDefaultIcon() );

		// Slot 2 cycles player, Bluetooth, computer; Start refuses Bluetooth while it is off
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertEquals( 2, state() );
		// After two steps right the slot's state is 2, and Start, three up, refuses it with a
		// message and stays on screen 6.
		Phone.keys( Phone.RIGHT, 2 );
		Phone.key( Phone.FIRE );
		assertEquals( 0, state() );
		assertEquals( 2, SettingsMenu.getTeam()[1].getState() );
		Phone.keys( Phone.UP, 3 );
		Phone.key( Phone.FIRE );
		assertNotNull( Phone.field( "messageDialog" ) );
		Phone.key( Phone.FIRE );
		assertEquals( 6, MainCanvas.screenId );

		// Back to a computer: its opponent is picked with the strength marks, 8 refused
		Phone.keys( Phone.DOWN, 3 );
		Phone.key( Phone.FIRE );
		Phone.key( Phone.RIGHT );
		Phone.key( Phone.FIRE );
		assertEquals( 3, state() );
		Phone.key( Phone.LEFT );
		Phone.key( Phone.FIRE );
		assertNotNull( Phone.field( "messageDialog" ) );
		Phone.key( Phone.FIRE );
		Phone.keys( Phone.RIGHT, 3 );
		Phone.key( Phone.FIRE );
		assertEquals( 0, state() );
		assertEquals( 1, SettingsMenu.getTeam()[1].getState() );
		assertEquals( 2, SettingsMenu.getTeam()[1].getLevel() );

		// Slot 3 has none as well: left from none is computer, right wraps to player
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		// The team length changes as the keys move, before any fire: two slots plus slot 3 once it
		// is not none.
		Phone.key( Phone.LEFT );
		assertEquals( 3, SettingsMenu.getTeam().length );
		Phone.key( Phone.RIGHT );
		Phone.key( Phone.RIGHT );
		assertEquals( 3, SettingsMenu.getTeam().length );
		Phone.key( Phone.LEFT );
		// One left from player is none again, and fire keeps it, so only two penguins remain.
		Phone.key( Phone.FIRE );
		assertEquals( 2, SettingsMenu.getTeam().length );

		final Penguin[] team = SettingsMenu.getTeam();
		final String[] names = SettingsMenu.getSlotNames();
		// Each slot name belongs to the penguin at the same index of the team.
		for ( int i = 0; i < team.length; ++i ) {
			assertEquals( names[i], team[i].getName() );
		}

		// Four up is Start, which now opens screen 7; two backs return to the options menu for
		// test5.
		Phone.keys( Phone.UP, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 7 ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 6 ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 4 ) );
	}

	@Test
	public void test5ProfileCharacterThenNameThenTheJoinScreen() throws Exception {
		// The item below new game opens the profile on screen 16 at its character step (state 6);
		// one right and fire choose icon 1 and move to the name step.
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 16 ) );
		assertEquals( 6, state() );
		Phone.key( Phone.RIGHT );
		Phone.key( Phone.FIRE );
		assertEquals( 7, state() );

		// An empty name is refused
		Phone.key( Phone.FIRE );
		assertNotNull( Phone.field( "messageDialog" ) );
		Phone.key( Phone.FIRE );
		// One tap on 2 types a capital A at the start; the 1.2 s pause commits the pending letter
		// before fire confirms.
		Phone.key( '2' );
		Thread.sleep( 1200 );
		Phone.key( Phone.FIRE );
		assertEquals( "A", SettingsMenu.getProfileName() );
		assertEquals( 1, SettingsMenu.getProfileIcon() );

		// Bluetooth is off here, so the join screen says so and the options menu comes back
		assertTrue( Phone.waitFor( 4 ) );
		assertNotNull( Phone.field( "messageDialog" ) );
	}

	@Test
	public void test6SlotsAndProfileKeptAcrossStarts() throws Exception {
		final String[] names = SettingsMenu.getSlotNames();
		// Resetting SettingsMenu clears the profile name, so the values after loadSettings come
		// from the saved settings.
		MainCanvas.saveSettings();
		SettingsMenu.reset();
		assertEquals( "", SettingsMenu.getProfileName() );

		MainCanvas.loadSettings();
		assertEquals( "A", SettingsMenu.getProfileName() );
		assertEquals( 1, SettingsMenu.getProfileIcon() );
		assertEquals( 7, SettingsMenu.getDefaultIcon() );
		assertArrayEquals( names, SettingsMenu.getSlotNames() );
	}
}
