/*
 * Plays at most one music player and one effect player at a time through static state, building a
 * fresh Player per request and closing the previous one of the same kind. The one shared listener
 * chains music: when the current music ends and a follow-up id is set, that id starts looping.
 * Volume starts at 0 and play returns early on 0, so nothing sounds until setVolume raises it;
 * without init, owner is null and create falls into its catch.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Music and effects from WAV resources: ids below the music count are music of the current track
 * (/snd/m<track>_<id>.wav), the others effects (/snd/s<id>.wav). Where no player can be made it
 * stays quiet.
 */
public final class SoundPlayer implements PlayerListener {
	private static final SoundPlayer listener = new SoundPlayer();
	private static Class owner;
	private static int musicCount, track, volume;
	private static boolean paused;
	private static Player music, effect;
	// The music playing (-1 none), whether it loops, and the music that follows it (-1 none)
	private static int musicId = -1, nextId = -1;
	private static boolean looping;

	private SoundPlayer() { }

	/**
	 * trackCount tracks of music, each with ids 0 to musicIds - 1.
	 */
	public static void init( MIDlet midlet, int trackCount, int musicIds ) {
		owner = midlet.getClass();
		musicCount = musicIds;
	}

	public static void setTrack( int t ) {
		// Changing track stops playback and clears musicId, so the next music request builds a
		// player from the new track's files.
		if ( t != track ) {
			stop();
			track = t;
		}
	}

	public static void play( int id ) { play( id, false ); }

	public static void play( int id, boolean loop ) {
		if ( volume == 0 || paused ) {
			return;
		}
		if ( id >= musicCount ) {
			close( effect );
			effect = create( "/snd/s" + id + ".wav", false );
		} else if ( id != musicId || !loop || !looping ) {
			close( music );
			nextId = -1;
			musicId = id;
			looping = loop;
			music = create( "/snd/m" + track + "_" + id + ".wav", loop );
		}
	}

	// Plays first once, then next looping
	public static void playSequence( int first, int next ) {
		play( first, false );
		// Set after play because play clears nextId; playerUpdate starts it looping when first
		// ends.
		nextId = next;
	}

	public final void playerUpdate( Player player, String event, Object data ) {
		if ( PlayerListener.END_OF_MEDIA.equals( event ) && player == music && nextId >= 0 ) {
			play( nextId, true );
		}
	}

	private static Player create( String path, boolean loop ) {
		try {
			final Player player = Manager.createPlayer( owner.getResourceAsStream( path ), "audio/x-wav" );
			player.addPlayerListener( listener );
			player.realize();
			// -1 loops without end, 1 plays once.
			player.setLoopCount( loop ? -1 : 1 );
			setLevel( player );
			player.start();
			return player;
		} catch ( Exception e ) {
			return null;
		}
	}

	private static void setLevel( Player player ) {
		final VolumeControl control = player == null ? null : (VolumeControl)player.getControl( "VolumeControl" );
		if ( control != null ) {
			control.setLevel( volume );
		}
	}

	private static void halt( Player player ) {
		try {
			if ( player != null ) {
				player.stop();
			}
		} catch ( Exception e ) { }
	}

	private static void close( Player player ) {
		if ( player != null ) {
			player.close();
		}
	}

	public static void stop() {
		musicId = -1;
		nextId = -1;
		halt( music );
		halt( effect );
	}

	public static void release() {
		stop();
		close( music );
		close( effect );
		music = null;
		effect = null;
	}

	public static void setPaused( boolean b ) {
		paused = b;
		if ( b ) {
			halt( music );
		} else if ( music != null && musicId >= 0 ) {
			try {
				music.start();
			} catch ( Exception e ) { }
		}
	}

	public static void setVolume( int v ) {
		volume = v;
		if ( v == 0 ) {
			stop();
		}
		setLevel( music );
		setLevel( effect );
	}

	public static int getVolume() { return volume; }

	public static int getMaxVolume() { return 100; }

	public static boolean isEnabled() { return volume > 0; }
}
