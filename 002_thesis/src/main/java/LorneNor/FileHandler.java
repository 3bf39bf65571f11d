package LorneNor;

import LorneNor.Entities.MotionImagesNew;
import LorneNor.Entities.RegionNew;
import LorneNor.Entities.SingleImageNew;

import ij.gui.GenericDialog;

import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import thesis.geometrics.MyPolygon2D;

/**
 * Loads either one image or a folder of images into a MotionImagesNew and opens an ImageWindow on
 * it. The result is read back through getImageWindow.
 */
class FileHandler {

    private ImageWindow iW;

    public FileHandler(ImageWindow iW) {
        this.iW = iW;
    }

    /**
     * A state of 1 opens a single file; any other value opens a folder. The whole dialog flow runs
     * inside the constructor.
     */
    FileHandler(int state) {
        if (state == 1) {
            openImageFile();
        } else {
            openFolder();
        }
    }

    private void openFolder() {
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int res = fc.showOpenDialog(null);

        GenericDialog gd = new GenericDialog("New Folder");
        gd.addStringField("Nome:", "");
        gd.addStringField("Latitude:", "0.0");
        gd.addStringField("Longitude", "0.0");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String dt = dateFormat.format(date);
        gd.addStringField("Data", dt);
        gd.addStringField("Escala", "1");

        // The metadata dialog is only shown after a folder was approved, so the cancel check below
        // only applies to that dialog.
        if (res == JFileChooser.APPROVE_OPTION) gd.showDialog();
        if (gd.wasCanceled()) {
            JOptionPane.showMessageDialog(null, "Nenhuma imagem foi carregada", "Cancelado",
                    JOptionPane.ERROR_MESSAGE);
        } else if (res == JFileChooser.APPROVE_OPTION) {
            int id = -1;
            File directory = fc.getSelectedFile();
            String imagePath = directory.getAbsolutePath();

            ArrayList<String> flist = fileList(directory.getAbsolutePath());
            MotionImagesNew m = new MotionImagesNew();
            // GenericDialog hands back string fields in the order they were added, so these five
            // reads must follow the name, latitude, longitude, date, scale order.
            String nome = gd.getNextString();
            String lat = gd.getNextString();
            String longi = gd.getNextString();
            String dat = gd.getNextString();
            String scale = gd.getNextString();
            for (int i = 0; i < flist.size(); i++) {
                // The list position is the fallback id when the file name does not carry a numeric
                // id.
                id = i;
                ArrayList<RegionNew> rs = new ArrayList<>();
                System.out.println(flist.get(i));
                imagePath = flist.get(i);
                // Only a backslash is taken as the separator. A path without one keeps the
                // fallback id and gets no polygons.
                int idxName = imagePath.lastIndexOf("\\");
                if (idxName >= 0) {
                    // A name written by saveSeqToFile, such as "7_.jpg", splits into ["7",
                    // ".jpg"], giving id 7.
                    String[] sepStr = imagePath.substring(idxName + 1).split("_");
                    if (sepStr.length == 2) {
                        try {
                            id = Integer.parseInt(sepStr[0]);
                            String imgFolder = imagePath.substring(0, idxName);
                            File f = new File(imgFolder);
                            String[] names = f.list();
                            for (int j = 0; j < names.length; j++) {
                                File ff = new File(names[j]);
                                if (ff.getName().endsWith(".pol") || ff.getName().endsWith(".POL")) {
                                    // "Polygon_7_0.pol" splits into ["Polygon", "7", "0.pol"], so
                                    // fName[1] is the image id 7.
                                    String[] fName = ff.getName().split("_");
                                    int polImgId = Integer.parseInt(fName[1]);
                                    if (polImgId == id) {
                                        MyPolygon2D polygon = MyPolygon2D.readPolygon(new File(imgFolder + "\\" + ff.getName()));
                                        RegionNew r = new RegionNew(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints));
                                        rs.add(r);
                                    }
                                }
                            }
                        } catch (java.lang.NumberFormatException exc) {
                            System.out.println("aki");
                        }
                    }
                }
                m.addImage(new SingleImageNew(imagePath, nome, lat, longi, dat, scale), id);
                m.addRegionsToImage(id, rs);
            }
            iW = new ImageWindow(m);
        } else {
            System.out.println("Não selecionou nenhum arquivo.");
        }
    }

    private void openImageFile() {
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int res = fc.showOpenDialog(null);

        GenericDialog gd = new GenericDialog("New Image");
        gd.addStringField("Nome:", " ");
        gd.addStringField("Latitude:", "0.0");
        gd.addStringField("Longitude", "0.0");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String dt = dateFormat.format(date);
        gd.addStringField("Data", dt);
        gd.addStringField("Escala", "1");

        if (res == JFileChooser.APPROVE_OPTION) gd.showDialog();
        if (gd.wasCanceled()) {
            JOptionPane.showMessageDialog(null, "Nenhuma imagem foi carregada", "Cancelado",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (res == JFileChooser.APPROVE_OPTION) {
            int id = -1;
            ArrayList<RegionNew> rs = new ArrayList<>();
            File file = fc.getSelectedFile();
            String imagePath = file.getAbsolutePath();
            System.out.println("Escolheu o arquivo: " + imagePath);
            int idxName = imagePath.lastIndexOf("\\");
            if (idxName >= 0) {
                String[] sepStr = imagePath.substring(idxName + 1).split("_");
                if (sepStr.length == 2) {
                    try {
                        id = Integer.parseInt(sepStr[0]);
                        String imgFolder = imagePath.substring(0, idxName);
                        File f = new File(imgFolder);
                        String[] names = f.list();
                        for (int i = 0; i < names.length; i++) {
                            File ff = new File(names[i]);
                            if (ff.getName().endsWith(".pol") || ff.getName().endsWith(".POL")) {
                                String[] fName = ff.getName().split("_");
                                int polImgId = Integer.parseInt(fName[1]);
                                if (polImgId == id) {
                                    MyPolygon2D polygon = MyPolygon2D.readPolygon(new File(imgFolder + "\\" + ff.getName()));
                                    RegionNew r = new RegionNew(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints));
                                    rs.add(r);
                                }
                            }
                        }
                    } catch (NumberFormatException exc) {
                        // A name that cannot be parsed falls back to id -1, and any regions
                        // already read still go to that id.
                        id = -1;
                        System.err.println("AKI");
                    }
                } 
            }
            MotionImagesNew m = new MotionImagesNew();
            // These reads must stay in field order: name, latitude, longitude, date, scale.
            m.addImage(new SingleImageNew(imagePath, gd.getNextString(), gd.getNextString(), gd.getNextString(),
                    gd.getNextString(), gd.getNextString()), id);
            m.addRegionsToImage(id, rs);
            iW = new ImageWindow(m);
        } else {
            System.out.println("Não selecionou nenhum arquivo.");
        }
    }

    public ImageWindow getImageWindow() {
        return iW;
    }

    /**
     * Returns the paths of readable image files. A single image file returns itself; otherwise
     * entries are gathered recursively.
     */
    public static ArrayList<String> fileList(String dirName) {
        ArrayList<String> fList = new ArrayList<>();
        File f = new File(dirName);
        if (f.isFile() && f.canRead()) {
            if (isImage(f)) {
                fList.add(dirName);
            }
            return fList;
        }

        String[] names = f.list();
        for (int i = 0; i < names.length; i++) {
            File ff = new File(names[i]);
            if (ff.isFile() && ff.canRead()) {
                if (isImage(ff)) {
                    fList.add(dirName + "\\" + names[i]);
                }
            } else {
                fList.addAll(fileList(dirName + "\\" + names[i]));
            }
        }
        return fList;
    }

    /**
     * ImageIO.read returns null when no reader accepts the file. Calling getHeight then throws,
     * and that is reported as "not an image".
     */
    private static boolean isImage(File ff) {
        try {
            BufferedImage img = ImageIO.read(ff);
            img.getHeight();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

}
