/*
 * Runs the real MIDlet in MicroEmulator through App, one test per job, and checks what a user
 * would see: alerts, commands on screens, and the texts, signal bars and background colour from
 * painting the compass canvas. Each test starts with App.start, whose fix lines are played to the
 * MIDlet in order, then moves with press or menu and waits with shown, nextFix or routeEnd before
 * asserting. The landmark store is reached through LandmarkStore.getInstance(null), so tests that
 * count or pick landmarks first call emptyStore or compare against lastLandmark. Settings are
 * checked through the MIDlet's getters and its record store "gps".
 */
package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.QualifiedCoordinates;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/jobs.md, through the MIDlet as MicroEmulator starts it. */
public class JobsTest {

	/**
	 * One fix line: 57.5 and 11.75 come out on the canvas as 57° 30.00 and 11° 45.00, and the last
	 * two numbers are zero here.
	 */
	private static final String HERE = "57.5 11.75 0 0";
	/**
	 * Compared with Painted.background, which keeps only the 24 RGB bits of the top left pixel;
	 * NO_FIX is seen while there is no fix, DAY after fixes with the default settings.
	 */
	private static final int DAY = 0xFFFFFF, NO_FIX = 0xFFAAAA;

	@Test
	public void startShowsTheBatteryAlertThenTheCompassSearchingWithDefaultSettings()
			throws Exception {
		App app = App.start(HERE);
		assertEquals("En aktiv GPS drar mycket batteri, använd laddare.",
				app.shown(Alert.class).getString());
		// App.paint draws the canvas straight into an Image, so this works while the alert is
		// still the current screen.
		App.Painted searching = app.paint();
		assertTrue(searching.toString(), searching.shows("Söker position.."));
		assertTrue(searching.shows("0 knop"));
		assertEquals(NO_FIX, searching.background());
		// The canvas becomes current only after the start alert has gone.
		app.shown(CompassCanvas.class);

		// paused and resumed: the phone calls startApp again
		app.midlet.pauseApp();
		app.midlet.startApp();
		// A second startApp must not add the position choices again: the group still has its two
		// entries.
		assertEquals(2, ((ChoiceGroup) app.field("positionChoice")).size());
		app.shown(CompassCanvas.class);
	}

	@Test
	public void startWithoutGpsWarnsWithTheLocationException() throws Exception {
		App app = App.start();
		// With no fix file the provider cannot be created, and the warning text begins with the
		// exception's prefix.
		String warning = app.shown(Alert.class, "Varning").getString();
		assertTrue(warning, warning.startsWith("locEx "));
		assertTrue(app.paint().shows(warning));
	}

	@Test
	public void fixesDriveTheCompass() throws Exception {
		String moving = "57.5 11.75 3 90";
		// The fourth line is all NaN, so the MIDlet gets three good fixes, one without a position,
		// then one more.
		App app = App.start(moving, moving, moving, "NaN NaN NaN NaN", moving);
		// an alert that waits for the user keeps the emulator from painting the canvas: each paint
		// here is one frame
		app.press(app.canvas, "Om");
		app.nextFix();
		app.nextFix();
		app.nextFix();
		App.Painted frame = app.paint();
		assertTrue(frame.toString(), frame.shows("6 knop"));
		assertTrue(frame.shows("Lat: 57° 30.00\" N"));
		assertTrue(frame.shows("Lon: 11° 45.00\" E"));
		assertTrue(frame.shows("0 °"));
		// Counted by Painted.fillRect from rectangles at x 2 and 11 wide.
		assertEquals(3, frame.filledBars);
		assertEquals(DAY, frame.background());
		// Each paint is one frame, so the heading drawn steps from 0 to 1 degree between two
		// paints.
		assertTrue(app.paint().shows("1 °"));

		// Waits, without a limit, for the data to turn inactive.
		while (app.data().isActive()) {
			Thread.sleep(10);
		}
		// While inactive, the last known latitude is drawn in brackets.
		assertTrue(app.paint().shows("(Lat: 57° 30.00\" N)"));
		// routeEnd waits up to 1000 × 10 ms for the provider to leave AVAILABLE, after which the
		// background is NO_FIX again.
		app.routeEnd();
		assertEquals(NO_FIX, app.paint().background());
	}

