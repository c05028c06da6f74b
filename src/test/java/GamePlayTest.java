import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Play, hazards, levels, pause and quit: a game played through the running MIDlet, keys through the emulator. */
public class GamePlayTest {
	/**
	 * Key codes as the emulator sends them: arrows and the two soft keys are negative.
	 */
	static final int UP = -1, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * Cells per grid row: cell (x, y) is grid[x + y * W].
	 */
	static final int W = 151;
	GameCanvas game;

	@BeforeClass
	public static void soundOff() throws Exception {
		Phone.start();
		// the WAVs do not load on the test's class loader, so play without sound, as a player can
		Phone.chooseSound(1);
		assertFalse(ResourceLoader.getInstance().soundEnabled);
	}

	@After
	public void backToMenu() {
		Phone.set(game, "running", false);
		// Each test starts a game from the title menu, so the menu must be showing again.
		Phone.chix.show(Phone.chix.menu);
	}

	/** A game with no enemies and the cube held still at (x, y), in play. */
	GameCanvas quietGame(int x, int y) throws Exception {
		game = Phone.newGame();
		// Set before the appear phase ends, so no enemy ever moves.
		Phone.set(game, "enemyCount", (byte) 0);
		Phone.pinCube(game, x, y);
		Phone.skipAppear(game);
		return game;
	}

	@Test
	public void closingATrailCapturesTheSideWithoutTheCube() throws Exception {
		quietGame(120, 40);
		Sprite cursor = Phone.cursor(game);
		// Up leaves the border and lays a trail; left then runs until a capture raises the
		// percent.
		Phone.hold(UP, () -> cursor.y <= 150);
		Phone.hold(LEFT, () -> Phone.num(game, "percent") > 0);
		byte[] grid = (byte[]) Phone.get(game, "grid");
		// Cell values: 0 free, 1 border, 5 captured.
		assertEquals("captured corner", 5, grid[10 + 170 * W]);
		assertEquals("cube's side", 0, grid[120 + 40 * W]);
		assertEquals("trail became border", 1, grid[40 + cursor.y * W]);
		int percent = Phone.num(game, "percent");
		// Ten points a percent and 500 for each full ten: 23 % gives 230 + 2 * 500 = 1230.
		assertEquals(percent * 10 + percent / 10 * 500, Phone.num(game, "score"));
	}

	@Test
	public void anEnemyOnTheCursorCostsOneLife() throws Exception {
		game = Phone.newGame();
		Phone.pinCube(game, 75, 40);
		Phone.set(game, "enemyCount", (byte) 1);
		Phone.skipAppear(game);
		Phone.enemyBeside(game);
		// State 4 is a death; the life is taken only when it ends.
		Phone.waitUntil(() -> Phone.num(game, "state") == 4, 5);
		assertEquals(3, Phone.num(game, "lives"));
		Phone.waitUntil(() -> Phone.num(game, "lives") == 2, 5);
		// the game goes on: no further life is lost while the explosion's timer runs out again
		Thread.sleep(3500);
		assertEquals(2, Phone.num(game, "lives"));
		assertEquals(2, Phone.num(game, "state"));
	}

	@Test
	public void reachingTheTargetPassesTheLevel() throws Exception {
		quietGame(138, 90);
		// Passing now makes the fourth level passed, which gives a life: 3 becomes 4.
		Phone.set(game, "completedLevels", (byte) 3);
		Sprite cursor = Phone.cursor(game);
		Phone.hold(RIGHT, () -> cursor.x >= 110);
		// State 6 is a passed level, waiting for a key.
		Phone.hold(UP, () -> Phone.num(game, "state") == 6);
		assertTrue(Phone.num(game, "percent") >= 70);
		assertEquals("a life for the fourth level passed", 4, Phone.num(game, "lives"));
		// another screen (a call) comes and goes: the level stays passed
		Phone.chix.show(Phone.chix.optionsForm);
		Phone.waitFor(Form.class);
		Phone.chix.show(game);
		Phone.waitUntil(() -> Phone.display.getCurrent() == game, 2);
		assertEquals(6, Phone.num(game, "state"));
		// The 5 key starts the next level; state 0 is its appear phase.
		Phone.press('5');
		Phone.waitUntil(() -> Phone.num(game, "state") == 0, 2);
		assertEquals(1, Phone.num(game, "level"));
		assertEquals(0, Phone.num(game, "percent"));
		assertEquals(1, Phone.num(game, "enemyCount"));
		// the next level plays at the same pace: one loop, an enemy of rank 1 steps once a frame
		Phone.skipAppear(game);
		Enemy enemy = ((Enemy[]) Phone.get(game, "enemies"))[0];
		int steps = 0;
		// Fifty samples 20 ms apart, about 1 s; each sample where the enemy has moved counts as a
		// step.
		for (int t = 0, x = enemy.posX, y = enemy.posY; t < 50; t++, Thread.sleep(20)) {
			if (x != enemy.posX || y != enemy.posY) steps++;
			x = enemy.posX;
			y = enemy.posY;
		}
		assertTrue(steps + " steps in 1 s", steps <= 20);
	}

	@Test
	public void leftSoftKeyPausesAndRightSoftKeyQuits() throws Exception {
		game = Phone.newGame();
		Phone.skipAppear(game);
		// The left soft key toggles pause (state 1) and play (state 2); the right soft key quits
		// (state 5).
		Phone.press(LEFT_SOFT);
		Phone.waitUntil(() -> Phone.num(game, "state") == 1, 2);
		Enemy enemy = ((Enemy[]) Phone.get(game, "enemies"))[0];
		int x = enemy.posX, y = enemy.posY;
		Thread.sleep(500);
		assertTrue("nothing moves", x == enemy.posX && y == enemy.posY);
		Phone.press(LEFT_SOFT);
		Phone.waitUntil(() -> Phone.num(game, "state") == 2, 2);
		Phone.press(RIGHT_SOFT);
		Phone.waitUntil(() -> Phone.num(game, "state") == 5, 2);
		Phone.waitFor(Form.class);
		assertSame(Phone.chix.gameOverForm, Phone.display.getCurrent());
		assertFalse((Boolean) Phone.get(game, "running"));
	}
}
