/*
 * Shows a time series of images in ImageJ and lets the user outline regions on each one, storing
 * them per time step in a MotionImages model. The constructor builds the model (testClasses), the
 * menus, a slider and tool buttons, then opens a starting image. Moving the slider sets time, and
 * stateChanged, only in view mode (stateMenu 0), loads that step's image and fills its stored
 * region polygons. The Edit menu item switches to edit mode, which freezes the slider and enables
 * the Draw button, which records the current selection as a Region at the current time. It also
 * enables the Load image item, which attaches a file and its metadata to that time.
 */
package thesis.segmentation.old.apiimagej;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.Toolbar;
import ij.io.Opener;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.ReducePolygon;

/**
 * The window the user sees is the JFrame in frame, not this Frame; the class itself serves as the
 * slider's ChangeListener.
 */
public class LorneNor extends Frame implements ChangeListener {

    //Variables to Motion Images
    private MotionImages m;
    //JSlider to move in motion images
    private JSlider slider;

    /**
     * Holds the slider, the status label and the buttons, plus the menu bar.
     */
    private JFrame frame;
    //Time of class MotionImages
    private int time;

    /**
     * Shows the metadata of the current time step, or a status message after an image is loaded.
     */
    private Label lb_Mensagem;
    
    /**
     * 0 means view mode and 1 means edit mode; only in mode 0 does stateChanged replace the
     * displayed image.
     */
    private int stateMenu;

    /**
     * Key codes handed to MenuShortcut, which turns each into a Ctrl+key accelerator.
     */
    private static final int kControlEnter = 10;
    private static final int kControlA = 65;
    private static final int kControlC = 67;
    private static final int kControlE = 69;
    private static final int kControlI = 73;
    private static final int kControlL = 76;
    private static final int kControlN = 78;
    private static final int kControlO = 79;
    private static final int kControlP = 80;
    private static final int kControlT = 84;
    private static final int kControlV = 86;
    private static final int kControlX = 87;

    //Image path
    private String image;

    //Menu
    private MenuItem fileNew, fileImport,fileExport,fileClose, fileExit;
    private MenuItem editToogle, editLoadImage;
    
    /**
     * The single ImageJ image that every button, menu action and slider move works on; it is
     * opened at the end of the constructor and only its pixels are swapped afterwards.
     */
    private ImagePlus imp;
    /**
     * Used only to switch the active ImageJ tool from the buttons.
     */
    Toolbar toolbar = new Toolbar();
    Opener opener = new Opener();
    ImageProcessor ip;
    //JButton
    JButton BTSegManual,BTSegAutomatic,BTZoom,BTHand,BTDraw;

