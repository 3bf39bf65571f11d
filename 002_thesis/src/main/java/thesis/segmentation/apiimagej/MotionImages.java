/*
 * Holds the images of a sequence, one SingleImage per integer time, in a TreeMap so iteration runs
 * in ascending time order. Callers add regions or image metadata by time, creating the SingleImage
 * when that time is absent, and equals and toString walk the entries in that order.
 */
package thesis.segmentation.apiimagej;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MotionImages {
		
	private TreeMap < Integer, SingleImage > motion;
	
	public MotionImages(){
		motion = new TreeMap < Integer, SingleImage >();
		}

	public TreeMap<Integer, SingleImage> getMotion() {
		return motion;}
		
	/**
	 * Returns the removed image, or null if t had none.
	 */
	public SingleImage remove(int t) {
		return motion.remove(t); }
		
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()){
			return false;
			}
		MotionImages other = (MotionImages) obj;
		if (motion == null) {
			if (other.motion != null)
				return false;
			}
		else {
			// Entries are compared pairwise in key order; a key or image mismatch, or one map
			// having more entries, makes the objects unequal.
			Set<Map.Entry<Integer, SingleImage>> images1 = motion.entrySet();
			Set<Map.Entry<Integer, SingleImage>> images2 = other.motion.entrySet();
			Iterator<Map.Entry<Integer, SingleImage>> it1 = images1.iterator();
			Iterator<Map.Entry<Integer, SingleImage>> it2 = images2.iterator();
			while(it1.hasNext() && it2.hasNext()) {
				Map.Entry<Integer, SingleImage> e1 = it1.next();
				Map.Entry<Integer, SingleImage> e2 = it2.next();
				if (!e1.getKey().equals(e2.getKey()) || !e1.getValue().equals(e2.getValue())){
					return  false;
					}
				}
			if(it1.hasNext()||it2.hasNext()){
				return  false;
				}
			}
		return true;
		}
		
	public String toString(){
		String s = "";
		Set<Map.Entry<Integer, SingleImage>> images = motion.entrySet();
		Iterator<Map.Entry<Integer, SingleImage>> it = images.iterator();
		while(it.hasNext()) {
			Map.Entry<Integer, SingleImage> e = it.next();
			// Each entry adds a "time k:" header followed by the image's own text.
			s = s + "time " + e.getKey() + ":\n" + e.getValue().toString();
			}
		return s;
		}
	
	/**
	 * Always returns true; an existing image for time gets the region added, otherwise a new image
	 * holding only r is stored.
	 */
	public boolean addRegion(int time,Region r){
		
		boolean aux = false;
		if (motion.containsKey(time)){
			motion.get(time).add(r);
			aux=true;
			}
		else {

			SingleImage singleImage = new SingleImage();
			singleImage.add(r);
			
			motion.put(time, singleImage);
			aux=true;
			}
		return aux;
		}
	
	/**
	 * Sets the image, data, position and name strings on the image for time, creating it when
	 * absent; no Region is added and the result is always true.
	 */
	public boolean addRegionWithImage(int time,String image,String NameOri,String latitude,String longitude,String data){
		
		boolean aux = false;
		if (motion.containsKey(time)){
			
			motion.get(time).setImage(image);;
			motion.get(time).setData(data);
			motion.get(time).setLatitude(latitude);
			motion.get(time).setLongitude(longitude);;
			motion.get(time).setNameOri(NameOri);;
			
			aux=true;
			}
		else {

			SingleImage singleImage = new SingleImage();
			singleImage.setImage(image);
			singleImage.setData(data);
			singleImage.setLatitude(latitude);
			singleImage.setLongitude(longitude);
			singleImage.setNameOri(NameOri);
			
			motion.put(time, singleImage);
			aux=true;
			}
		return aux;
		}

	/**
	 * Returns the image previously stored at t, or null if there was none, as TreeMap.put does.
	 */
	public SingleImage add(int t, SingleImage s) {
		return motion.put(new Integer(t), s);
		} 
	
	}
