/*
 * Drives this phone's join screen by keys while an emulated host in the same JVM answers over
 * Bluetooth. Tests run in name order and share state: the host from start, the joined match and
 * the recent devices carry from one test into the next. menu reads the join menu by field name and
 * state polls its state, so each step waits for a numbered state rather than a fixed sleep.
 */
import static org.junit.Assert.*;

import java.io.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * Joining from screen 17; the test plays the host.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ClientTest {
	static final int F = Phone.FIRE, D = Phone.DOWN, BACK = Phone.SOFT_RIGHT;
	static Air host;
	static Match joined;

	@BeforeClass
	public static void start() throws Exception {
		Air.up();
		Phone.startAtMainMenu( "" );
		Phone.key( F );
		host = Air.on( null );
	}

	/** Options > profile (below Continue), character, name. */
	static void join() throws Exception {
		assertTrue( Phone.waitFor( 4 ) );
		// A saved game adds Continue, so the profile entry sits one lower.
		Phone.keys( D, GameSession.getSavedGame() != null ? 2 : 1 );
		Air.keys( new int[] { F, F, '2', F, F } );
	}

	static boolean state( int state ) throws Exception {
		// Up to 100 polls at 50 ms, about five seconds; the menu may be null until the join screen
		// exists.
		for ( int i = 0; i < 100; ++i, Thread.sleep( 50 ) ) {
			if ( menu() != null && menu().state == state ) { return true; }
		}
		return false;
	}

	static BluetoothClientMenu menu() throws Exception {
		return (BluetoothClientMenu)Phone.field( "joinMenu" );
	}

	/** Recent, then its first device. */
	static void recent( String first ) throws Exception {
		if ( first != null ) { BluetoothDiscovery.getRecentDevices().insertElementAt( new RecentDevice( first, "" ), 0 ); }
		Air.keys( new int[] { D, F } );
		assertTrue( state( 3 ) );
		Phone.key( F );
	}

	@Test
	public void test1SearchListsPhonesByNameAndConnects() throws Exception {
		join();
		assertTrue( state( 0 ) );
		Phone.key( F );
		// Fire starts the search in state 1; state 2 follows once ServiceSearchThread has listed
		// the names.
		assertTrue( state( 1 ) && state( 2 ) );
		assertEquals( "EmuDevice" + host.address, ( (MenuItem)menu().deviceItems.elementAt( 0 ) ).text );
		Phone.key( BACK );
		assertTrue( state( 0 ) );
		Phone.key( F );
		assertTrue( state( 2 ) );
		Phone.key( F );
		assertTrue( state( 5 ) );
	}

	@Test
	public void test2RecentPhonesAreKeptAndConnect() throws Exception {
		Phone.key( BACK );
		assertTrue( state( 0 ) );
		MainCanvas.saveSettings();
		// Reloading the cache after saveSettings shows the connected host was stored with its
		// name.
		DeviceCache.load( "CACHEDDEVIES" );
		assertEquals( "EmuDevice" + host.address, ( (RecentDevice)BluetoothDiscovery.getRecentDevices().elementAt( 0 ) ).getName() );
		Phone.key( BACK );
		join();
		recent( null );
		assertTrue( state( 5 ) );
	}

	@Test
	public void test3HandshakeSeatAndTeamStartTheSession() throws Exception {
		// The host sends type 0 and this phone answers with a type 0 hello holding its profile
		// name and icon.
		host.match.reply( new Event( 0 ) );
		assertTrue( host.waitFor( "m0" ) );
		final DataInputStream hello = new DataInputStream( new ByteArrayInputStream( host.last.getData() ) );
		assertEquals( SettingsMenu.getProfileName(), hello.readUTF() );
		assertEquals( SettingsMenu.getProfileIcon(), hello.readByte() );
		// Type 1 with byte 1 gives this phone seat 1, which the joined channel's id reflects.
		host.match.reply( new Event( new byte[] { 1 }, 1 ) );
		assertTrue( state( 7 ) );
		joined = menu().getConnection();
		assertEquals( 1, joined.getChannel().getId() );

		final ByteArrayOutputStream team = new ByteArrayOutputStream();
		// The second member, a DeviceListOption in the Penguin array, stands for this phone; sent
		// as type 3, the team starts the session on screen 10.
		new Team( 0, new Penguin[] { new PlayerPenguin( "H", 4, 0 ), new DeviceListOption( "", 4, 0 ) },
				TeamRules.createDefault(), false ).write( new DataOutputStream( team ) );
		host.match.send( new Event( team.toByteArray(), 3 ) );
		assertTrue( Phone.waitFor( 10 ) );
		assertSame( joined, ( (GameSession)Phone.field( "gameSession" ) ).getMatch() );
	}

	@Test
	public void test4ErrorsShowTheirMessageAndGoBack() throws Exception {
		Phone.key( BACK );
		joined.getChannel().close();
		host.log.removeAllElements();
		join();
		// Game full: echoed, closed on the ack
		recent( host.address );
		assertTrue( host.waitFor( "hs-1" ) );
		host.match.reply( new Event( 2 ) );
		assertTrue( state( 0 ) );
		host.match.getChannel().close();
		recent( host.address );
		// With the host's channel closed the attempt ends in state 10; an address with no emulated
		// device ends in state 9.
		assertTrue( state( 10 ) );
		Phone.key( F );
		recent( "0B10000000FF" );
		assertTrue( state( 9 ) );
		Phone.key( F );
		final Air other = Air.on( null );
		recent( other.address );
		assertTrue( state( 5 ) );
		other.match.getChannel().close();
		assertTrue( state( 12 ) );
		// A team that cannot be read ends the link instead of starting the session
		Phone.key( F );
		final Air shortTeam = Air.on( null );
		recent( shortTeam.address );
		assertTrue( shortTeam.waitFor( "hs" ) );
		shortTeam.match.reply( new Event( new byte[] { 0 }, 3 ) );
		assertTrue( state( 12 ) && shortTeam.waitFor( "failed" ) );
		Air.keys( new int[] { F, BACK } );
	}

	@Test
	public void test5BluetoothOffKeepsTheJoinScreenShut() throws Exception {
		// Clearing the default stack ID leaves this thread without Bluetooth, so join shows a
		// message dialog and no join menu.
		BlueCoveImpl.setDefaultThreadBluetoothStackID( null );
		join();
		assertTrue( Phone.waitFor( 4 ) );
		assertNull( menu() );
		assertNotNull( Phone.field( "messageDialog" ) );
	}
}
