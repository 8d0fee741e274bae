/*
 * Lets the player pick the music track for game sessions from a menu of localized names, marking
 * the chosen one and playing it at once as a preview. The track and done flag are static, so the
 * choice outlives each screen instance and is saved and loaded as one byte. show marks and selects
 * the current track, update sets done on key 10 or takes a new track when menu.update returns
 * true, and the caller polls isDone.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The music screen (screen 13): the track played in game sessions
public final class ShopScreen {
	// Length of a frame at about 15 frames a second
	private static final int FRAME_TIME = 66;
	private static int track = 0;
	private static boolean done = false;
	private final Menu menu;
	private final MenuItem items[];

	public ShopScreen( MenuStyle style ) {
		menu = new Menu( Locale.get( 36 ), 120, 160, Graphics.HCENTER | Graphics.VCENTER, style );
		final String names[] = Locale.getArray( 36 );
		items = new MenuItem[names.length];
		for ( int i = 0; i < items.length; i++ ) {
			items[i] = MenuItem.create( names[i], new String[1] );
			items[i].layout = 1;
			menu.add( items[i] );
		}
	}

	public final void show() {
		done = false;
		mark();
		menu.select( track );
		menu.open();
		MainCanvas.setSlots( 0, 2 );
	}

	// Marks the chosen track
	private void mark() {
		for ( int i = 0; i < items.length; i++ ) {
			items[i].labels[0] = i == track ? Locale.get( 37 ) : "";
		}
		menu.refresh();
	}

	public final void update() {
		if ( InputHandler.isPressed( 10 ) ) {
			done = true;
		} else if ( menu.update() ) {
			track = menu.getSelectedIndex();
			mark();
			// Let it be heard
			SoundPlayer.setTrack( track );
			SoundPlayer.play( 3, true );
		}
	}

	public final void hide() { menu.close(); }

	public static boolean isDone() { return done; }

	public static int getMusicTrack() { return track; }

	public static int getElapsedFrames() {
		// Frames passed since the last tick, never below 1; a frameDelta of 200 gives 200 / 66 =
		// 3.
		return Math.max( 1, (int)( MainCanvas.frameDelta / FRAME_TIME ) );
	}

	public static void reset() { track = 0; }

	public static void load( DataInputStream dis ) throws IOException { track = dis.readByte(); }

	public static void save( DataOutputStream dos ) throws IOException { dos.writeByte( track ); }
}
