/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: a small working
 * replacement with only the members the game calls, built on MicroEmulator's MIDP classes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	/**
	 * A mutable image filled with the given colour. MIDP mutable images are opaque, so the alpha
	 * byte is dropped: 0 gives opaque black.
	 */
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb & 0xFFFFFF);
		g.fillRect(0, 0, width, height);
		return image;
	}

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new PixelGraphics(g);
	}
}

/**
 * DirectGraphics on a MIDP Graphics: 12-bit and 16-bit pixels are converted to and from ARGB ints.
 */
class PixelGraphics implements DirectGraphics {
	private final Graphics g;

	PixelGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * The manipulation argument is ignored here; Nokia's drawPixels flips or rotates the pixels by
	 * it.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format) {
		if (width <= 0 || height <= 0) return;
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				int alpha = format == TYPE_USHORT_4444_ARGB ? (p >> 12 & 0xF) * 0x11 : 0xFF;
				argb[row * width + col] = alpha << 24 | (p >> 8 & 0xF) * 0x110000
						| (p >> 4 & 0xF) * 0x1100 | (p & 0xF) * 0x11;
			}
		}
		g.drawRGB(argb, 0, width, x, y, width, height, transparency);
	}

	/** Reads back the pixels of the mutable image this Graphics draws on. */
	public void getPixels(short[] pixels, int offset, int scanlength,
			int x, int y, int width, int height, int format) {
		Image image;
		try {
			// MicroEmulator's image Graphics has a public getImage(); its interface may come from
			// another class loader, so it is called by reflection.
			image = (Image) g.getClass().getMethod("getImage").invoke(g);
		} catch (Exception e) {
			throw new IllegalArgumentException("not an image's graphics");
		}
		int[] argb = new int[width * height];
		image.getRGB(argb, 0, width, x, y, width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int c = argb[row * width + col];
				int p = (c >> 12 & 0xF00) | (c >> 8 & 0xF0) | (c >> 4 & 0xF);
				if (format == TYPE_USHORT_4444_ARGB) p |= c >>> 16 & 0xF000;
				pixels[offset + row * scanlength + col] = (short) p;
			}
		}
	}
}
