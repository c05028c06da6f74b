/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: a small working
 * replacement with only the members the game calls. DirectUtils.getDirectGraphics gives the
 * implementation, built on MIDP's Graphics.drawRGB and Image.getRGB.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
	/** 12-bit pixels, 4 bits each of red, green and blue */
	int TYPE_USHORT_444_RGB = 444;
	/** 16-bit pixels, 4 bits each of alpha, red, green and blue */
	int TYPE_USHORT_4444_ARGB = 4444;

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format);

	void getPixels(short[] pixels, int offset, int scanlength,
			int x, int y, int width, int height, int format);
}
