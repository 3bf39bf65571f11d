/*
 * Builds a Swing window for pairing the vertices of two polygons by hand and saving the pairs to a
 * text file. For each polygon the user types or picks a file path, and the load handler reads it
 * with MyPolygon2D.readPolygon, draws it in one of two GraphicsPanels and fills a combo box with
 * its vertex indices. The Add and Remove handlers edit the shared corrs list, and every edit goes
 * through updateCorrList, which sorts the list and mirrors it in the on-screen list. A successful
 * load of either polygon discards all pairs, so both polygons should be loaded before pairs are
 * added. Saving writes the current pairs grouped by target vertex.
 */
package thesis.graphics.correspondences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsPanel;
import thesis.graphics.PrintableText;
import thesis.morphing.vcp.Correspondence;

/**
 * En     : Implementation of Manual Vertex Correspondences.
 */
public class ManualCorrespondences extends JFrame {

    ///////////////////////////////////////////////////////
    //////////////////////////////////////////// Fields  //
    ///////////////////////////////////////////////////////

    /** Polygon 1 (source) */
    private MyPolygon2D pol1;
    /** Polygon 2 (target) */
    private MyPolygon2D pol2;

    /**
     * Current vertex pairs. It is never null after construction. It is replaced by a new empty
     * list on each successful polygon load and by a sorted copy on every updateCorrList call, so
     * its order matches the rows of corrsList.
     */
    private ArrayList<Correspondence> corrs;

    ///////////////////////////////////////////////////////
    ///////////////////////////////////// Graphics Vars  //
    ///////////////////////////////////////////////////////

    private GraphicsPanel p1Drawer;
    /**
     * Each drawer keeps its polygon in shape slot 0 and its caption in text slot 0, and the load
     * handlers put a new polygon into slot 0 on every load.
     */
    private GraphicsPanel p2Drawer;

    private JButton addCorr;
    private JButton choosePol2;
    private JButton choose_pol1;
    private JList corrsList;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JPanel jPanel1;
    private JPanel jPanel18;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JButton loadPol1;
    private JButton load_pol2;
    /**
     * Items are the Integer indices 0 to npoints-1 added by the load handler, so the selected
     * index is also the vertex index.
     */
    private JComboBox pol1Vertex;
    /**
     * Read by the Load button for polygon 1; the Choose button only writes a path into it and does
     * not load anything.
     */
    private JTextField pol1_path_txt;
    private JComboBox pol2Vertex;
    private JTextField pol2_file_path;
    private JButton removeCorr;
    private JButton saveCorrsToFile;

    /**
     * En     : Creates new form <code>ManualCorrespondences</code>
     */
    public ManualCorrespondences() {
        // initComponents also creates the empty corrs list, so the handlers can rely on it being
        // non-null.
        initComponents();
    }

