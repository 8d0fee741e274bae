import javax.microedition.midlet.MIDlet;

public final class HeyFish extends MIDlet {
	public static boolean paused = false;

	protected void startApp() { }

	protected void pauseApp() { }

	protected void destroyApp( boolean unconditional ) { }

	public static void quit() { }
}
