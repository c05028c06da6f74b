/*
 * Runs a picture-uncovering game on a Nokia full-screen canvas. The player moves a cursor off the
 * border lines and draws a trail across free cells. Closing the trail on a line captures the side
 * of the field that does not hold the cube (SpinningModel), which uncovers that part of the
 * picture. A byte grid the size of the picture holds each cell's role, and screenPixels holds an
 * off-screen copy of the whole display that every restore step copies from. loadLevel resets the
 * grid, cube and enemies and starts a thread whose run loop calls repaint about fifteen times a
 * second. paint is both the renderer and the game step, keyPressed and keyReleased only record
 * requests, and state 7 or 8 stops the loop so run can show the final form.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
	/**
	 * Cell values stored in grid. NEUTRAL_LINE marks the double border and every closed line the
	 * cursor may travel, RED_LINE the unfinished trail, FILLED_AREA captured cells and FREE_AREA
	 * cells still open. GRAY_AREA exists only between floodFill and the end of the capture loop in
	 * paint. The values must stay distinct, since every test compares them directly.
	 */
	private final static byte NEUTRAL_LINE   = 0x1;
	private final static byte RED_LINE       = 0x2;
	private final static byte GRAY_AREA      = 0x3;
	private final static byte FILLED_AREA    = 0x5;
	private final static byte FREE_AREA      = 0x0;
	private final static int WHITE           = 0x00FFFFFF;
	// 4-4-4 pixel colors of the lines
	private final static int WHITE_PIXEL     = 0xFFF;
	private final static int RED_PIXEL       = 867;
	/**
	 * Cells the cursor advances per frame while a key is held. Only the destination cell is
	 * examined; the cell in between is written by setGridSegmentIfNot without a check of its own.
	 */
	private final static int MOVE_SPEED      = 2;
	/**
	 * Idle frames allowed on the player's own trail before the sparks start burning it. The count
	 * is reloaded each time a trail leaves a neutral line.
	 */
	private final static int SPARKS_LIMIT    = 15;
	private final static int ICON_HEIGHT     = 7;
	private final static int BORDER          = 1;
	/**
	 * Top row of the bottom icon strip; the soft-key icons are clipped to ICON_HEIGHT rows
	 * starting here.
	 */
	private final static int DOWN_ICONS_POS  = 199;
	private final static int DISPLAY_WIDTH   = 176;
	private final static int DISPLAY_HEIGHT  = 208;
	private final static int IMAGE_WIDTH     = 151;
	private final static int IMAGE_HEIGHT    = 179;
	// top left corner of the picture on the screen
	private final static int FRAME_X         = 12;
	private final static int FRAME_Y         = 17;
	// cells inside the double border (147 x 175)
	private final static int PLAY_AREA       = 25725;

	// game states
	private final static int GAME_PAUSED       = 1;
	private final static int GAME_WAIT_INPUT   = 2;
	private final static int ZAPPING_PLAYER    = 3;
	private final static int KILLED_BY_ENEMY   = 4;
	private final static int GAME_QUIT         = 5;
	private final static int GAME_LEVEL_PASSED = 6;

	/**
	 * Raw key codes of the soft keys. keyPressed tests LEFT_SOFT_KEY only when getGameAction
	 * returns 0 for the code.
	 */
	private final static int LEFT_SOFT_KEY  = -6;
	private final static int RIGHT_SOFT_KEY = -7;

	/**
	 * Indexed by level % 4, so level 5 needs 75 percent and level 8 needs 70 again.
	 */
	private final static byte levelTargets[] = {
        // percentage of the picture to uncover, cycling with the level
        70, 75, 80, 85
    };
	/**
	 * One row per level with up to four enemy ranks. loadLevel counts the non-zero entries as
	 * enemyCount and builds that many enemies from the front of the row, which works because zeros
	 * only follow the non-zero entries. Example: row 21, {2, 2, 1, 0}, gives three enemies of
	 * ranks 2, 2 and 1.
	 */
	private final static byte enemiesPerLevel[][] = {
	    {1, 0, 0, 0}, {1, 0, 0, 0}, {2, 0, 0, 0}, {1, 1, 0, 0},
	    {2, 1, 0, 0}, {2, 2, 0, 0}, {2, 2, 0, 0}, {2, 2, 0, 0},
	    {2, 2, 0, 0}, {3, 1, 0, 0}, {3, 1, 0, 0}, {3, 1, 0, 0},
	    {3, 1, 0, 0}, {3, 2, 0, 0}, {3, 2, 0, 0}, {3, 2, 0, 0},
	    {3, 2, 0, 0}, {3, 3, 0, 0}, {3, 3, 0, 0}, {3, 3, 0, 0},
	    {3, 3, 0, 0}, {2, 2, 1, 0}, {2, 2, 1, 0}, {2, 2, 1, 0},
	    {2, 2, 1, 0}, {2, 2, 2, 0}, {2, 2, 2, 0}, {2, 2, 2, 0},
	    {2, 2, 2, 0}, {3, 2, 2, 0}, {3, 2, 2, 0}, {3, 2, 2, 0},
	    {3, 2, 2, 0}, {3, 2, 1, 1}, {3, 2, 1, 1}, {3, 2, 1, 1},
	    {3, 2, 1, 1}, {3, 3, 2, 2}, {3, 3, 2, 2}, {3, 3, 2, 2},
	    {3, 3, 2, 2}};
	/**
	 * Game action of the last accepted key press. paint turns UP, DOWN, LEFT and RIGHT into a step
	 * and gives FIRE none.
	 */
	private int     direction;
	/**
	 * Set from an accepted press until any key is released. While it is set, keyPressed ignores
	 * further presses and paint keeps stepping in direction.
	 */
	private boolean keyHeld;
	/**
	 * 0 during the three-second appear phase after loadLevel, then the GAME_ constants. 7 ends the
	 * game with the win form and 8 with the game-over form, as run shows; paint returns early for
	 * any value from GAME_LEVEL_PASSED up.
	 */
	private byte    state;
	/**
	 * x and y are grid coordinates; getX and getY serve as display coordinates when the pixels
	 * under the cursor are restored.
	 */
	private Sprite  cursor;
	/**
	 * Starts at 3 and gains one every fourth completed level up to 10, though at most five icons
	 * are drawn.
	 */
	private byte    lives;
	private byte    phase;
	private int     score;
	private int     levelTicks;
	/**
	 * Share of the play area no longer free, recomputed each time a line closes.
	 */
	private byte    percent;
	private byte    bonus;
	private byte    completedLevels;
	/**
	 * While true, hits by the cube or an enemy are ignored. paint clears it once three seconds
	 * have passed since stateTime and switches the cursor from frames 6–11 to frames 0–5.
	 */
	private boolean resetPending;
	private byte    level;
	private Font    font;

	// icons
	private Image lifeIcon;
	private Image leftIcon;
	private Image rightIcon;
	private Image pauseIcon;

	/**
	 * Pixels of the current level picture, read back from the off-screen buffer by loadLevel.
	 */
	private short[] imagePixels;
	/**
	 * The frame area of the screen as first drawn, including the white double border. It is copied
	 * into screenPixels at each level start and for trail cells that become free again.
	 */
	private short[] backgroundPixels;

	/**
	 * Off-screen copy of the whole display in 4-4-4 format. The restore steps in paint copy from
	 * it, so anything meant to stay on screen must be written here first.
	 */
	private short[] screenPixels;
	/**
	 * One cell value per picture pixel, indexed x + y * IMAGE_WIDTH.
	 */
	private byte[]  grid; // game field bitmap
	private Enemy[] enemies; // killers array
	private byte    enemyCount; // for non-fixed count of enemies
	private boolean loaded;
	private boolean menuShown;
	private boolean wasPaused;
	private boolean paintReady;

	/**
	 * Last border cell reached by a move along a line that ColorBlend.isInterior did not report.
	 * The cursor restarts here after being zapped; loadLevel sets it to (1, 1).
	 */
	private int      targetX;
	private int      targetY;
	private int      sparkCharges;
	/**
	 * Integer x, y pairs for each cell the trail stepped from, oldest first; the sparks consume
	 * them two at a time.
	 */
	private Vector   pendingCells;
	private SparxEffect sparkle;
	/**
	 * Created once and reused across levels. Its minX..maxY box drives the area restored each
	 * frame.
	 */
	private SpinningModel cube;

	private boolean       repaintAll; // full repainting flag
	private SpriteBurst   explosion; // take collision, explode
	private long          stateTime; // for transitions
	private Image levelImage;

	// resource loader for midlet
	protected ResourceLoader resources = ResourceLoader.getInstance();

	// thread things
	private boolean running;
	private boolean threadAlive;
	private Thread  gameThread;

	/**
	 * Draws the screen background and the white double frame, then reads the frame area into
	 * backgroundPixels and the whole screen into screenPixels. Both copies are taken after the
	 * rectangles are drawn, so they include the frame. loadLevel must come last because it uses
	 * all three pixel arrays.
	 */
	public GameCanvas(byte startLevel)
	{
        resources.screenGraphics.drawImage(resources.images[1], 0, 0, Graphics.TOP | Graphics.LEFT);

        imagePixels = new short[IMAGE_WIDTH*IMAGE_HEIGHT];
        cube        = null;
        paintReady  = false;
        wasPaused   = false;
        menuShown   = false;
		loaded      = false;

        // load icons
        try
        {
            lifeIcon  = resources.images[2];
            leftIcon  = resources.images[3];
            rightIcon = resources.images[4];
            pauseIcon = resources.images[5];
        }
        catch (Exception ignore) {}

        // load font
		font = resources.smallFont;

		cursor = new Sprite(resources.mutableImages[0],
							resources.mutableGraphics[0],
							(byte)12, (byte)12, 0, 0, (byte)6,
							(byte)11, (byte)1);

        cursor.setFrameRange((byte)6, (byte)11);

        try
        {
            resources.screenGraphics.setColor(WHITE);
			// Two nested one-pixel rectangles, matching the two NEUTRAL_LINE rings that loadLevel
			// writes into grid.
			resources.screenGraphics.drawRect(FRAME_X, FRAME_Y, IMAGE_WIDTH - 1, IMAGE_HEIGHT - 1);
            resources.screenGraphics.drawRect(FRAME_X + 1, FRAME_Y + 1, IMAGE_WIDTH - 3, IMAGE_HEIGHT - 3);

            backgroundPixels = new short[IMAGE_WIDTH * IMAGE_HEIGHT];
            resources.screenDirect.getPixels(backgroundPixels, 0, IMAGE_WIDTH, FRAME_X,
                                        FRAME_Y, IMAGE_WIDTH, IMAGE_HEIGHT,
                                        DirectGraphics.TYPE_USHORT_444_RGB);

            screenPixels = new short[DISPLAY_WIDTH * DISPLAY_HEIGHT];
            resources.screenDirect.getPixels(screenPixels, 0, DISPLAY_WIDTH, 0,
                                        0, DISPLAY_WIDTH, DISPLAY_HEIGHT,
                                        DirectGraphics.TYPE_USHORT_444_RGB);
        }
        catch (Exception e)
        {
            System.out.println("Cannot Load chix pic 2" + e.toString());
        }

		grid       = new byte[IMAGE_WIDTH * IMAGE_HEIGHT];
        explosion  = null;
        sparkle    = null;
        level      = startLevel;
        lives      = 3;
        score      = 0;
        phase      = 0;
        bonus      = 0;
        levelTicks = 0;
        direction  = 0;
        keyHeld    = false;
        completedLevels = 0;
        pendingCells    = new Vector();

        loadLevel();
	}

	/**
	 * Resets the field for the current level: reads the picture, restores the frame pixels,
	 * rebuilds the grid border, repositions the cube, creates the enemies, resets the runtime
	 * state and starts a new repaint thread.
	 */
	private void loadLevel()
	{
		// end of game, display congratulations
		if (level == 40)
		{
            // Stepping back leaves level at 39, the value run stores as the record; no new thread
            // is started, so the current loop ends and run shows the win form.
            level--;
            state   = 7;
            running = false;
            return;
		}

        // Cleared here and set again when the new thread starts run. The old loop also stops
        // because gameThread no longer refers to it.
        running = false;
        percent = 0;
		// try to load level image from the JAR file:

		try
		{
			// Load an image like 1.jpg
			levelImage = Image.createImage("/" + (level%resources.levelCount + 1) + ".jpg");
			// The picture is drawn into the off-screen buffer only to read its pixels. For
			// example, level 9 with a resources.levelCount of 8 loads /2.jpg.
			resources.bufferGraphics.drawImage(levelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			levelImage = null;

			// save picture pixels and put picture frame on the playing screen
			resources.bufferDirect.getPixels(imagePixels, 0, IMAGE_WIDTH, 0, 0, IMAGE_WIDTH,
											 IMAGE_HEIGHT, DirectGraphics.TYPE_USHORT_444_RGB);
			// Copies the saved frame area into screenPixels, wiping the previous level's trail and
			// captured cells from the off-screen copy.
			for (int k = 0; k < IMAGE_WIDTH; k++)
	        {
				for (int l = 0; l < IMAGE_HEIGHT; l++)
				{
					screenPixels[FRAME_X + k + (FRAME_Y + l) * DISPLAY_WIDTH] =
			        backgroundPixels[k + l * IMAGE_WIDTH];
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Cannot Load chix pic " + e.toString());
        }

		// new player position coordinates
        cursor.x = IMAGE_WIDTH / 2;
        // The start cell (75, 177) lies on the inner border row, which the grid below marks as
        // NEUTRAL_LINE.
        cursor.y = IMAGE_HEIGHT - 2;

        for (int i = 0; i < (IMAGE_WIDTH * IMAGE_HEIGHT); i++)
            grid[i] = FREE_AREA;

        // Both the outer ring (0..150, 0..178) and the inner ring (1..149, 1..177) are neutral,
        // which leaves 147 × 175 free cells: the PLAY_AREA used for the percentage.
        setGridBox(0, 0, IMAGE_WIDTH - 1, IMAGE_HEIGHT - 1, NEUTRAL_LINE);
        // additional border
        setGridBox(BORDER, BORDER, IMAGE_WIDTH - BORDER - 1,
                   IMAGE_HEIGHT - BORDER - 1, NEUTRAL_LINE);

		if (cube == null)
			cube = new SpinningModel();
		// Its result is discarded before the cube is placed on the fresh grid.
		cube.takeCollided();
		cube.placeAt(grid);
		cube.scaleForLevel(level);

		// On the first call enemies is null but enemyCount is 0, so this loop does not run.
		for (int i = 0; i < enemyCount; i++)
		{
			enemies[i].release();
			enemies[i] = null;
		}
		enemies    = null;
		enemyCount = 0;

		for (int i = 0; i < 4; i++)
        {
			if (enemiesPerLevel[level][i] != 0)
				enemyCount++;
		}

		// Always four slots, the width of each enemiesPerLevel row.
		enemies = new Enemy[4];
		Random rand      = new Random();
		int    borderPos = 0;
		int    coord     = 0;
		for (int i = 0; i < enemyCount; i++)
        {
            byte rank = enemiesPerLevel[level][i];
			if (rank != 0)
			{
				// Math.abs keeps the remainder of a negative nextInt within 0..2. The right-border
				// choice uses IMAGE_WIDTH - 2, which is the inner ring.
				switch (Math.abs(rand.nextInt()%3))
				{
				case 0:
                    // left border
					coord     = 0;
					borderPos = Math.abs(rand.nextInt() % (IMAGE_HEIGHT - 2));
					break;
				case 1:
                    // right border
					coord     = IMAGE_WIDTH - 2;
					borderPos = Math.abs(rand.nextInt() % (IMAGE_HEIGHT - 2));
					break;
				case 2:
                    // top border
					borderPos = 0;
					coord     = Math.abs(rand.nextInt() % (IMAGE_WIDTH - 2));
					break;
				}
				// Moves a start on the outer ring onto the inner ring. For example, a top start
				// (coord, 0) becomes (coord, 1), and a left start (0, y) becomes (1, y).
				if (borderPos == 0)
					borderPos++;
				else if (borderPos == IMAGE_HEIGHT - 1)
					borderPos--;
				if (coord == 0)
					coord++;
				else if (coord == IMAGE_WIDTH - 1)
					coord--;
				enemies[i] = new Enemy(coord, borderPos, rank);
			}
		}

		// initialize runtime states
		targetY      = 1;
		targetX      = 1;
		sparkCharges = 0;
		// State 0 is the appear phase; paint switches to GAME_WAIT_INPUT once three seconds have
		// passed since stateTime. repaintAll makes the next paint copy all of screenPixels, which
		// shows the restored frame.
		state        = 0;
		repaintAll   = true;
		stateTime = System.currentTimeMillis();
		// for appear animation transition
        cursor.setFrameRange((byte)6, (byte)11);
		resetPending = true;

		resources.stopSounds();

        // Each level starts a new repaint thread. The old loop ends when it sees it is no longer
        // the game's thread, though its exit is not awaited.
        startThread();
    } // end loadLevel ()
    
    //draw screen
	public void paint(Graphics g)
	{
		// Each call runs one frame of the game as well as drawing it. It restores dirty areas,
		// advances timed state changes, moves the cursor and applies the cell rules, then moves
		// the enemies and draws effects, status text, icons, sprites and the cube. The clip is
		// reset first because later steps narrow it.
		g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		
		//draw background and play area border
		if (repaintAll)
		{
            // A full redraw requested during pause completes the resume asked for by keyPressed:
            // play resumes, and only the area around the pause icon (x 38, y 139, 105 × 21) is
            // restored.
            if(state == GAME_PAUSED)
            {
               state = GAME_WAIT_INPUT;
               // erase the pause icon
			   dg.drawPixels(screenPixels, false, 139 * DISPLAY_WIDTH + 38, DISPLAY_WIDTH,
			               38, 139,
                           105, 21,
                           0, DirectGraphics.TYPE_USHORT_444_RGB);
            }
            else
            {
            	dg.drawPixels(screenPixels, false, 0, DISPLAY_WIDTH, 0, 0,
			              DISPLAY_WIDTH, DISPLAY_HEIGHT, 0,
                          DirectGraphics.TYPE_USHORT_444_RGB);
            }
            
			repaintAll = false;
		}

		// A passed level, a win and game over draw nothing further. The picture shown when the
		// level passed stays on screen until a key loads the next level.
		if (state >= GAME_LEVEL_PASSED)
		{
			return;
		}

		// Ends the appear phase. resetPending is timed from this same stateTime, which is already
		// more than three seconds old, so the block further down clears it on this same frame.
		if ((state == 0) && (System.currentTimeMillis() - stateTime > 3000))
		{
            resetPending = true;
            cursor.setFrameRange((byte)6, (byte)11);
            state        = 2;
		}

		int deltaX = 0; // prediction for new interactive coordinates
		int deltaY = 0;
		int additional = 0;
		// restore background under the cursor
		dg.drawPixels(screenPixels, false, cursor.getX() + DISPLAY_WIDTH * cursor.getY(),
		        DISPLAY_WIDTH, cursor.getX(), cursor.getY(),
                cursor.getFrameWidth(), cursor.getFrameHeight(), 0,
                DirectGraphics.TYPE_USHORT_444_RGB);

		// restore background under enemies
		for (int i = 0; i < enemyCount; i++)
		{
			dg.drawPixels(screenPixels, false, enemies[i].getX() + DISPLAY_WIDTH * enemies[i].getY(),
			        DISPLAY_WIDTH, enemies[i].getX(), enemies[i].getY(),
	                enemies[i].getWidth(), enemies[i].getHeight(),
	                0, DirectGraphics.TYPE_USHORT_444_RGB);
		}

		// keep the cube's dirty rectangle on the screen
		if (cube.minX < 0)
			cube.minX = 0;
		if (cube.minY < 0)
			cube.minY = 0;
		if (cube.minX >= DISPLAY_WIDTH)
			cube.minX = DISPLAY_WIDTH - 1;
		if (cube.minY >= DISPLAY_HEIGHT)
			cube.minY = DISPLAY_HEIGHT - 1;

		// Six extra pixels of margin on the dirty rectangle cover the cube's previous position,
		// then it is trimmed to stay within the display.
		additional = cube.maxX - cube.minX + 6;
		// Example: minX 170 and maxX 172 give a width of 8, and 170 + 8 reaches 176, so the width
		// is trimmed to 6. The height is trimmed one row shorter, so it stops at DISPLAY_HEIGHT -
		// 2.
		int additionalHeight = cube.maxY - cube.minY + 6;
		if (cube.minX + additional >= DISPLAY_WIDTH)
			additional = DISPLAY_WIDTH - cube.minX;
		if (cube.minY + additionalHeight >= DISPLAY_HEIGHT)
			additionalHeight = DISPLAY_HEIGHT - cube.minY - 1;

		try
        { 
            dg.drawPixels(screenPixels, false, cube.minX + cube.minY * DISPLAY_WIDTH,
			        DISPLAY_WIDTH, cube.minX, cube.minY,
                    additional, additionalHeight, 0,
                    DirectGraphics.TYPE_USHORT_444_RGB);
		}
		catch (Exception ignored)
		{
			System.out.println("Cannot load livesCounter.png");
		}

		// Timed transitions, movement and the line rules run only during play, not in the appear
		// phase or during pause.
		if ((state != GAME_PAUSED) && (state != 0))
		{
			try
			{
				// An explosion is removed here only once it reports finished. The death branches
				// below also remove it when their three seconds are up.
				if ((explosion != null) && explosion.isFinished())
				{
					explosion.restoreArea(dg, screenPixels);
					explosion = null;
				}
			}
			catch (Exception e)
			{
				System.out.println("catch erase xplo");
            }

			try
			{
				// Runs three seconds after the sparks or the cube hit the player. It takes a life,
				// wipes the unfinished trail and restarts the cursor at the last border point.
				// With no lives left, state 8 stops the loop and run shows the game-over form.
				if ( (state == ZAPPING_PLAYER) && (System.currentTimeMillis() - stateTime > 3000))
				{
					lives--;
					if (lives == 0)
	                {
	                    state   = 8;
	                    running = false;
	                    return;
	                }

	                // Renewing stateTime further down, with this flag set, gives three more
	                // seconds of immunity after the restart.
	                resetPending = true;
	                state        = GAME_WAIT_INPUT;
		
	                // clear the unfinished line
	                for (int i = 0; i < IMAGE_WIDTH; i++)
	                {
	                    for(int j = 0; j < IMAGE_HEIGHT; j++)
	                    {
	                        // Trail cells become free again. Only screen pixels that still hold
	                        // RED_PIXEL are restored from backgroundPixels.
	                        if (grid[j*IMAGE_WIDTH + i] == RED_LINE)
	                        {
	                            grid[j*IMAGE_WIDTH + i] = FREE_AREA;
	                            if ((screenPixels[FRAME_X + i + (FRAME_Y + j) * DISPLAY_WIDTH]) == RED_PIXEL)
	                            {
	                                screenPixels[FRAME_X + i + (FRAME_Y + j) * DISPLAY_WIDTH] = backgroundPixels[i + j * IMAGE_WIDTH];
	                            }
							}
						}
					}

					// Copies the whole picture frame so the wiped trail disappears from the
					// display.
					dg.drawPixels(screenPixels, false, FRAME_Y * DISPLAY_WIDTH + FRAME_X, DISPLAY_WIDTH,
				               FRAME_X, FRAME_Y,
	                           IMAGE_WIDTH, IMAGE_HEIGHT,
	                           0, DirectGraphics.TYPE_USHORT_444_RGB);

	                // restart in the initial point
	                cursor.x = targetX;
	                cursor.y = targetY;

	                cursor.setFrameRange((byte)6, (byte)11);
					cursor.setVisible(true);
					stateTime = System.currentTimeMillis();

					// Called after the decrement, so it erases the icon at index lives, which is
					// the one just lost.
					drawLifeLost(dg);

					explosion.restoreArea(dg, screenPixels);
	                explosion = null;
				}

				// Enemy deaths and a quit share this timeout. A quit also takes a life, then ends
				// the game however many lives remain. Unlike the zap branch, this branch leaves
				// the trail cells and the cursor position as they are.
				if (((state == KILLED_BY_ENEMY) || (state == GAME_QUIT)) && (System.currentTimeMillis() - stateTime > 3000))
				{
	                // Renewing stateTime with resetPending set gives the player three more seconds
	                // of immunity after the restart.
	                resetPending = true;
	                cursor.setFrameRange((byte)6, (byte)11);
	                cursor.setVisible(true);
					stateTime = System.currentTimeMillis();

					lives--;
					if ((lives == 0) || (state == GAME_QUIT))
	                {
	                    state   = 8;
	                    running = false;
	                    return;
	                }

					drawLifeLost(dg);

					explosion.restoreArea(dg, screenPixels);
	                explosion = null;

	                state     = GAME_WAIT_INPUT;
	            }
	        }
			catch (Exception e)
			{
				System.out.println("catch first");
	        }

			try
			{
				// Ends the immunity given after a start, restart or hit, three seconds after
				// stateTime.
				if ( (resetPending) && (System.currentTimeMillis() - stateTime > 3000))
				{
					resetPending = false;
	                cursor.setFrameRange((byte)0, (byte)5);
	            }

	            // put the cursor back on the border if it left the lines
	            if ((grid[cursor.x + cursor.y * IMAGE_WIDTH] != RED_LINE) &&
	                (grid[cursor.x + cursor.y * IMAGE_WIDTH] != NEUTRAL_LINE))
				{
					cursor.x = IMAGE_WIDTH / 2;
					cursor.y = IMAGE_HEIGHT - 2;
				}
			}
			catch (Exception ex)
			{
				System.out.println("catch second");
			}

			// move in free / red area
			if (keyHeld)
			{
				// FIRE leaves both deltas at zero, so the cursor stays put and the rules below see
				// the current cell as the next one.
				switch (direction)
				{
				case UP:
					deltaY = -MOVE_SPEED;
					break;
				case DOWN:
					deltaY = MOVE_SPEED;
					break;
				case LEFT:
					deltaX = -MOVE_SPEED;
					break;
				case RIGHT:
					deltaX = MOVE_SPEED;
					break;
				}
			}

			// The clamps below keep the destination within 1..149 and 1..177, the inner ring and
			// everything inside it, so the outer ring is never entered.
			int nextX      = cursor.x + deltaX;
			int nextY      = cursor.y + deltaY;

			// skip area border
			if (nextX < BORDER)
				nextX = BORDER;
			else if (nextX > IMAGE_WIDTH - BORDER - 1)
				nextX = IMAGE_WIDTH - BORDER - 1;
			if (nextY < BORDER)
				nextY = BORDER;
			else if (nextY > IMAGE_HEIGHT - BORDER - 1)
				nextY = IMAGE_HEIGHT - BORDER - 1;

			// The rules decide from the destination cell's value, and in some cases the current
			// cell's value. repaint says whether the cursor moves and the trail is drawn.
			if (state == GAME_WAIT_INPUT)
			{
				boolean repaint = true;
				int     color   = WHITE_PIXEL;
				int     value   = NEUTRAL_LINE;

				byte curPointColor = grid[cursor.x + cursor.y * IMAGE_WIDTH];
				byte nextPointColor = grid[nextX + nextY * IMAGE_WIDTH];

				// Stepping into a free cell draws trail. The cell being left is recorded for the
				// sparks, and leaving a neutral line reloads the spark charge.
				if (nextPointColor == FREE_AREA)
				{
					color = RED_PIXEL;
					if (curPointColor == NEUTRAL_LINE)
					{
						sparkCharges = SPARKS_LIMIT;
					}
					value = RED_LINE;
					pendingCells.addElement(new Integer(cursor.x));
					pendingCells.addElement(new Integer(cursor.y));
				}

				// the line is closed on the border
				else if ( (nextPointColor == NEUTRAL_LINE) && (curPointColor == RED_LINE))
				{
					// Closing the trail on a line plays the fill sound, drops the spark path,
					// marks the last segment red and then splits the field.
					if (resources.soundEnabled)
	                {
	                    resources.stopSounds();
	                    if(resources.filledSound != null)
	                        resources.filledSound.play(1);
	                }
					pendingCells.removeAllElements();
					eraseSparkle(dg);
					// The destination cell is included, so the whole closing segment stays red
					// until the capture loop turns every red cell neutral.
					setGridSegment(cursor.x, cursor.y, nextX, nextY, RED_LINE);
					value = NEUTRAL_LINE;
					color = WHITE_PIXEL;
					// A seed cell beside the cursor, perpendicular to the last move; -1 means no
					// free neighbour was found and nothing is captured. Example: after a move
					// right along y = 40, the cell (x, 39) above is tried first, then (x, 41).
					int bevelX = -1;
					int bevelY = -1;

					// turn line either up or down
					if (deltaX != 0)
					{
						bevelX = cursor.x;
						if (grid[cursor.x + (cursor.y - 1) * IMAGE_WIDTH] == FREE_AREA)
							bevelY = cursor.y - 1;
						else if (grid[cursor.x + (cursor.y + 1) * IMAGE_WIDTH] == FREE_AREA)
							bevelY = cursor.y + 1;
					}

					// turn line either left or right
					else
	                {
						bevelY = cursor.y;
						if (grid[cursor.x - 1 + cursor.y * IMAGE_WIDTH] == FREE_AREA)
							bevelX = cursor.x - 1;
						else if (grid[cursor.x + 1 + cursor.y * IMAGE_WIDTH] == FREE_AREA)
							bevelX = cursor.x + 1;
					}
					// Fills the seed's side with GRAY_AREA. Cells on the other side stay
					// FREE_AREA, because the trail and the lines bound both sides.
					if (bevelX > 0 && bevelY > 0)
	                {
	                    floodFill(bevelX, bevelY, GRAY_AREA);

						// find which half of space the cube is in
						int markFrom, markTo;
						// The side holding the cube stays free and the other side is captured.
						// markFrom/markTo swap which value (FREE_AREA or GRAY_AREA) gets filled,
						// and the GRAY side is reset to FREE afterwards.
						if (grid[cube.getPosX() + cube.getPosY() * IMAGE_WIDTH] == GRAY_AREA)
						{
							markFrom   = FREE_AREA;
							markTo     = GRAY_AREA;
						}
						else
						{
							markFrom   = GRAY_AREA;
							markTo     = FREE_AREA;
						}

						// capture the part without the cube
						int total = 0, total2 = 0, areaPicked = 0;
						// Walks only the cells inside the outer ring. markTo is tested after
						// markFrom, so a GRAY cell turned FREE in this pass is not captured in the
						// same pass. Captured cells show ColorBlend.blend of their background and
						// picture pixels.
						for (int i = 1; i < IMAGE_WIDTH - 1; i++)
						{
							for (int j = 1; j < IMAGE_HEIGHT - 1; j++)
							{
								if (grid[i + IMAGE_WIDTH * j] == FREE_AREA)
								{
									total++;
								}
								if (grid[i + j * IMAGE_WIDTH] == markFrom)
								{
		                            areaPicked++;
									grid[i + j * IMAGE_WIDTH] = FILLED_AREA;

									screenPixels[FRAME_X + i + (FRAME_Y + j) * DISPLAY_WIDTH] =
									    ColorBlend.blend(backgroundPixels[i + j * IMAGE_WIDTH], imagePixels[i + j * IMAGE_WIDTH]);
								}

								if (grid[i + j * IMAGE_WIDTH] == markTo)
								{
									grid[i + j * IMAGE_WIDTH] = FREE_AREA;
									total2++;
								}
								if (grid[i + j * IMAGE_WIDTH] == RED_LINE)
								{
									grid[i + j * IMAGE_WIDTH] = NEUTRAL_LINE;

									screenPixels[FRAME_X + i + (FRAME_Y + j) * DISPLAY_WIDTH] = WHITE_PIXEL;
								}
							}
						}
						dg.drawPixels(screenPixels, false, FRAME_Y * DISPLAY_WIDTH + FRAME_X, DISPLAY_WIDTH,
					               FRAME_X, FRAME_Y,
		                           IMAGE_WIDTH, IMAGE_HEIGHT,
		                           0, DirectGraphics.TYPE_USHORT_444_RGB);
					}
	                           
					// to check if level finished
					int total = 0;
					int area  = IMAGE_WIDTH * IMAGE_HEIGHT;
					for (int i = 0; i < area; i++)
					{
						if (grid[i] == FREE_AREA) total++;
					}
	                // Example: 7717 free cells give 771700 / 25725 = 29 by integer division, so 71
	                // percent. Rising from 50 to 71 scores 21 × 10 + 2 × 500 = 1210.
	                int newPercent = 100 - (total * 100) / PLAY_AREA;
	                int delta      = newPercent - percent;
	                percent = (byte)newPercent;
					score += delta * 10 + (delta / 10) * 500;

					// On reaching the target, the level is counted, a life is added every fourth
					// completed level up to 10, and state GAME_LEVEL_PASSED makes later frames
					// return early.
					if (percent >= levelTargets[level%4])
					{
						if (resources.soundEnabled)
	                    {
	                        // let the hit sound finish first
	                        while (resources.filledSound != null && resources.filledSound.getState() == 0) {}
	                        resources.stopSounds();
	                        if(resources.completeSound != null)
	                            resources.completeSound.play(1);
						}
	                    
						state        = GAME_LEVEL_PASSED;
						completedLevels++;
	                    if((completedLevels % 4) == 0)
	                    {
	                        if(lives < 10)
	                            lives++;
	                    }
	                    
	                    // Redraws the whole screen, then the complete picture over the frame,
	                    // before paint returns. The next key press loads the next level.
	                    dg.drawPixels(screenPixels, false, 0, DISPLAY_WIDTH, 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT,
		                	          0, DirectGraphics.TYPE_USHORT_444_RGB);
		                dg.drawPixels(imagePixels, false, 0, IMAGE_WIDTH, FRAME_X, FRAME_Y,
		                	          IMAGE_WIDTH, IMAGE_HEIGHT, 0, DirectGraphics.TYPE_USHORT_444_RGB);
		                return;
	                }
				}

				// moving along the border
				else if ( (nextPointColor == NEUTRAL_LINE))
				{
					// A neutral destination is refused if ColorBlend.isInterior reports it;
					// otherwise it becomes the restart point.
					if (ColorBlend.isInterior(grid, nextX, nextY))
						repaint = false;
					else
					{
						targetX = nextX;
						targetY = nextY;
					}
				}

				// captured area can't be entered
				else if ( (nextPointColor == FILLED_AREA))
				{
					repaint = false;
				}

				// moving along own line: the sparks burn it
				else if ( (curPointColor == RED_LINE) && (nextPointColor == RED_LINE))
				{
					// Reached when the destination is also trail, either because the cursor stands
					// still on its own trail or because it pushes into it; such a move is refused
					// below. The post-decrement lets 16 idle frames pass after a reload to 15.
					// Each later frame moves the sparks to the next recorded trail cell, and once
					// none remain the player is zapped.
					if (sparkCharges-- < 0)
	                {
	                    int     x, y;

					    if (sparkle == null)
						    sparkle = new SparxEffect(25, 10);

					    if (pendingCells.size() > 0)
					    {
						    x = ((Integer) pendingCells.elementAt(0)).intValue();
						    y = ((Integer) pendingCells.elementAt(1)).intValue();
						    sparkle.setOrigin(x + FRAME_X, y + FRAME_Y);

						    pendingCells.removeElementAt(0);
						    pendingCells.removeElementAt(0);
					    }

					    if (pendingCells.size() == 0)
					    {
						    pendingCells.removeAllElements();
						    eraseSparkle(dg);
						    state = ZAPPING_PLAYER;

						    cursor.setVisible(false);
						    explosion   = new SpriteBurst(cursor);
						    if (resources.soundEnabled)
	                        {
	                            resources.stopSounds();
	                            if(resources.explosionSound != null)
	                                resources.explosionSound.play(1);
							}
							stateTime = System.currentTimeMillis();
					    }
	                }
				}

				// can't step onto own line
				if (nextPointColor == RED_LINE)
					repaint = false;

				// move the cursor and draw the trail
				if (repaint && ( (cursor.x != nextX) || (cursor.y != nextY)))
				{
					// value and color come from the branch above: red trail for free cells,
					// otherwise white neutral line. The IfNot variant skips neutral cells, so a
					// trail step whose middle cell lies on a line does not turn that line red in
					// grid.
					if (state != GAME_LEVEL_PASSED)
	                {
		                setGridSegmentIfNot(cursor.x, cursor.y, nextX, nextY, (byte)value, NEUTRAL_LINE);
						paintSegment(FRAME_X + cursor.x, FRAME_Y + cursor.y, FRAME_X + nextX, FRAME_Y + nextY, (short)color);
					} // end of repaint segment

					// move breakpoint
					cursor.x = nextX;
					cursor.y = nextY;
				}

				// the player was hit while drawing
				if (!resetPending && cube.takeCollided())
				{
					// The cube's collision report is read only outside immunity. A hit clears the
					// spark path and starts the same three-second zap as the burning sparks.
					pendingCells.removeAllElements();
					eraseSparkle(dg);
					state      = ZAPPING_PLAYER;

					cursor.setVisible(false);
					explosion   = new SpriteBurst(cursor);
					
					if(resources.soundEnabled)
					{
	                    resources.stopSounds();
	                    if(resources.explosionSound != null)
	                        resources.explosionSound.play(1);
	                }
					stateTime = System.currentTimeMillis();
				}
			} // end of updateState == input case
		}

		try
        {
			if ((state != GAME_PAUSED) && (state != 0))
			{
				// update state of enemies
				boolean hit = false;
				for (int j = 0; j < enemyCount; j++)
				{
					// Each enemy takes getType() steps per frame, with the hit test after every
					// step, so a hit at any step counts.
					for (int i = enemies[j].getType(); i > 0; i--)
					{
						enemies[j].move(grid);
                        // Clearing the lowest bit compares even-aligned 2 × 2 blocks. Example: a
                        // cursor at (75, 177) and an enemy at (74, 176) both mask to (74, 176), so
                        // this is a hit.
                        hit |= ((cursor.x&0xfffffffe) == (enemies[j].posX&0xfffffffe)) &&
                               ((cursor.y&0xfffffffe) == (enemies[j].posY&0xfffffffe));
					}
				}

				// killer meets player
				if (hit && !resetPending)
				{
					// Setting resetPending here makes later frames ignore further hits until the
					// timeout near the top of paint handles this death.
					pendingCells.removeAllElements();
					eraseSparkle(dg);
					state = KILLED_BY_ENEMY;

					cursor.setVisible(false);
					explosion   = new SpriteBurst(cursor);
					resetPending = true;
			
					if (resources.soundEnabled)
					{
                        resources.stopSounds();
                        if(resources.explosionSound != null)
                            resources.explosionSound.play(1);							
                    }
					stateTime = System.currentTimeMillis();
                }
            } // end killers part
		}
		catch (Exception tag)
		{
			System.out.println("catch 1");
        }
        
		try
        {
			// repaint explosion
			if (explosion != null)
			{
				explosion.renderParticles(dg, screenPixels);
			}

			// repaint sparks
			if (sparkle != null)
			{
				sparkle.renderParticles(dg, screenPixels);
			}

			// clear the status line
			dg.drawPixels(screenPixels, false, 0, DISPLAY_WIDTH, 0, 0,
		                  DISPLAY_WIDTH, 20, 0,
                          DirectGraphics.TYPE_USHORT_444_RGB);
			// set color and font
			g.setFont(font);
			g.setColor(0); // black
            
			// draw percent
			g.drawString(percent + "/" + levelTargets[level%4] + "%", 10, 2, Graphics.TOP | Graphics.LEFT);
            
			// draw score
			g.drawString("Score " + score, 50, 2, Graphics.TOP | Graphics.LEFT);
            
      		// draw level
			g.drawString("Level " + level, 130, 2, Graphics.TOP | Graphics.LEFT);
            
			// displaying lower menu with life and soft key icons
            g.drawString("Life", 58, 197, Graphics.TOP | Graphics.LEFT);
            
			// At most five life icons fit, although lives can reach 10.
			for (int i = 0; (i < lives) && (i < 5); i++)
            {
                g.drawImage(lifeIcon, 78 + i * 8, 201, 0);
            }

			if (state != GAME_PAUSED)
            {
                // The clip limits drawing to a 31 × 7 window at DOWN_ICONS_POS, so the anchor,
                // chosen by state, decides which rows of leftIcon appear there. rightIcon uses the
                // same scheme with a 21-pixel window.
                g.setClip(11, DOWN_ICONS_POS, 31, ICON_HEIGHT);
                g.drawImage(leftIcon, 11, DOWN_ICONS_POS - ICON_HEIGHT, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
            }
			else
			{
                g.setClip(11, DOWN_ICONS_POS, 31, ICON_HEIGHT);
                g.drawImage(leftIcon, 11, DOWN_ICONS_POS, Graphics.BOTTOM | Graphics.LEFT);
				g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
            }
            
			if (state != GAME_QUIT)
			{
                g.setClip(144, DOWN_ICONS_POS, 21, ICON_HEIGHT);
                g.drawImage(rightIcon, 144, DOWN_ICONS_POS - ICON_HEIGHT, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
			}
			else
			{
                g.setClip(144, DOWN_ICONS_POS, 21, ICON_HEIGHT);
                g.drawImage(rightIcon, 144, DOWN_ICONS_POS, Graphics.BOTTOM | Graphics.LEFT);
			    g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
            }
            
			if (state == GAME_PAUSED)
            {
				g.drawImage(pauseIcon, 88, 139, Graphics.TOP | Graphics.HCENTER);
            }

			cursor.draw(dg);
			// draw enemies
			for (int i = 0; i < enemyCount; i++)
			{
				enemies[i].draw(g);
			}

			// cube.update gets true during the appear phase and during pause, and false otherwise.
			if (state > GAME_PAUSED)
			{
				cube.update(grid, false);
			}
			else
			{
				cube.update(grid, true);
			}

			g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
			cube.render(g, grid);
        }
		catch (Exception ec)
		{
			System.out.println("catch draw " + ec.toString());
		}
    }

    /**
     * Erase the icon of the lost life.
     *
     * @param dg graphics to draw with
     */
    private void drawLifeLost(DirectGraphics dg)
    {
        // Example: lives dropping from 3 to 2 gives iconX 94, the third icon, drawn at 78 + 2 × 8.
        // The 6 × 6 area at y 201 is then copied back from screenPixels.
        int iconX = 78 + lives * 8;
        dg.drawPixels(screenPixels, false, iconX + 201 * DISPLAY_WIDTH,
		        DISPLAY_WIDTH, iconX, 201,
                6, 6, 0,
                DirectGraphics.TYPE_USHORT_444_RGB);
    }

    /**
     * Remove sparx effect.
     *
     * @param dg graphics to draw with
     */
    private void eraseSparkle(DirectGraphics dg)
	{
		// remove sparks and reinit
		if (sparkle != null)
		{
			// restoreArea redraws the sparks' area from screenPixels. Nulling sparkle makes the
			// next burn create a new SparxEffect.
			sparkle.restoreArea(dg, screenPixels);
			sparkle = null;
		}
	}

	/**
	 * Only records requests. In play, a direction or FIRE is latched into direction and keyHeld,
	 * or the left soft key pauses. In pause, the left soft key requests a redraw that paint turns
	 * into a resume. After a passed level, any key loads the next level; the move itself happens
	 * in paint.
	 */
	public void keyPressed(int keyCode)
	{
        // get GameAction
        int action = getGameAction(keyCode);
        
        // if key is held and still don't get it then return
        if(keyHeld)
        {
          return;
        }
        
        // ready to play
        if (state == GAME_WAIT_INPUT)
		{
            switch (action)
            {
                case UP:
                    direction = UP;
                    keyHeld   = true;
                break;
                case DOWN:
                    direction = DOWN;
                    keyHeld   = true;
                break;
                case LEFT:
                    direction = LEFT;
                    keyHeld   = true;
                break;
                case RIGHT:
                    direction = RIGHT;
                    keyHeld   = true;
                break;
                case FIRE:
                    direction = FIRE;
                    keyHeld   = true;
                break;
                case GAME_A:
                    direction = UP;
                    keyHeld   = true;
                break;
                case 0: // key without a game action
                    switch (keyCode)
                    {
                        case KEY_NUM2:
                            direction = UP;
                            keyHeld   = true;
                        break;
                        case KEY_NUM8:
                            direction = DOWN;
                            keyHeld   = true;
                        break;
                        case KEY_NUM4:
                            direction = LEFT;
                            keyHeld   = true;
                        break;
                        case KEY_NUM6:
                            direction = RIGHT;
                            keyHeld   = true;
                        break;
                        case KEY_NUM5:
                            direction = FIRE;
                            keyHeld   = true;
                        break; 
                        // Reached only when getGameAction returned 0 for the soft key's code.
                        case LEFT_SOFT_KEY:
                            // show menu (set game in pause)
                            state = GAME_PAUSED;
                        break;
                        default:
                            // do nothing because this key isn't supported
                        break;
                    }
                break;
                default:
                break;
            }
        }
        else if(state == GAME_PAUSED)
        {
            // return view from pause
            if(keyCode == LEFT_SOFT_KEY)
            {
                // redraw the screen to resume
                repaintAll = true;
            }
        }
		else if (state == GAME_LEVEL_PASSED)
		{
			// loadLevel runs on the key event thread. It starts a new repaint thread, and the old
			// loop ends.
			level++;
			loadLevel();
		}
    } // end keyPressed()

    /**
     * Any release clears keyHeld, which stops movement in paint. Releasing the right soft key
     * during play or the appear phase starts a quit: the cursor explodes, and three seconds later
     * paint takes a life and ends the game with state 8.
     */
    public void keyReleased(int keyCode)
	{
        //reset key held
        keyHeld = false;
        // quit the game
        if(keyCode == RIGHT_SOFT_KEY)
        {
            // check state in which the game can be quit
            if((state == GAME_WAIT_INPUT) || (state == 0))
            {
                pendingCells.removeAllElements();
                state        = GAME_QUIT;
                resetPending = true;
                cursor.setVisible(false);
                explosion   = null;

				if(resources.soundEnabled)
                {
                    resources.stopSounds();
                    if(resources.explosionSound != null)
                        resources.explosionSound.play(1);
                }

                explosion   = new SpriteBurst(cursor);
                stateTime = System.currentTimeMillis();
            }
        }
    } // end keyReleased()

    /**
     * Paints a horizontal run in screenPixels that skips the start point f and includes the end s,
     * in either direction. Example: f 10, s 12 paints 11 and 12; f 12, s 10 swaps to 10..12,
     * lowers the end to 11 and paints 10 and 11. Equal ends paint nothing.
     */
    private void paintRow(int y, int f, int s, short c)
	{
		int m = y * DISPLAY_WIDTH;

		if (f > s)
		{
			int t = s;
			s = f;
			f = t;
            s--;
		}
        else
        {
            f++;
        }

		for (int i = f; i <= s; i++)
		{
			screenPixels[m + i] = c;
		}
	}

	/**
     * Direct draw vertical line.
     *
     * @param x - the abscissa coordinate
     * @param f - first ordinate coordinate
     * @param s - second ordinate coordinate
     * @param c - color
     */
    private void paintColumn(int x, int f, int s, short c)
	{
		int q = 0;

		if (f > s)
		{
			q = s;
			s = f;
			f = q;
            s--;
		}
        else
        {
            f++;
        }

		// Same rule as paintRow: the start ordinate f is skipped and the end s is included. q
		// advances one display row per step.
		q = f * DISPLAY_WIDTH;

		for (int i = f; i <= s; i++)
		{
			screenPixels[q + x] = c;
            q += DISPLAY_WIDTH;
		}
	}

	/**
	 * A move counts as horizontal when the x values differ and as vertical otherwise; moves are
	 * always along one axis.
	 */
	private void paintSegment(int xa, int ya, int xb, int yb, short color)
	{
		if (xa != xb)
		{
			paintRow(ya, xa, xb, color);
		}
		else
		{
			paintColumn(xa, ya, yb, color);
		}
	}
    
	/**
	 * Sets the cells of row y from f to s inclusive, in either order. Unlike paintRow, both ends
	 * are written.
	 */
	private void setGridRow(int y, int f, int s, byte value)
	{
		int k = y * IMAGE_WIDTH;
		if (f > s)
		{
			int t = s;
			s = f;
			f = t;
		}
		for (int i = f; i <= s; i++)
		{
			grid[k + i] = value;
		}
	}

	/**
	 * Column form of setGridRow, with both ends inclusive.
	 */
	private void setGridColumn(int x, int f, int s, byte value)
	{
		if (f > s)
		{
			int t = s;
			s = f;
			f = t;
		}
		int k = f * IMAGE_WIDTH;
		for (int i = f; i <= s; i++)
		{
			grid[k + x] = value;
			k += IMAGE_WIDTH;
		}
	}

	private void setGridSegment(int xa, int ya, int xb, int yb, byte value)
	{
		if (xa != xb)
		{
			setGridRow(ya, xa, xb, value);
		}
		else
		{
			setGridColumn(xa, ya, yb, value);
		}
	}

    /**
     * Writes value to the cells from f to s inclusive, except those already equal to not.
     */
    private void setGridRowIfNot(int y, int f, int s, byte value, byte not)
	{
		int k = y * IMAGE_WIDTH;
		if (f > s)
		{
			int t = s;
			s = f;
			f = t;
		}
		for (int i = f; i <= s; i++)
			if (grid[k + i] != not)
				grid[k + i] = value;
	}

	private void setGridColumnIfNot(int x, int f, int s, byte value, byte not)
	{
		if (f > s)
		{
			int t = s;
			s = f;
			f = t;
		}
		int k = f * IMAGE_WIDTH;
		for (int i = f; i <= s; i++)
		{
			if (grid[k + x] != not)
				grid[k + x] = value;
			k += IMAGE_WIDTH;
		}
	}

	private void setGridSegmentIfNot(int xa, int ya, int xb, int yb, byte value, byte not)
	{
		if (xa != xb)
		{
			setGridRowIfNot(ya, xa, xb, value, not);
		}
		else
		{
			setGridColumnIfNot(xa, ya, yb, value, not);
		}
	}

	/**
	 * Scanline fill. From the seed it steps left while the neighbour matches the seed's value,
	 * fills the run to the right, then recurses into every cell above and below the run that still
	 * matches. The neutral lines around any free region stop every run, which keeps indices inside
	 * grid. value must differ from the seed's value, because a filled cell is recognised only by
	 * no longer matching.
	 */
	private void floodFill(int x, int y, byte value)
	{
		byte targetValue = grid[x + y * IMAGE_WIDTH];

		int leftX = x;

		int k = x + y * IMAGE_WIDTH;
		while (grid[k - 1] == targetValue)
		{
			k--;
			leftX--;
		}

		int count = 0;
		while (grid[k + count] == targetValue)
		{
			grid[k + count] = value;
			count++;
		}

		// Cells filled by an earlier recursive call no longer match, so they are not entered
		// again.
		for (int i = 0; i < count; i++)
		{
			if (grid[k + i - IMAGE_WIDTH] == targetValue)
			{
				floodFill(leftX + i, y - 1, value);
			}
		}

		for (int i = 0; i < count; i++)
		{
			if (grid[k + i + IMAGE_WIDTH] == targetValue)
			{
				floodFill(leftX + i, y + 1, value);
			}
		}
	}

	/**
	 * Writes a rectangle outline with corners (xa, ya) and (xb, yb), both inclusive.
	 */
	private void setGridBox(int xa, int ya, int xb, int yb, byte value)
	{
		setGridRow(ya, xa, xb, value);
		setGridRow(yb, xa, xb, value);
		setGridColumn(xa, ya, yb, value);
		setGridColumn(xb, ya, yb, value);
	}

	/**
	 * Unpausing sets the play state directly, without the full redraw that the left soft key path
	 * requests.
	 */
	public void setPaused(boolean isPaused)
	{
		if (isPaused)
        {
            state = GAME_PAUSED;
        }
		else
        {
			state = GAME_WAIT_INPUT;
        }
    }

    protected void showNotify()
    {
	}

	protected void hideNotify()
    {
		// Hiding pauses the appear phase and play only: a passed level, a death or the end of the
		// game keeps its state.
		if (state <= GAME_WAIT_INPUT)
			setPaused( true );	
    }
    
    /** Start endless repainting. */
	public void startThread()
	{
        // Each call creates a new Thread. run loops only while its thread is gameThread, so the
        // previous loop exits at its next check.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Repaints about 15 times a second until running is cleared or the next level's loop takes
     * over. serviceRepaints makes each paint() finish before the next request.
     */
    public void run()
	{
        running      = true;
        threadAlive  = true;
        while (running && gameThread == Thread.currentThread())
		{			
			try
			{
				repaint();
				serviceRepaints();				
				Thread.sleep(1000 / 15);
			}
			catch (Exception ignored) {}
		}
		// Only the loop that still owns gameThread clears it, so a newer thread's reference
		// survives.
		threadAlive = false;
		if (gameThread == Thread.currentThread())
			gameThread  = null;
        
        // game finished: store the record and show the end screen
        if(state >= 7)
        {
            // Reached after state 7 (set when level 40 is loaded) or state 8 (no lives left, or a
            // quit). The level reached goes to HighScores and the score to resources.game before
            // the matching form is shown.
            HighScores scrs = new HighScores();
            scrs.setMaxLevel(level);
            scrs.updateRecord(22, String.valueOf(level));
            scrs.closeStore();
                
            resources.game.score = score;
            if(state == 7)
            {
                resources.game.show(resources.game.winForm);
            }
            else
            {
                resources.game.show(resources.game.gameOverForm);
            }
                try
                {
                    Thread.sleep(1000 / 10);
                }
                catch (Exception e) {}
                System.err.println("my mistake");                
        }
    }
}
