import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;

/** The Level command, from a record store where no level has been reached yet. */
public class LevelMenuTest {
	@Test
	public void levelOffersTheLevelsReachedAndStartGameBeginsThere() throws Exception {
		Chix chix = Phone.start();
		Phone.command("levelCommand");
		Phone.waitUntil(() -> Phone.display.getCurrent() == chix.infoForm, 5);
		assertTrue(MenuTest.text(chix.infoForm).contains("You must begin at the first level"));
		Phone.command("backCommand");
		Phone.waitFor(TitleCanvas.class);

		// a game that reaches level 12, above the gauge's first range 0..9, and ends
		GameCanvas game = Phone.newGame();
		// A level above 9 checks that the gauge's range follows the level reached.
		Phone.set(game, "level", (byte) 12);
		// The right soft key quits; the level reached is then stored.
		Phone.press(-7);
		Phone.waitUntil(() -> Phone.display.getCurrent() == chix.gameOverForm, 6);
		chix.show(chix.menu);
		Phone.waitFor(TitleCanvas.class);

		Phone.command("levelCommand");
		Phone.waitUntil(() -> Phone.display.getCurrent() == chix.levelForm, 5);
		Gauge gauge = (Gauge) Phone.get(chix, "levelGauge");
		assertEquals(12, gauge.getMaxValue());
		assertEquals(12, gauge.getValue());
		// Start Game must now begin at the chosen level.
		gauge.setValue(2);
		Phone.command("okCommand");
		game = Phone.newGame();
		assertEquals(2, Phone.num(game, "level"));
	}
}
