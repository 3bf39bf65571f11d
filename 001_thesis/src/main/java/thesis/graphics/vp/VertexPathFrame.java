/*
 * Shows a Swing window that animates a polygon whose vertices move in straight lines by the
 * offsets the calculator supplies. The constructor builds a drawing panel and two buttons, then
 * draws the starting polygon under shape key 1. "Start" disables its button and runs a worker
 * thread that redraws the polygon frames+1 times, each time moving every vertex a further share of
 * its movement vector, and then enables the button again. "Show VPs" opens a separate frame for
 * the same calculator.
 */
package thesis.graphics.vp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsPanel;
import thesis.morphing.vpp.VPCalculator;

public class VertexPathFrame extends JFrame implements ActionListener {
	private VPCalculator vp;
	private double[] xpoints;
	private double[] ypoints;
	private GraphicsPanel drawer;
	private JButton jbStart;
	private JButton jbShowVPs;
	/**
	 * The loop in start() runs i from 0 to frames, so it draws frames+1 polygons and the last one
	 * is at full movement.
	 */
	private final int frames=10;
	private final int durationInSecs=5;
	
	public VertexPathFrame(VPCalculator vp) {
		this.vp=vp;
		initComponents();
		initGraphics();
	}
	
	private void initComponents() {
		drawer=new GraphicsPanel();
		jbStart=new JButton("Start");
		jbStart.setActionCommand("Start");
		jbStart.addActionListener(this);
		jbShowVPs=new JButton("Show VPs");
		jbShowVPs.setActionCommand("Show");
		jbShowVPs.addActionListener(this);
		
		JPanel pButtons=new JPanel();
		pButtons.setLayout(new BoxLayout(pButtons, BoxLayout.LINE_AXIS));
		pButtons.add(jbStart);
		pButtons.add(jbShowVPs);
		
		this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.PAGE_AXIS));
		this.add(drawer);
		this.add(pButtons);
		this.setSize(800,600);
		this.setVisible(true);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	/**
	 * Puts the polygon back at its original vertices under key 1 and caches the exact double
	 * coordinates, which start() moves from; the drawn points are cut down to int.
	 */
	private void initGraphics() {
		drawer.removeShape(1);
		MyPolygon2D p=new MyPolygon2D();
		xpoints=new double[vp.getNvertex()];
		ypoints=new double[vp.getNvertex()];
		for (int i=0; i<xpoints.length; i++) {
			Point2D pt=vp.getVertex(i);
			xpoints[i]=pt.getX();
			ypoints[i]=pt.getY();
			p.addPoint((int)pt.getX(), (int)pt.getY());
		}
		drawer.addShape(1, p);
	}
	
	public void start() {
		Thread th=new Thread(new Runnable(){
			@Override
			public void run() {
				// Resetting first makes every run start from the original position, not from where
				// the last run ended.
				initGraphics();
				for (int i=0; i<=frames; i++) {
					MyPolygon2D p=new MyPolygon2D();
					for (int vt=0; vt<xpoints.length; vt++) {
						double[] mov=vp.getVertexMovement(vt);
						// With frames=10, xpoints[vt]=100 and mov[0]=50, frame i=3 gives
						// (int)(100+5*3)=115 and frame i=10 gives 150.
						int x=(int)(xpoints[vt]+(mov[0]/frames)*i);
						int y=(int)(ypoints[vt]+(mov[1]/frames)*i);
						p.addPoint(x,y);
					}
					drawer.removeShape(1);
					drawer.addShape(1,p);
					// Repaints right away from the worker thread so each frame shows before the
					// sleep.
					drawer.update(drawer.getGraphics());
					try {
						// 5*1000/10 gives 500 ms after each of the 11 frames, which comes to about
						// 5.5 s per run.
						Thread.sleep(durationInSecs*1000/frames);
					} catch (InterruptedException ex){
						ex.printStackTrace();
					}
				}
				// The button comes back only after the last frame, so the button can start just
				// one animation at a time.
				jbStart.setEnabled(true);
			}
		});
		th.start();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Lower-casing lets the "Start" and "Show" commands match these checks.
		String cmd=e.getActionCommand().toLowerCase();
		if (cmd.equals("start")) {
			jbStart.setEnabled(false);
			start();
		}
		if (cmd.equals("show")) {
			new DrawVPFrame(vp);
		}
	}

}
