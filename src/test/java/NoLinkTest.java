/*
 * With XozNoMobi set, the About screen (screen 9) offers no link: its left soft key opens neither
 * a confirm nor a message dialog.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * XozNoMobi: the info screen offers no link.
 */
public class NoLinkTest {
	@Test
	public void infoScreenHasNoLink() throws Exception {
		Phone.startAtMainMenu( "XozNoMobi: 1\n" );

		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 9 ) );
		Phone.key( Phone.SOFT_LEFT );
		assertNull( Phone.field( "confirmDialog" ) );
		assertNull( Phone.field( "messageDialog" ) );
	}
}
