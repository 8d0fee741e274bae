public final class Locale {
	public static String[] names;
	public static String[] codes;
	public static String current;

	public static void init() { }

	public static void load( String code ) throws java.io.IOException { }

	public static boolean isLoaded() { return false; }

	public static String get( int id ) { return null; }

	public static String format( int id, String arg ) { return null; }

	public static String format( int id, String[] args ) { return null; }

	public static String[] getArray( int id ) { return null; }

	public static String localizePath( String path ) { return path; }
}
