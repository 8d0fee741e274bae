// Jugador de este telefono
public final class PlayerPenguin extends Penguin {
	public PlayerPenguin( String name, int type, int icon ) {
		super( 0, name, type, icon );
	}
}
