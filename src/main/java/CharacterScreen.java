import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CharacterScreen {
	// Character 8 is unlocked by a won match that included it
	static boolean unlocked = false;

	public CharacterScreen( TextRenderer font, TextRenderer smallFont ) { }

	public final void show() { }

	public final void update() { }

	public final void paint() { }

	public final boolean isDone() { return false; }

	public final void setTeam( Penguin[] members ) { }

	public static void reset() { }

	public static void load( DataInputStream dis ) throws IOException { }

	public static void save( DataOutputStream dos ) throws IOException { }
}
