/*
 * Builds a Swing tool that loads two polygons from files, finds feature points on each, pairs
 * those points, previews the morph between the polygons and can store the result as a moving
 * region in a database. The frame shows the two polygons side by side on top and a tabbed pane of
 * controls below. Every button sends an action command to the single actionPerformed method, which
 * forwards it to a private handler. The handlers share the polygon held in slot 0 of each
 * GraphicsPanel and the list fps_corr of feature point pairs. Loading a polygon or recomputing its
 * feature points clears that list, because its indices belong to the old feature points.
 */
package correspondences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;

import thesis.db.DBConnection;
import thesis.db.entities.MOVEMENT;
import thesis.db.entities.MPOINT;
import thesis.db.entities.MPOINTUNIT;
import thesis.db.entities.MREGIONUNIT;
import thesis.db.entities.MREGIONUNITTABLE;
import thesis.db.entities.TIMEINTERVAL;
import thesis.db.queries.QueryTimeDuration;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsPanel;
import thesis.graphics.PrintableText;
import thesis.graphics.morphApp.PanelMorphPreview;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;

/**
 * The frame is its own ActionListener; it is wired to every menu item and button in initListeners,
 * so each new control needs a command string there and a branch in actionPerformed.
 */
public class testMain extends JFrame implements ActionListener {

    /**
     * *************** MOVING POLYGON P1 ****************
     */
    private GraphicsPanel p1Drawer;
    // Left Panel componentes
    private JButton jbP1LfF;
    /**
     * Fires the "P1CalculateFPs" command; the four text fields below supply that detector's angle
     * and distance limits.
     */
    private JButton jbP1calculateFPs;
    private JTextField tfP1FileName;
    private JTextField tfP1TableName;
    private JTextField tfP1IdFieldName;
    private JTextField tfP1MovementFieldName;
    private JTextField tfP1Id;
    private JTextField tfP1MinimumAngle;
    private JTextField tfP1MaximumAngle;
    private JTextField tfP1MinimumDistance;
    private JTextField tfP1MaximumDistance;
    /**
     * *************** MOVING POLYGON P2 ****************
     */
    private GraphicsPanel p2Drawer;
    /**
     * Load button for the second polygon; it and the fields below mirror the first polygon's
     * controls and are picked by passing 2 to loadFromFile and calcFPs.
     */
    private JButton jbP2LfF;
    private JButton jbP2calculateFPs;
    private JTextField tfP2FileName;
    private JTextField tfP2TableName;
    private JTextField tfP2IdFieldName;
    private JTextField tfP2MovementFieldName;
    private JTextField tfP2Id;
    private JTextField tfP2MinimumAngle;
    private JTextField tfP2MaximumAngle;
    private JTextField tfP2MinimumDistance;
    private JTextField tfP2MaximumDistance;
    /**
     * ***************** GENERAL *****************
     */
    private JButton jbAdd;
    /**
     * Remove drops the pair selected in jlCorrList; Calc, View and Save run calcCorr, viewMorph
     * and saveMorph.
     */
    private JButton jbRemove;
    private JButton jbCalc;
    private JButton jbView;
    private JButton jbSave;
    /**
     * Both combo boxes hold feature point indices as strings "0" to n-1, refilled by
     * updateFPsComboBox and parsed back to int in addCorr.
     */
    private JComboBox cbFpP1;
    private JComboBox cbFpP2;
    /**
     * Shows a sorted copy of fps_corr; removeCorr rebuilds a Correspondence from the selected
     * item's text.
     */
    private JList jlCorrList;
    /**
     * Preview area; updateCorrList clears it with null arguments each time the pairs change, so a
     * shown morph always matches the current list.
     */
    private PanelMorphPreview morphViewer;
    /**
     * The three feature weights and the similarity weight are parsed only in calcCorr and passed
     * straight to PolygonCorrespondences.
     */
    private JTextField tfWFvariation;
    private JTextField tfWFside;
    private JTextField tfWFsize;
    private JTextField tfWeightSim;
    private JMenuBar menu;
    private JMenu mFile;
    private JMenuItem miExit;
    /**
     * *********** PRIVATE INFORMATION *****************
     */
    private List<Correspondence> fps_corr = new ArrayList<Correspondence>();

    /**
     * Entry point; it prints the names of the installed look-and-feels, then sets the platform
     * look-and-feel before any component exists so the whole frame uses it.
     */
    public static void main(String[] args) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException,
            UnsupportedLookAndFeelException {
        LookAndFeelInfo[] lfi = UIManager.getInstalledLookAndFeels();
        for (LookAndFeelInfo l : lfi) {
            System.out.println("Theme name: " + l.getName());
        }
        // A look-and-feel set after the frame was built would not restyle components that already
        // exist, so this must come before the constructor call.
        javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        new testMain();
    }

