import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * One link of a match: the client's stream to the host, a joined phone's stream on the host, or
 * the host's server, which accepts a stream for each phone that joins. A frame is the ack flag,
 * the event type, the data length and the data.
 */
public final class Channel implements Runnable {
	private final Match match;
	private final String url;
	private Connection link;
	private DataInputStream in;
	private DataOutputStream out;
	int id = -1;
	boolean ready;
	private boolean closed = true;

	Channel( Match match, String url ) {
		this.match = match;
		this.url = url;
	}

	final void attach( Connection c ) throws IOException {
		link = c;
		if ( c instanceof StreamConnection ) {
			in = ((StreamConnection)c).openDataInputStream();
			out = ((StreamConnection)c).openDataOutputStream();
		}
		closed = false;
		ready = in == null;

		new Thread( this ).start();
	}

	public final boolean open() {
		try { attach( Connector.open( url ) );
		} catch( Exception ex ){ return false; }

		return true;
	}

	public final void run() {
		try {
			// The server hands each accepted stream to a channel of its own
			while ( in == null ) {
				final Channel joined = new Channel( match, null );
				joined.attach( ((StreamConnectionNotifier)link).acceptAndOpen() );
				match.join( joined );
			}

			while ( true ) {
				final boolean ack = in.readBoolean();
				final int type = in.readByte();
				final byte[] data = new byte[in.readInt()];
				in.readFully( data );

				match.receive( this, new Event( data, type ), ack );
			}
		} catch( Exception ex ) {
			if ( drop() && in != null ) { match.fail( this ); }
		}
	}

	/**
	 * Closing the server tells every joined phone (-5) and closes its channel too.
	 */
	public final void close() {
		if ( in == null ) {
			final Channel[] joined = match.getChannels();
			for ( int i = 0; i < joined.length; ++i ) {
				joined[i].send( null, -5 );
				joined[i].close();
			}
		}

		drop();
	}

	private synchronized boolean drop() {
		if ( closed ) { return false; }

		closed = true;
		ready = false;
		// The link ends only when its streams are closed too
		try {
			if ( in != null ) {
				in.close();
				out.close();
			}
			link.close();
		} catch( IOException ex ) { }

		return true;
	}

	public final boolean isReady(){ return ready; }

	public final int getId(){ return id; }

	public final void send( byte[] data, int type ){ write( data, type, false ); }

	/**
	 * A failed write closes the channel and reports it, outside the channel's lock.
	 */
	final void write( byte[] data, int type, boolean ack ) {
		if ( !put( data, type, ack ) && drop() ) { match.fail( this ); }
	}

	private synchronized boolean put( byte[] data, int type, boolean ack ) {
		if ( closed ) { return true; }

		try {
			final int length = data == null ? 0 : data.length;
			out.writeBoolean( ack );
			out.writeByte( type );
			out.writeInt( length );
			if ( length > 0 ) { out.write( data ); }
			out.flush();
		} catch( IOException ex ) { return false; }

		return true;
	}

	final RemoteDevice getDevice() {
		try { return RemoteDevice.getRemoteDevice( link );
		} catch( Exception ex ){ return null; }
	}
}
