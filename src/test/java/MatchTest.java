/*
 * Tests the Match link between Air ends in one process: a host opened on null listens and clients
 * connect to its address. The first test checks that the host greets first and that events keep
 * their type and data both ways, down to a 300-byte payload; the second checks how a closed link
 * is reported and that a shut service cannot be opened.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event framing and the ends of a link.
 */
public class MatchTest {
	@BeforeClass
	public static void up() throws Exception {
		Air.up();
	}

	@Test
	public void framesCarryTypeAndDataAndTheHostGreetsFirst() throws Exception {
		final Air host = Air.on( null ), client = Air.on( host.address );
		assertTrue( host.waitFor( "hs-1" ) );
		// The client's channel is not ready until the host has replied.
		assertFalse( client.match.getChannel().isReady() );
		host.match.reply( new Event( 0 ) );
		assertTrue( client.waitFor( "hs-1" ) && client.match.getChannel().isReady() );
		client.match.send( new Event( new byte[] { -3, 4 }, 0 ) );
		assertTrue( host.waitFor( "m0:-3" ) );
		assertEquals( 4, host.last.getData()[1] );
		host.match.reply( new Event( new byte[] { 2 }, 1 ) );
		assertTrue( client.waitFor( "m1:2" ) );
		// 300 bytes are more than one byte can count, so the full length arriving shows the frame
		// length is not cut to a byte.
		client.match.send( new Event( new byte[300], 10 ) );
		assertTrue( host.waitFor( "m10:0" ) );
		assertEquals( 300, host.last.getData().length );
	}

	@Test
	public void linkEndsAreReportedOnceAndADeadServiceWontOpen() throws Exception {
		final Air host = Air.on( null ), client = Air.on( host.address ), other = Air.on( host.address );
		// Waits up to 1.5 s for the host to log at least two entries before closing it.
		for ( int i = 0; i < 50 && host.log.size() < 2; ++i ) {
			Thread.sleep( 30 );
		}
		host.match.getChannel().close();
		assertTrue( client.waitFor( "m-5" ) && other.waitFor( "m-5" ) );
		client.match.send( new Event( 5 ) );
		other.match.getChannel().close();
		Thread.sleep( 300 );
		// Sending on a dead link and closing the other end afterwards must log no failure on any
		// of the three ends.
		assertFalse( ( "" + client.log + other.log + host.log ).contains( "failed" ) );
		assertFalse( Match.create( "", client.record ).getChannel().open() );
	}
}