	@Test
	public void settingsTakeEffectAtOnceAndSavedOnesComeBackOnTheNextStart()
			throws Exception {
		App app = App.start();
		app.press(app.canvas, "Inställningar..");
		// Defaults: index 1 in item 0, 10 on the gauge at item 5, index 1 in item 6.
		SettingsForm form = app.shown(SettingsForm.class);
		assertEquals(1, ((ChoiceGroup) form.get(0)).getSelectedIndex());
		assertEquals(10, ((Gauge) form.get(5)).getValue());
		assertEquals(1, ((ChoiceGroup) form.get(6)).getSelectedIndex());

		// One value per form item, 0 to 8: a gauge gets it as its value, a choice group as its
		// selected index.
		int[] choices = {3, 1, 1, 0, 5, 25, 0, 1, 1};
		for (int i = 0; i < choices.length; i++) {
			Item item = form.get(i);
			if (item instanceof Gauge) {
				((Gauge) item).setValue(choices[i]);
			} else {
				((ChoiceGroup) item).setSelectedIndex(choices[i], true);
			}
			// MIDP does not call the item listener when the program changes an item, so the test
			// calls it as a user's change would.
			form.itemStateChanged(item);
		}
		assertSettings(app.midlet);
		// 5 frames a second gives 1000 / 5 = 200 ms between frames.
		assertEquals(200, GpsMidlet.getFrameDelayMs(app.midlet));
		App.Painted frame = app.paint();
		assertTrue(frame.toString(), frame.shows("0 km/h"));
		// With no fix, the unit and the bracketed latitude in the chosen formats show the new
		// settings took effect before saving.
		assertTrue(frame.shows("(Lat: 0° 00′ 00\" N)"));

		// Cancel leaves the applied settings in place; only Spara on the reopened form stores
		// them.
		app.press(form, "Avbryt");
		app.shown(CompassCanvas.class);
		app.press(app.canvas, "Inställningar..");
		app.press(app.shown(SettingsForm.class), "Spara");
		app.shown(CompassCanvas.class);

		// A new MIDlet outside the emulator reads back what Spara stored.
		GpsMidlet next = new GpsMidlet();
		next.startApp();
		assertSettings(next);
	}

	private static void assertSettings(GpsMidlet midlet) {
		assertEquals(3, midlet.getUnitIndex());
		assertFalse(midlet.isKeepAlive());
		assertFalse(midlet.isDayColor());
		assertTrue(midlet.isFullScreen());
		assertEquals(5, midlet.getFps());
		assertEquals(3.5, midlet.getPixToDeg(), 1e-9);
		assertEquals(0, midlet.getCoordinateFormat());
		assertFalse(midlet.isUseAGps());
		assertFalse(midlet.isUseQuickKeys());
	}

	@Test
	public void quickKeysWorkOnlyWhileTurnedOn() throws Exception {
		App app = App.start();
		app.shown(Alert.class, "Varning");
		app.canvas.keyPressed(Canvas.KEY_NUM1);
		app.canvas.keyPressed(Canvas.KEY_NUM2);
		app.canvas.keyPressed(Canvas.KEY_NUM3);
		// After keys 1, 2 and 3 the unit index is 2, full screen is on and day colours are off.
		assertEquals(2, app.midlet.getUnitIndex());
		assertTrue(app.paint().shows("0 mph"));
		assertTrue(app.midlet.isFullScreen());
		assertFalse(app.midlet.isDayColor());
		// Key 5 with no fix gives the same alert as FIRE.
		app.canvas.keyPressed(Canvas.KEY_NUM5);
		app.shown(Alert.class, "Ingen position");
		app.display.setCurrent(app.canvas);
		app.shown(CompassCanvas.class);
		app.canvas.keyPressed(app.canvas.getKeyCode(Canvas.FIRE));
		app.shown(Alert.class, "Ingen position");

		app.midlet.setUseQuickKeys(false);
		app.display.setCurrent(app.canvas);
		app.shown(CompassCanvas.class);
		// With quick keys off, keys 1 to 5 change nothing and, as the check after the pause shows,
		// key 5 opens no alert.
		for (int key = Canvas.KEY_NUM1; key <= Canvas.KEY_NUM5; key++) {
			app.canvas.keyPressed(key);
		}
		assertEquals(2, app.midlet.getUnitIndex());
		assertTrue(app.midlet.isFullScreen());
		assertFalse(app.midlet.isDayColor());
		Thread.sleep(100);
		assertEquals(app.canvas, app.display.getCurrent());
	}

