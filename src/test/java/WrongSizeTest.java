/*
 * Starts the phone on a 176x220 screen, waits for the tooSmall flag, then paints one frame and
 * checks that each pixel is black or the hint colour.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * On a screen that isn't 240x320 only the wrong-size hint is drawn.
 */
public class WrongSizeTest {
	@Test
	public void onlyTheHintIsDrawn() throws Exception {
		Phone.start( 176, 220, "" );
		// Polls up to 100 times at 50 ms, about five seconds, since the flag may not be set yet
		// when start returns.
		for ( int i = 0; i < 100 && Phone.field( "tooSmall" ) != Boolean.TRUE; ++i ) {
			Thread.sleep( 50 );
		}
		assertEquals( Boolean.TRUE, Phone.field( "tooSmall" ) );

		final Image screen = Image.createImage( 176, 220 );
		Phone.canvas.paint( screen.getGraphics() );
		final int[] rgb = new int[176 * 220];
		screen.getRGB( rgb, 0, 176, 0, 0, 176, 220 );
		int hint = 0;
		for ( int i = 0; i < rgb.length; ++i ) {
			// Masking to the low 24 bits drops alpha, so only the RGB value is compared.
			if ( ( rgb[i] & 0xFFFFFF ) == 0x9EC8 ) {
				++hint;
			} else {
				assertEquals( 0, rgb[i] & 0xFFFFFF );
			}
		}
		assertTrue( hint > 40 );
	}
}
