import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless device, as HeyFish joins it, and presses its keys.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static MainCanvas canvas;

	/**
	 * Starts HeyFish on a screen of the given size with the JAD's properties and the extra
	 * lines, and waits for the end of loading.
	 */
	public static MainCanvas start( int width, int height, String extraJad ) throws Exception {
		final File jad = File.createTempFile( "heyfish", ".jad" );
		final FileWriter out = new FileWriter( jad );
		out.write( new String( java.nio.file.Files.readAllBytes( new File( "HeyFish.jad" ).toPath() ), "UTF-8" ) + extraJad );
		out.close();

		Headless.main( new String[]{ "--resizableDevice", "" + width, "" + height, "--propertiesjad", jad.getPath(),
				"--appclassloader", "system", "HeyFish" } );
		for ( int i = 0; i < 100 && canvas == null; ++i ) {
			Thread.sleep( 50 );
			if ( MIDletBridge.getCurrentMIDlet() != null ) {
				canvas = (MainCanvas)Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent();
			}
		}
		return canvas;
	}

	/** Starts a first time, in English with sound, and goes on to the main menu. */
	public static MainCanvas startAtMainMenu( String extraJad ) throws Exception {
		start( 240, 320, extraJad );
		org.junit.Assert.assertTrue( waitFor( 15 ) );
		key( FIRE );
		org.junit.Assert.assertTrue( waitFor( 1 ) );
		key( FIRE );
		key( FIRE );
		org.junit.Assert.assertTrue( waitFor( 3 ) );
		return canvas;
	}

	/** Waits until the given screen is active; false after five seconds. */
	public static boolean waitFor( int screen ) throws InterruptedException {
		for ( int i = 0; i < 100 && MainCanvas.screenId != screen; ++i ) {
			Thread.sleep( 50 );
		}
		Thread.sleep( 150 );
		return MainCanvas.screenId == screen;
	}

	/** Presses and releases a key, a few frames apart. */
	public static void key( int code ) throws InterruptedException {
		canvas.keyPressed( code );
		Thread.sleep( 200 );
		canvas.keyReleased( code );
		Thread.sleep( 100 );
	}

	public static void keys( int code, int times ) throws InterruptedException {
		for ( int i = 0; i < times; ++i ) {
			key( code );
		}
	}

	/** A static field of MainCanvas that the game keeps private. */
	public static Object field( String name ) throws Exception {
		final Field f = MainCanvas.class.getDeclaredField( name );
		f.setAccessible( true );
		return f.get( null );
	}
}
