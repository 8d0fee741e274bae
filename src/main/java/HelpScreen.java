public final class HelpScreen {
	public final void show() { }

	public final void update() { }

	public final boolean isDone() { return false; }
}
