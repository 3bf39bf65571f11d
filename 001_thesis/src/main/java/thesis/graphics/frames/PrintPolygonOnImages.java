/*
 * Asks for a folder and marks up each file that FileHandler.fileList returns: a file named
 * <number>_<rest> gets every .pol polygon from its folder whose second underscore-separated name
 * part equals that number. Polygons are drawn as green outlines with a blue dot per vertex, and
 * the image is saved as a PNG named by the number in a fixed output folder. Names outside that
 * pattern are skipped without output.
 */
package thesis.graphics.frames;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.lorneNor.FileHandler;

public class PrintPolygonOnImages {

    public static void main(String[] args) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int res = fc.showOpenDialog(null);
        if (res == JFileChooser.APPROVE_OPTION) {
            // Current image number, set only when the name prefix parses.
            int id = -1;
            File directory = fc.getSelectedFile();
            String imagePath = directory.getAbsolutePath();

            // Echoes the chosen folder path to standard output.
            System.out.println("Escolheu o arquivo: " + imagePath);

            ArrayList<String> flist = FileHandler.fileList(directory.getAbsolutePath());

            for (int i = 0; i < flist.size(); i++) {

                try {
                    imagePath = flist.get(i);
                    BufferedImage img = ImageIO.read(new File(imagePath));
                    final Graphics2D g2d = img.createGraphics();
                    g2d.setColor(Color.red);
                    g2d.setStroke(new BasicStroke(1f));

                    int idxName = imagePath.lastIndexOf(File.separator);

                    // A path with no separator has no file name to split and is skipped.
                    if (idxName >= 0) {
                        String[] sepStr = imagePath.substring(idxName + 1).split("_");

                        // Exactly two parts are required: 7_left.png gives id 7, while 7.png or
                        // 7_a_b.png is skipped.
                        if (sepStr.length == 2) {
                            try {
                                id = Integer.parseInt(sepStr[0]);

                                String imgFolder = imagePath.substring(0, idxName);
                                File f = new File(imgFolder);
                                // The polygon files are looked up in the same folder as the image.
                                String[] names = f.list();

                                for (int j = 0; j < names.length; j++) {
                                    File ff = new File(names[j]);

                                    if (ff.getName().endsWith(".pol") || ff.getName().endsWith(".POL")) {

                                        String fName[] = ff.getName().split("_");

                                        // The second part names the image, so seg_7_1.pol belongs
                                        // to image 7.
                                        int polImgId = Integer.parseInt(fName[1]);

                                        if (polImgId == id) {
                                            MyPolygon2D polygon = MyPolygon2D.readPolygon(new File(imgFolder, ff.getName()));
                                            g2d.setColor(Color.green);
                                            // The green outline joins the vertices in file order
                                            // and closes back to the first.
                                            g2d.drawPolygon(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints));

                                            g2d.setColor(Color.BLUE);
                                            for (int p = 0; p < polygon.npoints; p++) {
                                                // The blue dots are 5 by 5 and their box starts one
                                                // pixel above and left of each vertex.
                                                g2d.fillOval(polygon.xpoints[p] - 1, polygon.ypoints[p] - 1, 5, 5);
                                            }
                                        }
                                    }

                                }

                                // The PNG is written even when no polygon matched, so every valid
                                // name yields one file.
                                ImageIO.write(img, "png", new File("C:\\Users\\exampleuser\\Pictures\\dis\\" + id + ".png"));

                            } catch (NumberFormatException exc) {
                                System.err.println("AKI");
                            }
                        }
                    }
                } catch (IOException ex) {
                    // An unreadable image or failed write is logged and processing continues with
                    // the next file.
                    Logger.getLogger(PrintPolygonOnImages.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
