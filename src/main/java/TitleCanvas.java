/*
 * Canvas that paints the first loaded image at the top-left corner and requests a repaint when
 * hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TitleCanvas extends Canvas
{
	public TitleCanvas()
	{

	}

	public void paint(Graphics g)
	{
		g.drawImage(ResourceLoader.getInstance().images[0],0,0,0);
	}

	protected void hideNotify() {
		super.hideNotify();
		this.repaint();
	}
}
