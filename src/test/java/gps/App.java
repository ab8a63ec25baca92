package gps;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.location.LocationProvider;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/**
 * Test helper: starts the real GpsMidlet in MicroEmulator's headless mode, presses its commands
 * by label and paints its canvas into an Image, recording the texts drawn.
 */
final class App {

	final GpsMidlet midlet;
	final Display display;
	final CompassCanvas canvas;

	private App(GpsMidlet midlet) {
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		this.canvas = GpsMidlet.getNavCanvas(midlet);
	}

	/** Starts the MIDlet with the given fix lines for the GPS stand-in, or with no GPS for none. */
	static App start(String... fixes) throws IOException {
		System.setProperty("java.awt.headless", "true");
		if (fixes.length == 0) {
			System.clearProperty("gps.fixes");
		} else {
			File file = File.createTempFile("fixes", ".txt");
			file.deleteOnExit();
			FileWriter writer = new FileWriter(file);
			for (String fix : fixes) {
				writer.write(fix + "\n");
			}
			writer.close();
			System.setProperty("gps.fixes", file.getPath());
		}
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"gps.GpsMidlet"});
		return new App((GpsMidlet) MIDletBridge.getCurrentMIDlet());
	}

	GpsData data() {
		return (GpsData) field("gpsStatus");
	}

	Object field(String name) {
		try {
			Field field = GpsMidlet.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(midlet);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The command with this label on the screen, or null. */
	static Command command(Displayable screen, String label) {
		try {
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			for (Object command : (Vector) commands.invoke(screen)) {
				if (((Command) command).getLabel().equals(label)) {
					return (Command) command;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses the command on the screen, as the user does from its menu. */
	void press(Displayable screen, String label) {
		Command command = command(screen, label);
		if (command == null) {
			throw new AssertionError("no command " + label + " on " + screen);
		}
		midlet.commandAction(command, screen);
	}

	/**
	 * Chooses the command from MicroEmulator's Menu list as the phone's Menu and Select keys do:
	 * on the emulator's event thread, where the switch back that the list queues runs only after
	 * the command. Then gives the emulator time to run that switch.
	 */
	void menu(String label) throws InterruptedException {
		display.callSerially(new Runnable() {
			public void run() {
				CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
			}
		});
		final List menu = shown(List.class, "Menu");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(label)) {
				menu.setSelectedIndex(i, true);
			}
		}
		if (!menu.getString(menu.getSelectedIndex()).equals(label)) {
			throw new AssertionError("no " + label + " in the menu");
		}
		display.callSerially(new Runnable() {
			public void run() {
				listener(menu).commandAction(List.SELECT_COMMAND, menu);
			}
		});
		Thread.sleep(500);
	}

	/** Presses the alert's OK. */
	static void dismiss(Alert alert) {
		listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
	}

	private static CommandListener listener(Displayable screen) {
		try {
			Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
			listener.setAccessible(true);
			return (CommandListener) listener.invoke(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the emulator to show a screen of this type, and returns it. */
	<T extends Displayable> T shown(Class<T> type) throws InterruptedException {
		return shown(type, null);
	}

	/** Waits for the emulator to show a screen of this type and title, and returns it. */
	<T extends Displayable> T shown(Class<T> type, String title) throws InterruptedException {
		for (int i = 0; i < 250 && !isShown(type, title); i++) {
			Thread.sleep(20);
		}
		if (!isShown(type, title)) {
			throw new AssertionError("shown: " + display.getCurrent());
		}
		return type.cast(display.getCurrent());
	}

	private boolean isShown(Class type, String title) {
		Displayable current = display.getCurrent();
		return type.isInstance(current)
				&& (title == null || title.equals(current.getTitle()));
	}

	/** Waits for the GPS stand-in to hand on its next fix. */
	void nextFix() throws InterruptedException {
		Object last = field("lastLocation");
		for (int i = 0; i < 300 && field("lastLocation") == last; i++) {
			Thread.sleep(10);
		}
		if (field("lastLocation") == last) {
			throw new AssertionError("no fix came");
		}
		// lastLocation is set first: give the MIDlet time to finish with the fix
		Thread.sleep(100);
	}

	/** Waits until the GPS stand-in has played all its fixes and turned unavailable. */
	void routeEnd() throws InterruptedException {
		for (int i = 0; i < 1000 && data().getProviderState() == LocationProvider.AVAILABLE; i++) {
			Thread.sleep(10);
		}
	}

	Painted paint() {
		return paint(canvas);
	}

	static Painted paint(CompassCanvas canvas) {
		Painted painted = new Painted(canvas.getWidth(), canvas.getHeight());
		canvas.paint(painted);
		return painted;
	}

	/** The canvas painted into an Image, with the texts drawn and the signal bars filled. */
	static final class Painted extends Graphics {
		final Image image;
		private final Graphics g;
		final StringBuffer texts = new StringBuffer();
		int filledBars;

		Painted(int width, int height) {
			image = Image.createImage(width, height);
			g = image.getGraphics();
		}

		boolean shows(String text) {
			return texts.indexOf("|" + text + "|") >= 0;
		}

		/** The colour at the top left, where only the background is drawn. */
		int background() {
			int[] pixel = new int[1];
			image.getRGB(pixel, 0, 1, 1, 1, 1, 1);
			return pixel[0] & 0xFFFFFF;
		}

		public String toString() {
			return texts.toString();
		}

		public void drawString(String text, int x, int y, int anchor) {
			texts.append('|').append(text).append('|');
			g.drawString(text, x, y, anchor);
		}

		public void fillRect(int x, int y, int width, int height) {
			if (x == 2 && width == 11) {
				filledBars++;
			}
			g.fillRect(x, y, width, height);
		}

		public void setColor(int rgb) {
			g.setColor(rgb);
		}

		public int getColor() {
			return g.getColor();
		}

		public void setFont(Font font) {
			g.setFont(font);
		}

		public Font getFont() {
			return g.getFont();
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			g.drawLine(x1, y1, x2, y2);
		}

		public void drawRect(int x, int y, int width, int height) {
			g.drawRect(x, y, width, height);
		}

		public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		}

		public void fillArc(int x, int y, int width, int height, int start, int arc) {
			g.fillArc(x, y, width, height, start, arc);
		}

		public void drawArc(int x, int y, int width, int height, int start, int arc) {
			g.drawArc(x, y, width, height, start, arc);
		}
	}
}
