import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* =============================================================================
 |  ResourceLoader class
 |  ========================================================================= */
/**
 * This class manages resource loading and releasing.
 */
public class ResourceLoader
{
	/** Reference to the game midlet */
	public Chix game = null;

	/** Sound enable flag */
	public boolean soundEnabled;
	/** The members of this class held in a static field */
	private static ResourceLoader instance = null;

	/** Filled shape sound effect */
	public Sound filledSound;
	/** Level complete sound effect */
	public Sound completeSound;
	/** Explosion sound effect */
	public Sound explosionSound;

	/** The image on the screen back buffer */
	public Image screenImage;
	/** The image on the game back buffer */
	public Image bufferImage;
	/** Screen graphics object */
	public Graphics screenGraphics;
	/** Buffer graphics object */
	public Graphics bufferGraphics;

	/** Screen directgraphics object to access rgb */
	public DirectGraphics screenDirect;
	/** Buffer directgraphics object to access rgb */
	public DirectGraphics bufferDirect;

	/** Arrays containing all different mutable Images / Graphics used in
	 * the game */
	public Image[]    mutableImages;
	/**
	 * Indexes follow mutableImageNames. Only slot 0 is ever filled.
	 */
	public Graphics[] mutableGraphics;

	/** Array containing all different images used in the game */
	public Image[]    images;
	/**
	 * Indexes follow imageNames. Enemy uses 8 + type - 1, so types 1..4 map to slots 8..11.
	 */
	public Graphics[] imageGraphics;

	/** File names of mutable images */
	private static final String[] mutableImageNames =
	{
		/* 00 */  "player.png",
		/* 01 */  "enemy_atom.png",
		/* 02 */  "enemy_cuboid.png",
		/* 03 */  "enemy_gears.png",
		/* 04 */  "enemy_tetra.png",
		/* 05 */  "player.png"
	};

	/** File names of static images */
	private static final String[] imageNames =
	{
		/* 00 */  "title.jpg",
		/* 01 */  "gamescreen.jpg",
		/* 02 */  "livescounter.png",
		/* 03 */  "pausebutton.png",
		/* 04 */  "menubutton.png",
		/* 05 */  "paused.png",
		/* 06 */  "metal.png",
		/* 07 */  "green.png",
		/* 08 */  "enemy_atom.png",
		/* 09 */  "enemy_cuboid.png",
		/* 10 */  "enemy_gears.png",
		/* 11 */  "enemy_tetra.png",
		/* 12 */  "player.png"
	};

	/** Small font */
	public Font smallFont;
	/** Bold font */
	public Font boldFont;

	/** Levels count */
	public int levelCount;

	/**
	 * Private constructor, loads all resources of game.
	 * 
	 * @param  instance
	 *            Game midlet object.
	 */
	private ResourceLoader(Chix instance) {
		
		// Register game instance and store it
		game = instance;
		// Enable sound by default
		soundEnabled = true;

		// Load sound effects
		filledSound = ColorBlend.loadSound("filledshape");
		// Each sound may be null if loading failed. Release and stop check for that.
		completeSound = ColorBlend.loadSound("complete");
		explosionSound = ColorBlend.loadSound("explo");

		// Get standard fonts
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// Load all images
		mutableImages = new Image[1];
		mutableGraphics = new Graphics[1];

		Image tmp = null;
		Image tmpA = null;
		Graphics tmpGra = null;
		
		// Only the first entry of mutableImageNames is loaded, matching the array size of 1.
		for (int i = 0; i < 1; i++)
		{
			try
			{
				// Create image from resources
				tmp = Image.createImage("/" + mutableImageNames[i]);
				// Make mutable copy for transparancy
				tmpA = DirectUtils.createImage(tmp.getWidth(), tmp.getHeight(), 0);
				// The fully transparent ARGB target keeps the source's transparency. It stays
				// drawable through mutableGraphics.
				tmpGra = tmpA.getGraphics();
				tmpGra.drawImage(tmp, 0, 0, Graphics.TOP | Graphics.LEFT);
				mutableImages[i] = tmpA;
				mutableGraphics[i] = tmpGra;
			}
			catch (Exception e)
			{
				System.out.println("Error during loading mutable img: "+ mutableImageNames[i]);
			}

			tmp = null;
			tmpA = null;
			tmpGra = null;
			System.gc();
		}

		// 13 matches imageNames. A failed load leaves its slot null, which Sprite2.draw survives.
		images = new Image[13];
		imageGraphics = new Graphics[13];

		for (int i = 0; i < 13; i++)
		{
			try
			{
				// Create image from resources
				tmp = Image.createImage("/" + imageNames[i]);
				images[i] = tmp;
			}
			catch (Exception e)
			{
				System.out.println("Error during loading mutable img: "+ imageNames[i]);
			}

			tmp = null;
			System.gc();
		}

		// Create screen image
		screenImage = DirectUtils.createImage(176, 208, 0);
		// 176x208 matches the clip reset in Sprite2 and the particle visibility bounds.
		screenGraphics = screenImage.getGraphics();
		screenDirect = DirectUtils.getDirectGraphics(screenGraphics);
		// Create screen buffer image
		bufferImage = DirectUtils.createImage(151, 179, 0);
		// 151x179 matches the surface stride of 151 and the enemy limits of 0..150 and 0..178.
		bufferGraphics = bufferImage.getGraphics();
		bufferDirect = DirectUtils.getDirectGraphics(bufferGraphics);

		// Calculate number of levels
		levelCount = 1;
		// Counts consecutive files 1.jpg, 2.jpg, and so on, stopping at the first gap. Example:
		// 1..40 present ends the loop at 41, giving levelCount 40.
		while (resourceExists(String.valueOf(levelCount) + ".jpg"))
			levelCount++;
		levelCount--;
	} // ResourceLoader(Chix)

