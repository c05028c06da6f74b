import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The end of a game, High Scores, Options, Help, Credits and the win, through the title menu's commands and the forms. */
public class MenuTest {
	/**
	 * The right soft key, as the emulator sends it.
	 */
	static final int RIGHT_SOFT = -7;
	static Chix chix;

	@BeforeClass
	public static void start() throws Exception {
		chix = Phone.start();
	}

	@Before
	public void fromTheMenu() throws Exception {
		chix.show(chix.menu);
		Phone.waitFor(TitleCanvas.class);
	}

	/** The text of a form's items. */
	static String text(Form form) {
		StringBuilder text = new StringBuilder();
		// Only StringItems hold the list's text.
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof StringItem)
				text.append(((StringItem) form.get(i)).getText());
		return text.toString();
	}

	/** Waits for a form with that title. */
	static Form form(String title) throws Exception {
		Phone.waitUntil(() -> Phone.display.getCurrent() instanceof Form
				&& title.equals(Phone.display.getCurrent().getTitle()), 5);
		return (Form) Phone.display.getCurrent();
	}

	/** Quits a game with the given score and waits for the Game Over form. */
	static void quitWithScore(int score) throws Exception {
		GameCanvas game = Phone.newGame();
		Phone.set(game, "score", score);
		Phone.press(RIGHT_SOFT);
		Phone.waitUntil(() -> Phone.display.getCurrent() == chix.gameOverForm, 6);
	}

	/** The High Scores list's entries, checked to be ten and highest first; returns the text. */
	static String checkedList() throws Exception {
		String list = text(form("High Scores"));
		// One entry a line, as NAME - SCORE; the score is after the last space.
		String[] lines = list.split("\n");
		assertEquals(10, lines.length);
		for (int i = 1; i < 10; i++)
			assertTrue(list, score(lines[i - 1]) >= score(lines[i]));
		return list;
	}

	static int score(String line) {
		return Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
	}

	@Test
	public void aHighScoreAsksForANameAndIsListed() throws Exception {
		quitWithScore(1230);
		assertEquals(1230, chix.score);
		Phone.command("okCommand");
		Phone.waitUntil(() -> Phone.display.getCurrent() == chix.highScoreForm, 5);
		// The name field starts empty for every new entry.
		assertEquals("", chix.nameField.getString());
		chix.nameField.setString("ACE");
		Phone.command("okCommand");
		assertTrue(checkedList().contains("ACE - 1230"));
		// The score is reset once saved, so it cannot be entered twice.
		assertEquals("saved once", 0, chix.score);
	}

	@Test
	public void aGameWithoutScoreGoesStraightToTheList() throws Exception {
		quitWithScore(0);
		// A score of 0 never qualifies, so Ok skips the name form.
		Phone.command("okCommand");
		checkedList();
	}

	@Test
	public void passingTheLastLevelWinsAndStoresIt() throws Exception {
		GameCanvas game = Phone.newGame();
		// Level 39 passed, then the 5 key: the win form must follow.
		Phone.set(game, "level", (byte) 39);
		Phone.set(game, "state", (byte) 6);
		Phone.press('5');
		Phone.waitUntil(() -> Phone.display.getCurrent() == chix.winForm, 5);
		// A fresh instance reads what was written to the store.
		HighScores store = new HighScores();
		assertEquals(39, store.getMaxLevel());
		assertEquals("39", store.readRecord(22));
		// Closed so the record store is not left open for the other tests.
		store.closeStore();
		Phone.command("okCommand");
		checkedList();
	}

	@Test
	public void highScoresFromTheMenuAndBack() throws Exception {
		Phone.command("highScoresCommand");
		checkedList();
		Phone.command("backCommand");
		Phone.waitFor(TitleCanvas.class);
	}

	/** Counts the effects played. */
	static class CountingSound extends Sound {
		int plays;

		CountingSound() {
			super(new byte[0], FORMAT_WAV);
		}

		/**
		 * Counts instead of playing.
		 */
		public void play(int loop) {
			plays++;
		}
	}

	/** Chooses Sound On (0) or Off (1) in Options, quits a game and counts the explosions played. */
	int explosionsWithSound(int choice) throws Exception {
		CountingSound explosion = new CountingSound();
		// Replaces the loader's clip, so the count sees each explosion the quit plays.
		ResourceLoader.getInstance().explosionSound = explosion;
		Phone.chooseSound(choice);
		quitWithScore(0);
		fromTheMenu();
		return explosion.plays;
	}

	@Test
	public void soundOffPlaysNoEffect() throws Exception {
		// Sound off first: no explosion; then on: exactly one.
		assertEquals(0, explosionsWithSound(1));
		assertEquals(1, explosionsWithSound(0));
	}

	@Test
	public void helpAndCreditsShowTheirTexts() throws Exception {
		Phone.command("helpCommand");
		assertTrue(text(form("Help")).startsWith("The Aim of the game"));
		Phone.command("backCommand");
		assertSame(chix.menu, Phone.waitFor(TitleCanvas.class));
		Phone.command("creditsCommand");
		assertTrue(text(form("About")).contains("Coding:"));
		Phone.command("backCommand");
		Phone.waitFor(TitleCanvas.class);
	}
}
