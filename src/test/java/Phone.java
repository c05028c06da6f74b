import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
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
		// The emulator starts once per JVM; later calls return the same MIDlet.
		if (chix == null) {
			// The system class loader makes the MIDlet's classes the test's own, so the cast to
			// Chix and reflection on its fields work.
			Headless.main(new String[] {"--usesystemclassloader", "--quiet", "Chix"});
			chix = (Chix) MIDletBridge.getCurrentMIDlet();
			display = Display.getDisplay(chix);
			keys = MIDletBridge.getMIDletAccess(chix).getDisplayAccess();
			waitFor(TitleCanvas.class);
			// Assets load after the menu shows; tests must not start a game before they are in.
			waitUntil(() -> get(chix, "assets") != null, 5);
		}
		return chix;
	}

	/** Waits up to 10 s for a screen of that class; returns it. */
	static Displayable waitFor(Class<?> screen) throws InterruptedException {
		waitUntil(() -> screen.isInstance(display.getCurrent()), 10);
		return display.getCurrent();
	}

	/** Issues one of Chix's commands (by field name) on the current screen; the host shows screens later. */
	static void command(String name) throws Exception {
		// Goes through the emulator as a user's command would, so the MIDlet's own listener
		// handles it.
		keys.commandAction((Command) get(chix, name), display.getCurrent());
	}

	/** In Options, chooses Sound On (0) or Sound Off (1) and confirms with Ok. */
	static void chooseSound(int choice) throws Exception {
		waitFor(TitleCanvas.class);
		command("optionsCommand");
		waitUntil(() -> display.getCurrent() == chix.optionsForm, 5);
		((ChoiceGroup) get(chix, "soundChoice")).setSelectedIndex(choice, true);
		command("okCommand");
		waitFor(TitleCanvas.class);
	}

	static void press(int key) {
		// Press and release at once: a single key stroke.
		keys.keyPressed(key);
		keys.keyReleased(key);
	}

	/** Holds a key down until the condition holds. */
	static void hold(int key, BooleanSupplier until) throws InterruptedException {
		keys.keyPressed(key);
		waitUntil(until, 20);
		keys.keyReleased(key);
	}

	static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
		// Polls every 20 ms, seconds * 50 times; the check after the loop lets the last poll
		// count.
		for (int i = 0; i < seconds * 50 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not met in " + seconds + " s, showing " + display.getCurrent());
	}

	/** Starts a game from the title menu's Start Game and waits for the game screen. */
	static GameCanvas newGame() throws Exception {
		Displayable before = waitFor(TitleCanvas.class);
		command("startCommand");
		waitUntil(() -> display.getCurrent() instanceof GameCanvas && display.getCurrent() != before, 5);
		return (GameCanvas) display.getCurrent();
	}

	/** Ends the appear phase at once (it lasts 3 s) and waits for play. */
	static void skipAppear(GameCanvas game) throws InterruptedException {
		set(game, "stateTime", System.currentTimeMillis() - 3001);
		// A restart still pending also has to clear before play counts.
		waitUntil(() -> num(game, "state") == 2 && !(Boolean) get(game, "resetPending"), 5);
	}

	/** Keeps the spinning cube still at a free place of the grid. */
	static void pinCube(GameCanvas game, int x, int y) {
		Object cube = get(game, "cube");
		set(cube, "posX", x);
		set(cube, "posY", y);
		set(cube, "stepX", 0);
		set(cube, "stepY", 0);
	}

	/** Puts the game's first enemy one cell left of the cursor, moving right onto it. */
	static void enemyBeside(GameCanvas game) {
		Sprite cursor = cursor(game);
		Enemy enemy = ((Enemy[]) get(game, "enemies"))[0];
		set(enemy, "dirX", 1);
		set(enemy, "dirY", 0);
		// Same row, one cell left, moving right: the next enemy step lands on the cursor.
		enemy.posY = cursor.y;
		enemy.posX = cursor.x - 1;
	}

	static Sprite cursor(GameCanvas game) {
		return (Sprite) get(game, "cursor");
	}

	/** A numeric field's value. */
	static int num(Object of, String name) {
		return ((Number) get(of, name)).intValue();
	}

	/** Reads a field, private ones too. */
	static Object get(Object of, String name) {
		try {
			return field(of, name).get(of);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Object of, String name, Object value) {
		try {
			field(of, name).set(of, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Object of, String name) {
		// Walks up the superclasses, so fields declared in a parent class are found too.
		for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// Lets private fields be read and written.
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}
}
