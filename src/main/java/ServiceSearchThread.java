import java.util.Vector;

import javax.bluetooth.RemoteDevice;

/**
 * Reads the friendly name of each found device into the menu's list, in the order of
 * getDevices, then shows the list if the menu still scans.
 */
public final class ServiceSearchThread extends Thread {
	private final BluetoothClientMenu menu;

	public ServiceSearchThread( BluetoothClientMenu menu ) {
		this.menu = menu;
	}

	public void run() {
		final Vector devices = menu.discovery.getDevices();
		menu.deviceItems.removeAllElements();
		for ( int i = 0; i < devices.size(); ++i ) {
			menu.deviceItems.addElement( MenuItem.create( null, BluetoothDiscovery.getName( (RemoteDevice)devices.elementAt( i ) ) ) );
		}

		if ( menu.state == 1 ) { menu.enterState( 2 ); }
	}
}
