import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Device inquiry and service search over the local device's DiscoveryAgent, reported to one
 * DeviceSearchListener. Devices where the game service was found are kept as recent devices.
 */
public final class BluetoothDiscovery implements DiscoveryListener {
	private static final Vector recent = new Vector( 4 );

	private final DiscoveryAgent agent;
	private DeviceSearchListener listener;
	private final Vector devices = new Vector( 4 );
	private boolean inquiring = false;
	// Transaction of the running service search, -1 for none
	private int search = -1;
	private RemoteDevice target;
	private ServiceRecord[] records;

	/**
	 * Throws when Bluetooth is off.
	 */
	public BluetoothDiscovery() {
		try { agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		} catch( BluetoothStateException ex ){ throw new GameException( ex.getMessage() ); }
	}

	public static boolean isAvailable() {
		try { LocalDevice.getLocalDevice();
		} catch( Exception ex ){ return false; }

		return true;
	}

	public static int getMaxConnections() {
		try { return Integer.parseInt( LocalDevice.getProperty( "bluetooth.connected.devices.max" ) );
		} catch( Exception ex ){ return 0; }
	}

	public static Vector getRecentDevices(){ return recent; }

	/**
	 * Newest first, one entry a device.
	 */
	static void addRecent( RemoteDevice device ) {
		final String address = device.getBluetoothAddress();
		for ( int i = recent.size() - 1; i >= 0; --i ) {
			if ( ((RemoteDevice)recent.elementAt( i )).getBluetoothAddress().equals( address ) ) { recent.removeElementAt( i ); }
		}

		recent.insertElementAt( new RecentDevice( address, getName( device ) ), 0 );
	}

	/**
	 * The friendly name, or the address where the device won't tell it.
	 */
	static String getName( RemoteDevice device ) {
		if ( device instanceof RecentDevice ) { return ((RecentDevice)device).getName(); }

		String name = null;
		try { name = device.getFriendlyName( false );
		} catch( Exception ex ){ }

		return name == null || name.length() == 0 ? device.getBluetoothAddress() : name;
	}

	public final void setListener( DeviceSearchListener listener ){ this.listener = listener; }

	public final void startInquiry() {
		devices.removeAllElements();
		try { inquiring = agent.startInquiry( DiscoveryAgent.GIAC, this );
		} catch( BluetoothStateException ex ){ inquiring = false; }
	}

	public final void cancelInquiry(){ if ( !agent.cancelInquiry( this ) ) { inquiring = false; } }

	public final boolean isInquiring(){ return inquiring; }

	public final Vector getDevices(){ return devices; }

	public final void searchServices( RemoteDevice device, UUID uuid ) {
		target = device;
		records = null;
		try { search = agent.searchServices( null, new UUID[] { uuid }, device, this );
		} catch( BluetoothStateException ex ){ search = -1; }
	}

	public final void cancelServiceSearch(){ if ( search < 0 || !agent.cancelServiceSearch( search ) ) { search = -1; } }

	public final boolean isSearchingServices(){ return search >= 0; }

	public final ServiceRecord[] getServiceRecords(){ return records; }

	public final void deviceDiscovered( RemoteDevice device, DeviceClass type ) {
		if ( devices.contains( device ) ) { return; }

		devices.addElement( device );
		if ( listener != null ) { listener.updateDeviceCount(); }
	}

	public final void inquiryCompleted( int type ) {
		inquiring = false;
		if ( listener != null ) { listener.startDiscovery(); }
	}

	public final void servicesDiscovered( int id, ServiceRecord[] found ){ records = found; }

	/**
	 * An unreachable device or a failed search is a failure; otherwise the search is over, with
	 * or without records. A cancelled search reports nothing.
	 */
	public final void serviceSearchCompleted( int id, int code ) {
		search = -1;
		if ( code == SERVICE_SEARCH_TERMINATED || listener == null ) { return; }

		if ( code == SERVICE_SEARCH_DEVICE_NOT_REACHABLE || code == SERVICE_SEARCH_ERROR ) {
			listener.handleSearchFailed();
			return;
		}

		if ( records != null && records.length > 0 ) { addRecent( target ); }
		listener.handleServicesFound();
	}
}
