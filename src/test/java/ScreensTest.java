/*
 * Drives the music, help and records screens and the game options with keys from the main menu,
 * checking that each choice survives a save and reload. The tests share one emulated game and run
 * in name order; each goes back to the main menu, whose cursor stays where the last test left it,
 * so each one down reaches the next item: music, help, records. restart stands in for a new start
 * by clearing the in-memory settings of three classes and reading the stored ones back.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music, Help, Records and the game options, driven by keys from the main menu.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ScreensTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startAtMainMenu( "" );
	}

	// A private field of an object, or a static one of a class
	private static Object get( Object o, String name ) throws Exception {
		// For a static field Field.get ignores its object, so passing the Class itself works for
		// both cases.
		final Field f = ( o instanceof Class ? (Class)o : o.getClass() ).getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o );
	}

	// Writes the settings and reads them back, as at the next start
	private static void restart() {
		// Saved first, then the three classes are reset, so values asserted after loadSettings can
		// only come from the stored settings.
		MainCanvas.saveSettings();
		GameSettings.reset();
		ShopScreen.reset();
		CharacterScreen.reset();
		MainCanvas.loadSettings();
	}

	@Test
	public void test1MusicChoiceKept() throws Exception {
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 13 ) );
		Phone.keys( Phone.DOWN, 2 );
		Phone.key( Phone.FIRE );
		// Two down from the first track selects the third, which getMusicTrack reports as 2.
		assertEquals( 2, ShopScreen.getMusicTrack() );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );
		restart();
		assertEquals( 2, ShopScreen.getMusicTrack() );
	}

	@Test
	public void test2HelpPagesTurnAndBack() throws Exception {
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 8 ) );
		final Menu m = (Menu)get( MainCanvas.getHelpScreen(), "menu" );
		assertTrue( m.title.endsWith( "1/5" ) );
		Phone.key( Phone.DOWN );
		assertTrue( m.title.endsWith( "2/5" ) );
		// Two up from page 2 stop on page 1, so the pages do not wrap backwards.
		Phone.keys( Phone.UP, 2 );
		assertTrue( m.title.endsWith( "1/5" ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );
		// Leaving Help closes its menu.
		assertFalse( m.isOpen() );
	}

	@Test
	public void test3RecordsEmptyBeforeAnyWin() throws Exception {
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 12 ) );
		// No records exist before test5 stores one.
		assertEquals( 0, ( (String[])get( CharacterScreen.class, "names" ) ).length );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );
	}

	@Test
	public void test4GameOptionsKeptAndStart() throws Exception {
		// Three up from Records return the cursor to the first item, whose fire leads through
		// screens 4 and 6 to the options on screen 7.
		Phone.keys( Phone.UP, 3 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 4 ) );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 6 ) );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 7 ) );
		Phone.key( Phone.RIGHT );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.RIGHT );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.LEFT );
		Phone.key( Phone.DOWN );
		Phone.keys( Phone.RIGHT, 2 );
		// Back to the slots and on again: the values stay
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 6 ) );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 7 ) );
		restart();
		assertEquals( 1, GameSettings.getDifficulty() );
		assertEquals( 1, GameSettings.getLevel() );
		assertTrue( GameSettings.isAutoBattle() );
		assertEquals( 1, GameSettings.getStartPenguin() );
		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 10 ) );
	}

	@Test
	public void test5CatchThenRecordsKeptWithUnlock() throws Exception {
		// A player and a preset penguin; the preset one with 30 fish is passed as the one who
		// caught them.
		final Penguin[] team = { new PlayerPenguin( "Ann", 4, 2 ), new PresetPenguin( "Max", 4, 8 ) };
		team[1].fish = 30;
		// Out of the session's frames before it is ended from here
		MainCanvas.screenId = -1;
		// Lets a running frame finish before finishGame is called from the test thread.
		Thread.sleep( 200 );
		MainCanvas.finishGame( team, team[1], true );
		// finishGame moves to screen 11, and fire from there shows the records on screen 12.
		assertEquals( 11, MainCanvas.screenId );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 12 ) );
		restart();
		assertTrue( Team.hasCustomTeam() );
		// After reloading, the preset penguin heads the records, the second record has level 2 and
		// the custom team is unlocked.
		assertEquals( "Max", ( (String[])get( CharacterScreen.class, "names" ) )[0] );
		assertEquals( 2, ( (int[])get( CharacterScreen.class, "levels" ) )[1] );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );
	}
}
