/*
 * Panel that paints the image stored for one time step of a MotionImages, scaled to fit, and then
 * outlines each of that image's regions.
 */
package thesis.segmentation.apiimagej;

import java.awt.Graphics;
import java.awt.Panel;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class DrawPanel extends Panel
	{
	MotionImages m;
	SingleImage s;
	int time;
	
	public DrawPanel(MotionImages m,int time)	{
		// The SingleImage is looked up once, here; if none is stored for time, s is null and paint
		// only prints a message.
		this.s =(SingleImage) m.getMotion().get(time);
		this.m=m;
		this.time=time;
		}
	
	@Override
	public void paint(Graphics g) 
		{
		
		if (s != null)
			{	
			Iterator<Region> it = s.getRegions().iterator();
			if(s.getImage() != null)
				{			
				ImageIcon img = new ImageIcon(s.getImage());
	            int width = getWidth();
	            int height = getHeight();

	            double windowRatio = (double)width / (double)height;
	            int imageWidth = img.getImage().getWidth(null);
	            int imageHeight = img.getImage().getHeight(null);
	            double imageRatio = (double)imageWidth / (double)imageHeight;
	            // Fits the image while keeping its aspect ratio, anchored top-left: an 800x400
	            // panel (ratio 2) with a 1000x1000 image (ratio 1) takes the else branch and draws
	            // 400x400.
	            if (windowRatio < imageRatio) 
	            	{
	                height = (int)((double)width / imageRatio);
	            	}
	            else 
	            	{
	                width = (int)(height * imageRatio);
	            	}

	            g.drawImage(img.getImage(), 0, 0, width, height, this);
				}
			
			while(it.hasNext())
				{
				// Region outlines are drawn at their own coordinates, not scaled with the image.
				g.drawPolygon(it.next().getShape());
				}
			}
		else
			System.out.println("Não existe nenhum singleImage");
		
		}

	}