	@Test
	public void manOverBoardSteersBackToTheSosPosition() throws Exception {
		App app = App.start(HERE, HERE, "57.51 11.75 0 0", "57.51 11.75 0 0");
		// Before any fix there is no position to mark.
		app.press(app.canvas, "Man över bord!");
		app.shown(Alert.class, "Ingen position");

		// After a fix the emergency swaps the menu: abort and save appear, the emergency and exit
		// commands go.
		app.nextFix();
		app.press(app.canvas, "Man över bord!");
		assertNotNull(App.command(app.canvas, "Avbryt nödläge"));
		assertNotNull(App.command(app.canvas, "Spara SOS pos."));
		assertNull(App.command(app.canvas, "Man över bord!"));
		assertNull(App.command(app.canvas, "Avsluta"));
		app.nextFix();
		// The last two fixes are 0.01° further north: 0.01 × 60 = 0.6 minutes, drawn as 57° 30.60
		// and 0.6 NM away, steering 180° south back to the SOS position.
		app.nextFix();
		App.Painted sos = app.paint();
		assertTrue(sos.toString(), sos.shows("Håll kurs 180°"));
		assertTrue(sos.shows("Avstånd 0.6NM"));
		assertTrue(sos.shows("Lat: 57° 30.60\" N"));
		assertTrue(sos.shows("SOS Lat: 57° 30.00\" N"));
		assertTrue(sos.shows("SOS Lon: 11° 45.00\" E"));
	}

	@Test
	public void theSosPositionIsSavedAsALandmark() throws Exception {
		App app = App.start("57.25 12.5 0 0");
		app.nextFix();
		app.press(app.canvas, "Man över bord!");
		app.press(app.canvas, "Spara SOS pos.");
		Form form = app.shown(Form.class, "Spara SOS position");
		assertEquals("SOS pos", ((TextField) form.get(0)).getString());
		// 57.25 and 12.5 are shown as degrees and minutes: 0.25 × 60 = 15 and 0.5 × 60 = 30.
		assertEquals("57:15.00000", ((StringItem) form.get(1)).getText());
		assertEquals("12:30.00000", ((StringItem) form.get(2)).getText());
		app.press(form, "Avbryt");
		app.shown(CompassCanvas.class);

		app.press(app.canvas, "Spara SOS pos.");
		((TextField) app.shown(Form.class).get(0)).setString("");
		app.press(form, "Spara");
		// An empty name is saved as the default name.
		assertLandmark(lastLandmark(), "Sos postition", 57.25, 12.5);
		// Once saved, the save command is removed from the canvas.
		assertNull(App.command(app.canvas, "Spara SOS pos."));
		app.shown(CompassCanvas.class);
	}

	@Test
	public void abortingTheEmergencyAsksFirst() throws Exception {
		App app = App.start(HERE);
		app.nextFix();
		app.press(app.canvas, "Man över bord!");
		app.press(app.canvas, "Avbryt nödläge");
		app.press(app.shown(Alert.class, "Avbryta nödläge?"), "Nej");
		app.shown(CompassCanvas.class);
		assertTrue(app.paint().shows("SOS Lat: 57° 30.00\" N"));

		app.press(app.canvas, "Avbryt nödläge");
		app.press(app.shown(Alert.class, "Avbryta nödläge?"), "Ja, avbryt");
		app.shown(CompassCanvas.class);
		assertFalse(app.paint().shows("SOS Lat: 57° 30.00\" N"));
		assertNull(App.command(app.canvas, "Avbryt nödläge"));
		assertNotNull(App.command(app.canvas, "Man över bord!"));
		assertNotNull(App.command(app.canvas, "Avsluta"));
	}

