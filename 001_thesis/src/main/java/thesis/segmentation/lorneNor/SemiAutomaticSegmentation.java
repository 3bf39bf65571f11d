/*
 * Finds a region from an earlier image again in a new image. The constructor opens and shows the
 * image file and converts it to 32-bit. findRegion then runs the ImageJ wand with the earlier
 * region's threshold, first at its old click point and then at the centre of the old shape. Each
 * traced outline may be closed against the fire bounds and simplified. It counts as found only if
 * its area and its turning similarity match the old shape, and getRegion returns the last outline
 * traced.
 */
package thesis.segmentation.lorneNor;

import ij.IJ;
import ij.ImagePlus;
import ij.io.Opener;

import java.awt.Polygon;
import java.awt.geom.Point2D;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.ReducePolygon;
import thesis.segmentation.lorneNor.entities.RegionNew;
import thesis.segmentation.lorneNor.entities.SingleImageNew;
import thesis.similarity.TurningSimilarity;

public class SemiAutomaticSegmentation {
	/**
	 * Region from the earlier image; it supplies the seed point, threshold limits, mode, method,
	 * simplification flag and the reference shape.
	 */
	private RegionNew prevRegion;
	private SingleImageNew image;
	private ImagePlus iplus;
	private RegionNew region;
	/**
	 * When true, each traced outline is reshaped with the four fire bounds before it is compared.
	 */
	private boolean isfire;
	private int fireMaxX = -1;
	private int fireMinX = -1;
	private int fireMinY = -1;
	private int fireMaxY = -1;
	
	public SemiAutomaticSegmentation(RegionNew prevRegion, SingleImageNew image, boolean isFire, int fireMaxX, int fireMaxY, int fireMinX, int fireMinY){
		this.prevRegion = prevRegion;
		this.image = image;
		this.isfire = isFire;
		this.fireMaxX = fireMaxX;
		this.fireMinX = fireMinX;
		this.fireMaxY = fireMaxY;
		this.fireMinY = fireMinY;
		openNewImp();
	}
	
	private void openNewImp(){
		Opener open = new Opener();
		iplus = new ImagePlus();
		iplus = open.openImage(image.getPath());
		iplus.show();
		iplus.getWindow().setLocation(2000, 0);
		// IJ.run works on the active image, so it relies on show() above having made iplus the
		// current image.
		IJ.run("32-bit");  
	}
	
	public boolean findRegion(){
		boolean found;
		int prevClickedX = prevRegion.getPosX();
		int prevClickedY = prevRegion.getPosY();
		// The threshold is set on the processor before the wand runs, so the trace uses the
		// earlier region's limits.
		iplus.getProcessor().setThreshold(prevRegion.getMinThreshold(), prevRegion.getMaxThreshold(), prevRegion.getMode());  
		found = findR(prevClickedX, prevClickedY);
		if(!found){
			MyPolygon2D oldP = new MyPolygon2D(prevRegion.getShape());
			Point2D center = oldP.getCenter();
			// Second try, at the centre of the old shape, for when the old click point no longer
			// falls inside the region.
			found = findR((int)center.getX(), (int)center.getY());
			iplus.close();
			return found;
		}
		
		iplus.close();
		return true;
	}
	
	private boolean findR(int x, int y){
		// doWand sets the ROI of the active image; with no ROI the method returns false and leaves
		// region unchanged.
		IJ.doWand(x, y); 
		if(iplus.getRoi() != null){
			MyPolygon2D newPol = new MyPolygon2D(iplus.getRoi().getPolygon());
			if(isfire){
				newPol = fireSegmentation(newPol);
			}
			if(prevRegion.getSimplified()){
				newPol = ReducePolygon.reduceWithsimilarity(newPol, 0.95);
			}
			MyPolygon2D oldPol = new MyPolygon2D(prevRegion.getShape());
			if(compareArea(newPol.getArea(), oldPol.getArea()) && TurningSimilarity.areSimilar(oldPol, newPol)){
				RegionNew newR = new RegionNew(newPol, prevRegion.getMaxThreshold(), prevRegion.getMinThreshold(), x, y, prevRegion.getMode(), prevRegion.getMethod());
				newR.setSimplified(prevRegion.getSimCoef());
				region = newR;
				return true;
			}else{
				// A rejected outline is still stored, so getRegion returns it even though findR
				// reports false.
				RegionNew newR = new RegionNew(newPol, prevRegion.getMaxThreshold(), prevRegion.getMinThreshold(), x, y, prevRegion.getMode(), prevRegion.getMethod());
				newR.setSimplified(prevRegion.getSimCoef());
				region = newR;
			}
		}
		return false;
	}
	
