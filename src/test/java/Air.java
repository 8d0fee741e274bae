import java.util.Vector;

import javax.bluetooth.LocalDevice;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Emulated Bluetooth devices in one JVM: threads without a device of their own use the first.
 * Also a listener that logs what a match tells it.
 */
public final class Air implements ConnectionListener, DeviceSearchListener {
	public final Vector log = new Vector();
	public Match match;
	public javax.bluetooth.ServiceRecord record;

	public static String up() throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID( BlueCoveImpl.getThreadBluetoothStackID() );
		return LocalDevice.getLocalDevice().getBluetoothAddress();
	}

	/** Runs r on a new emulated device and waits for its end. */
	public static void on( Runnable r ) throws Exception {
		EmulatorTestsHelper.runNewEmulatorStack( r ).join();
	}

	/** A host on a new device; its address. */
	public static String host( final Air air ) throws Exception {
		final String[] address = new String[1];
		on( new Runnable() { public void run() {
			air.match = Match.host();
			air.match.setListener( air );
			air.match.getChannel().open();
			try { address[0] = LocalDevice.getLocalDevice().getBluetoothAddress(); } catch ( Exception e ) { }
		} } );
		return address[0];
	}

	/** A client on a new device, joined to the host at the address. */
	public static Air join( final String address ) throws Exception {
		final Air air = new Air();
		on( new Runnable() { public void run() {
			try {
				final BluetoothDiscovery d = new BluetoothDiscovery();
				d.setListener( air );
				d.searchServices( new RecentDevice( address, "" ), Match.serviceId );
				air.waitFor( "found" );
				air.record = d.getServiceRecords()[0];
				air.match = Match.create( "", air.record );
				air.match.setListener( air );
				air.match.getChannel().open();
			} catch ( Exception e ) { }
		} } );
		return air;
	}

	/** A handshake: name and character. */
	public static Event hello( String name, int icon ) throws Exception {
		final java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		final java.io.DataOutputStream d = new java.io.DataOutputStream( b );
		d.writeUTF( name );
		d.writeByte( icon );
		return new Event( b.toByteArray(), 0 );
	}

	public boolean waitFor( String entry ) throws InterruptedException {
		for ( int i = 0; i < 100 && !log.contains( entry ); ++i ) {
			Thread.sleep( 30 );
		}
		return log.contains( entry );
	}

	public void handleMessage( Event e ) {
		log.addElement( "m" + e.getType() + ( e.getData() != null && e.getData().length > 0 ? ":" + e.getData()[0] : "" ) );
	}
	public void handleAck( Event e ) { log.addElement( "ack" + e.getType() ); }
	public void handleConnectionFailed( int id ) { log.addElement( "failed" + id ); }
	public void sendHandshake( int id ) { log.addElement( "hs" + id ); }
	public void updateDeviceCount() { }
	public void startDiscovery() { }
	public void handleServicesFound() { log.addElement( "found" ); }
	public void handleSearchFailed() { log.addElement( "unreachable" ); }
}
