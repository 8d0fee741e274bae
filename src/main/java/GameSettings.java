import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSettings {
	public GameSettings( MenuStyle style ) { }

	public final void show( String[] slotNames ) { }

	public final void update() { }

	public final void paint() { }

	public static int getDifficulty() { return 0; }

	public static int getLevel() { return 0; }

	public static boolean isAutoBattle() { return false; }

	public static int getStartPenguin() { return -1; }

	public static void reset() { }

	public static void load( DataInputStream dis ) throws IOException { }

	public static void save( DataOutputStream dos ) throws IOException { }
}
