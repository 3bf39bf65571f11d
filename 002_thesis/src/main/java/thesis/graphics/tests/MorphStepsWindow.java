package thesis.graphics.tests;

import java.awt.Panel;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

import thesis.morphing.vpp.PolygonMorpher;

/**
 * Defines a window that shows morphed polygons in a grid.
 */
public class MorphStepsWindow extends JFrame {

    public PanelPolygonDrawer[] drawers;

    /**
     * Creates a new instance of MorphStepsWindow.
     * @param steps the number of steps that will be drawn
     * @param morph the morph
     * @param nCols the number of columns
     * @param nLines the number of lines
     * @param x the viewport size on the x axis
     * @param y the viewport size on the y axis
     */
    public MorphStepsWindow(int steps, PolygonMorpher morph, int nCols, int nLines, int x, int y) {
        setVisible(true);
        setSize(nCols * 200, nLines * 200);
        // Only steps drawers exist, holding morphs 0 to steps - 1, so getMorph(steps) is never
        // shown here.
        drawers = new PanelPolygonDrawer[steps];
        for (int i = 0; i < steps; i++) {
            drawers[i] = new PanelPolygonDrawer(200, 200);
            drawers[i].setX(x);
            drawers[i].setY(y);
            drawers[i].draw_axis = false;
            drawers[i].draw_vertex = false;
        }
        // Columns are placed left to right, and each column stacks its cells top to bottom.
        BoxLayout l = new BoxLayout(getContentPane(), BoxLayout.X_AXIS);
        getContentPane().setLayout(l);

        Panel[] cols = new Panel[nCols];
        BoxLayout[] lines = new BoxLayout[nCols];

        for (int i = 0; i < nCols; i++) {
            cols[i] = new Panel();
            lines[i] = new BoxLayout(cols[i], BoxLayout.Y_AXIS);
            cols[i].setLayout(lines[i]);
            for (int j = 0; j < nLines; j++) {
                // The grid fills row by row: the cell in row j, column i shows drawer j * nCols +
                // i. With nCols = 3, row 1, column 2 holds drawer 5. Cells past the last step get
                // an empty 200x200 panel. Drawers beyond nCols * nLines are never added.
                if ((j * nCols + i) < steps) {
                    cols[i].add(drawers[j * nCols + i]);
                } else {
                    Panel p = new Panel();
                    p.setSize(200,200);
                    cols[i].add(p);
                }
            }
            add(cols[i]);
        }
        
        for (int i = 0; i < steps; i++) {
            drawers[i].addPolygon(morph.getMorph(i));
        }
    }

}
