/*
 * Animated sprite whose frames sit one after another in a single 4444 ARGB short array, each
 * frame_width by frame_height pixels. draw blits the current frame at the position plus offset and
 * cycles through the range set by setFrameRange. getFrameData copies out the current frame, which
 * SpriteBurst breaks into particles.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite{

	private byte frame_width, frame_height;
	public byte offsetX,offsetY;
	public int x, y;
	private short[] pixels = null;
	private byte current_frame;
	private byte frame_delay;
	private byte first_frame, last_frame;
	private byte frame_timer;
	private boolean visible;

	public Sprite(Image sprite, Graphics canvas, byte frame_width, byte frame_height, int start_x, int start_y, byte offsetX,byte offsetY, byte frame_delay) {
		this.frame_width = frame_width;
		this.frame_height = frame_height;
		this.x = start_x;
		this.y = start_y;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.frame_delay = frame_delay;

		PixelGrabber grabber = new PixelGrabber(sprite, canvas);
		pixels = grabber.getPixels();

		visible = true;
		current_frame = 0;
		grabber.release();
		grabber = null;
	}

	public void draw(DirectGraphics canvas) {
		if(!visible){
			return;
		}
		try{
		canvas.drawPixels(pixels, true, frame_width*frame_height*current_frame, frame_width, x+offsetX, y+offsetY, frame_width, frame_height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		} catch (Exception e){
			System.out.println("draw sprite exception");
			System.out.println(pixels.length);
		}

		// Post-increment makes the frame change every frame_delay+1 draws; e.g. delay 2 advances
		// on every third draw. Before setFrameRange both bounds are 0, so frame 0 repeats.
		if(frame_timer++ >= frame_delay){
			frame_timer = 0;

			current_frame++;
			if(current_frame > last_frame){
				current_frame = first_frame;
			}
		}
	}

	public void setFrameRange(byte first, byte last){
		first_frame = first;
		last_frame = last;
		current_frame = first;
	}

	public void setVisible(boolean visible){
		this.visible = visible;
	}

	public int getFrameWidth(){
		return frame_width;
	}

	public int getFrameHeight(){
		return frame_height;
	}

	public int getX(){
		return x+offsetX;
	}

	public int getY(){
		return y+offsetY;
	}

	public short[] getFrameData(){
		int x, y;
		short[] frame = new short[frame_width*frame_height];
		for(x = 0; x < frame_width; x++){
			for(y = 0; y < frame_height; y++){
				// Frame n starts at row n times frame_height of the strip.
				frame[x + (y*frame_width)] = pixels[x+((current_frame*frame_height+y)*frame_width)];
			}
		}
		return frame;
	}
}
