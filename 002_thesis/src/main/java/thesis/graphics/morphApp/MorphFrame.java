/*
 * Provides a Swing window for building a morph between two polygons: each polygon is loaded from a
 * file or from a database table, optionally reduced, and given feature points. Feature-point
 * correspondences are then computed or edited by hand, previewed, and saved to the database as
 * moving points plus region units. The two drawing panels hold the current polygons in shape slot
 * 0, and every later step reads them back from there. The list fps_corr is the state shared by
 * correspondence editing, preview and saving, and any change to either polygon or its feature
 * points clears it. Buttons and menu items all route through actionPerformed by action command
 * string, and database work goes through the static DBConnection, so a connection must exist
 * before loading from, deleting in, or saving to the database.
 */
package thesis.graphics.morphApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import thesis.db.DBConnection;
import thesis.db.entities.MOVEMENT;
import thesis.db.entities.MPOINT;
import thesis.db.entities.MPOINTUNIT;
import thesis.db.entities.MREGIONUNIT;
import thesis.db.entities.MREGIONUNITTABLE;
import thesis.db.entities.SDO_GEOMETRY;
import thesis.db.entities.TIMEINTERVAL;
import thesis.db.queries.QuerySDOPolygonAt;
import thesis.db.queries.QueryTimeDuration;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsPanel;
import thesis.graphics.PrintableText;
import thesis.graphics.RegionFrame;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

/**
 * Main window of the morph application, and the listener for each of its own buttons and menu
 * items; it acts as both view and controller.
 */
public class MorphFrame extends JFrame implements ActionListener {

    /**
     * Each panel keeps its polygon as shape 0 and a caption as text 0. The other methods cast
     * getShape(0) to MyPolygon2D and treat null as "no polygon loaded".
     */
    private GraphicsPanel p1Drawer, p2Drawer;
    
    /**
     * Controls for polygon 1: load from file, load from database, and run feature-point detection
     * with the angle and distance limits below.
     */
    private JButton jbP1LfF, jbP1LfDB, jbP1calculateFPs;
    private JCheckBox cbP1;
    private JTextField tfP1FileName, tfP1TableName, tfP1IdFieldName, tfP1MovementFieldName, tfP1Id;
    private JTextField tfP1MinimumAngle, tfP1MaximumAngle, tfP1MinimumDistance, tfP1MaximumDistance;
    
    /**
     * Controls for polygon 2, mirroring the polygon 1 set field for field; the methods pick a set
     * by the polygon number 1 or 2.
     */
    private JButton jbP2LfF, jbP2LfDB, jbP2calculateFPs;
    private JCheckBox cbP2;
    private JTextField tfP2FileName, tfP2TableName, tfP2IdFieldName, tfP2MovementFieldName, tfP2Id;
    private JTextField tfP2MinimumAngle, tfP2MaximumAngle, tfP2MinimumDistance, tfP2MaximumDistance;
    
    /**
     * Correspondence tab controls. The combo boxes list feature-point indices of each polygon, and
     * the JList shows the current fps_corr entries.
     */
    private JButton jbAdd, jbRemove, jbCalc, jbView, jbSave;
    private JComboBox cbFpP1, cbFpP2;
    private JList jlCorrList;
    private PanelMorphPreview morphViewer;
    /**
     * Weight factors passed to PolygonCorrespondences by calcCorr; they are parsed as doubles only
     * when Calc is pressed.
     */
    private JTextField tfWFvariation, tfWFside, tfWFsize, tfWeightSim;
    
    private JMenuBar menu;
    private JMenu mFile; private JMenuItem miExit;
    private JMenu mDB; private JMenuItem miConnect; private JMenuItem miClose;
    private JMenu mMregion; private JMenuItem miDeleteRegion; private JMenuItem miViewRegion;
    
