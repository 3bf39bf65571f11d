package thesis.graphics.morphApp;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.sql.Timestamp;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import thesis.graphics.GraphicsPanel;
import thesis.morphing.vpp.VPCalculator;

/**
 * Panel graphic to draw a single morph.
 */
public class PanelMorphPreview extends JPanel implements ChangeListener
{
        private GraphicsPanel drawer;
        private JSlider timeSlider;

        // Start time of the morph in seconds
        private long startTime;
        // Duration of the morph in seconds
        private long duration;
        // VPCalculator of the morph
        private VPCalculator vp;

        /**
         * Default constructor. No morph loaded
         */
        public PanelMorphPreview()
        {
                initComponents();
                // While vp is null, slider events are ignored.
                vp = null;
        }

        /**
         * Constructs the object pre-configured with a morph.
         * @param vp VPCalculator of the morph
         * @param start Time in date of the beginning of the morph
         * @param end Time in date of the end of the morph
         */
        public PanelMorphPreview(VPCalculator vp, Timestamp start, Timestamp end)
        {
                initComponents();
                setMorph(vp, start, end);
        }

        private void initComponents()
        {
                drawer = new GraphicsPanel();

                // Slider [0, 0, 0 => No value (Empty)]
                timeSlider = new JSlider(JSlider.HORIZONTAL, 0, 0, 0);
                timeSlider.setMinorTickSpacing(10);
                timeSlider.setMajorTickSpacing(10);
                timeSlider.setPaintTicks(true);
                timeSlider.setPaintLabels(true);

                BoxLayout layout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
                this.setLayout(layout);

                add(drawer);
                add(timeSlider);

                // The panel listens to its own slider and redraws through stateChanged.
                timeSlider.addChangeListener(this);
        }

        /**
         * Configures the object with a morph.
         * @param vp VPCalculator of the morph
         * @param start Time in date of the beginning of the morph
         * @param end Time in date of the end of the morph
         */
        public final void setMorph(VPCalculator vp, Timestamp start, Timestamp end)
        {
                // A null morph collapses the slider to the single value 0 and clears the shape.
                // getGraphics is only used while showing, since it has nothing to paint on before
                // that.
                if (vp == null) {
                        this.vp = null;
                        timeSlider.setMaximum(0);
                        timeSlider.setValue(0);
                        drawer.removeShape(0);
                        if (isShowing())
                                drawer.paint(drawer.getGraphics());
                        return;
                }
                // These values are whole seconds, so milliseconds are truncated. Start and end
                // 90,500 ms apart give a duration of 90.
                this.startTime = start.getTime() / 1000;
                this.duration = end.getTime() - start.getTime();
                this.duration = this.duration / 1000;
                this.vp = vp;

                // Loading a morph draws no polygon. It appears after the first slider change.
                timeSlider.setMaximum(100);
                timeSlider.setMinorTickSpacing(10);
                timeSlider.setMajorTickSpacing(10);

                if (isShowing())
                        drawer.paint(drawer.getGraphics());
        }

        /**
         * Called when time slider changed position.
         * @param e ChangeEvent
         */
        @Override
        public void stateChanged(ChangeEvent e)
        {
                // The polygon updates only on release and only with a morph loaded.
                if (!timeSlider.getValueIsAdjusting() && vp != null) {
                        updatePolygon(timeSlider.getValue());
                }
        }

        /**
         * Redraws the Polygon with its new position.
         * @param frame the time value of the slider from any running morph.
         */
        private void updatePolygon(int frame) {
                // Each vertex moves linearly by frame percent of its movement vector. Vertex
                // (10,20) with movement (50,-30) at frame 40 gives (30,8). The int cast truncates
                // toward zero.
                Polygon p = new Polygon();
                for (int i = 0; i < vp.getNvertex(); i++) {
                        Point2D p_i = vp.getVertex(i);
                        double px = p_i.getX();
                        double py = p_i.getY();

                        double[] vertexMov = vp.getVertexMovement(i);
                        px += (vertexMov[0] / 100) * frame;
                        py += (vertexMov[1] / 100) * frame;

                        p.addPoint((int) px, (int) py);
                }
                drawer.removeShape(0);
                drawer.addShape(0, p);

                drawer.paint(drawer.getGraphics());
        }
}
