import static org.junit.Assert.*;

import org.junit.Test;

/**
 * XozNoMobi: the info screen offers no link.
 */
public class NoLinkTest {
	@Test
	public void infoScreenHasNoLink() throws Exception {
		Phone.start( 240, 320, "XozNoMobi: 1\n" );
		assertTrue( Phone.waitFor( 15 ) );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 1 ) );
		Phone.key( Phone.FIRE );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 3 ) );

		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 9 ) );
		Phone.key( Phone.SOFT_LEFT );
		assertNull( Phone.field( "confirmDialog" ) );
		assertNull( Phone.field( "messageDialog" ) );
	}
}
