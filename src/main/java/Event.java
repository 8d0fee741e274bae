/**
 * One message of a match: a type and its bytes.
 */
public final class Event {
	private final byte[] data;
	private final int type;

	public Event( byte[] data, int type ) {
		this.data = data;
		this.type = type;
	}

	public Event( int type ) {
		this( null, type );
	}

	public final int getType(){ return type; }

	public final byte[] getData(){ return data; }
}
