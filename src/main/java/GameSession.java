import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameSession {
	public GameSession( Team team, boolean quick ) { }

	public GameSession( Team team, Match match ) { }

	public final void prepare() { }

	public final void start() { }

	public final void update() { }

	public final void tick() { }

	public final void paint() { }

	public final void stop() { }

	public final Match getMatch() { return null; }

	public final void setController( BattleController controller ) { }

	public final void setOpponents( Vector opponents ) { }

	public final void finishScreen() { }

	public static byte[] getSavedGame() { return null; }

	public static void save( DataOutputStream dos ) throws IOException { }

	public static void load( DataInputStream dis ) throws IOException { }
}
