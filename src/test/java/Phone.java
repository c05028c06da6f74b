import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs the MIDlet in MicroEmulator's Headless host, once per JVM, and drives it. */
class Phone {
	static Chix chix;
	static Display display;
	static DisplayAccess keys;

	/** Starts the MIDlet and waits for the title menu. */
	static Chix start() throws Exception {
		if (chix == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--quiet", "Chix"});
			chix = (Chix) MIDletBridge.getCurrentMIDlet();
			display = Display.getDisplay(chix);
			keys = MIDletBridge.getMIDletAccess(chix).getDisplayAccess();
			waitFor(TitleCanvas.class);
		}
		return chix;
	}

	/** Waits up to 10 s for a screen of that class; returns it. */
	static Displayable waitFor(Class<?> screen) throws InterruptedException {
		for (int i = 0; i < 200 && !screen.isInstance(display.getCurrent()); i++)
			Thread.sleep(50);
		if (!screen.isInstance(display.getCurrent()))
			throw new AssertionError("waiting for " + screen.getSimpleName() + ", showing " + display.getCurrent());
		return display.getCurrent();
	}

	/** Issues one of Chix's commands (by field name) on the current screen. */
	static void command(String name) throws Exception {
		keys.commandAction((Command) get(chix, name), display.getCurrent());
	}

	static void press(int key) {
		keys.keyPressed(key);
		keys.keyReleased(key);
	}

	/** Reads a field, private ones too. */
	static Object get(Object of, String name) throws Exception {
		Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	static void set(Object of, String name, Object value) throws Exception {
		Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(of, value);
	}
}
