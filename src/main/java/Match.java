import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * A Bluetooth match. A client has one channel to the host; the host has a server channel and a
 * channel for each phone that joined. Events read from a channel reach the listener on that
 * channel's thread.
 */
public final class Match {
	public static final UUID serviceId = new UUID( "4865794669736847616d650000000001", false );

	private final boolean host;
	private final Channel channel;
	private final Vector channels = new Vector( 4 );
	private ConnectionListener listener;
	private boolean active;
	// The channel of the event being handled, where reply answers
	private Channel current;

	private Match( String url, boolean host ) {
		this.host = host;
		channel = new Channel( this, url );
		current = channel;
	}

	public static Match create( String name, ServiceRecord record ) {
		return new Match( record.getConnectionURL( ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false ), false );
	}

	/**
	 * The host's side: getChannel().open() starts the server.
	 */
	public static Match host(){ return new Match( "btspp://localhost:" + serviceId, true ); }

	public final Channel getChannel(){ return channel; }

	public final Channel getConnection(){ return host ? null : channel; }

	final synchronized Channel[] getChannels() {
		final Channel[] all = new Channel[channels.size()];
		channels.copyInto( all );

		return all;
	}

	public final void send( Event event ){ relay( event, null ); }

	/**
	 * The client sends to the host; the host to every seated phone but the one given.
	 */
	private void relay( Event event, Channel from ) {
		if ( !host ) {
			channel.send( event.getData(), event.getType() );
			return;
		}

		final Channel[] all = getChannels();
		for ( int i = 0; i < all.length; ++i ) {
			if ( all[i] != from && all[i].id >= 0 ) { all[i].send( event.getData(), event.getType() ); }
		}
	}

	/**
	 * Answers on the channel of the event being handled; accepting (1) gives that channel its seat.
	 */
	public final synchronized void reply( Event event ) {
		if ( event.getType() == 1 ) { current.id = event.getData()[0]; }

		current.send( event.getData(), event.getType() );
	}

	public final synchronized void handleEvent( Event event ) {
		if ( listener != null ) { listener.handleMessage( event ); }
	}

	public final synchronized void setListener( ConnectionListener listener ){ this.listener = listener; }

	/**
	 * An active match goes on after its screen is left: the host greets a phone that joins later
	 * itself and tells it the game is full.
	 */
	public final synchronized void setActive( boolean active ){ this.active = active; }

	// The match runs on its channels' threads from open() on: nothing to start here.
	public final void begin() { }

	/**
	 * The peer devices join the recent list.
	 */
	public final void save() {
		final Channel[] all = host ? getChannels() : new Channel[] { channel };
		for ( int i = 0; i < all.length; ++i ) {
			final RemoteDevice device = all[i].getDevice();
			if ( device != null ) { BluetoothDiscovery.addRecent( device ); }
		}
	}

	final synchronized void join( Channel joined ) {
		channels.addElement( joined );
		current = joined;
		if ( active ) { joined.send( null, 0 );
		} else if ( listener != null ) { listener.sendHandshake( joined.id ); }
	}

	final synchronized void fail( Channel failed ) {
		channels.removeElement( failed );
		current = failed;
		if ( listener != null ) { listener.handleConnectionFailed( failed.id ); }
	}

	/**
	 * An active host answers a handshake (0) with "game full" (2); the host acknowledges the echo
	 * of 2 and closes that channel, and relays moves (5). The client's channel is ready with the
	 * host's handshake (0), takes its seat from 1 and closes when the host drops the link (-5).
	 */
	final synchronized void receive( Channel from, Event event, boolean ack ) {
		current = from;
		final int type = event.getType();
		if ( host && type == 0 && active ) {
			from.send( null, 2 );
			return;
		} else if ( host && type == 2 ) {
			from.write( event.getData(), type, true );
			channels.removeElement( from );
			from.close();
			return;
		} else if ( host && type == 5 ) {
			relay( event, from );
		} else if ( !host && type == 0 ) {
			from.ready = true;
		} else if ( !host && type == 1 ) {
			from.id = event.getData()[0];
		} else if ( !host && type == -5 ) {
			from.close();
		}

		if ( listener == null ) {
			return;
		} else if ( ack ) {
			listener.handleAck( event );
		} else if ( !host && type == 0 ) {
			listener.sendHandshake( from.id );
		} else {
			listener.handleMessage( event );
		}
	}
}
