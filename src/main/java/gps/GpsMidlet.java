/*
 * Runs a GPS compass application on a MIDP phone: it builds every screen and command, loads saved
 * settings, asks the Location API for a provider and registers itself as that provider's listener,
 * then starts a repaint thread for the compass canvas. Each position fix goes through
 * locationUpdated into the shared GpsData object and the canvas, and the bearing and distance to a
 * chosen landmark or to an emergency position are recomputed. commandAction is the single handler
 * for every screen, and it moves the user between normal, navigation and emergency command sets.
 * Landmarks live in the device's default landmark store. Settings are one record-store record that
 * is rewritten whole on save and on exit, and they are read back field by field in the same order.
 */
package gps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.location.Criteria;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Acts both as the command handler for all of its screens and as the location listener, so UI
 * events and GPS callbacks both land in this one object.
 */
public class GpsMidlet extends MIDlet implements CommandListener, LocationListener{

	/**
	 * The main screen; commands are added to and removed from it to switch between normal,
	 * navigation and emergency modes.
	 */
	private CompassCanvas navCanvas;
	private SettingsForm settingsForm;
	private Display display;
	private Alert startupAlert;
	private Alert abortSosAlert;
	private Form saveLandmarkForm;
	private Form sosForm;
	private Form landmarksForm;
	private Form deleteConfirmForm;
	private Form deleteLandmarkForm;
	private ChoiceGroup categoryChoice;
	private TextField nameField;
	private TextField latitudeField;
	private TextField longitudeField;
	private TextField categoryField;
	private TextField sosNameField;
	private StringItem sosLatitudeItem;
	private StringItem sosLongitudeItem;
	private ChoiceGroup landmarkChoice;
	private ChoiceGroup deleteLandmarkChoice;
	private ChoiceGroup positionChoice;

	/**
	 * Shared with navCanvas, which is given this same object in the constructor; location
	 * callbacks write into it and the canvas reads from it.
	 */
	private GpsData gpsStatus;
	/**
	 * Frames per second for the repaint loop; it must stay nonzero because frameDelayMs is derived
	 * by dividing 1000 by it.
	 */
	private int fps = 15;
	/**
	 * Integer division, so the default 15 fps gives 1000 / 15 = 66 ms rather than 66.7.
	 */
	private int frameDelayMs = 1000 / fps;
	/**
	 * Read by other classes in the package through getBacklightFlashMs; nothing in this class
	 * changes it.
	 */
	private int backlightFlashMs = 1500;
	/**
	 * Kept in step with gpsStatus by readRS and setUnitIndex.
	 */
	private int unitIndex = 1;
	/**
	 * Value 0 selects degrees:minutes:seconds and 1 selects degrees:minutes when the emergency
	 * position is shown.
	 */
	private int coordinateFormat = 1;
	/**
	 * Only the initial value before readRS; the live value is held by navCanvas, and writeRs saves
	 * the canvas's copy, not this field.
	 */
	private double pixelToDegree = 2;


	private boolean fullScreen = false;
	private boolean dayColor = true;
	private boolean useAGps = true;
	private boolean useQuickKeys = true;
	private boolean keepAlive = true;

	/** Location stuff */
	private Criteria criteria;
	private LocationProvider locationProvider;

	/**
	 * Filled by listLandmarks in store order, so an index into landmarkChoice or
	 * deleteLandmarkChoice is also an index into this vector.
	 */
	private Vector landmarks;
	private LandmarkStore landmarkStore;
	/**
	 * Replaced by a new Landmark on every valid fix; createLandmark renames and stores this same
	 * object.
	 */
	private Landmark currentPosition;
	private Landmark navToLandmark;
	private Landmark navFromLandmark;
	/**
	 * Copied from lastLocation when emergency mode starts and then fixed, so course and distance
	 * are measured back to where the alarm was raised.
	 */
	private Location sosLocation;
	/**
	 * Null until the first valid fix; setNavDir and setEmergencyValues read it only from
	 * locationUpdated, after it has been set.
	 */
	private Location lastLocation;
	/**
	 * At most one of navToActive and navFromActive is true; the branches that set one always clear
	 * the other.
	 */
	private boolean navToActive = false;
	private boolean navFromActive = false;
	/**
	 * Guards against adding sosPosCommand twice when emergency mode is entered again before the
	 * position is saved.
	 */
	private boolean sosCommandAdded = false;
	/**
	 * Lets startApp do its setup only once for the life of the MIDlet.
	 */
	private boolean started = false;

	/**
	 * One mutable object reused for every typed-in position; createLandmark overwrites its
	 * latitude and longitude each time.
	 */
	private QualifiedCoordinates enteredCoordinates;

	/** Commands */
	private Command manOverBoardCommand = new Command("Man över bord!",
			Command.SCREEN, 1);
	private Command sosPosCommand = new Command("Spara SOS pos.",
			Command.SCREEN, 2);
	private Command abortMobCommand = new Command("Avbryt nödläge",
			Command.SCREEN, 1);
	private Command confirmAbortCommand = new Command("Ja, avbryt",
			Command.SCREEN, 1);
	private Command cancelAbortCommand = new Command("Nej",
			Command.SCREEN, 0);
	/**
	 * Shared by settingsForm and saveLandmarkForm; commandAction tells them apart by the
	 * displayable that raised it.
	 */
	private Command saveCommand = new Command("Spara", Command.SCREEN, 3);
	private Command saveSosCommand = new Command("Spara", Command.SCREEN, 3);
	private Command okCommand = new Command("OK", Command.OK, 2);
	/**
	 * Shared by several forms, and every one of them goes back to the canvas when it is chosen.
	 */
	private Command cancelCommand = new Command("Avbryt", Command.SCREEN, 4);
	private Command cancelSosCommand = new Command("Avbryt", Command.SCREEN, 4);
	private Command navigateCommand = new Command("Navigera..", Command.SCREEN,
			5);
	private Command landmarksCommand = new Command("Landmärken..",
			Command.SCREEN, 6);
	private Command navigateToCommand = new Command("Navigera mot..",
			Command.SCREEN, 7);
	private Command showCourseFromCommand = new Command("Visa kurs från..",
			Command.SCREEN, 8);
	private Command cancelNavCommand = new Command("Avbryt navigation",
			Command.SCREEN, 9);
	private Command detailsCommand = new Command("Detaljer", Command.SCREEN, 10);
	private Command removeLandmarkCommand = new Command("Ta bort landmärke",
			Command.SCREEN, 11);
	private Command removeCommand = new Command("Ta bort", Command.SCREEN, 12);
	private Command settingsCommand = new Command("Inställningar..",
			Command.SCREEN, 90);
	private Command aboutCommand = new Command("Om", Command.SCREEN, 100);
	private Command donateCommand = new Command("Donera", Command.SCREEN, 101);
	private Command exitCommand = new Command("Avsluta", Command.EXIT, 101);

