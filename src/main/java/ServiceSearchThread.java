public final class ServiceSearchThread extends Thread {
	private final BluetoothClientMenu menu;

	public ServiceSearchThread( BluetoothClientMenu menu ) {
		this.menu = menu;
	}

	public void run() { }
}
