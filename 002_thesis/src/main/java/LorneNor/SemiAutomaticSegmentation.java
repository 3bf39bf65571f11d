/*
 * Looks for a region in a new image that matches one found earlier. It opens the image in ImageJ,
 * applies the earlier region's threshold and traces a region with the wand tool from the earlier
 * click point. The traced region is accepted only if its area and shape resemble the earlier
 * shape. The constructor opens the image, findRegion runs the search and closes the image, and
 * getRegion then gives the last traced region.
 */
package LorneNor;

import LorneNor.Entities.RegionNew;
import LorneNor.Entities.SingleImageNew;

import ij.IJ;
import ij.ImagePlus;
import ij.io.Opener;

import java.awt.geom.Point2D;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.ReducePolygon;
import thesis.turningAlgorithm.TurningCorrespondence;

public class SemiAutomaticSegmentation {
    private RegionNew prevRegion;
    private SingleImageNew image;
    private ImagePlus iplus;
    private RegionNew region;

    public SemiAutomaticSegmentation(RegionNew prevRegion, SingleImageNew image) {
        this.prevRegion = prevRegion;
        this.image = image;
        openNewImp();
    }

    private void openNewImp() {
        Opener open = new Opener();
        iplus = new ImagePlus();
        iplus = open.openImage(image.getPath());
        // IJ.run and IJ.doWand act on the currently active image, so the image is shown before the
        // 32-bit conversion and the wand call.
        iplus.show();
        IJ.run("32-bit");
    }

    public boolean findRegion() {
        int prevClickedX = prevRegion.getPosX();
        int prevClickedY = prevRegion.getPosY();

        iplus.getProcessor().setThreshold(prevRegion.getMinThreshold(), prevRegion.getMaxThreshold(), prevRegion.getMode());

        if (!findR(prevClickedX, prevClickedY)) {
            // retry from the center of the previous shape, before the image is closed
            MyPolygon2D oldP = new MyPolygon2D(prevRegion.getShape());
            Point2D center = oldP.getCenter();
            boolean found = findR((int) center.getX(), (int) center.getY());
            iplus.close();
            iplus.flush();
            return found;
        } else {
            iplus.close();
            iplus.flush();
            return true;
        }

    }

    private boolean findR(int x, int y) {
        IJ.doWand(x, y);
        // A missing ROI means the wand traced nothing at this point; region is then left
        // unchanged.
        if (iplus.getRoi() != null) {
            MyPolygon2D newPol = new MyPolygon2D(iplus.getRoi().getPolygon());

            // Simplification follows the earlier region's flag, and the same flag is copied to the
            // new region.
            if (prevRegion.getSimplified())
                newPol = ReducePolygon.reduceWithsimilarity(newPol);

            MyPolygon2D oldPol = new MyPolygon2D(prevRegion.getShape());
            if (compareArea(newPol.getArea(), oldPol.getArea())
                    && TurningCorrespondence.areSimilar(oldPol, newPol)) {
                RegionNew newR = new RegionNew(newPol, prevRegion.getMaxThreshold(), prevRegion.getMinThreshold(), x, y, prevRegion.getMode(), prevRegion.getMethod());
                newR.setSimplified(prevRegion.getSimplified());
                region = newR;
                return true;
            } else {
                // A rejected outline is still stored in region, so getRegion returns it even when
                // findRegion yields false.
                RegionNew newR = new RegionNew(newPol, prevRegion.getMaxThreshold(), prevRegion.getMinThreshold(), x, y, prevRegion.getMode(), prevRegion.getMethod());
                newR.setSimplified(prevRegion.getSimplified());
                region = newR;
                return false;
            }
        }
        return false;
    }

    public RegionNew getRegion() {
        return region;
    }

    private boolean compareArea(double new_area, double old_area) {
        boolean res;
        // Accepts an area strictly within one sixth of the old area. An old area of 600 gives
        // exclusive bounds of 500 and 700; an old area of 0 accepts nothing.
        res = new_area > old_area - (old_area / 6) && new_area < old_area + (old_area / 6);
        System.out.println("Areas: " + res);
        return res;
    }


}
