package obtatro;

import java.awt.Polygon;

/**
 * Class that represents one segmented region of an image: its outline and the
 * threshold, clicked point, mode, method and reduce value it was found with,
 * which the semi-automatic segmentation repeats on the next image.
 */
public class Region {
	
	private Polygon shape;
	private double maxThreshold;
	private double minThreshold;
	private int posX;
	private int posY;
	private int mode;
	private String method;
	private Double reduceValue;
	
	/**
	 * @param shape the outline
	 * @param maxThreshold upper threshold (0 for a manual region)
	 * @param minThreshold lower threshold (0 for a manual region)
	 * @param posX x of the clicked point (-1 for a manual region)
	 * @param posY y of the clicked point (-1 for a manual region)
	 * @param mode threshold mode, as the lutUpdate of ImageProcessor.setThreshold
	 * @param method threshold method
	 * @param reduceValue value the polygon was reduced with, or null
	 */
	public Region(Polygon shape, double maxThreshold, double minThreshold, int posX, int posY, int mode, String method, Double reduceValue){
		// The polygon is stored as given, not copied. getShape returns the same object, so changes
		// to it change the region.
		this.shape = shape;
		this.maxThreshold = maxThreshold;
		this.minThreshold = minThreshold;
		this.posX = posX;
		this.posY = posY;
		this.mode = mode;
		this.method = method;
		// null means not reduced.
		this.reduceValue = reduceValue;
	}
	
	public Polygon getShape(){
		return shape;
	}
	
	public double getMaxThreshold(){
		return maxThreshold;
	}
	
	public double getMinThreshold(){
		return minThreshold;
	}
	
	public int getPosX(){
		return posX;
	}
	
	public int getPosY(){
		return posY;
	}
	
	public int getMode(){
		return mode;
	}
	
	public String getMethod(){
		return method;
	}
	
	/**
	 * This may return null, and unboxing it to double then throws NullPointerException.
	 */
	public Double getReduceValue(){
		return reduceValue;
	}
}
