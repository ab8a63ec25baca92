/*
 * Checks the rules that the compass, the speed, the signal bars, the stored settings and the
 * landmark form follow, with fixed inputs and expected results. The last three tests start the
 * whole app and drive its screens.
 */
package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {

	@Test
	public void coordinatesAreFormattedWithHemispheres() {
		// Format 0 writes degrees, minutes and seconds, format 1 writes degrees with decimal
		// minutes, and the sign becomes the N/S or E/W letter. Any other format gives "Error".
		assertEquals("57° 30′ 00\" N", CompassCanvas.formatCoordinate(0, 57.5, true));
		assertEquals("33° 15′ 00\" S", CompassCanvas.formatCoordinate(0, -33.25, true));
		assertEquals("70° 30.00\" W", CompassCanvas.formatCoordinate(1, -70.5, false));
		assertEquals("11° 45.30\" E", CompassCanvas.formatCoordinate(1, 11.755, false));
		assertEquals("Error", CompassCanvas.formatCoordinate(2, 11.755, false));
	}

	@Test
	public void theAverageCourseWrapsAcrossNorth() {
		GpsData data = new GpsData();
		int[] courses = {350, 10, 350, 10, 350};
		for (int i = 0; i < courses.length; i++) {
			data.addHeadingSample(courses[i]);
		}
		// This fits 350 being counted as -10: (-10·3 + 10·2) / 5 = -2, which gives 358.
		assertEquals(358, data.getAverageCourse());
		data.addHeadingSample(10);
		// This fits the five latest samples, 10, 350, 10, 350, 10: (30 - 20) / 5 = 2.
		assertEquals(2, data.getAverageCourse());
		data.addHeadingSample(180);
		assertEquals(180, data.getAverageCourse());
	}

	@Test
	public void headingsFallIntoCompassSectors() {
		GpsData data = new GpsData();
		// The sectors are 45° wide and centred on their direction, so the edges fall at 22.5°
		// steps: 22 is still N, 23 is NE, 337 is NW and 338 is N.
		int[] headings = {338, 22, 23, 67, 68, 113, 158, 203, 248, 293, 337};
		String[] sectors = {"N", "N", "NE", "NE", "E", "SE", "S", "SW", "W", "NW", "NW"};
		for (int i = 0; i < headings.length; i++) {
			data.setHeading(headings[i]);
			assertEquals("heading " + headings[i], sectors[i], data.getCompassDirection());
		}
	}

	@Test
	public void speedIsConvertedToTheChosenUnit() {
		GpsData data = new GpsData();
		data.setSpeed(1.9f);
		data.setSpeed(2.0f);
		data.setSpeed(2.2f);
		// The readings give 2 m/s. Dividing by the metres per unit gives 2 × 3600 / 1852 ≈ 3.888
		// knop, 2 × 3600 / 1609 ≈ 4.474 mph and 2 × 3.6 = 7.2 km/h.
		float[] perUnit = {2f, 3.888f, 4.474f, 7.2f};
		String[] names = {"m/s", "knop", "mph", "km/h"};
		int[] meters = {1, 1852, 1609, 1000};
		for (int unit = 0; unit < 4; unit++) {
			data.setUnitIndex(unit);
			assertEquals(perUnit[unit], data.getSpeedInUnit(), 1e-4);
			assertEquals(names[unit], data.getUnitName());
			assertEquals(meters[unit], data.getUnitMeters());
		}
	}

	@Test
	public void theSignalBarsStayWithinNoneAndThree() {
		GpsData data = new GpsData();
		// A single increase already reaches 3, and the four decreases stop at 0 instead of going
		// below it.
		data.increaseSignalLoss();
		assertEquals(3, data.getSignalLoss());
		for (int i = 0; i < 4; i++) {
			data.decreaseSignalLoss();
		}
		assertEquals(0, data.getSignalLoss());
	}

	@Test
	public void theShownHeadingStepsTheShorterWayAcrossNorth() throws Exception {
		App app = App.start();
		GpsData data = new GpsData();
		CompassCanvas canvas = new CompassCanvas(app.display, app.midlet, data);
		data.addHeadingSample(25);
		data.setSpeed(3);
		data.setProviderState(1);
		data.setHeading(357);
		// Each paint moves the shown heading one degree from 357 upward through 0, and it then
		// stays at 5.
		int[] steps = {358, 359, 0, 1, 2, 3, 4, 5, 5};
		for (int i = 0; i < steps.length; i++) {
			App.paint(canvas);
			assertEquals(steps[i], data.getHeading());
		}
		data.setHeading(10);
		App.paint(canvas);
		assertEquals(9, data.getHeading());
		// State 2 is TEMPORARILY_UNAVAILABLE, and then a paint leaves the heading at 9.
		data.setProviderState(2);
		App.paint(canvas);
		assertEquals(9, data.getHeading());
	}

	@Test
	public void aShortSettingsRecordKeepsTheDefaultsItLacksAndWarns() throws Exception {
		App app = App.start("57.5 11.75 0 0");
		app.shown(CompassCanvas.class);
		RecordStore store = RecordStore.openRecordStore("gps", false);
		// readInt of these four bytes gives unit index 3. The next read finds no more bytes, so
		// the other settings keep their defaults and the alert names the EOFException.
		store.addRecord(new byte[] {0, 0, 0, 3}, 0, 4);
		store.closeRecordStore();
		GpsMidlet next = new GpsMidlet();
		next.startApp();
		assertEquals(3, next.getUnitIndex());
		assertTrue(next.isKeepAlive());
		assertEquals(15, next.getFps());
		assertEquals(1, next.getCoordinateFormat());
		Displayable shown = Display.getDisplay(next).getCurrent();
		assertTrue(shown instanceof Alert);
		assertTrue(((Alert) shown).getString().contains("EOFException"));
	}

	@Test
	public void typedCoordinatesParseInBothFormsOrStoreNothing() throws Exception {
		App app = App.start("57.5 11.75 0 0");
		String[][] typed = {{"57:40:30.00", "-11:30.5000"}, {"-33:15.000", "70:30:00.00"}};
		// 57 + 40/60 + 30/3600 = 57.675. Field 3 takes the latitude and field 2 the longitude.
		double[][] stored = {{57.675, -(11 + 30.5 / 60)}, {-33.25, 70.5}};
		Form form = null;
		for (int i = 0; i < typed.length; i++) {
			app.press(app.shown(CompassCanvas.class), "Landmärken..");
			form = app.shown(Form.class, "Spara landmärke");
			((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
			((TextField) form.get(3)).setString(typed[i][0]);
			((TextField) form.get(2)).setString(typed[i][1]);
			app.press(form, "Spara");
			JobsTest.assertLandmark(JobsTest.lastLandmark(), "Min postition", stored[i][0],
					stored[i][1]);
		}
		app.press(app.shown(CompassCanvas.class), "Landmärken..");
		((TextField) app.shown(Form.class, "Spara landmärke").get(3)).setString("57:60:00.00");
		app.press(form, "Spara");
		assertTrue(app.shown(Alert.class).getString().startsWith("Kan inte skapa landmärke."));
		JobsTest.assertLandmark(JobsTest.lastLandmark(), "Min postition", -33.25, 70.5);
	}
}
