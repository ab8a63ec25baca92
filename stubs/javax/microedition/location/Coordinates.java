/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. Coordinates: a WGS84 position; distance and azimuth are handed to GeographicLib, and
 * convert turns degrees into "D:MM:SS.sss" or "D:MM.mmmmm" text and back.
 */
package javax.microedition.location;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;

public class Coordinates {

	/** Degrees, minutes and seconds: "D:MM:SS.sss". */
	public static final int DD_MM_SS = 1;
	/** Degrees and decimal minutes: "D:MM.mmmmm". */
	public static final int DD_MM = 2;

	private double latitude;
	private double longitude;
	float altitude;

	public Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Metres to the other point along the WGS84 ellipsoid. */
	public float distance(Coordinates to) {
		return (float) inverse(to).s12;
	}

	/** Degrees clockwise from north, 0 up to 360, of the way from here to the other point. */
	public float azimuthTo(Coordinates to) {
		double azimuth = inverse(to).azi1;
		return (float) (azimuth < 0 ? azimuth + 360 : azimuth);
	}

	private GeodesicData inverse(Coordinates to) {
		return Geodesic.WGS84.Inverse(latitude, longitude, to.latitude,
				to.longitude);
	}

	/**
	 * Writes degrees as "D:MM:SS.sss" (DD_MM_SS) or "D:MM.mmmmm" (DD_MM), with '-' in front for
	 * south or west. The last decimal is rounded.
	 */
	public static String convert(double coordinate, int outputType) {
		// the whole value in units of the last decimal: thousandths of a second, or
		// hundred-thousandths of a minute
		long perDegree = outputType == DD_MM_SS ? 3600000L : 6000000L;
		long units = Math.round(Math.abs(coordinate) * perDegree);
		long degrees = units / perDegree;
		long rest = units % perDegree;
		String text = (coordinate < 0 ? "-" : "") + degrees + ":";
		if (outputType == DD_MM_SS) {
			return text + padded(rest / 60000, 2) + ":" + padded(rest % 60000 / 1000, 2)
					+ "." + padded(rest % 1000, 3);
		}
		return text + padded(rest / 100000, 2) + "." + padded(rest % 100000, 5);
	}

	/**
	 * Reads "D:MM:SS.sss" or "D:MM.mmmmm" back into degrees, with '-' in front for south or west.
	 * Degrees go up to 180, minutes and seconds below 60.
	 *
	 * @throws IllegalArgumentException for any other text
	 * @throws NullPointerException for null
	 */
	public static double convert(String coordinate) {
		boolean negative = coordinate.startsWith("-");
		String text = negative ? coordinate.substring(1) : coordinate;
		int first = text.indexOf(':');
		int second = text.indexOf(':', first + 1);
		int dot = text.indexOf('.');
		if (first < 1 || first > 3 || dot < 0) {
			throw new IllegalArgumentException(coordinate);
		}
		int degrees = number(text.substring(0, first), coordinate);
		double minutes;
		double seconds = 0;
		if (second < 0) {
			// D:MM.mmmmm
			if (dot != first + 3) {
				throw new IllegalArgumentException(coordinate);
			}
			minutes = number(text.substring(first + 1, dot), coordinate)
					+ fraction(text.substring(dot + 1), coordinate);
		} else {
			// D:MM:SS.sss
			if (second != first + 3 || dot != second + 3) {
				throw new IllegalArgumentException(coordinate);
			}
			minutes = number(text.substring(first + 1, second), coordinate);
			seconds = number(text.substring(second + 1, dot), coordinate)
					+ fraction(text.substring(dot + 1), coordinate);
		}
		double value = degrees + minutes / 60 + seconds / 3600;
		if (minutes >= 60 || seconds >= 60 || value > 180) {
			throw new IllegalArgumentException(coordinate);
		}
		return negative ? -value : value;
	}

	private static int number(String digits, String coordinate) {
		if (digits.length() == 0) {
			throw new IllegalArgumentException(coordinate);
		}
		for (int i = 0; i < digits.length(); i++) {
			if (!Character.isDigit(digits.charAt(i))) {
				throw new IllegalArgumentException(coordinate);
			}
		}
		return Integer.parseInt(digits);
	}

	private static double fraction(String digits, String coordinate) {
		return number(digits, coordinate) / Math.pow(10, digits.length());
	}

	private static String padded(long value, int width) {
		String text = Long.toString(value);
		while (text.length() < width) {
			text = "0" + text;
		}
		return text;
	}
}
