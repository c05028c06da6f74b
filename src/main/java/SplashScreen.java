import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashScreen extends Canvas
{
	private Image image;
	private TimerTask task;
	private Timer timer;
	private Display display;
	private TitleCanvas nextCanvas;
	private int delayMs, durationMs;
	private SplashScreen nextSplash;

	public SplashScreen(MIDlet app, String imageFile, int delayMs, int durationMs, SplashScreen nextSplash, TitleCanvas nextCanvas)
	{
		display = Display.getDisplay(app);
		try{
		// A missing image leaves image null, and start() then moves on straight away.
		image = Image.createImage("/"+imageFile);
		}catch(Exception e){
		System.out.println(e.toString());
		}
		this.durationMs = durationMs;
		this.nextSplash = nextSplash;
		this.nextCanvas = nextCanvas;
		this.delayMs = delayMs;

		task = new TimerTask()
		{
			public void run()
			{
				// A chained splash is shown and started. Otherwise the title canvas takes over.
				if(SplashScreen.this.nextSplash != null)
				{
					display.setCurrent(SplashScreen.this.nextSplash);
					SplashScreen.this.nextSplash.start();
					release();
				}
				else
				{
					display.setCurrent(SplashScreen.this.nextCanvas);
					release();
				}

			}
		};
	}

	public void start()
	{
		// With no image, the screen moves on at once instead of showing a blank.
		if(image == null)
			task.run();
		// Only chained splashes get a timer, so the last splash stays until skip() is called. One
		// that moved on above gets none.
		else if(nextSplash != null)
		{
			timer = new Timer();
			timer.schedule(task,delayMs);
		}
	}

	public void skip(){
			task.run();
	}

	public void paint(Graphics g)
	{
		g.setColor(255,255,255);
		// Clears a 176x144 area to white and centres the image at (88,77).
		g.fillRect(0,0,176,144);
		g.drawImage(image,88,77, Graphics.HCENTER | Graphics.VCENTER);
	}

	public void release(){
		image = null;
		// A pending timer is cancelled so its task cannot show the next screen a second time.
		if(timer != null)
			timer.cancel();
		timer = null;
		task = null;
	}

	public boolean hasImage(){
		if(image == null){
			return false;
		}
		return true;
	}
}
