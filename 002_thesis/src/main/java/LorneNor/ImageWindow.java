/*
 * Shows one image at a time from a MotionImagesNew sequence in an ImageJ window and turns the
 * user's polygon selections into regions stored in that sequence. List positions are translated to
 * the sequence's keys through indexToId. setImage loads a picture and attaches this object as
 * mouse and wheel listener. A mode is then chosen with setManualSeg, setAutoSegmentation,
 * moveVertex, addvertex or removeVertex, the mouse handlers edit the ROI, and savePolygon writes
 * the ROI back according to that mode. semiAutomaticSeg carries regions forward into later images,
 * and saveSeqToFile exports polygons and images to a folder.
 */
package LorneNor;

import LorneNor.Entities.EditPolygon;
import LorneNor.Entities.MotionImagesNew;
import LorneNor.Entities.RegionNew;
import LorneNor.Entities.SingleImageNew;
import LorneNor.Entities.ThresholdWindow;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.PolygonRoi;
import ij.gui.Toolbar;
import ij.io.Opener;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.segmentation.ReducePolygon;

public class ImageWindow implements MouseListener, MouseWheelListener {

    /**
     * Position in indexToId of the image on screen; -1 until the first setImage, so any first
     * index is loaded.
     */
    private int idxImage = -1;
    /**
     * Region index chosen by setPolygon; savePolygon edits, simplifyPol, deletePolygon and
     * semiAutomaticSeg all act on this region of the current image.
     */
    private int idxPolygon = -1;
    private MotionImagesNew m;
    /**
     * Maps display positions to the keys of m; removeImage shifts and shrinks it.
     */
    private int[] indexToId;
    private boolean isFire = false;

    private Opener opener;
    private ImagePlus imp;
    private Toolbar toolbar;

    /**
     * Mode flags read by savePolygon; setImage and setPolygon clear both, savePolygon does not.
     */
    private boolean manualSeg = false;
    private boolean automaticSeg = false;
    /**
     * Set by setAutoSegmentation; savePolygon stores threshold data only while automaticSeg is on
     * and this is non-null.
     */
    private ThresholdWindow tW;
    /**
     * Seed pixel clicked during automatic segmentation; savePolygon uses the polygon centre when
     * it is null and clears it after each save.
     */
    private Point2D segmentationPoint;
    // -1 none, 0 move vertex, 1 add vertex, 2 remove vertex
    int editionOption = -1;

    /**
     * Created on mouse press and consumed and set back to null on release, so each click edits at
     * most once.
     */
    EditPolygon eP;

