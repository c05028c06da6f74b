import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void splashesGiveWayToTheTitleMenu() throws Exception {
		Chix chix = Phone.start();
		assertSame(chix.menu, Phone.display.getCurrent());
	}
}
