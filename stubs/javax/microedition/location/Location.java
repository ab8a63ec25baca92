/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. Location: one fix of the GPS stand-in, built by LocationProvider from a line of its file.
 */
package javax.microedition.location;

public class Location {

	private QualifiedCoordinates coordinates;
	private float speed;
	private float course;

	Location(QualifiedCoordinates coordinates, float speed, float course) {
		this.coordinates = coordinates;
		this.speed = speed;
		this.course = course;
	}

	/** A fix without latitude or longitude is not valid. */
	public boolean isValid() {
		return !Double.isNaN(coordinates.getLatitude())
				&& !Double.isNaN(coordinates.getLongitude());
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	/** Metres per second, or NaN when unknown. */
	public float getSpeed() {
		return speed;
	}

	/** Degrees clockwise from north, or NaN when unknown. */
	public float getCourse() {
		return course;
	}

	public AddressInfo getAddressInfo() {
		return null;
	}
}
