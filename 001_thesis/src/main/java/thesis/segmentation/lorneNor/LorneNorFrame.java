/*
 * Builds a grid of buttons, spinners and edit options that drive a single ImageWindow, which
 * FileHandler opens from image files, folders and polygon files. Every spinner change and every
 * action that changes the current image or polygon goes through select, which updates both
 * spinners together with ImageWindow. The semi-automatic buttons hand back an image/polygon pair
 * that propagated turns into a selection and a status message. The imageRemoved flag carries a
 * "Remove image" press through to the next "Continue", and the updating flag stops select from
 * running inside itself.
 */
package thesis.segmentation.lorneNor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import Results.ResultsLinear;
import Results.ResultsRotation;
import Results.ResultsUpdated;

/**
 * The start of the segmentation: opens images (and their polygons) through
 * FileHandler, lets the user pick an image and a polygon and drives the
 * operations of ImageWindow on them; the Results frames animate the sequence.
 */
public class LorneNorFrame extends JFrame {
	private ImageWindow iW;
	/**
	 * Both spinners start with a maximum of 0; select raises each maximum to the number of images,
	 * or of polygons on the chosen image, minus one.
	 */
	private JSpinner image = new JSpinner(new SpinnerNumberModel(0, 0, 0, 1));
	private JSpinner polygon = new JSpinner(new SpinnerNumberModel(0, 0, 0, 1));
	private JTextField simCoef = new JTextField("0.95");
	private JRadioButton noEdit = new JRadioButton("No edition", true);
	private JLabel status = new JLabel("Open an image or a folder");
	private boolean imageRemoved = false;
	/**
	 * True while select is setting the spinners, so the change events that those setValue calls
	 * fire do not start another select.
	 */
	private boolean updating = false;