	/**
	 * The settings store holds a single record, written by writeRs and read by readRS.
	 */
	private static String recordStoreName = "gps";

	/**
	 * Constructor
	 */
	public GpsMidlet() {
		this.display = Display.getDisplay(this);
		gpsStatus = new GpsData();
		// The canvas gets the display, this MIDlet and the shared GpsData, so it can switch
		// screens and call back here.
		navCanvas = new CompassCanvas(display, this, gpsStatus);

		settingsForm = new SettingsForm("Inställningar", this);
		landmarksForm = new Form("Landmärken");
		saveLandmarkForm = new Form("Spara landmärke");
		sosForm = new Form("Spara SOS position");
		deleteLandmarkForm = new Form("Ta bort landmärke");
		deleteConfirmForm = new Form("Ta bort landmärke?");

		categoryChoice = new ChoiceGroup("Kategori", ChoiceGroup.EXCLUSIVE);
		positionChoice = new ChoiceGroup("Position", ChoiceGroup.EXCLUSIVE);
		landmarkChoice = new ChoiceGroup("Landmärken", ChoiceGroup.EXCLUSIVE);
		deleteLandmarkChoice = new ChoiceGroup("Landmärken",
				ChoiceGroup.EXCLUSIVE);

		nameField = new TextField("Namn", "", 32, TextField.ANY);
		// The maximum size of 14 holds the longest coordinate convert reads, "-179:59:59.999".
		longitudeField = new TextField("Longitude", "DD:MM:SS.00", 14,
				TextField.ANY);
		latitudeField = new TextField("Latitude", "DD:MM:SS.00", 14,
				TextField.ANY);
		sosNameField = new TextField("Namn", "", 32, TextField.ANY);
		sosLongitudeItem = new StringItem("Longitude", "DD:MM:SS.00");
		sosLatitudeItem = new StringItem("Latitude", "DD:MM:SS.00");
		categoryField = new TextField("Ange kategori", "", 32, TextField.ANY);

		// Altitude and both accuracies are NaN, which the Location API uses for unknown; latitude
		// and longitude are overwritten before a typed position is stored.
		enteredCoordinates = new QualifiedCoordinates(0, 0, // lat, long
				Float.NaN, Float.NaN, Float.NaN); // alt, horzAcc, vertAcc

		landmarks = new Vector();

		startupAlert = new Alert("Info",
				"En aktiv GPS drar mycket batteri, använd laddare.",
				null, AlertType.INFO);
		// After 3000 ms the startup alert gives way to navCanvas, the next displayable passed with
		// it in startApp.
		startupAlert.setTimeout(3000);
		abortSosAlert = new Alert("Avbryta nödläge?");
		abortSosAlert.setString("Är du säker på att du vill avbryta nödläge?");

	}

	/**
	 * Standard MIDlet startApp() method
	 */
	public void startApp() {
		// startApp runs again on resume, when the screens, the GPS listener and the repaint thread
		// of the first start are still in place.
		if (started) {
			return;
		}
		started = true;
		// Normal-mode command set; startMobMode removes most of these and the confirmAbortCommand
		// branch puts them back.
		navCanvas.addCommand(manOverBoardCommand);
		navCanvas.addCommand(settingsCommand);
		navCanvas.addCommand(aboutCommand);
		navCanvas.addCommand(donateCommand);
		navCanvas.addCommand(exitCommand);
		navCanvas.addCommand(navigateCommand);
		navCanvas.addCommand(landmarksCommand);

		settingsForm.addCommand(cancelCommand);
		settingsForm.addCommand(saveCommand);

		abortSosAlert.addCommand(confirmAbortCommand);
		abortSosAlert.addCommand(cancelAbortCommand);

		// Order matters: createLandmark treats index 1, the second entry, as typed coordinates and
		// anything else as the current fix.
		positionChoice.append("Aktuell position", null);
		positionChoice.append("Angivna koordinater", null);

		saveLandmarkForm.append(nameField);
		saveLandmarkForm.append(positionChoice);
		saveLandmarkForm.append(longitudeField);
		saveLandmarkForm.append(latitudeField);

		sosForm.append(sosNameField);
		sosForm.append(sosLatitudeItem);
		sosForm.append(sosLongitudeItem);
		sosForm.addCommand(saveSosCommand);
		sosForm.addCommand(cancelSosCommand);

		// removeCommand opens the delete flow from the save-landmark screen.
		saveLandmarkForm.addCommand(removeCommand);
		saveLandmarkForm.addCommand(cancelCommand);
		saveLandmarkForm.addCommand(saveCommand);

		landmarksForm.append(landmarkChoice);
		landmarksForm.addCommand(navigateToCommand);
		landmarksForm.addCommand(showCourseFromCommand);
		landmarksForm.addCommand(detailsCommand);
		landmarksForm.addCommand(cancelCommand);

		deleteLandmarkForm.addCommand(removeLandmarkCommand);
		deleteLandmarkForm.addCommand(cancelCommand);

		deleteConfirmForm.addCommand(cancelCommand);
		deleteConfirmForm.addCommand(okCommand);

		navCanvas.setCommandListener(this);

		// Lights the backlight for 60000 ms, which is one minute, while the first fix is sought.
		display.flashBacklight(60000);
		navCanvas.setNoFixColors();
		display.setCurrent(startupAlert, navCanvas);
		// Settings must be loaded before the criteria are built, because the cost setting below
		// depends on useAGps as read from the store.
		try {
			// läs in program variablerna
			readRS(recordStoreName);
			System.out.println("läser recstore");
		} catch (RecordStoreException rse) {
			Alert alert = new Alert("Varning");
			alert
					.setString("Kan inte läsa sparade inställningar, använder standardinställningar. \n"
							+ rse.toString());
			alert.setTimeout(Alert.FOREVER);
			// A failed read leaves the built-in default field values in place, and this alert
			// replaces the startup alert on screen.
			display.setCurrent(alert, navCanvas);
			System.out.println(rse.toString());
			System.out.println("RecordStoreException");
		} catch (IOException io) {
			Alert alert = new Alert("Varning");
			alert
					.setString("Kan inte läsa sparade inställningar, använder standardinställningar. \n"
							+ io.toString());
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, navCanvas);
			System.out.println(io.toString());
			System.out.println("IOException");
		}

