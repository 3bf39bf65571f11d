/*
 * Edits polygon regions over a sequence of images held in a MotionImagesNew, using one ImageJ
 * ImagePlus window on which this object listens for mouse and wheel events. Display positions map
 * to model keys through indexToId, which removals refresh from m.getKeys(). The manualSeg,
 * automaticSeg and editionOption modes choose what savePolygon stores. In the add and remove
 * vertex modes, an EditPolygon is built on mouse press and applied on release. A right click in
 * fire mode records a bounding box, which fireSegmentation and SemiAutomaticSegmentation then use.
 * semiAutomaticSeg and continueSemiAutomaticSeg carry regions from each image to the next,
 * stopping and returning negated indices at the first failure.
 */
package thesis.segmentation.lorneNor;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.ReducePolygon;
import thesis.segmentation.lorneNor.entities.EditPolygon;
import thesis.segmentation.lorneNor.entities.MotionImagesNew;
import thesis.segmentation.lorneNor.entities.RegionNew;
import thesis.segmentation.lorneNor.entities.SingleImageNew;
import thesis.segmentation.lorneNor.entities.ThresholdWindow;

public class ImageWindow implements MouseListener, MouseWheelListener {

    /**
     * Set only by simplifyPol, which copies the shape before reducing it, so resetPolygon can put
     * the unreduced shape back.
     */
    private MyPolygon2D tmp; //poligono temporario para fazer o reset

    /**
     * -1 means no image or polygon is selected; close() restores both to -1 so the next setImage
     * call cannot return early.
     */
    private int idxImage = -1;
    private int idxPolygon = -1;
    private MotionImagesNew m;
    /**
     * Maps a display position to the key used by the model; it must be re-read from m.getKeys()
     * after any image or region removal, or later lookups hit the old keys.
     */
    private int[] indexToId;
    private boolean isFire = false;

    private Opener opener;
    private ImagePlus imp;
    private Toolbar toolbar;

    /**
     * setImage and setPolygon reset both flags, and savePolygon checks them before editionOption,
     * so an edit is only stored when neither flag is set.
     */
    private boolean manualSeg = false;

    private boolean automaticSeg = false;
    /**
     * Created by setAutoSegmentation; a null value makes savePolygon store an automatic region as
     * a plain one, without thresholds.
     */
    private ThresholdWindow tW;
    /**
     * Seed of the last left click in automatic mode; savePolygon uses it once and clears it,
     * falling back to the polygon centre.
     */
    private Point2D segmentationPoint;

    //-1: sem edicao, 0: mover vertice, 1: adicionar vertice, 2: remover vertice
    int editionOption = -1;
    /**
     * Built on mouse press in add or remove mode from the current ROI, and consumed and nulled on
     * release.
     */
    EditPolygon eP;
    /**
     * Number of regions already handled on the image being propagated to, so
     * continueSemiAutomaticSeg can resume at that region.
     */
    private int numPolsSeg;
    /**
     * How many trailing regions are carried from each image to the next, fixed when
     * semiAutomaticSeg starts.
     */
    private int numPolsToSeg;

    /**
     * Bounding box of the burned area, -1 until a right click marks it; fireMarked keeps a second
     * right click from overwriting it.
     */
    private boolean fireMarked = false;
    private int fireMaxX = -1;
    private int fireMinX = -1;
    private int fireMinY = -1;
    private int fireMaxY = -1;

    public ImageWindow(MotionImagesNew m) 
    {
        this.m = m;
        indexToId = m.getKeys();
        opener = new Opener();
        imp = new ImagePlus();
        toolbar = new Toolbar();
        try {
            // setTool can throw a NullPointerException here, which is swallowed so construction
            // still succeeds.
            toolbar.setTool("dropper");
        } catch (NullPointerException n) {
        }

    }

