/* =============================================================================
 |  Fixed class
 |  ========================================================================= */
/**
 * Contains methods to deal with fixed point arithmetic.
 */
public class Fixed
{
	/**
	 * Computes a fixed-point number from a fractional number.
	 * 
	 * @param  v		Integer multiplier.
	 * @param  before	The decimal point integer part.
	 * @param  after	The decimal point fractional part.
	 * @return			A fixed-point number.
	 */
	public static long computeScaled(int v, int before, int after)
	{
		// 16.16 fixed point; after holds four decimal digits. Example: v=1, before=1, after=5000
		// gives 65536 + 32768 = 98304, 1.5. before << 16 is int arithmetic.
		return (((before << 16) + (((after*0x10000L)/10000L) ))*v);
	}

	/**
	 * Multiplies 2 fixed-point numbers.
	 * 
	 * @param  v1		Fixed-point integer.
	 * @param  v2		Fixed-point integer.
	 * @return			A fixed-point number.
	 */
	public static long multiply(long v1, long v2)
	{
		// The raw product has 32 fraction bits; the shift brings it back to 16.
		return ((v1 * v2) >> 16);
	}

	/**
	 * Divides 2 fixed-point numbers.
	 * 
	 * @param  v1		Fixed-point integer.
	 * @param  v2		Fixed-point integer.
	 * @return			A fixed-point number.
	 */
	public static long divide(long v1, long v2) 
	{
		// v2 of 0 throws ArithmeticException.
		return ((v1 << 16) / (v2));
	}

	/**
	 * Converts fixed-point number to a normal integer.
	 * 
	 * @param  fixed		Fixed-point number.
	 * @return				Converted integer.
	 */
	public static int toInt(long fixed)
	{
		// Arithmetic shift rounds toward negative infinity. Example: -1.5 (-98304) gives -2.
		return (int) (fixed >> 16);
	}
}
