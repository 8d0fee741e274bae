/**
 * Receives the progress of a device inquiry and a service search.
 */
public interface DeviceSearchListener {
	void updateDeviceCount();

	void startDiscovery();

	void handleServicesFound();

	void handleSearchFailed();
}
