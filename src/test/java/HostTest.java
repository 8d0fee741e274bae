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

	@Test
	public void job2AllJoinedGetTheTeamAndTheirSeatAndLatePhonesGetFull() throws Exception {
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 6 ) );
		host();
		final Air a = join( "Ann", "m1:2" ), b = join( "Bob", "m1:3" );
		assertTrue( a.waitFor( "m3" ) && b.waitFor( "m3" ) );
		final Team team = Team.read( new DataInputStream( new ByteArrayInputStream( b.last.getData() ) ), 3 );
		assertEquals( "Ann", team.getMember( 2 ).getName() );
		assertEquals( 3, team.getMember( 3 ).getLevel() );
		assertEquals( 0, team.getMember( 3 ).getState() );
		assertTrue( Phone.waitFor( 10 ) );
		join( "Cy", "m2" ).match.reply( new Event( 2 ) );
	}
}
