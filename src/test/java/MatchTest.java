import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Match over emulated devices: the event framing and the ends of a link.
 */
public class MatchTest {
	@BeforeClass
	public static void up() throws Exception {
		Air.up();
	}

	@Test
	public void framesCarryTypeAndDataBothWaysAndTheHostGreetsFirst() throws Exception {
		final Air host = Air.on( null ), client = Air.on( host.address );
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
		final Air host = Air.on( null ), client = Air.on( host.address ), other = Air.on( host.address );
		for ( int i = 0; i < 50 && host.log.size() < 2; ++i ) {
			Thread.sleep( 30 );
		}
		host.match.getChannel().close();
		assertTrue( client.waitFor( "m-5" ) && other.waitFor( "m-5" ) );
		assertFalse( client.match.getChannel().isReady() );
		client.match.send( new Event( 5 ) );
		other.match.getChannel().close();
		Thread.sleep( 300 );
		assertFalse( client.log.contains( "failed-1" ) || other.log.contains( "failed-1" ) || host.log.contains( "failed-1" ) );
		assertFalse( Match.create( "", client.record ).getChannel().open() );

		// A client that goes away: the host hears it once, and sending to it is quiet
		final Air host2 = Air.on( null ), gone = Air.on( host2.address );
		assertTrue( host2.waitFor( "hs-1" ) );
		gone.match.getChannel().close();
		assertTrue( host2.waitFor( "failed-1" ) );
		host2.log.removeElement( "failed-1" );
		host2.match.send( new Event( 5 ) );
		Thread.sleep( 200 );
		assertFalse( host2.log.contains( "failed-1" ) );
	}

	@Test
	public void hostRelaysAClientsMoveToTheOtherSeatedClientsAndSendsItsOwnToAll() throws Exception {
		final Air host = Air.on( null ), a = Air.on( host.address );
		assertTrue( host.waitFor( "hs-1" ) );
		host.match.reply( new Event( new byte[] { 1 }, 1 ) );
		final Air b = Air.on( host.address );
		for ( int i = 0; i < 50 && host.log.size() < 2; ++i ) {
			Thread.sleep( 30 );
		}
		host.match.reply( new Event( new byte[] { 2 }, 1 ) );
		final Air unseated = Air.on( host.address );
		assertTrue( b.waitFor( "m1:2" ) );

		a.match.send( new Event( new byte[] { 9 }, 5 ) );
		assertTrue( host.waitFor( "m5:9" ) && b.waitFor( "m5:9" ) );
		host.match.send( new Event( new byte[] { 4 }, 5 ) );
		assertTrue( a.waitFor( "m5:4" ) && b.waitFor( "m5:4" ) );
		assertFalse( a.log.contains( "m5:9" ) || unseated.log.contains( "m5:4" ) );
	}
}
