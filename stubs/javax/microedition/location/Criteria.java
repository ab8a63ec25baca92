/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. Criteria: what the MIDlet asks of the GPS, kept as plain state.
 */
package javax.microedition.location;

public class Criteria {

	private boolean costAllowed = true;
	private boolean speedAndCourseRequired = false;

	public boolean isAllowedToCost() {
		return costAllowed;
	}

	public void setCostAllowed(boolean costAllowed) {
		this.costAllowed = costAllowed;
	}

	public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
		this.speedAndCourseRequired = speedAndCourseRequired;
	}
}
