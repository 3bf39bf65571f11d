package thesis.segmentation.lorneNor.entities;

import java.awt.Polygon;

/**
 * A region segmented on one image: its outline and, when it came from a
 * threshold segmentation, the threshold, method, mode and clicked point that
 * the semi-automatic segmentation repeats on the next image.
 */
public class RegionNew {
	private Polygon shape;
	private double maxThreshold;
	private double minThreshold;
	/**
	 * -1 means no clicked point. A manual region always keeps this value.
	 */
	private int posX = -1;
	private int posY = -1;
	private int mode;
	/**
	 * Stays empty for manual regions.
	 */
	private String method = "";
	private boolean manual;
	/**
	 * 0 by default, so a new region counts as not simplified.
	 */
	private double simCoef;

	/** A region drawn by hand (or read from a file): it has no threshold to repeat. */
	public RegionNew(Polygon shape){
		this.shape = shape;
		// A manual region has no threshold, method or point to repeat on the next image.
		this.manual = true;
	}

	/** A region found by the wand on a thresholded image, clicked at (posX, posY). */
	public RegionNew(Polygon shape, double maxThreshold, double minThreshold, int posX, int posY, int mode, String method){
		this.shape = shape;
		this.maxThreshold = maxThreshold;
		this.minThreshold = minThreshold;
		this.posX = posX;
		this.posY = posY;
		this.mode = mode;
		this.method = method;
		this.manual = false;
	}

	public Polygon getShape(){
		return shape;
	}

	public void setShape(Polygon shape){
		this.shape = shape;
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

	public boolean isManual(){
		return manual;
	}

	/** Marks the region as simplified with the given similarity coefficient (0: not simplified). */
	public void setSimplified(double simCoef){
		this.simCoef = simCoef;
	}

	public boolean getSimplified(){
		// Only a positive coefficient counts as simplified. Zero or a negative value does not.
		return simCoef > 0;
	}

	public double getSimCoef(){
		return simCoef;
	}
}
