/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. QualifiedCoordinates: coordinates with their accuracies in metres (NaN when unknown).
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

	float horizontalAccuracy;
	float verticalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude,
			float altitude, float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}
}
