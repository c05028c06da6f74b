/*
 * Breaks a sprite's current frame into particles, one per non-zero pixel, each starting at that
 * pixel's screen position with life 70 and the pixel colour as tint. Each renderParticles call
 * advances them over a 176-wide 444 RGB background buffer. It blends them in, draws the growing
 * bounding box and restores the buffer. When the last one fades, isFinished turns true.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

public class SpriteBurst{

	private int pixelCount;
	private int activeCount;
	private Particle[] particles;
	private boolean finished;
	private int minX, minY, maxX, maxY;

	public SpriteBurst(Sprite sprite){

		minX = 255;
		minY = 255;
		maxX = maxY = 0;

		Random random = new Random();
		finished = false;

		int start_x = sprite.getX();
		int start_y = sprite.getY();
		int width = sprite.getFrameWidth();
		int height = sprite.getFrameHeight();
		short[] frame_data = sprite.getFrameData();
		int offset = 0;
		byte run = 0;
		int i;
		short x, y;
		short len = (short)(width * height);
		// Counting first sizes the particle array to exactly the non-zero pixels.
		for(i = 0; i < len; i++){
			if(frame_data[i] != 0) pixelCount++;
		}
		activeCount = 0;
		particles = new Particle[pixelCount];
		for(y = 0; y < height; y++){
			for(x = 0; x < width; x++){
				if(frame_data[offset+x] != 0){
					if(run == 0){
						particles[activeCount] = new Particle(start_x+x,start_y+y,70, frame_data[offset+x], random);
						activeCount++;
						run = 0;
					}else{
						run++;
					}
				}
			}
			offset += width;
		}
	}

	public void restoreArea(DirectGraphics canvas, short[] pixels){
		canvas.drawPixels(pixels,false,(176*minY)+minX,176,minX,minY,maxX-minX+1,maxY-minY+1,0,DirectGraphics.TYPE_USHORT_444_RGB);
	}

	public void renderParticles(DirectGraphics canvas, short[] pixels){
		if(activeCount == 0) return;
		Particle p = null;
		Particle temp;
		int i;

		for(i = 0;i < activeCount;i++){
			p = particles[i];
			p.advance();
			// A particle below life 15 swaps with the last active one and the active range
			// shrinks; i-- processes the swapped-in particle at the same index. E.g. with 5 active
			// and index 1 fading, slot 4 moves to 1 and 4 stay active.
			if(p.life < 15){
				// swap the dead particle to the end of the active range
				temp = p;
				// When the last particle fades the burst ends without drawing, so the previous
				// frame stays on screen until restoreArea redraws the box.
				if(activeCount == 1){
					finished = true;
					return;
				}
				particles[i] = particles[activeCount-1];
				particles[activeCount-1] = temp;
				activeCount--;
				i--;
			}else{
				if(p.posX < minX){
					minX = p.posX;
				}
				if(p.posX > maxX){
					maxX = p.posX;
				}

				if(p.posY < minY){
					minY = p.posY;
				}
				if(p.posY > maxY){
					maxY = p.posY;
				}
				p.background = pixels[p.posX + (p.posY*176)];
			}
		}

		for(i = 0; i < activeCount;i++){
			p = particles[i];
			pixels[p.posX + (p.posY*176)] = ColorBlend.blendWeighted(p.background, p.tint,p.alphaStep * p.life / 15);
		}

		canvas.drawPixels(pixels,false,(176*minY)+minX,176,minX,minY,maxX-minX+1,maxY-minY+1,0,DirectGraphics.TYPE_USHORT_444_RGB);

		for(i = 0; i < activeCount;i++){
			p = particles[i];
			pixels[p.posX + (p.posY*176)] = p.background;
		}
	}

	public boolean isFinished(){
		return finished;
	}
}
