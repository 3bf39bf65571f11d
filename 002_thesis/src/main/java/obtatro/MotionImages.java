package obtatro;

import java.util.ArrayList;

/**
 * Class that represents the image sequence being segmented, in the order the
 * images were added; the views reach the images by their index.
 */
public class MotionImages {
	
	private ArrayList<SingleImage> images = new ArrayList<SingleImage>();
	
	public int getSize(){
		return images.size();
	}
	
	/**
	 * An index outside 0 to size - 1 throws.
	 */
	public SingleImage getImage(int idx){
		return images.get(idx);
	}
	
	/**
	 * Puts the image at index idx, replacing the one there (at the end when idx is past it)
	 */
	public void add(int idx, SingleImage s){
		// Any idx at or past the size appends, so idx 10 on 3 images puts the image at index 3.
		if(idx < images.size()){
			images.set(idx, s);
		}
		else{
			images.add(s);
		}
	}
	
	public SingleImage remove(int idx){
		return images.remove(idx);
	}
	
	public void addImageWithInfo(String image, String name, String latitude, String longitude, String data, String escala, int id){
		images.add(new SingleImage(image, name, latitude, longitude, data, escala, id));
	}
	
	/**
	 * Adds the regions to the last image added with this id
	 */
	public void addRegionsToImage(int id, ArrayList<Region> rs){
		// The search runs from the end, so the latest image with this id gets the regions. With no
		// match, they are dropped.
		for(int i = images.size() - 1; i >= 0; i--){
			if(images.get(i).getId() == id){
				images.get(i).getRegions().addAll(rs);
				return;
			}
		}
	}
	
	/**
	 * Puts the region at index regIdx of image imgIdx, replacing the one there (at the end when regIdx is past it)
	 */
	public void addRegion(int imgIdx, int regIdx, Region r){
		ArrayList<Region> regions = images.get(imgIdx).getRegions();
		if(regIdx < regions.size()){
			regions.set(regIdx, r);
		}
		else{
			regions.add(r);
		}
	}
}
