import java.util.Random;

/* =============================================================================
 |  Enemy class
 |  ========================================================================== */
/**
 * Containts functions related to enemy moving parts.
 */
public class Enemy extends Sprite2
{
	/** Horizontal direction */
	private int dirX;
	/** Vertical direction */
	private int dirY;
	/** Type of enemy */
	private byte type;

	/**
	 * Constructor, initialize fields.
	 * 
	 * @param  x			x screen position.
	 * @param  y			y screen position.
	 * @param  type		enemy type.
	 */
	public Enemy(int x, int y, byte type)
	{
		// Initialize enemy position and image
		super(8 + type - 1, (byte)12, (byte)12, 0, 0, (byte)6, (byte)11,(byte)1);
		/* Animate through frames 0 to 15 */
		super.setFrameRange((byte)0,(byte)15);
		// Store enemy type
		this.type = type;
		// Set part position
		this.posX = x;
		// The super call used 0,0, so the position is set here. super chose image slot 8 + type -
		// 1, 12x12 frames drawn offset by 6,11, animating frames 0..15.
		this.posY = y;
		// Pick up direction
		chooseDirection();
	}

	/**
	 * Choose a new direction to move in
	 */
	private void chooseDirection()
	{
		try
		{
			// nextInt() % 2 is -1, 0 or 1. A column of 0 or 150 forces vertical movement; a row of
			// 0 or 178 forces horizontal movement elsewhere.
			Random gen = new Random();
			// Normal directions
			if (posX != 0 && posX != 150 && (Math.abs(gen.nextInt() % 2) == 1 ||
				posY == 0 || posY == 178))
			{
				if (dirX == gen.nextInt() % 2)
					dirX = -1;
				else
					dirX = 1;
				dirY = 0;
			}
			else
			{
				dirX = 0;
				if (dirY == Math.abs(gen.nextInt() % 2))
					dirY = -1;
				else
					dirY = 1;
			}
		}
		catch (Exception e)
		{
			System.out.println("pick: "+ e.toString());
		}
	}

	/**
	 * Moves enemy in it's current direction.
	 * 
	 * @param  surface	Grid to use for checking overflow.
	 */
	public void move(byte[] surface)
	{
		try
		{
			// Hold backup of direction values
			int tmpx = dirX;
			int tmpy = dirY;
			// Only surface cells equal to 1 are stepped onto. The final loop keeps re-picking
			// until the next cell is 1.
			int offset = 0;
	
			// Offset of the next position on the surface
			offset = (posX + dirX) + (posY + dirY) * 151;
			// Enemy surrounded by taken field
			if (ColorBlend.isInterior(surface, posX, posY))
			{
				// Choose from where to take turn
				if (dirX != 0)
				{
					// Take turn down
					dirY = 1;
					dirX = 0;
					offset = (posX + dirX) + (posY + dirY) * 151;
					// Turning down is refused on row 177, so the enemy turns up instead.
					if (surface[offset] != 1 ||
						posY == 177)
						dirY = -1;
					offset = (posX + dirX) + (posY + dirY) * 151;
				}
				else
				{
					// Take turn right
					dirX = 1;
					dirY = 0;
					offset = (posX + dirX) + (posY + dirY) * 151;
					// Turning right is refused on column 149, so the enemy turns left instead.
					if (surface[offset] != 1 ||
						posX == 149)
						dirX = -1;
					offset = (posX + dirX) + (posY + dirY) * 151;
				}
	
				// Turn not possible, keep old direction
				if (surface[offset] != 1 || (posX + dirX) < 1 || (posY + dirY) < 1)
				{
					// The turn target is not a 1 cell, or it lies in row or column 0, so the
					// previous direction is restored.
					dirX = tmpx;
					dirY = tmpy;
				}
	
				// Take position
				posX += dirX;
				posY += dirY;
	
				// This branch moves without the final re-pick loop.
				return;
			}
			else
			{
				// Initially when the enemy is out of border, pick new direction
				boolean outsideBorder = false;
				// The allowed next position is 1..149 horizontally and 1..177 vertically.
				if ((posX + dirX) < 1 || (posX + dirX) > 149 ||
					(posY + dirY) < 1 || (posY + dirY) > 177)
					outsideBorder = true;
				// Keeps going while the next cell is 1 and still touches a 0 cell.
				if (!outsideBorder && surface[offset] == 1 &&
					!ColorBlend.isInterior(surface, (posX + dirX), (posY + dirY)))
				{
					} // Just continue moving
				else
				{
					// Choose from where to take turn
					if (dirX != 0)
					{
						// Take turn down
						dirY = 1;
						dirX = 0;
						offset = (posX + dirX) + (posY + dirY) * 151;
						if (surface[offset] != 1 || ColorBlend.isInterior(surface, (posX + dirX), (posY + dirY)))
							dirY = -dirY;
						offset = (posX + dirX) + (posY + dirY) * 151;
					}
					else
					{
						// Take turn right
						dirX = 1;
						dirY = 0;
						offset = (posX + dirX) + (posY + dirY) * 151;
						if (surface[offset] != 1 || ColorBlend.isInterior(surface, (posX + dirX), (posY + dirY)))
							dirX = -dirX;
						offset = (posX + dirX) + (posY + dirY) * 151;
					}
					// Turn leads inside the taken field, keep old direction
					if (!outsideBorder)
					{
						// A turn that leads into a fully enclosed cell is undone.
						if (ColorBlend.isInterior(surface, (posX + dirX), (posY + dirY)))
						{
							dirX = tmpx;
							dirY = tmpy;
							offset = (posX + dirX) + (posY + dirY) * 151;
						}
					}
				}
			}
	
			// Check if moving direction is possible
			while (surface[offset] != 1)
			{
				// Only the four axis directions are tried, chosen at random each pass.
				System.out.println("move tooth pick before   offset = "+
					 offset +" x,y = " +posX+","+posY+" dirX,Y = "+ dirX +","+dirY);
				// No, choose new direction
				chooseDirection();
				offset = (posX + dirX) + (posY + dirY) * 151;
			}
			// Take new position
			posX += dirX;
			posY += dirY;
		}
		catch (Exception e)
		{
			// Bad surface indexes land here before posX/posY change, so the enemy stays put for
			// this step even if its direction changed.
			System.out.println("============= move: "+ e.toString() + 
				" at " + posX + "," + posY + " and dir " + dirX + "," + dirY);
		}
	} // move(byte[])

	/**
	 * Gets the type of this enemy.
	 * 
	 * @return		Returns the type of this enemy.
	 */
	public byte getType()
	{
		return this.type;
	} // getType()

	/**
	 * Updates the enemy.
	 */
	public void update()
	{
		super.update();
	}
}
