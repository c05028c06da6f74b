import com.nokia.mid.sound.Sound;

import java.io.InputStream;

/* =============================================================================
 |  ColorBlend class
 |  ========================================================================== */
/**
 * Contains color blending functions
 */
public class ColorBlend
{
	/**
	 * Returns whether pixel is on the interior
	 * 
	 * @param  surface	Array to check pixel in.
	 * @param  x		X position of pixel.
	 * @param  y		Y position of pixel.
	 * @return			Returns true is pixel is on interior, false otherwise.
	 */
	public static boolean isInterior(byte[] surface, int x, int y)
	{
		try
		{
			// Row stride 151 matches the 151-pixel-wide buffer. At x 0 or 150 the left or right
			// neighbour is read from the adjacent row, because only out-of-array reads reach the
			// catch.
			int offset = x + y * 151;
			// Check neighbouring pixels
			if (surface[-1 + offset] == 0 ||
				surface[ 1 + offset] == 0 || 
				surface[-151 + offset] == 0 ||
				surface[151 + offset] == 0 ||
				surface[-1 + offset + -151] == 0 ||
				surface[ 1 + offset + 151] == 0 ||
				surface[ 1 + offset + -151] == 0 ||
				surface[-1 + offset + 151] == 0)
				return false;
			// If no neighbour is '0'
			return true;
		}
		catch (Exception e)
		{
			// Exception occurs if pixel is at the border of the surface
			return true;
		}
	}

	/**
	 * Blend between 2 colors for animation effect.
	 * 
	 * @param  c1		First color to blend.
	 * @param  c2		Second color to blend.
	 * @return			Returns the blended color.
	 */
	public static short blend(short c1, short c2)
	{
		// Averages the three 4-bit fields. Bits above the top field are not masked off by c >> 8.
		// Example: 0x0F00 and 0x0000 give 0x0700.
		return (short)(
			((((c2 >> 8) + (c1 >> 8))/2) << 8) |
			((((c2 >> 4 & 0x0F) + (c1 >> 4 & 0x0F))/2) << 4) |
			(((c2 >> 0 & 0x0F) + (c1 >> 0 & 0x0F))/2));
	}

	/**
	 * Blend between 2 colors for animation effect, weighted by number of frames.
	 * 
	 * @param  c1		First color to blend.
	 * @param  c2		Second color to blend.
	 * @param  weight	Number of frames.
	 * @return			Returns the blended color.
	 */
	public static short blendWeighted(short c1, short c2, int weight)
	{
		// weight runs 0..15 and the weights sum to 15 but are divided by 16. Example: channel 15
		// at weight 0 gives 15*15 >> 4 = 14.
		int nbrFrames = (15 - weight);
		return (short)(
			((((c1 >> 8) * nbrFrames + (c2 >> 8) * weight) >> 4) << 8) |
			((((c1 >> 4 & 0x0F) * nbrFrames + (c2 >> 4 & 0x0F) * weight) >> 4) << 4) |
			(((c1 >> 0 & 0x0F) * nbrFrames + (c2 >> 0 & 0x0F) * weight) >> 4));
	}

	/**
	 *	Load a sound object from file.
	 *	
	 * @param  name		Name of sound to load.
	 * @return			Returns loaded sound.
	 */
	public static Sound loadSound(String name)
	{
		Sound sound = null;
		// Load sound effect
		try
		{
			// Fixed 40000-byte buffer. Longer files are cut off, and the whole buffer is handed to
			// Sound even when the file is shorter.
			byte[] ref  = new byte[40 * 1000];
			InputStream ins = ref.getClass().getResourceAsStream("/" + name + ".wav");
			int total = 0, ret = 0;
			do
			{
				total += (ret = ins.read(ref, total, (ref.length - total)));
			} while ((ret != -1) && (total < ref.length));
			sound = new Sound(ref, Sound.FORMAT_WAV);
			sound.init(ref, Sound.FORMAT_WAV);

			//close streams
			ins.close();
			ins = null;
			ref = null;
			System.gc();
		}
		catch (Exception e)
		{
			System.out.println("get wav error " + e.toString());
		}

		// null when the resource is missing or any step throws; callers must check for it.
		return sound;
	}
}