	public LorneNorFrame(){
		super("Segmentation");
		JPanel p = new JPanel(new GridLayout(0, 2));
		String[] opens = {"Open image + polygons", "Open folder + polygons", "Open image", "Open folder"};
		for(int i=0; i<opens.length; i++){
			// The FileHandler state follows the order of opens, from 1 to 4; for example, "Open
			// folder" passes 4.
			final int state = i+1;
			add(p, opens[i], new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					open(state);
				}
			});
		}
		p.add(new JLabel("Image"));
		p.add(image);
		p.add(new JLabel("Polygon"));
		p.add(polygon);
		image.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Changing the image always goes back to the image's first polygon.
				select((Integer) image.getValue(), 0);
			}
		});
		polygon.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				select((Integer) image.getValue(), (Integer) polygon.getValue());
			}
		});
		add(p, "Manual segmentation", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.setManualSeg();
			}
		});
		add(p, "Threshold segmentation", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.setAutoSegmentation();
			}
		});
		add(p, "Save polygon", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The polygon count is read before saving, so the code can tell whether the save
				// added a new polygon.
				int img = (Integer) image.getValue(), n = iW.getNumberPolygonForImage(img);
				iW.savePolygon();
				noEdit.setSelected(true);
				// When the count grew, the new polygon sits at index n; for example, 2 polygons
				// before the save select index 2. Otherwise the current polygon stays selected.
				select(img, n < iW.getNumberPolygonForImage(img) ? n : (Integer) polygon.getValue());
			}
		});
		add(p, "Delete polygon", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.deletePolygon();
				select((Integer) image.getValue(), 0);
			}
		});
		ButtonGroup edits = new ButtonGroup();
		String[] names = {"Move vertex", "Add vertex", "Remove vertex"};
		for(int i=0; i<names.length; i++){
			// Option 0, 1 and 2 follow the order of names: move, add and remove a vertex.
			final int option = i;
			JRadioButton b = new JRadioButton(names[i]);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(option == 0) iW.moveVertex(true);
					else if(option == 1) iW.addvertex(true);
					else iW.removeVertex(true);
				}
			});
			edits.add(b);
			p.add(b);
		}
		edits.add(noEdit);
		noEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.cleareditOptions();
			}
		});
		p.add(noEdit);
		p.add(simCoef);
		add(p, "Simplify", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.simplifyPol(Double.parseDouble(simCoef.getText()));
			}
		});
		add(p, "Reset polygon", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.resetPolygon((Integer) image.getValue(), (Integer) polygon.getValue());
			}
		});
		add(p, "Semi-automatic", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new semi-automatic run starts without a pending removal.
				imageRemoved = false;
				propagated(iW.semiAutomaticSeg());
			}
		});
		add(p, "Continue", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is read and cleared before the call, so a removal is reported to
				// exactly one Continue.
				boolean removed = imageRemoved;
				imageRemoved = false;
				propagated(iW.continueSemiAutomaticSeg(removed));
			}
		});
		add(p, "Remove image", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeImage();
			}
		});
		final JCheckBox fire = new JCheckBox("Fire");
		fire.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.setIsfire(fire.isSelected());
			}
		});
		p.add(fire);
		add(p, "Save sequence", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iW.saveSeqToFile();
			}
		});
		add(p, "Results linear", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ResultsLinear(iW.getMotions());
			}
		});
		add(p, "Results rotation", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ResultsRotation(iW.getMotions());
			}
		});
		add(p, "Results updated", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ResultsUpdated(iW.getMotions());
			}
		});
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		setVisible(true);
	}

	private void add(JPanel p, String name, ActionListener l){
		JButton b = new JButton(name);
		b.addActionListener(l);
		p.add(b);
	}

	private void open(int state){
		ImageWindow opened = new FileHandler(state).getImageWindow();
		// If nothing was opened, or the result has no images, the current window stays open and in
		// use.
		if(opened == null || opened.getNumberImages() == 0){
			return;
		}
		if(iW != null){
			iW.close();
		}
		iW = opened;
		status.setText(iW.getNumberImages() + " images");
		select(0, 0);
	}

	/** Shows image img with its polygon pol (when it has one) and sets the spinners to them. */
	private void select(int img, int pol){
		// This guard also covers a click on any button before the first image is opened.
		if(updating || iW == null){
			return;
		}
		updating = true;
		// A count of 0 polygons gives pol = -1 from the callers; it is clamped to 0 so the spinner
		// stays in range.
		pol = Math.max(0, pol);
		image.setValue(img);
		polygon.setValue(pol);
		((SpinnerNumberModel) image.getModel()).setMaximum(Math.max(0, iW.getNumberImages()-1));
		((SpinnerNumberModel) polygon.getModel()).setMaximum(Math.max(0, iW.getNumberPolygonForImage(img)-1));
		iW.setImage(img);
		// A polygon is only shown if the image has one at that index; otherwise just the image is
		// shown.
		if(pol < iW.getNumberPolygonForImage(img)){
			iW.setPolygon(img, pol);
		}
		updating = false;
	}

	private void removeImage(){
		int img = (Integer) image.getValue();
		iW.removeImage();
		imageRemoved = true;
		// After a removal, the previous image is selected with its last polygon.
		if(img > 0){
			select(img-1, iW.getNumberPolygonForImage(img-1)-1);
		}else{
			iW.close();
			iW.setImage(0);
			select(0, 0);
		}
		// The status message uses the index the removed image had.
		status.setText("Image " + img + " removed, " + iW.getNumberImages() + " images");
	}

	/** res holds the last image and polygon reached; negative values: the propagation failed there. */
	private void propagated(int[] res){
		// A failed propagation reports the failing image as a negated index in res[0].
		if(res[0] < 0 || res[1] < 0){
			// For example, res = {-4, -2} selects image 4 with its last polygon, so the user can
			// correct it there.
			select(-res[0], iW.getNumberPolygonForImage(-res[0])-1);
			status.setText("Failed on image " + (-res[0]) + ": correct and save the polygon, or remove the image, then Continue");
		}else{
			// On success, the last image reached is shown with its last polygon, which is the
			// newest one propagated.
			select(res[0], iW.getNumberPolygonForImage(res[0])-1);
			status.setText("Propagated up to image " + res[0]);
		}
	}

	public static void main(String[] args){
		new LorneNorFrame();
	}
}
