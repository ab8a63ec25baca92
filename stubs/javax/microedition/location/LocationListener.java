/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. LocationListener: what LocationProvider hands each fix and each change of state to.
 */
package javax.microedition.location;

public interface LocationListener {

	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
