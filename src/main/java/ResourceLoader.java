public final class ResourceLoader extends Thread {
	private final MainCanvas canvas;

	public ResourceLoader( MainCanvas canvas ) {
		this.canvas = canvas;
	}

	public void run() { }
}
