/*
 * Stores the path of one image file and the ordered list of regions found in it, addressed by list
 * index.
 */
package thesis.segmentation.lorneNor.entities;

import java.util.ArrayList;

public class SingleImageNew {
	private ArrayList<RegionNew> regions;
	private String path;	
	
	public SingleImageNew(String path){
		this.path = path;
		regions = new ArrayList<RegionNew>();
	}
	
	public void addRegion(RegionNew reg){
		regions.add(reg);
	}
	
	public void setRegions(ArrayList<RegionNew> regs){
		// The given list is copied, so later changes to regs do not affect this image.
		regions = new ArrayList<RegionNew>(regs);
	}
	
	public RegionNew removeRegion(int idx){
		RegionNew removed = null;
		// An index at or past the end returns null and changes nothing.
		if(regions.size() > idx){
			removed = regions.get(idx);
			regions.remove(idx);
		}
		return removed;
	}
	
	public RegionNew replaceRegion(int idx, RegionNew reg){
		RegionNew old = null;
		if(regions.size() > idx){
			old = regions.get(idx);
			// Inserting at idx and then removing idx+1 puts reg in the old region's place and
			// keeps the list length.
			regions.add(idx, reg);
			regions.remove(idx+1);
		}
		return old;
	}
	
	public int getNumRegions(){
		return regions.size();
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	
	public RegionNew getRegion(int idx){
		if(regions.size() <= idx){
			return null;
		}
		return regions.get(idx);
	}
	
	public ArrayList<RegionNew> getRegions(){
		// Returns the live list, so changes made through it alter this image's regions.
		return regions;
	}
}
