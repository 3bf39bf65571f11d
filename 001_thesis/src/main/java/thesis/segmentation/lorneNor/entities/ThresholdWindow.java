package thesis.segmentation.lorneNor.entities;

import ij.IJ;
import ij.plugin.frame.ThresholdAdjuster;
import ij.process.ImageProcessor;

/**
 * Opens ImageJ's "Threshold..." window on the current image and reports the
 * method and mode chosen in it, so a segmentation can be repeated later with
 * ImageProcessor.setThreshold(min, max, mode).
 */
public class ThresholdWindow {

	public ThresholdWindow(){
		IJ.run("Threshold...");
	}

	/** @return the automatic threshold method selected ("Default", "Huang", ...) */
	public static String getMethod(){
		// Reads whatever is selected in the adjuster at the moment of the call.
		return ThresholdAdjuster.getMethod();
	}

	/** @return the display mode selected, as the lutUpdate argument of ImageProcessor.setThreshold */
	public static int getMode(){
		String mode = ThresholdAdjuster.getMode();
		if("B&W".equals(mode))
			return ImageProcessor.BLACK_AND_WHITE_LUT;
		if("Over/Under".equals(mode))
			return ImageProcessor.OVER_UNDER_LUT;
		// Any other mode, including an unrecognised or missing one, maps to RED_LUT.
		return ImageProcessor.RED_LUT;
	}
}
