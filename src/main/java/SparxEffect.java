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
		// The bounds start inverted so that the first particles set them. After that the box only
		// grows and never shrinks.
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

	/**
	 * Redraws the background inside the accumulated particle box from the off-screen buffer, which
	 * is 176 pixels wide.
	 */
	public void restoreArea(DirectGraphics canvas, short[] pixels){
		canvas.drawPixels(pixels,false,(176*minY) + minX ,176,minX,minY,maxX-minX,maxY-minY,0,0x1bc);
	}

	public void renderParticles(DirectGraphics canvas, short[] pixels){
		if(particles == null) return;
		int i, b;
		Particle p;

		try{
			b = 3;
			// b starts at 3 and is pre-decremented, so at most 2 new particles are spawned per
			// frame until capacity is reached.
			while(count < capacity && --b > 0){
				particles[count++] = new Particle(originX,originY,lifetime, (short)0x0fff, random);
			}

			for(i = 0;i < count;i++){
				p = particles[i];
				p.updateAround(originX,originY);
				// Clamping to 176x208 keeps the buffer index in range.
				if(p.x < 0) p.x = 0;
				if(p.y < 0) p.y = 0;
				if(p.x >= 176) p.x = 175;
				if(p.y >= 208) p.y = 207;

				if(p.x < minX){
					minX = p.x;
				}else if(p.x > maxX){
					maxX = p.x;
				}

				if(p.y < minY){
					minY = p.y;
				}else if(p.y > maxY){
					maxY = p.y;

				}
				// The background is saved before any blending, so overlapping particles restore
				// cleanly.
				p.background = pixels[p.x + (p.y*176)];
			}

			for(i = 0; i < count;i++){
				p = particles[i];
				pixels[p.x + (p.y*176)] = ColorBlend.blend(p.background, p.color,p.strength * p.life / 15);
			}

			canvas.drawPixels(pixels,false,(176*minY) + minX,176,minX,minY,maxX-minX,maxY-minY,0,0x1bc);

			// Writing the saved pixels back leaves the buffer holding only the background for the
			// next frame.
			for(i = 0; i < count;i++){
				p = particles[i];
				pixels[p.x + (p.y*176)] = p.background;
			}
		} catch (Exception e){
		 	System.out.println(" SPARX 4: "+e.toString());
		}

	}
}
