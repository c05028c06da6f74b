/*
 * Draws a stream of particles from a movable origin over a 176-pixel-wide 444 RGB background
 * buffer. Each renderParticles call adds new particles until capacity is reached, steps them, and
 * blends their tint into the buffer. It then draws the bounding box of every position seen so far
 * and puts the background back. restoreArea redraws that same box from the restored buffer, which
 * removes the drawn particles.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

public class SparxEffect{

	private Particle[] particles;
	private int count;
	protected int originX, originY;
	private int minX, minY, maxX, maxY;
	protected int capacity, lifetime;
	private Random random;

	public SparxEffect(int capacity, int lifetime){
		minX = 255;
		minY = 255;
		maxX = 0;
		maxY = 0;
		random = new Random();
		this.capacity = capacity;
		this.lifetime = lifetime;
		particles = new Particle[this.capacity];
		count = 0;
	}

	public void setOrigin(int x, int y){
		originX = x;
		originY = y;
	}

	public void restoreArea(DirectGraphics canvas, short[] pixels){
		canvas.drawPixels(pixels,false,(176*minY) + minX ,176,minX,minY,maxX-minX+1,maxY-minY+1,0,DirectGraphics.TYPE_USHORT_444_RGB);
	}

	public void renderParticles(DirectGraphics canvas, short[] pixels){
		if(particles == null) return;
		int i, b;
		Particle p;

		try{
			b = 3;
			// b starts at 3 and is pre-decremented, so at most two particles are added per call.
			while(count < capacity && --b > 0){
				particles[count++] = new Particle(originX,originY,lifetime, (short)0x0fff, random);
			}

			for(i = 0;i < count;i++){
				p = particles[i];
				p.step(originX,originY);
				if(p.posX < 0) p.posX = 0;
				if(p.posY < 0) p.posY = 0;
				if(p.posX >= 176) p.posX = 175;
				if(p.posY >= 208) p.posY = 207;

				// The box only grows, because min and max are reset only in the constructor.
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

			for(i = 0; i < count;i++){
				p = particles[i];
				pixels[p.posX + (p.posY*176)] = ColorBlend.blendWeighted(p.background, p.tint,p.alphaStep * p.life / 15);
			}

			canvas.drawPixels(pixels,false,(176*minY) + minX,176,minX,minY,maxX-minX+1,maxY-minY+1,0,DirectGraphics.TYPE_USHORT_444_RGB);

			// Undoing the blend keeps pixels a plain background copy, which restoreArea and the
			// next frame depend on.
			for(i = 0; i < count;i++){
				p = particles[i];
				pixels[p.posX + (p.posY*176)] = p.background;
			}
		} catch (Exception e){
		 	System.out.println(" SPARX 4: "+e.toString());
		}

	}
}
