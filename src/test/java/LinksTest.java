import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The JAD's link properties: the extra main-menu link, and links that can't be opened.
 */
public class LinksTest {
	@Test
	public void moreItemOpensItsUrlAndInfoLinkOnlyTells() throws Exception {
		Phone.startAtMainMenu( "XozMoreEnable: 1\nXozMoreURL: http://localhost/more\nXozNoPlatformRequest: 1\n" );
		assertNotNull( Phone.field( "moreItem" ) );
		assertEquals( "http://localhost/more", Phone.field( "moreUrl" ) );

		Phone.keys( Phone.DOWN, 4 );
		Phone.key( Phone.FIRE );
		assertTrue( Phone.waitFor( 9 ) );
		Phone.key( Phone.SOFT_LEFT );
		assertNull( Phone.field( "confirmDialog" ) );
		assertNotNull( Phone.field( "messageDialog" ) );
	}
}
