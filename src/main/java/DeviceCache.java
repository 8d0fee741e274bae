public final class DeviceCache {
	public static void load( String name ) { }

	public static void save( String name ) { }
}
