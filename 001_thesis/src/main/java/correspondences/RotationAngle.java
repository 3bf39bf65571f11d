package correspondences;

/**
 * Shared result of the Rotate threads: keeps the rotation angle with the largest overlap area
 * found so far and counts the threads that have finished.
 */
public class RotationAngle {
	/**
	 * Starts below any possible area, so the first update always keeps its angle, even one with
	 * zero overlap.
	 */
	private double maxArea = -1;
	private double angle;
	private int counter;

	/**
	 * Keeps the angle if its overlap area is the largest seen.
	 * @param area overlap area of the two polygons at this angle
	 * @param angle rotation angle
	 */
	public synchronized void update(double area, double angle) {
		if(area > maxArea){
			maxArea = area;
			this.angle = angle;
		}
	}

	/**
	 * Counts one more finished thread.
	 */
	public synchronized void updateCounter() {
		counter++;
	}
}
