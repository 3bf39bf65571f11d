package obtatro;

import ij.ImagePlus;
import ij.io.Opener;

import java.util.ArrayList;

/**
 * Class that represents one image of the sequence: its file, its id (from a
 * name like 3_.jpg, -1 when it has none), its information and its regions.
 */
public class SingleImage {
	
	private String image;
	private String name;
	private String latitude;
	private String longitude;
	private String data;
	private String escala;
	private int id;
	private int width = -1;
	private int height = -1;
	private ArrayList<Region> regions = new ArrayList<Region>();
	
	public SingleImage(String image, String name, String latitude, String longitude, String data, String escala, int id){
		this.image = image;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.data = data;
		this.escala = escala;
		this.id = id;
	}
	
	/**
	 * @return the path of the image file
	 */
	public String getImage(){
		return image;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * This is the live list: MotionImages adds regions to it directly.
	 */
	public ArrayList<Region> getRegions(){
		return regions;
	}
	
	/**
	 * Inserts a region at index i (at the end when i is past it)
	 */
	public void addR(int i, Region r){
		// Math.min makes an index past the end append. A negative index still throws.
		regions.add(Math.min(i, regions.size()), r);
	}
	
	public int getWeigth(){
		readSize();
		return width;
	}
	
	public int getHeigth(){
		readSize();
		return height;
	}
	
	private void readSize(){
		// width -1 means not read yet, so the file is opened only on first use.
		if(width < 0){
			ImagePlus imp = new Opener().openImage(image);
			// An unreadable file gives 0 x 0 and is not tried again, because width is no longer
			// negative.
			width = imp == null ? 0 : imp.getWidth();
			height = imp == null ? 0 : imp.getHeight();
		}
	}
}
