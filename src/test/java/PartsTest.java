/*
 * Tests the game's building blocks one at a time, starting the emulator only where drawing needs
 * it. A hand-made 151 by 179 grid with a two-cell border and a captured lower-left corner serves
 * both the interior check and the enemy walk. Colour tests work on 12-bit values with four bits
 * per channel, and the fixed-point tests use 16.16 numbers, where 1 << 16 is one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/** The parts the game's rules rest on: enemy moves, colour blends, fixed-point arithmetic. */
public class PartsTest {
	static final int W = 151, H = 179;

	/** The level's double border, and a captured lower-left corner closed by a border line. */
	static byte[] fieldWithCapturedCorner() {
		byte[] grid = new byte[W * H];
		for (int x = 0; x < W; x++)
			for (int y = 0; y < H; y++) {
				// Cells within two of any edge are border; the corner x ≤ 75, y ≥ 99 is closed by
				// border lines along x = 75 and y = 99, the cells inside are captured (5) and all
				// else is free (0).
				boolean border = x < 2 || y < 2 || x > W - 3 || y > H - 3;
				if (x <= 75 && y >= 99) border |= x == 75 || y == 99;
				grid[x + y * W] = (byte) (border ? 1 : x < 75 && y > 99 ? 5 : 0);
			}
		return grid;
	}

	@Test
	public void interiorMeansNoFreeNeighbour() {
		byte[] grid = fieldWithCapturedCorner();
		// (1, 50) touches free cells at x = 2, (1, 150) touches only border and captured cells,
		// and (0, 0) has neighbours off the array.
		assertFalse("inner border beside free cells", ColorBlend.isInterior(grid, 1, 50));
		assertTrue("border beside the captured corner", ColorBlend.isInterior(grid, 1, 150));
		assertTrue("edge of the array", ColorBlend.isInterior(grid, 0, 0));
	}

	@Test
	public void enemiesKeepToTheLinesBesideFreeCells() {
		byte[] grid = fieldWithCapturedCorner();
		// From the inner left border heading down, the enemy must take one-cell steps on border
		// with free cells near, and within 1000 steps also walk the y = 99 line between the two
		// edges.
		Enemy enemy = new Enemy(1, 50, (byte) 1);
		Phone.set(enemy, "dirX", 0);
		Phone.set(enemy, "dirY", 1);
		boolean crossed = false;
		for (int i = 0; i < 1000; i++) {
			int x = enemy.posX, y = enemy.posY;
			enemy.move(grid);
			assertEquals("one cell a step", 1, Math.abs(enemy.posX - x) + Math.abs(enemy.posY - y));
			assertEquals(1, grid[enemy.posX + enemy.posY * W]);
			assertFalse(enemy.posX + "," + enemy.posY, ColorBlend.isInterior(grid, enemy.posX, enemy.posY));
			crossed |= enemy.posY == 99 && enemy.posX > 1 && enemy.posX < 75;
		}
		assertTrue("follows the captured corner's line", crossed);
	}

	@Test
	public void blendsAverageOrWeighTheFourBitChannels() {
		// Averaging rounds down: red 15 and 0 give 7, and 15 with 1 gives 8 in each channel.
		assertEquals(0x0700, ColorBlend.blend((short) 0x0F00, (short) 0x0000));
		assertEquals(0x0888, ColorBlend.blend((short) 0x0FFF, (short) 0x0111));
		assertEquals(0x0E00, ColorBlend.blendWeighted((short) 0x0F00, (short) 0x000F, 0));
		// Weight 8 gives red 6 and blue 7; weights 0 and 15 give 14 of just one colour.
		assertEquals(0x0607, ColorBlend.blendWeighted((short) 0x0F00, (short) 0x000F, 8));
		assertEquals(0x000E, ColorBlend.blendWeighted((short) 0x0F00, (short) 0x000F, 15));
	}

	/** Whether the spark's or the burst's only particle shows on a black screen. */
	static boolean drawn(Particle p, Image screen) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, p.posX, p.posY, 1, 1);
		// Alpha is masked off, so any colour other than the black fill counts as drawn.
		return (rgb[0] & 0xFFFFFF) != 0;
	}

	@Test
	public void aSparkOrABurstOfOneParticleIsDrawn() throws Exception {
		Phone.start();
		// The screen starts opaque black, so a particle shows as a non-black pixel at its
		// position.
		Image screen = DirectUtils.createImage(176, 208, 0);
		DirectGraphics dg = DirectUtils.getDirectGraphics(screen.getGraphics());
		SparxEffect spark = new SparxEffect(1, 10);
		spark.setOrigin(88, 100);
		spark.renderParticles(dg, new short[176 * 208]);
		assertTrue("spark", drawn(((Particle[]) Phone.get(spark, "particles"))[0], screen));

		Image pixel = Image.createImage(1, 1); // one white pixel
		Sprite sprite = new Sprite(pixel, pixel.getGraphics(), (byte) 1, (byte) 1, 80, 100, (byte) 0, (byte) 0, (byte) 0);
		SpriteBurst burst = new SpriteBurst(sprite);
		burst.renderParticles(dg, new short[176 * 208]);
		assertTrue("burst", drawn(((Particle[]) Phone.get(burst, "particles"))[0], screen));
	}

	@Test
	public void fixedPointIsSixteenDotSixteen() {
		// 98304 is 1.5 * 65536 and -131072 is -2 * 65536.
		long oneAndAHalf = Fixed.computeScaled(1, 1, 5000);
		assertEquals(98304, oneAndAHalf);
		assertEquals(-131072, Fixed.computeScaled(-1, 2, 0));
		// 2 * 1.5 = 3, then 3 / 2 = 1.5, both in 16.16.
		assertEquals(3 << 16, Fixed.multiply(1 << 17, 3 << 15));
		assertEquals(3 << 15, Fixed.divide(3 << 16, 1 << 17));
		assertEquals(1, Fixed.toInt(oneAndAHalf));
		// -1.5 gives -2, so toInt rounds down, not toward zero.
		assertEquals(-2, Fixed.toInt(-(3 << 15)));
	}
}
