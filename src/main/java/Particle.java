import java.util.Random;

/* =============================================================================
 |  Particle class
 |  ========================================================================= */
/**
 * Contains position and velocity information of a particle
 */
public class Particle
{
	/** Is particle finished */
	public boolean finished;

	/** X position of particle */
	public int posX;
	/** Y position of particle */
	public int posY;

	/** Horizontal subpoint position of the particle */
	private int fracX;
	/** Vertical subpoint position of the particle */
	private int fracY;

	/** Horizontal velocity of the point */
	private int stepX;
	/** Horizontal subpoint velocity being added */
	private int fracStepX;
	/** Vertical velocity of the point */
	private int stepY;
	/** Vertical subpoint velocity being added */
	private int fracStepY;

	/** Alpha decrement */
	public int alphaStep;
	/** Remaining particle life steps */
	public int life;
	/** Particle lifespan steps */
	public int lifeSpan;
	/** Background pixel under the particle, saved and written back by its effect */
	public short background;
	/** Particle color */
	public short tint;

	/**
	 * Create a moving particle.
	 *
	 * @param startX
	 *            The X location of the particle.
	 * @param startY
	 *            The Y location of the particle.
	 * @param maxLife
	 *            Maximum life of the particle.
	 * @param color
	 *            Color of the particle.
	 * @param random
	 *            Random value generator.
	 */
	public Particle(int startX, int startY, int maxLife, short color, Random random)
	{
		// Initialize particle position
		posX = startX;
		posY = startY;
		fracX = 0;
		fracY = 0;
		// Set particle life parameters
		lifeSpan = maxLife;
		// maxLife must be above 0 because alphaStep = 255 / lifeSpan. Example: 51 gives 5 per
		// step.
		life = maxLife;
		// Velocities are in tenths of a pixel per step.
		randomizeVelocity(random);
		/* Set particle alpha step for fading particle away */
		alphaStep = 255 / lifeSpan;
		// Particle hasn't finished yet
		finished = false;
		// Set color of this particle
		tint = color;
	}

	/**
	 * Creates a new randominzed velocity
	 * @param random
	 *            Random value generator.
	 */
	public void randomizeVelocity(Random random)
	{
		// abs(n % 30) is 0..29, so the step is -15..14 tenths.
		stepX = Math.abs(random.nextInt() % 30) - 15;
		stepY = Math.abs(random.nextInt() % 30) - 15;
		// Calculate fractional offsets
		fracStepX = stepX % 10;
		// Java % keeps the sign. Example: -13 splits into whole -1 and fraction -3.
		fracStepY = stepY % 10;
		// Calculate full steps
		stepX = stepX / 10;
		stepY = stepY / 10;
	}

	/**
	 * Animate a single particle.
	 *
	 * @param respawnX X position the particle returns to when it ends, -1 to finish instead.
	 * @param respawnY Y position the particle returns to when it ends.
	 */
	public void step(int respawnX, int respawnY)
	{
		// Change the position of the particle
		posX += stepX;
		posY += stepY;
		// Add fractional velocity
		fracX += fracStepX;
		// Update position and frac position
		if (fracX > 9)
		{
			// Carries a full pixel once ten tenths have accumulated.
			fracX -= 10;
			posX ++;
		}
		else if (fracX < 0)
		{
			fracX += 10;
			posX --;
		}
		// Add fractional velocity
		fracY += fracStepY;
		// Update position and frac position
		if (fracY > 9)
		{
			fracY -= 10;
			posY ++;
		}
		else if (fracY < 0)
		{
			fracY += 10;
			posY --;
		}

		// Check if particle is out of sight
		if (posX >= 0 && posX < 176 &&
			posY >= 0 && posY < 208)
			life--;
		else
			life = 0;

		// Check if particle has ended
		if (life <= 0)
		{
			// Respawn when a position is given, otherwise finish particle
			if (respawnX != -1)
			{
				// Reset particle to first position
				posX = respawnX;
				// A new Random is created for each respawn, not the generator given to the
				// constructor.
				posY = respawnY;
				// Randomize it's velocity
				randomizeVelocity(new Random());
				// Respawn it
				life = lifeSpan;
			}
			else
				// We ended, put flag
				finished = true;
		}
	}

	/**
	 * Animate a single particle without respawning.
	 */
	public void advance()
	{
		// -1 marks "no respawn", so the particle finishes when its life ends.
		step(-1, -1);
	}
}
