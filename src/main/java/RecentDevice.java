/*
 * A remote device known by its address, with a stored friendly name kept beside it.
 */
import javax.bluetooth.RemoteDevice;

public final class RecentDevice extends RemoteDevice {
	private final String name;

	public RecentDevice( String address, String name ) {
		super( address );
		this.name = name;
	}

	public final String getName(){ return name; }
}