	@Test
	public void aLandmarkIsSavedAtTheFixAndTypedCoordinatesMustParse() throws Exception {
		App noFix = App.start();
		noFix.press(noFix.canvas, "Landmärken..");
		Form typed = noFix.shown(Form.class, "Spara landmärke");
		// Kept to show that the refused save adds no landmark.
		Landmark none = lastLandmark();
		noFix.press(typed, "Spara");
		String noPosition = noFix.shown(Alert.class, "Info").getString();
		assertTrue(noPosition, noPosition.contains("Kan ej fastställa position."));
		assertEquals(none, lastLandmark());
		((ChoiceGroup) typed.get(1)).setSelectedIndex(1, true);
		((TextField) typed.get(2)).setString("12:00:00.00");
		((TextField) typed.get(3)).setString("58:00:00.00");
		// Field 2 is the longitude and field 3 the latitude: 12 and 58 are stored as latitude 58,
		// longitude 12.
		noFix.press(typed, "Spara");
		assertLandmark(lastLandmark(), "Min postition", 58, 12);

		// A second MIDlet in the same test, this time with a fix.
		App app = App.start("57.75 11.5 0 0");
		app.nextFix();
		app.press(app.canvas, "Landmärken..");
		Form form = app.shown(Form.class, "Spara landmärke");
		app.press(form, "Spara");
		assertLandmark(lastLandmark(), "Min postition", 57.75, 11.5);
		app.press(app.shown(CompassCanvas.class), "Landmärken..");

		Landmark before = lastLandmark();
		((ChoiceGroup) app.shown(Form.class).get(1)).setSelectedIndex(1, true);
		// With typed coordinates chosen and fields that do not parse, the save is refused with the
		// format help.
		app.press(form, "Spara");
		String help = app.shown(Alert.class).getString();
		assertTrue(help, help.contains("Skrivs DD:MM:SS.XX eller DD:MM.XXXX"));
		assertEquals(before, lastLandmark());
	}

	@Test
	public void aLandmarkIsRemovedAfterTheQuestion() throws Exception {
		App app = App.start(HERE);
		emptyStore();
		app.press(app.canvas, "Landmärken..");
		app.press(app.shown(Form.class, "Spara landmärke"), "Ta bort");
		Form empty = app.shown(Form.class, "Ta bort landmärke");
		// With an empty store there is nothing to remove and the form stays until Avbryt.
		app.press(empty, "Ta bort landmärke");
		app.press(empty, "Avbryt");
		app.shown(CompassCanvas.class);
		app.nextFix();
		app.press(app.canvas, "Landmärken..");
		Form form = app.shown(Form.class, "Spara landmärke");
		((TextField) form.get(0)).setString("Bort");
		app.press(form, "Spara");
		assertEquals("Bort", lastLandmark().getName());

		app.press(form, "Ta bort");
		Form list = app.shown(Form.class, "Ta bort landmärke");
		ChoiceGroup choice = (ChoiceGroup) list.get(0);
		// Picks the last entry, the same landmark lastLandmark finds.
		choice.setSelectedIndex(choice.size() - 1, true);
		app.press(list, "Ta bort landmärke");
		app.press(app.shown(Form.class, "Ta bort landmärke?"), "OK");
		app.shown(CompassCanvas.class);
		for (Enumeration e = LandmarkStore.getInstance(null).getLandmarks(); e.hasMoreElements();) {
			assertFalse("Bort".equals(((Landmark) e.nextElement()).getName()));
		}
	}