    /**
     * Construction alone builds and shows the whole user interface.
     */
    public LorneNor() {

        // The model is built first, so any later slider event already has data to look up.
        this.m = testClasses();
        this.time = 0;
        this.stateMenu = 0;

        frame = new JFrame("Androl");

        // Criar os item + quando você cria um item de Menu, você pode
        // associar um atalho para ele. Ex.: CTRL-X. Então para criar
        // primeiro pegamos o MenuShortcut e associamos ele ao item.
        Menu file = new Menu("File");
        // New, Import and Export start disabled, and FileHandler reacts only to the Close and Exit
        // commands.
        fileNew = new MenuItem("New...", new MenuShortcut(kControlN));
        fileNew.setActionCommand("fileNew");
        fileNew.setEnabled(false);
        fileNew.addActionListener(new FileHandler());
        file.add(fileNew);
        
        fileImport = new MenuItem("Import...", new MenuShortcut(kControlI));
        fileImport.setActionCommand("fileImport");
        fileImport.setEnabled(false);
        fileImport.addActionListener(new FileHandler());
        file.add(fileImport);
        
        fileExport = new MenuItem("Export", new MenuShortcut(kControlX));
        fileExport.setActionCommand("fileExport");
        fileExport.setEnabled(false);
        fileExport.addActionListener(new FileHandler());
        file.add(fileExport);

        fileClose = new MenuItem("Close", new MenuShortcut(kControlC));
        fileClose.setActionCommand("fileClose");
        fileClose.setEnabled(true);
        fileClose.addActionListener(new FileHandler());
        file.add(fileClose);
        
        //Item Menu exit
        fileExit = new MenuItem("Exit", new MenuShortcut(kControlT));
        fileExit.setActionCommand("fileExit");
        fileExit.addActionListener(new FileHandler());
        file.add(fileExit);


        //Item Menu View & Edit
        Menu edit = new Menu("View & Edit");
        // The handler dispatches on the action command, not the label, so the command must be kept
        // in step with the label when it toggles.
        editToogle = new MenuItem("Edit", new MenuShortcut(kControlE));
        editToogle.setEnabled(true);
        editToogle.addActionListener(new ViewEditHandler());
        editToogle.setActionCommand("editToogle");
        edit.add(editToogle);

        editLoadImage = new MenuItem("Load image...", new MenuShortcut(kControlL));
        editLoadImage.setEnabled(true);
        editLoadImage.addActionListener(new ViewEditHandler());
        editLoadImage.setActionCommand("editLoadImage");
        edit.add(editLoadImage);
        
        //Add o file e edit no menubar
        MenuBar menuBar = new MenuBar();
        menuBar.add(file);
        menuBar.add(edit);

        //JSlider to move in motion images
        slider = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
        // Every change of the slider value calls stateChanged, which reloads the image for the new
        // value.
        slider.addChangeListener(this);

        // With a range of 0 to 10 and a major spacing of 10, labels appear only at 0 and 10, and
        // minor ticks mark each integer step.
        slider.setMajorTickSpacing(10);
        slider.setMinorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);

        //Mensagem
        lb_Mensagem = new Label("teste");
        lb_Mensagem.setBackground(Color.GRAY);

        //ACTION BUTTONS
        Action ASegManual = new AbstractAction("Segm. Manual") {
                // The polygon tool lets the user draw the selection that Draw and Save Polygon
                // later read from imp.
                public void actionPerformed(ActionEvent evt) {
                    try {
                        toolbar.setTool("polygon");
                    } catch (Exception e) {
                        System.out.println("Erro no polygon");
                    }
                }
            };
        
