/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. LandmarkException: thrown by LandmarkStore.deleteLandmark for a landmark it does not hold.
 */
package javax.microedition.location;

public class LandmarkException extends Exception {

	public LandmarkException(String message) {
		super(message);
	}
}