    /**
     * Components must be created before listeners are attached, since initListeners calls methods
     * on the fields that initComponents assigns.
     */
    public testMain() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        initComponents();
        initListeners();
    }

    private void initComponents() {
        // The frame is made visible here, before its contents are added; pack() at the end of this
        // method resizes it to fit them.
        setMinimumSize(new Dimension(800, 600));
        setVisible(true);

        // Menu componentes
        mFile = new JMenu("File");
        miExit = new JMenuItem("Exit");
        mFile.add(miExit);
        menu = new JMenuBar();
        menu.add(mFile);
        this.setJMenuBar(menu);

        /**
         * ********************** TOP PANELS *******************
         */
        /**
         * ***** Polygon - Moving Polygon 1 - AREA *****
         */
        // Area componentes
        JLabel lblP1Title = new JLabel("Polygon");
        lblP1Title.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel p1_1_1 = new JPanel(new GridLayout(1, 1));
        p1_1_1.add(lblP1Title);

        // File name componentes
        JLabel lblP1FileName = new JLabel("File name: ");
        // The default file path is relative, so it resolves against the working directory the
        // program is started in.
        tfP1FileName = new JTextField("New\\corr_vertex_v2\\icebergs\\ice\\polygons\\Polygon_1_0.pol");
        JPanel p1_1_2 = new JPanel();
        p1_1_2.setLayout(new BoxLayout(p1_1_2, BoxLayout.LINE_AXIS));
        p1_1_2.add(lblP1FileName);
        p1_1_2.add(tfP1FileName);

        // A button to load from file
        this.jbP1LfF = new JButton("Load");
        JPanel p1_1_3 = new JPanel(new GridLayout(1, 2));
        p1_1_3.add(this.jbP1LfF);

        // Create Main Panel for the Area
        JPanel p1_1 = new JPanel(new GridLayout(7, 1, 0, 3));
        p1_1.setBorder(BorderFactory.createEtchedBorder());
        p1_1.add(p1_1_1);
        p1_1.add(p1_1_2);
        p1_1.add(p1_1_3);


        /**
         * ******* Feature Points Calculation 1 - AREA *******
         */
        // Title
        JLabel lblFP1Title = new JLabel("Feature Points");
        lblFP1Title.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel p1_2_1 = new JPanel(new GridLayout(1, 1));
        p1_2_1.add(lblFP1Title);

        // Minimum angle
        JLabel lblP1MinimumAngle = new JLabel("Minimum Angle: ");
        // Angle limits start at 10 and 170; loadFromFile overwrites the two distance fields below
        // from the loaded polygon, so their 0 defaults stand only until a file is loaded.
        this.tfP1MinimumAngle = new JTextField("10");
        JPanel p1_2_2 = new JPanel();
        p1_2_2.setLayout(new BoxLayout(p1_2_2, BoxLayout.LINE_AXIS));
        p1_2_2.add(lblP1MinimumAngle);
        p1_2_2.add(this.tfP1MinimumAngle);

        // Maximum angle
        JLabel lblP1MaximumAngle = new JLabel("Maximum Angle: ");
        this.tfP1MaximumAngle = new JTextField("170");
        JPanel p1_2_3 = new JPanel();
        p1_2_3.setLayout(new BoxLayout(p1_2_3, BoxLayout.LINE_AXIS));
        p1_2_3.add(lblP1MaximumAngle);
        p1_2_3.add(this.tfP1MaximumAngle);

        // Minimum distance
        JLabel lblP1MinimumDist = new JLabel("Minimum Distance: ");
        this.tfP1MinimumDistance = new JTextField("0");
        JPanel p1_2_4 = new JPanel();
        p1_2_4.setLayout(new BoxLayout(p1_2_4, BoxLayout.LINE_AXIS));
        p1_2_4.add(lblP1MinimumDist);
        p1_2_4.add(this.tfP1MinimumDistance);

        // Maximum distance
        JLabel lblP1MaximumDist = new JLabel("Maximum Distance: ");
        this.tfP1MaximumDistance = new JTextField("0");
        JPanel p1_2_5 = new JPanel();
        p1_2_5.setLayout(new BoxLayout(p1_2_5, BoxLayout.LINE_AXIS));
        p1_2_5.add(lblP1MaximumDist);
        p1_2_5.add(this.tfP1MaximumDistance);

        // A button to calculate the feature points
        this.jbP1calculateFPs = new JButton("Calculate Feature Points");
        JPanel p1_2_6 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        p1_2_6.add(this.jbP1calculateFPs);

        // Create Main Panel for the Area
        JPanel p1_2 = new JPanel(new GridLayout(6, 1, 0, 3));
        p1_2.setBorder(BorderFactory.createEtchedBorder());
        p1_2.add(p1_2_1);
        p1_2.add(p1_2_2);
        p1_2.add(p1_2_3);
        p1_2.add(p1_2_4);
        p1_2.add(p1_2_5);
        p1_2.add(p1_2_6);

        JPanel p1Panel = new JPanel(new GridLayout(1, 2, 3, 0));
        p1Panel.add(p1_1);
        p1Panel.add(p1_2);

        /**
         * *************** MOVING POLYGON P2 ****************
         */
        /**
         * ********** Moving Polygon P2 - AREA **********
         */
        JLabel lblP2Title = new JLabel("Polygon");
        lblP2Title.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel p2_1_1 = new JPanel(new GridLayout(1, 1));
        p2_1_1.add(lblP2Title);

        // File name componentes
        JLabel lblP2FileName = new JLabel("File name: ");
        this.tfP2FileName = new JTextField("New\\corr_vertex_v2\\icebergs\\ice\\polygons\\Polygon_3_0.pol");
        JPanel p2_1_2 = new JPanel();
        p2_1_2.setLayout(new BoxLayout(p2_1_2, BoxLayout.LINE_AXIS));
        p2_1_2.add(lblP2FileName);
        p2_1_2.add(this.tfP2FileName);
        // A button to load from file
        this.jbP2LfF = new JButton("Load");
        JPanel p2_1_3 = new JPanel(new GridLayout(1, 2));
        p2_1_3.add(this.jbP2LfF);


        // Create Main Panel for the Area
        JPanel p2_1 = new JPanel(new GridLayout(7, 1, 0, 3));
        p2_1.setBorder(BorderFactory.createEtchedBorder());
        p2_1.add(p2_1_1);
        p2_1.add(p2_1_2);
        p2_1.add(p2_1_3);

        /**
         * ******* Feature Points Calculation 2 - AREA *******
         */
        // Title
        JLabel lblFP2Title = new JLabel("Feature Points");
        lblFP2Title.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel p2_2_1 = new JPanel(new GridLayout(1, 1));
        p2_2_1.add(lblFP2Title);

        // Minimum angle
        JLabel lblP2MinimumAngle = new JLabel("Minimum Angle: ");
        this.tfP2MinimumAngle = new JTextField("10");
        JPanel p2_2_2 = new JPanel();
        p2_2_2.setLayout(new BoxLayout(p2_2_2, BoxLayout.LINE_AXIS));
        p2_2_2.add(lblP2MinimumAngle);
        p2_2_2.add(this.tfP2MinimumAngle);

        // Maximum angle
        JLabel lblP2MaximumAngle = new JLabel("Maximum Angle: ");
        this.tfP2MaximumAngle = new JTextField("170");
        JPanel p2_2_3 = new JPanel();
        p2_2_3.setLayout(new BoxLayout(p2_2_3, BoxLayout.LINE_AXIS));
        p2_2_3.add(lblP2MaximumAngle);
        p2_2_3.add(this.tfP2MaximumAngle);

        // Minimum distance
        JLabel lblP2MinimumDist = new JLabel("Minimum Distance: ");
        this.tfP2MinimumDistance = new JTextField("0");
        JPanel p2_2_4 = new JPanel();
        p2_2_4.setLayout(new BoxLayout(p2_2_4, BoxLayout.LINE_AXIS));
        p2_2_4.add(lblP2MinimumDist);
        p2_2_4.add(this.tfP2MinimumDistance);

        // Maximum distance
        JLabel lblP2MaximumDist = new JLabel("Maximum Distance: ");
        this.tfP2MaximumDistance = new JTextField("0");
        JPanel p2_2_5 = new JPanel();
        p2_2_5.setLayout(new BoxLayout(p2_2_5, BoxLayout.LINE_AXIS));
        p2_2_5.add(lblP2MaximumDist);
        p2_2_5.add(this.tfP2MaximumDistance);

        // A button to calculate the feature points
        this.jbP2calculateFPs = new JButton("Calculate Feature Points");
        JPanel p2_2_6 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        p2_2_6.add(this.jbP2calculateFPs);

        // Create Main Panel for the Area
        JPanel p2_2 = new JPanel(new GridLayout(6, 1, 0, 3));
        p2_2.setBorder(BorderFactory.createEtchedBorder());
        p2_2.add(p2_2_1);
        p2_2.add(p2_2_2);
        p2_2.add(p2_2_3);
        p2_2.add(p2_2_4);
        p2_2.add(p2_2_5);
        p2_2.add(p2_2_6);

        JPanel p2Panel = new JPanel(new GridLayout(1, 2, 3, 0));
        p2Panel.add(p2_1);
        p2Panel.add(p2_2);

        /**
         * *************** VERTEX CORRESPONDENCE PANEL ***************
         */
        /**
         * ************** LEFT PANEL *****************
         */
        this.jlCorrList = new JList();
        this.jlCorrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane morph1_1 = new JScrollPane(this.jlCorrList);

        // Each of the three feature weights starts at one third, so by default they sum to about
        // 1.
        this.tfWFvariation = new JTextField("0.3333333333333333");
        JPanel morph1_2_1 = new JPanel();
        morph1_2_1.setLayout(new BoxLayout(morph1_2_1, BoxLayout.LINE_AXIS));
        morph1_2_1.add(new JLabel("Feature variation: "));
        morph1_2_1.add(this.tfWFvariation);

        this.tfWFside = new JTextField("0.3333333333333333");
        JPanel morph1_2_2 = new JPanel();
        morph1_2_2.setLayout(new BoxLayout(morph1_2_2, BoxLayout.LINE_AXIS));
        morph1_2_2.add(new JLabel("Feature side var.: "));
        morph1_2_2.add(this.tfWFside);

        this.tfWFsize = new JTextField("0.3333333333333333");
        JPanel morph1_2_3 = new JPanel();
        morph1_2_3.setLayout(new BoxLayout(morph1_2_3, BoxLayout.LINE_AXIS));
        morph1_2_3.add(new JLabel("Feature size: "));
        morph1_2_3.add(this.tfWFsize);

        // Similarity weight starts at 1; all four values are read as doubles in calcCorr, and any
        // text that fails to parse aborts the calculation.
        this.tfWeightSim = new JTextField("1");
        JPanel morph1_2_4 = new JPanel();
        morph1_2_4.setLayout(new BoxLayout(morph1_2_4, BoxLayout.LINE_AXIS));
        morph1_2_4.add(new JLabel("W. Similarity: "));
        morph1_2_4.add(this.tfWeightSim);

        // button to calc
        this.jbCalc = new JButton("Calc");
        JPanel morph1_2_5 = new JPanel(new GridLayout(1, 2, 5, 5));
        morph1_2_5.add(new JLabel(""));
        morph1_2_5.add(this.jbCalc);

        // Add or remove a pair of points
        JLabel p1 = new JLabel("Polygon 1: ");
        // Combo boxes start empty and are filled only when a polygon is loaded or its feature
        // points are recomputed.
        this.cbFpP1 = new JComboBox();
        JPanel morph1_2_6 = new JPanel();
        morph1_2_6.setLayout(new BoxLayout(morph1_2_6, BoxLayout.LINE_AXIS));
        morph1_2_6.add(p1);
        morph1_2_6.add(this.cbFpP1);

        JLabel p2 = new JLabel("Polygon 2: ");
        this.cbFpP2 = new JComboBox();
        JPanel morph1_2_7 = new JPanel();
        morph1_2_7.setLayout(new BoxLayout(morph1_2_7, BoxLayout.LINE_AXIS));
        morph1_2_7.add(p2);
        morph1_2_7.add(this.cbFpP2);

        jbAdd = new JButton("Add");
        jbRemove = new JButton("Remove");
        JPanel morph1_2_8 = new JPanel(new GridLayout(1, 2, 5, 5));
        morph1_2_8.add(jbAdd);
        morph1_2_8.add(jbRemove);

        jbView = new JButton("View");
        jbSave = new JButton("Save");
        JPanel morph1_2_9 = new JPanel(new GridLayout(1, 2, 5, 5));
        morph1_2_9.add(jbView);
        morph1_2_9.add(jbSave);

        // A nine-row, two-column grid receives nine rows of controls, which fill its cells row by
        // row.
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

        JPanel morph1 = new JPanel(new GridLayout(1, 2, 3, 3));
        morph1.add(morph1_1);
        morph1.add(morph1_2);

        /**
         * **************** RIGHT PANEL ************
         */
        morphViewer = new PanelMorphPreview();


        /**
         * *********** PUTTING IT ALL TOGETHER **********
         */
        JPanel vertexCorrPanel = new JPanel(new GridLayout(1, 2, 3, 0));
        vertexCorrPanel.add(morph1);
        vertexCorrPanel.add(morphViewer);

        // Three tabs: the first two hold each polygon's load and feature point controls, the last
        // the correspondence editor beside the morph preview.
        JTabbedPane tbPane = new JTabbedPane(JTabbedPane.TOP);
        tbPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tbPane.addTab("Polygon 1", p1Panel);
        tbPane.addTab("Polygon 2", p2Panel);
        tbPane.addTab("Vertex Correspondence", vertexCorrPanel);
        tbPane.addTab("Vertex Correspondence", vertexCorrPanel);

        /**
         * **************** GRAPHIC - DRAWING AREA ********************
         */
        /**
         * Drawer components
         */
        p1Drawer = new GraphicsPanel();
        // Index 0 of each drawer holds a caption; shape slot 0 of the same drawer later holds the
        // loaded polygon, which every handler reads back with getShape(0).
        p1Drawer.addText(0, new PrintableText("Polygon 1", Color.BLACK, 5, 15));
        p2Drawer = new GraphicsPanel();
        p2Drawer.addText(0, new PrintableText("Polygon 2", Color.BLACK, 5, 15));

        JPanel drawArea = new JPanel(new GridLayout(1, 2, 5, 0));
        drawArea.add(p1Drawer);
        drawArea.add(p2Drawer);



        /**
         * ******************** MAIN CONFIGURATIONS *********************
         */
        getContentPane().setLayout(new GridLayout(2, 1, 0, 5));
        getContentPane().add(drawArea);
        getContentPane().add(tbPane);
        pack();

    }

    /**
     * Each command string set here must match a literal tested in actionPerformed; the exit item
     * is matched through its own getActionCommand().
     */
    private void initListeners() {
        miExit.setActionCommand("Exit");
        miExit.addActionListener(this);

        jbP1LfF.setActionCommand("P1LoadFromFile");
        jbP1LfF.addActionListener(this);
        jbP1calculateFPs.setActionCommand("P1CalculateFPs");
        jbP1calculateFPs.addActionListener(this);
        jbP2LfF.setActionCommand("P2LoadFromFile");
        jbP2LfF.addActionListener(this);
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
        // Commands are checked in a chain of independent ifs, so each one reaches exactly one
        // handler and an unknown command does nothing beyond the console print.
        String cmd = e.getActionCommand();
        System.out.println("Action: " + cmd);
        if (cmd.equals(miExit.getActionCommand())) {
            exit();
        }
        if (cmd.equals("P1LoadFromFile")) {
            loadFromFile(1);
        }
        if (cmd.equals("P2LoadFromFile")) {
            loadFromFile(2);
        }
        if (cmd.equals("P1CalculateFPs")) {
            calcFPs(1);
        }
        if (cmd.equals("P2CalculateFPs")) {
            calcFPs(2);
        }
        if (cmd.equals("MorphCalc")) {
            calcCorr();
        }
        if (cmd.equals("MorphAdd")) {
            addCorr();
        }
        if (cmd.equals("MorphRemove")) {
            removeCorr();
        }
        if (cmd.equals("MorphView")) {
            viewMorph();
        }
        if (cmd.equals("MorphSave")) {
            saveMorph();
        }
    }

    private void exit() {
        System.exit(0);
    }

    /**
     * Reads the path from the polygon's field, loads the polygon, seeds its distance limits,
     * redraws its panel and resets every piece of correspondence state.
     */
    private void loadFromFile(int polygon) {
        String fileName = "";
        if (polygon == 1) {
            fileName = tfP1FileName.getText();
        }
        if (polygon == 2) {
            fileName = tfP2FileName.getText();
        }
        // A missing file shows an error and returns before any panel or list is touched, so the
        // earlier polygon and pairs stay in place.
        File f = new File(fileName);

        if (!f.exists()) {
            JOptionPane.showMessageDialog(rootPane, "File does not exists",
                    "Error Loading Polygon", JOptionPane.ERROR_MESSAGE);
            return;
        }

        MyPolygon2D p = MyPolygon2D.readPolygon(f);

        if (polygon == 1) {
            // Mean edge length is perimeter divided by vertex count; for a perimeter of 100 with 8
            // vertices it is 12.5, giving a minimum distance of 4.17 and a maximum of 16.25.
            double avgDist = p.getPerimeter() / p.nVertexs();
            // ajust the parameters min and maxDistance
            DecimalFormat twoDForm = new DecimalFormat("#.##");

            // The "#.##" pattern rounds to at most two decimals; commas become dots so
            // Double.valueOf still parses the text in locales that write a comma as the decimal
            // separator.
            tfP1MinimumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist / 3.0).replace(',', '.')));
            tfP1MaximumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist * 1.3).replace(',', '.')));
        }
        if (polygon == 2) {
            double avgDist = p.getPerimeter() / p.nVertexs();
            // ajust the parameters min and maxDistance
            DecimalFormat twoDForm = new DecimalFormat("#.##");

            tfP2MinimumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist / 3.0).replace(',', '.')));
            tfP2MaximumDistance.setText("" + Double.valueOf(twoDForm.format(avgDist * 1.3).replace(',', '.')));
        }



        if (polygon == 1) {
            // Shape slot 0 is emptied and refilled so the drawer holds only the new polygon, then
            // painted at once through its current Graphics instead of waiting for a repaint.
            p1Drawer.removeShape(0);
            p1Drawer.addShape(0, p);
            p1Drawer.paint(p1Drawer.getGraphics());
        }
        if (polygon == 2) {
            p2Drawer.removeShape(0);
            p2Drawer.addShape(0, p);
            p2Drawer.paint(p2Drawer.getGraphics());
        }
        //to reset vertex correspondence panel
        updateFPsComboBox();
        // Pairs index the feature points of the old polygons, so they are dropped and the list and
        // preview are cleared.
        fps_corr.clear();
        updateCorrList();
    }

    /**
     * Runs feature point detection on the polygon in the chosen drawer, using the four limits
     * typed for that polygon, and then resets the correspondence editor.
     */
    private void calcFPs(int polygon) {
        MyPolygon2D p = null;
        if (polygon == 1) {
            p = (MyPolygon2D) p1Drawer.getShape(0);
        }
        if (polygon == 2) {
            p = (MyPolygon2D) p2Drawer.getShape(0);
        }
        // All four limits are parsed before checking that a polygon is loaded, so bad text reports
        // "Invalid parameter" even when there is no polygon.
        double maxAngle = 0, minAngle = 0, minDist = 0, maxDist = 0;
        // Read parameters
        if (polygon == 1) {
            try {
                minAngle = Double.parseDouble(tfP1MinimumAngle.getText());
                maxAngle = Double.parseDouble(tfP1MaximumAngle.getText());
                minDist = Double.parseDouble(tfP1MinimumDistance.getText());
                maxDist = Double.parseDouble(tfP1MaximumDistance.getText());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(rootPane, "Invalid parameter",
                        "Error calculating FPS", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (polygon == 2) {
            try {
                minAngle = Double.parseDouble(tfP2MinimumAngle.getText());
                maxAngle = Double.parseDouble(tfP2MaximumAngle.getText());
                minDist = Double.parseDouble(tfP2MinimumDistance.getText());
                maxDist = Double.parseDouble(tfP2MaximumDistance.getText());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(rootPane, "Invalid parameter",
                        "Error calculating FPS", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (p != null) {
            // The detector takes the maximum angle before the minimum and the minimum distance
            // before the maximum, which is the reverse of the order the fields are read in.
            FeaturePointDetector fpd = new FeaturePointDetector(maxAngle,
                    minAngle, minDist, maxDist);
            // The same polygon object from slot 0 is put back and repainted, so the panel shows
            // the result of this call.
            p.CalculateFeaturePoints(fpd);

            if (polygon == 1) {
                p1Drawer.removeShape(0);
                p1Drawer.addShape(0, p);
                p1Drawer.paint(p1Drawer.getGraphics());
            }
            if (polygon == 2) {
                p2Drawer.removeShape(0);
                p2Drawer.addShape(0, p);
                p2Drawer.paint(p2Drawer.getGraphics());
            }
            //to reset vertex correspondence panel
            updateFPsComboBox();
            // Feature point indices may have changed, so earlier pairs are discarded just as in
            // loadFromFile.
            fps_corr.clear();
            updateCorrList();

        } else {
            JOptionPane.showMessageDialog(rootPane, "No polygon loaded",
                    "Error calculating FPS", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Computes feature point pairs automatically: it checks both polygons and their feature
     * points, asks for a skip count and an optional starting pair, reads the weights and replaces
     * fps_corr with the result.
     */
    private void calcCorr() {

        MyPolygon2D S = (MyPolygon2D) p1Drawer.getShape(0);
        MyPolygon2D T = (MyPolygon2D) p2Drawer.getShape(0);

        if (S == null || T == null) {
            JOptionPane.showMessageDialog(rootPane, "Polygon missing",
                    "Error calculating correspondences",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Both polygons need at least one feature point; each empty case gets its own message
        // naming the polygon.
        if (S.getFeaturePoints().isEmpty()) {
            JOptionPane.showMessageDialog(rootPane, "No feature points detected in Polygon 1",
                    "Error calculating correspondences",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (T.getFeaturePoints().isEmpty()) {
            JOptionPane.showMessageDialog(rootPane, "No feature points detected in Polygon 2",
                    "Error calculating correspondences",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A cancelled input dialog returns null, and Integer.parseInt(null) throws
        // NumberFormatException, so cancelling lands in the same error path as bad or negative
        // text.
        int skips = 0;
        String res = JOptionPane.showInputDialog(rootPane, "Number of skips: ",
                "Insert the number of skips",
                JOptionPane.QUESTION_MESSAGE);
        try {
            skips = Integer.parseInt(res);
            if (skips < 0) {
                throw new NumberFormatException("skips < 0");
            }
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(rootPane, "Invalid number of skips",
                    "Error calculating Correspondences",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // YES asks for a starting pair, NO lets the calculator choose, and closing the dialog
        // aborts before any state is changed.
        int option = JOptionPane.showConfirmDialog(rootPane,
                "Set initial correspondence?",
                "Error calculating Correspondences",
                JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.CLOSED_OPTION) {
            return;
        }

        // The old pairs are cleared here, before the weights are parsed, so a weight parse error
        // leaves the list empty.
        fps_corr.clear();
        updateCorrList();

        double wFvariation = 0, wFside = 0, wFsize = 0, weightSim = 0;
        try {
            wFvariation = Double.parseDouble(tfWFvariation.getText());
            wFside = Double.parseDouble(tfWFside.getText());
            wFsize = Double.parseDouble(tfWFsize.getText());
            weightSim = Double.parseDouble(tfWeightSim.getText());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(rootPane, "Invalid parameter",
                    "Error calculating Correspondences",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The four weights reach only this constructor; viewMorph and saveMorph build their own
        // instance with zeros.
        PolygonCorrespondences p_corr = new PolygonCorrespondences(S, T,
                wFvariation, wFside, wFsize, weightSim);

        if (option == JOptionPane.YES_OPTION) {
            // Set initial correspondence
            JTextField fp1 = new JTextField();
            JTextField fp2 = new JTextField();
            JComponent[] inputs = {new JLabel("Polygon 1:"), fp1, new JLabel("\nPolygon 2:"), fp2};
            // A plain message dialog has no cancel; the two fields are read however the dialog is
            // closed, so empty fields fail to parse and abort.
            JOptionPane.showMessageDialog(rootPane, inputs, "Set initial feature point correspondence", JOptionPane.PLAIN_MESSAGE);
            int fp1_id = 0, fp2_id = 0;
            try {
                fp1_id = Integer.parseInt(fp1.getText());
                fp2_id = Integer.parseInt(fp2.getText());
                // An index equal to or above its polygon's feature point count is turned into a
                // NumberFormatException so that one catch handles both bad text and bad range.
                if (fp1_id >= S.getFeaturePoints().size()
                        || fp2_id >= T.getFeaturePoints().size()) {
                    throw new NumberFormatException("Invalid fpId");
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(rootPane, "Invalid initial correspondence",
                        "Error calculating Correspondences",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // fps_corr is replaced by the list returned here rather than filled, so it refers to
            // whatever list PolygonCorrespondences hands back.
            fps_corr = p_corr.getFeaturePointCorrespondences(fp1_id, fp2_id, skips);

        } else {
            fps_corr = p_corr.getFeaturePointCorrespondences(skips);
        }

        // Shows the new pairs and clears the preview, which must be rebuilt with View.
        updateCorrList();
    }

    /**
     * Adds one manual pair from the two combo boxes, keeping each feature point in at most one
     * pair.
     */
    private void addCorr() {
        int fp1 = 0, fp2 = 0;
        // A combo box has no selection when its polygon has no feature points, so both must be
        // non-null before parsing.
        if (!(cbFpP1.getSelectedItem() == null) && !(cbFpP2.getSelectedItem() == null)) {
            fp1 = Integer.parseInt(cbFpP1.getSelectedItem().toString());
            fp2 = Integer.parseInt(cbFpP2.getSelectedItem().toString());
        } else {
            JOptionPane.showMessageDialog(rootPane, "No feature point",
                    "Error adding correspondence",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }
        Correspondence c = new Correspondence();
        c.s_i = fp1;
        c.t_i = fp2;
        // A pair is refused if either index is already used; with (2,5) stored, both (2,7) and
        // (3,5) are rejected, so the pairs stay one-to-one.
        for (Correspondence cr : fps_corr) {
            if (cr.s_i == fp1 || cr.t_i == fp2) {
                JOptionPane.showMessageDialog(rootPane, "Correspondence with that feature points alradey exists",
                        "Correspondence not added",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // sort(null) uses Correspondence's natural ordering, which updateCorrList's Arrays.sort
        // also depends on.
        fps_corr.add(c);
        fps_corr.sort(null); // keep the cyclic order the vertex correspondences walk

        updateCorrList();
    }

    /**
     * Removes the selected pair; without a selection it does nothing.
     */
    private void removeCorr() {

        Object obj = jlCorrList.getSelectedValue();
        if (obj == null) {
            return;
        }
        // The list holds the objects themselves, but the pair is rebuilt from their text, and
        // List.remove matches by equals, so the parsed copy must compare equal to the stored one.
        Correspondence c = new Correspondence(obj.toString());
        fps_corr.remove(c);

        updateCorrList();
    }

    /**
     * Builds vertex correspondences from the current pairs and hands a VPCalculator to the preview
     * panel.
     */
    private void viewMorph() {
        MyPolygon2D S = (MyPolygon2D) p1Drawer.getShape(0);
        MyPolygon2D T = (MyPolygon2D) p2Drawer.getShape(0);

        if (S == null || T == null) {
            JOptionPane.showMessageDialog(rootPane, "Polygon missing",
                    "Error generating morph",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (fps_corr.isEmpty()) {
            JOptionPane.showMessageDialog(rootPane, "No feature points correspondences",
                    "Error generating morph",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        // Zero weights are passed; the vertex correspondences here come from the pairs already in
        // fps_corr.
        PolygonCorrespondences p_corr = new PolygonCorrespondences(S, T, 0, 0, 0, 0);
        VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(fps_corr));
        // The preview spans 2000-01-01 00:00:00 to 00:01:40, a 100-second interval.
        morphViewer.setMorph(vp, TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 0),
                TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 1, 40));
    }

    /**
     * Stores the morph as a moving region: after confirmation and a connection check it asks for
     * table and field names and a region id, then either inserts a new region or appends a unit to
     * the existing one.
     */
    private void saveMorph() {
        int option = JOptionPane.showConfirmDialog(rootPane,
                "Do you want to save the morphing sequence in data base?",
                "Save to DataBase",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // A closed dialog or NO stops here, before the database is checked.
        if (option == JOptionPane.CLOSED_OPTION
                || option == JOptionPane.NO_OPTION) {
            return;
        }

        try {
            // A failed connection check and a thrown SQLException both give the same "Establish
            // Data Base connection first" message.
            if (!DBConnection.hasConnection()) {
                JOptionPane.showMessageDialog(rootPane, "Establish Data Base connection first",
                        "No DB connection",
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(rootPane, "Establish Data Base connection first",
                    "No DB connection",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Connection conn = DBConnection.getConnection();

        // Both other answers returned above, so option can only be YES_OPTION at this point.
        if (option == JOptionPane.YES_OPTION) {
            JTextField tfTable = new JTextField("ICEBERGS", 25);
            JTextField tfMov = new JTextField("ICEMOVEMENT", 25);
            JTextField tfId = new JTextField("ICEBERGID", 25);
            JTextField tfMPID = new JTextField("0", 25);
            JComponent[] inputs = {new JLabel("Table Name: "), tfTable,
                new JLabel("Movement Field: "), tfMov,
                new JLabel("ID Field: "), tfId,
                new JLabel("regionId: "), tfMPID};
            Object[] options = {"Save"};

            // With a single custom option, showOptionDialog returns 0 for "Save" and CLOSED_OPTION
            // (-1) when the dialog is closed, so any value other than 0 aborts.
            int opt = JOptionPane.showOptionDialog(rootPane, inputs, "Save morph",
                    JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
            if (opt != 0) {
                return;
            }

            String tbName = tfTable.getText();
            String idField = tfId.getText();
            String movField = tfMov.getText();
            BigDecimal regionId;
            MREGIONUNITTABLE region;
            try {
                // The region id is parsed as a BigDecimal; text that is not a number aborts before
                // any query.
                regionId = new BigDecimal(tfMPID.getText());
                region = null;
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(rootPane, "Invalid regionId",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            try {
                // A null result takes the insert branch below and a region object takes the update
                // branch; an SQL error shows its message and aborts.
                region = MREGIONUNITTABLE.getMRegion(conn, tbName, idField, regionId, movField);
            } catch (SQLException ex) {
                JOptionPane.showMessageDialog(rootPane, ex.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }




            // Calculating VP
            MyPolygon2D S = (MyPolygon2D) p1Drawer.getShape(0);
            // The polygons and pairs are checked only after the lookup, so a lookup runs even when
            // nothing can be saved.
            MyPolygon2D T = (MyPolygon2D) p2Drawer.getShape(0);

            if (S == null || T == null) {
                JOptionPane.showMessageDialog(rootPane, "Polygon missing",
                        "Error generating morph",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (fps_corr.isEmpty()) {
                JOptionPane.showMessageDialog(rootPane, "No feature points correspondences",
                        "Error generating morph",
                        JOptionPane.ERROR_MESSAGE);

                return;
            }

            // As in viewMorph, zero weights and the current pairs build the calculator whose
            // vertices become moving points.
            PolygonCorrespondences p_corr = new PolygonCorrespondences(S, T, 0, 0, 0, 0);
            VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(fps_corr));

            // No stored region: the user gives both start and end, and a new row with two units is
            // inserted.
            if (region == null) {
                region = new MREGIONUNITTABLE();
                // Inserting new MRegion on the mregiontable
                // NEW MOVING REGION
                Timestamp start = readDate("TimeInterval - Start Date");
                // readDate returns null for any bad or out-of-range field, so each date is checked
                // before use.
                if (start == null) {
                    JOptionPane.showMessageDialog(rootPane, "Invalid Date",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                Timestamp end = readDate("TimeInterval - End Date");
                if (end == null) {
                    JOptionPane.showMessageDialog(rootPane, "Invalid Date",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Equal dates are rejected as well, since start must lie strictly before end.
                if (!start.before(end)) {
                    JOptionPane.showMessageDialog(rootPane, "End date must be greater than Start date",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);

                    return;
                }
                try {
                    // One moving point per vertex of the calculator; its database id is added to
                    // mpIds in vertex order, so the region units list the points in the same
                    // order.
                    int nVertex = vp.getNvertex();
                    ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>(nVertex);

                    for (int i = 0; i < nVertex; i++) {
                        // inserting on MPOINTUNITTABLE
                        MOVEMENT mov = new MOVEMENT();
                        // Each movement gets two units: the vertex's motion from start to end,
                        // then a unit built from the vertex's end coordinates, a 0 and the end
                        // time.
                        mov.MOV.add(vp.getMPointUnit(i, start, end));
                        mov.MOV.add(new MPOINTUNIT(
                                vp.getVertexEnd(i).getX(),
                                vp.getVertexEnd(i).getY(),
                                0, end));

                        MPOINT mpoint = new MPOINT(mov);

                        // Each point is inserted into "mpointtable" right away, so on a later
                        // failure those rows exist unless the rollback below undoes them.
                        mpIds.add(mpoint.insertInto(conn, "mpointtable"));
                    }
                    // build the region units and insert the region
                    MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
                    // Two units are stored: one over start to end and one from end with a null end
                    // time.
                    MREGIONUNIT mruEnd = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);

                    region.MRUT.add(mru);
                    region.MRUT.add(mruEnd);

                    // The new region is written under the typed table name and region id.
                    region.insertInto(conn, tbName, regionId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(rootPane, ex.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);

                    try {
                        // Any failure is shown and then a rollback of conn is attempted; if the
                        // rollback itself fails its error appears in a second dialog.
                        conn.rollback();
                    } catch (SQLException ex2) {
                        JOptionPane.showMessageDialog(rootPane, ex2.getMessage(),
                                "RollBack Failled!",
                                JOptionPane.ERROR_MESSAGE);
                    }

                    return;
                }
            } else {
                // Inserting on an existent MRegion
                QueryTimeDuration qTime = new QueryTimeDuration(tbName, idField, movField, regionId);
                // Stored region: a query reads its time duration, and the new segment starts at
                // the stored end date so it follows the existing units.
                try {
                    qTime.execute(conn);
                } catch (SQLException ex) {
                    JOptionPane.showMessageDialog(rootPane, "Error getting Start Date from DB",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                TIMEINTERVAL ti = qTime.getResults();
                System.out.println("TI:" + ti.toSQL());
                // Only the end date is asked for here; start is fixed by the database, and the
                // same start-before-end rule applies.
                Timestamp start = ti.EndDate;
                Timestamp end = readDate("TimeInterval - End Date");
                if (end == null) {
                    JOptionPane.showMessageDialog(rootPane, "Invalid Date",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (!start.before(end)) {
                    JOptionPane.showMessageDialog(rootPane, "End date must be greater than Start date",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);

                    return;
                }
                try {
                    int nVertex = vp.getNvertex();
                    ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>(nVertex);


                    for (int i = 0; i < nVertex; i++) {
                        // inserting on MPOINTUNITTABLE
                        MOVEMENT mov = new MOVEMENT();
                        mov.MOV.add(vp.getMPointUnit(i, start, end));
                        mov.MOV.add(new MPOINTUNIT(
                                vp.getVertexEnd(i).getX(),
                                vp.getVertexEnd(i).getY(),
                                0, end));

                        MPOINT mpoint = new MPOINT(mov);

                        // Points are inserted exactly as in the new-region branch, giving the ids
                        // the two new units will reference.
                        mpIds.add(mpoint.insertInto(conn, "mpointtable"));
                    }
                    // update MREGIONUNITTABLE
                    MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
                    // The new pair of units repeats the new-region shape: start to end, then end
                    // onward with a null end time.
                    MREGIONUNIT mruEnd = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);

                    // The region must already hold at least one unit here, or removing index
                    // size() - 1 throws and lands in the catch below.
                    region.MRUT.remove(region.MRUT.size() - 1);         // remove the last MRUT that has null in the TimeInterval
                    region.MRUT.add(mru);
                    region.MRUT.add(mruEnd);

                    // The changed unit list is written back with update, matching the row by id
                    // field and region id and writing the movement field.
                    region.update(conn, tbName, regionId, idField, movField);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(rootPane, ex.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    try {
                        // Same rollback handling as the insert branch, with a separate dialog if
                        // the rollback fails.
                        conn.rollback();
                    } catch (SQLException ex2) {
                        JOptionPane.showMessageDialog(rootPane, ex2.getMessage(),
                                "RollBack Failled!",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds both combo boxes from the feature point counts of the polygons now in slot 0; an
     * empty drawer leaves its box empty.
     */
    private void updateFPsComboBox() {
        //remove the items
        cbFpP1.removeAllItems();
        // With 4 feature points the box holds "0", "1", "2", "3", the indices addCorr parses back.
        MyPolygon2D p = (MyPolygon2D) p1Drawer.getShape(0);
        if (p != null) {
            for (int i = 0; i < p.getFeaturePoints().size(); i++) {
                cbFpP1.addItem("" + i);
            }
        }
        cbFpP2.removeAllItems();
        p = (MyPolygon2D) p2Drawer.getShape(0);
        if (p != null) {
            for (int i = 0; i < p.getFeaturePoints().size(); i++) {
                cbFpP2.addItem("" + i);
            }
        }
    }

    /**
     * Refreshes the list from fps_corr and clears the preview; every handler that changes the
     * pairs calls this afterwards.
     */
    private void updateCorrList() {
        Object[] listData = fps_corr.toArray();
        // A copy is sorted so the display is ordered without reordering fps_corr itself.
        Arrays.sort(listData);
        jlCorrList.setListData(listData);
        // Null morph and null times clear the preview, so View must be pressed again to see a
        // morph for the new pairs.
        morphViewer.setMorph(null, null, null);
    }

    /**
     * Asks for a date and time in six fields and returns a Timestamp, or null when any field is
     * not a number or falls outside its checked range.
     */
    private Timestamp readDate(String title) {
        JPanel pMsg = new JPanel();
        BoxLayout layout = new BoxLayout(pMsg, BoxLayout.LINE_AXIS);
        pMsg.setLayout(layout);
        JTextField tfYear = new JTextField("2012", 4);
        pMsg.add(tfYear);
        pMsg.add(new JLabel("-"));
        JTextField tfMonth = new JTextField("04", 2);
        pMsg.add(tfMonth);
        pMsg.add(new JLabel("-"));
        JTextField tfDay= new JTextField("17", 2);
        pMsg.add(tfDay);
        pMsg.add(new JLabel("    "));
        JTextField tfHour = new JTextField("00", 2);
        pMsg.add(tfHour);
        pMsg.add(new JLabel(":"));
        JTextField tfMinute = new JTextField("00", 2);
        pMsg.add(tfMinute);
        pMsg.add(new JLabel(":"));
        JTextField tfSecond = new JTextField("00", 2);
        pMsg.add(tfSecond);
        // The dialog is a plain message without cancel, so the fields are read however it is
        // closed, and the preset values are used if nothing was typed.
        JOptionPane.showMessageDialog(rootPane, pMsg, title, JOptionPane.PLAIN_MESSAGE);

        int year, month, day, hour, min, sec;
        try {
            // Checked ranges are year at least 0, month 0 to 12, day 0 to 31, hour 0 to 23, minute
            // and second 0 to 59; the first failing field returns null at once.
            year = Integer.parseInt(tfYear.getText());
            if(year < 0 ) return null;
            month = Integer.parseInt(tfMonth.getText());
            if(month < 0 || month > 12) return null;
            day = Integer.parseInt(tfDay.getText());
            if(day < 0 || day > 31) return null;
            hour = Integer.parseInt(tfHour.getText());
            if(hour < 0 || hour > 23) return null;
            min = Integer.parseInt(tfMinute.getText());
            if(min < 0 || min > 59) return null;
            sec = Integer.parseInt(tfSecond.getText());
            if(sec < 0 || sec > 59) return null;
        } catch (NumberFormatException ex) {
            return null;
        }
        // Values that pass the checks go straight to TIMEINTERVAL.getTimeStamp, the same helper
        // viewMorph uses for its preview interval.
        Timestamp date = TIMEINTERVAL.getTimeStamp(year, month, day, hour, min, sec);

        return date;
    }
}