		// Create a criteria object 
		criteria = new Criteria();
		// altid fart och kurs
		criteria.setSpeedAndCourseRequired(true);

		// Allow a paid service only when assisted GPS is enabled
		try {
			// Cost is allowed only when assisted GPS is enabled; since this runs only once per
			// launch, changing useAGps takes effect on the next launch.
			if (criteria.isAllowedToCost() != useAGps) {
				criteria.setCostAllowed(useAGps);
			}
		} catch (Throwable t) {
			Alert alert = new Alert("Varning");
			alert.setString(t.toString());
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, navCanvas);
			System.out.println(t.toString());
		}
		// The provider must exist before the repaint thread starts showing its state.
		getLocationProvider();
		// Start repaint thread
		startRefreshThread();
	}

	/**
	 * Called by the location provider for each new location; it updates state that the repaint
	 * thread and the command handler also use.
	 */
	public void locationUpdated(LocationProvider locProvider, Location loc) {
		QualifiedCoordinates qCoord;

		// Fixes are used only while the provider reports AVAILABLE and the location is valid;
		// otherwise the GPS is only marked inactive and the last position stays.
		if (locationProvider.getState() == LocationProvider.AVAILABLE
				&& loc.isValid()) {
			// A fresh landmark for every fix, so a later save stores the newest position.
			currentPosition = new Landmark("Min position", "",
			loc.getQualifiedCoordinates(), loc.getAddressInfo());
			this.lastLocation = loc;
			// Both calculations below need lastLocation, so they run only after it has been
			// assigned.
			this.setNavDir();
			this.setEmergencyValues();

			if (dayColor) {
				navCanvas.setDayColors();
			} else {
				navCanvas.setNightColors();
			}

			gpsStatus.setActive(true);
			gpsStatus.setStatusText("");
			qCoord = loc.getQualifiedCoordinates();
			if (!Float.isNaN(loc.getSpeed())
					&& !Float.isNaN(loc.getCourse())) {
				// Speeds below 1 are treated as standing still, for example 0.6 becomes 0 while
				// 1.4 is kept.
				if (loc.getSpeed() >= 1) {
					gpsStatus.setSpeed(loc.getSpeed());
				} else {
					gpsStatus.setSpeed(0.0F);
				}

				// The course is cut to whole degrees, so 123.9 becomes 123.
				gpsStatus.addHeadingSample((int) loc.getCourse());
				gpsStatus.decreaseSignalLoss();
				gpsStatus.setStatusText("");
			} else {
				// A fix without speed or course counts as partial signal loss, but its latitude
				// and longitude are still recorded below.
				gpsStatus.increaseSignalLoss();
			}
			gpsStatus.setLatitude(qCoord.getLatitude());
			gpsStatus.setLongitude(qCoord.getLongitude());
		} else {
			gpsStatus.setActive(false);
		}
	}

	// change status
	public void providerStateChanged(LocationProvider locProvider,
			int newState) {
		// Tracks provider state for display; the canvas goes to no-fix colours while the provider
		// is unavailable and otherwise follows the day or night setting.
		gpsStatus.setProviderState(newState);
		if ((newState == LocationProvider.TEMPORARILY_UNAVAILABLE)
				|| (newState == LocationProvider.OUT_OF_SERVICE)) {
			navCanvas.setNoFixColors();
		} else {
			if (this.dayColor) {
				navCanvas.setDayColors();
			} else if (!this.dayColor) {
				navCanvas.setNightColors();
			}
		}
	}

	/**
	 * Start repaint thread
	 */
	public void startRefreshThread() {
		// The thread gets this MIDlet and reads its timing and canvas through the package-level
		// static accessors at the end of the class.
		Runnable repaint = new RefreshThread(this); // new object with reference to
										// this instance
		Thread refresh = new Thread(repaint);
		refresh.start();
	}

	/**
	 * Standard MIDlet pauseApp() method
	 */
	public void pauseApp() {
	}

	/**
	 * Standard MIDlet destroyApp() method
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * reads data from recordstore
	 * 
	 * @throws RecordStoreException
	 * @throws IOException
	 */
	public void readRS(String recordStoreName) throws RecordStoreException,
			IOException {
		/** Record store stuff */
		RecordStore rs = null;
		RecordEnumeration re = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		int id = 0;
		int size = 0;

		// Passing true creates the store when it is missing, so on first start the loop below
		// finds no records and the defaults stay.
		rs = RecordStore.openRecordStore(recordStoreName, true);
		re = rs.enumerateRecords(null, null, true);
		// writeRs keeps a single record, but every record is read, and a later record overwrites
		// values from an earlier one.
		while (re.hasNextElement()) {
			id = re.nextRecordId();
			size = rs.getRecordSize(id);
			byte[] data = new byte[size];
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// Fills the array that bais already wraps, so dis sees the record bytes even though
			// the streams were created first.
			rs.getRecord(id, data, 0);
			try {
				// läs inställningarna
				unitIndex = dis.readInt();
				keepAlive = dis.readBoolean(); 
				fullScreen = dis.readBoolean();
				dayColor = dis.readBoolean();
				fps = dis.readInt();
				useAGps = dis.readBoolean();
				coordinateFormat = dis.readInt();
				useQuickKeys = dis.readBoolean();
				pixelToDegree = dis.readDouble();

			} catch (EOFException eofe) {
				// A record shorter than 25 bytes keeps the fields read before the end and leaves
				// the rest at their previous values.
				Alert alert = new Alert("Varning");
				alert.setString(eofe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println(eofe.toString());
			} catch (IOException ioe) {
				Alert alert = new Alert("Varning");
				alert.setString(ioe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println(ioe.toString());
			}
			 // rewind byte array so we are at the 0 position again...
			dis.reset();
			// close IO objects
			bais.close();
			dis.close();
		}
		// Pushes the loaded settings into the canvas, GpsData and frame timing, which hold the
		// values actually used while running.
		this.gpsStatus.setUnitIndex(unitIndex);
		navCanvas.setFullScreenMode(fullScreen);
		navCanvas.setPixToDeg(pixelToDegree);
		// Recomputes frameDelayMs from the loaded fps; a stored fps of 0 would divide by zero
		// here.
		this.setThreadSleepTime(fps);
		this.gpsStatus.setCoordinateFormat(coordinateFormat);
		re.destroy();
		rs.closeRecordStore();
	}

	/**
	 * Writes data to recordstore.
	 * 
	 */
	public void writeRs(String recordStoreName) throws RecordStoreException,
			IOException {
		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		// Deleting first leaves exactly one record after addRecord; readRS has already created the
		// store at start, so there is a store to delete.
		RecordStore.deleteRecordStore(recordStoreName);
		rs = RecordStore.openRecordStore(recordStoreName, true);
		baos = new ByteArrayOutputStream();
		// The write order below is the record layout that readRS expects.
		dos = new DataOutputStream(baos);
		// writes the settings to the stream
		dos.writeInt (unitIndex);
		dos.writeBoolean (keepAlive);
		dos.writeBoolean (fullScreen);
		dos.writeBoolean (dayColor);
		dos.writeInt (fps);
		dos.writeBoolean(useAGps);
		// Coordinate format and pixels per degree are taken from gpsStatus and the canvas, which
		// hold the live values.
		dos.writeInt (gpsStatus.getCoordinateFormat());
		dos.writeBoolean(useQuickKeys);
		dos.writeDouble (navCanvas.getPixToDeg());
		dos.flush();

		// write the bytearray to the record store
		byte[] data = baos.toByteArray();
		// Bytes are only stored in the record store by this call; closing the streams afterwards
		// does not touch the saved data.
		rs.addRecord(data, 0, data.length);

		// close
		baos.reset();
		baos.close();
		dos.close();

		rs.closeRecordStore();
	}

	/**
	 * Commandchanged lyssnare hanterar alla/alla form
	 */

	public void commandAction(Command c, Displayable d) {
		// Settings are saved before quitting; a failed save shows a warning, but the application
		// still exits.
		if (c == exitCommand) {
			try {
				writeRs(recordStoreName);
			} catch (RecordStoreException rse) {
				Alert alert = new Alert("Varning");
				alert.setString(rse.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println(rse.toString());
			} catch (IOException io) {
				Alert alert = new Alert("Varning");
				alert.setString(io.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println(io.toString());
			}
			criteria = null;
			locationProvider = null;
			destroyApp(false);
			notifyDestroyed();
		} else if (c == manOverBoardCommand) {
			// Emergency mode starts only with a GPS fix; see startMobMode.
			this.startMobMode();
		} else if (c == saveSosCommand) {
			// After saving, sosPosCommand is removed and the flag cleared, so a later emergency
			// can add it again.
			this.createSosLandmark();

			sosCommandAdded = false;
			navCanvas.removeCommand(sosPosCommand);
			navCanvas.setCommandListener(this);
			display.setCurrent(navCanvas);

		} else if (c == cancelSosCommand) {
			navCanvas.setCommandListener(this);
			display.setCurrent(navCanvas);
		} else if (c == sosPosCommand) {
			// The emergency position is shown in the coordinate format that is set; a format other
			// than 0 or 1 leaves the previous text in the items.
			sosNameField.setString("SOS pos");
				if (getCoordinateFormat() == 0) {
					sosLatitudeItem.setText(QualifiedCoordinates.convert(
							sosLocation.getQualifiedCoordinates().getLatitude(), 
							QualifiedCoordinates.DD_MM_SS));
					sosLongitudeItem.setText(QualifiedCoordinates.convert(
							sosLocation.getQualifiedCoordinates().getLongitude(), 
							QualifiedCoordinates.DD_MM_SS));
				} else if (getCoordinateFormat() == 1) {
					sosLatitudeItem.setText(QualifiedCoordinates.convert(
							sosLocation.getQualifiedCoordinates().getLatitude(), 
							QualifiedCoordinates.DD_MM));
					sosLongitudeItem.setText(QualifiedCoordinates.convert(
							sosLocation.getQualifiedCoordinates().getLongitude(), 
							QualifiedCoordinates.DD_MM));
				}
			sosForm.setCommandListener(this);
	
			display.setCurrent(sosForm);
		} else if (c == abortMobCommand) {
			// The abort alert carries its own yes and no commands, which are handled by the two
			// branches below.
			abortSosAlert.setCommandListener(this);
			display.setCurrent(abortSosAlert);
		} else if (c == confirmAbortCommand) {
			// Restores the normal command set removed by startMobMode; settingsCommand is not
			// re-added because startMobMode leaves it in place.
			gpsStatus.setEmergencyMode(false);

			navCanvas.removeCommand(abortMobCommand);
			navCanvas.addCommand(manOverBoardCommand);
			navCanvas.addCommand(aboutCommand);
			navCanvas.addCommand(donateCommand);
			navCanvas.addCommand(exitCommand);
			navCanvas.addCommand(navigateCommand);
			navCanvas.addCommand(landmarksCommand);

			navCanvas.setCommandListener(this);
			display.setCurrent(navCanvas);
		} else if (c == cancelAbortCommand) {
			System.out.println("cancelAbortMOBCommand");
			navCanvas.setCommandListener(this);
			display.setCurrent(navCanvas);

		} else if (c == settingsCommand) {
			// The form reloads its fields from this MIDlet before it is shown.
			settingsForm.refresh();
			display.setCurrent(settingsForm);
			settingsForm.setCommandListener(this);
		} else if (c == saveCommand && d == settingsForm) {
			// spara inställningarna
			try {
				// Settings take effect as they are changed through the setters; this only makes
				// them persist.
				writeRs(recordStoreName);
				// go back to the main canvas; on failure the warning leads there
				display.setCurrent(navCanvas);
			} catch (RecordStoreException rse) {
				Alert alert = new Alert("Varning");
				alert.setString(rse.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println(rse.toString());
			} catch (IOException io) {
				Alert alert = new Alert("Varning");
				alert.setString(io.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println(io.toString());
			}

			navCanvas.setCommandListener(this);
		} else if (c == landmarksCommand) {
			// landmarksCommand opens the save-landmark form, which also holds removeCommand for
			// deleting landmarks.
			display.setCurrent(saveLandmarkForm);
			saveLandmarkForm.setCommandListener(this);

		} else if (c == saveCommand && d == saveLandmarkForm) {
			createLandmark();
		} else if (c == okCommand && d == deleteConfirmForm) {
			// Reached only through the confirm form, which removeLandmarkCommand opens only when a
			// landmark is selected.
			deleteLandmark();
			navCanvas.setCommandListener(this);
			display.setCurrent(navCanvas);
		} else if (c == navigateCommand) {
			// Rebuilds both choice lists and the vector so the chosen index below matches the
			// store's current contents.
			listLandmarks();
			landmarksForm.setCommandListener(this);
			display.setCurrent(landmarksForm);
		} else if (c == detailsCommand && landmarkChoice.getSelectedIndex() >= 0) {
			// Guarded by the selection check, since an empty choice group reports index -1.
			Landmark landmark = (Landmark) landmarks
					.elementAt(landmarkChoice.getSelectedIndex());
			Alert alert = new Alert("Info");
			alert.setType(AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			alert.setString(landmark.getName() + "\n\nLat "
					+ CompassCanvas.formatCoordinate(coordinateFormat
							, landmark.getQualifiedCoordinates().getLatitude()
							, true)
					+ "\nLong " + CompassCanvas.formatCoordinate(coordinateFormat
							, landmark.getQualifiedCoordinates().getLongitude()
							, false));
			display.setCurrent(alert);
		} else if (c == removeLandmarkCommand
				&& deleteLandmarkChoice.getSelectedIndex() >= 0) {
			// The delete list shares its order with landmarks, so the selected index picks the
			// same landmark.
			Landmark landmark = (Landmark) landmarks
					.elementAt(deleteLandmarkChoice.getSelectedIndex());
			if (landmark != null) {
				deleteConfirmForm.deleteAll();
				deleteConfirmForm.append("Vill du verkligen ta bort landmärket \""
								+ landmark.getName() + "\"");
				deleteConfirmForm.setCommandListener(this);
				display.setCurrent(deleteConfirmForm);
			}

		} else if (c == navigateToCommand && d == landmarksForm
				&& landmarkChoice.getSelectedIndex() >= 0) {

			// Navigation mode replaces the navigate and landmarks commands with cancelNavCommand;
			// setNavDir starts using the landmark on the next fix.
			this.navToLandmark = (Landmark) landmarks
					.elementAt(landmarkChoice.getSelectedIndex());
			navToActive = true;

			navCanvas.setNavToActive(navToActive);

			navFromActive = false;
			navCanvas.setNavFromActive(navFromActive);

			navCanvas.addCommand(cancelNavCommand);

			navCanvas.removeCommand(this.landmarksCommand);
			navCanvas.removeCommand(this.navigateCommand);

			navCanvas.setCommandListener(this);
			display.setCurrent(navCanvas);
		} else if (c == showCourseFromCommand && d == landmarksForm
				&& landmarkChoice.getSelectedIndex() >= 0) {

			// Shows the course from this landmark to the current position rather than toward it.
			this.navFromLandmark = (Landmark) landmarks
					.elementAt(landmarkChoice.getSelectedIndex());
			navFromActive = true;
			navCanvas.setNavFromActive(navFromActive);

			navToActive = false;
			navCanvas.setNavToActive(navToActive);

			navCanvas.addCommand(cancelNavCommand);

			navCanvas.removeCommand(this.landmarksCommand);
			navCanvas.removeCommand(this.navigateCommand);

			navCanvas.setCommandListener(this);
			display.setCurrent(navCanvas);
		} else if (c == cancelNavCommand) {
			// Held against setNavDir on the GPS thread, which reads a flag and then its landmark.
			synchronized (this) {
				navFromActive = false;
				navCanvas.setNavFromActive(navFromActive);

				navToActive = false;
				navCanvas.setNavToActive(navToActive);

				navFromLandmark = null;
				navToLandmark = null;
			}

			// Command changes happen outside the lock, because only the flags and landmarks are
			// read by setNavDir.
			navCanvas.removeCommand(cancelNavCommand);

			navCanvas.addCommand(navigateCommand);
			navCanvas.addCommand(landmarksCommand);
		} else if (c == removeCommand) {

			// The delete form is cleared and its choice appended again after listLandmarks has
			// refilled the choice.
			this.deleteLandmarkForm.deleteAll();
			listLandmarks();
			this.deleteLandmarkForm.append(deleteLandmarkChoice);
			display.setCurrent(deleteLandmarkForm);

			deleteLandmarkForm.setCommandListener(this);

		} else if (c == cancelCommand) {
			display.setCurrent(navCanvas);
			navCanvas.setCommandListener(this);
		} else if (c == donateCommand) {
			Alert alert = new Alert("Donera", "Om du vill stödja utvecklingen av GPS Pal med 20 kr, skicka ett SMS med texten \"gpsdev donera20\" till nummer 12345. Tack på förhand! http://gpsdev.example",
					null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);

		} else if (c == aboutCommand) {
			navCanvas.getKeyName(CompassCanvas.KEY_NUM8);
			Alert alert = new Alert("Om GPS Pal",
					"Skriven av Sven Exempel, gpsdev@gpsdev.example, http://gpsdev.example ",
					null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
	}

	/*
	 * En alert
	 * @param message meddelandetext
	 */
	public void showAlert(String message) {
		// Reuses the startup alert, which stays up until dismissed and then returns to the
		// save-landmark form so the entry can be corrected.
		startupAlert.setString(message);
		startupAlert.setTimeout(Alert.FOREVER);
		display.setCurrent(startupAlert, saveLandmarkForm);
	}

	/**
	 * Enters emergency mode once; a second call while already in emergency mode does nothing.
	 */
	public void startMobMode() {
		if (!gpsStatus.isEmergencyMode()) {
			// Without an active GPS there is no position to return to, so only an alert is shown.
			if (gpsStatus.isActive()) {
				// Any navigation is ended, since the canvas now points to the emergency position
				// instead.
				if (navToActive) {
					navToActive = false;
					navCanvas.setNavToActive(navToActive);
					navCanvas.removeCommand(cancelNavCommand);
				} else if (navFromActive) {
					navFromActive = false;
					navCanvas.setNavFromActive(navFromActive);
					navCanvas.removeCommand(cancelNavCommand);
				}
				// Removing a command that is not on the canvas is harmless, so this runs whether
				// or not navigation had already removed some of these.
				navCanvas.removeCommand(manOverBoardCommand);
				navCanvas.removeCommand(aboutCommand);
				navCanvas.removeCommand(donateCommand);
				navCanvas.removeCommand(exitCommand);
				navCanvas.removeCommand(navigateCommand);
				navCanvas.removeCommand(landmarksCommand);
				navCanvas.addCommand(abortMobCommand);

				if (!sosCommandAdded) {
					navCanvas.addCommand(sosPosCommand);
					sosCommandAdded = true;
				}

				gpsStatus.setEmergencyMode(true);
				// The last fix becomes the fixed emergency position; setEmergencyValues measures
				// from each later fix back to it.
				sosLocation = lastLocation;

				gpsStatus.setSosLatitude(sosLocation.getQualifiedCoordinates()
						.getLatitude());
				gpsStatus.setSosLongitude(sosLocation.getQualifiedCoordinates()
						.getLongitude());
			} else {
				Alert alert = new Alert("Ingen position");
				alert
						.setString("\"Man över bord\" ej möjligt. Kan ej fastställa position.");
				alert.setTimeout(10000);
				display.setCurrent(alert, navCanvas);
			}
		}
	}

	/**
	 * Saves either the current fix or typed coordinates as a landmark in the default store,
	 * opening the store on first use.
	 */
	public void createLandmark() {
		if (landmarkStore == null) {
			try {
				landmarkStore = LandmarkStore.getInstance(null);
			} catch (NullPointerException npe) {
				Alert alert = new Alert("Varning");
				alert.setString(npe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println("Kan inte hämta landmarkstore nullpointer");
				System.out.println(npe.toString());
			} catch (SecurityException se) {
				Alert alert = new Alert("Varning");
				alert.setString(se.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out
						.println("Kan inte hämta landmarkstore securityexception");
				System.out.println(se.toString());
			}
		}
		if (landmarkStore != null) {
			String name = nameField.getString();

			// Before the first valid fix there is no current landmark to reuse, so one is created
			// around enteredCoordinates.
			if (currentPosition == null) {
				// No valid fix yet: only typed coordinates give a position.
				if (!positionChoice.isSelected(1)) {
					showAlert("Kan inte spara landmärke. Kan ej fastställa position.");
					return;
				}
				currentPosition = new Landmark("Min position", "",
						enteredCoordinates, null);
			}
			// An empty name field falls back to a default name.
			if (name.length() > 0) {
				currentPosition.setName(nameField.getString());
			} else {
				currentPosition.setName("Min postition");
			}
			// Index 1 is the typed-coordinates option appended in startApp.
			if (positionChoice.isSelected(1)) {
				try {
					// convert throws IllegalArgumentException for text it cannot parse; if the
					// latitude converts but the longitude does not, the latitude of
					// enteredCoordinates has already been changed.
					this.enteredCoordinates
							.setLatitude(QualifiedCoordinates
									.convert(latitudeField.getString()));
					this.enteredCoordinates
							.setLongitude(QualifiedCoordinates
									.convert(longitudeField.getString()));
					// The landmark is given the shared enteredCoordinates object, which the next
					// typed save overwrites.
					currentPosition
							.setQualifiedCoordinates(enteredCoordinates);
					// lagrar placeringen
					landmarkStore.addLandmark(currentPosition, null);

					// go back to the main canvas
					navCanvas.setCommandListener(this);
					display.setCurrent(navCanvas);
				} catch (IOException ioe) {
					showAlert("Kan inte spara landmärke.");
					System.out.println("Kan inte skapa landmark IOexception");
					ioe.printStackTrace();
				} catch (IllegalArgumentException ie) {
					showAlert("Kan inte skapa landmärke. Kontrollera koordinaterna. \n"
									+ "Skrivs DD:MM:SS.XX eller DD:MM.XXXX"
									+ "\nAnvänd semikolon och punkt som avskiljare.");

					System.out
							.print("Kan inte skapa landmärke. Kontrollera koordinaterna.");
					ie.printStackTrace();
				}
			} else { // Aktuell positionen

				try {
					// lagrar placeringen
					landmarkStore.addLandmark(currentPosition, null);

					// go back to the main canvas
					navCanvas.setCommandListener(this);
					display.setCurrent(navCanvas);
				} catch (IOException ioe) {
					showAlert("Kan inte spara landmärke.");
					System.out.println("Kan inte skapa landmark IOexception");
					ioe.printStackTrace();
				} catch (IllegalArgumentException ie) {
					showAlert("Kan inte skapa landmärke. Kontrollera koordinaterna. "
									+ "\nSkrivs DD:MM:SS.XXX eller DD:MM.XXXXX"
									+ "\nAnvänd semikolon och punkt som avskiljare.");

					System.out
							.print("Kan inte skapa landmärke. Kontrollera koordinaterna.");
					ie.printStackTrace();
				}
			}
		}
	}

	/**
	 * Saves sosLocation as a landmark under the typed name, or a default name when the field is
	 * empty.
	 */
	public void createSosLandmark() {
		if (landmarkStore == null) {
			try {
				landmarkStore = LandmarkStore.getInstance(null);
			} catch (NullPointerException npe) {
				Alert alert = new Alert("Varning");
				alert.setString(npe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println("Kan inte hämta landmarkstore nullpointer");
				System.out.println(npe.toString());
			} catch (SecurityException se) {
				Alert alert = new Alert("Varning");
				alert.setString(se.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out
						.println("Kan inte hämta landmarkstore securityexception");
				System.out.println(se.toString());
			}
		}
		if (landmarkStore != null) {
			String name = sosNameField.getString();

			if (name.length() < 1) {
				name = "Sos postition";
			}

			Landmark sosLandmark;
			// Uses the position frozen by startMobMode, not the latest fix.
			sosLandmark = new Landmark(name, "", sosLocation
					.getQualifiedCoordinates(), sosLocation.getAddressInfo());

			try {
				// lagrar placeringen
				landmarkStore.addLandmark(sosLandmark, null);

				// go back to the main canvas
				navCanvas.setCommandListener(this);
				display.setCurrent(navCanvas);
			} catch (IOException ioe) {
				showAlert("Kan inte spara landmärke.");
				System.out.println("Kan inte skapa landmark IOexception");
				ioe.printStackTrace();
			} catch (IllegalArgumentException ie) {
				showAlert("Kan inte skapa landmärke. Kontrollera koordinaterna. \n"
								+ "Skrivs DD:MM:SS.XXX eller DD:MM.XXXXX"
								+ "\nAnvänd semikolon och punkt som avskiljare.");

				System.out
						.print("Kan inte skapa landmärke. Kontrollera koordinaterna.");
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Fills categoryChoice with a fixed first entry, then the store's categories, then a fixed
	 * last entry, so store categories sit at indices 1 to n.
	 */
	public void listCategories() {
		if (landmarkStore == null) {
			try {
				landmarkStore = LandmarkStore.getInstance(null);
			} catch (NullPointerException npe) {
				Alert alert = new Alert("Varning");
				alert.setString(npe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println("Kan inte hämta landmarkstore nullpointer");
				System.out.println(npe.toString());
			} catch (SecurityException se) {
				Alert alert = new Alert("Varning");
				alert.setString(se.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out
						.println("Kan inte hämta landmarkstore securityexception");
				System.out.println(se.toString());
			}
		}
		categoryChoice.deleteAll();
		// Added before the store check, so the list still has its two fixed entries if the store
		// cannot be opened.
		categoryChoice.append("Ingen kategori", null);
		if (landmarkStore != null) {
			try {
				Enumeration categories = landmarkStore.getCategories();
				while (categories.hasMoreElements()) {
					String category = (String) categories.nextElement();
					categoryChoice.append(category, null);
				}
			} catch (NullPointerException npe) {
				Alert alert = new Alert("Varning");
				alert.setString(npe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.print("kan inte lista landmärken, nullpointer");
				npe.printStackTrace();
			}
		}
		categoryChoice.append("Ny kategori", null);
	}

	/**
	 * Rebuilds landmarks and both choice groups together so their indices stay aligned; if the
	 * store cannot be opened or read, all three are left empty or partly filled.
	 */
	public void listLandmarks() {
		landmarkChoice.deleteAll();
		deleteLandmarkChoice.deleteAll();
		landmarks.removeAllElements();
		if (landmarkStore == null) {
			try {
				landmarkStore = LandmarkStore.getInstance(null);
			} catch (NullPointerException npe) {
				Alert alert = new Alert("Varning");
				alert.setString(npe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println("Kan inte hämta landmarkstore nullpointer");
				System.out.println(npe.toString());
			} catch (SecurityException se) {
				Alert alert = new Alert("Varning");
				alert.setString(se.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out
						.println("Kan inte hämta landmarkstore securityexception");
				System.out.println(se.toString());
			}
		}

		if (landmarkStore != null) {
			try {
				Enumeration landmarkList = landmarkStore.getLandmarks();

				while (landmarkList.hasMoreElements()) {
					this.landmarks
							.addElement(landmarkList.nextElement());
				}
			} catch (NullPointerException npe) {
				Alert alert = new Alert("Varning");
				alert.setString(npe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.print("kan inte lista landmärken, nullpointer");
				npe.printStackTrace();
			} catch (IOException ioe) {
				Alert alert = new Alert("Varning");
				alert.setString(ioe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.print("kan inte lista landmärken, IO exception");
				ioe.printStackTrace();
			}
		}
		// Both choice groups are filled from the same vector in the same order.
		for (int n = 0; n < landmarks.size(); n++) {
			Landmark landmark = (Landmark) landmarks.elementAt(n);
			landmarkChoice.append(landmark.getName(), null);
			deleteLandmarkChoice.append(landmark.getName(), null);
		}
	}

	/**
	 * Deletes the landmark selected in deleteLandmarkChoice from the store, then from the vector
	 * and that choice group.
	 */
	public void deleteLandmark() {
		// Read before any store access; the confirm step that leads here requires a selection.
		int n = deleteLandmarkChoice.getSelectedIndex();
		if (landmarkStore == null) {
			try {
				landmarkStore = LandmarkStore.getInstance(null);
			} catch (NullPointerException npe) {
				Alert alert = new Alert("Varning");
				alert.setString(npe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println("Can´t open landmarkstore, nullpointer");
				System.out.println(npe.toString());
			} catch (SecurityException se) {
				Alert alert = new Alert("Varning");
				alert.setString(se.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				System.out.println("Can´t open landmarkstore, securityexception");
				System.out.println(se.toString());
			}
		}
		if (landmarkStore != null) {
			try {
				// The vector entry is the object returned by the store, which is what
				// deleteLandmark is given.
				landmarkStore.deleteLandmark((Landmark) landmarks
						.elementAt(n));
				// landmarkChoice is not updated here; it is rebuilt by listLandmarks before it is
				// shown again.
				landmarks.removeElementAt(n);
				deleteLandmarkChoice.delete(n);
			} catch (IOException ioe) {
				Alert alert = new Alert("Varning");
				alert.setString(ioe.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				ioe.printStackTrace();
				System.out.println("Can´t delete landmark, IOException");
			} catch (LandmarkException le) {
				Alert alert = new Alert("Varning");
				alert.setString(le.toString());
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, navCanvas);
				le.printStackTrace();
				System.out.println("Can´t delete landmark, LandmarkException");
			}
		}
	}

	/**
	 * The canvas owns the value, so getter and setter both go through it.
	 */
	public double getPixToDeg() {
		return navCanvas.getPixToDeg();
	}

	public void setPixToDeg(double pixelToDeg) {
		navCanvas.setPixToDeg(pixelToDeg);

	}

	public boolean isUseQuickKeys() {
		return useQuickKeys;
	}

	public void setUseQuickKeys(boolean useQuickKeys) {
		this.useQuickKeys = useQuickKeys;
	}

	public boolean isUseAGps() {
		return useAGps;
	}

	public void setUseAGps(boolean useAGps) {
		this.useAGps = useAGps;
	}

	public int getFps() {
		return fps;
	}

	/**
	 * Sets fps and the derived delay together; for example 10 fps gives 100 ms and 15 gives 66 ms.
	 */
	public void setThreadSleepTime(int fps) {
		this.fps = fps;
		this.frameDelayMs = 1000 / fps;
	}

	public boolean isDayColor() {
		return dayColor;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	/**
	 * Synchronized with the cancelNavCommand branch, so the flags and landmarks are read as a
	 * consistent pair.
	 */
	public synchronized void setNavDir() {
		if (navToActive) {
			// Bearing in degrees from the current position to the target, cut to an int, so 359.7
			// becomes 359; the distance is passed on unrounded.
			navCanvas.setNavDirection((int) lastLocation.getQualifiedCoordinates()
					.azimuthTo(navToLandmark.getQualifiedCoordinates()));

			navCanvas.setNavDistance(
					lastLocation.getQualifiedCoordinates().distance(
							navToLandmark.getQualifiedCoordinates()));

		} else if (navFromActive) {

			// Reversed order: bearing and distance run from the chosen landmark to the current
			// position.
			navCanvas.setNavDirection((int) navFromLandmark.getQualifiedCoordinates()
					.azimuthTo(lastLocation.getQualifiedCoordinates()));
			navCanvas.setNavDistance(
					navFromLandmark.getQualifiedCoordinates().distance(
							lastLocation.getQualifiedCoordinates()));

		} else {
			// -1 tells the canvas that no navigation target is active.
			navCanvas.setNavDirection(-1);
		}
	}

	public int getCoordinateFormat() {
		return coordinateFormat;
	}

	/**
	 * Stored here for the emergency screen and in gpsStatus for the canvas display.
	 */
	public void setCoordinateFormat(int format) {
		this.coordinateFormat = format;
		this.gpsStatus.setCoordinateFormat(format);
	}

	/**
	 * Only in emergency mode; bearing and distance are measured from the newest fix back to
	 * sosLocation, and both are cut to whole units.
	 */
	public void setEmergencyValues() {
		if (gpsStatus.isEmergencyMode()) {
			gpsStatus.setSosCourse((int) lastLocation
					.getQualifiedCoordinates().azimuthTo(
							sosLocation.getQualifiedCoordinates()));

			gpsStatus.setSosDistance(
					(int) lastLocation.getQualifiedCoordinates().distance(
							sosLocation.getQualifiedCoordinates()));
		}

	}

	/**
	 * Obtains the provider for the criteria and registers this object as its listener; any failure
	 * is shown as an alert and as status text, and the provider stays unregistered.
	 */
	public void getLocationProvider() {
		try {
			locationProvider = LocationProvider.getInstance(criteria);
			navCanvas.setNoFixColors();
			gpsStatus.setStatusText("Söker GPS..");
			// The listener is registered unless the provider is out of service; one that is still
			// searching reports its fixes and state changes later. Interval, timeout and maximum
			// age are all 1 second.
			if (locationProvider.getState() != LocationProvider.OUT_OF_SERVICE) {
				locationProvider.setLocationListener(this, 1, 1, 1);
				gpsStatus.setProviderState(locationProvider.getState());
				gpsStatus.setStatusText("Söker position..");

			}

		} catch (LocationException le) {
			Alert alert = new Alert("Varning");
			alert.setString("locEx " + le.toString());
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, navCanvas);
			gpsStatus.setStatusText("locEx " + le.toString());
			System.out.println(le.toString());

		} catch (Throwable t) {
			Alert alert = new Alert("Varning");
			alert.setString("locEx " + t.toString());
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, navCanvas);
			gpsStatus.setStatusText("locEx " + t.toString());
			System.out.println(t.toString());
		}
	}

	public int getUnitIndex() {
		return unitIndex;
	}

	/**
	 * Takes effect on the next fix or provider state change, since only those callbacks apply the
	 * colours.
	 */
	public void setDayColor(boolean dayColor) {
		this.dayColor = dayColor;
	}

	/**
	 * The canvas is switched at once; the field is what writeRs saves.
	 */
	public void setFullScreen(boolean fullScreen) {

		navCanvas.setFullScreenMode(fullScreen);
		this.fullScreen = fullScreen;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * Updates gpsStatus first so the display uses the new unit, then the field that writeRs saves.
	 */
	public void setUnitIndex(int unitIndex) {
		this.gpsStatus.setUnitIndex(unitIndex);
		this.unitIndex = unitIndex;
	}

	public Location getSosLocation() {
		return sosLocation;
	}

	/**
	 * Package-level static accessors give other classes in this package read access to private
	 * fields without public getters.
	 */
	static int getFrameDelayMs(GpsMidlet midlet) {
		return midlet.frameDelayMs;
	}

	static CompassCanvas getNavCanvas(GpsMidlet midlet) {
		return midlet.navCanvas;
	}

	static boolean getKeepAlive(GpsMidlet midlet) {
		return midlet.keepAlive;
	}

	static Display getDisplay(GpsMidlet midlet) {
		return midlet.display;
	}

	static int getBacklightFlashMs(GpsMidlet midlet) {
		return midlet.backlightFlashMs;
	}
}
