package Results;

import thesis.segmentation.lorneNor.entities.MotionImagesNew;

import correspondences.MorphNoVPI;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.io.Opener;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.morphing.vcp.turning.TurningCorrespondence;

/**
 * Window with three buttons, each playing the transitions between consecutive images of m on a
 * background thread. Only one transition thread runs at a time.
 */
public class ResultsLinear extends javax.swing.JFrame {
    
    private MotionImagesNew m;//List of images to show transitions
    /**
     * Also sets the pause per frame through integer division: 15*1000/1000 = 15 ms. Above 15000
     * frames that pause becomes 0 ms.
     */
    private int frames = 1000;//Number of frames to generate for the transitions
    private ImagePlus imp;//Interface to move through the transitions
    /**
     * xmov and ymov are filled only by initGraphics type 2. Types 1 and 3 take the movement from
     * vp instead.
     */
    private double[] xpoints,ypoints,xmov,ymov;// Extra parameters needed to create the transition
    private final int durationInSecs = 15;
    private Opener open;//Class to more easily open and store images
    /**
     * Replaced by each initGraphics call of type 1 or 3, and read by the frame loops right after
     * it.
     */
    VPCalculator vp;//will compute the vertex paths
    private Thread anim;//Thread running the current transition
    
    //Below are the buttons to call each different types of transitions
    private javax.swing.JButton basic;
    private javax.swing.JButton noVPI;
    private javax.swing.JButton tuning;

    /** Creates new form ResultsLinear */
    public ResultsLinear(MotionImagesNew m) {
        this.m = m;
        initComponents();
        setVisible(true);
    }

