/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. LocationException: thrown by LocationProvider.getInstance when there is no GPS.
 */
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException(String message) {
		super(message);
	}
}
