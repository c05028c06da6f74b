/*
 * Checks start-up: the splash screens end on the title menu, and a skipped splash moves on to the
 * next screen once, with its timer not taking the display back later.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void splashesGiveWayToTheTitleMenu() throws Exception {
		Chix chix = Phone.start();
		assertSame(chix.menu, Phone.display.getCurrent());
	}

	@Test
	public void aChainedSplashMovesOnOnce() throws Exception {
		Chix chix = Phone.start();
		SplashScreen last = new SplashScreen(chix, "cherry.jpg", 0, 0, null, chix.menu);
		new SplashScreen(chix, "missing.png", 100, 0, last, null).start();
		Phone.waitUntil(() -> Phone.display.getCurrent() == last, 2);
		SplashScreen first = new SplashScreen(chix, "logo.png", 300, 0, last, null);
		chix.show(first);
		first.start();
		first.skip();
		Phone.waitUntil(() -> Phone.display.getCurrent() == last, 2);
		chix.show(chix.menu);
		Thread.sleep(600);
		assertSame("the skipped splash's timer does not fire", chix.menu, Phone.display.getCurrent());
	}
}