	public synchronized RegionNew getRegion(){
		return region;
	}
	
	private boolean compareArea(double newArea, double oldArea){
		// Both bounds are strict, so an old area of 600 accepts any new area strictly between 500
		// and 700.
		boolean res = (newArea > oldArea-(oldArea/6)) && (newArea < oldArea+(oldArea/6));
		return res;
	}
	
	// Keeps the contour between the lowest and highest point and closes it with the fire bounds.
	private MyPolygon2D fireSegmentation(Polygon polygon){
		// Indices of the first vertex with the largest y and the first with the smallest y; both
		// start at vertex 0.
		int idxMaxY = 0, idxMinY = 0;
		for(int i=1; i<polygon.npoints; i++){
			if(polygon.ypoints[i] > polygon.ypoints[idxMaxY]){
				idxMaxY = i;
			}
			if(polygon.ypoints[i] < polygon.ypoints[idxMinY]){
				idxMinY = i;
			}
		}
		
		// Room for the two corner points plus every contour vertex.
		int[] xp = new int[polygon.npoints+2];
		int[] yp = new int[polygon.npoints+2];
		int size = 0;
		// Index of the vertex after the largest-y one, wrapping to 0 past the end.
		int idx = idxMaxY+1;
		if(idxMaxY == polygon.npoints-1)
			idx = 0;
		// If that next vertex lies left of the largest-y vertex, the contour is walked forward,
		// otherwise backward; both ways start with two points at fireMaxX, one at fireMinY and one
		// at fireMaxY.
		if(polygon.xpoints[idxMaxY] > polygon.xpoints[idx]){
			xp[size] = fireMaxX;
			yp[size] = fireMinY;
			size++;
			xp[size] = fireMaxX;
			yp[size] = fireMaxY;
			size++;
			
			for(int j=idxMaxY; j!=idxMinY; j++){
				// Going past the last vertex restarts at 0, or stops if the smallest-y vertex is
				// 0.
				if(j == polygon.npoints)
					if(idxMinY == 0)
						break;
					else
						j = 0;
				int x = polygon.xpoints[j];
				// x values left of fireMinX are clamped to it, and larger values are kept.
				if(x<fireMinX)
					x=fireMinX;
				xp[size] = x;
				yp[size] = polygon.ypoints[j]; 
				size++;
			}
			int x = polygon.xpoints[idxMinY];
			if(x<fireMinX)
				x=fireMinX;
			xp[size] = x;
			yp[size] = polygon.ypoints[idxMinY]; 
			size++;
		}
		else{
			xp[size] = fireMaxX;
			yp[size] = fireMinY;
			size++;
			
			xp[size] = fireMaxX;
			yp[size] = fireMaxY;
			size++;
			
			for(int j=idxMaxY; j!=idxMinY; j--){
				// Going below 0 restarts at the last vertex, or stops if the smallest-y vertex is
				// the last one.
				if(j < 0)
					if(idxMinY == polygon.npoints-1)
						break;
					else
						j = polygon.npoints-1;
				int x = polygon.xpoints[j];
				if(x<fireMinX)
					x=fireMinX;
				xp[size] = x;
				yp[size] = polygon.ypoints[j]; 
				size++;
			}
			int x = polygon.xpoints[idxMinY];
			if(x<fireMinX)
				x=fireMinX;
			xp[size] = x;
			yp[size] = polygon.ypoints[idxMinY]; 
			size++;
		}
		return new MyPolygon2D(xp, yp, size-1);
	}
}
