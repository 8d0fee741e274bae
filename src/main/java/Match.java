import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class Match {
	public static final UUID serviceId = new UUID( "4865794669736847616d650000000001", false );

	public static Match create( String name, ServiceRecord record ) { return new Match(); }

	public final Channel getChannel() { return null; }

	public final Channel getConnection() { return null; }

	public final void send( Event event ) { }

	public final void reply( Event event ) { }

	public final void handleEvent( Event event ) { }

	public final void setListener( ConnectionListener listener ) { }

	public final void setActive( boolean active ) { }

	public final void begin() { }

	public final void save() { }
}
