/**
 * Base type for game screens with update, draw, input and per-step hooks.
 */
public abstract class Screen {

	public abstract void update();

	public void reset(){}

	public abstract void draw();

	// Procesar teclas
	public abstract void onInput( GameSession session );

	public abstract void onStep( GameSession session );
}
