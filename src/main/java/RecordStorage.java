public final class RecordStorage {
	public static byte[] read( String name ) { return null; }

	public static boolean write( String name, byte[] data ) { return false; }
}
