/*
 * Plays games through simulated keys from the main menu and checks the shared Team directly,
 * rewriting its board, positions and fish to force an ending quickly. Tests run in name order and
 * each starts where the last left the UI, so most first call toMainMenu. waitTurn polls until a
 * seat is to play with no overlay shown, and pressOn turns a cell index into cursor moves.
 */
import static org.junit.Assert.*;

import java.io.*;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game, driven by keys from the main menu.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startAtMainMenu( "" );
	}

	private static GameSession session() throws Exception { return (GameSession)Phone.field( "gameSession" ); }

	// Moves the cursor to cell c by arrows and presses fire
	private static void pressOn( int c ) throws Exception {
		final GameSession s = session();
		// Row and column differences of cell indices: cursor 9 to cell 20 is row 1 col 1 to row 2
		// col 4, one down and three right.
		final int dr = c / Team.cols - s.cursor / Team.cols, dc = c % Team.cols - s.cursor % Team.cols;
		Phone.keys( dr < 0 ? Phone.UP : Phone.DOWN, Math.abs( dr ) );
		Phone.keys( dc < 0 ? Phone.LEFT : Phone.RIGHT, Math.abs( dc ) );
		Phone.key( Phone.FIRE );
	}

	private static boolean waitTurn( Team t, int seat ) throws Exception {
		// Up to 60 waits of 100 ms, about six seconds; it keeps waiting while an overlay shows
		// even if the seat already matches.
		for( int i = 0; i < 60 && ( t.active != seat || session().overlay != null ); i++ ){ Thread.sleep( 100 ); }
		return t.active == seat;
	}

	// Main menu > Play > New game > (slot 2 made a player here) Start > game options Start
	private static Team newGame( boolean two ) throws Exception {
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 4 ) );
		final boolean kept = GameSession.getSavedGame() != null;
		// A saved game shifts the menu one step and needs one more fire to reach screen 6.
		if( kept ){ Phone.key( Phone.DOWN ); }
		Phone.keys( Phone.FIRE, kept ? 2 : 1 );
		assertTrue( Phone.waitFor( 6 ) );
		if( two ){
			Phone.keys( Phone.DOWN, 3 );
			Phone.key( Phone.FIRE );
			Phone.key( Phone.RIGHT );
			Phone.keys( Phone.FIRE, 3 );
			Phone.keys( Phone.UP, 3 );
		}
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 7 ) );
		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 10 ) );
		return session().team;
	}

	@Test
	public void test1PlaceMoveAndComputerPlaysAndStuckPenguinSinks() throws Exception {
		final Team t = newGame( false );
		assertEquals( 1, t.getMember( 1 ).getState() );
		assertTrue( t.placing() );
		assertTrue( waitTurn( t, 0 ) );
		final int[] cells = new int[t.board.length];
		t.targets( t.unplaced( 0 ), cells );
		final int next = t.unplaced( 1 );
		pressOn( cells[0] );
		assertEquals( 0, t.penguinAt( cells[0] ) / t.per );
		// The computer places after its pause
		assertTrue( waitTurn( t, 0 ) );
		// The computer placed the next unplaced penguin of seat 1, so seat 1's first unplaced
		// index moved up by one.
		assertEquals( next + 1, t.unplaced( 1 ) );
		// Placing ends with one penguin each, the computer's shut in
		java.util.Arrays.fill( t.board, (byte)2 );
		t.pos[0] = 0;
		t.pos[4] = t.board.length - 1;
		for( int i = t.targets( 4, cells ) - 1; i >= 0; i-- ){ t.board[cells[i]] = 0; }
		for( int i = 1; i < t.pos.length; i++ ){ if( i != 4 ){ t.pos[i] = -2; } }
		final int p = 0;
		pressOn( t.pos[p] );
		assertEquals( p, session().pick );
		t.targets( p, cells );
		final int from = t.pos[p], fish = t.board[from];
		pressOn( cells[0] );
		assertEquals( cells[0], t.pos[p] );
		assertEquals( 0, t.board[from] );
		// Seat 0 had no fish while placing, so its total equals the two fish of the cell left.
		assertEquals( fish, t.getMember( 0 ).getFish() );
		Thread.sleep( 200 );
		// On seat 1's turn penguin 4 has no moves, is taken off the board as -2, and a
		// ProgressIndicator overlay shows.
		assertTrue( session().overlay instanceof ProgressIndicator );
		assertEquals( -2, t.pos[4] );
	}

	private static void toMainMenu() throws Exception {
		// Soft right up to eight times until screen 3, the main menu.
		for( int i = 0; i < 8 && MainCanvas.screenId != 3; i++ ){ Phone.key( Phone.SOFT_RIGHT ); }
		assertTrue( Phone.waitFor( 3 ) );
	}

	// Main menu > Play > Quick match (the last item)
	private static Team quickMatch() throws Exception {
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 4 ) );
		Phone.keys( Phone.DOWN, 3 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 10 ) );
		return session().team;
	}

	// Leaves one penguin of seat s on its cell, every other cell sunk, and the fish given
	private static void lastPenguin( Team t, int s, int fish0, int fish1 ) {
		t.getMember( 0 ).fish = fish0;
		t.getMember( 1 ).fish = fish1;
		java.util.Arrays.fill( t.board, (byte)0 );
		t.board[0] = 1;
		// Only the seat's first penguin, index s * per, stays on cell 0, the one cell with fish,
		// where it has no moves.
		for( int p = 0; p < t.pos.length; p++ ){ t.pos[p] = p == s * t.per ? 0 : -2; }
	}

	@Test
	public void test2WinUnlockingCharacter8CatchesItAndALossGoesToTheMainMenu() throws Exception {
		toMainMenu();
		Team t = quickMatch();
		assertTrue( waitTurn( t, 0 ) );
		// Seat 1 keeps the last penguin and leads 5 to 0, a loss that returns to screen 3.
		lastPenguin( t, 1, 0, 5 );
		assertTrue( Phone.waitFor( 3 ) );
		t = quickMatch();
		assertTrue( waitTurn( t, 0 ) );
		// Seat 0's stuck penguin scores cell 0's fish, 5 + 1 = 6 against 5, a win leading to
		// screen 11 and then 12.
		lastPenguin( t, 0, 5, 5 );
		t.getMember( 1 ).cells = 1;
		assertTrue( Phone.waitFor( 11 ) );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 12 ) );
		assertTrue( Team.hasCustomTeam() );
	}

	@Test
	public void test5QuickMatchIsSlot1AgainstCharacter8AndNotKept() throws Exception {
		toMainMenu();
		final byte[] kept = GameSession.getSavedGame();
		final Team t = quickMatch();
		// Slot 1 on this phone with the default icon against the computer at level 8 on the 8-row
		// board; skill 45 is 20 + 25, difficulty 1.
		assertEquals( SettingsMenu.getDefaultIcon(), t.getMember( 0 ).getLevel() );
		assertEquals( 0, t.getMember( 0 ).getState() );
		assertEquals( 8, t.getMember( 1 ).getLevel() );
		assertEquals( 1, t.getMember( 1 ).getState() );
		assertEquals( 45, t.rules.skill );
		assertEquals( 8, t.rows );
		assertTrue( waitTurn( t, 0 ) );
		final int[] cells = new int[t.board.length];
		t.targets( t.unplaced( 0 ), cells );
		pressOn( cells[0] );
		assertSame( kept, GameSession.getSavedGame() );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 4 ) );
		assertSame( kept, GameSession.getSavedGame() );
	}

	@Test
	public void test6PausingShowsThePromptAndAKeyDismissesIt() throws Exception {
		toMainMenu();
		quickMatch();
		final Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		final java.lang.reflect.Method pause = HeyFish.class.getDeclaredMethod( "pauseApp" ), resume = HeyFish.class.getDeclaredMethod( "startApp" );
		pause.setAccessible( true );
		resume.setAccessible( true );
		// pauseApp then startApp are invoked by reflection to raise the resume prompt.
		pause.invoke( midlet );
		resume.invoke( midlet );
		Thread.sleep( 200 );
		assertNotNull( Phone.field( "promptDialog" ) );
		final int cursor = session().cursor;
		Phone.key( Phone.LEFT );
		assertNull( Phone.field( "promptDialog" ) );
		// The dismissing key is consumed: the cursor stays and screen 10 remains.
		assertEquals( cursor, session().cursor );
		assertEquals( 10, MainCanvas.screenId );
	}

	@Test
	public void test3TwoPlayersOnOnePhoneTakeTurnsAtTheSameKeys() throws Exception {
		toMainMenu();
		final Team t = newGame( true );
		assertEquals( 0, t.getMember( 1 ).getState() );
		final int[] cells = new int[t.board.length];
		for( int i = 0; i < 2; i++ ){
			final int s = t.active;
			t.targets( t.unplaced( s ), cells );
			pressOn( cells[0] );
			assertEquals( s, t.penguinAt( cells[0] ) / t.per );
			assertEquals( 1 - s, t.active );
		}
	}

	@Test
	public void test4LeaveThenContinueTheSameGameAlsoAfterARestartAndNoneOnceFinished() throws Exception {
		final byte[] kept = GameSession.getSavedGame();
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 4 ) );
		MainCanvas.saveSettings();
		// A load of two zero bytes sits between save and load, so the match shows the kept game
		// came back from stored settings.
		GameSession.load( new DataInputStream( new ByteArrayInputStream( new byte[2] ) ) );
		MainCanvas.loadSettings();
		assertArrayEquals( kept, GameSession.getSavedGame() );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.key( Phone.FIRE );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 10 ) );
		final Team t = session().team;
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		t.write( new DataOutputStream( b ) );
		assertArrayEquals( kept, b.toByteArray() );
		// Seat 0 wins 6 to 0 here, and a finished game leaves no saved game.
		lastPenguin( t, 0, 5, 0 );
		assertTrue( Phone.waitFor( 12 ) );
		assertNull( GameSession.getSavedGame() );
	}
}
