package Results;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.io.Opener;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.PolygonMorpher;

/**
 *
 * Animates the morph of polygon 1 into polygon 2 over three images (the image of polygon 1,
 * an intermediate one and the image of polygon 2), as the Results frames do.
 *
 */
public class AnimationWithImage extends JFrame {

    private final String[] images;
    private final MyPolygon2D pol1;
    private final MyPolygon2D pol2;
    /**
     * starting feature point pair of the correspondences
     * */
    private final int fp1, fp2;
    /**
     * angle between polygon 1 and polygon 2
     * */
    private final double angle;
    /**
     * number of frames of the morphing
     * */
    private int frames = 1000;
    /**
     * in seconds
     * */
    private final int durationInSecs = 15;
    private ImagePlus imp;
    private Opener open;

    public AnimationWithImage(String img1, String img2, String img3, MyPolygon2D p1, MyPolygon2D p2, int fp1, int fp2, double angle) {
        this.images = new String[]{img1, img2, img3};
        this.pol1 = p1;
        this.pol2 = p2;
        this.fp1 = fp1;
        this.fp2 = fp2;
        this.angle = angle;
    }

    public void initComponents() {
        JButton play = new JButton("Play");
        play.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                playActionPerformed(evt);
            }
        });
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Animation with image");
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(new JLabel("rotation"));
        getContentPane().add(play);
        pack();
        setVisible(true);
        // Plays once as soon as the window is shown.
        playActionPerformed(null);
    }

    /**
     * Morphs polygon 1 into polygon 2 rotated by the angle (so both are aligned), turning the morph
     * back by the angle step by step; the image changes half way between two images.
     * @param evt
     */
    private void playActionPerformed(ActionEvent evt) {
        // A replay closes the image window of the previous run before opening a new one.
        if (imp != null) {
            imp.close();
        }
        open = new Opener();
        imp = open.openImage(images[0]);
        imp.show();

        MyPolygon2D pol2_rotated = MyPolygon2D.rotate(angle, pol2.getCentroid(), pol2);
        PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2_rotated, 0.3, 0.3, 0.4, 1.0);
        final PolygonMorpher morpher = new PolygonMorpher(pol1, pol2_rotated, p_corr.getVertexCorrespondences(fp1, fp2, 0), frames);
        // The run keeps its own image, so a later Play that reassigns imp does not redirect this
        // thread.
        final ImagePlus local = imp;
        // the same turn by its shortest way (the angle comes in [0, 2*PI))
        final double turn = Math.IEEEremainder(angle, 2 * Math.PI);

        Thread th = new Thread(new Runnable() {

            public void run() {
                int shown = 0;
                // frames + 1 steps cover both end polygons. The loop stops early once this frame
                // is disposed.
                for (int i = 0; i <= frames && isDisplayable(); i++) {
                    MyPolygon2D p = morpher.getMorph(i);
                    // The rotation grows linearly and reaches -turn at i = frames.
                    p.rotate((-1.0 * (turn / frames)) * i, p.getCentroid());
                    // The image index changes at the quarter points. With 1000 frames, frames
                    // 0-249 show image 0, 250-749 show image 1 and 750-1000 show image 2.
                    int img = (2 * i + frames / 2) / frames;
                    // Only a change of index reopens a file, which happens at most twice per run.
                    if (img != shown) {
                        shown = img;
                        ImagePlus aux = open.openImage(images[img]);
                        local.setImage(aux.getImage());
                        local.setTitle(aux.getTitle());
                    }
                    local.setRoi(new PolygonRoi(p, Roi.POLYGON), true);
                    try {
                        // This is integer division: 15 * 1000 / 1000 = 15 ms per frame. Above
                        // 15000 frames the pause becomes 0.
                        Thread.sleep(durationInSecs * 1000 / frames);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        th.start();
    }
}
