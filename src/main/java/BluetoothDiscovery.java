import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothDiscovery {
	public static boolean isAvailable() { return false; }

	public static int getMaxConnections() { return 0; }

	public static Vector getRecentDevices() { return new Vector(); }

	public final void setListener( DeviceSearchListener listener ) { }

	public final void startInquiry() { }

	public final void cancelInquiry() { }

	public final boolean isInquiring() { return false; }

	public final Vector getDevices() { return new Vector(); }

	public final void searchServices( RemoteDevice device, UUID uuid ) { }

	public final void cancelServiceSearch() { }

	public final boolean isSearchingServices() { return false; }

	public final ServiceRecord[] getServiceRecords() { return null; }
}
