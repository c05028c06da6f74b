/*
 * Copies a region of the surface behind the given Graphics into a 4444 ARGB short array, sized by
 * the image's width and height and taken from the origin. Sprite uses the array as its frame
 * strip, then calls release to drop the references.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelGrabber{

	private Image image, temp;
	private Graphics gHandle;
	private DirectGraphics dHandle;
	private byte content_set, locked_color;

	public PixelGrabber(Image sprite, Graphics canvas) {
		temp = null;
		image = sprite;
		gHandle = canvas;
		dHandle = DirectUtils.getDirectGraphics(gHandle);
		content_set = 0;
		locked_color = 0;
	}


	public short[] getPixels(){
		short[] pixels = new short[image.getWidth()*image.getHeight()];

		dHandle.getPixels(pixels,0,image.getWidth(),0,0,image.getWidth(),image.getHeight(),DirectGraphics.TYPE_USHORT_4444_ARGB);

		int i;
		int l = pixels.length;
		// Afterwards 0 is the only empty value, which SpriteBurst relies on.
		for(i = 0; i < l; i++){
			// opaque black counts as transparent
			if(pixels[i] == (short)(0xf000)){
				pixels[i] = 0;
			}
		}
		return pixels;
	}

	public void release() {
		image = null;
		temp = null;
		gHandle = null;
		System.gc();
	}
}