    @Override
    public void mouseClicked(MouseEvent e) {

        //marcar ponto para segmentacao
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (automaticSeg) {

                // getCursorLoc gives image (offscreen) coordinates, so the seed is stored in pixel
                // space, not screen space.
                segmentationPoint = new Point2D.Float(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y);
            }
        } //marcar limites da area ardida
        else if (SwingUtilities.isRightMouseButton(e)) {
            if (isFire) 
            {
                if (fireMarked == false) 
                {
                    //marcar limites
                    Polygon fireLimit = imp.getRoi().getPolygon();

                    //encontrar as bodundes do incendio
                    int minPX = 0, maxPX = 0, minPY = 0, maxPY = 0;

                    // Index 0 is the starting candidate for all four extremes, so the scan begins
                    // at 1; e.g. points (5,2),(1,8),(9,4) give minX 1, maxX 9, minY 2, maxY 8.
                    for (int i = 1; i < fireLimit.npoints; i++) 
                    {
                      
                        if (fireLimit.xpoints[i] < fireLimit.xpoints[minPX]) 
                        {
                            minPX = i;
                        }

                        if (fireLimit.xpoints[i] > fireLimit.xpoints[maxPX]) 
                        {
                            maxPX = i;
                        }

                        if (fireLimit.ypoints[i] < fireLimit.ypoints[minPY]) 
                        {
                            minPY = i;
                        }
                        if (fireLimit.ypoints[i] > fireLimit.ypoints[maxPY]) 
                        {
                            maxPY = i;
                        }

                    }

                    fireMaxX = fireLimit.xpoints[maxPX];
                    fireMinY = fireLimit.ypoints[minPY];
                    fireMaxY = fireLimit.ypoints[maxPY];
                    fireMinX = fireLimit.xpoints[minPX];

                    fireMarked = true;

                    toolbar.setTool("dropper");

                    // Reloads the pixels of the current image from its file and shows it again
                    // once the box is captured.
                    imp.setImage(opener.openImage(m.getImage(indexToId[idxImage]).getPath()).getImage());
                    imp.setTitle(m.getImage(indexToId[idxImage]).getPath());

                    imp.show();
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

        if (SwingUtilities.isLeftMouseButton(e)) {
            // Only the add (1) and remove (2) modes need the press position; moving a vertex is
            // left to the active ImageJ tool.
            if (editionOption == 2 || editionOption == 1) {
                if (imp.getRoi() != null) {
                    eP = new EditPolygon(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y, imp.getRoi().getPolygon());
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) 
    {
        if (SwingUtilities.isLeftMouseButton(e)) 
        {
            if (editionOption == 2) 
            {
                // No EditPolygon exists when the press happened with no ROI, so the release is
                // ignored.
                if (eP == null) 
                {
                    return;
                }
                eP.removeVertex(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y);
                
                PolygonRoi pr = new PolygonRoi(eP.getPolygon(), Roi.POLYGON);
                // The edited polygon replaces the ROI; eP is cleared so each edit needs a fresh
                // press.
                imp.setRoi(pr, true);
                eP = null;

            } else if (editionOption == 1) 
            {
                if (eP == null) 
                {
                    return;
                }
                eP.addVertex(imp.getCanvas().getCursorLoc().x, imp.getCanvas().getCursorLoc().y);
               
                PolygonRoi pr = new PolygonRoi(eP.getPolygon(), Roi.POLYGON);
                imp.setRoi(pr, true);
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
    public void mouseWheelMoved(MouseWheelEvent e) 
    {

        ImageCanvas canvas = imp.getCanvas();

        Point loc = canvas.getCursorLoc();

        // When the cursor is off the image, the zoom centres on the middle of the visible source
        // rectangle instead.
        if (!canvas.cursorOverImage()) 
        {
            Rectangle srcRect = canvas.getSrcRect();
            loc.x = srcRect.x + srcRect.width / 2;
            loc.y = srcRect.y + srcRect.height / 2;
        }

        // zoomIn and zoomOut take screen coordinates, so the image-space location is converted
        // first.
        int x1 = canvas.screenX(loc.x);
        int y1 = canvas.screenY(loc.y);

        // A negative rotation (wheel turned away from the user) zooms in, a positive one zooms
        // out, and zero does nothing.
        if (e.getWheelRotation() < 0) 
        {
            canvas.zoomIn(x1, y1);
            double mag = canvas.getMagnification();
            if (mag <= 1.0) 
            {
                imp.repaintWindow();
            }
        }
        else if (e.getWheelRotation() > 0) 
        {
            canvas.zoomOut(x1, y1);
            double mag = canvas.getMagnification();
            if (mag < 1) 
            {
                imp.repaintWindow();
            }
        }

    }

    public int getNumberImages() 
    {
        if (m == null) 
        {
            return 0;
        }
        return m.getNumImages();
    }

    /**
     * idx is a display position and is not range-checked before indexing indexToId.
     */
    public int getNumberPolygonForImage(int idx) 
    {
        int id = indexToId[idx];

        return m.getNumPols(id);
    }

    /**
     * Turning fire mode on shows instructions and selects the polygon tool; turning it off clears
     * the box to -1. Either way fireMarked is reset, so the next right click captures a new box.
     */
    public void setIsfire(boolean b) 
    {
        isFire = b;
        if (b) 
        {
            JOptionPane.showMessageDialog(imp.getWindow(), "Mark the margins of the burned area and press the left button of the mouse", "Burned Margins", JOptionPane.INFORMATION_MESSAGE);
            try 
            {
                toolbar.setTool("Polygon");
            } 
            catch (Exception e) 
            {
            }
            
        } else 
        {
            fireMaxX = -1;
            fireMaxY = -1;
            fireMinX = -1;
            fireMinY = -1;

        }
        fireMarked = false;
    }

    public void setImage(int idx) 
    {
        // Returns early for the image already shown and for indices past the end of indexToId.
        if (idx == idxImage) 
        {
            return;
        }

        if (indexToId.length <= idx) 
        {
            return;
        }
        // A new ImagePlus is opened when none exists or its window has no canvas, e.g. after
        // close().
        if (imp == null || imp.getCanvas() == null) 
        {
            imp = opener.openImage(m.getImage(indexToId[idx]).getPath());
        }

        imp.setImage(opener.openImage(m.getImage(indexToId[idx]).getPath()).getImage());
        imp.setTitle(m.getImage(indexToId[idx]).getPath());
        imp.show();

        // Removing before adding keeps exactly one registration of this listener when the same
        // canvas is reused.
        imp.getCanvas().removeMouseListener(this);
        imp.getCanvas().removeMouseWheelListener(this);
        imp.getCanvas().addMouseListener(this);
        imp.getCanvas().addMouseWheelListener(this);

        imp.getWindow().setLocation(400, 20);

        idxImage = idx;
        manualSeg = automaticSeg = false;
    }

    /**
     * Shows stored region polIdx of image imgIdx as the ROI and records idxPolygon, which
     * savePolygon, simplifyPol and deletePolygon later act on.
     */
    public void setPolygon(int imgIdx, int polIdx) 
    {
        if (imp.getImage() == null || indexToId.length <= imgIdx) 
        {
            return;
        }
        if (imgIdx != idxImage) 
        {
            setImage(imgIdx);
        }
        RegionNew region = m.getRegionFromImage(indexToId[imgIdx], polIdx);
        if (region == null) 
        {
            return;
        }

        PolygonRoi pr = new PolygonRoi(region.getShape(), Roi.POLYGON);
        imp.setRoi(pr, true);

        idxImage = imgIdx;
        idxPolygon = polIdx;
        manualSeg = automaticSeg = false;
    }

    public void close() 
    {
        idxImage = -1;
        idxPolygon = -1;

        imp.close();
        
        numPolsSeg = 0;
        numPolsToSeg = 0;
        System.out.println("Closing...");
    }

    public void setManualSeg() 
    {
        // Clears any ROI so the user starts a new polygon with the polygon tool.
        if (imp.getRoi() != null) 
        {
            imp.killRoi();
        }
        toolbar = new Toolbar();
        try 
        {
            toolbar.setTool("polygon");
        } 
        catch (NullPointerException n) 
        {
        }
        manualSeg = true;
    }

    /**
     * Stores the current ROI according to mode: a new plain region (manual, or automatic with no
     * threshold window), a new region with threshold, seed, mode and method, or the edited shape
     * of region idxPolygon. It then reloads the image and ends any edit mode.
     */
    public void savePolygon() 
    {
        if (imp.getRoi() == null) 
        {
            return;
        }
        //guarda novo poligono
        if (manualSeg || (automaticSeg && this.tW == null)) 
        {

            Polygon pol = imp.getRoi().getPolygon();

            MyPolygon2D mPol = new MyPolygon2D(pol);

            // Both branches that create a region pass the polygon through verifyOrder before
            // storing it.
            mPol.verifyOrder();

            m.addRegionToImage(indexToId[idxImage], new RegionNew(mPol));

            System.out.println("added");
        } 
        else if (automaticSeg) 
        {

            // The thresholds come from the image's current channel processor, so they are the
            // limits set at save time.
            double maxT = imp.getChannelProcessor().getMaxThreshold();
            double minT = imp.getChannelProcessor().getMinThreshold();

            String method = tW.getMethod();
            int mode = tW.getMode();
            
            

            Polygon pol = imp.getRoi().getPolygon();

            MyPolygon2D mPol;
            if (isFire) 
            {
                // In fire mode the wand polygon is rebuilt against the marked burned-area box
                // instead of being stored as drawn.
                mPol = this.fireSegmentation(pol);
            } 
            else 
            {
                mPol = new MyPolygon2D(pol);
            }
            
            mPol.verifyOrder();

            // Without a clicked seed, the polygon centre is used.
            if (segmentationPoint == null) 
            {
                segmentationPoint = mPol.getCenter();
            }

            m.addRegionToImage(indexToId[idxImage], new RegionNew(mPol, maxT, minT, (int) segmentationPoint.getX(), (int) segmentationPoint.getY(), mode, method));
            segmentationPoint = null;

        } 
        else if (editionOption != -1) 
        {
            //guarda edicao
            RegionNew oldReg = m.getRegionFromImage(indexToId[idxImage], idxPolygon);

            // The region object is read, reshaped and written back under the same index.
            oldReg.setShape(imp.getRoi().getPolygon());

           
            m.replaceRegionFromImage(indexToId[idxImage], idxPolygon, oldReg);
            

        }

       
        imp.setImage(opener.openImage(m.getImage(indexToId[idxImage]).getPath()).getImage());
        try 
        {
            toolbar.setTool("dropper");
        } 
        catch (NullPointerException e) 
        {
        }
        
       

        // Ends add, remove or move mode, so the next save is not treated as an edit.
        editionOption = -1;

    }

    /**
     * Enters automatic mode: IJ.run("32-bit") converts the active ImageJ image, a new
     * ThresholdWindow supplies the method and mode, and the wand tool is selected.
     */
    void setAutoSegmentation() 
    {
        toolbar = new Toolbar();
        automaticSeg = true;
        IJ.run("32-bit");
        tW = new ThresholdWindow();

        try 
        {
            toolbar.setTool("wand");
        } catch (NullPointerException n) 
        {
        }

    }

    public void simplifyPol(double coeff) 
    {
        if (this.imp.getRoi() == null) 
        {
            return;
        }
        // The unreduced shape is copied into tmp before reduction so resetPolygon can restore it.
        MyPolygon2D pol = new MyPolygon2D(this.imp.getRoi().getPolygon());
        this.tmp = new MyPolygon2D(pol.xpoints, pol.ypoints, pol.npoints);

        pol = ReducePolygon.reduceWithsimilarity(pol, coeff);

        RegionNew reg = this.m.getRegionFromImage(this.indexToId[this.idxImage], this.idxPolygon);
        reg.setShape(pol);
        // The coefficient is kept on the region along with the reduced shape, and the region is
        // written back under idxPolygon.
        reg.setSimplified(coeff);
        m.replaceRegionFromImage(indexToId[idxImage], idxPolygon, reg);

        PolygonRoi pr = new PolygonRoi(pol, Roi.POLYGON);
        this.imp.setRoi(pr, true);

    }

    public void deletePolygon() 
    {

        // Removes region idxPolygon of the current image, clears the ROI, and re-reads the keys in
        // case the model changed them.
        this.m.removeRegionFromImage(this.indexToId[this.idxImage], this.idxPolygon);

        if (this.imp.getRoi() != null) 
        {
            this.imp.killRoi();
        }

        this.indexToId = this.m.getKeys();
    }

    /**
     * For each image, writes every region to Polygon_<id>_<j>.pol in the chosen folder. For images
     * with at least one region, the image file is copied as <id>_.<extension>; e.g. id 7 with path
     * a/b.tif becomes 7_.tif.
     */
    public void saveSeqToFile() 
    {

        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int res = fc.showSaveDialog(null);
        if (res == JFileChooser.APPROVE_OPTION) 
        {
            //  saving files.
            File directory = fc.getSelectedFile();
            String folder = directory.getAbsolutePath();

            for (int i = 0; i < m.getNumImages(); i++) 
            {

                int id = this.indexToId[i];
                SingleImageNew value = this.m.getImage(id);
                ArrayList<RegionNew> rs = value.getRegions();
                for (int j = 0; j < rs.size(); j++) 
                {
                    Polygon p = rs.get(j).getShape();
                    File f = new File(folder, "Polygon_" + id + "_" + j + ".pol");

                    if (f.exists()) 
                    {
                        // An existing file of the same name is deleted before the polygon is
                        // written.
                        f.delete();
                    }
                    MyPolygon2D.savePolygon2File(p, (new File(folder, "Polygon_" + id + "_" + j + ".pol")));
                }
                if (!rs.isEmpty()) 
                {
                    int t = value.getPath().lastIndexOf('.');
                    // The dot is escaped because split takes a regular expression; the last piece
                    // is the extension.
                    String[] tmpf = value.getPath().split("\\.");
                    String imgName = id + "_." + tmpf[tmpf.length - 1];

                    copyFile(value.getPath(), folder + File.separator + imgName);
                }
            }
        }

    }

    private void copyFile(String inName, String outName) 
    {
        // Same-path copies are skipped by string and by absolute path, since opening the output
        // stream would truncate the input before it is read.
        if (inName.equals(outName)) 
        {
            return;
        }
        File f_out = new File(outName);
        File f_in = new File(inName);

        if (f_in.getAbsolutePath().equals(f_out.getAbsolutePath())) 
        {
            return;
        }
        if (f_out.exists()) 
        {
            f_out.delete();
        }

        try (FileInputStream fin = new FileInputStream(new File(inName)); FileOutputStream fout = new FileOutputStream(new File(outName))) 
        {

            int c;
            // Copies one byte at a time until read returns -1; an IOException is logged and the
            // output may be partial.
            while ((c = fin.read()) != -1) 
            {
                fout.write(c);
            }
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(EditPolygon.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Requires a ROI; select true enters move mode (0) with the polygon tool, while false also
     * sets mode 0 but picks the dropper.
     */
    void moveVertex(boolean select) 
    {

        if (imp.getRoi() == null) 
        {
            return;
        }

        editionOption = 0;

        toolbar = new Toolbar();

        if (select) 
        {
            try 
            {
                toolbar.setTool("polygon");
            } 
            catch (NullPointerException e) 
            {
            }
        } 
        else 
        {
            try 
            {
                toolbar.setTool("dropper");
            } 
            catch (NullPointerException e) 
            {
            }
        }
    }

    /**
     * Only a true argument enters remove mode (2); the dropper tool is set so that the press and
     * release handlers do the editing.
     */
    void removeVertex(boolean selected) 
    {
        if (selected) 
        {
            editionOption = 2;
        }
        else return;

        toolbar = new Toolbar();

        try 
        {
            toolbar.setTool("dropper");
        } 
        catch (NullPointerException n) 
        {
        }

    }

    /**
     * Only a true argument enters add mode (1), with the dropper tool as in removeVertex.
     */
    void addvertex(boolean selected) 
    {

        if (selected) 
        {
            editionOption = 1;
        } 
        else 
        {
            return;
        }

        toolbar = new Toolbar();

        try 
        {
            toolbar.setTool("dropper");
        } 
        catch (NullPointerException n) 
        {
        }
    }

    /**
     * Leaves every edit mode and drops any pending EditPolygon, returning to the dropper tool.
     */
    void cleareditOptions() 
    {
        editionOption = -1;
        this.eP = null;

        toolbar = new Toolbar();
        try 
        {
            toolbar.setTool("dropper");
        } 
        catch (NullPointerException e) 
        {
        }
    }

    /**
     * Propagates regions idxPolygon to the last one of the current image onto each following
     * image. It returns the last image index and its polygon count on success, or the negated
     * image and region index where a search failed.
     */
    public int[] semiAutomaticSeg() 
    {
        int[] res = new int[2];

        // E.g. 5 regions with idxPolygon 2 gives 3 regions to carry forward.
        numPolsToSeg = m.getImage(indexToId[idxImage]).getNumRegions() - idxPolygon;

        numPolsSeg = 0;

        if (imp == null) 
        {
            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }

        if (imp.getRoi() == null) 
        {
            imp.show("no Polygon on this image");
            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }

       

        for (int i = idxImage + 1; i < m.getNumImages(); i++) 
        {
            
            numPolsSeg = 0;
            
            SingleImageNew siw = m.getImage(indexToId[i]);

            for (int j = idxPolygon; j < idxPolygon + numPolsToSeg; j++) 
            {
                numPolsSeg++;

                SingleImageNew prevImg = m.getImage(indexToId[i - 1]);
                // Picks from the last numPolsToSeg regions of the previous image; e.g. with 5
                // regions there, numPolsToSeg 3 and j = idxPolygon + 1, the index is 1 + 2 = 3.
                RegionNew prevImgRegion = prevImg.getRegion(j - idxPolygon + (prevImg.getNumRegions() - numPolsToSeg));

                // Manually drawn regions are not propagated.
                if (!prevImgRegion.isManual()) 
                {
                    SemiAutomaticSegmentation sas = new SemiAutomaticSegmentation(prevImgRegion, siw, isFire, fireMaxX, fireMaxY, fireMinX, fireMinY);
                    if (!sas.findRegion()) 
                    {
                        System.err.println("error");
                        // On failure the partial result, or a copy of the previous region if there
                        // is none, is still added so the user can correct it before continuing.
                        if (sas.getRegion() == null) 
                        {
                            m.addRegionToImage(indexToId[i], prevImgRegion);
                        } 
                        else 
                        {
                            m.addRegionToImage(indexToId[i], sas.getRegion());
                        }
                        res[0] = -i;
                        res[1] = -j;
                        return res;
                    }
                    m.addRegionToImage(indexToId[i], sas.getRegion());
                    
                }
            }
        }
        res[0] = m.getNumImages() - 1;
        res[1] = this.getNumberPolygonForImage(res[0]);
        return res;
    }

    void removeImage() 
    {
        m.removeImage(indexToId[idxImage]);
        indexToId = m.getKeys();

    }

    public ImageCanvas getCanvas() 
    {
        return imp.getCanvas();
    }

    public MotionImagesNew getMotions() 
    {
        return m;
    }

    public void setPolygon(int imgIdx, int polIdx, MyPolygon2D tmp) 
    {
        if (imp.getImage() == null || indexToId.length <= imgIdx) 
        {
            return;
        }
        if (imgIdx != idxImage) 
        {
            setImage(imgIdx);
        }

        RegionNew region = new RegionNew(tmp);
        if (region == null) 
        {
            return;
        }
        PolygonRoi pr = new PolygonRoi(region.getShape(), Roi.POLYGON);
        imp.setRoi(pr, true);

        idxImage = imgIdx;
        idxPolygon = polIdx;
        manualSeg = automaticSeg = false;
    }

    public void resetPolygon(int imagIdx, int polIdx) 
    {
        if (tmp != null) 
        {
            RegionNew region = m.getRegionFromImage(indexToId[imagIdx], polIdx);

            region.setShape(tmp);

            PolygonRoi pr = new PolygonRoi(region.getShape(), Roi.POLYGON);
            imp.setRoi(pr, true);
        }
    }

    /**
     * Resumes propagation from image idxImage at region numPolsSeg, as left by a failed run; if
     * imageRemoved is true, it instead restarts at the first region of the image after idxImage.
     */
    public int[] continueSemiAutomaticSeg(boolean imageRemoved) 
    {
        int i = idxImage;
        if (imageRemoved) 
        {
            numPolsSeg = 0;
            i = idxImage + 1;
        }

        int[] res = new int[2];

        if (imp == null) 
        {

            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }

        if (imp.getRoi() == null) 
        {
            imp.show("no Polygon on this image");
            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }

        // Propagation copies from image i - 1, so a start at image 0 or below is refused.
        if (i < 1) 
        {
            res[0] = -idxImage;
            res[1] = -idxPolygon;
            return res;
        }

        

        for (; i < m.getNumImages(); i++) 
        {
            SingleImageNew siw = m.getImage(indexToId[i]);

            // Only the first resumed image starts partway through its regions; numPolsSeg is reset
            // to 0 after each image.
            for (int j = numPolsSeg; j < numPolsToSeg; j++) 
            {
                SingleImageNew prevImg = m.getImage(indexToId[i - 1]);
                RegionNew prevImgRegion = prevImg.getRegion(j + (prevImg.getNumRegions() - numPolsToSeg));

                if (prevImgRegion.isManual()) 
                {
                    // Here manual regions still advance the counter, so a later resume skips past
                    // them.
                    numPolsSeg++;
                } 
                else 
                {
                    SemiAutomaticSegmentation sas = new SemiAutomaticSegmentation(prevImgRegion, siw, isFire, fireMaxX, fireMaxY, fireMinX, fireMinY);
                    if (!sas.findRegion()) 
                    {
                        // The counter is advanced before returning so that the next resume starts
                        // after the failed region.
                        numPolsSeg++;
                        System.err.println("error");
                        if (sas.getRegion() == null) 
                        {
                            m.addRegionToImage(indexToId[i], prevImgRegion);
                        } 
                        else 
                        {
                            m.addRegionToImage(indexToId[i], sas.getRegion());
                        }
                        res[0] = -i;
                        res[1] = -j;
                        return res;
                    }
                    m.addRegionToImage(indexToId[i], sas.getRegion());
                    numPolsSeg++;
                }
            }
            numPolsSeg = 0;

        }

        res[0] = m.getNumImages() - 1;
        res[1] = this.getNumberPolygonForImage(res[0]);
        return res;
    }

    /**
     * Rebuilds a polygon against the fire box: it starts with two corners on the fireMaxX edge,
     * then walks from the lowest vertex (largest y) to the highest one, clamping each x to at
     * least fireMinX. E.g. (10,0),(2,5),(8,10),(12,5) with fireMinX 4 walks backward and adds
     * (8,10),(4,5),(10,0).
     */
    private MyPolygon2D fireSegmentation(Polygon polygon) 
    {

        int idxMaxY = 0, idxMinY = 0;

        for (int i = 1; i < polygon.npoints; i++) 
        {
            //encontrar idxMaxY
            if (polygon.ypoints[i] > polygon.ypoints[idxMaxY]) 
            {
                idxMaxY = i;
            }
            //encontrar idxMinY
            if (polygon.ypoints[i] < polygon.ypoints[idxMinY]) 
            {
                idxMinY = i;
            }
        }

        // Two extra slots hold the corners added before the walked vertices.
        int[] xp = new int[polygon.npoints + 2], yp = new int[polygon.npoints + 2];

        int size = 0;
        // Index of the vertex after idxMaxY, wrapping to 0 at the last vertex; the walk goes
        // forward when that neighbour has a smaller x, otherwise backward.
        int idx = idxMaxY + 1;

        if (idxMaxY == polygon.npoints - 1) 
        {
            idx = 0;
        }

        //atravessar em sentido contrário ao dos ponteiros do relógio (em ordem crescente do idx)
        if (polygon.xpoints[idxMaxY] > polygon.xpoints[idx]) 
        {

            xp[size] = fireMaxX;
            yp[size] = fireMinY;
            size++;

            xp[size] = fireMaxX;
            yp[size] = fireMaxY;
            size++;

            for (int j = idxMaxY; j != idxMinY; j++) 
            {

                // Wraps past the end to 0, unless idxMinY is 0, in which case the loop stops and
                // idxMinY is added after it.
                if (j == polygon.npoints) 
                {

                    if (idxMinY == 0) 
                    {
                        break;
                    }
                    j = 0;
                }

                int x = polygon.xpoints[j];

                if (x < fireMinX) 
                {
                    x = fireMinX;
                }

                xp[size] = x;
                yp[size] = polygon.ypoints[j];
                size++;
            }

            int x = polygon.xpoints[idxMinY];

            if (x < fireMinX) 
            {
                x = fireMinX;
            }

            xp[size] = x;
            yp[size] = polygon.ypoints[idxMinY];
            size++;

            //atravessar em sentido  dos ponteiros do relógio
        } 
        else 
        {
            xp[size] = fireMaxX;
            yp[size] = fireMinY;
            size++;

            xp[size] = fireMaxX;
            yp[size] = fireMaxY;
            size++;

            for (int j = idxMaxY; j != idxMinY; j--) 
            {

                // Wraps below 0 to the last vertex, unless that vertex is idxMinY, in which case
                // the loop stops and idxMinY is added after it.
                if (j < 0) 
                {

                    if (idxMinY == polygon.npoints - 1) 
                    {
                        break;
                    }
                    j = polygon.npoints - 1;
                }
                int x = polygon.xpoints[j];

                if (x < fireMinX) {
                    x = fireMinX;
                }

                xp[size] = x;
                yp[size] = polygon.ypoints[j];
                size++;
            }

            int x = polygon.xpoints[idxMinY];

            if (x < fireMinX) 
            {
                x = fireMinX;
            }

            xp[size] = x;
            yp[size] = polygon.ypoints[idxMinY];
            size++;

        }

        return new MyPolygon2D(xp, yp, size - 1);
    }

}
