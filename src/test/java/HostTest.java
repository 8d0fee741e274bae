/*
 * Runs the game as a Bluetooth host while Air ends in the same process play the remote phones that
 * join its places. start drives the keys from the main menu to screen 18, join connects a phone
 * and introduces it, and follow rebuilds a phone's view of the board from the events it received
 * and can answer with a move. The tests run in name order and share static state: the phones a and
 * b joined in test2 are closed in test3 and test4, and test4 continues the game that test2 left
 * saved.
 */
import static org.junit.Assert.*;

import java.io.*;

import javax.bluetooth.LocalDevice;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Hosting with two Bluetooth places (screen 18); the test plays the phones.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class HostTest {
	static final int U = Phone.UP, D = Phone.DOWN, L = Phone.LEFT, R = Phone.RIGHT, F = Phone.FIRE;
	/**
	 * The host's local Bluetooth address, read once in start, which every joining phone connects
	 * to.
	 */
	static String address;
	/**
	 * Set in test2 and closed in test3 and test4, so those tests only work after test2.
	 */
	static Air a, b;

	@BeforeClass
	public static void start() throws Exception {
		Air.up();
		address = LocalDevice.getLocalDevice().getBluetoothAddress();
		Phone.startAtMainMenu( "" );
		// New game, places 3 and 4 Bluetooth, Start
		Air.keys( new int[] { F, F, D, D, D, D, F, L, L, F, D, F, L, L, F, U, U, U, U, U, U, F } );
		assertTrue( Phone.waitFor( 7 ) );
		// From screen 7, four down and fire reach screen 18, the hosting screen.
		Air.keys( new int[] { D, D, D, D, F } );
		assertTrue( Phone.waitFor( 18 ) );
	}

	/**
	 * The answer is a log entry of the form the framing test shows: "m1:2" is an event of type 1
	 * whose first data byte is 2, here the seat given to the phone.
	 */
	static Air join( String name, String answer ) throws Exception {
		final Air phone = Air.on( address );
		assertTrue( phone.waitFor( "hs-1" ) );
		phone.match.send( Air.hello( name, 3 ) );
		assertTrue( phone.waitFor( answer ) );
		return phone;
	}

	/** The phone's team with the moves since; it plays on its turn. */
	static Team follow( Air phone, int seat, boolean move ) throws Exception {
		// Element 1 of the phone's events holds the serialized team; reading it with the phone's
		// seat gives that seat's view, and each later event is a two-byte move of penguin and
		// cell.
		final Team team = Team.read( new DataInputStream( new ByteArrayInputStream( ( (Event)phone.events.elementAt( 1 ) ).getData() ) ), seat );
		// The bound includes size so stuck penguins are removed once more after the last move,
		// leaving active as it is when that move has been played.
		for ( int i = 2; i <= phone.events.size(); ++i ) {
			// removeStuck returns a cell while it removes a stuck penguin and -1 when none is
			// left, so this clears every stuck one before the next move.
			while ( team.removeStuck() >= 0 ) { }
			if ( i < phone.events.size() ) {
				final byte[] m = ( (Event)phone.events.elementAt( i ) ).getData();
				assertTrue( team.play( m[0], m[1] ) );
			}
		}
		// A move packs the penguin in the high byte and the cell in the low byte, as choose
		// returns it; it is also added to the phone's own events so the next follow replays it.
		if ( move && team.active == seat ) {
			final int m = new BattleController( team, null ).choose();
			final Event e = new Event( new byte[] { (byte)( m >> 8 ), (byte)m }, 5 );
			phone.match.send( e );
			phone.events.addElement( e );
		}
		return team;
	}

	@Test
	public void test1HostingFillsFreePlacesAndClosesAllOnBack() throws Exception {
		// Ann drops right after joining, and Bob still gets seat 2, so a dropped phone frees its
		// place.
		join( "Ann", "m1:2" ).match.getChannel().close();
		final Air b = join( "Bob", "m1:2" );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 4 ) );
		// Leaving hosting with the right soft key ends the link, which Bob logs as "m-5".
		assertTrue( b.waitFor( "m-5" ) );
	}

	@Test
	public void test2AllJoinedPlayTheSameBoardAndLatePhonesGetFull() throws Exception {
		// Automatic placement, the computer first
		Air.keys( new int[] { F, U, U, U, U, U, U, F } );
		assertTrue( Phone.waitFor( 7 ) );
		Air.keys( new int[] { D, D, R, D, R, R, D, F } );
		assertTrue( Phone.waitFor( 18 ) );
		a = join( "Ann", "m1:2" );
		b = join( "Bob", "m1:3" );
		// Both phones receive a type 3 event, the start.
		assertTrue( a.waitFor( "m3" ) && b.waitFor( "m3" ) );
		assertEquals( "Ann", follow( b, 3, false ).getMember( 2 ).getName() );
		assertTrue( Phone.waitFor( 10 ) );
		// Cy joins after both places are taken and gets a type 2 event instead of a seat.
		join( "Cy", "m2" ).match.reply( new Event( 2 ) );

		// The host's computer, then each phone in turn: every move reaches all
		a.match.send( new Event( new byte[] { 10, 0 }, 10 ) );
		b.match.send( new Event( new byte[] { 10, 0 }, 10 ) );
		// Each round a and b play if it is their turn, with 50 ms for the events to arrive; it
		// stops when a's view shows seat 0 to move, or after 100 rounds.
		for ( int i = 0; i < 100 && follow( a, 2, true ).active != 0; ++i ) {
			follow( b, 3, true );
			Thread.sleep( 50 );
		}
		Thread.sleep( 1000 );
		// Seat -1 reads the saved game without any local seat; its board and positions must equal
		// what each phone rebuilt.
		final Team kept = Team.read( new DataInputStream( new ByteArrayInputStream( GameSession.getSavedGame() ) ), -1 );
		assertArrayEquals( kept.board, follow( a, 2, false ).board );
		assertArrayEquals( kept.pos, follow( b, 3, false ).pos );
	}

	@Test
	public void test3ALostLinkEndsTheSession() throws Exception {
		// Closing one phone's link ends the session: the host returns to screen 4 with a message
		// dialog.
		b.match.getChannel().close();
		assertTrue( Phone.waitFor( 4 ) );
		assertNotNull( Phone.field( "messageDialog" ) );
	}

	@Test
	public void test4ContinueHostsTheKeptGameAgain() throws Exception {
		// Taken before the second phone closes, so the continued game can be compared with it byte
		// for byte.
		final byte[] kept = GameSession.getSavedGame();
		a.match.getChannel().close();
		Air.keys( new int[] { Phone.SOFT_LEFT, F } );
		assertTrue( Phone.waitFor( 18 ) );
		join( "Di", "m1:2" );
		final Air e = join( "Ed", "m1:3" );
		assertTrue( e.waitFor( "m3" ) );
		// Ed's last event, the start, carries exactly the kept game.
		assertArrayEquals( kept, e.last.getData() );
		assertTrue( Phone.waitFor( 10 ) );
	}
}
