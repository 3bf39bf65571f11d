/*
 * Animates a linear morph between the first region outlines of consecutive images in a
 * MotionImagesNew sequence, after lining up each pair by a rotation. Each of the three buttons
 * starts a background thread that walks adjacent image keys. For each pair with polygons on both
 * sides, the thread calls initGraphics, which picks the alignment angle from the selected radio
 * button, rotates the second polygon, computes vertex correspondences by one of three methods and
 * fills the shared fields xpoints, ypoints and either xmov/ymov or vp. The thread then draws
 * frames+1 interpolated polygons as an ROI on an ImageJ window, switching to the second image
 * halfway. While an animation thread is alive, further button clicks are ignored.
 */
package Results;

import thesis.segmentation.lorneNor.entities.MotionImagesNew;

import correspondences.MorphNoVPI;
import correspondences.UpdatePolygons;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.io.Opener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.morphing.vcp.turning.TurningCorrespondence;

/* Este component es creó para mostrar el reultado del algrito co-deformator, luego de aplicar el algoritmo de rotacción, y el algoritmo de 
 * correspondencias se muetra la morfing lineal*/
public class ResultsRotation extends JFrame{
    private MotionImagesNew m;
    /**
     * Number of interpolation steps per image pair. The loops run i from 0 to frames inclusive, so
     * 1001 polygons are drawn; the value also sets the sleep per frame and the halfway frame (500)
     * where the image changes.
     */
    private int frames=1000;
    /**
     * Image window shared between the click handlers, initGraphics and the animation thread.
     * initGraphics closes it and replaces it with the first image of each pair, and the thread
     * later swaps its pixels and ROI.
     */
    private ImagePlus imp;
    /**
     * Start vertex coordinates of the morph, written by initGraphics for every pair and read by
     * the animation loop; their length sets how many vertices each frame polygon has.
     */
    private double[] xpoints;
    private double[] ypoints;
    /**
     * Per-vertex displacement to the target, filled only for correspondence type 2 (no VPI); the
     * other types take their displacements from vp instead.
     */
    private double[] xmov;
    private double[] ymov;
    private final int durationInSecs = 15; // Duration for the animation, in seconds
    private Opener open;
    /**
     * Vertex-path calculator built by initGraphics for types 1 and 3 with the negated alignment
     * angle; the Basic and Turning loops read vertex movements and the rotation from it.
     */
    VPCalculator vp;
    /**
     * Alignment angle chosen in initGraphics by the selected method. pol2 is rotated by it before
     * correspondences are computed, and the no VPI loop rotates by its opposite.
     */
    double angle;    
    //variables de la Interface Gráfica
    private JRadioButton ang_icp;
    private JButton basic;
    private ButtonGroup buttonGroup1;
    private JLabel jLabel1;
    private JRadioButton jRadioButton3;
    private JSeparator jSeparator1;
    private JButton noVPI;
    private JRadioButton pca_icp;
    private JButton tuning;
    private JRadioButton turning_icp;
    /**
     * Current animation thread. The handlers check isAlive so that a second animation cannot start
     * and overwrite the shared fields above while one is drawing.
     */
    private Thread anim;
    
