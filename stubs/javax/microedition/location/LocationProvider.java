/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. LocationProvider: the phone's GPS receiver, a device, replaced by a plain stand-in that
 * plays back fixes from the file named by the system property gps.fixes, one fix a line:
 * "latitude longitude speed course" (degrees, m/s, degrees; NaN where unknown).
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class LocationProvider {

	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	private final Vector fixes = new Vector();
	private volatile int state = TEMPORARILY_UNAVAILABLE;

	private LocationProvider() {
	}

	/**
	 * @throws LocationException when gps.fixes is not set or its file cannot be read: there is
	 *             no GPS
	 */
	public static LocationProvider getInstance(Criteria criteria)
			throws LocationException {
		String file = System.getProperty("gps.fixes");
		if (file == null) {
			throw new LocationException("Ingen GPS: gps.fixes är inte satt");
		}
		LocationProvider provider = new LocationProvider();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length == 4) {
						provider.fixes.addElement(new Location(
								new QualifiedCoordinates(Double.parseDouble(parts[0]),
										Double.parseDouble(parts[1]), Float.NaN,
										Float.NaN, Float.NaN),
								Float.parseFloat(parts[2]), Float.parseFloat(parts[3])));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new LocationException("Ingen GPS: " + e);
		}
		return provider;
	}

	public int getState() {
		return state;
	}

	/**
	 * Hands the next fix to the listener every interval seconds. The receiver searches,
	 * TEMPORARILY_UNAVAILABLE, until its first fix and turns AVAILABLE with it; after the last
	 * one it turns TEMPORARILY_UNAVAILABLE again. The listener is told of each change.
	 */
	public void setLocationListener(final LocationListener listener,
			final int interval, int timeout, int maxAge) {
		Thread feeder = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < fixes.size(); i++) {
						Thread.sleep(interval * 1000L);
						if (i == 0) {
							state = AVAILABLE;
							listener.providerStateChanged(LocationProvider.this, state);
						}
						listener.locationUpdated(LocationProvider.this,
								(Location) fixes.elementAt(i));
					}
				} catch (InterruptedException e) {
					return;
				}
				state = TEMPORARILY_UNAVAILABLE;
				listener.providerStateChanged(LocationProvider.this, state);
			}
		};
		feeder.setDaemon(true);
		feeder.start();
	}
}