    /**
     * Builds the window: a two-row grid with the two drawing panels on top and a tabbed pane
     * below, one tab for the file paths and one for the pair editor, and wires each button to its
     * handler.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        corrs = new ArrayList<Correspondence>();

        jPopupMenu1 = new JPopupMenu();
        jPanel1 = new JPanel();
        p1Drawer = new GraphicsPanel();
        p2Drawer = new GraphicsPanel();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        pol1_path_txt = new JTextField();
        loadPol1 = new JButton();
        jLabel23 = new JLabel();
        pol2_file_path = new JTextField();
        jLabel24 = new JLabel();
        load_pol2 = new JButton();
        choose_pol1 = new JButton();
        choosePol2 = new JButton();
        jPanel6 = new JPanel();
        jScrollPane1 = new JScrollPane();
        corrsList = new JList<>();
        jPanel18 = new JPanel();
        jPanel20 = new JPanel();
        jLabel11 = new JLabel();
        pol1Vertex = new JComboBox<>();
        jLabel12 = new JLabel();
        pol2Vertex = new JComboBox<>();
        addCorr = new JButton();
        removeCorr = new JButton();
        saveCorrsToFile = new JButton();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(800, 600));
        // Two rows with a 5 pixel gap, so the drawing panels take the top half and the tabbed pane
        // takes the bottom half.
        getContentPane().setLayout(new GridLayout(2, 1, 0, 5));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(new GridLayout(1, 2, 5, 0));

        GroupLayout P1DrawerLayout = new GroupLayout(p1Drawer);
        p1Drawer.setLayout(P1DrawerLayout);
        P1DrawerLayout.setHorizontalGroup(
            P1DrawerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 452, Short.MAX_VALUE)
        );
        P1DrawerLayout.setVerticalGroup(
            P1DrawerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 279, Short.MAX_VALUE)
        );

        jPanel1.add(p1Drawer);
        p1Drawer.getAccessibleContext().setAccessibleDescription("");
        // The caption goes into text slot 0, apart from shape slot 0, which the load handler fills
        // with the polygon.
        p1Drawer.addText(0,new PrintableText("Polygon 1", Color.BLACK,5,15));

        GroupLayout P2DrawerLayout = new GroupLayout(p2Drawer);
        p2Drawer.setLayout(P2DrawerLayout);
        P2DrawerLayout.setHorizontalGroup(
            P2DrawerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 452, Short.MAX_VALUE)
        );
        P2DrawerLayout.setVerticalGroup(
            P2DrawerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 279, Short.MAX_VALUE)
        );

        p2Drawer.addText(0,new PrintableText("Polygon 2", Color.BLACK,5,15));

        jPanel1.add(p2Drawer);

        getContentPane().add(jPanel1);

        jTabbedPane1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jPanel2.setLayout(new GridLayout(1, 2, 3, 0));

        jPanel4.setBorder(BorderFactory.createEtchedBorder());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Polygon 1");

        jLabel2.setText("File Name: ");

        // The default path is relative, so it resolves against the directory the program was
        // started from.
        pol1_path_txt.setText("Polygons\\test.pol");

        loadPol1.setText("Load from file");
        loadPol1.setToolTipText("");
        loadPol1.setName("");
        loadPol1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadPol1ActionPerformed(evt);
            }
        });

        jLabel23.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel23.setText("Polygon 2");

        pol2_file_path.setText("Polygons\\test.pol");

        jLabel24.setText("File Name: ");

        load_pol2.setText("Load from file");
        load_pol2.setToolTipText("");
        load_pol2.setName("");
        load_pol2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                load_pol2ActionPerformed(evt);
            }
        });

        choose_pol1.setText("ChooseFile");
        choose_pol1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                choose_pol1ActionPerformed(evt);
            }
        });

        choosePol2.setText("ChooseFile");
        choosePol2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                choosePol2ActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addGap(26, 26, 26)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel4Layout.createSequentialGroup()
                                        .addComponent(pol1_path_txt)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(choose_pol1, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(loadPol1, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                                        .addGap(326, 326, 326))))
                            .addComponent(jLabel23, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(147, 147, 147))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel24)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
                        .addComponent(pol2_file_path, GroupLayout.PREFERRED_SIZE, 514, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(choosePol2, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                        .addGap(143, 143, 143))))
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(307, 307, 307)
                .addComponent(load_pol2, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(pol1_path_txt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(choose_pol1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(loadPol1)
                .addGap(18, 18, 18)
                .addComponent(jLabel23)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pol2_file_path, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel24)
                    .addComponent(choosePol2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(load_pol2)
                .addContainerGap(59, Short.MAX_VALUE))
        );

        loadPol1.getAccessibleContext().setAccessibleName("");

        jPanel2.add(jPanel4);

        jTabbedPane1.addTab("Polygons", jPanel2);

        jPanel6.setLayout(new GridLayout(1, 2, 3, 0));

        // The list starts with an empty model; updateCorrList later replaces it through
        // setListData with the sorted pairs.
        corrsList.setModel(new AbstractListModel() {
            String[] strings = new String[0];
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // With single selection, Remove deletes at most one pair per click.
        corrsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(corrsList);

        jPanel6.add(jScrollPane1);

        jPanel18.setLayout(new GridLayout(1, 2, 5, 5));

        jPanel20.setLayout(new GridLayout(9, 2, 3, 5));

        jLabel11.setText("Polygon 1:");
        jPanel20.add(jLabel11);

        pol1Vertex.setModel(new DefaultComboBoxModel<String>(new String[0]));
        jPanel20.add(pol1Vertex);

        jLabel12.setText("Polygon 2:");
        jPanel20.add(jLabel12);

        pol2Vertex.setModel(new DefaultComboBoxModel<String>(new String[0]));
        jPanel20.add(pol2Vertex);

        addCorr.setText("Add");
        addCorr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addCorrActionPerformed(evt);
            }
        });
        jPanel20.add(addCorr);

        removeCorr.setText("Remove");
        removeCorr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeCorrActionPerformed(evt);
            }
        });
        jPanel20.add(removeCorr);

        saveCorrsToFile.setText("Save Correspondences");
        saveCorrsToFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveCorrsToFileActionPerformed(evt);
            }
        });
        jPanel20.add(saveCorrsToFile);

        jPanel18.add(jPanel20);

        jPanel6.add(jPanel18);

        jTabbedPane1.addTab("Vertex correspondence", jPanel6);

        getContentPane().add(jTabbedPane1);
        jTabbedPane1.getAccessibleContext().setAccessibleDescription("");

        jMenu1.setText("File");
        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // pack sizes the frame to the preferred sizes set above, bounded below by the 800 by 600
        // minimum.
        pack();
    }//</editor-fold>//GEN-END:initComponents

    /**
     * Reads polygon 2 from the typed path, registers each vertex as a feature point, lists the
     * vertex indices in pol2Vertex, redraws the right panel and clears all pairs, since pairs made
     * against the previous polygon may name vertices the new one lacks.
     */
    private void load_pol2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_load_pol2ActionPerformed
        // The combo box is cleared before the read, so after a failed read it stays empty and pol2
        // is null, while corrs and the old drawing stay as they were.
        this.pol2Vertex.removeAllItems();
        pol2 = MyPolygon2D.readPolygon(new File(pol2_file_path.getText()));
        if (pol2 == null) {
            JOptionPane.showMessageDialog(this.rootPane,
                "No FIle Opened", "File Selected invallid",JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (pol2 != null) {
            // For a polygon with npoints 4, this adds four feature points at its vertex
            // coordinates and the items 0, 1, 2, 3; the first item added becomes the selection.
            for (int i = 0; i < pol2.npoints; i++) {
                pol2.addFeaturePoint(new FeaturePoint2D(pol2.xpoints[i], pol2.ypoints[i]));
                pol2Vertex.addItem(i);
            }
            this.p2Drawer.removeShape(0);
            this.p2Drawer.addShape(0, pol2);
            // paint is called directly with the panel's Graphics so the new polygon shows at once
            // instead of waiting for a repaint.
            p2Drawer.paint( p2Drawer.getGraphics() );
        }
        // allow new corrs
        corrs = new ArrayList<Correspondence>();
        // Pushes the now empty list to corrsList, so no pairs from before the load stay on screen.
        updateCorrList();
    }//GEN-LAST:event_load_pol2ActionPerformed

    /**
     * Does the same steps as load_pol2ActionPerformed for polygon 1 and the left panel, plus a
     * console print of the path when the file is missing or unreadable.
     */
    private void loadPol1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadPol1ActionPerformed
        this.pol1Vertex.removeAllItems();
        String path = pol1_path_txt.getText();
        File f = new File(path);
        // The print is only a trace; the read is still attempted, and only a null result stops the
        // handler.
        if (!f.exists() || !f.canRead())
            System.out.println(pol1_path_txt.getText());
        pol1 = MyPolygon2D.readPolygon(f);
        if (pol1 == null) {
            JOptionPane.showMessageDialog(this.rootPane,
                "No File Opened", "File Selected invallid",JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (pol1 != null) {
            for (int i = 0; i < pol1.npoints; i++) {
                pol1.addFeaturePoint(new FeaturePoint2D(pol1.xpoints[i], pol1.ypoints[i]));
                pol1Vertex.addItem(i);
            }
            p1Drawer.removeShape(0);
            p1Drawer.addShape(0, pol1);
            p1Drawer.paint( p1Drawer.getGraphics() );
        }
        // allow new corrs
        corrs = new ArrayList<Correspondence>();
        updateCorrList();
    }//GEN-LAST:event_loadPol1ActionPerformed

    /**
     * Pairs the vertex selected in each combo box into a Correspondence holding both indices and
     * both vertex points, and adds it unless corrs already contains an equal one.
     */
    private void addCorrActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addCorrActionPerformed
        Correspondence c = new Correspondence();
        // The indices are read before the null check. Once a polygon is loaded its combo box has a
        // selection, because adding the first item to an empty DefaultComboBoxModel selects it, so
        // both indices are at least 0 past the check.
        c.s_i = pol1Vertex.getSelectedIndex();
        c.t_i = pol2Vertex.getSelectedIndex();

        if (pol1 == null || pol2 == null) {
            JOptionPane.showMessageDialog(this.rootPane,
                "Correspondence not Added", "Polygons not loaded", JOptionPane.ERROR_MESSAGE);
            return;
        }
        c.p_s = pol1.getVertex(c.s_i);
        c.p_t = pol2.getVertex(c.t_i);

        // Whether a pair counts as a duplicate is decided by Correspondence's equals, which
        // contains calls; a duplicate is rejected with an error dialog.
        if (corrs.contains(c)) // does't allow new Corres
            {
            JOptionPane.showMessageDialog(this.rootPane,
                "Correspondence not Added", "Correspondence already exists", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // add coor to list
        corrs.add(c);
        // Sorting in updateCorrList keeps corrs in the same order as the displayed rows.
        updateCorrList();

    }//GEN-LAST:event_addCorrActionPerformed

    /**
     * Removes the selected pair by rebuilding a Correspondence from the row's text and removing
     * the element of corrs equal to it, so removal relies on the string constructor and equals of
     * Correspondence matching what toString shows.
     */
    private void removeCorrActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeCorrActionPerformed
        // An empty selection shows an error dialog; the later null check returns without one.
        if (corrsList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(this.rootPane,
                "Correspondence not Removed", "no Correspondence Selected", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Object obj = corrsList.getSelectedValue();
        if (obj == null) {
            return;
        }
        Correspondence c = new Correspondence(obj.toString());
        corrs.remove(c);
        updateCorrList();
    }//GEN-LAST:event_removeCorrActionPerformed

    /**
     * Asks for a target file in a save dialog, writes corrs through writeFile and reports success.
     * On IOException the error is only logged and no dialog appears; cancelling the chooser does
     * nothing.
     */
    private void saveCorrsToFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveCorrsToFileActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int err = fc.showSaveDialog(null);
        if (err == JFileChooser.APPROVE_OPTION) {
            FileWriter fw = null;
            try {
                fw = new FileWriter(fc.getSelectedFile());
                // writeFile looks up vertices in pol1 and pol2, so both must be loaded whenever
                // corrs is non-empty.
                this.writeFile(fw);
                // The return after the success dialog still runs the finally block, which closes
                // the writer a second time; closing an already closed FileWriter has no effect.
                fw.close();
            JOptionPane.showMessageDialog(this.rootPane,
                "Success", "File Saved With success", JOptionPane.INFORMATION_MESSAGE);
            return;

            } catch (IOException ex) {
                Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }


    }//GEN-LAST:event_saveCorrsToFileActionPerformed

    /**
     * Lets the user pick polygon 1's file and copies its canonical path into the text field;
     * loading still needs the Load button. Any chooser result other than approve, such as cancel,
     * shows an error dialog.
     */
    private void choose_pol1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_choose_pol1ActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int err = fc.showOpenDialog(null);
        if (err == JFileChooser.APPROVE_OPTION) {
            try {
                this.pol1_path_txt.setText(fc.getSelectedFile().getCanonicalPath());
            } catch (IOException ex) {
                Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
                 JOptionPane.showMessageDialog(this.rootPane,
                "File not Open", "Canceled By the User", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_choose_pol1ActionPerformed

    /**
     * Works the same as choose_pol1ActionPerformed, but fills polygon 2's path field.
     */
    private void choosePol2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_choosePol2ActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int err = fc.showOpenDialog(null);
        if (err == JFileChooser.APPROVE_OPTION) {
            try {
                this.pol2_file_path.setText(fc.getSelectedFile().getCanonicalPath());
            } catch (IOException ex) {
                Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
                 JOptionPane.showMessageDialog(this.rootPane,
                "File not Open", "Canceled By the User", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_choosePol2ActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Switches to Nimbus when it is installed; otherwise the loop ends with no change and
            // the default look and feel stays. A failure to set it is only logged.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ManualCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built and shown on the event dispatch thread, where Swing
                // components are meant to be created.
                new ManualCorrespondences().setVisible(true);
            }
        });
    }

    //////////////////////////////////////
    // Aux
    //////////////////////////////////////
    /** updates corr list */
    private void updateCorrList() {
        // show new Corr
        Correspondence[] listData = corrs.toArray(new Correspondence[corrs.size()]);
        // Arrays.sort on objects uses their natural order, so Correspondence must implement
        // Comparable, or this throws ClassCastException once two elements are compared.
        Arrays.sort(listData);
        corrsList.setListData(listData);
        // corrs is rebuilt from the sorted array so that index k of corrs and row k of corrsList
        // hold the same pair.
        corrs = new ArrayList<Correspondence>();
        corrs.addAll(Arrays.asList(listData));
    }

    /** writes corrs into file */
    private void writeFile(FileWriter fw) throws IOException {
        // group source vertex ids by target vertex id
        TreeMap<Integer, ArrayList<Integer>> result = new TreeMap<Integer, ArrayList<Integer>>();
        // The map is keyed by target vertex id, and each value holds the source vertex ids paired
        // with that target, in the sorted order of corrs.
        ArrayList<Integer> tmp;
        Correspondence cor;
        String line = "";
        for (int i = 0; i < corrs.size(); i++) {
            cor = corrs.get(i);
            // Ids come from looking up the stored points p_s and p_t with getVertexID on each
            // polygon, not from the s_i and t_i indices.
            int sId = pol1.getVertexID(cor.p_s);
            int tId = pol2.getVertexID(cor.p_t);

            // A target id seen for the first time gets a new list, which put then stores; for a
            // list that already exists, put stores the same list again.
            tmp = result.get(tId);
            if (tmp == null) {
                tmp = new ArrayList<Integer>();
            }
            tmp.add(sId);
            result.put(tId, tmp);
        }
        // TreeMap gives target ids in ascending order. The loop writes source ids straight to the
        // file and builds line with the matching target id repeated once per source, so the file
        // ends up with two rows aligned column by column.
        for (int i : result.keySet()) {
            tmp = result.get(i);
            if (tmp != null) {
                for (int j = 0; j < tmp.size(); j++) {
                    line += "" + i;
                    fw.write("" + tmp.get(j));
                    if (j < tmp.size() - 1) {
                        line += ", ";
                        fw.write(", ");
                    }
                }
            } else {
                System.out.println("null" + i);
            }
            // A separator follows every group except the last, which ends the row with a newline.
            // lastKey is only called inside the loop, so an empty map never reaches it and the
            // file stays empty.
            if (i < result.lastKey()) {
                line += ", ";
                fw.write(", ");
            } else {
                line += "\n";
                fw.write("\n");
            }
        }
        // The target row is written last. Example: pairs (source 0, target 1), (2, 1) and (3, 4)
        // give the map {1: [0, 2], 4: [3]}. The file then reads "0, 2, 3" then "1, 1, 4", each row
        // ending in a newline, so column k of both rows is one pair.
        fw.write(line);
    }
}