	@Test
	public void navigationToAndFromALandmark() throws Exception {
		// Ten fixes keep the route going through the many nextFix calls below.
		App app = App.start(HERE, HERE, HERE, HERE, HERE, HERE, HERE, HERE, HERE, HERE);
		emptyStore();
		app.press(app.canvas, "Navigera..");
		Form empty = app.shown(Form.class, "Landmärken");
		app.press(empty, "Detaljer");
		app.press(empty, "Navigera mot..");
		app.press(empty, "Visa kurs från..");
		// On an empty list none of the three commands starts a navigation.
		assertNull(App.command(app.canvas, "Avbryt navigation"));
		app.press(empty, "Avbryt");
		app.shown(CompassCanvas.class);
		app.nextFix();
		app.press(app.canvas, "Landmärken..");
		Form form = app.shown(Form.class, "Spara landmärke");
		((TextField) form.get(0)).setString("Mål");
		((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
		((TextField) form.get(2)).setString("11:45:36.00");
		((TextField) form.get(3)).setString("57:30:00.00");
		app.press(form, "Spara");

		app.press(app.shown(CompassCanvas.class), "Navigera..");
		Form list = app.shown(Form.class, "Landmärken");
		ChoiceGroup choice = (ChoiceGroup) list.get(0);
		choice.setSelectedIndex(choice.size() - 1, true);
		// Goes through the emulator's Menu list, so the switch back to the list runs after the
		// Detaljer command.
		app.menu("Detaljer");
		Alert details = app.shown(Alert.class, "Info");
		assertEquals("Mål\n\nLat 57° 30.00\" N\nLong 11° 45.60\" E", details.getString());
		App.dismiss(details);
		app.shown(Form.class, "Landmärken");

		app.press(list, "Navigera mot..");
		app.nextFix();
		app.paint();
		// One frame is painted before the one checked.
		App.Painted to = app.paint();
		assertTrue(to.toString(), to.shows(" >>>>>"));
		assertTrue(to.shows("0.32NM"));

		app.press(app.canvas, "Avbryt navigation");
		app.nextFix();
		// Once navigation is aborted, the canvas shows the title again.
		assertTrue(app.paint().shows("GPS Pal"));

		app.press(app.canvas, "Navigera..");
		// The list's choice group from before is set before the list is shown again.
		choice.setSelectedIndex(choice.size() - 1, true);
		app.press(app.shown(Form.class, "Landmärken"), "Visa kurs från..");
		app.nextFix();
		App.Painted from = app.paint();
		// From the target, HERE lies due west: 270° at the same 0.32 NM.
		assertTrue(from.toString(), from.shows("270° / 0.32NM"));
	}

	@Test
	public void aboutAndDonateInform() throws Exception {
		App app = App.start(HERE);
		app.shown(CompassCanvas.class);
		app.menu("Om");
		Alert about = app.shown(Alert.class, "Om GPS Pal");
		assertTrue(about.getString().startsWith("Skriven av"));
		App.dismiss(about);
		app.shown(CompassCanvas.class);
		app.menu("Donera");
		Alert donate = app.shown(Alert.class, "Donera");
		assertTrue(donate.getString().contains("20 kr"));
		App.dismiss(donate);
		app.shown(CompassCanvas.class);
	}

	@Test
	public void exitSavesTheSettingsAndEnds() throws Exception {
		App app = App.start();
		app.canvas.keyPressed(Canvas.KEY_NUM1);
		app.press(app.canvas, "Avsluta");
		// After exit the emulator no longer runs this MIDlet.
		assertNotSame(app.midlet, MIDletBridge.getCurrentMIDlet());
		RecordStore store = RecordStore.openRecordStore("gps", false);
		byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
		// After one press of key 1, the first int of the saved record is 2.
		assertEquals(2, new DataInputStream(new ByteArrayInputStream(record)).readInt());
	}

	@Test
	public void categoriesAreListedBetweenNoneAndNew() throws Exception {
		App app = App.start();
		// Added directly to the store, in a category the MIDlet has not seen yet.
		LandmarkStore.getInstance(null).addLandmark(new Landmark("Brygga", "",
				new QualifiedCoordinates(57, 11, Float.NaN, Float.NaN, Float.NaN), null), "Hamnar");
		// The choice is rebuilt from the store: no category first, the store's categories, new
		// category last.
		app.midlet.listCategories();
		ChoiceGroup categories = (ChoiceGroup) app.field("categoryChoice");
		assertEquals(3, categories.size());
		assertEquals("Ingen kategori", categories.getString(0));
		assertEquals("Hamnar", categories.getString(1));
		assertEquals("Ny kategori", categories.getString(2));
	}

	/**
	 * Deletes the last landmark until none is left; the loop ends only on an empty store.
	 */
	static void emptyStore() throws Exception {
		while (lastLandmark() != null) {
			LandmarkStore.getInstance(null).deleteLandmark(lastLandmark());
		}
	}

	/**
	 * Walks the whole enumeration and keeps the last one; null when the store is empty.
	 */
	static Landmark lastLandmark() throws Exception {
		Landmark last = null;
		for (Enumeration e = LandmarkStore.getInstance(null).getLandmarks(); e.hasMoreElements();) {
			last = (Landmark) e.nextElement();
		}
		return last;
	}

	static void assertLandmark(Landmark landmark, String name, double latitude,
			double longitude) {
		assertEquals(name, landmark.getName());
		assertEquals(latitude, landmark.getQualifiedCoordinates().getLatitude(), 1e-9);
		assertEquals(longitude, landmark.getQualifiedCoordinates().getLongitude(), 1e-9);
	}
}
