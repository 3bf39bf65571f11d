/*
 * Shows the outlines of two moving objects stored in a spatial database table at a moment chosen
 * with a slider, next to a text box for running arbitrary SQL. The constructor builds the widgets
 * and menus, asks the database for the time interval of object 1, maps the slider's 0 to 100 range
 * onto that interval, and draws the first instant. Slider releases, the database connection action
 * and executed statements all lead to change, which turns the slider position into a timestamp and
 * lets drawRegions re-query both objects and repaint the GraphicsPanel. All queries use the
 * connection held by thesis.db.DBConnection, which must be open before the frame is built.
 */
package thesis.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.BoxLayout;

import thesis.db.entities.SDO_GEOMETRY;
import thesis.db.entities.TIMEINTERVAL;
import thesis.db.queries.QuerySDOPolygonAt;
import thesis.db.queries.QueryTimeDuration;

/**
 * This class represents the simple main window
 */
public class RegionFrame extends javax.swing.JFrame implements ActionListener {
        private ArrayList<BigDecimal> regionIds;
        /**
         * Beginning of the interval returned for object 1 and its length in milliseconds; both are
         * set only by confSlider and read by change, so change cannot run before confSlider.
         */
        private java.sql.Timestamp start;
        private long duration;
        /**
         * Table and column names handed unchanged to every query object; the same three are used
         * for the interval lookup and for both polygon lookups.
         */
        private String tableName = "icebergs";
        private String idField = "icebergid";
        private String movField = "icemovement";

        /**
         * Canvas whose shape slots 0 and 1 hold the polygons of objects 1 and 2 and whose text
         * slot 0 holds the displayed timestamp.
         */
        private GraphicsPanel drawer;
        private javax.swing.JSlider time;
        private javax.swing.JLabel status;
        private javax.swing.JTextArea queries;
        private javax.swing.JButton execute;
        private javax.swing.JPanel pDraw, pConf;
        private javax.swing.JMenuItem exit, viewPort, dbCon;
        private javax.swing.JMenu menu1, mConf;
        private javax.swing.JMenuBar menu;

