package thesis.graphics;

import java.awt.Color;

/**
 * A text that a {@link GraphicsPanel} prints at a fixed position of the panel.
 */
public class PrintableText {

    /** Text to print */
    private final String text;
    /** Colour of the text */
    private final Color color;
    /** Panel coordinates of the text */
    private final int x, y;

    /**
     * Creates a new text
     *
     * @param text the text
     * @param color its colour
     * @param x x coordinate on the panel
     * @param y y coordinate (base line) on the panel
     */
    public PrintableText(String text, Color color, int x, int y) {
        // Coordinates are panel pixels, not drawing coordinates. GraphicsPanel prints the text
        // without its transform, so it stays in place when the view moves or zooms.
        this.text = text;
        this.color = color;
        this.x = x;
        this.y = y;
    }

    /**
     * Prints the text
     *
     * @param g graphics to print on
     */
    public void print(java.awt.Graphics g) {
        // The colour stays set on g after printing.
        g.setColor(this.color);
        g.drawString(this.text, this.x, this.y);
    }
}