	/**
	 * Initialize the ResourceLoader instance.
	 * 
	 * @param  instance
	 *            A Chix instance.
	 * @param  splash
	 *            Splash screen that is first to be closed.
	 */
	public static void initialize(Chix instance, SplashScreen splash) {
		// Only the first call builds the loader. Later calls do nothing, including the splash
		// skip.
		if (ResourceLoader.instance == null) {
			ResourceLoader.instance = new ResourceLoader(instance);
			
			// Watch display so we can easily hide splash screen 
			//when loading is done.
			while (Display.getDisplay(instance).getCurrent() != splash);
			// Spins until splash is the current screen and returns only after that, then cuts the
			// splash short.
			splash.skip();
		}
	} // initialize(Chix)

	/**
	 * Gets the instance of ResourceLoader class.
	 * 
	 * @return Returns the ResourceLoader instance.
	 */
	public static ResourceLoader getInstance() {
		// null until initialize has run. Sprite2 reads it in a field initializer, so sprites must
		// be built afterwards.
		return instance;
	} // getInstance()

	/**
	 * Releases acquired resources.
	 */
	public void releaseResources() {
		// Release all images
		for (int i = 0; i < 1; i++) {
			// The loader instance stays registered, with its resources nulled.
			if (mutableImages != null) {
				mutableImages[i] = null;
			}
			if (mutableGraphics != null) {
				mutableGraphics[i] = null;
			}
		}

		for (int i = 0; i < 13; i++) {
			if (images != null) {
				images[i] = null;
			}
			if (imageGraphics != null) {
				imageGraphics[i] = null;
			}
		}

		// Release sounds
		if (filledSound != null)
			filledSound.release();
		if (completeSound != null)
			completeSound.release();
		if (explosionSound != null)
			explosionSound.release();
		filledSound = null;
		completeSound = null;
		explosionSound = null;

		// Release buffers and images
		screenImage = null;
		screenGraphics = null;
		screenDirect = null;
		bufferImage = null;
		bufferGraphics = null;
		bufferDirect = null;

		// Release fonts
		smallFont = null;
		boldFont = null;

		// Run garbage collector
		System.gc();
	} // releaseResources()

	/**
	 * Stops any sound effects.
	 */
	public void stopSounds() {
		if (filledSound != null) {
			filledSound.stop();
		}
		if (completeSound != null) {
			completeSound.stop();
		}
		if (explosionSound != null) {
			explosionSound.stop();
		}
	} // stopSounds()

	/**
	 * Checks if a certain resource exists in the application jar.
	 */
	public boolean resourceExists(String fileName)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream("/"+fileName);
			// A null stream means the file is absent; otherwise the probe stream is closed.
			if (in == null)
				return false;
			else
				in.close();
			in = null;
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	} // resourceExists(String)
}
