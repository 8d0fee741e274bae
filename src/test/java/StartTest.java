/*
 * Walks the first start as a player would: the language menu (screen 15), the sound prompt (screen
 * 1), the title (screen 2), the main menu (screen 3), About (screen 9) and the exit question
 * (screen 19). The tests share one game started once and run in name order, each beginning on the
 * screen the previous one left. test1 and test4 also save settings and read them back, checking
 * the language comes from storage rather than from memory.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The way from a first start to the main menu and out, as a player drives it.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start( 240, 320, "" );
	}

	@Test
	public void test1FirstStartAsksTheLanguageAndKeepsIt() throws Exception {
		assertTrue( Phone.waitFor( 15 ) );
		assertEquals( 16, ( (Integer)Phone.field( "loadProgress" ) ).intValue() );
		assertEquals( "Español", Locale.names[1] );

		Phone.key( Phone.DOWN );
		// The second language, Español, is chosen, and the game moves on to the sound prompt.
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 1 ) );
		assertEquals( "es", Locale.current );
		// The localized path carries the language code at indexes 6 and 7.
		assertEquals( "es", Locale.localizePath( "/logo.png" ).substring( 6, 8 ) );

		// A second start finds the settings and skips the language menu
		MainCanvas.saveSettings();
		// Reset to English so that Spanish can only come back from the saved settings; running the
		// loader again lands directly on the sound prompt.
		Locale.current = "en";
		new ResourceLoader( Phone.canvas ).run();
		assertEquals( 1, MainCanvas.screenId );
		assertEquals( "es", Locale.current );
	}

	@Test
	public void test2SoundPromptThenTitleThenMainMenu() throws Exception {
		// The right soft key turns sound off (volume 0); from the prompt again, fire turns it on
		// at half the maximum volume.
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 2 ) );
		assertEquals( 0, SoundPlayer.getVolume() );

		MainCanvas.setScreen( 1, false );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 2 ) );
		assertEquals( SoundPlayer.getMaxVolume() / 2, SoundPlayer.getVolume() );

		// Up leaves the title for the main menu, back returns to the title, and fire reaches the
		// menu again.
		Phone.key( Phone.UP );
		assertTrue( Phone.waitFor( 3 ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 2 ) );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 3 ) );
	}

	@Test
	public void test3PlayAndAboutWithItsLink() throws Exception {
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 4 ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );

		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 9 ) );
		// Without the JAD's more properties there is no extra menu item.
		assertNull( Phone.field( "moreItem" ) );

		// The link is asked for first; no keeps the info screen
		Phone.key( Phone.SOFT_LEFT );
		assertNotNull( Phone.field( "confirmDialog" ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertNull( Phone.field( "confirmDialog" ) );
		assertEquals( 9, MainCanvas.screenId );

		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );
	}

	@Test
	public void test4ExitAsksThenQuitsAndWritesTheSettings() throws Exception {
		// Five down is Exit, whose question returns to the menu on back; the cursor stays on Exit,
		// so one fire asks again.
		Phone.keys( Phone.DOWN, 5 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 19 ) );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 3 ) );

		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 19 ) );
		// The settings record is emptied first, so a non-empty one after the final fire shows that
		// quitting wrote it.
		RecordStorage.write( "SETTINGS", new byte[0] );
		Phone.key( Phone.FIRE );
		assertTrue( RecordStorage.read( "SETTINGS" ).length > 0 );

		// Read back as on the next start
		Locale.current = "en";
		MainCanvas.loadSettings();
		assertEquals( "es", Locale.current );
	}
}
