/*
 * Swing control window that drives ImageJ to browse a sequence of images and segment polygon
 * regions on them, keeping each image and its regions in a MotionImages model. The File menu's
 * FileHandler loads one image, adds another, or loads a whole folder tree, attaching .pol polygon
 * files that share an image's numeric id. stateChanged(0) then enables the controls, and showImage
 * opens the image in one shared ImagePlus and draws the region picked on the polygon slider as a
 * ROI. Manual, automatic (wand) and fire modes let the user draw a ROI that a right click stores
 * as a region, while the add, move and remove radio buttons edit the current ROI through
 * mousePressed and mouseReleased. Semi-automatic segmentation walks forward from the current
 * image, re-running the wand with each previous region's thresholds and seed, and flags any result
 * whose area drifts by more than a sixth, after which SemiAutomaticPopup offers ways to go on.
 */
package obtatro;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.gui.PolygonRoi;
import ij.gui.Toolbar;
import ij.io.Opener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.ReducePolygon;
import thesis.segmentation.lorneNor.entities.ThresholdWindow;

/**
 * Class that represents the view where the segmentation process occur
 */
public class EditPolygon extends javax.swing.JFrame implements MouseWheelListener, MouseListener{
	
	//--------------------Menu Shortcut Values--------------------
	
	private final static int kControlN = java.awt.event.KeyEvent.VK_N;    //ctrl-n
	private final static int kControlO = java.awt.event.KeyEvent.VK_O;    //ctrl-o
	private final static int kControlA = java.awt.event.KeyEvent.VK_A;    //ctrl-a
	/**
	 * Key for the Exit item's shortcut; the key code is W, as the trailing comment says.
	 */
	private final static int kControlX = java.awt.event.KeyEvent.VK_W;    //ctrl-w
	
	//--------------------Window Frame--------------------
	
	private JFrame loading;
	
	//--------------------Control Variables--------------------
	
	private JButton bSegManual;
	private JButton bSegAutomatic;
	private JButton bSaveFile;
	private JButton bApplyReduce;
	private JTextField bReduceValue;
	/**
	 * Selects the image shown; its range is kept at 0 to the model size minus one, and each change
	 * runs ImageChanger.
	 */
	private JSlider imageIdx;
	/**
	 * Selects the region of the current image to show and edit; each change runs PolygonChanger,
	 * which first writes the current ROI back into the region selected before.
	 */
	private JSlider polIdx;
	private JRadioButton bAddVertex;
	private JRadioButton bRemoveVertex;
	private JRadioButton bMoveVertex;
	/**
	 * Hidden member of the edit group; selecting it deselects the three edit buttons so no edit
	 * mode is visibly chosen.
	 */
	private JRadioButton bDefault;
	@SuppressWarnings("unused")
	private ButtonGroup bGroup;
	private JButton bApplyAutoSeg;
	
	private Toolbar toolBar;
	private Opener opener;
	/**
	 * The single ImageJ image window reused for every image; showImage creates it on first use and
	 * later only swaps its pixels.
	 */
	private ImagePlus imp;
	
	//--------------------MotionImages Model--------------------
	
	private MotionImages m;
	
	//--------------------Verification Variables--------------------
	
	private int editionOptions = -1; //options for edition
	/**
	 * Vertex picked by mousePressed, as coordinates and index into the ROI arrays; -1 means none
	 * picked, which mouseReleased checks before moving or inserting.
	 */
	private int oldX = -1, oldY = -1, oldIdx = -1;
	
	
	/**
	 * Region index that was selected before the last polygon slider change, so PolygonChanger
	 * knows which region the current ROI belongs to; -1 means nothing to save.
	 */
	private int prevVertexIdx = -1;
	private int prevImageIdx = -1;
	
	/**
	 * Half-size in pixels of the hit box around a press when picking a vertex; ImageChanger
	 * derives it from the image size and keeps it at least 1.
	 */
	private int rangeX = 1;
	private int rangeY = 1;
	
	/**
	 * Which segmentation mode is active; each mode's button sets its own flag and clears the
	 * others, and mouseClicked uses them to decide how a right click builds a region.
	 */
	private boolean segManActive = false, segAutoActive = false, segSemiAutoActive = false;
	
	/**
	 * Image point of the last left click in automatic mode, stored with the new region as the seed
	 * that semi-automatic segmentation hands to the wand.
	 */
	private int centerX;
	private int centerY;
	
	/**
	 * Vertex arrays of the current ROI, filled by printRoi and mousePressed and read by
	 * mouseReleased; the move edit writes the new position straight into them.
	 */
	private int x[] ; //aux x coords
	private int y[] ; //aux y coords
	
	/**
	 * Image point of the last left press; the remove edit uses it as one corner of its rectangle.
	 */
	private int imgX, imgY;
	
	private ThresholdWindow tW;
	
	/**
	 * Set by setImageIdx when semi-automatic segmentation hits an error, which stops the remaining
	 * loops of the Apply action; SemiAutomaticPopup clears it.
	 */
	private boolean changedIndex = false;
	
	//----------Fire-------------------
	
	@SuppressWarnings("unused")
	private int counter;
	@SuppressWarnings("unused")
	private boolean done = false;
	/**
	 * True while the fire box is ticked; automatic and semi-automatic outlines are then passed
	 * through fireSegmentation.
	 */
	private boolean fired = false;
	private JCheckBox isFire;
	
	/**
	 * Bounding box of the fire limit polygon; -1 means no limit drawn yet, which makes the next
	 * right click in fire mode record the limit instead of a region.
	 */
	private int fireMaxX = -1;
	private int fireMinX = -1;
	private int fireMinY = -1;
	private int fireMaxY = -1;
	
	/**
	 * Constructor that creates the window 
	 */
	public EditPolygon(){
		super();
		
		this.setTitle("Edit Polygon");
		// The look and feel is set before any component is built so the new components pick it up.
		start();
		initComponents();
		// Listeners are attached after initComponents because they reference the buttons it
		// creates.
		initListeners();
		
	}
	
	/**
	 * The main Method that calls the Edit Polygon Windows
	 * @param args
	 */

	public static void main(String[] args) {
		// initComponents makes the window visible, so constructing it is enough to start the
		// program.
		new EditPolygon();
	}
	
	/**
	 * Try to give a look and feel for the Windows
	 */
	
