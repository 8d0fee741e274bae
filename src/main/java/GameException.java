/**
 * A fatal error of the game: loading or saving what it cannot go on without.
 */
public final class GameException extends RuntimeException {
	public GameException( String message ) {
		super( message );
	}
}
