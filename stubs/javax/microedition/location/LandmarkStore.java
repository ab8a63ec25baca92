/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. LandmarkStore: the phone's landmark database, here kept in memory for the run.
 */
package javax.microedition.location;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class LandmarkStore {

	private static final LandmarkStore defaultStore = new LandmarkStore();

	private final Vector landmarks = new Vector();
	private final Vector categories = new Vector();

	private LandmarkStore() {
	}

	/** null gives the default store, the only one this phone has. */
	public static LandmarkStore getInstance(String storeName) {
		return storeName == null ? defaultStore : null;
	}

	/**
	 * Stores a copy of the landmark: the caller may change and add the same object again.
	 * A category that is not null joins the store's categories.
	 */
	public void addLandmark(Landmark landmark, String category)
			throws IOException {
		QualifiedCoordinates c = landmark.getQualifiedCoordinates();
		landmarks.addElement(new Landmark(landmark.getName(),
				landmark.description, new QualifiedCoordinates(c.getLatitude(),
						c.getLongitude(), c.altitude, c.horizontalAccuracy,
						c.verticalAccuracy), null));
		if (category != null && !categories.contains(category)) {
			categories.addElement(category);
		}
	}

	public Enumeration getLandmarks() throws IOException {
		return landmarks.elements();
	}

	public Enumeration getCategories() {
		return categories.elements();
	}

	public void deleteLandmark(Landmark landmark)
			throws IOException, LandmarkException {
		if (!landmarks.removeElement(landmark)) {
			throw new LandmarkException("Landmark not in the store: "
					+ landmark.getName());
		}
	}
}
