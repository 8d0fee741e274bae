/*
 * Runs the game as a MIDlet: the first start builds the canvas and starts a thread whose loop,
 * while running is set, stores the time since the last frame in MainCanvas.frameDelta, updates,
 * ticks and paints the canvas, then sleeps out the rest of about 66 ms. Later starts only resume;
 * pause and resume set the shared paused flag, and destroy ends the loop and saves settings.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas once and runs its game loop, about 15 frames a second.
 */
public final class HeyFish extends MIDlet implements Runnable {
	public static boolean paused = false;

	private static HeyFish instance = null;
	private MainCanvas canvas = null;
	private boolean running = false;

	protected void startApp() {
		// A later start is a resume
		if ( canvas != null ) {
			paused = false;
			MainCanvas.hidePrompt();
			return;
		}

		instance = this;
		canvas = new MainCanvas( this );
		Display.getDisplay( this ).setCurrent( canvas );

		running = true;
		( new Thread( this ) ).start();
	}

	protected void pauseApp() {
		paused = true;
		MainCanvas.showPausePrompt();
	}

	protected void destroyApp( boolean unconditional ) {
		running = false;
		MainCanvas.saveSettings();
		SoundPlayer.stop();
	}

	public static void quit() {
		instance.destroyApp( true );
		instance.notifyDestroyed();
	}

	public void run() {
		long last = System.currentTimeMillis();
		while ( running ) {
			final long now = System.currentTimeMillis();
			MainCanvas.frameDelta = now - last;
			last = now;

			canvas.updateState();
			canvas.tick();
			canvas.repaint();
			canvas.serviceRepaints();

			try {
				// A frame that took 50 ms sleeps 16 ms; a frame that took 66 ms or more still
				// sleeps 1 ms.
				Thread.sleep( Math.max( 1, 66 - ( System.currentTimeMillis() - now ) ) );
			} catch ( InterruptedException e ) { }
		}
	}
}