         Action ASegAutomatic = new AbstractAction("Segm. Automatico Threshold") {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        // The image is turned into 32-bit before the Threshold dialog opens; the
                        // wand tool then picks a thresholded area as the selection.
                        IJ.run("32-bit");
                        IJ.run("Threshold...");
                        toolbar.setTool("wand");
                    } catch (Exception e) {
                        System.out.println("Erro no Seg. auto");
                    }
                }
            };
        
        Action ASegAutomaticSnake = new AbstractAction("Segm. Automatico Snake") {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        IJ.run("32-bit");
                        IJ.run("Threshold...","Black & White");
                        toolbar.setTool("wand");
                    } catch (Exception e) {
                        System.out.println("Erro no Seg. auto");
                    }
                }
            };

        // Draw switches the image to RGB so that the green fill shows, then fills the selection
        // and records its outline as a Region for the current time.
        Action ADraw = new AbstractAction("Draw") {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        IJ.run("RGB Color");
                        IJ.run("Colors...", "foreground=green background=white selection=blue");
                        IJ.run("Fill", "slice");
                        // With no selection, imp.getRoi() is null, so getPolygon throws and the
                        // catch shows the "no area selected" dialog.
                        LorneNor.this.m.addRegion(time,
                        new Region (time, imp.getRoi().getPolygon()));
                    } catch (Exception e) {
                         JOptionPane.showMessageDialog(null, "Tem que ter uma area selecionada",
                            "Erro",JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
            
        Action AZoom = new AbstractAction("Zoom") {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        toolbar.setTool("zoom");
                    } catch (Exception e) {
                        System.out.println("Erro no zoom");
                    }
                }
            };
            
        Action AHand = new AbstractAction("Hand") {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        toolbar.setTool("hand");
                    } catch (Exception e) {
                        System.out.println("Erro no hand");
                    }
                }
            };
        
        JButton eEdit = new JButton("Edit Polygon");
        
        eEdit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The checks short-circuit from left to right, so getPolygon is reached only when
                // an image and a selection exist.
                if (imp != null && imp.getRoi() != null && imp.getRoi().getPolygon() != null) {
                    Polygon p = imp.getRoi().getPolygon();
                    // The suggested name sits under a Polygons folder relative to the working
                    // directory; cancelling returns null and nothing is written.
                    String filename = JOptionPane.showInputDialog(
                        "Filename?", "Polygons" + File.separatorChar + "ICE_1.pol");
                    if (filename != null)
                        MyPolygon2D.savePolygon2File(p,new File(filename));
                    
                    MyPolygon2D pol = new MyPolygon2D(p);
                    // The tolerance is passed straight to ReducePolygon.reduce, which simplifies a
                    // copy of the selection's outline.
                    double tolerance = 3;
                    pol = ReducePolygon.reduce(pol, tolerance);
                    
                    
                }
            }
        });
        
        //JButtons
        BTSegManual = new JButton(ASegManual);
        // A button built from an Action takes the Action's name as its label and runs its
        // actionPerformed when clicked.
        BTSegAutomatic = new JButton(ASegAutomatic);
        BTZoom = new JButton(AZoom);
        BTHand =new JButton(AHand);
        BTDraw = new JButton(ADraw);
        
        JButton btSavePol = new JButton("Save Polygon");

        //addActionListener
        btSavePol.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Same guard as in the Edit Polygon listener; this button only writes the
                // selection's polygon to the chosen file.
                if (imp != null && imp.getRoi() != null && imp.getRoi().getPolygon() != null) {
                    Polygon p = imp.getRoi().getPolygon();
                    String filename = JOptionPane.showInputDialog(
                        "Filename?", "Polygons" + File.separatorChar + "ICE_1.pol");
                    if (filename != null)
                        MyPolygon2D.savePolygon2File(p,new File(filename));
                }
            }
        });

        //FRAME
        frame.setLayout(new GridLayout(7, 1));
        // Components fill the grid in the order they are added; GridLayout keeps the 7 rows and
        // works out the column count from the number of components.
        frame.add(slider);
        frame.add(lb_Mensagem);
        frame.add(BTSegManual);
        frame.add(BTSegAutomatic);
        frame.add(BTZoom);
        frame.add(BTHand);
        frame.add(BTDraw);
        frame.add(btSavePol);
 
        
        // Colocar a img inicial
        imp = opener.openImage("ICE\\b15a_20041119.jpg");
        imp.show();

	
        // Puts the interface in the same view-mode state that the viewToogle branch of
        // ViewEditHandler sets, matching stateMenu 0.
        editToogle.setLabel("Edit");
        editToogle.setShortcut(new MenuShortcut(kControlE));
        editToogle.setActionCommand("editToogle");
        // enable(false) is the older AWT form of setEnabled(false).
        editLoadImage.enable(false);
        BTSegManual.setEnabled(false);
        BTSegAutomatic.setEnabled(false);
        BTZoom.setEnabled(true);
        BTHand.setEnabled(true);
        BTDraw.setEnabled(false);
        
        //Seta o Menu para o Frame
        frame.setMenuBar(menuBar);
        frame.setSize(400, 400);
        // Showing the JFrame last lets the grid and the menu bar be in place before the first
        // paint.
        frame.setVisible(true);
    }

    /**
     * Função principal
     */
    public static void main(String[] args) {
        // The instance is not kept; the open windows keep the application running.
        LorneNor app = new LorneNor();
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        // The slider value is used directly as the time step key into the model.
        time = slider.getValue();
        //Tenta alterar a mensagem ou fica tudo padrão
        try {
            // Each part of the text needs a SingleImage at this time; if the lookup fails, the
            // catch falls back to a placeholder text.
            lb_Mensagem.setText("Time: " + time + "\n "
                    + "Ponto de origem: " + m.getMotion().get(time).getLatitude() + " lat e "
                    + m.getMotion().get(time).getLongitude() + " long em "
                    + m.getMotion().get(time).getData());
        } catch (Exception e) {
            lb_Mensagem.setText("Time : \n a");
        }
        //Load Polygon and singleImage
        SingleImage s = m.getMotion().get(time);
        //Verificar se está no state em modo View ou Edit
        if (this.stateMenu == 0) {
            // A missing SingleImage takes the else branch and reloads the starting image.
            if (s != null) {
                // The iterator is taken now, but the regions are filled only after the new image
                // is set, so they paint over the new pixels.
                Iterator<Region> it = s.getRegions().iterator();

                if (s.getImage() != null) {
                    String img = s.getImage();
                    // An empty path counts as "no image" and keeps the current pixels.
                    if (!img.equals("")) {
                        // Only the pixels of the existing ImagePlus are replaced, so the same
                        // window and its tools stay in use.
                        imp.setImage(opener.openImage(img).getImage());
                        System.out.println("-" + img);
                        imp.show();
                    } else {
                        System.out.println("-Sem imagem");
                    }
                } else {
                    System.out.println("Não existe nenhum singleImage");
                }

                // Each stored polygon becomes the selection and is filled with the current
                // foreground colour; the last one stays selected.
                while (it.hasNext()) {
                    Polygon polygon = (Polygon) it.next().getShape();
                    imp.setRoi(new PolygonRoi(polygon.xpoints, polygon.ypoints, polygon.npoints, Roi.POLYGON), true);
                    IJ.run("Fill", "slice");
                }
            } else {
                // This runs for slider values with no stored entry; testClasses stores entries
                // only at keys 0 to 7, while the slider reaches 10.
                imp.setImage(opener.openImage("ICE\\b15a_20041119.jpg").getImage());
                imp.show();
            }
        }
    }

    private class FileHandler extends WindowAdapter implements ActionListener {

        @Override
        public void windowClosing(WindowEvent e) {
            System.exit(0);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Commands are compared ignoring case; Exit ends the JVM at once.
            if (e.getActionCommand().equalsIgnoreCase("fileExit")) {
                System.exit(0);
            }
            if (e.getActionCommand().equalsIgnoreCase("fileClose")) {
                // This closes the image window, but imp still refers to the same image afterwards.
                imp.close();
                
            }
        }
    }

    private class ViewEditHandler extends WindowAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The branch changes the menu item's command, not this event's, so the viewToogle test
            // below does not also fire for the same click.
            if (e.getActionCommand().equalsIgnoreCase("editToogle")) {
                stateMenu = 1;
                // Freezing the slider keeps time fixed while regions are drawn, so Draw and Load
                // image go to one time step.
                slider.disable();
                editToogle.setLabel("View");
                editToogle.setShortcut(new MenuShortcut(kControlV));
                editToogle.setActionCommand("viewToogle");
                editLoadImage.enable(true);
                BTSegManual.setEnabled(true);
                BTSegAutomatic.setEnabled(true);
                BTZoom.setEnabled(true);
                BTHand.setEnabled(true);
                BTDraw.setEnabled(true);
            }
            if (e.getActionCommand().equalsIgnoreCase("viewToogle")) {
                stateMenu = 0;
                slider.enable();
                editToogle.setLabel("Edit");
                editToogle.setShortcut(new MenuShortcut(kControlE));
                editToogle.setActionCommand("editToogle");
                editLoadImage.enable(false);
                BTSegManual.setEnabled(false);
                BTSegAutomatic.setEnabled(false);
                BTZoom.setEnabled(true);
                BTHand.setEnabled(true);
                BTDraw.setEnabled(false);
            }
            // Loading an image also forces edit mode, but it does not change the menu label or the
            // buttons.
            if (e.getActionCommand().equalsIgnoreCase("editLoadImage")) {
                stateMenu = 1;
                File arquivo = null;
                JFileChooser fc = new JFileChooser();
                // The file chooser opens first and the metadata dialog follows whatever the user
                // chose.
                int res = fc.showOpenDialog(null);

                // The four fields are read back by getNextString in the order they are added here:
                // name, latitude, longitude, date.
                GenericDialog gd = new GenericDialog("New Image");
                gd.addStringField("Nome:", "");
                gd.addStringField("Latitude:", "0.0");
                gd.addStringField("Longitude", "0.0");
                gd.addStringField("Data", "");
                gd.showDialog();

                // A cancelled metadata dialog discards the chosen file.
                if (gd.wasCanceled()) {
                    JOptionPane.showMessageDialog(null, "Nenhuma imagem foi carregada",
                            "Cancelado", JOptionPane.ERROR_MESSAGE);
                } else {
                    //Carrega o arquivo
                    if (res == JFileChooser.APPROVE_OPTION) {
                        // The absolute path is stored so that stateChanged can later reopen the
                        // file from any working directory.
                        arquivo = fc.getSelectedFile();
                        image = arquivo.getAbsolutePath();
                        System.out.println("Escolheu o arquivo: " + image);
                    } else {
                        System.out.println("Não selecionou nenhum arquivo.");
                    }
                    // A null arquivo means the file chooser was not approved, so nothing is added.
                    if (arquivo != null) {
                        // Java evaluates the arguments from left to right, so the four
                        // getNextString calls return the fields in the order they were added.
                        m.addRegionWithImage(time, image, gd.getNextString(),
                                gd.getNextString(), gd.getNextString(), gd.getNextString());
                        lb_Mensagem.setText("A imagem " + arquivo.getName() + " foi carregado com sucesso.");
                        // The success note uses the error icon style of JOptionPane.
                        JOptionPane.showMessageDialog(null, "A imagem " + arquivo.getName() + " foi carregado com sucesso.",
                                "Carregada com sucesso", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * Builds the sample series of eight SingleImages that share an origin name and zero
     * coordinates, each with its own image path and date string.
     */
    public static MotionImages testClasses() {

        //Image 1
        SingleImage s1 = new SingleImage();
        // Paths are relative to the working directory, using Windows separators.
        s1.setImage("ICE\\b15a_20041119.jpg");
        s1.setNameOri("b15");
        s1.setLatitude("0.0");
        s1.setLongitude("0.0");
        s1.setData("19-11-2004");

        //Image 2
        SingleImage s2 = new SingleImage();
        s2.setImage("ICE\\b15a_20041121.jpg");
        s2.setNameOri("b15");
        s2.setLatitude("0.0");
        s2.setLongitude("0.0");
        s2.setData("21-11-2004");

        //Image 3
        SingleImage s3 = new SingleImage();
        s3.setImage("ICE\\b15a_20041126.jpg");
        s3.setNameOri("b15");
        s3.setLatitude("0.0");
        s3.setLongitude("0.0");
        s3.setData("26-11-2004");

        //Image 4
        SingleImage s4 = new SingleImage();
        s4.setImage("ICE\\b15a_20041202.jpg");
        s4.setNameOri("b15");
        s4.setLatitude("0.0");
        s4.setLongitude("0.0");
        s4.setData("02-12-2004");

        //Image 5
        SingleImage s5 = new SingleImage();
        s5.setImage("ICE\\b15a_20041204.jpg");
        s5.setNameOri("b15");
        s5.setLatitude("0.0");
        s5.setLongitude("0.0");
        s5.setData("04-12-2004");

        //Image 6
        SingleImage s6 = new SingleImage();
        s6.setImage("ICE\\b15a_20041207.jpg");
        s6.setNameOri("b15");
        s6.setLatitude("0.0");
        s6.setLongitude("0.0");
        s6.setData("07-12-2004");

        //Image 7
        SingleImage s7 = new SingleImage();
        s7.setImage("ICE\\b15a_20041213.jpg");
        s7.setNameOri("b15");
        s7.setLatitude("0.0");
        s7.setLongitude("0.0");
        s7.setData("13-12-2004");

        //Image 8
        SingleImage s8 = new SingleImage();
        s8.setImage("ICE\\b15a_20041220.jpg");
        s8.setNameOri("b15");
        s8.setLatitude("0.0");
        s8.setLongitude("0.0");
        s8.setData("20-12-2004");

        // The model starts empty; each add puts one SingleImage at a time step key.
        MotionImages m = new MotionImages();

        // Keys 0 to 7 are the slider positions that carry data; for example, slider value 3 looks
        // up s4.
        m.add(0, s1);
        m.add(1, s2);
        m.add(2, s3);
        m.add(3, s4);
        m.add(4, s5);
        m.add(5, s6);
        m.add(6, s7);
        m.add(7, s8);

        return m;
    }
}
