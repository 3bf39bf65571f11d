/*
 * Immutable pair of an angle and a length that TurningPolygon uses as one step of a turning
 * function.
 */
package thesis.turningAlgorithm;

public class Strip {

	private double tetha;
	private double length;
	
	public Strip(double ang, double length){
		this.tetha=ang;
		this.length=length;
	}
	
	public double getTetha() {
		return tetha;
	}

	
	public double getLength() {
		return length;
	}

	
}
