import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.bluetooth.LocalDevice;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Hosting a game with two Bluetooth slots (screen 18); the joining phones are played by the test.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class HostTest {
	static String address;
	static Air a, b;

	@BeforeClass
	public static void start() throws Exception {
		Air.up();
		address = LocalDevice.getLocalDevice().getBluetoothAddress();
		Phone.startAtMainMenu( "" );
		Phone.key( Phone.FIRE );
		Phone.key( Phone.FIRE );
		// Places 3 and 4 become Bluetooth
		Phone.keys( Phone.DOWN, 4 );
		for ( int i = 0; i < 2; ++i ) {
			Phone.key( Phone.FIRE );
			Phone.keys( Phone.LEFT, 2 );
			Phone.key( Phone.FIRE );
			Phone.key( Phone.DOWN );
		}
		host();
	}

	/** Start on the places, then Start of the game options. */
	static void host() throws Exception {
		Phone.keys( Phone.UP, 6 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 7 ) );
		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 18 ) );
	}

	static Air join( String name, String answer ) throws Exception {
		final Air phone = Air.on( address );
		assertTrue( phone.waitFor( "hs-1" ) );
		phone.match.send( Air.hello( name, 3 ) );
		assertTrue( phone.waitFor( answer ) );
		return phone;
	}

	@Test
	public void job1HostingFillsFreeSlotsAndClosesAllOnBack() throws Exception {
		final Air a = join( "Ann", "m1:2" );
		a.match.getChannel().close();
		final Air b = join( "Bob", "m1:2" );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( Phone.waitFor( 4 ) );
		assertTrue( b.waitFor( "m-5" ) );
	}

	/** The team each joined phone got, with the moves since, as that phone plays them. */
	static Team follow( Air phone, int seat, boolean move ) throws Exception {
		final Team team = Team.read( new DataInputStream( new ByteArrayInputStream( ( (Event)phone.events.elementAt( 1 ) ).getData() ) ), seat );
		for ( int i = 2; i < phone.events.size(); ++i ) {
			while ( team.removeStuck() >= 0 ) { }
			final byte[] m = ( (Event)phone.events.elementAt( i ) ).getData();
			assertTrue( team.play( m[0], m[1] ) );
		}
		while ( team.removeStuck() >= 0 ) { }
		if ( move && team.active == seat ) {
			final int m = new BattleController( team, null ).choose();
			phone.match.send( new Event( new byte[] { (byte)( m >> 8 ), (byte)m }, 5 ) );
			phone.events.addElement( new Event( new byte[] { (byte)( m >> 8 ), (byte)m }, 5 ) );
		}
		return team;
	}

	@Test
	public void job2AllJoinedPlayTheSameBoardAndLatePhonesGetFull() throws Exception {
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 6 ) );
		// Automatic placement, the computer first
		Phone.keys( Phone.UP, 6 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 7 ) );
		Phone.keys( Phone.DOWN, 2 );
		Phone.key( Phone.RIGHT );
		Phone.key( Phone.DOWN );
		Phone.keys( Phone.RIGHT, 2 );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 18 ) );
		a = join( "Ann", "m1:2" );
		b = join( "Bob", "m1:3" );
		assertTrue( a.waitFor( "m3" ) && b.waitFor( "m3" ) );
		assertEquals( "Ann", follow( b, 3, false ).getMember( 2 ).getName() );
		assertTrue( Phone.waitFor( 10 ) );
		join( "Cy", "m2" ).match.reply( new Event( 2 ) );

		// The host's computer, then each phone in turn; every move reaches all
		a.match.send( new Event( new byte[] { 10, 0 }, 10 ) );
		b.match.send( new Event( new byte[] { 10, 0 }, 10 ) );
		for ( int i = 0; i < 100 && follow( a, 2, true ).active != 0; ++i ) {
			follow( b, 3, true );
			Thread.sleep( 50 );
		}
		assertTrue( a.events.size() > 4 );
		assertArrayEquals( follow( a, 2, false ).board, follow( b, 3, false ).board );
		final Team kept = Team.read( new DataInputStream( new ByteArrayInputStream( GameSession.getSavedGame() ) ), -1 );
		assertArrayEquals( kept.board, follow( a, 2, false ).board );
		assertArrayEquals( kept.pos, follow( b, 3, false ).pos );
	}

	@Test
	public void job3ALostLinkEndsTheSession() throws Exception {
		b.match.getChannel().close();
		assertTrue( Phone.waitFor( 4 ) );
		assertNotNull( Phone.field( "messageDialog" ) );
	}

	@Test
	public void job4ContinueHostsTheKeptGameAgain() throws Exception {
		final byte[] kept = GameSession.getSavedGame();
		a.match.getChannel().close();
		Phone.key( Phone.SOFT_LEFT );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 18 ) );
		join( "Di", "m1:2" );
		final Air e = join( "Ed", "m1:3" );
		assertTrue( e.waitFor( "m3" ) );
		assertArrayEquals( kept, e.last.getData() );
		assertTrue( Phone.waitFor( 10 ) );
	}
}
