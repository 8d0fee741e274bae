/*
 * Animates a penguin frame sinking out of a clipped band at a board cell, one entry of a fixed
 * percent table per elapsed frame; a confirm or back key jumps to the end, and onStep then
 * finishes the session's screen.
 */
import javax.microedition.lcdui.Image;

public final class ProgressIndicator extends Screen{

	/**
	 * Downward offset as a percent of image height per step; with h 40, step 3 draws the image 16
	 * pixels lower.
	 */
	private static final int[] progressSteps = new int[]{ 5, 10, 20, 40, 70, 80, 90, 95, 98, 100, 100, 100 };
	private final Animation animation;
	private final Penguin penguin;
	private final int row;
	private final int col;
	private final int imageIndex;
	private int step = 0;

	public ProgressIndicator( Animation animation, Penguin penguin, int row, int col, int imageIndex){
		this.animation = animation;
		this.penguin = penguin;
		this.row = row;
		this.col = col;
		this.imageIndex = imageIndex;
	}

	public final void onInput(GameSession session){ if( InputHandler.isPressed( 4 ) || InputHandler.isPressed( 9 ) || InputHandler.isPressed( 10 ) ){ step = progressSteps.length; } }

	public final void update(){
		MainCanvas.setSlots(-1, -1);
		SoundPlayer.play(7);

		if( penguin.getState() != 0 ){ animation.setActive(false); }
		else if( SoundPlayer.isEnabled() ){ SoundPlayer.setVolume(100); }
	}

	public final void draw(){
		final int xc = animation.toScreenX(row, col);
		final int yc = animation.toScreenY(row) - 1;
		Image image = animation.getFrame(0, imageIndex, 0, penguin.getTeam() );
		final int h = image.getHeight();

		MainCanvas.currentGraphics.setClip(0, animation.isFlat() ?yc - h: yc - h + animation.getTileHeight() * 7 / 24,  240, h);

		animation.drawImage( image, xc, yc + (progressSteps[step] * h)/100, Animation.getAnchor(imageIndex) );

		MainCanvas.currentGraphics.setClip( 0, 0, 240, 320 );
	}

	public final void onStep(GameSession session){

		// Several frames can pass at once, so table entries may be skipped.
		step += ShopScreen.getElapsedFrames();

		if(step >= progressSteps.length){ session.finishScreen(); }
	}
}
