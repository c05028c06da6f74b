/*
 * Drives a GameCanvas without its own loop: each test sets private fields through Phone's
 * reflection helpers, sends key presses and calls paint once per frame, so every step of play is
 * counted in frames. The grid is a flat byte array 151 cells wide, where the asserts treat 0 as
 * free, 1 as border, 2 as trail and 5 as captured. Backdating stateTime by over 3 s ends a timed
 * phase on the next frame. The last test checks the cube's collision alone, against hand-built
 * grids.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play, a frame at a time: the test draws each frame itself. */
public class GameRulesTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int W = 151;
	/**
	 * An off-screen 176 by 208 image gives paint a target; no test reads its pixels.
	 */
	final Graphics screen = Image.createImage(176, 208).getGraphics();
	GameCanvas game;
	Sprite cursor;

	@BeforeClass
	public static void startWithoutSound() throws Exception {
		Phone.start();
		ResourceLoader.getInstance().soundEnabled = false;
	}

	/** Level 0 with no enemies, the cube still at the top right, in play. */
	@Before
	public void quietGame() {
		game = new GameCanvas((byte) 0);
		Phone.set(game, "gameThread", null); // its own loop ends: frames are drawn here
		Phone.set(game, "enemyCount", (byte) 0);
		Phone.pinCube(game, 120, 40);
		// Backdated past 3 s, so the single frame below ends the appear phase and play starts.
		Phone.set(game, "stateTime", System.currentTimeMillis() - 3001);
		frames(1);
		cursor = Phone.cursor(game);
	}

	/**
	 * With no game thread, each paint call is exactly one frame of play.
	 */
	void frames(int n) {
		for (int i = 0; i < n; i++)
			game.paint(screen);
	}

	void move(int key, int frames) {
		game.keyPressed(key);
		frames(frames);
		game.keyReleased(key);
	}

	/**
	 * The grid is stored row by row, so (x, y) is at x + y * 151.
	 */
	byte cell(int x, int y) {
		return ((byte[]) Phone.get(game, "grid"))[x + y * W];
	}

	/** Up from the bottom border to row 99, then left to the left border. */
	void cutLowerLeftCorner() {
		// The assert pins the cut's row, so the captured area and the percent that follows stay
		// fixed.
		move(UP, 39);
		assertEquals(99, cursor.y);
		game.keyPressed(LEFT);
		// Left is held until percent rises, which marks the trail closing; 40 frames bound the
		// wait so a failed capture ends in the asserts, not a hang.
		for (int i = 0; i < 40 && Phone.num(game, "percent") == 0; i++)
			frames(1);
		game.keyReleased(LEFT);
	}

	@Test
	public void captureScoresTenAPercentAndFiveHundredAFullTen() {
		cutLowerLeftCorner();
		// 73 x 77 cells captured and a trail of 151 cells: 19953 of 25725 stay free
		assertEquals(23, Phone.num(game, "percent"));
		assertEquals(230 + 2 * 500, Phone.num(game, "score"));
		// (10, 150) lies inside the cut corner; (120, 40), by the cube, stays free.
		assertEquals(5, cell(10, 150));
		assertEquals(0, cell(120, 40));
		assertEquals("the trail is border now", 1, cell(75, 120));
		assertEquals(2, Phone.num(game, "state"));
	}

	@Test
	public void captureTakesTheSideWithoutTheCube() {
		// With the cube moved inside the corner, the same cut captures the other, larger side.
		Phone.pinCube(game, 30, 150);
		cutLowerLeftCorner();
		assertEquals(5, cell(120, 40));
		assertEquals(0, cell(30, 150));
		assertEquals(79, Phone.num(game, "percent"));
		assertEquals("79 % passes level 0's 70 %", 6, Phone.num(game, "state"));
	}

	@Test
	public void aLevelPassesWithSoundOnThoughItsClipsDidNotLoad() {
		ResourceLoader resources = ResourceLoader.getInstance();
		// With sound on, the missing clip must not stop the capture from passing the level.
		resources.filledSound = null;
		resources.soundEnabled = true;
		try {
			Phone.pinCube(game, 30, 150);
			cutLowerLeftCorner();
			assertEquals(6, Phone.num(game, "state"));
		} finally {
			resources.soundEnabled = false;
		}
	}

	@Test
	public void walkingBackAlongTheTrailLetsTheSparkZapYou() {
		move(RIGHT, 2); // along the border to (79, 177), the last border point
		move(UP, 5); // five steps of trail
		game.keyPressed(DOWN);
		frames(20); // 16 frames of grace, then the spark eats a step a frame
		assertEquals(2, Phone.num(game, "state"));
		frames(1);
		assertEquals("zapped", 3, Phone.num(game, "state"));
		game.keyReleased(DOWN);
		// Ends the death's wait so the next frame restarts play.
		Phone.set(game, "stateTime", System.currentTimeMillis() - 3001);
		frames(1);
		assertEquals(2, Phone.num(game, "lives"));
		assertEquals(2, Phone.num(game, "state"));
		// The cursor returns to where the trail left the border, and the trail's cells are wiped.
		assertEquals(79, cursor.x);
		assertEquals(177, cursor.y);
		assertEquals("trail cleared", 0, cell(79, 170));
	}

	@Test
	public void anEnemyIsHarmlessOnlyDuringTheRestartGrace() {
		Phone.set(game, "enemyCount", (byte) 1);
		Phone.enemyBeside(game);
		// A fresh stateTime with resetPending set makes the restart grace; an enemy on the cursor
		// then does nothing.
		Phone.set(game, "resetPending", true);
		Phone.set(game, "stateTime", System.currentTimeMillis());
		frames(1);
		assertEquals(2, Phone.num(game, "state"));
		// Once the grace is over, the same contact kills.
		Phone.set(game, "resetPending", false);
		Phone.enemyBeside(game);
		frames(1);
		assertEquals("killed", 4, Phone.num(game, "state"));
	}

	@Test
	public void theCubeCollidesWithTrailCellsOnly() {
		SpinningModel cube = new SpinningModel();
		Phone.set(cube, "posX", 75);
		Phone.set(cube, "posY", 90);
		// A grid 179 rows high with a full column at x = 75 runs through the cube's position.
		byte[] walls = new byte[W * 179];
		for (int y = 0; y < 179; y++)
			walls[75 + y * W] = 1;
		cube.render(screen, walls);
		assertFalse("border", cube.takeCollided());
		for (int y = 0; y < 179; y++)
			walls[75 + y * W] = 2;
		cube.render(screen, walls);
		assertTrue("trail", cube.takeCollided());
		// takeCollided clears the flag, so a hit is reported to just one call.
		assertFalse("reported once", cube.takeCollided());
		for (int y = 0; y < 179; y++) {
			walls[75 + y * W] = 0;
			walls[40 + y * W] = 2;
		}
		cube.render(screen, walls);
		assertFalse("trail far off", cube.takeCollided());
	}
}
