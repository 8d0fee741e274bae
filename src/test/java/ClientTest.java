import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * Joining a game over Bluetooth from the join screen (17); the host is played by the test.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ClientTest {
	static Air host;
	static Match joined;

	@BeforeClass
	public static void start() throws Exception {
		Air.up();
		Phone.startAtMainMenu( "" );
		Phone.key( Phone.FIRE );
		host = Air.on( null );
	}

	/** Options > profile: character, name, then the join screen. */
	static void join() throws Exception {
		assertTrue( Phone.waitFor( 4 ) );
		// Below Continue once a game is kept
		Phone.keys( Phone.DOWN, GameSession.getSavedGame() != null ? 2 : 1 );
		Phone.key( Phone.FIRE );
		Phone.key( Phone.FIRE );
		Phone.key( '2' );
		Phone.key( Phone.FIRE );
		Phone.key( Phone.FIRE );
	}

	static boolean state( int state ) throws Exception {
		for ( int i = 0; i < 100 && ( menu() == null || menu().state != state ); ++i ) {
			Thread.sleep( 50 );
		}
		return menu() != null && menu().state == state;
	}

	static BluetoothClientMenu menu() throws Exception {
		return (BluetoothClientMenu)Phone.field( "loadingScreen" );
	}

	/** The recent list with the device first, then the device chosen from it. */
	static void recent( String address ) throws Exception {
		BluetoothDiscovery.getRecentDevices().insertElementAt( new RecentDevice( address, "" ), 0 );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( state( 3 ) );
		Phone.key( Phone.FIRE );
	}

	@Test
	public void job1SearchListsPhonesByNameAndConnects() throws Exception {
		join();
		assertTrue( state( 0 ) );
		Phone.key( Phone.FIRE );
		assertTrue( state( 1 ) );
		assertTrue( state( 2 ) );
		assertEquals( "EmuDevice" + host.address, ( (MenuItem)menu().selectedItems.elementAt( 0 ) ).text );
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( state( 0 ) );
		Phone.key( Phone.FIRE );
		assertTrue( state( 2 ) );
		Phone.key( Phone.FIRE );
		assertTrue( state( 5 ) );
	}

	@Test
	public void job2RecentPhonesAreKeptAndConnect() throws Exception {
		Phone.key( Phone.SOFT_RIGHT );
		assertTrue( state( 0 ) );
		MainCanvas.saveSettings();
		DeviceCache.load( "CACHEDDEVIES" );
		assertEquals( "EmuDevice" + host.address, ( (RecentDevice)BluetoothDiscovery.getRecentDevices().elementAt( 0 ) ).getName() );
		Phone.key( Phone.SOFT_RIGHT );
		join();
		assertTrue( state( 0 ) );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		assertTrue( state( 3 ) );
		Phone.key( Phone.FIRE );
		assertTrue( state( 5 ) );
	}

	@Test
	public void job3HandshakeSeatAndTeamStartTheSession() throws Exception {
		host.match.reply( new Event( new byte[] { 0, 1, 'H', 0 }, 0 ) );
		assertTrue( host.waitFor( "m0:0" ) );
		final DataInputStream hello = new DataInputStream( new ByteArrayInputStream( host.last.getData() ) );
		assertEquals( SettingsMenu.getPlayerName(), hello.readUTF() );
		assertEquals( SettingsMenu.getPlayerTeam(), hello.readByte() );
		host.match.reply( new Event( new byte[] { 1 }, 1 ) );
		assertTrue( state( 7 ) );
		joined = menu().getConnection();
		assertEquals( 1, joined.getChannel().getId() );

		final ByteArrayOutputStream team = new ByteArrayOutputStream();
		new Team( 0, new Penguin[] { new PlayerPenguin( "H", 4, 0 ), new DeviceListOption( "", 4, 0 ) },
				TeamRules.createDefault(), false ).write( new DataOutputStream( team ) );
		host.match.send( new Event( team.toByteArray(), 3 ) );
		assertTrue( Phone.waitFor( 10 ) );
		assertSame( joined, ( (GameSession)Phone.field( "gameSession" ) ).getMatch() );
	}

	@Test
	public void job4ErrorsShowTheirMessageAndGoBack() throws Exception {
		Phone.key( Phone.SOFT_RIGHT );
		joined.getChannel().close();
		host.log.removeAllElements();
		join();
		assertTrue( state( 0 ) );
		recent( host.address );
		// Game full: echoed, and closed on the host's ack
		assertTrue( host.waitFor( "hs-1" ) );
		host.match.reply( new Event( 2 ) );
		assertTrue( state( 0 ) );

		host.match.getChannel().close();
		recent( host.address );
		assertTrue( state( 10 ) );
		Phone.key( Phone.FIRE );
		recent( "0B10000000FF" );
		assertTrue( state( 9 ) );
		Phone.key( Phone.FIRE );
		final Air other = Air.on( null );
		recent( other.address );
		assertTrue( state( 5 ) );
		other.match.getChannel().close();
		assertTrue( state( 12 ) );
		Phone.key( Phone.FIRE );
		assertTrue( state( 0 ) );
		Phone.key( Phone.SOFT_RIGHT );
	}

	@Test
	public void job5BluetoothOffKeepsTheJoinScreenShut() throws Exception {
		BlueCoveImpl.setDefaultThreadBluetoothStackID( null );
		join();
		assertTrue( Phone.waitFor( 4 ) );
		assertNull( menu() );
		assertNotNull( Phone.field( "messageDialog" ) );
	}
}
