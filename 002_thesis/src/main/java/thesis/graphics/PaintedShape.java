package thesis.graphics;

import java.awt.Color;
import java.awt.geom.Path2D;

import thesis.geometrics.MyPolygon2D;

/**
 * A polygon drawn with its own line colour and, when given, filled with a colour.
 */
public class PaintedShape extends Path2D.Double {

    /** Colour of the outline */
    private final Color lineColor;
    /** Colour of the inside, null when the shape is not filled */
    private final Color fillColor;

    /**
     * Creates a new painted shape
     *
     * @param p the polygon
     * @param lineColor colour of the outline
     * @param fillColor colour of the inside, or null
     */
    public PaintedShape(MyPolygon2D p, Color lineColor, Color fillColor) {
        // The path is built from the polygon's outline here, so changes made to p afterwards do
        // not show. A null fillColor makes GraphicsPanel draw the outline only.
        super(p);
        this.lineColor = lineColor;
        this.fillColor = fillColor;
    }

    public Color getLineColor() {
        return this.lineColor;
    }

    public Color getFillColor() {
        return this.fillColor;
    }
}