        public static void main(String[] args) throws java.sql.SQLException
        {
                // The connection is opened before the frame is constructed because the constructor
                // already runs two queries through DBConnection.getConnection().
                thesis.db.DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "DB_PASSWORD");
                RegionFrame inst = new RegionFrame();
                // Closing the window ends the JVM; only the Exit menu item calls closeConnection
                // first.
                inst.setDefaultCloseOperation(EXIT_ON_CLOSE);
        }

        /**
         * Default class constructor
         * @throws java.sql.SQLException
         */
        public RegionFrame() throws java.sql.SQLException {
                this.regionIds = new ArrayList<BigDecimal>();
                // Order matters: initComponents creates the slider that confSlider and
                // initListeners configure, and confSlider sets start and duration, which change(0)
                // needs. The change listener is added after confSlider, so moving the slider from
                // its default 50 to 0 there triggers no query; change(0) then draws the first
                // instant once.
                initComponents();
                createMenus();
                confSlider();
                initListeners();
                this.change(0);
        }

        /**
         * Moves the slider to a position and updates the drawing
         * @param tick the position of the slider
         * @throws java.sql.SQLException
         */
        public final void change(int tick) throws java.sql.SQLException {
                // With a tick equal to the current value no change event fires, so calls coming
                // from the slider listener do not loop; a different tick fires the listener, which
                // calls change again with the same value.
                time.setValue(tick);
                // duration is divided by 100 first in long arithmetic, so each tick is one
                // hundredth of the interval truncated to whole milliseconds. For a one-day
                // interval of 86,400,000 ms, tick 25 gives 864,000 * 25 = 21,600,000 ms, six hours
                // after start; tick 100 can land up to 99 ms before the interval's end.
                long incMilli = duration / 100 * tick;
                drawRegions(start.getTime() + incMilli);
        }

        /**
         * Changes the parameters of the viewport.
         * @param x x value
         * @param y y value
         * @param minAxisLen minimum length of the I and J axis
         */
        public void setViewPort(double x, double y, double minAxisLen) {
                this.drawer.setViewPort(x, y, minAxisLen);
        }

        private void initComponents() {
                // The frame is shown before any child is added; pack at the end resizes it to the
                // children's preferred sizes, so 800 by 600 only serves as the base for those
                // sizes.
                this.setVisible(true);
                java.awt.Dimension d = new java.awt.Dimension(800, 600);
                this.setSize(d);

                this.drawer = new GraphicsPanel();
                this.time = new javax.swing.JSlider(javax.swing.JSlider.HORIZONTAL);
                this.pDraw = new javax.swing.JPanel();
                BoxLayout b1 = new BoxLayout(this.pDraw, javax.swing.BoxLayout.Y_AXIS);
                this.pDraw.setLayout(b1);
                // The drawing side gets 70 percent of the width and the query side 30 percent
                // minus 10 pixels; at 800 by 600 that is 560 by 600 for pDraw, 230 by 600 for
                // pConf and 230 by 420 for the query box.
                this.pDraw.setPreferredSize(new java.awt.Dimension((int) (d.getWidth() * 0.7), (int) d.getHeight()));
                this.pDraw.add(this.drawer);
                this.pDraw.add(this.time);

                this.queries = new javax.swing.JTextArea();
                this.queries.setPreferredSize(new java.awt.Dimension((int) ((d.getWidth() * 0.3) - 10), (int) (d.getHeight() * .7)));
                this.queries.setMaximumSize(new java.awt.Dimension((int) ((d.getWidth() * 0.3) - 10), (int) (d.getHeight() * .7)));
                this.queries.setLineWrap(true);
                this.queries.setText("");
                this.queries.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 1));
                // The action commands set on the button and menu items are the strings
                // actionPerformed compares against, so both places must change together.
                this.execute = new javax.swing.JButton("Execute Query");
                this.execute.setActionCommand("execute");
                this.execute.addActionListener(this);
                this.status = new javax.swing.JLabel();
                this.status.setForeground(java.awt.Color.BLUE);
                this.status.setText("");

                this.pConf = new javax.swing.JPanel();
                BoxLayout b2 = new BoxLayout(this.pConf, javax.swing.BoxLayout.Y_AXIS);
                this.pConf.setLayout(b2);
                this.pConf.setPreferredSize(new java.awt.Dimension((int) ((d.getWidth() * 0.3) - 10), (int) d.getHeight()));
                this.pConf.add(javax.swing.Box.createVerticalStrut(5));
                this.pConf.add(this.queries);
                this.pConf.add(javax.swing.Box.createVerticalStrut(5));
                this.pConf.add(this.execute);
                // Vertical glue pushes the status label to the bottom of the side panel, below the
                // query box and button.
                this.pConf.add(javax.swing.Box.createVerticalGlue());
                this.pConf.add(this.status);
                this.pConf.add(javax.swing.Box.createVerticalStrut(5));

                BoxLayout layout = new BoxLayout(this.getContentPane(), javax.swing.BoxLayout.X_AXIS);
                this.getContentPane().setLayout(layout);
                this.getContentPane().add(pDraw);
                this.getContentPane().add(javax.swing.Box.createHorizontalStrut(10));
                this.getContentPane().add(javax.swing.Box.createHorizontalGlue());
                this.getContentPane().add(pConf);
                this.pack();
        }


        private void createMenus()
        {
                this.exit = new javax.swing.JMenuItem("Exit");
                this.exit.setActionCommand("Exit");
                this.exit.addActionListener(this);
                this.menu1 = new javax.swing.JMenu("Menu1");
                this.menu1.add(exit);

                this.viewPort = new javax.swing.JMenuItem("ViewPort");
                this.viewPort.setActionCommand("viewPort");
                this.viewPort.addActionListener(this);
                this.dbCon = new javax.swing.JMenuItem("DataBase connection");
                this.dbCon.setActionCommand("dbConn");
                this.dbCon.addActionListener(this);
                this.mConf = new javax.swing.JMenu("Configure");
                this.mConf.add(this.viewPort);
                this.mConf.add(this.dbCon);

                this.menu = new javax.swing.JMenuBar();
                this.menu.add(this.menu1);
                this.menu.add(this.mConf);
                this.setJMenuBar(this.menu);
        }

        private void confSlider() throws java.sql.SQLException
        {
                // The slider span comes from object 1 alone; object 2 is drawn at the same
                // timestamps whatever its own interval is.
                QueryTimeDuration query = new QueryTimeDuration(tableName, idField, movField, new BigDecimal(1));
                query.execute(thesis.db.DBConnection.getConnection());
                TIMEINTERVAL interval = query.getResults();
                duration = interval.EndDate.getTime() - interval.StartDate.getTime();

                this.time.setMinimum(0);
                // The range 0 to 100 matches the divisor in change, so the slider value reads as a
                // percentage of the interval.
                this.time.setMaximum(100);
                this.time.setValue(0);
                start = interval.StartDate;
                this.time.setMinorTickSpacing(99);
                this.time.setMajorTickSpacing(10);
                this.time.setPaintTicks(true);
                this.time.setPaintLabels(true);
        }

        private void initListeners()
        {
                this.addComponentListener(new java.awt.event.ComponentAdapter() {
                        @Override
                        public void componentResized(java.awt.event.ComponentEvent e)
                        {
                                // Re-applies the 70/30 split from initComponents to the current
                                // frame size; at a width of 1000 the drawing panel is held at 700
                                // pixels and the side panel at 300, with the query box 290 wide
                                // and 70 percent of the frame height tall.
                                RegionFrame.this.queries.setPreferredSize(new java.awt.Dimension((int) ((RegionFrame.this.getWidth() * 0.3) - 10), (int) (RegionFrame.this.getHeight() * .7)));
                                RegionFrame.this.queries.setMaximumSize(new java.awt.Dimension((int) ((RegionFrame.this.getWidth() * 0.3) - 10), (int) (RegionFrame.this.getHeight() * .7)));

                                RegionFrame.this.pConf.setMinimumSize(new java.awt.Dimension((int) (RegionFrame.this.getWidth() * .3), (int) (RegionFrame.this.getHeight())));
                                RegionFrame.this.pConf.setPreferredSize(new java.awt.Dimension((int) (RegionFrame.this.getWidth() * .3), (int) (RegionFrame.this.getHeight())));
                                RegionFrame.this.pConf.setMaximumSize(new java.awt.Dimension((int) (RegionFrame.this.getWidth() * .3), (int) (RegionFrame.this.getHeight())));

                                RegionFrame.this.pDraw.setMinimumSize(new java.awt.Dimension((int) (RegionFrame.this.getWidth() * .7), (int) (RegionFrame.this.getHeight())));
                                RegionFrame.this.pDraw.setPreferredSize(new java.awt.Dimension((int) (RegionFrame.this.getWidth() * .7), (int) (RegionFrame.this.getHeight())));
                                RegionFrame.this.pDraw.setMaximumSize(new java.awt.Dimension((int) (RegionFrame.this.getWidth() * .7), (int) (RegionFrame.this.getHeight())));
                        }
                });

                this.time.addChangeListener(new javax.swing.event.ChangeListener() {
                        @Override
                        public void stateChanged(javax.swing.event.ChangeEvent e)
                        {
                                try {
                                        // Redrawing waits until the user releases the knob, so a
                                        // drag runs one pair of queries instead of one per
                                        // intermediate value.
                                        if (!RegionFrame.this.time.getValueIsAdjusting()) {
                                                RegionFrame.this.change(RegionFrame.this.time.getValue());
                                        }
                                } catch (java.sql.SQLException ex) {
                                        // Database errors during a slider move are only printed to
                                        // the error stream; the status label is not touched.
                                        ex.printStackTrace();
                                }
                        }
                });
        }

        private void drawRegions(long timeInMilli) throws java.sql.SQLException
        {
                // Objects 1 and 2 are queried one after the other at the same timestamp, and each
                // result replaces whatever sat in its drawer slot.
                java.sql.Timestamp stamp = new java.sql.Timestamp(timeInMilli);
                QuerySDOPolygonAt query = new QuerySDOPolygonAt(tableName, idField, movField, new BigDecimal(1), stamp);
                SDO_GEOMETRY geom = null;
                if (query.execute(thesis.db.DBConnection.getConnection())) {
                        geom = query.getResults();
                }

                // The old shape is removed before the new result is checked, so an object with no
                // geometry at this time, or whose SQL form is the text NULL, disappears from the
                // canvas instead of keeping its previous outline.
                this.drawer.removeShape(0);
                if (geom != null && !geom.toSQL().equals("NULL")) {
                        this.drawer.addShape(0, geom.getPolygon());
                }

                query = new QuerySDOPolygonAt(tableName, idField, movField, new BigDecimal(2), stamp);
                geom = null;
                if (query.execute(thesis.db.DBConnection.getConnection())) {
                        geom = query.getResults();
                }

                this.drawer.removeShape(1);
                if (geom != null && !geom.toSQL().equals("NULL")) {
                        this.drawer.addShape(1, geom.getPolygon());
                }

                this.drawer.removeText(0);
                // The timestamp is printed in blue near the top-left corner, at offset 5, 15,
                // replacing the previous label in text slot 0.
                this.drawer.addText(0, new PrintableText(stamp.toString(), java.awt.Color.BLUE, 5, 15));
                // Painting is done at once through the panel's current Graphics, so the new state
                // shows before this method returns.
                this.drawer.update(this.drawer.getGraphics());
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
                String command = e.getActionCommand();
                System.out.println("Action: " + command);
                // The command checks are separate ifs, but each command string is distinct, so at
                // most one branch acts per event.
                if (command.equals("Exit")) {
                        thesis.db.DBConnection.closeConnection();
                        System.exit(0);
                }

                if (command.equals("viewPort")) {
                        javax.swing.JTextField x = new javax.swing.JTextField(), y = new javax.swing.JTextField(), len = new javax.swing.JTextField();
                        javax.swing.JComponent[] inputs = new javax.swing.JComponent[] {
                                new javax.swing.JLabel("x: "), x, new javax.swing.JLabel("y: "), y,
                                new javax.swing.JLabel("Minimum axis length: "), len};
                        // The plain message dialog is modal; the three fields are read only after
                        // it is dismissed.
                        javax.swing.JOptionPane.showMessageDialog(rootPane, inputs, "ViewPort", javax.swing.JOptionPane.PLAIN_MESSAGE);
                        try {
                                // An empty or non-numeric field makes parseDouble throw, which
                                // shows an error dialog; because all three values are parsed
                                // before setViewPort is called, the viewport is then left
                                // unchanged.
                                this.setViewPort(Double.parseDouble(x.getText()), Double.parseDouble(y.getText()), Double.parseDouble(len.getText()));
                        } catch (NumberFormatException ex) {
                                javax.swing.JOptionPane.showMessageDialog(rootPane, "Invalid parameter", "Error setting ViewPort", javax.swing.JOptionPane.ERROR_MESSAGE);
                        }
                }

                try {
                        if (command.equals("dbConn")) {
                                // After the connection dialog, the redraw at the current slider
                                // value reads through whatever connection DBConnection now holds.
                                thesis.graphics.morphApp.MorphFrame.connectDB(rootPane);
                                this.change(this.time.getValue());
                        }
                        if (command.equals("execute")) {
                                java.sql.Statement st = thesis.db.DBConnection.getConnection().createStatement();
                                int rows = 0;
                                // execute returns true when the text produced a result set; its
                                // rows are counted by walking the cursor to the end. Otherwise the
                                // update count is shown, for example 3 rows updated.
                                if (st.execute(this.queries.getText())) {
                                        java.sql.ResultSet res = st.getResultSet();
                                        while (res.next()) {
                                                rows++;
                                        }
                                        this.status.setText(rows + " rows returned");
                                } else {
                                        this.status.setText(st.getUpdateCount() + " rows updated");
                                }
                                st.close();
                                // Redrawing after the statement makes any change it made to the
                                // table visible at the current slider time.
                                this.change(this.time.getValue());
                        }
                } catch (java.sql.SQLException ex) {
                        // Any SQL failure from connecting, executing or redrawing ends up as the
                        // status text.
                        this.status.setText(ex.getMessage());
                }
        }
}