    /**
     * Keys are read once here; later changes to m are only seen through removeImage. A
     * NullPointerException from setTool is ignored so construction still completes.
     */
    public ImageWindow(MotionImagesNew m) {
        this.m = m;
        indexToId = m.getKeys();
        opener = new Opener();
        imp = new ImagePlus();
        toolbar = new Toolbar();
        try {
            toolbar.setTool("dropper");
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // getCursorLoc gives image pixel coordinates, so the seed is stored in image space
        // whatever the zoom.
        if (SwingUtilities.isLeftMouseButton(e) && automaticSeg) {
            segmentationPoint = new Point2D.Float(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y);
        }

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only add and remove modes capture the press; mode 0 relies on ImageJ's own polygon tool
        // to drag vertices.
        if (SwingUtilities.isLeftMouseButton(e) && (editionOption == 2 || editionOption == 1)) {
            if (imp.getRoi() != null) {
                eP = new EditPolygon(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y, imp.getRoi().getPolygon());
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // The edit is applied at the release position and the ROI is rebuilt from the edited
        // polygon; with no ROI at press time eP stays null and nothing happens.
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (editionOption == 2) {
                if (eP == null) {
                    return;
                }
                eP.removeVertexFromRoi(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y);
                imp.setRoi(new PolygonRoi(eP.getPolygon(), PolygonRoi.POLYGON), true);
                eP = null;
            } else if (editionOption == 1) {
                if (eP == null) {
                    return;
                }
                eP.addVertexToRoi(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y);
                imp.setRoi(new PolygonRoi(eP.getPolygon(), PolygonRoi.POLYGON), true);
                eP = null;
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Zooms around the cursor, or around the centre of the visible area when the cursor is off
        // the image; zoomIn and zoomOut take screen coordinates, hence the screenX/screenY
        // conversion.
        Point loc = imp.getCanvas().getCursorLoc();
        if (!imp.getCanvas().cursorOverImage()) {
            Rectangle srcRect = imp.getCanvas().getSrcRect();
            loc.x = srcRect.x + srcRect.width / 2;
            loc.y = srcRect.y + srcRect.height / 2;
        }
        int x1 = imp.getCanvas().screenX(loc.x);
        int y1 = imp.getCanvas().screenY(loc.y);
        // A negative rotation zooms in; zero rotation does nothing. The window is repainted when
        // magnification is at or below 1.
        if (e.getWheelRotation() < 0) {
            imp.getCanvas().zoomIn(x1, y1);
            if (imp.getCanvas().getMagnification() <= 1.0) {
                imp.repaintWindow();
            }
        } else if (e.getWheelRotation() > 0) {
            imp.getCanvas().zoomOut(x1, y1);
            if (imp.getCanvas().getMagnification() < 1.0) {
                imp.repaintWindow();
            }
        }
    }

    /**
     * 0 when no sequence is attached.
     */
    public int getNumberImages() {
        if (m == null) {
            return 0;
        }
        return m.numImages();
    }

    /**
     * idx must be a valid position in indexToId, otherwise the array access throws.
     */
    public int getNumberPolygonForImage(int idx) {
        int id = indexToId[idx];
        return m.getNumPols(id);
    }

    public void setIsfire(boolean b) {
        this.isFire = b;
    }

    /**
     * Repeating the current index or passing one past the end does nothing; a negative index is
     * not guarded.
     */
    public void setImage(int idx) {
        if (idx == idxImage) {
            return;
        }
        if (indexToId.length <= idx) {
            return;
        }
        // A new ImagePlus is opened only when none exists or its window has gone; otherwise the
        // file is reopened and its image copied into the same ImagePlus so the window is reused.
        if (imp == null || imp.getCanvas() == null) {
            imp = opener.openImage(m.getImage(indexToId[idx]).getPath());
        }
        imp.setImage(opener.openImage(m.getImage(indexToId[idx]).getPath()).getImage());
        imp.setTitle(m.getImage(indexToId[idx]).getPath());
        imp.show();
        // Removing before adding keeps exactly one registration of each listener across repeated
        // calls.
        imp.getCanvas().removeMouseListener(this);
        imp.getCanvas().removeMouseWheelListener(this);
        imp.getCanvas().addMouseListener(this);
        imp.getCanvas().addMouseWheelListener(this);
        idxImage = idx;
        manualSeg = false;
        automaticSeg = false;
    }

    /**
     * Switches image if needed, then shows region polIdx as the ROI; a null region leaves the ROI
     * and indices unchanged.
     */
    public void setPolygon(int imgIdx, int polIdx) {
        if (imp.getImage() == null || indexToId.length <= imgIdx) {
            return;
        }
        if (imgIdx != idxImage) {
            setImage(imgIdx);
        }
        RegionNew region = m.getRegionFromImage(indexToId[imgIdx], polIdx);
        if (region == null) {
            return;
        }
        imp.setRoi(new PolygonRoi(region.getShape(), PolygonRoi.POLYGON), true);
        idxImage = imgIdx;
        idxPolygon = polIdx;
        manualSeg = false;
        automaticSeg = false;
    }

    public void close() {
        imp.close();
    }

    /**
     * Clears any ROI so the user draws a fresh polygon with the polygon tool.
     */
    public void setManualSeg() {
        if (imp.getRoi() != null) {
            imp.killRoi();
        }
        toolbar = new Toolbar();
        try {
            toolbar.setTool("polygon");
        } catch (NullPointerException n) {
        }
        manualSeg = true;
    }

    /**
     * Needs an ROI. Mode checks run in this order, so a manual or automatic flag still set wins
     * over an edit option.
     */
    public void savePolygon() {
        if (imp.getRoi() == null) {
            return;
        }
        System.out.println(editionOption + "editop ");

        // verifyOrder is called on every new polygon before it is wrapped in a RegionNew.
        if (manualSeg || (automaticSeg && tW == null)) {
            Polygon pol = imp.getRoi().getPolygon();
            MyPolygon2D mPol = new MyPolygon2D(pol);
            mPol.verifyOrder();

            m.addRegionToImage(indexToId[idxImage], new RegionNew(mPol));
            System.out.println("added");
        } else if (automaticSeg) {

            // Threshold range, method and mode are stored with the region so it records how it was
            // segmented.
            double maxT = imp.getChannelProcessor().getMaxThreshold();
            double minT = imp.getChannelProcessor().getMinThreshold();
            String method = ThresholdWindow.getMethod();
            int mode = ThresholdWindow.getMode();
            Polygon pol = imp.getRoi().getPolygon();
            MyPolygon2D mPol = new MyPolygon2D(pol);
            mPol.verifyOrder();
            if (segmentationPoint == null) {
                segmentationPoint = mPol.getCenter();
            }
            m.addRegionToImage(indexToId[idxImage], new RegionNew(mPol, maxT, minT, (int) segmentationPoint.getX(),
                    (int) segmentationPoint.getY(), mode, method));
            segmentationPoint = null;
            System.out.println("nVertices = " + mPol.npoints);
        } else if (editionOption != -1) {
            // Edit modes overwrite the shape of region idxPolygon in place rather than adding a
            // region.
            RegionNew oldReg = m.getRegionFromImage(indexToId[idxImage], idxPolygon);
            oldReg.setShape(imp.getRoi().getPolygon());
            m.replaceRegionFromImage(indexToId[idxImage], idxPolygon, oldReg);
        }
        // Redisplays the pixels from the image file and resets the tool and edit mode; the mode
        // flags stay set.
        imp.setImage(opener.openImage(m.getImage(indexToId[idxImage]).getPath()).getImage());
        try {
            toolbar.setTool("dropper");
        } catch (NullPointerException e) {

        }
        editionOption = -1;
    }

    /**
     * Converts the active image to 32-bit through IJ.run and switches to the wand tool for picking
     * a thresholded outline.
     */
    void setAutoSegmentation() {

        toolbar = new Toolbar();
        automaticSeg = true;
        IJ.run("32-bit");
        tW = new ThresholdWindow();
        try {
            toolbar.setTool("wand");
        } catch (NullPointerException e) {
        }

    }

    /**
     * Simplifies the current ROI, stores it in region idxPolygon marked as simplified, and shows
     * the reduced polygon.
     */
    public void simplifyPol() {
        if (imp.getRoi() == null) {
            return;
        }
        MyPolygon2D pol = new MyPolygon2D(imp.getRoi().getPolygon());
        pol = ReducePolygon.reduceWithsimilarity(pol);
        RegionNew reg = m.getRegionFromImage(indexToId[idxImage], idxPolygon);
        reg.setShape(pol);
        reg.setSimplified(true);
        m.replaceRegionFromImage(indexToId[idxImage], idxPolygon, reg);
        imp.setRoi(new PolygonRoi(pol, PolygonRoi.POLYGON), true);
    }

    /**
     * idxPolygon is left unchanged after the removal.
     */
    public void deletePolygon() {
        m.removeRegionFromImage(indexToId[idxImage], idxPolygon);
        if (imp.getRoi() != null) {
            imp.killRoi();
        }
    }

    /**
     * Writes each region as Polygon_<id>_<j>.pol and copies each image that has regions as
     * <id>_.<extension>; for id 7 and path a/b.png the copy is 7_.png. Paths are joined with a
     * backslash.
     */
    public void saveSeqToFile() {
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int res = fc.showOpenDialog(null);

        if (res == JFileChooser.APPROVE_OPTION) {
            File directory = fc.getSelectedFile();
            String folder = directory.getAbsolutePath();
            for (int i = 0; i < m.numImages(); i++) {
                int id = indexToId[i];
                SingleImageNew value = m.getImage(id);
                ArrayList<RegionNew> rs = value.getRegions();
                for (int j = 0; j < rs.size(); j++) {
                    Polygon p = rs.get(j).getShape();
                    MyPolygon2D.savePolygon2File(p, new File(folder + "\\Polygon_" + id + "_" + j + ".pol"));
                }
                if (!rs.isEmpty()) {
                    int format = value.getPath().lastIndexOf('.');
                    String[] tmpf = value.getPath().split("\\.");
                    String imgName = id + "_." + tmpf[tmpf.length - 1];
                    copyFile(value.getPath(), folder + "\\" + imgName);
                }
            }

        }
    }

    /**
     * Copies byte by byte; both streams close through try-with-resources, and an IOException is
     * logged, not thrown.
     */
    private void copyFile(String inName, String outName) {
        try (FileInputStream fin = new FileInputStream(new File(inName));
                FileOutputStream fout = new FileOutputStream(new File(outName))) {
            int c;
            while ((c = fin.read()) != -1) {
                fout.write(c);
            }
        } catch (IOException ex) {
            Logger.getLogger(EditPolygon.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Needs an ROI. Sets mode 0; select picks the polygon tool so the ROI vertices can be dragged,
     * otherwise the dropper.
     */
    void moveVertex(boolean select) {
        if (imp.getRoi() == null) {
            return;
        }
        editionOption = 0;
        toolbar = new Toolbar();
        if (select) {
            try {
                toolbar.setTool("polygon");
            } catch (NullPointerException e) {
            }
        } else {
            try {
                toolbar.setTool("dropper");
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Only selecting sets mode 2; deselecting leaves the mode until cleareditOptions or
     * savePolygon resets it.
     */
    void removeVertex(boolean selected) {
        if (selected) {
            editionOption = 2;
            toolbar = new Toolbar();
            try {
                toolbar.setTool("dropper");
            } catch (NullPointerException n) {
            }
        }
    }

    /**
     * Mirror of removeVertex for mode 1.
     */
    void addvertex(boolean selected) {
        if (selected) {
            editionOption = 1;
            toolbar = new Toolbar();
            try {
                toolbar.setTool("dropper");
            } catch (NullPointerException n) {
            }

        }
    }

    /**
     * Drops the edit mode and any pending press state.
     */
    void cleareditOptions() {
        editionOption = -1;
        eP = null;
        toolbar = new Toolbar();
        try {
            toolbar.setTool("dropper");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Returns {image, region count} on success or negated indices where it stopped. With cont only
     * the current image is filled from its predecessor; otherwise every following image is.
     * prevRegId is the first region of the previous image to carry forward, defaulting to
     * idxPolygon when -1.
     */
    public int[] semiAutomaticSeg(int prevRegId, boolean cont) {
        int[] res = new int[2];
        if (imp == null) {
            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }
        if (imp.getRoi() == null) {
            imp.show("no Polygon on this image");
            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }
        
        if (prevRegId == -1) {
            prevRegId = idxPolygon;
        }
        int imgStart = cont ? idxImage: idxImage + 1;
        int imgStop = cont ? idxImage + 1: m.numImages();
        // Image 0 has no predecessor to copy regions from.
        if (imgStart < 1) {
            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }
        System.out.println("prevRegId:" + prevRegId + " " + getNumberPolygonForImage(imgStart - 1));
        // Number of regions taken from the previous image; e.g. 5 regions with prevRegId 3 gives
        // 2.
        int numPols = getNumberPolygonForImage(imgStart - 1) - prevRegId;
        for (int i = imgStart; i < imgStop; i++) {
            SingleImageNew siw = m.getImage(indexToId[i]);
            for (int j = prevRegId; j < getNumberPolygonForImage(i - 1); j++) {
                RegionNew prevImgRegion = m.getRegionFromImage(indexToId[i - 1], j);
                // Manual regions are not tracked forward.
                if (!prevImgRegion.isManual()) {
                    SemiAutomaticSegmentation sas = new SemiAutomaticSegmentation(prevImgRegion, siw);
                    GraphicsFrame gff = new GraphicsFrame();
                    gff.addShape(prevImgRegion.getShape());
                    gff.setTitle("prev " + i + " " + j);
                    // On failure the previous shape, or the partial result if one exists, is still
                    // added so the image is not left without the region, and the loop stops.
                    if (!sas.findRegion()) {
                        System.err.println("error");
                        GraphicsFrame gff2 = new GraphicsFrame();
                        gff2.setTitle("" + i + " a " + j);
                        if (sas.getRegion() == null) {                          //we have prev region but not the actual
                            gff2.addShape(prevImgRegion.getShape());
                            gff2.setTitle("p" + i + " a " + j);
                            m.addRegionToImage(indexToId[i], prevImgRegion);
                        } else {
                            gff2.addShape(sas.getRegion().getShape());
                            gff2.setTitle("n" + i + " a " + j);
                            m.addRegionToImage(indexToId[i], sas.getRegion());
                        }
                        res[0] = -i;
                        res[1] = -j;
                        return res;
                    }
                    m.addRegionToImage(indexToId[i], sas.getRegion());
                }
            }
            // Next image starts at the regions just appended: if image i now has 4 regions and
            // numPols is 2, iteration resumes at 2.
            prevRegId = getNumberPolygonForImage(i) - numPols;
        }
        // Success reports the last processed image and how many regions it holds.
        res[0] = imgStop - 1;
        res[1] = getNumberPolygonForImage(imgStop - 1);
        return res;
    }

    /**
     * Removes the shown image from the model and from indexToId, keeping later positions in order;
     * with ids {4,9,12} and idxImage 1 the array becomes {4,12} and idxImage 0. The display is not
     * reloaded.
     */
    void removeImage() {
        m.removeImage(indexToId[idxImage]);
        for (int i = idxImage; i < indexToId.length - 1; i++) {
            indexToId[i] = indexToId[i + 1];
        }
        indexToId = Arrays.copyOf(indexToId, indexToId.length - 1);
        idxImage = Math.max(idxImage - 1, 0);
    }

    public ImageCanvas getCanvas() {
        return imp.getCanvas();
    }

    public MotionImagesNew getMotions() {
        return m;
    }

}
