/*
 * Describes one image file with its text metadata and an ordered list of RegionNew objects, and
 * adds, removes, replaces and fetches regions by list index.
 */
package LorneNor.Entities;

import java.util.ArrayList;

public class SingleImageNew {
    private ArrayList<RegionNew> regions;

    private String path;
    private String name;
    private String data;
    private String latitude;
    private String longitude;
    private String escala;

    public SingleImageNew(String path,String name,String data,String latitude,String longitude,String escala) {
        this.path = path;
        this.data = data;
        this.latitude = latitude;
        this.longitude = longitude;
        this.escala = escala;
        this.name = name;
        regions = new ArrayList<RegionNew>();
    }

    /**
     * Only path is given here. name stays null while the other metadata fields become empty
     * strings.
     */
    public SingleImageNew(String path) {
        this.path = path;
        this.data = "";
        this.latitude = "";
        this.longitude = "";
        this.escala="";
        regions = new ArrayList<RegionNew>();
    }

    public void addRegion(RegionNew reg) {
        regions.add(reg);
    }

    public void setRegions(ArrayList<RegionNew> regs) {
        // Copies the given list, so later changes to regs do not reach this image.
        regions = new ArrayList<RegionNew>(regs);
    }

    public RegionNew removeRegion(int idx) {
        RegionNew r = null;
        // Only the upper bound is checked. An index at or past the size returns null and changes
        // nothing, while a negative index throws.
        if (regions.size() > idx) {
            r = regions.get(idx);
            regions.remove(idx);
        }
        return r;
    }

    public RegionNew replaceRegion(int idx, RegionNew reg) {
        RegionNew r = null;
        if (regions.size() > idx) {
            r = regions.get(idx);
            // Inserting at idx and then removing idx+1 swaps the element. For example, [A,B,C]
            // with idx 1 and X becomes [A,X,B,C] and then [A,X,C], and the old B is returned.
            regions.add(idx,reg);
            regions.remove(idx+1);
        }
        return r;
    }


    public int getNumRegions(){
        return regions.size();
    }

    public String getPath() {
        return path;
    }

    public RegionNew getRegion(int idx) {
        if (regions.size() <= idx)
            return null;
        return regions.get(idx);
    }

    public ArrayList<RegionNew> getRegions() {
        // Returns the live list, not a copy.
        return regions;
    }


}
