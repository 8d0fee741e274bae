public final class Channel {
	public final boolean open() { return false; }

	public final void close() { }

	public final boolean isReady() { return false; }

	public final int getId() { return 0; }

	public final void send( byte[] data, int type ) { }
}
