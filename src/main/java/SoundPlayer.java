import javax.microedition.midlet.MIDlet;

public final class SoundPlayer {
	public static void init( MIDlet midlet, int a, int b ) { }

	public static void setTrack( int track ) { }

	public static void play( int id ) { }

	public static void play( int id, boolean loop ) { }

	public static void playSequence( int first, int next ) { }

	public static void stop() { }

	public static void release() { }

	public static void setPaused( boolean paused ) { }

	public static void setVolume( int volume ) { }

	public static int getVolume() { return 0; }

	public static int getMaxVolume() { return 100; }

	public static boolean isEnabled() { return false; }
}
