/*
 * Test helper that runs each simulated phone on its own emulated Bluetooth stack in the JVM and
 * records every callback as a short string in log. up starts the in-process emulator and makes the
 * calling thread's stack the default; on starts a new stack, opens a host match there or finds the
 * host's service by address and joins it, and waits for that thread to end. Tests poll log through
 * waitFor.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.bluetooth.LocalDevice;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Emulated devices in one JVM (threads without one use the first); a listener that logs.
 */
public final class Air implements ConnectionListener, DeviceSearchListener {
	public final Vector log = new Vector(), events = new Vector();
	public Match match;
	public javax.bluetooth.ServiceRecord record;
	public String address;
	public Event last;

	public static void up() throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID( BlueCoveImpl.getThreadBluetoothStackID() );
	}

	/** On a new device: a host (join null) or a phone joined to the host at that address. */
	public static Air on( final String join ) throws Exception {
		final Air air = new Air();
		EmulatorTestsHelper.runNewEmulatorStack( new Runnable() { public void run() {
			try {
				air.address = LocalDevice.getLocalDevice().getBluetoothAddress();
				air.match = Match.host();
				if ( join != null ) {
					final BluetoothDiscovery d = new BluetoothDiscovery();
					d.setListener( air );
					d.searchServices( new RecentDevice( join, "" ), Match.serviceId );
					// Blocks until handleServicesFound logs found, up to about three seconds,
					// before the first service record is read.
					air.waitFor( "found" );
					air.match = Match.create( "", air.record = d.getServiceRecords()[0] );
				}
				air.match.setListener( air );
				air.match.getChannel().open();
			} catch ( Exception e ) { }
		} } ).join();
		return air;
	}

	public static void keys( int[] keys ) throws Exception {
		for ( int i = 0; i < keys.length; ++i ) {
			Phone.key( keys[i] );
		}
	}

	/** A handshake: name and character. */
	public static Event hello( String name, int icon ) throws Exception {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream( b ).writeUTF( name );
		b.write( icon );
		return new Event( b.toByteArray(), 0 );
	}

	/** An entry that starts so, within three seconds. */
	public boolean waitFor( String entry ) throws InterruptedException {
		// 100 polls 30 ms apart, about three seconds; the whole log is scanned each time, so
		// entries left from earlier steps also match.
		for ( int i = 0; i < 100; ++i ) {
			for ( int j = 0; j < log.size(); ++j ) {
				if ( ( (String)log.elementAt( j ) ).startsWith( entry ) ) { return true; }
			}
			Thread.sleep( 30 );
		}
		return false;
	}

	public void handleMessage( Event e ) {
		events.addElement( last = e );
		// Logs m, the type and, when there is data, its first byte: type 1 with data {1} logs
		// m1:1.
		log.addElement( "m" + e.getType() + ( e.getData().length > 0 ? ":" + e.getData()[0] : "" ) );
	}
	public void handleAck( Event e ) { log.addElement( "ack" + e.getType() ); }
	public void handleConnectionFailed( int id ) { log.addElement( "failed" + id ); }
	public void sendHandshake( int id ) { log.addElement( "hs" + id ); }
	public void updateDeviceCount() { }
	public void startDiscovery() { }
	public void handleServicesFound() { log.addElement( "found" ); }
	public void handleSearchFailed() { }
}
