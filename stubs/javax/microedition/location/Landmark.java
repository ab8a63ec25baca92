/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. Landmark: a named position, as kept in the LandmarkStore.
 */
package javax.microedition.location;

public class Landmark {

	private String name;
	String description;
	private QualifiedCoordinates coordinates;
	private AddressInfo addressInfo;

	public Landmark(String name, String description,
			QualifiedCoordinates coordinates, AddressInfo addressInfo) {
		this.name = name;
		this.description = description;
		this.coordinates = coordinates;
		this.addressInfo = addressInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	public void setQualifiedCoordinates(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}
}
