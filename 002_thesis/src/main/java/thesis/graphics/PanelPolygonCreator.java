package thesis.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import thesis.geometrics.MyPolygon2D;

/**
 * Small panel to create a polygon: each click on the drawing area adds a
 * vertex; Save writes the polygon to the named .pol file (y axis pointing up,
 * as the viewers draw it).
 */
public class PanelPolygonCreator extends JPanel {

    /** Vertices clicked so far, in panel coordinates */
    private final MyPolygon2D polygon = new MyPolygon2D();
    /** Area where the vertices are clicked */
    private final JPanel drawArea;
    /**
     * A relative path resolves against the working directory; the separator is the platform's own.
     */
    private final JTextField tfFile = new JTextField("Polygons" + File.separatorChar + "p00.pol");
    private final JLabel lblStatus = new JLabel("Click to add vertices");

    public PanelPolygonCreator() {
        super(new BorderLayout());
        drawArea = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setColor(Color.BLACK);
                // drawPolygon also joins the last vertex back to the first, so the outline is
                // always shown closed.
                g.drawPolygon(polygon);
                for (int i = 0; i < polygon.npoints; i++) {
                    g.fillOval(polygon.xpoints[i] - 2, polygon.ypoints[i] - 2, 4, 4);
                }
            }
        };
        drawArea.setBackground(Color.WHITE);
        drawArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Vertices are kept in panel pixels with y pointing down; save flips them.
                polygon.addPoint(e.getX(), e.getY());
                lblStatus.setText(polygon.npoints + " vertices");
                drawArea.repaint();
            }
        });
        JButton btSave = new JButton("Save");
        btSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        // Three rows: file name, Save button, status.
        JPanel controls = new JPanel(new GridLayout(3, 1));
        controls.add(tfFile);
        controls.add(btSave);
        controls.add(lblStatus);
        add(drawArea, BorderLayout.CENTER);
        add(controls, BorderLayout.SOUTH);
    }

    /**
     * Saves the clicked polygon, flipped so that its y axis points up.
     */
    private void save() {
        MyPolygon2D p = new MyPolygon2D();
        for (int i = 0; i < polygon.npoints; i++) {
            // y is flipped against the current height of the area. With a height of 400, a click
            // at y = 50 is saved as 350. Resizing between clicking and saving shifts the saved y
            // values.
            p.addPoint(polygon.xpoints[i], drawArea.getHeight() - polygon.ypoints[i]);
        }
        File f = new File(tfFile.getText());
        // A failed save only shows up in the status label; nothing is thrown.
        if (p.savePolygon(f)) {
            lblStatus.setText("Saved " + f.getName());
            System.out.println("Polygon saved: " + f.getPath());
        } else {
            lblStatus.setText("Could not save " + f.getPath());
        }
    }
}
