import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShopScreen {
	public ShopScreen( MenuStyle style ) { }

	public final void show() { }

	public final void update() { }

	public final void hide() { }

	public static boolean isDone() { return false; }

	public static int getMusicTrack() { return 0; }

	public static int getElapsedFrames() { return 1; }

	public static void reset() { }

	public static void load( DataInputStream dis ) throws IOException { }

	public static void save( DataOutputStream dos ) throws IOException { }
}
