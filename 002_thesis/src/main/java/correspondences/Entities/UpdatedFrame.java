/*
 * A Swing panel with a drawing area above a horizontal slider, for stepping through frames made of
 * pairs of polygons. Each addPolygon call appends one frame and widens the slider range. When the
 * slider settles, that frame's two polygons replace shape slots 0 and 1 and are repainted.
 */
package correspondences.Entities;

import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsPanel;

public class UpdatedFrame extends JPanel implements ChangeListener{

	private GraphicsPanel drawer;
	private JSlider timeSlider;
	private long startTime;
	private long duration;
	
	/**
	 * Parallel arrays: index i holds frame i's two polygons, and polsNumber counts the filled
	 * entries.
	 */
	MyPolygon2D[] pols1;
	MyPolygon2D[] pols2;
	
	int polsNumber;
	
	public UpdatedFrame(){
		
		initComponents();
	}
	
	public UpdatedFrame(Timestamp start,Timestamp end){
		
		initComponents();
		
	}
	
	private void initComponents(){
		pols1 = new MyPolygon2D[20];
		pols2 = new MyPolygon2D[20];
		polsNumber=0;
		drawer=new GraphicsPanel();
		timeSlider=new JSlider(JSlider.HORIZONTAL,0, 0, 0);
		timeSlider.setMinorTickSpacing(5);
		timeSlider.setMajorTickSpacing(5);
		timeSlider.setPaintTicks(true);
		timeSlider.setPaintLabels(true);
		BoxLayout layout=new BoxLayout(this, BoxLayout.PAGE_AXIS);
		this.setLayout(layout);
		this.add(drawer);
		this.add(timeSlider);
		timeSlider.addChangeListener(this);
		
	}
	
	public void addPolygon(MyPolygon2D pol1,MyPolygon2D pol2){
		// Capacity starts at 20, so doubling here always adds room, for example 20 to 40.
		if (polsNumber >= pols1.length || polsNumber >= pols2.length) {
	        int newLength = polsNumber * 2;
	        pols1 = Arrays.copyOf(pols1, newLength);
	        pols2 = Arrays.copyOf(pols2, newLength);
	    }
	    pols1[polsNumber] = pol1;
	    pols2[polsNumber] = pol2;
	    polsNumber++;
	    // The maximum is the last valid index, so three pairs give a range of 0 to 2.
	    timeSlider.setMaximum(polsNumber-1);
	}
	
	@Override
	public void stateChanged(ChangeEvent e){
	 
	    // The frame is redrawn only once dragging ends, not for each intermediate value.
	    if (!timeSlider.getValueIsAdjusting()){
	    	if(polsNumber>0){
				System.out.println(timeSlider.getValue()+" "+pols1.length+" "+pols1[0]);
				updatePolygon(timeSlider.getValue());
	    	}
	    }
	}
	
	private void updatePolygon(int frame){
		drawer.removeShape(0);
	    drawer.addShape(0, pols1[frame]);
	    drawer.removeShape(1);
	    drawer.addShape(1, pols2[frame]);
	    drawer.paint(drawer.getGraphics());
		
	}
	
	public int getPolNum(){
		return polsNumber;
	}

	
}
