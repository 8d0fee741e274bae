import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The recent devices in a record of their own: a count, then address and name of each.
 */
public final class DeviceCache {
	public static void load( String name ) {
		final Vector recent = BluetoothDiscovery.getRecentDevices();
		recent.removeAllElements();
		try {
			// No record, or Bluetooth off, leaves the list empty
			final DataInputStream dis = new DataInputStream( new ByteArrayInputStream( RecordStorage.read( name ) ) );
			for ( int i = dis.readInt(); i > 0; --i ) {
				recent.addElement( new RecentDevice( dis.readUTF(), dis.readUTF() ) );
			}
		} catch( Exception ex ) { }
	}

	public static void save( String name ) {
		final Vector recent = BluetoothDiscovery.getRecentDevices();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream( baos );
		try {
			dos.writeInt( recent.size() );
			for ( int i = 0; i < recent.size(); ++i ) {
				final RecentDevice device = (RecentDevice)recent.elementAt( i );
				dos.writeUTF( device.getBluetoothAddress() );
				dos.writeUTF( device.getName() );
			}
		} catch( IOException ex ) { }

		RecordStorage.write( name, baos.toByteArray() );
	}
}
