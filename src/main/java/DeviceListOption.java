import java.util.Vector;

// Lista de dispositivos - Configuracion
public final class DeviceListOption extends Penguin {
	/**
	 * Created by SettingsMenu.buildSlots for device slots, always with level 0; its device-list
	 * methods do nothing.
	 */
	public DeviceListOption( String name, int tipo, int nivel ) {
		super( 2, name, tipo, nivel );
	}



	// Nada se puede hacer con la lista de dispositivos
	public final void addDeviceList( GameSession session, Vector[] lists, byte flags ) { }
	public final void addDevices( GameSession session, Vector devices, byte flags ) { }

	public final void addAllDevices( GameSession session, Vector devices ) { }

	public final void removeDevices( GameSession session, Vector devices, byte flags ) { }
}