	private void start() {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            // A failure is only logged; the window still opens with the default look and feel.
            Logger.getLogger(EditPolygon.class.getName()).log(Level.SEVERE, null, ex);
        } 

    }
	
	/**
	 * Initialize all the Components that will be used on the Windows
	 */
	
	private void initComponents(){
		
		// ImageJ toolbar used to switch the active tool (polygon, wand, dropper) as modes change.
		this.toolBar = new Toolbar();
		this.opener = new Opener();
		
		int optSize = 400; 
		
		// Closing this window ends the whole program.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setVisible(true);
		setSize(optSize, optSize+100);
		
		this.setMinimumSize(new Dimension(optSize,optSize+100));
		this.setPreferredSize(new Dimension(optSize,optSize+100));
		this.setMaximumSize(new Dimension(optSize,optSize+100));
		this.setResizable(false);
		
		addMenu();

	    JPanel optPane = new JPanel();
	    optPane.setMinimumSize(new Dimension(optSize,optSize+100));
	    optPane.setPreferredSize(new Dimension(optSize,optSize+100));
	    optPane.setMaximumSize(new Dimension(optSize,optSize+100));
		   
		BoxLayout optLayout = new BoxLayout(optPane, BoxLayout.Y_AXIS);
		optPane.setLayout(optLayout);
		
		// All segmentation controls start disabled; stateChanged(0) and printRoi enable them once
		// an image or a region is loaded.
		isFire = new JCheckBox("is Fire");
		isFire.setEnabled(false);
		
		// Range 0..0 until images exist; FileHandler and ImageChanger widen it to the model size.
		imageIdx = new JSlider(0,0);
		imageIdx.addChangeListener (new ImageChanger());
		imageIdx.setMajorTickSpacing(5);
		imageIdx.setMinorTickSpacing(1);
		imageIdx.setPaintTicks(true);
		imageIdx.setPaintLabels(true);
		imageIdx.setEnabled(false);
		imageIdx.setMaximumSize(new Dimension(optSize, optSize));
		
		polIdx = new JSlider(0,0);
		polIdx.addChangeListener (new PolygonChanger());
		polIdx.setMajorTickSpacing(5);
		polIdx.setMinorTickSpacing(1);
		polIdx.setPaintTicks(true);
		polIdx.setPaintLabels(true);
		polIdx.setEnabled(false);
		polIdx.setMaximumSize(new Dimension(optSize, optSize));
		
		bSegManual = new JButton("Segmentacao Manual");
		bSegManual.setEnabled(false);
	
		bSegAutomatic = new JButton("Segmentacao Automatica");
		bSegAutomatic.setEnabled(false);
		
		
		bApplyAutoSeg = new JButton("Segmentacao Semi-Automatica");
		bApplyAutoSeg.setEnabled(false);
		
		// Default reduction value; Apply Reduce parses it as a double and passes it to
		// ReducePolygon.reduce.
		bReduceValue = new JTextField("2");
		bReduceValue.setMaximumSize(new Dimension(optSize-50,optSize));
		bApplyReduce = new JButton("Apply Reduce");
		bApplyReduce.setEnabled(false);
		
		bGroup = new ButtonGroup();
		
		bAddVertex = new JRadioButton("Add Vertex");
		bAddVertex.setSelected(false);
		bAddVertex.setEnabled(false);
		bAddVertex.setActionCommand("addV");
		
		bMoveVertex = new JRadioButton("Move Vertex");
		bMoveVertex.setSelected(false);
		bMoveVertex.setEnabled(false);
		bMoveVertex.setActionCommand("moveV");
		
		bRemoveVertex = new JRadioButton("Remove Vertex");
		bRemoveVertex.setSelected(false);
		bRemoveVertex.setEnabled(false);
		bRemoveVertex.setActionCommand("removeV");
		
		bDefault = new JRadioButton();
		bDefault.setSelected(true);
		bDefault.setVisible(false);
		bDefault.setActionCommand("def");

		
		// The group makes the edit buttons exclusive; mousePressed reads the selected button's
		// action command to pick the edit.
		bGroup.add(bRemoveVertex);
		bGroup.add(bMoveVertex);
		bGroup.add(bAddVertex);
		bGroup.add(bDefault);
		

		bSaveFile = new JButton("Save to File");
		bSaveFile.setEnabled(false);
		
		optPane.add(Box.createVerticalStrut(10));
		optPane.add(new JLabel("Image Index"));
		optPane.add(imageIdx);
		optPane.add(Box.createVerticalGlue());
		optPane.add(isFire);
		optPane.add(new JLabel("Polygons"));
		optPane.add(polIdx);
		optPane.add(Box.createVerticalGlue());
		optPane.add(this.bSegManual);
		optPane.add(this.bSegAutomatic);
		optPane.add(Box.createVerticalGlue());
		optPane.add(new JLabel("Reduce value"));
		optPane.add(bReduceValue);
		optPane.add(bApplyReduce);
		optPane.add(Box.createVerticalGlue());
		optPane.add(Box.createVerticalGlue());
		optPane.add(new JLabel("Edition"));
		optPane.add(bAddVertex);
		optPane.add(bMoveVertex);
		optPane.add(bRemoveVertex);
		optPane.add(Box.createVerticalGlue());
		optPane.add(bApplyAutoSeg);
		optPane.add(Box.createVerticalGlue());
		optPane.add(bSaveFile);
		optPane.add(Box.createVerticalStrut(10));
		

		BoxLayout layout = new BoxLayout(this.getContentPane(), BoxLayout.X_AXIS);

		getContentPane().setLayout(layout);
		getContentPane().add(Box.createHorizontalStrut(50));
		getContentPane().add(Box.createHorizontalGlue());
		getContentPane().add(optPane);
		
		prevVertexIdx = -1;
		pack();
	}
	
	/**
	 * Initialize the Listeners for the all Event Objects
	 */
	
	private void initListeners(){
		
		//---Manual Segmentation---

		bSegManual.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				try{
					// Entering manual mode clears any edit choice so a right click stores the
					// drawn polygon as a new region instead of replacing the selected one.
					bAddVertex.setEnabled(false);
					bRemoveVertex.setEnabled(false);
					bMoveVertex.setEnabled(false);
					bAddVertex.setSelected(false);
					bRemoveVertex.setSelected(false);
					bMoveVertex.setSelected(false);
					bDefault.setSelected(true);
					editionOptions = -1;
					segManActive = true;
					segAutoActive = false;
					segSemiAutoActive = false;
					toolBar.setTool("polygon");
				} catch (Exception ex){
					System.out.println("Erro no polygon");
				}
			}
		});
		
		
		//---Automatic Segmentation---
		
		bSegAutomatic.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				try{
					bAddVertex.setEnabled(false);
					bRemoveVertex.setEnabled(false);
					bMoveVertex.setEnabled(false);
					bAddVertex.setSelected(false);
					bRemoveVertex.setSelected(false);
					bMoveVertex.setSelected(false);
					editionOptions = -1;
					segAutoActive = true;
					segManActive = false;
					segSemiAutoActive = false;
					// Converts the active image to 32-bit, then opens the threshold window and
					// selects the wand; mouseClicked later reads the processor's thresholds and
					// the window's method and mode.
					IJ.run("32-bit");
					tW = new ThresholdWindow();
					toolBar.setTool("wand");
				} catch (Exception ex){
					System.out.println("Erro no Seg. auto");
				}
			}
		});
		
		//---Reduce Polygon---
		
		
		bApplyReduce.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				try{
					// Each region of the current image is reduced with the typed value and
					// replaced at the same index, keeping its thresholds, seed point, mode and
					// method and recording the value used.
					String red = bReduceValue.getText();
					System.out.println("red: " + red);
					Double d = Double.parseDouble(red);
					for(int i =0; i<m.getImage(imageIdx.getValue()).getRegions().size(); i++){
						Region r = m.getImage(imageIdx.getValue()).getRegions().get(i);
						MyPolygon2D p = new MyPolygon2D(r.getShape());
						if(d!= null){
							p = ReducePolygon.reduce(p,d);
							Region rNew = new Region(p,r.getMaxThreshold(),r.getMinThreshold(), r.getPosX(),r.getPosY(), r.getMode(),r.getMethod(), d);
							m.addRegion(imageIdx.getValue(), i, rNew);
						}
					// Refreshes the polygon slider range and redraws the selected region after
					// each replacement.
					stateChanged(1);
					}
				} catch (NullPointerException err){
					System.out.println("need reduceValue");
				}
			}
		});
		
		
		//---Save to file---
		
		bSaveFile.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Does nothing until a model has been loaded.
				if(m != null){
					loading.setVisible(true);
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
					int res = fc.showOpenDialog( null );
					File directory;
					if(res == JFileChooser.APPROVE_OPTION) {
					   directory = fc.getSelectedFile();
					   String folder = directory.getAbsolutePath();
					   // For every image, region j is written as Polygon_<id>_<j>.pol, the name
					   // pattern FileHandler reads back by taking the second '_' part as the image
					   // id.
					   for(int i=0; i < m.getSize();i++){
						   SingleImage value = m.getImage(i);
						   ArrayList<Region> rs = value.getRegions();
						   //Salvar Vertices
						   //Salvar nome Imagem
						   for(int j =0;j < rs.size(); j++){
							   Polygon p = rs.get(j).getShape();
							   MyPolygon2D.savePolygon2File(p, new File(folder, "Polygon_" + value.getId() + "_" + j + ".pol") );
						   }
						   
						   // Only images with regions are copied, named <id>_.<ext> from the text
						   // after the last dot of the source path; id 7 and a.jpg give 7_.jpg,
						   // which splits on '_' into exactly two parts with the id first, the
						   // form FileHandler recognises.
						   if(!rs.isEmpty()){
							   value.getImage().lastIndexOf('.');
							   String tmpf[] = value.getImage().split("\\.");
							   String imgName = value.getId() + "_." + tmpf[tmpf.length -1]; 
							   copyFile(value.getImage(),folder + File.separator + imgName);
						   }
						   
					   }
					 }
					loading.setVisible(false);
				}
			}
		});

		
		//--- Edit Vertex ---
		
		bAddVertex.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Choosing an edit mode drops any vertex picked earlier so the next press starts a
				// fresh pick.
				editionOptions = 1;
				oldX=-1;
				oldY=-1;
			}
		});
		
		bMoveVertex.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				editionOptions = 2;
				oldX=-1;
				oldY=-1;
			}
		});
		
		bRemoveVertex.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				editionOptions = 3;
				oldX=-1;
				oldY=-1;
			}
		});
		
		//---Em SemiAutoActive---
		
		bApplyAutoSeg.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// Regions are propagated forward: each later image gets regions traced from the
				// image before it, and every loop stops early once changedIndex is set by an
				// error.
				segSemiAutoActive = true;
				segAutoActive = false;
				segManActive = false;
				int imgIdx = imageIdx.getValue();
			
				// On the first image, propagation starts at image 1 only if image 0 already has
				// regions.
				if(imgIdx == 0){
					if (!m.getImage(imgIdx).getRegions().isEmpty()){
						for(int i= imgIdx + 1; i < m.getSize() && !changedIndex; i++){
							semiAutomaticSegmentation(i,i-1,m.getImage(i).getRegions().size());
						}
					}
				}
				else{
					// On a later image with no regions, propagation starts here, provided the
					// previous image has regions to copy from.
					if (m.getImage(imgIdx).getRegions().isEmpty()){
						if(!m.getImage(imgIdx - 1).getRegions().isEmpty()){
							for(int i= imgIdx; i < m.getSize() && !changedIndex; i++){
								semiAutomaticSegmentation(i,i-1,m.getImage(i).getRegions().size());
							}
						}
					}
					else{
						// On a later image that already has some regions, the missing ones are
						// first filled from the previous image, starting at the current region
						// count, until the counts match or an error sets changedIndex; then the
						// following images are processed.
						if(imgIdx < m.getSize()){
							SingleImage prevImage = m.getImage(imgIdx - 1); 
							SingleImage actualImage = m.getImage(imgIdx); 
							while(prevImage.getRegions().size() > actualImage.getRegions().size() && !changedIndex){
								semiAutomaticSegmentation(imgIdx,imgIdx-1,actualImage.getRegions().size());
								//add more regions to match
							}
							//continue
							for(int i= imgIdx + 1; i < m.getSize() && !changedIndex; i++){
								semiAutomaticSegmentation(i,i-1,m.getImage(i).getRegions().size());
							}
						}
					}
				}
				
				// The popup reports failure from changedIndex and is given the image the slider
				// shows, which setImageIdx has moved to the failing image when there was an error.
				try {
					new SemiAutomaticPopup(changedIndex,imageIdx.getValue());
				} catch (Exception ex) {
					Logger.getLogger(EditPolygon.class.getName()).log(Level.SEVERE, null, ex);
				}
				
			}
		});
		
		// Ticking fire clears every segmentation mode and selects the polygon tool so the next
		// right click records the fire limit box; unticking forgets the box.
		isFire.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){
					segAutoActive = false;
					segManActive = false;
					segSemiAutoActive = false;
					fired = true;
					toolBar.setTool("POLYGON");
				}
				else{
					fireMaxX = -1;
					fireMaxY = -1;
					fireMinX = -1;
					fireMinY = -1;
					fired = false;
				}
				
			}
		});

	}
	
	/**
	 * Shows image idx in the shared ImagePlus and, if it has regions, draws the one chosen by the
	 * polygon slider as the ROI; otherwise the ROI is removed. The first call opens the window,
	 * later calls swap the pixels into it behind a loading frame.
	 */
	@SuppressWarnings("static-access")
	private void showImage(int idx){
		
		SingleImage image = m.getImage(idx);
		
			if(imp == null){
				imp = opener.openImage(image.getImage());
				imp.setTitle(image.getImage());
				System.out.println("-" + image.getImage());
				imp.show();
			}
			else{
				loading = loadingFrame(image.getImage());
				imp.setImage (opener.openImage(image.getImage()).getImage());
				imp.setTitle(image.getImage());
				imp.show();
				loading.setVisible(false);
			}
		
			if(!image.getRegions().isEmpty()){
				if(!polIdx.isEnabled()){
					polIdx.setEnabled(true);
				}
				// Clamps the polygon slider to this image's region count before its value is used
				// to index the region list.
				polIdx.setMaximum(image.getRegions().size() - 1);
				Polygon polygon = image.getRegions().get(polIdx.getValue()).getShape();
				printRoi(polygon);
			}
			else{
				System.out.println("killRoi");
				imp.killRoi();
				imp.repaintWindow();
				
			}
			
			// register the mouse listeners on the canvas only once
			boolean wheel = false;
			// Only the wheel listeners are searched; the mouse listener is added in the same step,
			// so finding one means both are present.
			for (int i = 0; i < imp.getCanvas().getMouseWheelListeners().length; i++) {
				if(imp.getCanvas().getMouseWheelListeners()[i].equals(this))
					{
					wheel = true;
					break;
				}
			}
			if(!wheel){
				imp.getCanvas().addMouseListener(this);
				imp.getCanvas().addMouseWheelListener(this);
			}
			
			
		}
	
	/**
	 * Method that paints a Polygon on the imagePlus image
	 * @param p the Polygon
	 */
	private void printRoi(Polygon p){
		// Besides setting the ROI, a drawn region stores its vertex arrays, enables the reduce,
		// semi-automatic, edit and save controls, and switches ImageJ to the dropper tool.
		try{
			if(p != null){
				x = p.xpoints;
				y = p.ypoints;
				PolygonRoi roi = new PolygonRoi(x,y,p.npoints,PolygonRoi.POLYGON);
				imp.setRoi(roi, true);
				
				bApplyReduce.setEnabled(true);
				bApplyAutoSeg.setEnabled(true);
				
				bAddVertex.setEnabled(true);
				bMoveVertex.setEnabled(true);
				bRemoveVertex.setEnabled(true);
				
				bSaveFile.setEnabled(true);
				
				toolBar.setTool("dropper");
			}
		}catch(NullPointerException ex){
			System.err.println("error " + ex);
		}
	}

	/**
	 * ZoomIn and ZoomOut
	 */
	
	public void mouseWheelMoved(MouseWheelEvent e) {
	     
	     // Zoom centres on the cursor, or on the middle of the visible source rectangle when the
	     // cursor is off the image; image coordinates are converted to screen ones because zoomIn
	     // and zoomOut take screen positions.
	     Point loc = imp.getCanvas().getCursorLoc();
	     if (!imp.getCanvas().cursorOverImage()) {
	         Rectangle srcRect = imp.getCanvas().getSrcRect();
	        loc.x = srcRect.x + srcRect.width/2;
	        loc.y = srcRect.y + srcRect.height/2;
	     }
	     int x = imp.getCanvas().screenX(loc.x);
	     int y = imp.getCanvas().screenY(loc.y);
	     if(e.getWheelRotation() < 0) {
	        imp.getCanvas().zoomIn(x,y);
	        if(imp.getCanvas().getMagnification() <= 1.00){
	        	
	        	imp.repaintWindow();
	        }
	     }else if(e.getWheelRotation() > 0) {
	        imp.getCanvas().zoomOut(x,y);
	        if(imp.getCanvas().getMagnification() < 1.00){
	        	imp.repaintWindow();
	        }
	     }
	}
	
	/**
	 * mouseClicked creates the Polygon after the edition process
	 */
	
	public void mouseClicked(MouseEvent e) {
		// By default the target index equals the region count, so a new region is appended; the
		// edit branch replaces it with the selected region's index.
		int tempIdx = m.getImage(imageIdx.getValue()).getRegions().size();
	
		// In automatic mode a left click is recorded as the seed point later stored with the
		// region.
		if(segAutoActive && SwingUtilities.isLeftMouseButton(e)){
			centerX = imp.getCanvas().getCursorLoc().x;
			centerY = imp.getCanvas().getCursorLoc().y;
			System.out.println(e.getSource().toString());
		}
		
		// A right click with a ROI present commits it; the first matching branch below decides
		// what kind of region is built.
		if(SwingUtilities.isRightMouseButton(e) && imp.getRoi() != null){
			 
			Region r;
			// Edit mode comes first: the ROI replaces the selected region, which keeps its stored
			// thresholds, seed, mode, method and reduce value.
			if(bAddVertex.isSelected() | bRemoveVertex.isSelected() | bMoveVertex.isSelected()){
				tempIdx = polIdx.getValue();
				Region oldR = m.getImage(imageIdx.getValue()).getRegions().get(tempIdx);
				r = new Region(imp.getRoi().getPolygon(),oldR.getMaxThreshold(),oldR.getMinThreshold(), oldR.getPosX(),oldR.getPosY(),oldR.getMode(),oldR.getMethod(),oldR.getReduceValue());
			}else if(segAutoActive){
				// Automatic mode stores the thresholds currently set on the image's processor plus
				// the threshold window's method and mode, with a null reduce value.
				double maxT = imp.getChannelProcessor().getMaxThreshold();
				double minT = imp.getChannelProcessor().getMinThreshold();
				String method = tW.getMethod();
				int mode = tW.getMode();
				
				Polygon p = imp.getRoi().getPolygon();
				if(fired){
					p = fireSegmentation(p,imageIdx.getValue());
				}
				
				r = new Region(p,maxT,minT,centerX,centerY,mode,method,null);
			}
			else if(segManActive){
				// Manual regions get zero thresholds, seed -1,-1 and mode 1; semi-automatic
				// segmentation treats the negative seed as an error and copies such a region
				// unchanged.
				r = new Region(imp.getRoi().getPolygon(),0,0,-1,-1,1,"",null);
			}
			else if(fired && fireMaxX == -1){
				Polygon fireLimit = imp.getRoi().getPolygon();
				 
				int minPX = 0, maxPX = 0, minPY = 0, maxPY = 0;
				
				for(int i = 1; i < fireLimit.npoints; i++){
					if(fireLimit.xpoints[i] < fireLimit.xpoints[minPX]){
						minPX = i;
					}
					if(fireLimit.xpoints[i] > fireLimit.xpoints[maxPX]){
						maxPX = i;
					}
					if(fireLimit.ypoints[i] < fireLimit.ypoints[minPY]){
						minPY = i;
					}
					if(fireLimit.ypoints[i] > fireLimit.ypoints[maxPY]){
						maxPY = i;
					}
				}
				
				
				fireMaxX = fireLimit.xpoints[maxPX];
				fireMinY = fireLimit.ypoints[minPY];
				
				fireMaxY = fireLimit.ypoints[maxPY];
				fireMinX = fireLimit.xpoints[minPX];
				
				toolBar.setTool("dropper");
				showImage(imageIdx.getValue());
				
				return;
			}
			else{
				return;
			}
			 
			 // Stores the region at tempIdx, appending or replacing, then refreshes the slider and
			 // display and clears the picked vertex and the edit mode.
			 m.addRegion(imageIdx.getValue(),tempIdx, r);
			 
			 stateChanged(1);

			 oldIdx = oldX =oldY = -1;

			 bDefault.setSelected(true);
			 editionOptions = -1;
		}
	}

	/**
	 * Receives the press option executed by mouse. 
	 */
	
	public void mousePressed(MouseEvent e){
		
		// A left press with a ROI records the press point; for move and add it also picks the ROI
		// vertex nearest the press within the hit box.
		if(SwingUtilities.isLeftMouseButton(e) && imp.getRoi() != null){
			imgX = imp.getCanvas().getCursorLoc().x;
			imgY = imp.getCanvas().getCursorLoc().y;
			
			ButtonModel b = bGroup.getSelection();
			Polygon p = imp.getRoi().getPolygon();
			
			x = p.xpoints;
			y = p.ypoints;
			
			// Edits run only while the edit buttons are enabled, which printRoi does once a region
			// is shown.
			if(b != null && bAddVertex.isEnabled()){
			String s = b.getActionCommand();
				switch(s){
					case "moveV":
						editionOptions = 2;
						for(int i=0; i<x.length; i++){
							// A vertex qualifies when it lies within rangeX and rangeY of the
							// press on both axes; with both ranges 3 and a press at (100,100), a
							// vertex at (102,97) qualifies but (104,100) does not.
							if(x[i] >= imgX - rangeX && x[i] <= imgX + rangeX &&
									y[i] >= imgY - rangeY && y[i] <= imgY + rangeY){
								if(oldX == -1){
									oldX = x[i];
									oldY = y[i];
									oldIdx = i;
								}
								else{
									// Among qualifying vertices, a later one replaces the current
									// pick unless moreProx finds the current pick at least as
									// close.
									if(!moreProx(x[oldIdx],y[oldIdx],x[i],y[i],imgX,imgY)){
										oldX = x[i];
										oldY = y[i];
										oldIdx = i;
									}
								}
								
							}
						}
						if(oldX != -1){
							// Marks the picked vertex with a red dot painted into the image
							// pixels; the move and add edits reload the image from file on
							// release, which clears it.
							imp.getProcessor().setColor(Color.RED);
							imp.getProcessor().fillOval(oldX - rangeX/2, oldY - rangeY/2, rangeX, rangeY);
							imp.updateAndRepaintWindow();
						}
						break;
					case "addV":
						editionOptions = 1;
						for(int i=0; i<x.length; i++){
							if(x[i] >= imgX - rangeX && x[i] <= imgX + rangeX &&
									y[i] >= imgY - rangeY && y[i] <= imgY + rangeY){
								if(oldX == -1){
									oldX = x[i];
									oldY = y[i];
									oldIdx = i;
								}
								else{
									if(!moreProx(x[oldIdx],y[oldIdx],x[i],y[i],imgX,imgY)){
										oldX = x[i];
										oldY = y[i];
										oldIdx = i;
									}
								}
							}
						}
						if(oldX != -1){
							imp.getProcessor().setColor(Color.RED);
							imp.getProcessor().fillOval(oldX - rangeX/2, oldY - rangeY/2, rangeX, rangeY);
							imp.updateAndRepaintWindow();
						}
						break;
					case "removeV":
						editionOptions = 3;
						//the release position closes the removal rectangle
						break;
				}
			}
		}
	}
	
	/**
	 * Receives the release option executed by mouse. 
	 */
	
	public void mouseReleased(MouseEvent e){
		if(SwingUtilities.isLeftMouseButton(e) && imp.getRoi() != null){
			int imgX1 = imp.getCanvas().getCursorLoc().x;
			int imgY1 = imp.getCanvas().getCursorLoc().y;
			
			// Move: the picked vertex takes the release position, the image is reloaded to clear
			// the marker, and the ROI is rebuilt from the shared arrays.
			if(editionOptions == 2 && oldX != -1 && oldY != -1){
				x[oldIdx] = imgX1; 
				y[oldIdx] = imgY1;
				
				PolygonRoi p2 = new PolygonRoi(x,y,x.length,PolygonRoi.POLYGON);
						
				imp.setImage (opener.openImage(m.getImage(imageIdx.getValue()).getImage()).getImage());
				imp.show();
				imp.setRoi(p2, true);
			}
			else if(editionOptions == 1 && oldX != -1 && oldY != -1){
				// Add: copies the vertices into arrays one longer and inserts the release point
				// right after the picked vertex; vertices A, B, C with B picked and release point
				// P give A, B, P, C.
				int x1[] = new int[x.length + 1];
				int y1[] = new int[y.length + 1];
				
				int i=0;
				int j=0;
				
				while(i < x.length){
					x1[j] = x[i];
					y1[j] = y[i];				
					if(x[i] == oldX && y[i] == oldY){
						j++;
						x1[j] = imgX1;
						y1[j] = imgY1;
					}
					// Reached only when no vertex matched the picked coordinates, since an earlier
					// insertion keeps j one ahead of i; the press is then dropped and the ROI left
					// as it was.
					if(j == x.length -1 && i == x.length -1){
						oldX = oldY = oldIdx = -1;
						return;
					}
					i++;
					j++;
				}
				
				PolygonRoi p2 = new PolygonRoi(x1,y1,x.length + 1,PolygonRoi.POLYGON);
				
				imp.setImage (opener.openImage(m.getImage(imageIdx.getValue()).getImage()).getImage());
				imp.show();
				imp.setRoi(p2, true);
			}
			else if(editionOptions == 3){
				// Remove: keeps only vertices outside the rectangle spanned by press and release,
				// edges counting as inside. A press at (10,50) and release at (30,20) are ordered
				// to x 10..30 and y 20..50, so a vertex at (20,30) is removed and one at (35,30)
				// kept.
				ArrayList<Integer> x1 = new ArrayList<Integer>();
				ArrayList<Integer> y1 = new ArrayList<Integer>();
			
				// Swapping makes imgX and imgY the smaller corner; it overwrites the stored press
				// point.
				if(imgX > imgX1){
					int tmp = imgX;
					imgX = imgX1;
					imgX1 = tmp;
				}
				
				if(imgY > imgY1){
					int tmp = imgY;
					imgY = imgY1;
					imgY1 = tmp;
				}
				
				int i=0;
				int j=0;
				
				while(i < x.length){
					if(x[i] < imgX || x[i] > imgX1 || y[i] < imgY || y[i] > imgY1 ){
						x1.add(Integer.valueOf(x[i]));
						y1.add(Integer.valueOf(y[i]));
					}
					i++;
					j++;
				}
				
				int x2[] = new int[x1.size()];
				int y2[] = new int[y1.size()];
				
				for(int i1=0; i1<x2.length; i1++){
					x2[i1] = x1.get(i1).intValue();
					y2[i1] = y1.get(i1).intValue();
				}
						
				// The image is not reloaded here since the remove edit paints no marker.
				PolygonRoi p2 = new PolygonRoi(x2,y2,x2.length,PolygonRoi.POLYGON);
				imp.setRoi(p2, true);
			}
			
			// The pick is cleared after every left release, so each edit needs a new press.
			oldX = oldY = oldIdx = -1;
		}
	}
	
	
	/**
	 * Entering and leaving the canvas change nothing.
	 */
	public void mouseEntered(MouseEvent e){
	}
	
	public void mouseExited(MouseEvent e){
	}
	
	//---Menus---\\
	
	/**
	 * addMenu() create and adds menus to the window
	 */
	
	private void addMenu(){
		//--Construct File--
		Menu file = new Menu("File");
		// Each item gets its own FileHandler instance, which dispatches on the item's action
		// command, so imagePath is not shared between items.
		MenuItem fileNew = new MenuItem("New Image", new MenuShortcut(kControlN));  //cntrl-N open and show image
		fileNew.setActionCommand ("imageNew");
		fileNew.setEnabled (true);
		fileNew.addActionListener(new FileHandler());
		file.add(fileNew);
		
		MenuItem folderNew = new MenuItem("New Folder", new MenuShortcut(kControlO)); 
		folderNew.setActionCommand ("folderNew");
		folderNew.setEnabled (true);
		folderNew.addActionListener(new FileHandler());
		file.add(folderNew);
		
		MenuItem fileAdd = new MenuItem("Add Image", new MenuShortcut(kControlA)); 
		fileAdd.setActionCommand ("addImage");
		// Add Image stays disabled until stateChanged(0) enables menu 0, item 2, which is this
		// item, after a first load.
		fileAdd.setEnabled (false);
		fileAdd.addActionListener(new FileHandler());
		file.add(fileAdd);
		
		//--Exit--
		
		MenuItem fileExit = new MenuItem("Exit", new MenuShortcut(kControlX)); 
		fileExit.setActionCommand ("fileExit");
		fileExit.addActionListener(new FileHandler());
		file.add (fileExit);
		
		MenuBar menuBar = new MenuBar();
		menuBar.add (file);
		setMenuBar (menuBar);
	}
	
	
	
    //---File Handler---\\
	
	private class FileHandler extends WindowAdapter implements ActionListener{
		/**
		 * Path of the last chosen file or folder; folder loading overwrites it with each image
		 * path in turn.
		 */
		private String imagePath = "";
		
		/**
		 * Closing any window this adapter is registered on exits the program.
		 */
		public void windowClosing (WindowEvent e){
			
			System.exit(0);
			
		}
		
		/**
		 * Method that handles the Action Listeners activated on the File Handler Menus
		 * If "File Exit" is activated, the program will close all windows.
		 * If "File Close" is activated, it will close the ImagePlus image refered
		 * If "Image New" is activated, it will read the image and prepare for working
		 * the round polygon structure
		 * If "Folder New" is activated, it will read the folder and every image from theirs
		 * sub-folder and prepare everything for working with the round polygon structure.
		 */

		public void actionPerformed(ActionEvent e){
			
			// Commands are compared case-insensitively and tested one after another, each running
			// only its own block.
			if(e.getActionCommand ().equalsIgnoreCase("fileExit")){
				System.exit(0);
			}
			
			if(e.getActionCommand ().equalsIgnoreCase("fileClose")){
				
				imp.close();
			}
			
			if(e.getActionCommand ().equalsIgnoreCase("imageNew")){
				
			
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
				int res = fc.showOpenDialog( null );
				
				GenericDialog gd = new GenericDialog("New Image");
				
				// The five fields are read back by getNextString in the order they are added; the
				// date field defaults to today in yyyy-MM-dd form.
				gd.addStringField("Nome:", "");
				gd.addStringField("Latitude:", "0.0");
				gd.addStringField("Longitude", "0.0");
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String dt = dateFormat.format(date);
				gd.addStringField("Data", dt);
				gd.addStringField("Escala", "1");
				
				// The metadata dialog is shown only when a file was approved.
				if(res == JFileChooser.APPROVE_OPTION) gd.showDialog();
				if(gd.wasCanceled()){
					JOptionPane.showMessageDialog(null, "Nenhuma imagem foi carregada","Cancelado", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if(res == JFileChooser.APPROVE_OPTION) {
					// Loading a single image replaces the whole model.
					m = new MotionImages();
					int id = -1;
					ArrayList<Region> rs = new ArrayList<Region>();
					File file = fc.getSelectedFile ();
					this.imagePath = file.getAbsolutePath();
					System.out.println("Escolheu o arquivo: " + imagePath );
					//Procurar um arquivo/arquivos que sejam (cód)_8.pol (podendo jah ter rs polygonos)
					int idxName = imagePath.lastIndexOf(File.separator);
					if(idxName>=0){
						String[] sepStr = imagePath.substring(idxName + 1).split("_");
						if(sepStr.length == 2){
							try{
								id = Integer.parseInt(sepStr[0]);
								String imgFolder = this.imagePath.substring(0, idxName);
								File f = new File(imgFolder);
								 
								  // Every .pol file in the same folder whose second '_' part
								  // equals the id is loaded as a region with zero thresholds, seed
								  // -1,-1, mode -1 and reduce value 0, e.g. Polygon_12_0.pol for
								  // id 12; a non-integer second part ends the scan and resets the
								  // id to -1.
								  String[] names = f.list();
								  Arrays.sort(names);
								  for(int i = 0; i < names.length; i++){
								       File ff = new File(names[i]);
								       if(ff.getName().endsWith(".pol") || ff.getName().endsWith(".POL")){
								    	   String[] fName = ff.getName().split("_");
									       int polImgId = Integer.parseInt(fName[1]);
									       if(polImgId == id){
									    	   MyPolygon2D loaded = MyPolygon2D.readPolygon(new File(imgFolder, ff.getName()));
									    	   Region r = new Region(new Polygon(loaded.xpoints, loaded.ypoints, loaded.npoints),0,0,-1,-1,-1, "",0.0);
									    	   rs.add(r);
									       }
								       }
								  }
							}catch(NumberFormatException exc){
								id = -1;
								System.err.println("AKI");
							}
						}
					}
					// The loaded regions are attached through the same id handed to
					// addImageWithInfo.
					m.addImageWithInfo(imagePath,gd.getNextString(),gd.getNextString(),gd.getNextString(),gd.getNextString(),gd.getNextString(), id);
					m.addRegionsToImage(id, rs);
					imageIdx.setMaximum(0);
					imageIdx.setValue(0);
					// stateChanged(0) enables the controls and shows image 0; stateChanged(1)
					// follows only when regions were loaded, to size the polygon slider and enable
					// reduce and semi-automatic.
					stateChanged(0);
					if(rs.size() > 0){
						stateChanged(1);
					}
				}
				else{
				  System.out.println ( "Não selecionou nenhum arquivo." );
				}
				
			}
			
			// Adds one image to the existing model with id -1, so no .pol files are looked up, and
			// shows it as the last image; a file that ImageIO cannot decode is skipped.
			if(e.getActionCommand ().equalsIgnoreCase("addImage")){
				
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
				int res = fc.showOpenDialog( null );
				
				GenericDialog gd = new GenericDialog("New Folder");
				
				gd.addStringField("Nome:", "");
				gd.addStringField("Latitude:", "0.0");
				gd.addStringField("Longitude", "0.0");
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String dt = dateFormat.format(date);
				gd.addStringField("Data", dt);
				gd.addStringField("Escala", "1");
				
				if(res == JFileChooser.APPROVE_OPTION) gd.showDialog();
				if(gd.wasCanceled()){
					JOptionPane.showMessageDialog(null, "Nenhuma imagem foi carregada","Cancelado", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if(res == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile ();
					this.imagePath = file.getAbsolutePath();
					if(isImage(file)){
						System.out.println("Escolheu o arquivo: " + imagePath );
						m.addImageWithInfo(imagePath,gd.getNextString(),gd.getNextString(),gd.getNextString(),gd.getNextString(),gd.getNextString(), -1);
						imageIdx.setMaximum(m.getSize() - 1);
						imageIdx.setValue(m.getSize() - 1);
						showImage(m.getSize() - 1);
					}
				}
				else{
				  System.out.println ( "Não selecionou nenhum arquivo." );
				}		
			}
			
			// Loads every readable image under the chosen folder and its subfolders into a new
			// model, all sharing one set of dialog values.
			if(e.getActionCommand ().equalsIgnoreCase("folderNew")){

			
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
				int res = fc.showOpenDialog( null );
				
				GenericDialog gd = new GenericDialog("New Folder");
				
				gd.addStringField("Nome:", "");
				gd.addStringField("Latitude:", "0.0");
				gd.addStringField("Longitude", "0.0");
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String dt = dateFormat.format(date);
				gd.addStringField("Data", dt);
				gd.addStringField("Escala", "1");
				
				if(res == JFileChooser.APPROVE_OPTION) gd.showDialog();
				if(gd.wasCanceled()){
					JOptionPane.showMessageDialog(null, "Nenhuma imagem foi carregada","Cancelado", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if(res == JFileChooser.APPROVE_OPTION) {
					m = new MotionImages();
					int id = -1;
					File directory = fc.getSelectedFile ();
					this.imagePath = directory.getAbsolutePath();
					System.out.println("Escolheu o arquivo: " + imagePath );
					ArrayList<String> flist = fileList(directory.getAbsolutePath());
					
				    
					// The five values are read once because getNextString advances through the
					// fields, while every image needs the same values.
					String tmp[] = new String[5];
					for(int i =0; i < 5; i++){
						tmp[i] = gd.getNextString();
					}
					
					for(int i=0; i < flist.size(); i++){

						ArrayList<Region> rs = new ArrayList<Region>();
						// Id and region list are reset per image so a failed parse does not carry
						// the previous image's id or regions over.
						id = -1;
						System.out.println(flist.get(i));
						this.imagePath = flist.get(i);
						int idxName = imagePath.lastIndexOf(File.separator);
						if(idxName>=0){
							String[] sepStr = imagePath.substring(idxName + 1).split("_");
							if(sepStr.length == 2){
								try{
									id = Integer.parseInt(sepStr[0]);
									String imgFolder = this.imagePath.substring(0, idxName);
									File f = new File(imgFolder);
									 
									  String[] names = f.list();
									  Arrays.sort(names);
									  for(int j = 0; j < names.length; j++){
									       File ff = new File(names[j]);
									       if(ff.getName().endsWith(".pol") || ff.getName().endsWith(".POL")){
									    	   String[] fName = ff.getName().split("_");
										       int polImgId = Integer.parseInt(fName[1]);
										       if(polImgId == id){
										    	   MyPolygon2D loaded = MyPolygon2D.readPolygon(new File(imgFolder, ff.getName()));
										    	   Region r = new Region(new Polygon(loaded.xpoints, loaded.ypoints, loaded.npoints),0,0,-1,-1,-1, "",0.0);
										    	   rs.add(r);
										       }
									       }
									  }
			
								}catch(NumberFormatException exc){
									id = -1;
									System.err.println("AKI");
								}
								
							}
						}
						System.out.println(id);
						m.addImageWithInfo(imagePath,tmp[0],tmp[1],tmp[2],tmp[3],tmp[4], id);
						m.addRegionsToImage(id, rs);
					}
					imageIdx.setValue(0);
					imageIdx.setMaximum(flist.size() - 1);
					// Enables the controls and shows image 0 of the folder.
					stateChanged(0);
				}
				else{
				  System.out.println ( "Não selecionou nenhum arquivo." );
				}
			}
			
		}
	
    }
	
	/**
	 * Runs on every image slider change, including ones made in code: it re-derives the vertex hit
	 * box, resets the polygon slider and redisplays.
	 */
	private class ImageChanger implements ChangeListener{
		
		/**
		 * Method that handles the change of the image, updating the vertex ranges and
		 * the polygon slider, and then shows the image
		 */

		public void stateChanged(ChangeEvent e) {
			
				
			imageIdx.setMaximum(m.getSize()-1);

			// The hit box grows with image size: a 600 by 300 image gives rangeX 4 and rangeY 2,
			// and any dimension under 300 pixels gives 1 after integer division and the clamp.
			if ( (rangeX = m.getImage(imageIdx.getValue()).getWeigth()/150) < 1){
				rangeX = 1;
			}
			if ( (rangeY = m.getImage(imageIdx.getValue()).getHeigth()/150) < 1){
				rangeY = 1;
			}

			// Clearing prevVertexIdx stops PolygonChanger, fired by the slider reset below, from
			// saving the old image's ROI into a region of the new image.
			prevVertexIdx = -1;
			
			polIdx.setValue(0);
			if(!m.getImage(imageIdx.getValue()).getRegions().isEmpty()){
				
				polIdx.setMaximum(m.getImage(imageIdx.getValue()).getRegions().size() - 1);
			}
			else{
				// With no regions the maximum becomes 0.
				polIdx.setMaximum(m.getImage(imageIdx.getValue()).getRegions().size());
			}
			prevImageIdx = imageIdx.getValue();
			showImage(imageIdx.getValue());
			
		
		}
	}
	
	private class PolygonChanger implements ChangeListener{

		/**
		 * Method that handles the Change of the polygon in the image, saving the Roi from the 
		 * old polygon and then shows the new polygon.
		 */
		
		public void stateChanged(ChangeEvent e){
					
				// Outside the segmentation modes, the shown ROI is written back into the
				// previously selected region with that region's thresholds and settings, so vertex
				// edits survive switching polygons.
				if(!(segManActive | segAutoActive | segSemiAutoActive) && prevVertexIdx >= 0 && imp != null && imp.getRoi() != null){
					Region oldR = m.getImage(imageIdx.getValue()).getRegions().get(prevVertexIdx);
					Region r = new Region(imp.getRoi().getPolygon(),oldR.getMaxThreshold(),oldR.getMinThreshold(), oldR.getPosX(),oldR.getPosY(),oldR.getMode(),oldR.getMethod(),oldR.getReduceValue());
					m.addRegion(imageIdx.getValue(), prevVertexIdx, r);
				}
				
				prevVertexIdx = polIdx.getValue();
				
				showImage(imageIdx.getValue());

				// Showing a polygon ends manual and automatic mode; semi-automatic mode is left as
				// it is.
				segManActive = segAutoActive = false;

		}
	}
	
	/**
	 * Method that works on reading folders and subfolders, so they can add the information
	 * to the Model View of the program
	 * @param dirName the directory name that the program should open.
	 * @return An arraylist with the image file paths.
	 */
	
	public static ArrayList<String> fileList(String dirName){
		// Collects readable image files in sorted name order, descending into entries that fail
		// the file test; a path that is itself an image file yields just that path.
		ArrayList<String> fList = new ArrayList<String>();
		
		File f = new File(dirName);
	
		 
		if(f.isFile() && f.canRead()){
			if(isImage(f)){
				fList.add(dirName);
			}
			return fList;
		}
		
		  String[] names = f.list();
		  Arrays.sort(names);
		  for(int i = 0; i < names.length; i++){
		       File ff = new File(names[i]);
		       if(ff.isFile() && ff.canRead()){
		    	   if(isImage(ff)){
		    		   fList.add(dirName + File.separator + names[i]);
		    	   }
		       }
		       else{
		    	   fList.addAll(fileList(dirName + File.separator + names[i]));
		       }
		  }

		return fList;
		
	}
	
	/**
	 * Method that actives the next component state on the state (0 or 1)
	 * @param state the actual active component state on the the window program.
	 */
	
	private void stateChanged(int state){
		// State 0, after a load: enables Add Image, the image slider, the automatic and manual
		// buttons and fire, and shows the current image.
		if(state == 0){
			getMenuBar().getMenu(0).getItem(2).setEnabled(true);
			imageIdx.setEnabled(true);
			System.out.println(imageIdx.getValue());
			showImage(imageIdx.getValue());
			bSegAutomatic.setEnabled(true);
			bSegManual.setEnabled(true);
			isFire.setEnabled(true);
		}
		else if(state == 1){
			System.out.println(polIdx.getValue());
			if(!m.getImage(imageIdx.getValue()).getRegions().isEmpty()){
				polIdx.setMaximum(m.getImage(imageIdx.getValue()).getRegions().size() - 1);
				if(segManActive | segAutoActive | segSemiAutoActive){
					polIdx.setValue(m.getImage(imageIdx.getValue()).getRegions().size() - 1);//ultimo polygon
				}
				showImage(imageIdx.getValue());
			}
			bReduceValue.setEnabled(true);
			bApplyAutoSeg.setEnabled(true);
		}
	}
	
	/**
	 * Method that takes a weigth if it's more proximate or not of the corner.
	 * @param x1 x1 coord of the corner.
	 * @param y1 y1 coord of the corner.
	 * @param x2 x coord of the second point.
	 * @param y2 y coord of the second point.
	 * @param imgX x coord of the point.
	 * @param imgY y coord of the point.
	 * @return true if the first corner is more proximate then the second, false if not. 
	 */
	public static boolean moreProx(int x1, int y1, int x2, int y2, int imgX, int imgY){
		
		// A point no farther on both axes wins outright; otherwise Euclidean distances decide,
		// ties going to the first point. From (0,0), (3,1) against (2,2): tx 3 > 2 and ty 1 <= 2,
		// so distances √10 > √8 decide and it returns false.
		int tx1 = Math.abs(imgX - x1);
		int ty1 = Math.abs(imgY - y1);
		
		int tx2 = Math.abs(imgX - x2);
		int ty2 = Math.abs(imgY - y2);
		
		if(tx1 <= tx2){
			if(ty1 <= ty2){
				return true;
			}
			else{
				if(Math.sqrt(tx1*tx1 + ty1*ty1) <= Math.sqrt(tx2*tx2 + ty2*ty2)){
					return true;
				}
				else{
					return false;
				}
			}
		}
		else{
			if(ty1 > ty2){
				return false;
			}
			else{
				if(Math.sqrt(tx1*tx1 + ty1*ty1) > Math.sqrt(tx2*tx2 + ty2*ty2)){
					return false;
				}
				else{
					return true;
				}
			}
		}
	
	} 
	
	/**
	 * Process the fire segmentation 
	 * @param polygon the polygon from the analyzed fire
	 * @return A polygon that is a region that is separated by the fire limit.
	 */
	private Polygon fireSegmentation(Polygon polygon, int imgIdx){
		// Tentar achar a reta com inclinacao maior
		int idxMaxY = 0;
		// Finds the vertices with the largest and smallest y; the first index wins on ties.
		int idxMinY = 0;
		
		for(int i = 1; i < polygon.npoints; i++){
			if(polygon.ypoints[i] > polygon.ypoints[idxMaxY]){
				idxMaxY = i;
			}
			if(polygon.ypoints[i] < polygon.ypoints[idxMinY]){
				idxMinY = i;
			}
		}
		
		
		// Room for every input vertex plus the two corner points taken from the fire limit box.
		int xp[] = new int[polygon.npoints+2], yp[] = new int[polygon.npoints+2], size = 0;
		
		// idx is the vertex after the largest-y vertex, wrapping to 0 at the end; comparing their
		// x decides whether to walk the polygon forward or backward from the largest-y vertex to
		// the smallest-y one.
		int idx = idxMaxY + 1;
		if(idxMaxY == polygon.npoints - 1){
			idx = 0;
		}
		
		// Both branches start with the box's right edge, top then bottom, then copy the walked
		// vertices with x raised to at least fireMinX, then the smallest-y vertex.
		if(polygon.xpoints[idxMaxY] > polygon.xpoints[idx]){
			//min x primeiro max y depois
			xp[size] = fireMaxX;
			yp[size] = fireMinY;
			size++;
			xp[size] = fireMaxX;
			yp[size] = fireMaxY;
			size++;
			// The forward walk wraps from the end to index 0; if the target is index 0 the wrap
			// itself ends the walk.
			for(int j = idxMaxY; j != idxMinY; j++){
				if (j == polygon.npoints){
					if(idxMinY == 0){
						break;
					}
					j = 0;
				}
				int x = polygon.xpoints[j];
				if(x <fireMinX){
					x = fireMinX;
				}
				xp[size] = x;
				yp[size] = polygon.ypoints[j];
				size++;
			}
			int x = polygon.xpoints[idxMinY];
			if(x < fireMinX){
				x = fireMinX;
			}
			xp[size] = x;
			yp[size] = polygon.ypoints[idxMinY];
			size++;
		}
		else{
			//max x primeiro max y depois
			xp[size] = fireMaxX;
			yp[size] = fireMinY;
			size++;
			xp[size] = fireMaxX;
			yp[size] = fireMaxY;
			size++;
			// The backward walk wraps from -1 to the last index, stopping there if that is the
			// target.
			for(int j = idxMaxY; j != idxMinY; j--){
				if (j < 0){
					if(idxMinY == polygon.npoints - 1){
						break;
					}
					j = polygon.npoints-1;
				}
				int x = polygon.xpoints[j];
				if(x < fireMinX){
					x = fireMinX;
				}
				xp[size] = x;
				yp[size] = polygon.ypoints[j];
				size++;
			}
			int x = polygon.xpoints[idxMinY];
			if(x < fireMinX){
				x = fireMinX;
			}
			xp[size] = x;
			yp[size] = polygon.ypoints[idxMinY];
			size++;

		}
		
		// When the image already has a region, its first region and the new outline are cut and
		// joined into one polygon; otherwise the outline is returned with its last built point
		// left out by size-1.
		SingleImage img = m.getImage(imgIdx);
		if(!img.getRegions().isEmpty()){
			MyPolygon2D mP = new MyPolygon2D(img.getRegions().get(0).getShape());
			mP.verifyOrder();
			int y = -1;
			int other =0, min = 0;
			// In the existing region, y becomes the vertex at x fireMinX with the largest y, or
			// the leftmost other vertex if none lies on that x, and other the vertex at the box's
			// top-right corner; removePoints(other, y) is then applied.
			for(int i = 0; i< mP.npoints; i++){
				if(mP.xpoints[i] == fireMinX){
					if(y < 0){
						y = i;
					}
					else{
						if(mP.ypoints[i] > mP.ypoints[y]){
							y = i;
						}
					}
				}
				else if(mP.xpoints[i] == fireMaxX && mP.ypoints[i] == fireMinY){
					other = i;
				}else{ 
					if(mP.xpoints[i] < mP.xpoints[min]){
						min = i;
					}
				}
			}
			if(y < 0)y = min;
		
			
			Point2D tmp = new Point2D.Float((float) mP.xpoints[y], (float) mP.ypoints[y]);
			
			mP.removePoints(other,y);
			
			MyPolygon2D mP2 = new MyPolygon2D(new Polygon(xp,yp,size-1));
			mP2.verifyOrder();
			// The same search on the new outline picks the vertex at fireMinX with the smallest y
			// and the vertex at the box's bottom-right corner.
			int y1 = -1;
			int min1 = 0, other1 = 0;;
			for(int i = 0; i< mP2.npoints; i++){
				if(mP2.xpoints[i] == fireMinX){
					if(y1 < 0){
						y1 = i;
					}
					else{
						if(mP2.ypoints[i] < mP2.ypoints[y1]){
							y1 = i;
						}
					}
				}
				else if(mP2.xpoints[i] == fireMaxX && mP2.ypoints[i] == fireMaxY){
					other1 = i;
				}
				else{
					if(mP2.xpoints[i] < mP2.xpoints[min1]){
						min1 = i;
					}
				}
			}	
			if(y1 < 0)y1 = min1;
			Point2D tmp2 = new Point2D.Float((float) mP2.xpoints[y1], (float) mP2.ypoints[y1]);
			
			

			mP2.removePoints(y1, other1);
			
			Polygon res = new Polygon();
			
			// res takes the existing region's vertices from just after tmp round to tmp, then the
			// new outline's vertices from tmp2 round to the one before it.
			System.out.println(mP.getVertexID(tmp));
			for(int i = mP.getVertexID(tmp) + 1; i != mP.getVertexID(tmp); i++){
				if (i > mP.npoints - 1){
					if(mP.getVertexID(tmp) == 0){
						break;
					}
					i = 0;
				}
				res.addPoint(mP.xpoints[i], mP.ypoints[i]);
			}

			res.addPoint((int)tmp.getX(), (int)tmp.getY());
			

			int limit = mP2.getVertexID(tmp2)- 1;
			if(limit<0){
				limit = mP2.npoints - 1;
			}
			for(int i = mP2.getVertexID(tmp2); i != limit; i++){
				if (i > mP2.npoints - 1){
					if(limit == 0){
						break;
					}
					i = 0;
				}
				res.addPoint(mP2.xpoints[i], mP2.ypoints[i]);
			}

			res.addPoint(mP2.xpoints[limit], mP2.ypoints[limit]);
			

			return res;
			
		}
		return new Polygon(xp,yp,size-1);
	}
	
	/**
	 * Method that verify if a file is an image getting it as a buffered one
	 * @param ff The File that should be analyzed.
	 * @return The result if the File is an image or not.
	 */
	
	private static boolean isImage(File ff){
		// A file counts as an image when ImageIO can decode it; an unsupported format gives a null
		// image, and the getHeight call turns that into an exception and so false.
		try {
			BufferedImage img = ImageIO.read(ff);
			img.getHeight();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Method that has the window that will work as a loading image that should be displayed during
	 * the process
	 * @param imgName
	 * @return the Window frame
	 */
	
	private JFrame loadingFrame(String imgName){
		  // Builds and shows an indeterminate progress frame named after the image; callers hide
		  // it when done.
		  JFrame frame = new JFrame("Loading..." + imgName);
		
		    JProgressBar progressBar = new JProgressBar();
		    progressBar.setIndeterminate(true);
		    
		    JPanel contentPan = new JPanel();
		    contentPan.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		    contentPan.setLayout(new BorderLayout());
		    contentPan.add(new JLabel("Loading..." + imgName), BorderLayout.NORTH);
		    contentPan.add(progressBar, BorderLayout.CENTER);
		    
		    frame.setContentPane(contentPan);
		    frame.pack();
		    frame.setLocationRelativeTo(null);
		    frame.setVisible(true);
		    
		    return frame;
	}
	
	/**
	 * Method that changes the actual image aLong with the polygon index.
	 * @param i the image to go
	 * @param v the index of one region
	 */
	
	public void setImageIdx(int i,int v){
		// The slider is changed only when needed, since ImageChanger resets the polygon slider;
		// setting changedIndex then halts the semi-automatic loops in the Apply action.
		if(imageIdx.getValue() != i){
			imageIdx.setValue(i);
		}
		
		System.out.println("setPol" + v);
		
		polIdx.setValue(v);
		
		// Draws region v directly, which also enables the edit controls.
		printRoi(m.getImage(i).getRegions().get(v).getShape());
		
		changedIndex = true;
		
	}
	
	/**
	 * Method that copies the content of the file to another
	 * @param inName the name of the file that should be copied
	 * @param outName the name of the copied file.
	 */
	
	public static void copyFile(String inName, String outName){
		// Copies byte by byte from inName to outName, overwriting outName; an IOException is
		// logged, not rethrown.
		FileOutputStream fout;
		try {
			try (FileInputStream fin = new FileInputStream(new File(inName))) {
				fout = new FileOutputStream(new File(outName));
				
				int c;
				while((c = fin.read()) != -1){
					fout.write(c);
				}
			}
		
		fout.close();
		} catch(IOException ex) {
			Logger.getLogger(EditPolygon.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	//---SemiAutomaticPopup---\\
	
	/**
	 * Class responsible for the frame that will appear if there is any problem on the
	 * semi-automatic process
	 */
	
	private class SemiAutomaticPopup extends JFrame{
	/**
	 * The constructor of this class, verifying the problems in a Polygon
	 * @param fail meaning that the process didn't execute properly
	 * @param cIidx index of the image in the imageIdx
	 */
		
	public SemiAutomaticPopup(boolean fail, int cIidx){
			
			super("Conclusion");
			// Clears changedIndex at once so the next Apply run starts unhindered; the fail
			// argument already holds its value.
			changedIndex = false;
			setLocationRelativeTo(imp.getWindow());

			if(fail){
				setTitle("Error occur");
			}
			else{
				setTitle("Success");
			}
			
			
			
			int optSize = 150;  
			
			setVisible(true);
			setSize(optSize+150, optSize);
			
			this.setMinimumSize(new Dimension(optSize+150,optSize));
			this.setPreferredSize(new Dimension(optSize+150,optSize));
			this.setMaximumSize(new Dimension(optSize+150,optSize));
			this.setResizable(false);
			
		    JPanel optPane = new JPanel();
		    JPanel butPane1 = new JPanel(new GridLayout(1,3));
		    optPane.setMinimumSize(new Dimension(optSize+150,optSize/3));
		    optPane.setPreferredSize(new Dimension(optSize+150,optSize/3));
		    optPane.setMaximumSize(new Dimension(optSize+150,optSize/3));
		    
		    butPane1.setMinimumSize(new Dimension(optSize+150,optSize/2));
		    butPane1.setPreferredSize(new Dimension(optSize+150,optSize/2));
		    butPane1.setMaximumSize(new Dimension(optSize+150,optSize/2));
			   
			BoxLayout optLayout = new BoxLayout(optPane, BoxLayout.Y_AXIS);
			optPane.setLayout(optLayout);
			optPane.add(Box.createVerticalStrut(10));
			
			JButton okB = new JButton("Ok");
			okB.setEnabled(true);
			
			JButton remImaB = new JButton("<html>Remove Image<p> & Continue</html>");
			remImaB.setEnabled(true);
			
			JButton remPolB = new JButton("<html>Modify <p>Polygon</html>");
			remPolB.setEnabled(true);
			
			JButton continueB = new JButton("<html>Ignore &<p>Continue</html> ");
			continueB.setEnabled(true);
			
			if(!fail){
				JLabel lab = new JLabel("Segmentation has concluded with success");
				optPane.add(lab);
				optPane.add(	okB);
				optPane.add(Box.createVerticalGlue());
				
				lab.setAlignmentX(Component.CENTER_ALIGNMENT);
				lab.setAlignmentY(Component.CENTER_ALIGNMENT);
				
				okB.setAlignmentX(Component.CENTER_ALIGNMENT);
				okB.setAlignmentY(Component.CENTER_ALIGNMENT);
			}
			else{
				// The polygon reported is the image's last region index.
				JLabel lab = new JLabel("Segmentation has detected problems on Polygon" + (m.getImage(cIidx).getRegions().size() - 1));
				optPane.add(lab);
				
				remImaB.setHorizontalAlignment(SwingConstants.LEFT);
				remPolB.setHorizontalAlignment(SwingConstants.LEFT);
				continueB.setHorizontalAlignment(SwingConstants.LEFT);
				
				butPane1.add(remImaB);
				butPane1.add(remPolB);
				butPane1.add(continueB);
				
				
				lab.setAlignmentX(Component.CENTER_ALIGNMENT);
				
			}
			
			BoxLayout layout = new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS);
			
			getContentPane().setLayout(layout);
			getContentPane().add(optPane);
			
			if(fail){
				getContentPane().add(butPane1);
			}
			
			pack();
			
			setAlwaysOnTop(true);
						
			// Ok selects image cIidx again, refreshes the slider range and leaves semi-automatic
			// mode.
			okB.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					imageIdx.setValue(cIidx);
					imageIdx.setMaximum(m.getSize() - 1);
					
					segSemiAutoActive = false;
					
					dispose();
				}
			});
			
			// Remove Image deletes image cIidx from the model, steps the slider back one and
			// reruns the Apply action from there.
			remImaB.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					m.remove(cIidx);
					imageIdx.setValue(cIidx - 1);
					imageIdx.setMaximum(m.getSize() - 1);
					dispose();
					segSemiAutoActive = false;
					bApplyAutoSeg.doClick();
				}
			});
			
			// Modify Polygon drops the image's last region and switches to automatic segmentation
			// so the user can redraw it; with no regions left the polygon slider is given -1.
			remPolB.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					m.getImage(cIidx).getRegions().remove(m.getImage(cIidx).getRegions().size() - 1);
					if(!m.getImage(cIidx).getRegions().isEmpty()){
						polIdx.setMaximum(m.getImage(cIidx).getRegions().size() - 1);
						polIdx.setValue(m.getImage(cIidx).getRegions().size() - 1);
					}
					else{
						polIdx.setMaximum(m.getImage(cIidx).getRegions().size());
						polIdx.setValue(-1);
					}
					dispose();
					segSemiAutoActive = false;
					bSegAutomatic.doClick();
				}
			});
			
			// Ignore and Continue keeps the flagged region and reruns the Apply action from the
			// image the slider now shows.
			continueB.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					changedIndex = false;
					dispose();
					bApplyAutoSeg.doClick();
				}
			});
		}
	
	}
	
	/**
	 * Fills image id with regions traced from image prevId, starting at region index polIdx: each
	 * previous region's thresholds are applied and the wand is run at its seed, then at the
	 * previous region's centre. A negative seed, a wand miss, or an area off by more than a sixth
	 * stores a fallback region, ends the loop and moves the view there.
	 */
	private void semiAutomaticSegmentation(int id, int prevId, int polIdx){
		Opener open = new Opener();
		//hack para ignorar ultima imagem
		if(id >= m.getSize())
			return;
		SingleImage actualImg = m.getImage(id);
		SingleImage prevImg = m.getImage(prevId);
		
		ImagePlus iplus = open.openImage(actualImg.getImage());
		iplus.show();
		
		// IJ.run and IJ.doWand act on the active image, which is the one just shown; it is
		// converted to 32-bit as automatic mode does.
		IJ.run("32-bit");
		
		int i;
		
		boolean error = false;
		
		for(i = polIdx; i < prevImg.getRegions().size(); i++){
			double prevArea = Math.abs(new MyPolygon2D(prevImg.getRegions().get(i).getShape()).getArea());
			Point2D prevCenter = new MyPolygon2D(prevImg.getRegions().get(i).getShape()).getCenter();
			
			Region prevR = prevImg.getRegions().get(i);
			
			// A negative seed x, which manual and loaded regions carry, counts as an error: the
			// previous shape is copied unchanged and the loop stops.
			if(prevR.getPosX() < 0){
				error = true;
				Region r = new Region(prevR.getShape(),prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
				actualImg.addR(i, r);
				break;
			}
			
			// The previous region's min and max threshold and mode are applied before the wand so
			// the new outline uses the same threshold.
			iplus.getProcessor().setThreshold(prevR.getMinThreshold(),prevR.getMaxThreshold(),prevR.getMode());
			IJ.doWand(prevR.getPosX(), prevR.getPosY());
			if(iplus.getRoi() != null){
				Polygon newP = iplus.getRoi().getPolygon();
				
				if(fired){
					newP = fireSegmentation(newP,id);
				}
				
				
				
				MyPolygon2D p = new MyPolygon2D(newP);
				p = ReducePolygon.reduceWithsimilarity(p);
				
				// Tolerance is a sixth of the previous area: for a previous area of 600 the new
				// area must lie within 500..700, so 720 retries from the previous centre.
				if(Math.abs(Math.abs(p.getArea()) - prevArea) > prevArea/6){
					IJ.doWand((int) prevCenter.getX(), (int)prevCenter.getY());
					if(iplus.getRoi() == null){
						error = true;
						Region r = new Region(prevR.getShape(),prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
						actualImg.addR(i, r);
						break;
					}
					newP = iplus.getRoi().getPolygon();
					
					if(fired){
						newP = fireSegmentation(newP,id);
					}
					
					p = new MyPolygon2D(newP);
					p = ReducePolygon.reduceWithsimilarity(p);
					
					// If the retry is still out of tolerance, its outline is stored anyway and
					// flagged as an error.
					if(Math.abs(Math.abs(p.getArea()) - prevArea) > prevArea/6){
						error = true;
						Region r = new Region(new Polygon(p.xpoints,p.ypoints,p.npoints),prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
						actualImg.addR(i, r);
						break;
					}
					Polygon pol = new Polygon(p.xpoints,p.ypoints,p.npoints);
					Region r = new Region(pol,prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
					actualImg.addR(i, r);
				}
				else{
					Polygon pol = new Polygon(p.xpoints,p.ypoints,p.npoints);
					Region r = new Region(pol,prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
					actualImg.addR(i, r);
				}
				
			}
			else{
				// When the seed gives no ROI, the previous region's centre is tried directly.
				IJ.doWand((int) prevCenter.getX(), (int)prevCenter.getY());
				if(iplus.getRoi() == null){
					error = true;
					Region r = new Region(prevR.getShape(),prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
					actualImg.addR(i, r);
					break;
				}
				
				Polygon newP = iplus.getRoi().getPolygon();
				
				if(fired){
					newP = fireSegmentation(newP,id);
				}
				
				MyPolygon2D p = new MyPolygon2D(newP);
				p = ReducePolygon.reduceWithsimilarity(p);
				
				if(Math.abs(Math.abs(p.getArea()) - prevArea) > prevArea/6){
					error = true;
					Region r = new Region(new Polygon(p.xpoints,p.ypoints,p.npoints),prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
					actualImg.addR(i, r);
					break;
				}
				
				Polygon pol = new Polygon(p.xpoints,p.ypoints,p.npoints);
				Region r = new Region(pol,prevR.getMaxThreshold(),prevR.getMinThreshold(),prevR.getPosX(),prevR.getPosY(),prevR.getMode(),prevR.getMethod(),prevR.getReduceValue());
				actualImg.addR(i, r);
			}
			
		}
		
			// The updated image is stored back at position id in the model.
			m.add(id, actualImg);
			System.out.println("end "+ actualImg.getImage() + id + " " + actualImg.getRegions().size());

		
		if(error){
			System.out.println("polygon " + i);
			// On error the view moves to region i of this image, which also sets changedIndex.
			setImageIdx(id, i);
		}
		
		// Closes the working ImagePlus and releases its memory; the editor's own window stays
		// open.
		iplus.close();
		iplus.flush();
		
	}

	
}
