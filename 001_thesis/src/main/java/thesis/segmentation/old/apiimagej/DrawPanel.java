package thesis.segmentation.old.apiimagej;

import java.awt.Graphics;
import java.awt.Panel;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class DrawPanel extends Panel {
	MotionImages m;
	SingleImage s;
	int time;
	
	public DrawPanel(MotionImages m, int time) {
		// s is null when the map has no image at this time; paint handles that case.
		this.s = (SingleImage)m.getMotion().get(time);
		this.m = m;
		this.time=time;
	}
	
	public void paint(Graphics g){
		if(s!=null){
			Iterator<Region> it = s.getRegions().iterator();
			if(s.getImage()!=null){
				ImageIcon img =  new ImageIcon(s.getImage());
				int width = getWidth();
				int height = getHeight();

				// Obtém a proporção da área de desenho
				double windowRatio = (double) width / height;

				// Obtém a proporção da imagem original
				int imageWidth = img.getImage().getWidth(null);
				// For example, an 800x400 image in a 400x400 panel gives ratios 1 < 2, so height
				// becomes 200.
				int imageHeight = img.getImage().getHeight(null);

				double imageRatio = (double) imageWidth / imageHeight;

				// Calcula as dimensões da imagem para garantir que se ajuste à área de desenho
				if (windowRatio < imageRatio) {
					// A janela é mais estreita do que a imagem, então ajuste a largura
					height = (int) (width / imageRatio);
				} else {
					// A janela é mais alta do que a imagem, então ajuste a altura
					width = (int) (height * imageRatio);
				}

				// Desenha a imagem com as dimensões adaptadas e mantendo a proporção
				g.drawImage(img.getImage(), 0, 0, width, height, this);
			}
	
			// Regions are drawn after the image so they appear on top of it.
			while(it.hasNext()){
				g.drawPolygon(it.next().getShape());
			}
		}else
			System.out.println("Não existe nenhum singleImage");
	
	}
}
