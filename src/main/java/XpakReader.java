/*
 * Decodes a packed resource of PNG images into an array in stored order; a missing resource or a
 * read error becomes a GameException.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads an image pack: a count, then each image as a length and its PNG bytes.
 */
public final class XpakReader {
	public static Image[] load( String path ) {
		final InputStream is = XpakReader.class.getResourceAsStream( path );
		if ( is == null ) {
			throw new GameException( "missing " + path );
		}

		try {
			final DataInputStream dis = new DataInputStream( is );
			// The count and each length are big-endian ints; each length sizes its byte array
			// exactly before readFully.
			final Image[] images = new Image[dis.readInt()];
			for ( int i = 0; i < images.length; ++i ) {
				final byte[] png = new byte[dis.readInt()];
				dis.readFully( png );
				images[i] = Image.createImage( png, 0, png.length );
			}
			dis.close();
			return images;
		} catch ( IOException e ) {
			throw new GameException( "error reading " + path + ": " + e.getMessage() );
		}
	}
}
