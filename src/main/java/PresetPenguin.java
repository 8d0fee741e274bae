// Jugador de la computadora
public final class PresetPenguin extends Penguin {
	public PresetPenguin( String name, int type, int preset ) {
		super( 1, name, type, preset );
	}
}
