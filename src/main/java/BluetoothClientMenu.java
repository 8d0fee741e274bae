/*
 * Runs the client side of joining a Bluetooth match as a state machine: scan for devices or pick a
 * recent one, search it for the match service, open a channel, then wait for the server's team.
 * processState is polled to read keys and choose at most one next state. enterState always runs
 * exitState first, which clears the discovery listener, cancels running searches and hides the old
 * form, then shows the new state's dialog or list. Search and connection callbacks call enterState
 * too. When team data arrives, the connection and team pass to the battle session and this menu
 * stops listening.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Graphics;

public final class BluetoothClientMenu implements ConnectionListener, DeviceSearchListener {
	/**
	 * NOTHING_SELECTED means both "no active state" after exitState and "no transition" inside
	 * processState.
	 */
	private static final int BCMENU_NOTHING_SELECTED = -1;
	private static final int BCMENU_MAIN = 0;
	private static final int BCMENU_SCANNING = 1;
	private static final int BCMENU_SELECT_DISCOVERED_DEVICE = 2;
	private static final int BCMENU_SELECT_LAST_DISCOVERED_DEVICES = 3;
	private static final int BCMENU_CONNECTING = 4;
	private static final int BCMENU_WAITING_HS = 5;
	private static final int BCMENU_GETTING_PING = 6;
	private static final int BCMENU_GETTING_TEAM = 7;
	private static final int BCMENU_ERROR_TEAM = 8;
	private static final int BCMENU_ERROR_CONNECTING = 9;
	private static final int BCMENU_ERROR_NO_SERVICE = 10;
	private static final int BCMENU_ERROR_CONNECTION_FAILED = 11;
	private static final int BCMENU_ERROR_CONNECTION_LOST = 12;

	/**
	 * Holds one BCMENU_ value. It is NOTHING_SELECTED from construction until the first
	 * enterState, and while enterState builds the next state.
	 */
	int state;
	private final Menu mainList;
	private final MenuItem scanItem = MenuItem.create( null, Locale.get( 85 ) );
	/**
	 * browseItem is added to mainList only when recent devices exist, checked each time MAIN is
	 * entered.
	 */
	private final MenuItem browseItem = MenuItem.create( null, Locale.get( 86 ) );

	private final Menu deviceListForm;
	/**
	 * statusForm is replaced by a new dialog on entering each status or error state. statusItem
	 * exists only after the first SCANNING entry and is what updateDeviceCount rewrites.
	 */
	private Menu statusForm;
	private MenuItem statusItem;

	final BluetoothDiscovery discovery;
	/**
	 * Menu items for discovered devices; their order must match discovery.getDevices(), because
	 * the selected list index picks from that vector.
	 */
	final Vector deviceItems = new Vector( 4 );
	/**
	 * Set when a list entry is chosen and read by the CONNECTING setup for the service search.
	 */
	private RemoteDevice selectedDevice = null;

	private final String playerName;
	private final int playerIcon;
	/**
	 * Null until a service record yields a Match; cleared whenever MAIN is entered or left.
	 */
	private Match connection = null;

	public BluetoothClientMenu( String playerName, int playerIcon ) {
		// With no state active, processState matches no case and does nothing until a caller runs
		// enterState.
		state = BCMENU_NOTHING_SELECTED;

		this.playerName = playerName;
		this.playerIcon = playerIcon;

		this.deviceListForm = new Menu( Locale.get( 87 ), 120, 160, Graphics.HCENTER | Graphics.VCENTER, MainCanvas.normalStyle );

		// Listas
		mainList = new Menu( null, 120, 160, Graphics.HCENTER | Graphics.VCENTER, MainCanvas.normalStyle );
		mainList.addItem( scanItem );

		// Manejador de conexiones bluetooth
		discovery = new BluetoothDiscovery();
		discovery.setListener( this );
	}



	public final Match getConnection(){ return connection; }

	/**
	 * Only one enterState happens per call, at the end, so a frame's input moves the menu one step
	 * at most. Key 10 is checked first in every non-error state; keys 4 and 9 act as confirm.
	 */
	public final void processState() {
		// Operaciones comunes
		int state2 = BCMENU_NOTHING_SELECTED;
		switch( state ) {
			// Lista de opciones
			case BCMENU_MAIN:
				// Leaving the whole menu: exitState clears the state and the return skips the
				// transition at the end, so state stays NOTHING_SELECTED.
				if ( InputHandler.isPressed( 10 ) ) {
					exitState();

					MainCanvas.setScreen( 4, true );

					return;
				}

				if ( mainList.handleInput() ) {
					MenuItem selected = mainList.getSelectedItem();

					if ( selected == scanItem ) {
						state2 = BCMENU_SCANNING;
					} else if ( selected == browseItem ) {
						state2 = BCMENU_SELECT_LAST_DISCOVERED_DEVICES;
					}
				}
			break;

			// Buscando dispositivo
			case BCMENU_SCANNING:
				if ( InputHandler.isPressed( 10 ) ) {
					state2 = BCMENU_MAIN;
				}
			break;

			// Selección de dispositivo
			case BCMENU_SELECT_DISCOVERED_DEVICE:
				if ( InputHandler.isPressed( 10 ) ) {
					state2 = BCMENU_MAIN;
					// The break skips list handling so the same frame's input is not also used to
					// select a device.
					break;
				}

				// An empty list shows only a disabled placeholder; returning here keeps a
				// selection from indexing an empty device vector.
				if ( deviceItems.isEmpty() ) {
					return;
				}

				if ( deviceListForm.handleInput() ) {
					final int index = deviceListForm.getSelectedIndex();

					selectedDevice = (RemoteDevice)discovery.getDevices().elementAt( index );

					state2 = BCMENU_CONNECTING;
				}
			break;

			// Selección de dispositivo
			case BCMENU_SELECT_LAST_DISCOVERED_DEVICES:
				if ( InputHandler.isPressed( 10 ) ) {
					state2 = BCMENU_MAIN;
					break;
				}

				if ( deviceListForm.handleInput() ) {
					final int index = deviceListForm.getSelectedIndex();

					// The index maps straight into the recent list because the list was built from
					// it in the same order.
					selectedDevice = (RemoteDevice)BluetoothDiscovery.getRecentDevices().elementAt( index );

					state2 = BCMENU_CONNECTING;
				}
			break;

			// Conectando
			case BCMENU_CONNECTING:
				if ( InputHandler.isPressed( 10 ) ) {
					// The search is cancelled here and again, in a loop, by exitState on the way
					// to MAIN.
					discovery.cancelServiceSearch();
					state2 = BCMENU_MAIN;
				}
			break;

			// Esperando saludo del servidor
			case BCMENU_WAITING_HS:
				// Salir a menú anterior
				if ( InputHandler.isPressed( 10 ) ) {
					// The channel is closed before MAIN is entered, which then clears connection.
					connection.getChannel().close();
					state2 = BCMENU_MAIN;

					break;
				}

				if ( InputHandler.isPressed( 4 ) || InputHandler.isPressed( 9 ) ) {
					// Confirm only moves on once the channel reports ready; before that the key
					// press is ignored and the wait goes on.
					if ( connection.getChannel().isReady() ) {
						state2 = BCMENU_GETTING_PING;
					}
				}
			break;

			case BCMENU_GETTING_PING:
				// Salir a menú anterior
				if ( InputHandler.isPressed( 10 ) ) {
					connection.getChannel().close();
					state2 = BCMENU_MAIN;
				}
			break;

			case BCMENU_GETTING_TEAM:
				if ( InputHandler.isPressed( 10 ) ) {
					// Here key 10 does not return to MAIN: it activates and begins the connection,
					// then leaves the menu with state NOTHING_SELECTED.
					connection.setActive( true );
					connection.begin();

					exitState();

					MainCanvas.setScreen( 4, true );

					return;
				}
			break;

			case BCMENU_ERROR_TEAM:
			case BCMENU_ERROR_CONNECTING:
			case BCMENU_ERROR_NO_SERVICE:
			case BCMENU_ERROR_CONNECTION_FAILED:
			case BCMENU_ERROR_CONNECTION_LOST:
				// Every error state waits for a confirm key and then returns to MAIN.
				if ( InputHandler.isPressed( 4 ) || InputHandler.isPressed( 9 ) ) {
					state2 = BCMENU_MAIN;
				}
			break;
		}


		if ( state2 != BCMENU_NOTHING_SELECTED ) {
			enterState( state2 );
		}
	}

	/**
	 * exitState runs first even when called from a callback, so the old state's listener, searches
	 * and forms are torn down before the new one is set up. state is written only at the end.
	 */
	public final void enterState( int state2 ) {
		exitState();

		// Operaciones comunes
		switch( state2 ) {
			// Lista de opciones
			case BCMENU_MAIN:

				// The listener is set again because exitState of MAIN, SCANNING and CONNECTING
				// clears it.
				discovery.setListener( this );

				connection = null;
				// Habilidad de explorar servidores recientes
				mainList.removeItem( browseItem );
				// Removing first keeps browseItem in the list at most once.
				if ( !BluetoothDiscovery.getRecentDevices().isEmpty() ) {
					mainList.addItem( browseItem );
				}

				mainList.show();
				MainCanvas.setSlots( 0, 2 );
			break;

			// Buscar dispositivos
			case BCMENU_SCANNING:
				discovery.setListener( this );
				// The listener is registered before the inquiry starts so its callbacks reach this
				// menu.
				discovery.startInquiry();

				// Starts from the current device count; updateDeviceCount rewrites this item as
				// devices are found.
				statusItem = MenuItem.create( Locale.format( 11, String.valueOf( discovery.getDevices().size() ) ) );

				statusForm = MainCanvas.createDialog( null, Locale.get( 88 ), false );
				statusForm.addItem( statusItem );
				statusForm.show();

				MainCanvas.setSlots( -1, 2 );
			break;

			// Selección de dispositivos
			case BCMENU_SELECT_DISCOVERED_DEVICE:

				deviceListForm.clear();

				// With no devices, a disabled placeholder reporting zero is shown instead of the
				// list.
				if ( deviceItems.isEmpty() ) {
					final MenuItem emptyItem = MenuItem.create( null, Locale.format( 11, "0" ) );
					emptyItem.enabled = false;
					deviceListForm.addItem( emptyItem );

					MainCanvas.setSlots( -1, 2 );
				} else {
					for ( int i = 0; i < deviceItems.size(); ++i ) {
						deviceListForm.addItem( (MenuItem)deviceItems.elementAt( i ) );
					}

					MainCanvas.setSlots( 0, 2 );
				}

				deviceListForm.show();
			break;

			// Selección de dispositivos
			case BCMENU_SELECT_LAST_DISCOVERED_DEVICES:
				deviceListForm.clear();
				{
					// Agregar servidores recientes
					final Vector recent = BluetoothDiscovery.getRecentDevices();
					// Items are added in recent-list order, which processState relies on when it
					// maps the selected index back.
					for ( int i = 0; i < recent.size(); ++i ) {
						final RecentDevice entry = (RecentDevice)recent.elementAt( i );

						final MenuItem item = MenuItem.create( null, entry.getName() );

						deviceListForm.addItem( item );
					}
				}

				MainCanvas.setSlots( 0, 2 );

				deviceListForm.show();
			break;

			// Conectando
			case BCMENU_CONNECTING:
				discovery.setListener( this );
				// As in SCANNING, the listener is set before the search starts; only the chosen
				// device is searched, for Match.serviceId.
				discovery.searchServices( selectedDevice, Match.serviceId );

				statusForm = MainCanvas.createDialog( null, Locale.get( 89 ), false );
				statusForm.show();

				MainCanvas.setSlots( -1, 2 );
			break;

			// Esperando saludo del servidor
			case BCMENU_WAITING_HS:
				statusForm = MainCanvas.createDialog( null, Locale.get( 90 ), false );
				statusForm.show();

				MainCanvas.setSlots( 0, 2 );
			break;

			case BCMENU_GETTING_PING:
				statusForm = MainCanvas.createDialog( null, Locale.get( 91 ), false );
				statusForm.show();

				MainCanvas.setSlots( -1, 2 );
			break;

			case BCMENU_GETTING_TEAM:
				statusForm = MainCanvas.createDialog( null, Locale.get( 92 ), false );
				statusForm.show();

				MainCanvas.setSlots( -1, 2 );
			break;

			case BCMENU_ERROR_TEAM:
				statusForm = MainCanvas.createDialog( null, Locale.get( 93 ), false );
				statusForm.show();

				MainCanvas.setSlots( 0, -1 );
			break;

			case BCMENU_ERROR_CONNECTING:
				statusForm = MainCanvas.createDialog( null, Locale.get( 94 ), false );
				statusForm.show();

				MainCanvas.setSlots( 0, -1 );
			break;

			case BCMENU_ERROR_NO_SERVICE:
				statusForm = MainCanvas.createDialog( null, Locale.get( 95 ), false );
				statusForm.show();

				MainCanvas.setSlots( 0, -1 );
			break;

			case BCMENU_ERROR_CONNECTION_FAILED:
				statusForm = MainCanvas.createDialog( null, Locale.get( 96 ), false );
				statusForm.show();

				MainCanvas.setSlots( 0, -1 );
			break;

			case BCMENU_ERROR_CONNECTION_LOST:
				statusForm = MainCanvas.createDialog( null, Locale.get( 97 ), false );
				statusForm.show();

				MainCanvas.setSlots( 0, -1 );
			break;
		}

		state = state2;
	}

	/**
	 * Undoes what enterState set up for the current state, then resets the slots and marks no
	 * state active. With state NOTHING_SELECTED no case matches and only those two resets happen.
	 */
	private void exitState() {
		// Operaciones comunes
		switch( state ) {
			// Lista de opciones
			case BCMENU_MAIN:
				discovery.setListener( null );

				connection = null;

				mainList.hide();
			break;

			// Buscar dispositivos
			case BCMENU_SCANNING:
				discovery.setListener( null );

				// Cancelling repeats until the inquiry reports stopped, so no inquiry is still
				// running when the next state starts.
				while ( discovery.isInquiring() ) {
					discovery.cancelInquiry();
				}

				statusForm.hide();
			break;

			// Selección de dispositivos
			case BCMENU_SELECT_DISCOVERED_DEVICE:
				deviceListForm.hide();
			break;

			// Selección de dispositivos
			case BCMENU_SELECT_LAST_DISCOVERED_DEVICES:
				deviceListForm.hide();
			break;

			// Conectando
			case BCMENU_CONNECTING:
				discovery.setListener( null );

				while ( discovery.isSearchingServices() ) {
					discovery.cancelServiceSearch();
				}

				statusForm.hide();
			break;

			case BCMENU_WAITING_HS:
			case BCMENU_GETTING_PING:
			case BCMENU_GETTING_TEAM:
			case BCMENU_ERROR_TEAM:
			case BCMENU_ERROR_CONNECTING:
			case BCMENU_ERROR_NO_SERVICE:
			case BCMENU_ERROR_CONNECTION_FAILED:
			case BCMENU_ERROR_CONNECTION_LOST:

				statusForm.hide();
			break;
		}

		MainCanvas.setSlots( -1, -1 );

		state = BCMENU_NOTHING_SELECTED;
	}

	/**
	 * Only valid after SCANNING was entered at least once, since statusItem and statusForm are
	 * created there. Example: three devices found gives Locale.format(11, "3").
	 */
	public final void updateDeviceCount() {
		final String found = String.valueOf( discovery.getDevices().size() );

		statusItem.text = Locale.format( 11, found );

		statusForm.refresh();
	}

	/**
	 * Each call starts a new ServiceSearchThread with this menu.
	 */
	public final void startDiscovery(){ ( new ServiceSearchThread( this ) ).start(); }

	/**
	 * Only the first record is used. An exception in Match.create or a channel that does not open
	 * both lead to CONNECTION_FAILED; a null or empty record array leads to NO_SERVICE.
	 */
	public final void handleServicesFound() {
		final ServiceRecord[] records = discovery.getServiceRecords();

		// If there hasn't been a search error...
		if ( records != null && records.length > 0) {
			try{ connection = Match.create( playerName, records[0] );
				connection.setListener( this );
			} catch( Exception ex ){ connection = null; }

			if ( connection != null ) {
				// A successful open is the only path to WAITING_HS.
				if ( connection.getChannel().open() ){ enterState( BCMENU_WAITING_HS );
				} else{ enterState( BCMENU_ERROR_CONNECTION_FAILED ); }
			} else { enterState( BCMENU_ERROR_CONNECTION_FAILED ); }

			// The return keeps the NO_SERVICE transition from running after a connection attempt.
			return;
		}

		// Show message informing that no device running specified server was found.
		enterState( BCMENU_ERROR_NO_SERVICE );
	}

	/**
	 * The payload is the player's name in modified UTF-8, then one byte of playerIcon.
	 */
	public final void sendHandshake( int serviceId ) {
		// Example: name "abc" and icon 3 give 6 bytes: a two-byte length of 3, the three name
		// bytes, then the byte 3. The buffer is sent as an Event with second argument 0.
		byte[] buffer = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
			// Write player name
			dos.writeUTF( playerName );
			// Write player icon
			dos.writeByte( playerIcon );

			// Get stream buffer
			buffer = baos.toByteArray();
			// toByteArray has already copied the bytes, so closing the stream afterwards does not
			// affect buffer.
			dos.close();
		} catch (Exception ex) { }

		// Send server handshake
		connection.send( new Event( buffer, 0 ) );
	}

	public final void onDiscoveryUpdate( int deviceCount ) { }

	/**
	 * A failure after connecting is shown as a lost connection.
	 */
	public final void handleConnectionFailed( int serviceId ) {
		System.out.println("BluetoothClientMenu.handleErrorConnectionToServiceFailed()");

		enterState( BCMENU_ERROR_CONNECTION_LOST );
	}

	/**
	 * A failed search shows the connecting error.
	 */
	public final void handleSearchFailed(){ enterState( BCMENU_ERROR_CONNECTING ); }



	/**
	 * Dispatches on event type: -5 shows connection lost, 1 moves to GETTING_TEAM, 2 shows the
	 * team error and sends the event back, 3 carries team data; any other type is ignored.
	 */
	public final void handleMessage( Event event ) {
		switch ( event.getType() ) {
			case -5:
				enterState( BCMENU_ERROR_CONNECTION_LOST );
			break;

			case 1:
				enterState( BCMENU_GETTING_TEAM );
			break;

			case 2:
				// Only exitState of MAIN clears connection, so after this transition from any
				// other state the reply below can still use it.
				enterState( BCMENU_ERROR_TEAM );

				// Mirror back data
				connection.reply( event );
			break;

			case 3:

				// Create team from data
				Team team = null;
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream( event.getData() );
					DataInputStream dis = new DataInputStream( bais );

					// The channel id is passed along with the stream to Team.read.
					team = Team.read( dis, connection.getChannel().getId() );

					dis.close();
				} catch( IOException ioe ) {
					// A team that cannot be read ends the link, shown as lost, and no session starts.
					connection.getChannel().close();
					enterState( BCMENU_ERROR_CONNECTION_LOST );
					return;
				}

				// exitState without enterState leaves this menu with no state, so processState
				// does nothing from here on.
				exitState();

				// The listener is removed before the connection is handed to the battle session,
				// so its later events no longer reach this menu.
				connection.setListener( null );

				MainCanvas.startBattleSession( connection, team );

			break;
		}
	}



	/**
	 * Only an acknowledgement of type 2 is handled: it closes the channel and returns to MAIN.
	 */
	public final void handleAck(Event event){ if(event.getType() == 2){ connection.getChannel().close(); enterState( BCMENU_MAIN ); } }
}