    /** This method is called from within the constructor to initialize the form. */
    private void initComponents() {
        basic = new javax.swing.JButton();
        noVPI = new javax.swing.JButton();
        tuning = new javax.swing.JButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        basic.setText("Basic");
        basic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                basicActionPerformed(evt);
            }
        });
        noVPI.setText("no VPI");
        noVPI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noVPIActionPerformed(evt);
            }
        });
        tuning.setText("Turning");
        tuning.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tuningActionPerformed(evt);
            }
        });
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addComponent(basic)
                .addGap(28, 28, 28)
                .addComponent(noVPI)
                .addGap(31, 31, 31)
                .addComponent(tuning)
                .addContainerGap(23, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(basic, javax.swing.GroupLayout.PREFERRED_SIZE, 57, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(noVPI, javax.swing.GroupLayout.PREFERRED_SIZE, 57, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(tuning, javax.swing.GroupLayout.PREFERRED_SIZE, 57, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(22, Short.MAX_VALUE))
                );
        pack();
    }
    
    private void noVPIActionPerformed(java.awt.event.ActionEvent evt) {                                                                                                       
        // A second click while a transition is playing is ignored. anim is assigned before
        // start(), so the check also covers a thread that has just been created.
        if(anim!=null && anim.isAlive()) return;
        // initGraphics closes imp and opens files through open, so both must be non-null before
        // the first call.
        imp = new ImagePlus();
        open = new Opener();
        Thread th = anim = new Thread(new Runnable(){
            @Override
            public void run(){
                int[] keys = m.getKeys();//The keys to find the regions (objects of the image)
                
                // Stops one short of the end so keys[j+1] exists. With fewer than two images
                // nothing is played.
                for(int j=0;j<m.numImages()-1;j++){//Go through all the images in the list
                    // A pair is skipped when either image has no polygon. The loop then goes on
                    // with the next pair, so a gap breaks only the transitions that touch it.
                    if(m.getNumPols(keys[j])>=1 && m.getNumPols(keys[j+1])>=1){
                        //Could be that some have none, so it is better to control
                        //which ones really have a polygon
                        initGraphics(2,keys[j],keys[j+1]);
                        // Uses <= so frames+1 polygons are drawn. The first sits on the source
                        // vertices and the last on the target vertices.
                        for(int i=0;i<=frames;i++){
                            MyPolygon2D p = new MyPolygon2D();
                            //Starts at the initial vertices (i=0) and moves them linearly
                            //until they reach the final vertices (i=frames)
                            for(int vt=0;vt<xpoints.length;vt++){
                                // The step per frame is a double, and only the position is
                                // truncated to int. For example, xmov 100 gives a step of 0.1, and
                                // i=500 gives x0+50.
                                int x1 = (int)(xpoints[vt]+(xmov[vt]/frames)*i);
                                int y1 = (int)(ypoints[vt]+(ymov[vt]/frames)*i);
                                p.addPoint(x1, y1);
                            }
                            // frames/2 is 500 here. The background switches to the target image at
                            // that frame while the outline keeps moving.
                            if(i==frames/2){
                                //At half-way through the transition it loads the target image
                                ImagePlus tmp = open.openImage(m.getImage(keys[j+1]).getPath());
                                // The same window is reused and only its pixels are replaced.
                                imp.setImage(tmp.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p,Roi.POLYGON),true);
                            try {
                                Thread.sleep(durationInSecs*1000/frames);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }                
            }
        });
        th.start();
    }                                        

    private void basicActionPerformed(java.awt.event.ActionEvent evt) {                                      
        if(anim!=null && anim.isAlive()) return;
        imp = new ImagePlus();
        open = new Opener();
        Thread th = anim = new Thread(new Runnable(){
            @Override
            public void run(){
                int[] keys = m.getKeys();//The keys to find the regions (objects of the image)
                
                for(int j=0;j<m.numImages()-1;j++){//Go through all the images in the list
                    if(m.getNumPols(keys[j])>=1 && m.getNumPols(keys[j+1])>=1){
                        //Could be that some have none, so it is better to control
                        //which ones really have a polygon
                        initGraphics(1,keys[j],keys[j+1]);
                        for(int i=0;i<=frames;i++){
                            MyPolygon2D p = new MyPolygon2D();
                            //Local reference to the vertex path calculator, just to facilitate reading
                            VPCalculator vp_local = vp;
                            //Starts at the initial vertices (i=0) and moves them linearly
                            //until they reach the final vertices (i=frames)
                            for(int vt=0;vt<xpoints.length;vt++){//For each vertex i
                                // The vertices come from vp.getVertex in initGraphics and the
                                // movement from the same vp, so both index ranges match
                                // vp.getNvertex().
                                double[] mov = vp_local.getVertexMovement(vt);
                                int x = (int)(xpoints[vt]+(mov[0]/frames)*i);
                                int y = (int)(ypoints[vt]+(mov[1]/frames)*i);
                                p.addPoint(x, y);
                            }
                            if(i==frames/2){
                                //At half-way through the transition it loads the target image
                                ImagePlus aux = open.openImage(m.getImage(keys[j+1]).getPath());
                                imp.setImage(aux.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p,Roi.POLYGON),true);
                            try {
                                Thread.sleep(durationInSecs*1000/frames);//Spreads each transition over durationInSecs
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }                
            }
        });
        th.start();
    }                                     

    private void tuningActionPerformed(java.awt.event.ActionEvent evt) {                                       
        if(anim!=null && anim.isAlive()) return;
        imp = new ImagePlus();
        open = new Opener();
        Thread th = anim = new Thread(new Runnable(){
            @Override
            public void run(){
                int[] keys = m.getKeys();//The keys to find the regions (objects of the image)
                
                for(int j=0;j<m.numImages()-1;j++){//Go through all the images in the list
                    if(m.getNumPols(keys[j])>=1 && m.getNumPols(keys[j+1])>=1){
                        //Could be that some have none, so it is better to control
                        //which ones really have a polygon
                        initGraphics(3,keys[j],keys[j+1]);
                        for(int i=0;i<=frames;i++){                            
                            MyPolygon2D p = new MyPolygon2D();
                            //Local reference to the vertex path calculator, just to facilitate reading
                            VPCalculator vp_local = vp;
                            //Starts at the initial vertices (i=0) and moves them linearly
                            //until they reach the final vertices (i=frames)
                            for(int vt=0;vt<xpoints.length;vt++){
                                double[] mov = vp_local.getVertexMovement(vt);
                                int x = (int)(xpoints[vt]+(mov[0]/frames)*i);
                                int y = (int)(ypoints[vt]+(mov[1]/frames)*i);
                                p.addPoint(x, y);
                            }
                            if(i==frames/2){
                                //At half-way through the transition it loads the target image
                                ImagePlus aux = open.openImage(m.getImage(keys[j+1]).getPath());
                                imp.setImage(aux.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p,Roi.POLYGON),true);
                            try {
                                Thread.sleep(durationInSecs*1000/frames);//Spreads each transition over durationInSecs
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }                
            }
        });
        th.start();
    }                                      
       
    /**
     * type_corr 2 uses MorphNoVPI, 1 uses feature-point correspondences, and any other value uses
     * the turning start point. Only region 0 of each image is morphed. Requires imp and open to be
     * set by the caller.
     */
    public void initGraphics(int type_corr,int id1,int id2){
        // Closes the window of the previous pair before showing the source image of this pair.
        imp.close();
        imp = open.openImage(m.getImage(id1).getPath());
        imp.show();
        MyPolygon2D pol1 = new MyPolygon2D(m.getRegionFromImage(id1,0).getShape());
        MyPolygon2D pol2 = new MyPolygon2D(m.getRegionFromImage(id2,0).getShape());

        // Here each correspondence supplies both the start point and the full displacement to its
        // target point.
        if(type_corr==2){
            ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(pol1, pol2);
            xpoints = new double[corrs.size()];
            ypoints = new double[corrs.size()];
            xmov = new double[corrs.size()];
            ymov = new double[corrs.size()];
            for(int i=0;i<xpoints.length;i++){
                Point2D pt = corrs.get(i).p_s;
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();
                xmov[i] = corrs.get(i).p_t.getX()-pt.getX();
                ymov[i] = corrs.get(i).p_t.getY()-pt.getY();                
            }
        }
        else if(type_corr==1){
            //Detect feature points on both polygons, with distance limits derived
            //from the average edge length, and match them to get vertex correspondences
            double avg = pol1.getPerimeter()/pol1.nVertexs();
            // The distance limits scale with the polygon's average edge length. For example,
            // perimeter 400 with 20 vertices gives avg 20, so the limits are about 6.67 and 26.
            FeaturePointDetector fpd = new FeaturePointDetector(160,20,(avg/3),1.3*avg);
            pol1.CalculateFeaturePoints(fpd);
            // Recomputed so pol2 gets limits on its own scale rather than pol1's.
            avg = pol2.getPerimeter()/pol2.nVertexs();
            fpd = new FeaturePointDetector(160,20,(avg/3),1.3*avg);
            pol2.CalculateFeaturePoints(fpd);
            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1,pol2,0.3,0.3,0.4,1);//Correspondences between features
            vp = new VPCalculator(p_corr.getVertexCorrespondences(2));
            
            // Sized by the correspondence result, which need not match the vertex count of either
            // polygon.
            xpoints = new double[vp.getNvertex()];
            ypoints = new double[vp.getNvertex()];
            for(int i=0;i<xpoints.length;i++){
                Point2D pt = vp.getVertex(i);
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();
            }
        }
        else{
            //Uses the turning algorithm to find a first pair of corresponding points
            Correspondence corr = TurningCorrespondence.firstCorrespondence(pol1, pol2);            
            double avg = pol1.getPerimeter()/pol1.nVertexs();
            FeaturePointDetector fpd = new FeaturePointDetector(160,20,(avg/3),1.3*avg);
            pol1.CalculateFeaturePoints(fpd);
            avg = pol2.getPerimeter()/pol2.nVertexs();
            fpd = new FeaturePointDetector(160,20,(avg/3),1.3*avg);
            pol2.CalculateFeaturePoints(fpd);
            
            //Inserts the corresponding points as feature points right after the preceding
            //feature point, so the correspondences start from them
            int fp_pol1 = pol1.addFeaturePointAtIndex(new FeaturePoint2D(corr.p_s.getX(),corr.p_s.getY()),pol1.getPreviousFeaturePoint(corr.p_s)+1);
            int fp_pol2 = pol2.addFeaturePointAtIndex(new FeaturePoint2D(corr.p_t.getX(),corr.p_t.getY()),pol2.getPreviousFeaturePoint(corr.p_t)+1);
            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1,pol2,0.3,0.3,0.4,1);//Correspondences between features
            // Unlike type 1, the correspondences are anchored at the turning pair fp_pol1/fp_pol2.
            vp = new VPCalculator(p_corr.getVertexCorrespondences(fp_pol1,fp_pol2,2));
            xpoints = new double[vp.getNvertex()];
            ypoints = new double[vp.getNvertex()];
            for(int i=0;i<xpoints.length;i++){
                Point2D pt = vp.getVertex(i);
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();
            }
        }
        //Shows the outline of the initial polygon
        imp.setRoi(new PolygonRoi(pol1,Roi.POLYLINE),true);
    }
    
}
