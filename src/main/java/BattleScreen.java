import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

/**
 * Hosting a Bluetooth match (screen 18): a server where each joining phone takes a free
 * Bluetooth slot. When every slot is taken the team goes to all and the session starts.
 */
public final class BattleScreen implements ConnectionListener {
	private final String hostName;
	private final Penguin[] members;
	private final Team savedTeam;
	private final Match match;

	private final Menu list;
	private final MenuItem[] items;
	// Seat (index in members) of each Bluetooth slot and the name of the phone in it
	private final int[] seats;
	private final String[] names;

	/**
	 * Throws when Bluetooth is off.
	 */
	public BattleScreen( String hostName, Penguin[] members, Vector ready, Team savedTeam ) {
		if ( !BluetoothDiscovery.isAvailable() ) { throw new GameException( "Bluetooth off" ); }

		this.hostName = hostName;
		this.members = members;
		this.savedTeam = savedTeam;

		list = new Menu( Locale.get( 98 ), 120, 160, 3, MainCanvas.normalStyle );
		items = new MenuItem[ready.size()];
		seats = new int[items.length];
		names = new String[items.length];
		for ( int i = 0; i < items.length; ++i ) {
			while ( members[seats[i]] != ready.elementAt( i ) ) { ++seats[i]; }

			items[i] = MenuItem.create( null, Locale.get( 99 ) );
			list.addItem( items[i] );
		}

		match = Match.host();
		match.setListener( this );
	}

	public final void show() {
		try { LocalDevice.getLocalDevice().setDiscoverable( DiscoveryAgent.GIAC );
		} catch( Exception ex ) { }

		match.getChannel().open();

		list.show();
		MainCanvas.setSlots( -1, 2 );
	}

	/**
	 * Starts the session once every slot is taken; the right soft key closes all and goes back.
	 */
	public final void update() {
		if ( InputHandler.isPressed( 10 ) ) {
			match.getChannel().close();
			list.hide();
			MainCanvas.setScreen( 4, true );
			return;
		}

		for ( int i = 0; i < names.length; ++i ) {
			if ( names[i] == null ) { return; }
		}

		list.hide();
		match.setActive( true );
		final Team team = savedTeam != null ? savedTeam : MainCanvas.createGame( members );
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try { team.write( new DataOutputStream( baos ) );
		} catch( IOException ex ) { }

		if ( savedTeam != null ) { MainCanvas.resumeSession( match, team );
		} else { MainCanvas.startBattleSession( match, team ); }

		match.send( new Event( baos.toByteArray(), 3 ) );
	}

	public final Match getMatch(){ return match; }

	/**
	 * A handshake (0) takes the first free slot and is answered with its seat (1), or with "game
	 * full" (2) when none is free.
	 */
	public final synchronized void handleMessage( Event event ) {
		if ( event.getType() != 0 ) { return; }

		String name;
		int icon;
		try {
			final DataInputStream dis = new DataInputStream( new ByteArrayInputStream( event.getData() ) );
			name = dis.readUTF();
			icon = dis.readByte();
		} catch( IOException ex ) { return; }

		for ( int i = 0; i < names.length; ++i ) {
			if ( names[i] == null ) {
				if ( savedTeam == null ) { members[seats[i]] = new DeviceListOption( name, members[seats[i]].getType(), icon ); }

				names[i] = name;
				items[i].text = name;
				list.refresh();

				match.reply( new Event( new byte[] { (byte)seats[i] }, 1 ) );
				return;
			}
		}

		match.reply( new Event( 2 ) );
	}

	public final void handleAck( Event event ) { }

	/**
	 * A phone that leaves frees its slot.
	 */
	public final synchronized void handleConnectionFailed( int id ) {
		for ( int i = 0; i < names.length; ++i ) {
			if ( seats[i] == id ) {
				names[i] = null;
				items[i].text = Locale.get( 99 );
				list.refresh();
			}
		}
	}

	/**
	 * Greets a phone that connected with the host's handshake.
	 */
	public final void sendHandshake( int id ) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream( baos );
		try {
			dos.writeUTF( hostName );
			dos.writeByte( members[0].getLevel() );
		} catch( IOException ex ) { }

		match.reply( new Event( baos.toByteArray(), 0 ) );
	}
}
