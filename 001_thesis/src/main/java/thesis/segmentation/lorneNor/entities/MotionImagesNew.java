/*
 * Holds the images of a sequence in a sorted map keyed by integer id and passes region edits on to
 * the image with a given id. Each per-id region method looks the image up first. When no image has
 * that id, it does nothing, or returns 0 or null.
 */
package thesis.segmentation.lorneNor.entities;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

public class MotionImagesNew {
	/**
	 * TreeMap keeps the ids sorted, so getKeys returns them in ascending order.
	 */
	private TreeMap<Integer, SingleImageNew> motionImages;
	
	public MotionImagesNew(){
		motionImages = new TreeMap<Integer, SingleImageNew>();
	}
	
	public SingleImageNew getImage(int id){
		return motionImages.get(id);
	}
	
	public SingleImageNew removeImage(int id){
		return motionImages.remove(id);
	}
	
	public void addImage(SingleImageNew sImage, int id){
		// An existing id is overwritten by the new image.
		motionImages.put(id, sImage);
	}
	
	public void addRegionToImage(int id, RegionNew reg){
		SingleImageNew sImage = motionImages.get(id);
		if(sImage == null){
			return;
		}
		sImage.addRegion(reg);		
		// The region was already added through the reference, so putting the same object back
		// leaves the map as it was.
		motionImages.put(id, sImage);
	}
	
	public void removeRegionFromImage(int id, int regIdx){
		SingleImageNew sImg = motionImages.get(id);
		if(sImg == null){
			return;
		}
		sImg.removeRegion(regIdx);
		motionImages.put(id, sImg);
	}
	
	public void replaceRegionFromImage(int id, int regIdx, RegionNew reg){
		SingleImageNew sImg = motionImages.get(id);
		if(sImg == null){
			return;
		}
		sImg.replaceRegion(regIdx, reg);
		motionImages.put(id, sImg);
	}
	
	public void addRegionsToImage(int id, ArrayList<RegionNew> regs){
		SingleImageNew sImg = motionImages.get(id);
		if(sImg == null){
			return;
		}
		for(int i=0; i<regs.size(); i++){
			sImg.addRegion(regs.get(i));
		}
		motionImages.put(id, sImg);
	}
	
	public int[] getKeys(){
		Set<Integer> set = motionImages.keySet();
		// The boxed keys are unboxed one by one into a primitive array, in the map's order.
		Integer[] keys = set.toArray(new Integer[set.size()]);
		int[] res = new int[keys.length];
		for(int i=0; i<keys.length; i++){
			res[i] = keys[i];
		}
		return res;
	}
	
	public int getNumImages(){
		if(motionImages == null){
			return 0;
		}
		return motionImages.size();
	}

	/**
	 * Same result as getNumImages.
	 */
	public int numImages(){
		return getNumImages();
	}

	public int getNumPols(int id){
		SingleImageNew sImg = motionImages.get(id);
		if(sImg == null){
			return 0;
		}
		// An unknown id counts as zero regions.
		return sImg.getNumRegions();
	}

	public RegionNew getRegionFromImage(int id, int regIdx){
		SingleImageNew sImage = motionImages.get(id);
		if(sImage == null){
			return null;
		}
		// An unknown id, or a region index at or past the end, gives null.
		return sImage.getRegion(regIdx);
	}
}
