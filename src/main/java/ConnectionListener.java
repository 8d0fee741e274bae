/**
 * Receives what happens on a match's channels.
 */
public interface ConnectionListener {
	void handleMessage( Event event );

	void handleAck( Event event );

	void handleConnectionFailed( int id );

	void sendHandshake( int id );
}
