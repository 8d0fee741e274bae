/*
 * Loads the game's texts. init reads the list of languages and picks the current code from the
 * phone's locale. load reads one language file into a table keyed by the space letter plus the id,
 * such as s12. get, format and getArray look keys up in that table, and a missing key gives an
 * empty string. Lookups need load to have run first, because the table stays null until then.
 * readLines parses the resources for both init and load.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The texts of one language. Strings, formats and arrays are three id spaces, read from
 * /lang/<code>.txt as s<id>=, f<id>= and a<id>= lines; /lang/languages.txt lists code=name.
 */
public final class Locale {
	public static String[] names;
	public static String[] codes;
	public static String current;

	private static Hashtable texts = null;

	public static void init() {
		final Vector lines = readLines( "/lang/languages.txt" );
		names = new String[lines.size()];
		codes = new String[lines.size()];

		// The phone's language when it is shipped, else the first
		final String phone = System.getProperty( "microedition.locale" );
		current = null;
		for ( int i = 0; i < lines.size(); ++i ) {
			final String line = (String)lines.elementAt( i );
			final int eq = line.indexOf( '=' );
			codes[i] = line.substring( 0, eq );
			names[i] = line.substring( eq + 1 );

			// This is a prefix match, so a phone locale of en-US picks the code en; the loop does
			// not stop at a match, so the last matching line wins.
			if ( phone != null && phone.startsWith( codes[i] ) ) {
				current = codes[i];
			}
		}
		if ( current == null ) {
			current = codes[0];
		}
	}

	public static void load( String code ) throws IOException {
		final Vector lines = readLines( "/lang/" + code + ".txt" );
		if ( lines == null ) {
			throw new IOException( "no language " + code );
		}

		final Hashtable table = new Hashtable();
		for ( int i = 0; i < lines.size(); ++i ) {
			final String line = (String)lines.elementAt( i );
			final int eq = line.indexOf( '=' );
			// eq > 0 skips lines with no '=' or with an empty key; the value keeps any later '='
			// characters, and a repeated key keeps its last value.
			if ( eq > 0 ) {
				table.put( line.substring( 0, eq ), line.substring( eq + 1 ) );
			}
		}
		// The new table replaces the old one only after the whole file has been read.
		texts = table;
	}

	public static boolean isLoaded(){ return texts != null; }

	public static String get( int id ){ return text( "s", id ); }

	public static String format( int id, String arg ){ return format( id, new String[]{ arg } ); }

	/**
	 * Puts args[i] in place of each {i}; a mark without its argument is dropped.
	 */
	public static String format( int id, String[] args ) {
		final String text = text( "f", id );
		final StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < text.length(); ++i ) {
			final char c = text.charAt( i );
			// Only single-digit marks count: with the text "{0} of {1}" and the args {"2","5"} the
			// result is "2 of 5".
			if ( c == '{' && i + 2 < text.length() && text.charAt( i + 2 ) == '}' ) {
				final int arg = text.charAt( i + 1 ) - '0';
				if ( arg < args.length ) {
					sb.append( args[arg] );
				}
				// Skips the digit and the closing brace, so the mark itself never reaches the
				// output.
				i += 2;
			} else {
				sb.append( c );
			}
		}
		return sb.toString();
	}

	public static String[] getArray( int id ) {
		final String all = text( "a", id );
		final Vector parts = new Vector();
		int from = 0;
		// Splits on every bar and keeps empty parts: "a|b|" gives "a", "b" and "".
		for ( int bar = all.indexOf( '|' ); bar >= 0; bar = all.indexOf( '|', from ) ) {
			parts.addElement( all.substring( from, bar ) );
			from = bar + 1;
		}
		parts.addElement( all.substring( from ) );

		final String[] array = new String[parts.size()];
		parts.copyInto( array );
		return array;
	}

	public static String localizePath( String path ) {
		final int dot = path.lastIndexOf( '.' );
		// Puts the current code before the extension: with the code de, "/img/title.png" becomes
		// "/img/title_de.png".
		return path.substring( 0, dot ) + "_" + current + path.substring( dot );
	}

	private static String text( String space, int id ) {
		final String s = (String)texts.get( space + id );
		return s == null ? "" : s;
	}

	/**
	 * The UTF-8 lines of a resource, without comments and empty lines, with \n turned into line
	 * breaks; null when there is no such resource.
	 */
	private static Vector readLines( String resource ) {
		final InputStream is = Locale.class.getResourceAsStream( resource );
		if ( is == null ) {
			return null;
		}

		final Vector lines = new Vector();
		try {
			final InputStreamReader reader = new InputStreamReader( is, "UTF-8" );
			final StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				if ( c == '\n' || c == -1 ) {
					final String s = line.toString().trim();
					// Lines are trimmed first, so an indented line starting with # still counts as
					// a comment.
					if ( s.length() > 0 && s.charAt( 0 ) != '#' ) {
						lines.addElement( s );
					}
					line.setLength( 0 );
				} else if ( c == 'n' && line.length() > 0 && line.charAt( line.length() - 1 ) == '\\' ) {
					line.setCharAt( line.length() - 1, '\n' );
				} else if ( c != '\r' ) {
					line.append( (char)c );
				}
			} while ( c != -1 );
			reader.close();
		} catch ( IOException e ) {
			throw new GameException( "error reading " + resource + ": " + e.getMessage() );
		}
		return lines;
	}
}
