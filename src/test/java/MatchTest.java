import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Match over emulated devices: framing, errors, the host's slots, the move relay.
 */
public class MatchTest {
	@BeforeClass
	public static void up() throws Exception {
		Air.up();
		Locale.load( "en" );
	}

	@Test
	public void framesCarryTypeAndDataBothWaysAndTheHostGreetsFirst() throws Exception {
		final Air host = new Air();
		final Air client = Air.join( Air.host( host ) );
		assertTrue( host.waitFor( "hs-1" ) );
		assertFalse( client.match.getChannel().isReady() );
		host.match.reply( new Event( new byte[] { 7, 1 }, 0 ) );
		assertTrue( client.waitFor( "hs-1" ) );
		assertTrue( client.match.getChannel().isReady() );

		client.match.send( new Event( new byte[] { -3, 4 }, 0 ) );
		assertTrue( host.waitFor( "m0:-3" ) );
		host.match.reply( new Event( new byte[] { 2 }, 1 ) );
		assertTrue( client.waitFor( "m1:2" ) );
		assertEquals( 2, client.match.getChannel().getId() );
		client.match.send( new Event( new byte[300], 10 ) );
		assertTrue( host.waitFor( "m10:0" ) );
		host.match.send( new Event( null, 3 ) );
		assertTrue( client.waitFor( "m3" ) );
		assertNull( host.match.getConnection() );
		assertSame( client.match.getChannel(), client.match.getConnection() );
	}

	@Test
	public void linkEndsAreReportedOnceAndADeadServiceWontOpen() throws Exception {
		final Air host = new Air();
		final Air client = Air.join( Air.host( host ) );
		final Air other = Air.join( client.record.getHostDevice().getBluetoothAddress() );
		assertTrue( host.waitFor( "hs-1" ) );
		host.match.getChannel().close();
		assertTrue( client.waitFor( "m-5" ) );
		assertTrue( other.waitFor( "m-5" ) );
		assertFalse( client.match.getChannel().isReady() );
		client.match.send( new Event( 5 ) );
		other.match.getChannel().close();
		Thread.sleep( 300 );
		assertFalse( client.log.contains( "failed-1" ) || other.log.contains( "failed-1" ) || host.log.contains( "failed-1" ) );
		assertFalse( Match.create( "", client.record ).getChannel().open() );

		// A client that goes away: the host hears it once, and sending to it is quiet
		final Air host2 = new Air();
		final Air gone = Air.join( Air.host( host2 ) );
		assertTrue( host2.waitFor( "hs-1" ) );
		gone.match.getChannel().close();
		assertTrue( host2.waitFor( "failed-1" ) );
		host2.match.send( new Event( 5 ) );
		host2.log.removeElement( "failed-1" );
		Thread.sleep( 200 );
		assertFalse( host2.log.contains( "failed-1" ) );
	}

	@Test
	public void hostFillsFreeSlotsThenAnswersFullAndRelaysMoves() throws Exception {
		final Penguin[] members = { new PlayerPenguin( "Host", 3, 0 ), new DeviceListOption( "", 3, 0 ), new DeviceListOption( "", 3, 0 ) };
		final java.util.Vector ready = new java.util.Vector();
		ready.addElement( members[1] );
		ready.addElement( members[2] );
		final BattleScreen[] screen = new BattleScreen[1];
		final String[] address = new String[1];
		Air.on( new Runnable() { public void run() {
			screen[0] = new BattleScreen( "Host", members, ready, null );
			screen[0].show();
			address[0] = screen[0].getMatch().getChannel().isReady() ? client() : null;
		} } );
		final Air a = Air.join( address[0] ), b = Air.join( address[0] );
		assertTrue( a.waitFor( "hs-1" ) && b.waitFor( "hs-1" ) );
		a.match.send( Air.hello( "Ann", 3 ) );
		assertTrue( a.waitFor( "m1:1" ) );
		assertEquals( "Ann", members[1].getName() );
		assertEquals( 3, members[1].getLevel() );
		assertEquals( 2, members[1].getState() );

		// One leaves: its slot is free again for the next
		a.match.getChannel().close();
		Thread.sleep( 300 );
		b.match.send( Air.hello( "Bob", 5 ) );
		assertTrue( b.waitFor( "m1:1" ) );
		final Air c = Air.join( address[0] );
		assertTrue( c.waitFor( "hs-1" ) );
		c.match.send( Air.hello( "Cy", 1 ) );
		assertTrue( c.waitFor( "m1:2" ) );

		final Air d = Air.join( address[0] );
		assertTrue( d.waitFor( "hs-1" ) );
		d.match.send( Air.hello( "Dee", 1 ) );
		assertTrue( d.waitFor( "m2" ) );
		d.match.reply( new Event( new byte[0], 2 ) );
		assertTrue( d.waitFor( "ack2" ) );

		// Moves: a client's reaches the host and the other clients; the host's reaches all
		final Air hostLog = new Air();
		screen[0].getMatch().setListener( hostLog );
		b.match.send( new Event( new byte[] { 9 }, 5 ) );
		assertTrue( hostLog.waitFor( "m5:9" ) && c.waitFor( "m5:9" ) );
		screen[0].getMatch().send( new Event( new byte[] { 4 }, 5 ) );
		assertTrue( b.waitFor( "m5:4" ) && c.waitFor( "m5:4" ) );
		assertFalse( b.log.contains( "m5:9" ) || hostLog.log.contains( "m2" ) );
	}

	private static String client() {
		try { return javax.bluetooth.LocalDevice.getLocalDevice().getBluetoothAddress(); } catch ( Exception e ) { return null; }
	}
}