    /**
     * Builds the controls and shows the frame at once; no animation runs until a button is
     * pressed.
     */
    public ResultsRotation(MotionImagesNew m) {
       this.m=m;
       initComponents();
       setVisible(true);
    }
    
   
/**
 * Creates three buttons, each bound to one correspondence type, and three grouped radio buttons
 * that choose how the alignment angle is computed, with PCA+ICP preselected. GroupLayout places
 * the radios in a row above a separator and the buttons below.
 */
private void initComponents() {

        jRadioButton3 = new JRadioButton();
        buttonGroup1 = new ButtonGroup();
        basic = new JButton();
        noVPI = new JButton();
        tuning = new JButton();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        ang_icp = new JRadioButton();
        pca_icp = new JRadioButton();
        turning_icp = new JRadioButton();

        jRadioButton3.setText("jRadioButton1");

        // Closing this window ends the whole application, not only this frame.
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        basic.setText("Basic");
        basic.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                basicActionPerformed(evt);
            }
        });

        noVPI.setText("no VPI");
        noVPI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noVPIActionPerformed(evt);
            }
        });

        tuning.setText("Turning");
        tuning.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tuningActionPerformed(evt);
            }
        });

        jLabel1.setText("Angle");

        // The ButtonGroup keeps at most one angle method selected, and since PCA+ICP starts
        // selected, initGraphics always finds a choice in its if/else chain.
        buttonGroup1.add(ang_icp);
        ang_icp.setText("Angles+ICP");

        buttonGroup1.add(pca_icp);
        pca_icp.setSelected(true);
        pca_icp.setText("PCA+ICP");

        buttonGroup1.add(turning_icp);
        turning_icp.setText("Turning+ICP");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSeparator1))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(23, 23, 23)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pca_icp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(ang_icp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(turning_icp)
                        .addGap(0, 21, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(41, 41, 41)
                        .addComponent(basic)
                        .addGap(31, 31, 31)
                        .addComponent(noVPI)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tuning)
                        .addGap(31, 31, 31)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ang_icp)
                    .addComponent(pca_icp)
                    .addComponent(turning_icp))
                .addGap(11, 11, 11)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(basic, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                    .addComponent(noVPI, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tuning, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }
    

    /**
     * No VPI animation: correspondences come from MorphNoVPI as start/target point pairs, so each
     * vertex moves in a straight line by xmov/ymov.
     */
    private void noVPIActionPerformed(ActionEvent evt) {
        if(anim!=null && anim.isAlive()) return;
        // A fresh ImagePlus and Opener must exist before the thread starts, because initGraphics
        // first closes imp and then opens images through open.
        imp=new ImagePlus();
        open=new Opener();
        Thread th=anim=new Thread(new Runnable(){
            public void run(){
                int[] keys=m.getKeys();
                // Walks adjacent key pairs (keys[j], keys[j+1]). With n images there are n-1
                // pairs, and a pair is skipped when either image has no polygon.
                for(int j=0;j<m.numImages()-1;j++){
                    if(m.getNumPols(keys[j])>=1 && m.getNumPols(keys[j+1])>=1){
                        initGraphics(2,keys[j],keys[j+1]);
                        for(int i=0;i<=frames;i++){
                            MyPolygon2D p=new MyPolygon2D();
                            for(int vt=0;vt<xpoints.length;vt++){
                                // Linear interpolation truncated to int. With xpoints 10.0, xmov
                                // 5.0 and i=500, x = (int)(10 + 5/1000*500) = 12; at i=frames the
                                // full displacement is reached.
                                int x1=(int)(xpoints[vt]+(xmov[vt])/frames*i);
                                int y1=(int)(ypoints[vt]+(ymov[vt])/frames*i);
                                p.addPoint(x1, y1);
                            }
                            // The targets lie on the pre-rotated second polygon, so each frame is
                            // turned by the opposite of angle in i/frames steps, about that
                            // frame's own centroid.
                            p.rotate(-angle/frames*i, p.getCentroid());
                            // At frame 500 of 1000 the displayed image switches to the second
                            // image of the pair, so the morph spans both images.
                            if(i==frames/2){
                                ImagePlus tmp=open.openImage(m.getImage(keys[j+1]).getPath());
                                imp.setImage(tmp.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p,PolygonRoi.POLYGON),true);
                            try {
                                // 15 s times 1000 ms over 1000 frames gives 15 ms per frame in
                                // integer arithmetic; if frames exceeded 15000 this would round
                                // down to 0.
                                Thread.sleep(1000*durationInSecs/frames);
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
     * Basic animation (type 1): correspondences come from PolygonCorrespondences on detected
     * feature points and are turned into vertex paths by VPCalculator.
     */
    private void basicActionPerformed(ActionEvent evt) {
        if(anim!=null && anim.isAlive()) return;
        imp=new ImagePlus();
        open=new Opener();
        Thread th=anim=new Thread(new Runnable(){
            public void run(){
                int[] keys=m.getKeys();
                for(int j=0;j<m.numImages()-1;j++){
                    if(m.getNumPols(keys[j])>=1 && m.getNumPols(keys[j+1])>=1){
                        initGraphics(1,keys[j],keys[j+1]);
                        for(int i=0;i<=frames;i++){
                            MyPolygon2D p=new MyPolygon2D();
                            VPCalculator vp_local=vp;
                            for(int vt=0;vt<xpoints.length;vt++){
                                // Each vertex moves along the displacement vp gives for index vt;
                                // xpoints was sized from vp.getNvertex, so the indices match.
                                double[] mov=vp_local.getVertexMovement(vt);
                                int x=(int)(xpoints[vt]+(mov[0])/frames*i);
                                int y=(int)(ypoints[vt]+(mov[1])/frames*i);
                                p.addPoint(x, y);
                            }
                            // The rotation is read from vp rather than from the angle field; vp
                            // was built with -angle.
                            p.rotate((vp.getAngle()/frames)*i, p.getCentroid());
                            if(i==frames/2){
                                ImagePlus aux=open.openImage(m.getImage(keys[j+1]).getPath());
                                imp.setImage(aux.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p,PolygonRoi.POLYGON),true);
                            try {
                                Thread.sleep(1000*durationInSecs/frames);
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
     * Turning animation: uses the same drawing loop as Basic, but initGraphics type 3 seeds the
     * correspondences with a first match found by TurningCorrespondence.
     */
    private void tuningActionPerformed(ActionEvent evt) {
        if(anim!=null && anim.isAlive()) return;
        imp=new ImagePlus();
        open=new Opener();
        Thread th=anim=new Thread(new Runnable(){
            public void run(){
                int[] keys=m.getKeys();
                for(int j=0;j<m.numImages()-1;j++){
                    if(m.getNumPols(keys[j])>=1 && m.getNumPols(keys[j+1])>=1){
                        initGraphics(3,keys[j],keys[j+1]);
                        for(int i=0;i<=frames;i++){
                            MyPolygon2D p=new MyPolygon2D();
                            VPCalculator vp_local=vp;
                            for(int vt=0;vt<xpoints.length;vt++){
                                double[] mov=vp_local.getVertexMovement(vt);
                                int x=(int)(xpoints[vt]+(mov[0])/frames*i);
                                int y=(int)(ypoints[vt]+(mov[1])/frames*i);
                                p.addPoint(x, y);
                            }
                            p.rotate((vp.getAngle()/frames)*i, p.getCentroid());
                            if(i==frames/2){
                                ImagePlus aux=open.openImage(m.getImage(keys[j+1]).getPath());
                                imp.setImage(aux.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p,PolygonRoi.POLYGON),true);
                            try {
                                Thread.sleep(1000*durationInSecs/frames);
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
     * Prepares one image pair: it shows image id1, computes the alignment angle, and fills the
     * shared start points and either xmov/ymov (type 2) or vp (types 1 and 3); any other type
     * value is handled like type 3. It must run before the frame loop of the pair, and it needs
     * imp and open already set.
     */
    public void initGraphics(int type_corr,int id1,int id2){            
        // Closes the previous pair's window so that only one image window stays open during an
        // animation.
        imp.close();
        imp=open.openImage(m.getImage(id1).getPath());
        imp.show();   
           
        //Creamos los polígonos
        MyPolygon2D pol1=new MyPolygon2D(m.getRegionFromImage(id1, 0).getShape());
        // Only region 0 of each image is used; the caller has already checked that both images
        // have at least one polygon.
        MyPolygon2D pol2=new MyPolygon2D(m.getRegionFromImage(id2, 0).getShape());
        // The method follows the radio buttons: PCA+ICP first, then Angles+ICP, otherwise
        // Turning+ICP.
        if(pca_icp.isSelected()){
            System.out.println("pca_");
            angle=UpdatePolygons.getMaximumAnglePCA_ICP(pol1, pol2);        
        }else{
            if(ang_icp.isSelected()){
                angle=UpdatePolygons.getMaximumAngleAngs_ICP(pol1, pol2);
                System.out.println("ang_");
            }else{
                angle=UpdatePolygons.getTurningAng_ICP(pol1, pol2);
            }
        }    
        // pol2 is rotated about its own centroid to line up with pol1, and every correspondence
        // method below works on this rotated copy.
        MyPolygon2D pol2_rotated=MyPolygon2D.rotate(angle, pol2.getCentroid(), pol2);  
        
        if(type_corr==2){ //algoritmo sin VP
            // Each correspondence pairs a point p_s on pol1 with a point p_t on the rotated pol2;
            // the start point and the difference vector are stored per index.
            ArrayList<Correspondence> corrs=MorphNoVPI.calcNewAlg(pol1,pol2_rotated);
            xpoints=new double[corrs.size()];
            ypoints=new double[xpoints.length];
            xmov=new double[xpoints.length];
            ymov=new double[xpoints.length];
            for(int i=0;i<xpoints.length;i++){
                Point2D pt=corrs.get(i).p_s;
                xpoints[i]=pt.getX();
                ypoints[i]=pt.getY();
                xmov[i]=corrs.get(i).p_t.getX()-pt.getX();
                ymov[i]=corrs.get(i).p_t.getY()-pt.getY();
            }
        }else if (type_corr==1){ // Algoritmo de borradura de VP
            // avg is the mean edge length, perimeter over vertex count. For example, a perimeter
            // of 300 with 30 vertices gives avg 10, so the detector's last two arguments are 10/3
            // ≈ 3.33 and 13.
            double avg=pol1.getPerimeter()/pol1.nVertexs();      
            FeaturePointDetector fpd=new FeaturePointDetector(160.0,(double)20.0,avg/(double)3,avg*1.3);
            pol1.CalculateFeaturePoints(fpd);
            avg=pol2_rotated.getPerimeter()/pol2_rotated.nVertexs();
            // The detector is rebuilt for the rotated polygon from that polygon's own mean edge
            // length.
            fpd=new FeaturePointDetector(160.0,(double)20.0,avg/(double)3,avg*1.3);
            pol2_rotated.CalculateFeaturePoints(fpd);
            PolygonCorrespondences p_corr=new PolygonCorrespondences(pol1,pol2_rotated,0.3,0.3,0.4,1); 
            // vp receives the opposite angle so that the drawing loop can rotate the morph back;
            // xpoints and ypoints then take vp's vertices.
            vp=new VPCalculator(p_corr.getVertexCorrespondences(2),-angle);
            xpoints=new double[vp.getNvertex()];
            ypoints=new double[xpoints.length];
            for(int i=0;i<xpoints.length;i++){
                Point2D pt=vp.getVertex(i);
                xpoints[i]=pt.getX();
                ypoints[i]=pt.getY();
            }
        } else {            
            //se calculan las correspondencias del algoritmo de turning
            Correspondence corr = TurningCorrespondence.firstCorrespondence(pol1, pol2_rotated);
            // Feature points are detected on both polygons before the turning match is inserted,
            // because getPreviousFeaturePoint needs them to find where the new point goes.
            double avg=pol1.getPerimeter()/pol1.nVertexs();
            FeaturePointDetector fpd=new FeaturePointDetector(160.0,(double)20.0,avg/(double)3,avg*1.3);
            pol1.CalculateFeaturePoints(fpd);
            avg=pol2_rotated.getPerimeter()/pol2_rotated.nVertexs();
            fpd=new FeaturePointDetector(160.0,(double)20.0,avg/(double)3,avg*1.3);
            pol2_rotated.CalculateFeaturePoints(fpd);
            //se agregan las correspondencias del algoritmo de turning
            int fp_pol1=pol1.addFeaturePointAtIndex(new FeaturePoint2D(corr.p_s.getX(),corr.p_s.getY()),pol1.getPreviousFeaturePoint(corr.p_s)+1);
            // The matched points are inserted right after the preceding feature point of each
            // polygon, and the returned indices anchor the correspondence search.
            int fp_pol2=pol2_rotated.addFeaturePointAtIndex(new FeaturePoint2D(corr.p_t.getX(),corr.p_t.getY()),pol2_rotated.getPreviousFeaturePoint(corr.p_t)+1);
            PolygonCorrespondences p_corr=new PolygonCorrespondences(pol1,pol2_rotated,0.3,0.3,0.4,1);
            // Builds the same vertex paths as type 1, but anchored at the inserted turning feature
            // points fp_pol1 and fp_pol2.
            vp=new VPCalculator(p_corr.getVertexCorrespondences(fp_pol1, fp_pol2,2),-angle);
            xpoints=new double[vp.getNvertex()];
            ypoints=new double[xpoints.length];
            for(int i=0;i<xpoints.length;i++){
                Point2D pt=vp.getVertex(i);
                xpoints[i]=pt.getX();
                ypoints[i]=pt.getY();
            }  
        }  
        //se grafica la segmentación inicial
        imp.setRoi(new PolygonRoi(pol1,PolygonRoi.POLYLINE),true);
    }
}