    /**
     * Current feature-point correspondences between polygon 1 (s_i) and polygon 2 (t_i). It is
     * replaced wholesale by calcCorr, edited by addCorr and removeCorr, and read by viewMorph and
     * saveMorph.
     */
    private List<Correspondence> fps_corr = new ArrayList<>();
    
    
    /**
     * Entry point: prints the installed look-and-feel names, then switches to the system look and
     * feel before the frame is built, so that every component is created with that look.
     */
    public static void main(String args[]) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
        for (UIManager.LookAndFeelInfo look : UIManager.getInstalledLookAndFeels()) {
            System.out.println("Theme name: " + look.getName());
        }
        javax.swing.UIManager.setLookAndFeel(
                javax.swing.UIManager.getSystemLookAndFeelClassName());
        new MorphFrame();
    }

    /**
     * Components must exist before initListeners runs, because it registers this frame on the
     * buttons and menu items that initComponents creates.
     */
    public MorphFrame() {
        super();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        initComponents();
        initListeners();
    }
    
    
    /**
     * Builds the whole window: a menu bar, a top row with the two drawing panels, and a bottom
     * tabbed pane with one tab per polygon plus a correspondence tab. The pack call at the end
     * sizes the frame to the preferred sizes, and it never shrinks below the 800 by 600 minimum.
     */
    private void initComponents() {
        setMinimumSize(new Dimension(800, 600));
        setVisible(true);
        
        mFile = new JMenu("File");
        miExit = new JMenuItem("Exit");
        mFile.add(miExit);
        
        mDB = new JMenu("DataBase");
            miConnect = new JMenuItem("Connect");
            miClose = new JMenuItem("Close Connection");
        mDB.add(miConnect);
        mDB.add(miClose);
        
        mMregion = new JMenu("MRegion");
            miDeleteRegion = new JMenuItem("Delete MRegion");
            miViewRegion = new JMenuItem("View Region");
        mMregion.add(miDeleteRegion);
        mMregion.add(miViewRegion);
        
        menu = new JMenuBar();
        menu.add(mFile);
        menu.add(mDB);
        menu.add(mMregion);
        setJMenuBar(menu);
        
        
        
        // Polygon 1 components. ---------------------------------------------------------------
            //------------- Polygon Loading Information ---------
            JLabel lblP1Title = new JLabel("Polygon");
            lblP1Title.setHorizontalAlignment(SwingConstants.CENTER);
            JPanel p1_1_1 = new JPanel(new GridLayout(1, 1));
            p1_1_1.add(lblP1Title);
            
            JLabel lblP1FileName = new JLabel("File name: ");
            // The default path is relative, so it resolves against the working directory of the
            // process; loadFromFile only checks that the file exists.
            tfP1FileName = new JTextField("Polygons\\ICE1_1.pol");
            JPanel p1_1_2 = new JPanel();
            p1_1_2.setLayout(new BoxLayout(p1_1_2, BoxLayout.LINE_AXIS));
            p1_1_2.add(lblP1FileName); p1_1_2.add(tfP1FileName);
            
            // When checked, a polygon loaded from file is passed through ReducePolygon.reduce with
            // a tolerance of 3.0. Database loads ignore this box.
            cbP1 = new JCheckBox("Reduce", true);
            jbP1LfF = new JButton("Load");
            JPanel p1_1_3 = new JPanel(new GridLayout(1, 2));
            p1_1_3.add(cbP1); p1_1_3.add(jbP1LfF);
            
            JLabel lblP1TableName = new JLabel("Table name: ");
            tfP1TableName = new JTextField("icebergs");
            JPanel p1_1_4 = new JPanel();
            p1_1_4.setLayout(new BoxLayout(p1_1_4, BoxLayout.LINE_AXIS));
            p1_1_4.add(lblP1TableName); p1_1_4.add(tfP1TableName);
            
            JLabel lblP1IdField = new JLabel("Id field name: ");
            tfP1IdFieldName = new JTextField("icebergid");
            JLabel lblP1MovementField = new JLabel("Movement field: ");
            tfP1MovementFieldName = new JTextField("icemovement");
            JPanel p1_1_5 = new JPanel();
            p1_1_5.setLayout(new BoxLayout(p1_1_5, BoxLayout.LINE_AXIS));
            p1_1_5.add(lblP1IdField); p1_1_5.add(tfP1IdFieldName);
            p1_1_5.add(lblP1MovementField); p1_1_5.add(tfP1MovementFieldName);
            
            JLabel lblP1IdValue = new JLabel("Polygon Id: ");
            // Parsed as a BigDecimal by loadFromDB; text that does not parse stops the load with
            // an "Invalid ID" message.
            tfP1Id = new JTextField("0");
            JPanel p1_1_6 = new JPanel();
            p1_1_6.setLayout(new BoxLayout(p1_1_6, BoxLayout.LINE_AXIS));
            p1_1_6.add(lblP1IdValue); p1_1_6.add(tfP1Id);
            jbP1LfDB = new JButton("Load from Data Base");
            JPanel p1_1_7 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            p1_1_7.add(jbP1LfDB);
            
            // Seven rows, one per sub-panel added below; if a row panel is added or removed, the
            // row count here must change with it.
            JPanel p1_1 = new JPanel(new GridLayout(7, 1, 0, 3));
            p1_1.setBorder(BorderFactory.createEtchedBorder());
            p1_1.add(p1_1_1); p1_1.add(p1_1_2); p1_1.add(p1_1_3); p1_1.add(p1_1_4);
            p1_1.add(p1_1_5); p1_1.add(p1_1_6);  p1_1.add(p1_1_7);
                
            
            //------------- Calculate Feature Points ---------
            JLabel lblFP1Title = new JLabel("Feature Points");
            lblFP1Title.setHorizontalAlignment(SwingConstants.CENTER);
            JPanel p1_2_1 = new JPanel(new GridLayout(1, 1));
            p1_2_1.add(lblFP1Title);
            
            JLabel lblP1MinimumAngle = new JLabel("Minimum Angle: ");
            // The default angle limits of 10 and 170 are passed to FeaturePointDetector. Both
            // distance fields start at 0 and are overwritten from the polygon's average edge
            // length on each load.
            tfP1MinimumAngle = new JTextField("10");
            JPanel p1_2_2 = new JPanel();
            p1_2_2.setLayout(new BoxLayout(p1_2_2, BoxLayout.LINE_AXIS));
            p1_2_2.add(lblP1MinimumAngle); p1_2_2.add(tfP1MinimumAngle);
            
            JLabel lblP1MaximumAngle = new JLabel("Maximum Angle: ");
            tfP1MaximumAngle = new JTextField("170");
            JPanel p1_2_3 = new JPanel();
            p1_2_3.setLayout(new BoxLayout(p1_2_3, BoxLayout.LINE_AXIS));
            p1_2_3.add(lblP1MaximumAngle); p1_2_3.add(tfP1MaximumAngle);
            
            JLabel lblP1MinimumDist = new JLabel("Minimum Distance: ");
            tfP1MinimumDistance = new JTextField("0");
            JPanel p1_2_4 = new JPanel();
            p1_2_4.setLayout(new BoxLayout(p1_2_4, BoxLayout.LINE_AXIS));
            p1_2_4.add(lblP1MinimumDist); p1_2_4.add(tfP1MinimumDistance);            
            
            JLabel lblP1MaximumDist = new JLabel("Maximum Distance: ");
            tfP1MaximumDistance = new JTextField("0");
            JPanel p1_2_5 = new JPanel();
            p1_2_5.setLayout(new BoxLayout(p1_2_5, BoxLayout.LINE_AXIS));
            p1_2_5.add(lblP1MaximumDist); p1_2_5.add(tfP1MaximumDistance);            
            
            
            jbP1calculateFPs = new JButton("Calculate Feature Points");
            JPanel p1_2_6 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            p1_2_6.add(jbP1calculateFPs);
            
            // Six rows: title, four parameter rows and the button row.
            JPanel p1_2 = new JPanel(new GridLayout(6, 1, 0, 3));
            p1_2.setBorder(BorderFactory.createEtchedBorder());
            p1_2.add(p1_2_1); p1_2.add(p1_2_2); p1_2.add(p1_2_3); p1_2.add(p1_2_4);
            p1_2.add(p1_2_5); p1_2.add(p1_2_6); 
            
        // Loading controls on the left, feature-point controls on the right, with a 3-pixel
        // horizontal gap.
        JPanel p1Panel = new JPanel(new GridLayout(1, 2, 3, 0));
        p1Panel.add(p1_1); p1Panel.add(p1_2);
        
        
        // Polygon 2 components. ---------------------------------------------------------------
            //------------- Polygon Loading Information ---------
            JLabel lblP2Title =  new JLabel("Polygon");
            lblP2Title.setHorizontalAlignment(SwingConstants.CENTER);
            JPanel p2_1_1 = new JPanel(new GridLayout(1, 1));
            p2_1_1.add(lblP2Title);

            JLabel lblP2FileName = new JLabel("File name: ");
            tfP2FileName = new JTextField("Polygons\\ICE1_3.pol");
            JPanel p2_1_2 = new JPanel();
            p2_1_2.setLayout(new BoxLayout(p2_1_2, BoxLayout.LINE_AXIS));
            p2_1_2.add(lblP2FileName); p2_1_2.add(tfP2FileName);

            cbP2 = new JCheckBox("Reduce", true);
            jbP2LfF = new JButton("Load");
            JPanel p2_1_3 = new JPanel(new GridLayout(1, 2));
            p2_1_3.add(cbP2); p2_1_3.add(jbP2LfF);

            JLabel lblP2TableName = new JLabel("Table name: ");
            tfP2TableName = new JTextField("icebergs");
            JPanel p2_1_4 = new JPanel();
            p2_1_4.setLayout(new BoxLayout(p2_1_4, BoxLayout.LINE_AXIS));
            p2_1_4.add(lblP2TableName); p2_1_4.add(tfP2TableName);

            JLabel lblP2IdField = new JLabel("Id field name: ");
            tfP2IdFieldName = new JTextField("icebergid");
            JLabel lblP2MovementField = new JLabel("Movement field: ");
            tfP2MovementFieldName = new JTextField("icemovement");
            JPanel p2_1_5 = new JPanel();
            p2_1_5.setLayout(new BoxLayout(p2_1_5, BoxLayout.LINE_AXIS));
            p2_1_5.add(lblP2IdField); p2_1_5.add(tfP2IdFieldName);
            p2_1_5.add(lblP2MovementField); p2_1_5.add(tfP2MovementFieldName);

            JLabel lblP2IdValue = new JLabel("Polygon Id: ");
            tfP2Id = new JTextField("0");
            JPanel p2_1_6 = new JPanel();
            p2_1_6.setLayout(new BoxLayout(p2_1_6, BoxLayout.LINE_AXIS));
            p2_1_6.add(lblP2IdValue); p2_1_6.add(tfP2Id);
            jbP2LfDB = new JButton("Load from Data Base");
            JPanel p2_1_7 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            p2_1_7.add(jbP2LfDB);

            JPanel p2_1 = new JPanel(new GridLayout(7, 1, 0, 3));
            p2_1.setBorder(BorderFactory.createEtchedBorder());
            p2_1.add(p2_1_1); p2_1.add(p2_1_2); p2_1.add(p2_1_3); p2_1.add(p2_1_4);
            p2_1.add(p2_1_5); p2_1.add(p2_1_6);  p2_1.add(p2_1_7);

            
            //------------- Calculate Feature Points ---------
            JLabel lblFP2Title = new JLabel("Feature Points");
            lblFP2Title.setHorizontalAlignment(SwingConstants.CENTER);
            JPanel p2_2_1 = new JPanel(new GridLayout(1, 1));
            p2_2_1.add(lblFP2Title);

            JLabel lblP2MinimumAngle = new JLabel("Minimum Angle: ");
            tfP2MinimumAngle = new JTextField("10");
            JPanel p2_2_2 = new JPanel();
            p2_2_2.setLayout(new BoxLayout(p2_2_2, BoxLayout.LINE_AXIS));
            p2_2_2.add(lblP2MinimumAngle); p2_2_2.add(tfP2MinimumAngle);

            JLabel lblP2MaximumAngle = new JLabel("Maximum Angle: ");
            tfP2MaximumAngle = new JTextField("170");
            JPanel p2_2_3 = new JPanel();
            p2_2_3.setLayout(new BoxLayout(p2_2_3, BoxLayout.LINE_AXIS));
            p2_2_3.add(lblP2MaximumAngle); p2_2_3.add(tfP2MaximumAngle);

            JLabel lblP2MinimumDist = new JLabel("Minimum Distance: ");
            tfP2MinimumDistance = new JTextField("0");
            JPanel p2_2_4 = new JPanel();
            p2_2_4.setLayout(new BoxLayout(p2_2_4, BoxLayout.LINE_AXIS));
            p2_2_4.add(lblP2MinimumDist); p2_2_4.add(tfP2MinimumDistance);            

            JLabel lblP2MaximumDist = new JLabel("Maximum Distance: ");
            tfP2MaximumDistance = new JTextField("0");
            JPanel p2_2_5 = new JPanel();
            p2_2_5.setLayout(new BoxLayout(p2_2_5, BoxLayout.LINE_AXIS));
            p2_2_5.add(lblP2MaximumDist); p2_2_5.add(tfP2MaximumDistance);            


            jbP2calculateFPs = new JButton("Calculate Feature Points");
            JPanel p2_2_6 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            p2_2_6.add(jbP2calculateFPs);

            JPanel p2_2 = new JPanel(new GridLayout(6, 1, 0, 3));
            p2_2.setBorder(BorderFactory.createEtchedBorder());
            p2_2.add(p2_2_1); p2_2.add(p2_2_2); p2_2.add(p2_2_3); p2_2.add(p2_2_4);
            p2_2.add(p2_2_5); p2_2.add(p2_2_6); 

        JPanel p2Panel = new JPanel(new GridLayout(1, 2, 3, 0));
        p2Panel.add(p2_1); p2Panel.add(p2_2);
        
        
        
        // jtabbedPane selects which area will be shown //
        JTabbedPane tbPane = new JTabbedPane(JTabbedPane.TOP);
        tbPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tbPane.addTab("Polygon 1", p1Panel);
        tbPane.addTab("Polygon 2", p2Panel);
        
        
        
        
        // Vertex Correspondence of Polygons. -------------------------------------------
        //-----------correspondence list and morph parameters -------
        jlCorrList = new JList();
        jlCorrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane morph1_1 = new JScrollPane(jlCorrList);
        
        
        // Weight Factor Variables //
        tfWFvariation = new JTextField((1.0/3.0) + "");
        JPanel morph1_2_1 = new JPanel();
        morph1_2_1.setLayout(new BoxLayout(morph1_2_1,BoxLayout.LINE_AXIS));
        morph1_2_1.add(new JLabel("Feature variation: "));
        morph1_2_1.add(tfWFvariation);
        tfWFside = new JTextField((1.0/3.0) + "");
        JPanel morph1_2_2 = new JPanel();
        morph1_2_2.setLayout(new BoxLayout(morph1_2_2,BoxLayout.LINE_AXIS));
        morph1_2_2.add(new JLabel("Feature side var.: "));
        morph1_2_2.add(tfWFside);
        tfWFsize = new JTextField((1.0/3.0) + "");
        JPanel morph1_2_3 = new JPanel();
        morph1_2_3.setLayout(new BoxLayout(morph1_2_3,BoxLayout.LINE_AXIS));
        morph1_2_3.add(new JLabel("Feature size: "));
        morph1_2_3.add(tfWFsize);
        tfWeightSim = new JTextField("1");
        JPanel morph1_2_4 = new JPanel();
        morph1_2_4.setLayout(new BoxLayout(morph1_2_4,BoxLayout.LINE_AXIS));
        morph1_2_4.add(new JLabel("W. Similarity: "));
        morph1_2_4.add(tfWeightSim);
        
        // Calc correspondence Button
        jbCalc = new JButton("Calc");
        // The empty label fills the left cell so that the Calc button sits in the right-hand
        // column.
        JPanel morph1_2_5 = new JPanel(new GridLayout(1, 2, 5, 5));
        morph1_2_5.add(new JLabel("")); morph1_2_5.add(jbCalc);
        
        // ComboxBox for manually correspondence selection
        JLabel p1 = new JLabel("Polygon 1: ");
        // Filled by updateFPsComboBox with index strings "0", "1", ...; addCorr parses the
        // selected item back to an int.
        cbFpP1 = new JComboBox();
        JPanel morph1_2_6 = new JPanel(); morph1_2_6.setLayout(new BoxLayout(morph1_2_6, BoxLayout.LINE_AXIS));
        morph1_2_6.add(p1); morph1_2_6.add(cbFpP1);
        JLabel p2 = new JLabel("Polygon 2: ");
        cbFpP2 = new JComboBox();
        JPanel morph1_2_7 = new JPanel(); morph1_2_7.setLayout(new BoxLayout(morph1_2_7, BoxLayout.LINE_AXIS));
        morph1_2_7.add(p2); morph1_2_7.add(cbFpP2);
        
        jbAdd = new JButton("Add");
        jbRemove = new JButton("Remove");
        JPanel morph1_2_8 = new JPanel(new GridLayout(1, 2, 5, 5));
        morph1_2_8.add(jbAdd); morph1_2_8.add(jbRemove);
        
        // View Morph and Save
        jbView = new JButton("View");
        jbSave = new JButton("Save");
        JPanel morph1_2_9 = new JPanel(new GridLayout(1, 2, 5, 5));
        morph1_2_9.add(jbView); morph1_2_9.add(jbSave);
        
        
        // GridLayout ignores the column count when the row count is non-zero, so these nine panels
        // fill 9 rows in a single column despite the 2 given here.
        JPanel morph1_2 = new JPanel(new GridLayout(9, 2, 3, 3));
        morph1_2.add(morph1_2_1);
        morph1_2.add(morph1_2_2);
        morph1_2.add(morph1_2_3);
        morph1_2.add(morph1_2_4);
        morph1_2.add(morph1_2_5);
        morph1_2.add(morph1_2_6);
        morph1_2.add(morph1_2_7);
        morph1_2.add(morph1_2_8);
        morph1_2.add(morph1_2_9);
        // The correspondence list on the left and the parameter column on the right.
        JPanel morph1 = new JPanel(new GridLayout(1, 2, 3, 3));
        morph1.add(morph1_1);
        morph1.add(morph1_2);
        
        // Morph Viewer //
        morphViewer = new PanelMorphPreview();
        

        JPanel vertexCorrPanel = new JPanel(new GridLayout(1, 2, 3, 0));
        vertexCorrPanel.add(morph1);
        vertexCorrPanel.add(morphViewer);
        tbPane.addTab("Vertex Correspondence", vertexCorrPanel);
        
        
        
        // Draw panels
        p1Drawer = new GraphicsPanel();
        p1Drawer.addText(0, new PrintableText("Polygon 1", Color.BLACK, 5, 15));
        p2Drawer = new GraphicsPanel();
        p2Drawer.addText(0, new PrintableText("Polygon 2", Color.BLACK, 5, 15));
        JPanel drawArea = new JPanel(new GridLayout(1, 2, 5, 0));
        drawArea.add(p1Drawer);
        drawArea.add(p2Drawer); 
        
        // Two equal rows: the drawing panels above and the tabbed controls below.
        getContentPane().setLayout(new GridLayout(2, 1, 0, 5));
        getContentPane().add(drawArea);
        getContentPane().add(tbPane);
        
        pack();
    }
    
    
    /**
     * Assigns each component its action command and registers this frame as the listener. The menu
     * items' commands are read back in actionPerformed through getActionCommand, while the button
     * commands are compared there as literals, so a change to a literal must be made in both
     * places.
     */
    private void initListeners() {
        miExit.setActionCommand("Exit");
        miExit.addActionListener(this);
        
        miConnect.setActionCommand("Connect");
        miConnect.addActionListener(this);
        
        miClose.setActionCommand("Close Connection");
        miClose.addActionListener(this);
        
        miDeleteRegion.setActionCommand("Delete Region");
        miDeleteRegion.addActionListener(this);
        miViewRegion.setActionCommand("View Region");
        miViewRegion.addActionListener(this);
        
        jbP1LfF.setActionCommand("P1LoadFromFile");
        jbP1LfF.addActionListener(this);
        jbP1LfDB.setActionCommand("P1LoadFromDB");
        jbP1LfDB.addActionListener(this);
        jbP1calculateFPs.setActionCommand("P1CalculateFPs");
        jbP1calculateFPs.addActionListener(this);
        
        jbP2LfF.setActionCommand("P2LoadFromFile");
        jbP2LfF.addActionListener(this);
        jbP2LfDB.setActionCommand("P2LoadFromDB");
        jbP2LfDB.addActionListener(this);
        jbP2calculateFPs.setActionCommand("P2CalculateFPs");
        jbP2calculateFPs.addActionListener(this);
        
        jbCalc.setActionCommand("MorphCalc");
        jbCalc.addActionListener(this);
        jbAdd.setActionCommand("MorphAdd");
        jbAdd.addActionListener(this);
        jbRemove.setActionCommand("MorphRemove");
        jbRemove.addActionListener(this);
        jbView.setActionCommand("MorphView");
        jbView.addActionListener(this);
        jbSave.setActionCommand("MorphSave");
        jbSave.addActionListener(this);
        
    }
    
    

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        System.out.println("Action: " + cmd);
        
        // Exit terminates the JVM directly, so no window-closing handling or connection cleanup
        // runs.
        if(cmd.equals(miExit.getActionCommand())) exit();
        
        // The root pane is passed as the dialog parent so that the connection dialog centres over
        // this frame.
        if(cmd.equals(miConnect.getActionCommand())) connectDB(rootPane);
        if(cmd.equals(miClose.getActionCommand())) DBConnection.closeConnection();
        
        if(cmd.equals(miDeleteRegion.getActionCommand())) deleteRegion();
        if(cmd.equals(miViewRegion.getActionCommand())) viewRegion();
        
        // The polygon number 1 or 2 selects which set of fields and which drawing panel the shared
        // handlers use.
        if(cmd.equals("P1LoadFromFile")) loadFromFile(1);
        if(cmd.equals("P2LoadFromFile")) loadFromFile(2);
        
        if(cmd.equals("P1LoadFromDB")) loadFromDB(1);
        if(cmd.equals("P2LoadFromDB")) loadFromDB(2);
        
        if(cmd.equals("P1CalculateFPs")) calcFPs(1);
        if(cmd.equals("P2CalculateFPs")) calcFPs(2);
        
        if(cmd.equals("MorphCalc")) calcCorr();
        if(cmd.equals("MorphAdd")) addCorr();
        if(cmd.equals("MorphRemove")) removeCorr();
        if(cmd.equals("MorphView")) viewMorph();
        if(cmd.equals("MorphSave")) saveMorph();
    }
    
    
    
    /**
     * Ends the process with status 0.
     */
    private void exit() {
        System.exit(0);
    }
    
    
    
    /**
     * Static and public so that other windows can open the same connection dialog with their own
     * parent. The dialog is prefilled from the current DBConnection settings when a host is
     * already set, otherwise with fixed defaults. A successful return still checks hasConnection,
     * because establishConnection can come back without a live connection.
     */
    public static void connectDB(Component parent) {
        try{
            JTextField tfHost, tfName, tfPort, tfUser, tfPass;
            
            // A non-empty host is taken to mean that a connection was configured before, so its
            // values are shown again for editing.
            if(!DBConnection.getHost().equals("")){
                tfHost = new JTextField(DBConnection.getHost(), 25); tfName = new JTextField(DBConnection.getDbName(), 25);
                tfPort = new JTextField(DBConnection.getPort() + "", 25);
                // A JPasswordField is used for the password so that its characters are masked in
                // the dialog.
                tfUser = new JTextField(DBConnection.getUserName(), 25); tfPass = new JPasswordField(DBConnection.getPassword(), 25);
            }else{
                tfHost = new JTextField("192.168.137.102", 25); tfName = new JTextField("test", 25);
                tfPort = new JTextField("1521", 25);
                tfUser = new JTextField("SYSTEM", 25); tfPass = new JPasswordField("<password>", 25);
            }
            JComponent[] inputs = new JComponent[] {
                                                        new JLabel("Host: "), tfHost,
                                                        new JLabel("DB name: "), tfName,
                                                        new JLabel("Port: "), tfPort,
                                                        new JLabel("User Name: "), tfUser,
                                                        new JLabel("Password: "), tfPass
                                                   };
            Object[] options = {"Connect"};
            // With the single "Connect" option, the dialog returns 0 when the button is pressed
            // and CLOSED_OPTION when the window is closed.
            int opt = JOptionPane.showOptionDialog(parent, inputs, "Data Base connection",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
            // Closing the dialog cancels without touching the current connection.
            if(opt == JOptionPane.CLOSED_OPTION) return ;
            try{
                // The port is parsed inside this inner try so that bad port text gets its own
                // message and return, separate from the SQL failures caught outside.
                DBConnection.establishConnection(tfHost.getText(), tfName.getText(), Integer.parseInt(tfPort.getText()), tfUser.getText(), tfPass.getText());
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(parent, "Error", "Invalid port Number", JOptionPane.ERROR_MESSAGE);
                return ;
            }
            if(!DBConnection.hasConnection()) JOptionPane.showMessageDialog(parent, "Error", "Error establishing connection to Database", JOptionPane.ERROR_MESSAGE);
        }catch(SQLException ex){
            JOptionPane.showMessageDialog(parent, "Error", "Error connecting to database", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    /**
     * @return true when there is a Data Base connection, else tells the user to establish it first
     */
    private boolean checkConnection() {
        try{
            if(DBConnection.hasConnection()) return true;
        }catch(SQLException ex){
        }
        JOptionPane.showMessageDialog(rootPane, "Establish Data Base connection first", "No DB connection", JOptionPane.INFORMATION_MESSAGE);
        return false;
    }
    
    /**
     * Deletes the row of a moving region after asking for the table, the id column and the id
     * value. The statement is committed immediately, and a zero update count is reported as
     * nothing deleted.
     */
    private void deleteRegion() {
        if(!checkConnection()) return ;
        
        JTextField tfTable, tfId, tfMPID;
        // The defaults are upper-case names, unlike the lower-case defaults in the polygon tabs.
        tfTable = new JTextField("ICEBERGS", 25); tfId = new JTextField("ICEBERGID", 25); tfMPID = new JTextField("0", 25);
        JComponent[] inputs = new JComponent[] {
                                                    new JLabel("Table Name: "), tfTable,
                                                    new JLabel("ID Field: "), tfId,
                                                    new JLabel("regionId: "), tfMPID,
                                               };
        Object[] op = {"Delete"};
        int opt = JOptionPane.showOptionDialog(rootPane, inputs, "Delete MRegion", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, op, op[0]);
        // Anything except pressing "Delete", including closing the dialog, cancels.
        if(opt!=JOptionPane.YES_OPTION) return;
        BigDecimal regionId;
        try{
            // Parsed as a BigDecimal so that ids are not limited to the int range; non-numeric
            // text ends with an error message.
            regionId = new BigDecimal(tfMPID.getText());
        }catch(NumberFormatException ex){
            JOptionPane.showMessageDialog(rootPane, "Invalid regionId", "Error", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        
        try{
            Connection conn = DBConnection.getConnection();
            Statement st = conn.createStatement();
            // The table and column names are inserted into the SQL text as typed. toPlainString
            // writes the id without an exponent, so input "1E+3" becomes 1000 in the statement.
            int count = st.executeUpdate("DELETE FROM " + tfTable.getText() + " WHERE " + tfId.getText() + " = " + regionId.toPlainString());
            st.close();
            // The commit runs only after executeUpdate succeeds; a SQLException skips it and shows
            // the driver's message.
            conn.commit();
            if(count==0) JOptionPane.showMessageDialog(rootPane, "No MRegion with regionId " + regionId, "Nothing deleted", JOptionPane.INFORMATION_MESSAGE);
        }catch(SQLException ex){
            JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Opens the separate region viewer, whose construction can fail with a SQLException that is
     * shown to the user.
     */
    private void viewRegion() {
        if(!checkConnection()) return ;
        try{
            new RegionFrame();
        }catch(SQLException ex){
            JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    
    
    
    /**
     * Loads the region's polygon at the last instant of its stored time span. It first queries the
     * time interval of the record, then the geometry at that interval's end date. On success it
     * sets the distance limits, replaces the drawn polygon and resets the feature-point lists and
     * correspondences, exactly as loadFromFile does.
     */
    private void loadFromDB(int polygon) {
        String tableName = "", ifField = "", movField = "";
        BigDecimal id = BigDecimal.ZERO;
        
        if(polygon==1){
            tableName = tfP1TableName.getText();
            ifField = tfP1IdFieldName.getText();
            movField = tfP1MovementFieldName.getText();
            try{
                id = new BigDecimal(tfP1Id.getText());
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(rootPane, "Invalid ID", "Error Loading Polygon", JOptionPane.ERROR_MESSAGE);
                return ;
            }
        }
        
        if(polygon==2){
            tableName = tfP2TableName.getText();
            ifField = tfP2IdFieldName.getText();
            movField = tfP2MovementFieldName.getText();
            try{
                id = new BigDecimal(tfP2Id.getText());
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(rootPane, "Invalid ID", "Error Loading Polygon", JOptionPane.ERROR_MESSAGE);
                return ;
            }
        }
        
        // The connection check comes after the id parse, so an invalid id is reported even without
        // a connection.
        try{
            if(!DBConnection.hasConnection()){
                JOptionPane.showMessageDialog(rootPane, "Establish Data Base connection first", "No DB connection", JOptionPane.INFORMATION_MESSAGE);
                return ;
            }
        }catch(SQLException ex){
            JOptionPane.showMessageDialog(rootPane, "Establish Data Base connection first", "No DB connection", JOptionPane.INFORMATION_MESSAGE);
            return ;
        }
        
        MyPolygon2D p = new MyPolygon2D();
        try{
            // The first query yields the record's TIMEINTERVAL; a null result means the record was
            // not found or has no movement, and the load stops.
            QueryTimeDuration qt = new QueryTimeDuration(tableName, ifField, movField, id);
            qt.execute(DBConnection.getConnection());
            TIMEINTERVAL time = qt.getResults();
            if(time == null){
                JOptionPane.showMessageDialog(rootPane, "No SDO_GEOMETRY returned", "No polygon", JOptionPane.INFORMATION_MESSAGE);
                return ;
            }
            
            // The geometry is requested at EndDate, so the loaded shape is the region as it is at
            // the end of its stored span.
            QuerySDOPolygonAt query = new QuerySDOPolygonAt(tableName, ifField, movField, id, time.EndDate);
            query.execute(DBConnection.getConnection());
            SDO_GEOMETRY geom = query.getResults();
            System.out.println("geom: " + (geom == null ? "null" : geom.toSQL()));
            // Both a Java null and a geometry whose SQL form is the text "NULL" count as no
            // polygon.
            if(geom == null || geom.toSQL().equals("NULL")){
                JOptionPane.showMessageDialog(rootPane, "No SDO_GEOMETRY returned", "No polygon", JOptionPane.INFORMATION_MESSAGE);
                return ;
            }
            // SQL errors are printed to the console only, with no dialog, and the drawn polygon
            // stays unchanged.
            p = new MyPolygon2D(geom.getPolygon());
        }catch(SQLException ex){
            ex.printStackTrace();
            return ;
        }
        
        if(polygon==1){
            // The average edge length is the perimeter over the vertex count. For example, a
            // perimeter of 120 with 12 vertices gives 10, so the minimum distance becomes 3.33 (10
            // / 3) and the maximum becomes 13.0 (10 × 1.3).
            double avgDist = p.getPerimeter() / p.nVertexs();
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            // DecimalFormat "#.##" rounds to two decimals using the default locale; the comma
            // replacement lets Double.valueOf parse output from locales that use a decimal comma,
            // such as "3,33".
            tfP1MinimumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist / 3.0).replace(',', '.')));
            tfP1MaximumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist * 1.3).replace(',', '.')));
        }
        
        if(polygon==2){
            double avgDist = p.getPerimeter() / p.nVertexs();
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            tfP2MinimumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist / 3.0).replace(',', '.')));
            tfP2MaximumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist * 1.3).replace(',', '.')));
        }
        
        // The old shape 0 is removed before the new one is added, and the panel is painted right
        // away through its current Graphics.
        if(polygon==1){
            p1Drawer.removeShape(0);
            p1Drawer.addShape(0, p);
            p1Drawer.paint(p1Drawer.getGraphics());
        }
        if(polygon==2){
            p2Drawer.removeShape(0);
            p2Drawer.addShape(0, p);
            p2Drawer.paint(p2Drawer.getGraphics());
        }
        
        // Feature-point indices refer to the old polygon, so the combo boxes are refilled and all
        // correspondences are dropped; updateCorrList also clears the preview.
        updateFPsComboBox();
        fps_corr.clear();
        updateCorrList();
    }

    /**
     * File counterpart of loadFromDB: it reads the polygon, optionally reduces it, then applies
     * the same distance defaults, redraw and reset of correspondences.
     */
    private void loadFromFile(int polygon) {
        String fileName = "";
        if(polygon == 1) fileName = tfP1FileName.getText();
        if(polygon == 2) fileName = tfP2FileName.getText();
        
        File f = new File(fileName);
        if(!f.exists()){
            JOptionPane.showMessageDialog(rootPane, "File does not exists", "Error Loading Polygon", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        MyPolygon2D p;
        // The existence check above only rules out a missing path; any read behaviour beyond that
        // belongs to MyPolygon2D.readPolygon.
        p = MyPolygon2D.readPolygon(f);
        // The reduction runs before the average edge length is taken, so the distance limits
        // reflect the reduced vertex count.
        if(polygon==1 && cbP1.isSelected()) p = ReducePolygon.reduce(p, 3.0);
        if(polygon==2 && cbP2.isSelected()) p = ReducePolygon.reduce(p, 3.0);
        
        if(polygon==1){ 
            // Same rule as the database load: min = avg / 3 and max = avg × 1.3, each rounded to
            // two decimals.
            double avgDist = p.getPerimeter() / p.nVertexs();
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            tfP1MinimumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist / 3.0).replace(',', '.')));
            tfP1MaximumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist * 1.3).replace(',', '.')));
        }
        
        if(polygon==2){
            double avgDist = p.getPerimeter() / p.nVertexs();
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            tfP2MinimumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist / 3.0).replace(',', '.')));
            tfP2MaximumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist * 1.3).replace(',', '.')));
        }
        
        if(polygon==1){
            p1Drawer.removeShape(0);
            p1Drawer.addShape(0, p);
            p1Drawer.paint(p1Drawer.getGraphics());
        }
        if(polygon==2){
            p2Drawer.removeShape(0);
            p2Drawer.addShape(0, p);
            p2Drawer.paint(p2Drawer.getGraphics());
        }
        
        updateFPsComboBox();
        fps_corr.clear();
        updateCorrList();
    }

    
    
    /**
     * Detects feature points on the polygon already drawn for the given number, using the four
     * limits from its tab. All parameters must parse before detection starts, and a missing
     * polygon is reported only after parsing.
     */
    private void calcFPs(int polygon) {
        MyPolygon2D p = null;
        // A polygon number other than 1 or 2 leaves p null and ends in the "No polygon loaded"
        // message.
        if(polygon == 1) p = (MyPolygon2D) p1Drawer.getShape(0);
        if(polygon == 2) p = (MyPolygon2D) p2Drawer.getShape(0);
        
        double maxAngle = 0;
        double minAngle = 0;
        double minDist = 0;
        double maxDist = 0;
        if(polygon==1){
            try {
                minAngle = Double.parseDouble(tfP1MinimumAngle.getText());
                maxAngle = Double.parseDouble(tfP1MaximumAngle.getText());
                minDist = Double.parseDouble(tfP1MinimumDistance.getText());
                maxDist = Double.parseDouble(tfP1MaximumDistance.getText());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(rootPane, "Invalid parameter", "Error calculating FPS", JOptionPane.ERROR_MESSAGE);
                return ;
            }
        }
        if(polygon==2){
            try {
                minAngle = Double.parseDouble(tfP2MinimumAngle.getText());
                maxAngle = Double.parseDouble(tfP2MaximumAngle.getText());
                minDist = Double.parseDouble(tfP2MinimumDistance.getText());
                maxDist = Double.parseDouble(tfP2MaximumDistance.getText());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(rootPane, "Invalid parameter", "Error calculating FPS", JOptionPane.ERROR_MESSAGE);
                return ;
            }
        }
        
        if(p!=null){
            // The constructor takes maximum angle first, then minimum angle, then the two
            // distances, which is not the order of the text fields, so keep this order when
            // editing.
            FeaturePointDetector fpd = new FeaturePointDetector(maxAngle, minAngle, minDist, maxDist);
            // Detection changes the polygon in place; the re-add and repaint below only refresh
            // the drawing so the new feature points appear.
            p.CalculateFeaturePoints(fpd);
            if(polygon == 1){ p1Drawer.removeShape(0); p1Drawer.addShape(0, p); p1Drawer.paint(p1Drawer.getGraphics()); }
            if(polygon == 2){ p2Drawer.removeShape(0); p2Drawer.addShape(0, p); p2Drawer.paint(p2Drawer.getGraphics());  }
            // The feature-point count may have changed, so the index lists are rebuilt and the old
            // correspondences are discarded.
            updateFPsComboBox();
            fps_corr.clear();
            updateCorrList();
        }else{
            JOptionPane.showMessageDialog(rootPane, "No polygon loaded", "Error calculating FPS", JOptionPane.ERROR_MESSAGE);
        }
    }

    
    /**
     * Computes correspondences automatically after asking for a non-negative skip count and
     * whether to fix a starting pair. It needs both polygons with at least one feature point each,
     * and the result replaces fps_corr.
     */
    private void calcCorr() {
        MyPolygon2D S = (MyPolygon2D) p1Drawer.getShape(0);
        MyPolygon2D T = (MyPolygon2D) p2Drawer.getShape(0);
        
        if(S==null || T==null){
            JOptionPane.showMessageDialog(rootPane, "Polygon missing", "Error calculating correspondences", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        
        if(S.getFeaturePoints().isEmpty()){
            JOptionPane.showMessageDialog(rootPane, "No feature points detected in Polygon 1", "Error calculating correspondences", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        
        if(T.getFeaturePoints().isEmpty()){
            JOptionPane.showMessageDialog(rootPane, "No feature points detected in Polygon 2", "Error calculating correspondences", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        
        int skips = 0;
        // Cancelling the input dialog returns null, and Integer.parseInt(null) throws
        // NumberFormatException, so cancel ends in the same "Invalid number of skips" message as
        // bad text or a negative count.
        String res = JOptionPane.showInputDialog(rootPane, "Number of skips: ", "Insert the number of skips", JOptionPane.QUESTION_MESSAGE);
        try{ skips = Integer.parseInt(res); if(skips<0) throw new NumberFormatException("skips < 0"); }
        catch(NumberFormatException ex){ JOptionPane.showMessageDialog(rootPane, "Invalid number of skips", "Error calculating Correspondences", JOptionPane.ERROR_MESSAGE); return ; }
        
        // YES means the user will give the first pair, NO lets PolygonCorrespondences choose, and
        // closing the dialog aborts.
        int option = JOptionPane.showConfirmDialog(rootPane, "Set initial correspondence?", "Error calculating Correspondences", JOptionPane.YES_NO_OPTION);
        if(option == JOptionPane.CLOSED_OPTION) return;
        
        // The list is cleared before the weights are parsed, so a weight parse failure leaves no
        // correspondences.
        fps_corr.clear(); updateCorrList();
        
        double wFvariation = 0, wFside = 0, wFsize = 0, weightSim = 0;
        
        try{
            wFvariation = Double.parseDouble(tfWFvariation.getText());
            wFside = Double.parseDouble(tfWFside.getText());
            wFsize = Double.parseDouble(tfWFsize.getText());
            weightSim = Double.parseDouble(tfWeightSim.getText());
        }catch(NumberFormatException ex){
            JOptionPane.showMessageDialog(rootPane, "Invalid parameter", "Error calculating Correspondences", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        
        // The four weights from the tab are passed in the order variation, side, size, similarity.
        PolygonCorrespondences p_corr = new PolygonCorrespondences(S, T, wFvariation, wFside, wFsize, weightSim);
        if(option==JOptionPane.YES_OPTION){
            
            JTextField fp1 = new JTextField();
            JTextField fp2 = new JTextField();
            JComponent[] inputs = new JComponent[] {
                                                        new JLabel("Polygon 1:"), fp1,
                                                        new JLabel("\nPolygon 2:"), fp2
                                                   };
            // A plain message dialog is used as a form, so the text fields are read whether the
            // user presses OK or closes it.
            JOptionPane.showMessageDialog(rootPane, inputs, "Set initial feature point correspondence", JOptionPane.PLAIN_MESSAGE);
            int fp1_id = 0, fp2_id = 0;
            try{
                fp1_id = Integer.parseInt(fp1.getText()); fp2_id = Integer.parseInt(fp2.getText());
                // Each id must be below its polygon's feature-point count; for example, with 5
                // feature points in polygon 1 the valid ids for fp1 are 0 to 4.
                if(fp1_id >= S.getFeaturePoints().size() || fp2_id >= T.getFeaturePoints().size() ) throw new NumberFormatException("Invalid fpId");
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(rootPane, "Invalid initial correspondence", "Error calculating Correspondences", JOptionPane.ERROR_MESSAGE);
                return ;
            }

            fps_corr = p_corr.getFeaturePointCorrespondences(fp1_id, fp2_id, skips);
        }else{
            // Without a starting pair, only the skip count guides the search.
            fps_corr = p_corr.getFeaturePointCorrespondences(skips);
        }
        
        updateCorrList();
    }
    
    /**
     * Adds one hand-picked pair from the two combo boxes. Each feature point of either polygon may
     * appear in at most one pair, so a new pair is refused if it shares either index with an
     * existing one.
     */
    private void addCorr() {
        int fp1 = 0, fp2 = 0;
        if(cbFpP1.getSelectedItem()==null || cbFpP2.getSelectedItem()==null){
            JOptionPane.showMessageDialog(rootPane, "No feature point", "Error adding correspondence", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        // The items are the index strings made by updateFPsComboBox, so they always parse as ints.
        fp1 = Integer.parseInt(cbFpP1.getSelectedItem().toString());
        fp2 = Integer.parseInt(cbFpP2.getSelectedItem().toString());
        
        Correspondence c = new Correspondence();
        c.s_i = fp1; c.t_i = fp2;
        
        // The pair is rejected if either side is already used; for example, with (2,5) present,
        // both (2,7) and (3,5) are refused.
        for(Correspondence cr : fps_corr){
            if(cr.s_i == fp1 || cr.t_i == fp2){
                JOptionPane.showMessageDialog(rootPane, "Correspondence with that feature points alradey exists", "Correspondence not added", JOptionPane.WARNING_MESSAGE);
                return ;
            }
        }
        
        fps_corr.add(c);
        fps_corr.sort(null); // keep the cyclic order the vertex correspondences walk
        updateCorrList();
    }
    
    /**
     * Removes the selected pair. The selection is the list's display text, so a Correspondence is
     * rebuilt from that string, and List.remove deletes the first element that equals it.
     */
    private void removeCorr() {
        Object obj = jlCorrList.getSelectedValue();
        if(obj==null) return ;
        // This depends on the string constructor producing an object equal to the stored one.
        Correspondence c = new Correspondence(obj.toString());
        fps_corr.remove(c);
        updateCorrList();
    }
    
    /**
     * Builds vertex correspondences from the current feature-point pairs and shows the morph in
     * the preview.
     */
    private void viewMorph() {
        MyPolygon2D S = (MyPolygon2D) p1Drawer.getShape(0);
        MyPolygon2D T = (MyPolygon2D) p2Drawer.getShape(0);
        
        if(S==null || T==null){
            JOptionPane.showMessageDialog(rootPane, "Polygon missing", "Error generating morph", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        if(fps_corr.isEmpty()){
            JOptionPane.showMessageDialog(rootPane, "No feature points correspondences", "Error generating morph", JOptionPane.ERROR_MESSAGE);
            return ;
        }
        
        // The weights are all zero here; only getVertexCorrespondences on the existing pairs is
        // used.
        PolygonCorrespondences p_corr = new PolygonCorrespondences(S, T, 0, 0, 0, 0);
        VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(fps_corr));
        // The preview spans a fixed 100-second interval, from 00:00:00 to 00:01:40 on one day;
        // only the length of this span matters for the preview timeline.
        morphViewer.setMorph(vp,
                TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 0),
                TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 1, 40));
    }

    /**
     * Saves the current morph as a moving region. Each vertex becomes a stored moving point, and
     * the region either gets new time units (new id) or has its open last unit replaced by the new
     * morph starting where the stored region ends (existing id). Any failure while inserting or
     * updating rolls back the connection.
     */
    private void saveMorph() {
        int option = JOptionPane.showConfirmDialog(rootPane, "Do you want to save the morphing sequence in data base?", "Save to DataBase", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Both an explicit No and closing the dialog cancel the save.
        if(option==JOptionPane.CLOSED_OPTION || option==JOptionPane.NO_OPTION) return ;
        
        try{
            if(!DBConnection.hasConnection()){
                JOptionPane.showMessageDialog(rootPane, "Establish Data Base connection first", "No DB connection", JOptionPane.INFORMATION_MESSAGE);
                return ;
            }
        }catch(SQLException ex){
            JOptionPane.showMessageDialog(rootPane, "Establish Data Base connection first", "No DB connection", JOptionPane.INFORMATION_MESSAGE);
            return ;
        }
        
        
        // The same connection serves the lookup, the inserts and the rollback, so the rollback
        // undoes only uncommitted work on it.
        Connection conn = DBConnection.getConnection();
        
        if(option==JOptionPane.YES_OPTION){ // save to DB
            JTextField tfTable, tfMov, tfId, tfMPID;
            tfTable = new JTextField("ICEBERGS", 25); tfMov = new JTextField("ICEMOVEMENT", 25);
            tfId = new JTextField("ICEBERGID", 25); tfMPID = new JTextField("0", 25);
            JComponent[] inputs = new JComponent[] {
                                                        new JLabel("Table Name: "), tfTable,
                                                        new JLabel("Movement Field: "), tfMov,
                                                        new JLabel("ID Field: "), tfId,
                                                        new JLabel("regionId: "), tfMPID,
                                                   };
            Object[] op = {"Save"};
            int opt = JOptionPane.showOptionDialog(rootPane, inputs, "Save morph", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, op, op[0]);
            if(opt!=JOptionPane.YES_OPTION) return;
            // The id field name is used for the lookup and the update; the insert of a new region
            // uses only the table name and id.
            String tbName =     tfTable.getText();
            String idField =    tfId.getText();
            String movField =   tfMov.getText();
            BigDecimal regionId;
            MREGIONUNITTABLE region;
            
            try{
                regionId = new BigDecimal(tfMPID.getText());
                region = null;
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(rootPane, "Invalid regionId", "Error", JOptionPane.ERROR_MESSAGE);
                return ;
            }
            // getMRegion returning null is what selects the new-region branch below; a SQL error
            // stops the save.
            try{
                region = MREGIONUNITTABLE.getMRegion(conn, tbName, idField, regionId, movField);
            }catch(SQLException ex){
                JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return ;
            }
            
            // Get Morph
            
            MyPolygon2D S = (MyPolygon2D) p1Drawer.getShape(0);
            MyPolygon2D T = (MyPolygon2D) p2Drawer.getShape(0);

            if(S==null || T==null){
                JOptionPane.showMessageDialog(rootPane, "Polygon missing", "Error generating morph", JOptionPane.ERROR_MESSAGE);
                return ;
            }
            if(fps_corr.isEmpty()){
                JOptionPane.showMessageDialog(rootPane, "No feature points correspondences", "Error generating morph", JOptionPane.ERROR_MESSAGE);
                return ;
            }

            // The vertex correspondences are built just as in viewMorph, so the saved morph
            // matches the preview.
            PolygonCorrespondences p_corr = new PolygonCorrespondences(S, T, 0, 0, 0, 0);
            VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(fps_corr));
            
            // For a new region the user supplies both ends of the morph interval.
            if(region==null){ // new Region
                region = new MREGIONUNITTABLE();
                
                Timestamp start, end;
                // readDate returns null on bad or out-of-range input, and each null ends the save
                // with "Invalid Date".
                start = readDate("TimeInterval - Start Date");
                if(start==null){
                    JOptionPane.showMessageDialog(rootPane, "Invalid Date", "Error", JOptionPane.ERROR_MESSAGE);
                    return ;
                }
                end = readDate("TimeInterval - End Date");
                if(end==null){
                    JOptionPane.showMessageDialog(rootPane, "Invalid Date", "Error", JOptionPane.ERROR_MESSAGE);
                    return ;
                }
                
                // The start must be strictly before the end; equal timestamps are refused.
                if(!start.before(end)){
                    JOptionPane.showMessageDialog(rootPane, "End date must be greater than Start date", "Error", JOptionPane.ERROR_MESSAGE);
                    return ;
                }

                try{
                    int nVertex = vp.getNvertex();
                    ArrayList<BigDecimal> mpIds = new ArrayList<>(nVertex);
                    // Each vertex i is inserted as its own moving point into "mpointtable", and
                    // its id is kept in vertex order so the region units list the vertices in the
                    // same order.
                    for(int i = 0; i < nVertex; i++){
                        MOVEMENT mov = new MOVEMENT();
                        // The first unit moves vertex i from its start position to its end
                        // position over start to end, as given by the VPCalculator.
                        mov.MOV.add(vp.getMPointUnit(i, start, end));
                        // The second unit keeps the vertex at its end position from end onwards,
                        // with z fixed at 0.
                        mov.MOV.add(new MPOINTUNIT(vp.getVertexEnd(i).getX(), vp.getVertexEnd(i).getY(), 0, end));
                        MPOINT mpoint = new MPOINT(mov);

                        mpIds.add(mpoint.insertInto(conn, "mpointtable"));
                    }

                    // The region gets two units over the same point ids: the morph interval, then
                    // an interval from end with a null end date, which the update branch later
                    // treats as the open last unit.
                    MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
                    MREGIONUNIT mruEnd = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);
                    region.MRUT.add(mru);
                    region.MRUT.add(mruEnd);
                    region.insertInto(conn, tbName, regionId);
                }catch(Exception ex){
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    try {
                        conn.rollback();
                    } catch (SQLException ex1) {
                        JOptionPane.showMessageDialog(rootPane, ex1.getMessage(), "RollBack Failled!", JOptionPane.ERROR_MESSAGE);
                    }
                    return ;
                }
                
            }else{ // update region
                // Reads the stored region's time span so the new morph starts exactly at its end.
                QueryTimeDuration qTime = new QueryTimeDuration(tbName, idField, movField, regionId);
                try{
                    qTime.execute(conn);
                }catch(SQLException ex){
                    JOptionPane.showMessageDialog(rootPane, "Error getting Start Date from DB", "Error", JOptionPane.ERROR_MESSAGE);
                    return ;
                }

                TIMEINTERVAL ti = qTime.getResults();
                System.out.println("TI:" + ti.toSQL());
                // The start is the stored EndDate, so only the end date is asked for.
                Timestamp start = ti.EndDate, end;
                end = readDate("TimeInterval - End Date");
                if(end==null){
                    JOptionPane.showMessageDialog(rootPane, "Invalid Date", "Error", JOptionPane.ERROR_MESSAGE);
                    return ;
                }
                
                // The new end must lie after the stored end date, otherwise nothing is written.
                if(!start.before(end)){
                    JOptionPane.showMessageDialog(rootPane, "End date must be greater than Start date", "Error", JOptionPane.ERROR_MESSAGE);
                    return ;
                }

                try{
                    int nVertex = vp.getNvertex();
                    ArrayList<BigDecimal> mpIds = new ArrayList<>(nVertex);
                    for(int i = 0; i < nVertex; i++){
                        MOVEMENT mov = new MOVEMENT();
                        mov.MOV.add(vp.getMPointUnit(i, start, end));
                        mov.MOV.add(new MPOINTUNIT(vp.getVertexEnd(i).getX(), vp.getVertexEnd(i).getY(), 0, end));
                        MPOINT mpoint = new MPOINT(mov);

                        mpIds.add(mpoint.insertInto(conn, "mpointtable"));
                    }

                    MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
                    MREGIONUNIT mruEnd = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);
                    
                    // replace the open-ended last unit with the new interval and a new open end
                    region.MRUT.remove(region.MRUT.size()-1);
                    region.MRUT.add(mru);
                    region.MRUT.add(mruEnd);
                    // The update uses the id and movement field names from the dialog to locate
                    // and rewrite the stored region.
                    region.update(conn, tbName, regionId, idField, movField);
                }catch(Exception ex){
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    try {
                        conn.rollback();
                    } catch (SQLException ex1) {
                        JOptionPane.showMessageDialog(rootPane, ex1.getMessage(), "RollBack Failled!", JOptionPane.ERROR_MESSAGE);
                    }
                    return ;
                }
                
            }
            
        }
        
    }
    

    
    /**
     * Rebuilds both index lists from scratch: polygon k with n feature points gets items "0" to
     * "n-1", and a panel without a polygon leaves its list empty.
     */
    private void updateFPsComboBox(){
        cbFpP1.removeAllItems();
        MyPolygon2D p = (MyPolygon2D) p1Drawer.getShape(0);
        if(p!=null){
            for(int i = 0; i < p.getFeaturePoints().size(); i++){
                cbFpP1.addItem(i + "");
            }
        }
        cbFpP2.removeAllItems();
        p = (MyPolygon2D) p2Drawer.getShape(0);
        if(p!=null){
            for(int i = 0; i < p.getFeaturePoints().size(); i++){
                cbFpP2.addItem(i + "");
            }
        }
    }
    
    /**
     * Refreshes the displayed list from fps_corr and clears the preview, since any change to the
     * pairs makes the shown morph stale.
     */
    private void updateCorrList(){
        Object[] listData = fps_corr.toArray();
        // Only the array copy is sorted for display; fps_corr itself keeps its own order.
        Arrays.sort(listData);
        jlCorrList.setListData(listData);
        morphViewer.setMorph(null, null, null);
    }
    
    
    /**
     * Asks for a date and time in separate fields, prefilled with defaults. It returns null when
     * any field is non-numeric or outside the checked bounds (hour 0–23, minute and second 0–59),
     * otherwise the timestamp built by TIMEINTERVAL.getTimeStamp.
     */
    private Timestamp readDate(String title){
        JPanel pMsg = new JPanel();
        BoxLayout layout = new BoxLayout(pMsg, BoxLayout.LINE_AXIS);
        pMsg.setLayout(layout);

        JTextField tfYear = new JTextField("2012", 4); pMsg.add(tfYear);
        pMsg.add(new JLabel("-"));
        JTextField tfMonth = new JTextField("04", 2); pMsg.add(tfMonth);
        pMsg.add(new JLabel("-"));
        JTextField tfDay = new JTextField("17", 2); pMsg.add(tfDay);
        pMsg.add(new JLabel("    "));
        JTextField tfHour = new JTextField("00", 2); pMsg.add(tfHour);
        pMsg.add(new JLabel(":"));
        JTextField tfMinute = new JTextField("00", 2); pMsg.add(tfMinute);
        pMsg.add(new JLabel(":"));
        JTextField tfSecond = new JTextField("00", 2); pMsg.add(tfSecond);

        // A message dialog is used as the form, so the values are read even if the user closes it;
        // callers treat a null result as invalid input.
        JOptionPane.showMessageDialog(rootPane, pMsg, title, JOptionPane.PLAIN_MESSAGE);
        
        int year;
        int month;
        int day;
        int hour;
        int min;
        int sec;
        try{
            // Each field is parsed and checked in turn, and the first failure returns null at once
            // without looking at the later fields.
            year = Integer.parseInt(tfYear.getText()); if(year < 0) return null;
            month = Integer.parseInt(tfMonth.getText());  if(month < 0 || month > 12) return null;
            day = Integer.parseInt(tfDay.getText()); if(day < 0 || day > 31) return null;
            hour = Integer.parseInt(tfHour.getText());  if(hour < 0 || hour > 23) return null;
            min = Integer.parseInt(tfMinute.getText());  if(min < 0 || min > 59) return null;
            sec = Integer.parseInt(tfSecond.getText());  if(sec < 0 || sec > 59) return null;
        }catch(NumberFormatException ex){
            return null;
        }
        
        Timestamp date = TIMEINTERVAL.getTimeStamp(year, month, day, hour, min, sec);
        return date;
    }
    
    
}
