import javax.microedition.lcdui.Image;

public final class ProgressIndicator extends Screen{

	/**
	 * Percent of the image height the picture is pushed down at each step. With h 40, step 2 gives
	 * 20%, which is 8 pixels. The last entries hold it fully down.
	 */
	private static final int[] progressSteps = new int[]{ 5, 10, 20, 40, 70, 80, 90, 95, 98, 100, 100, 100 };
	private final Animation canvas;
	private final Penguin item;
	private final int originX;
	private final int originY;
	private final int imageIndex;
	private int step = 0;

	public ProgressIndicator( Animation canvas, Penguin item, int originX, int originY, int imageIndex){
		this.canvas = canvas;
		this.item = item;
		this.originX = originX;
		this.originY = originY;
		this.imageIndex = imageIndex;
	}

	/**
	 * Jumps to the end, so the next onStep finishes the screen.
	 */
	public final void onInput(GameSession session){ if( InputHandler.isPressed( 4 ) || InputHandler.isPressed( 9 ) || InputHandler.isPressed( 10 ) ){ step = progressSteps.length; } }

	public final void update(){
		MainCanvas.setSlots(-1, -1);
		SoundPlayer.play(7);

		if( item.getState() != 0 ){ canvas.setActive(false); }
		else if( SoundPlayer.isEnabled() ){ SoundPlayer.setVolume(100); }
	}

	public final void draw(){
		final int xc = canvas.toScreenX(originX, originY);
		final int yc = canvas.toScreenY(originX) - 1;
		Image image = canvas.getFrame(0, imageIndex, 0, item.getTeam() );
		final int h = image.getHeight();

		MainCanvas.currentGraphics.setClip(0, canvas.isFlat() ?yc - h: yc - h + canvas.getTileHeight() * 7 / 24,  240, h);

		canvas.drawImage( image, xc, yc + (progressSteps[step] * h)/100, Animation.getAnchor(imageIndex) );

		MainCanvas.currentGraphics.setClip( 0, 0, 240, 320 );
	}

	public final void onStep(GameSession session){

		// Advances by elapsed frames, so slow frames skip entries.
		step += ShopScreen.getElapsedFrames();

		if(step >= progressSteps.length){ session.finishScreen(); }
	}
}
