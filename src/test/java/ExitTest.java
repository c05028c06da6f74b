/*
 * Exits from the title menu, waits up to 5 s for the menu field to clear, then checks that the
 * images were dropped.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit from the title menu. */
public class ExitTest {
	@Test
	public void exitReleasesTheResourcesAndEnds() throws Exception {
		Chix chix = Phone.start();
		Phone.command("exitCommand");
		Phone.waitUntil(() -> chix.menu == null, 5);
		assertNull(ResourceLoader.getInstance().images[0]);
		assertNull(ResourceLoader.getInstance().screenImage);
	}
}
