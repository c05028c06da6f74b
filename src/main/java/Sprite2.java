import javax.microedition.lcdui.Graphics;

/* =============================================================================
 |  Sprite2 class
 |  ========================================================================= */
public class Sprite2 {

	/** Width of the sprite */
	private byte width;
	/** Height of the sprite */
	private byte height;
	/** Offset X of the rendering */
	public byte offsetX;
	/** Offset Y of the rendering */
	public byte offsetY;
	/** Position X of the sprite */
	public int posX;
	/** Position Y of the sprite */
	public int posY;
	/** Current frame being drawn */
	private byte frame;
	/** Last frame being drawn */
	private byte lastFrame;
	/** First frame being drawn */
	private byte firstFrame;
	/** The frame delay factor */
	private byte frameDelay;
	/** The current frame delay value */
	private byte frameCounter;
	/** Determines if sprite should be drawn */
	private boolean visible;

	/** Used for fast reference to game images */
	private int imageIndex;
	/** Always global reference to resource-containing class instance */
	private ResourceLoader assets = ResourceLoader.getInstance();

	/**
	 * Constructor, initialize fields.
	 * 
	 * @param  type			image index
	 * @param  spriteWidth	sprite width
	 * @param  spriteHeight	sprite height
	 * @param  x			x screen position
	 * @param  y			y screen position
	 * @param  offsX		x rendering offset
	 * @param  offsY		y rendering offset
	 * @param  factor		frame delay
	 */
	public Sprite2(int type, byte spriteWidth, byte spriteHeight, int x, int y, byte offsX, byte offsY, byte factor) {
		// Set image being used
		imageIndex = type;
		// Set sprite dimensions
		width = spriteWidth;
		height = spriteHeight;
		// Set sprite position
		posX = x;
		posY = y;
		// Set offsets
		offsetX = offsX;
		offsetY = offsY;
		// Set frame rendering Delay
		frameDelay = factor;

		// Default is displaying the sprite
		visible = true;
		// Start with frame 0
		frame = 0; 
	}

	/**
	 * Update hook for subclasses, does nothing here
	 */
	public void update() {}

	/**
	 * Draw the sprite on graphics
	 * 
	 * @param  g	graphics to draw sprite on
	 */
	public void draw(Graphics g) {
		// A hidden sprite also skips the frame advance below, so its animation pauses.
		if (!visible) return;

		// Frames are stacked vertically in one image. The clip shows one frame and the image is
		// shifted up by frame * height. Example: height 12, frame 3 draws 36 pixels higher.
		try {
			// Set clipping area
			g.setClip(posX + offsetX, posY + offsetY, width, height);
			// Draw the image
			g.drawImage(assets.images[imageIndex], 
				posX + offsetX, posY + offsetY - (frame * height), 0);
			// Reset clipping area
			g.setClip(0,0, 176, 208);
		} catch (Exception e) {
			// A missing image (null slot) throws here. The clip is reset and the frame counter below
			// still advances.
			g.setClip(0,0, 176, 208);
			System.out.println("draw sprite exception");
		}

		// Update the frame counter and check if time has come for next frame
		if(frameCounter++ >= frameDelay) { 
			// Post-increment means a new frame every frameDelay + 1 draws. Example: delay 1
			// advances every second draw.
			frameCounter = 0;
			frame++;
			// Check for frame bounds
			if (frame > lastFrame) 
				frame = firstFrame;
		}
	}

	/**
	 * Set the frame range for rendering
	 * 
	 * @param  firstFrame	first frame to draw
	 * @param  lastFrame	last frame to draw
	 */
	public void setFrameRange(byte firstFrame, byte lastFrame) {
		// Also restarts at firstFrame. Without this call firstFrame and lastFrame are both 0, so
		// frame 0 is always drawn.
		this.firstFrame = firstFrame;
		this.lastFrame = lastFrame;
		this.frame = firstFrame;
	}

	/**
	 * Returns width of sprite
	 * 
	 * @return		Sprite width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns height of sprite
	 * 
	 * @return		Sprite height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Returns X position of sprite
	 * 
	 * @return		X position
	 */
	public int getX() {
		// Both getters include the render offset, not the raw position.
		return posX + offsetX;
	}

	/**
	 * Returns Y position of sprite
	 * 
	 * @return		Y position
	 */
	public int getY() {
		return posY + offsetY;
	}

	/**
	 * Release the references held by the sprite
	 */
	public void release() {
		assets = null;
	}
}
