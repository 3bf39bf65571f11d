/*
 * Holds one image's file name, original name, latitude, longitude and data strings plus the
 * regions segmented on it, filled through setters and add. Two images are equal only when all five
 * strings and their region lists match in order.
 */
package thesis.segmentation.apiimagej;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One image of the sequence: the image file, where and when it was taken,
 * and the regions segmented on it.
 */
public class SingleImage {

	private String image;
	private String nameOri;
	private String latitude;
	private String longitude;
	private String data;
	private ArrayList<Region> regions = new ArrayList<Region>();

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNameOri() {
		return nameOri;
	}

	public void setNameOri(String nameOri) {
		this.nameOri = nameOri;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Returns the live list, so adding or removing through it changes this image, its equality and
	 * its printed text.
	 */
	public ArrayList<Region> getRegions() {
		return regions;
	}

	public boolean add(Region r) {
		return regions.add(r);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SingleImage))
			return false;
		SingleImage other = (SingleImage) obj;
		return Objects.equals(image, other.image) && Objects.equals(nameOri, other.nameOri)
				&& Objects.equals(latitude, other.latitude) && Objects.equals(longitude, other.longitude)
				&& Objects.equals(data, other.data) && regions.equals(other.regions);
	}

	/**
	 * Hashes only image and data; objects that are equal share both, so the hash contract holds
	 * even though regions can change after the object is put in a hash set.
	 */
	public int hashCode() {
		return Objects.hash(image, data);
	}

	public String toString() {
		String s = "image " + image + " (" + nameOri + ", " + latitude + " lat, " + longitude + " long, " + data + ")\n";
		// Each region goes on its own line, indented two spaces, under the header line.
		for (Region r : regions)
			s = s + "  " + r.toString() + "\n";
		return s;
	}
}
