import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/* =============================================================================
 |  Chix MIDlet class
 |  ========================================================================== */

/**
 * Main MIDlet class, creates interface and starts game
 */
public class Chix extends MIDlet implements CommandListener {
	/** Always global reference to resource-containing class instance */
	private ResourceLoader assets;
	/** Player's selected level */
	private byte selectedLevel;
	/** Player's maximum level */
	private byte maxLevel;
	/** Displayed title menu */
	public TitleCanvas menu;
	/** General info form */
	public Form infoForm;
	/** General options form */
	public Form optionsForm;
	/** You won form */
	public Form winForm;
	/** Game over form */
	public Form gameOverForm;
	/** High Score Input form */
	public Form highScoreForm;
	/** Level choose form */
	public Form levelForm;
	/** Loading info form */
	public Form loadingForm;
	/** Commands for the form fields */
	private Command startCommand = new Command("Start Game", Command.SCREEN, 2);
	private Command levelCommand = new Command("Level", Command.SCREEN, 2);
	private Command optionsCommand = new Command("Options", Command.SCREEN, 2);
	public Command highScoresCommand = new Command("High Scores", Command.SCREEN, 2);
	private Command helpCommand = new Command("Help", Command.SCREEN, 2);
	private Command creditsCommand = new Command("Credits", Command.SCREEN, 2);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command okCommand = new Command("Ok", Command.BACK, 1);
	/** Sound option field */
	private ChoiceGroup soundChoice;
	/** About info form */
	public Form aboutForm;
	/** Level choose field */
	private Gauge levelGauge;
	/** Player's score */
	public int score;
	/** High Score name field */
	public TextField nameField;
	/** Timer that activates loading of game */
	private Timer timer;
	/** Timed task that creates and shows the game canvas */
	private TimerTask loadTask;

	/**
	 * Constructor, initialises different forms
	 */
	public Chix() {
		// Initialize different forms
		loadingForm = new Form("Football Chix");
		// Shown while the level is built in a TimerTask, so this screen can paint before that work
		// starts.
		loadingForm.append("\n\n\n\n       Loading... please wait...");           

		optionsForm = new Form("Options");
		optionsForm.addCommand(okCommand);
		String choices[] = { "Sound On", "Sound Off" };
		// Index 0 means sound on. The Ok handler for optionsForm tests exactly index 0.
		soundChoice = new ChoiceGroup("Sound", Choice.EXCLUSIVE, choices, null);
		optionsForm.append("\n");
		optionsForm.append(soundChoice);
		optionsForm.setCommandListener(this);

		winForm = new Form("You Won!");
		winForm.append("\nYou have conquered all 40 levels and revealed all Chix.\n\nLook out for more challenging and sexy games.\nSurf to www.games.example\n\n");
		winForm.addCommand(okCommand);
		winForm.setCommandListener(this);

		gameOverForm = new Form("Football Chix");
		gameOverForm.append("\n\n\n          -= Game Over =-");
		gameOverForm.addCommand(okCommand);
		gameOverForm.setCommandListener(this);

		highScoreForm = new Form("Football Chix");
		highScoreForm.append("This is a high score!\n\n");
		// Names are capped at 8 characters. The string is passed as is to insertScore.
		nameField = new TextField("Enter your name:", "", 8, TextField.ANY);
		highScoreForm.append(nameField);
		highScoreForm.addCommand(okCommand);
		highScoreForm.setCommandListener(this);

		// Load settings from record store
		loadSettings();
		// Initialize levels
		levelGauge = new Gauge("Choose the level:",
				true,
				9,
				0);
		// The gauge's initial range 0..9 and value 0 are replaced by maxLevel and selectedLevel
		// each time Level is chosen with maxLevel above 0.
		levelForm = new Form("Football Chix");
		levelForm.append("\n");
		levelForm.append(levelGauge);
		levelForm.addCommand(okCommand);
		levelForm.setCommandListener(this);

		infoForm = new Form("Football Chix");

		aboutForm = new Form("About");
		aboutForm.append(
				  "----------------------------------\n"
				+ "              Coding:\n"
				+ "----------------------------------\n"
				+ "   Codeworks\n"
				+ "   www.codeworks.example\n\n"
				+ "----------------------------------\n"
				+ "         Original Version:\n"
				+ "----------------------------------\n"
				+ "   John Doe\n\n"
				+ "----------------------------------\n"
				+ "             Graphics:\n"
				+ "----------------------------------\n"
				+ "   Alex Artist\n"
				+ "   Sam Sketch\n\n"
				+ "----------------------------------\n"
				+ "        Additional Graphics:\n"
				+ "----------------------------------\n"
				+ "   Chris Pixel\n\n"
				+ "----------------------------------\n"
				+ "              Sound:\n"
				+ "----------------------------------\n"
				+ "   Pat Tune\n\n"
				+ "----------------------------------\n"
				+ "         (c) Example Games\n"
				+ "      ALL RIGHTS RESERVED\n"
				+ "       www.games.example\n"
				+ "----------------------------------\n");
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);
	}

	/**
	 * Called before midlet destruction, release resources
	 */
	protected void destroyApp(boolean unconditional) {
		// Release everything
		loadingForm = null;
		infoForm = null;
		gameOverForm = null;
		highScoreForm = null;
		winForm = null;
		optionsForm = null;
		menu = null;
		loadTask = null;
		if (timer != null)
			timer.cancel();
		timer = null;
		Display.getDisplay(this).setCurrent(null);
	}

	/**
	 * Called before midlet is paused, do nothing
	 */
	protected void pauseApp() {}

	/**
	 * Midlet is started
	 */
	protected void startApp() {
		// Display menu
		menu = new TitleCanvas();
		menu.addCommand(startCommand); /* Start */
		menu.addCommand(levelCommand); /* Levels */
		menu.addCommand(optionsCommand); /* Options */
		menu.addCommand(highScoresCommand); /* High Score */
		menu.addCommand(helpCommand); /* Help */
		menu.addCommand(creditsCommand); /* About */
		menu.addCommand(exitCommand); /* Quit */
		menu.setCommandListener(this);

		// Display logo and cherry, then menu
		SplashScreen cherrySplash = new SplashScreen(this, "cherry.jpg", 3000, 0x00FFFFFF, null, menu);
		// Chain is logo (1000 ms), then cherry (3000 ms), then menu. The logo splash has no final
		// screen of its own and hands over to cherrySplash.
		SplashScreen logoSplash = new SplashScreen(this, "logo.png", 1000, 0x00FFFFFF, cherrySplash, null);
		
		// A splash whose image failed to load is skipped, falling through to the next one or
		// straight to the menu.
		if (logoSplash.hasImage()) {
			show(logoSplash);
			logoSplash.start();
		} else {
			logoSplash.release();
			logoSplash = null;
			
			if (cherrySplash.hasImage()) {
				show(cherrySplash);
				cherrySplash.start();
			} else {
				show(menu);
			}
		}
		
		// Initialize resource loader in a thread of its own: startApp may run on the thread that
		// paints the display, and the splashes must paint while the loader waits for them.
		new Thread() {
			public void run() {
				ResourceLoader.initialize(Chix.this, cherrySplash);
				// assets is set only after initialize returns. Sound and Exit handling read it, so
				// they depend on this thread having run.
				assets = ResourceLoader.getInstance();
			}
		}.start();
	}

	/**
	 * Load settings
	 */
	public void loadSettings() {
		// Open record store for scores
		HighScores highScores = new HighScores();
		// Read maximum level
		maxLevel = highScores.getMaxLevel();
		// Read selected level
		selectedLevel = Integer.valueOf(highScores.readRecord(22)).byteValue();
		// Close recordstore
		highScores.closeStore();
		// The store is reopened on every call, so scores saved by insertScore are seen the next
		// time Level is chosen.
		highScores = null;
	}

	/**
	 * Display the high score list
	 */
	private void showHighScores() {
		// Drops the old form before gc so its memory can be reclaimed before the new one is built.
		infoForm = null;
		System.gc();
		infoForm = new Form("High Scores");
		HighScores scores = new HighScores();
		// Always lists exactly ten entries, indexes 0 to 9.
		infoForm.append(
			" 1. "+ scores.getName(0) +" - "+ scores.getScore(0) +"\n"+
			" 2. "+ scores.getName(1) +" - "+ scores.getScore(1) +"\n"+
			" 3. "+ scores.getName(2) +" - "+ scores.getScore(2) +"\n"+
			" 4. "+ scores.getName(3) +" - "+ scores.getScore(3) +"\n"+
			" 5. "+ scores.getName(4) +" - "+ scores.getScore(4) +"\n"+
			" 6. "+ scores.getName(5) +" - "+ scores.getScore(5) +"\n"+
			" 7. "+ scores.getName(6) +" - "+ scores.getScore(6) +"\n"+
			" 8. "+ scores.getName(7) +" - "+ scores.getScore(7) +"\n"+
			" 9. "+ scores.getName(8) +" - "+ scores.getScore(8) +"\n"+
			"10. "+ scores.getName(9) +" - "+ scores.getScore(9));
		scores.closeStore();
		scores = null;
		infoForm.addCommand(backCommand);
		infoForm.setCommandListener(this);
		show(infoForm);
	}

	/**
	 * Called when certain command is issued
	 * 
	 * @param  c	The command to handle
	 * @param  d	The formfield where this command occurs
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			// aboutForm also uses backCommand, but only infoForm is emptied here.
			clearForm();
			show(menu);
		} else if (c == highScoresCommand) {
			showHighScores();
		}  else if (c == levelCommand) {
			// Settings are read first, so a level reached since the start counts. maxLevel comes
			// from getMaxLevel; 0 leaves nothing to choose beyond the first level.
			loadSettings();
			if (maxLevel == 0) {
				/* No further level has been reached yet */
				infoForm = null;
				System.gc();
				infoForm = new Form("Football Chix");
				infoForm.append("\nYou must begin at the first level");
				infoForm.addCommand(backCommand);
				infoForm.setCommandListener(this);
				show(infoForm);
			} else {
				// Range becomes 0..maxLevel first, so a selected level above the old maximum is
				// not lowered to it.
				levelGauge.setMaxValue(maxLevel);
				levelGauge.setValue(selectedLevel);
				show(levelForm);
			}
		} else if (c == startCommand) {
			// Display loading info
			show(loadingForm);
			// Load levelplan in separate task
			loadTask = null;
			// Runs off the command thread so commandAction returns and loadingForm gets shown
			// first. getLevel reads selectedLevel when the task runs, not when it is scheduled.
			loadTask = new TimerTask() {
				public void run() {
					GameCanvas gameCanvas = new GameCanvas(getLevel(Chix.this));
					show(gameCanvas);
				}
			};
			// The previous game's timer is done; cancelling it ends its thread.
			if (timer != null)
				timer.cancel();
			timer = null;
			timer = new Timer();
			timer.schedule(loadTask, 1);
		} else if (c == optionsCommand) {
			show(optionsForm);
		} else if (c == creditsCommand) {
			infoForm = null;
			System.gc();
			infoForm = new Form("About");
			infoForm.append
			(	"-----------------------------\n"+
				"              Coding:\n"+
				"-----------------------------\n"+
				"   Codeworks\n"+
				"   www.codeworks.example\n\n"+
				"-----------------------------\n"+
				"         Original Version:\n"+
				"-----------------------------\n"+
				"   John Doe\n\n"+
				"-----------------------------\n"+
				"             Graphics:\n"+
				"-----------------------------\n"+
				"   Alex Artist\n"+
				"   Sam Sketch\n\n"+
				"-----------------------------\n"+
				"        Additional Graphics:\n"+
				"-----------------------------\n"+
				"   Chris Pixel\n\n"+
				"-----------------------------\n"+
				"              Sound:\n"+
				"-----------------------------\n"+
				"   Pat Tune\n\n"+
				"-----------------------------\n"+
				"         (c) Example Games\n"+
				"      ALL RIGHTS RESERVED\n"+
				"       www.games.example\n"+
				"----------------------------------\n");
			infoForm.addCommand(backCommand);
			infoForm.setCommandListener(this);
			show(infoForm);
		} else if (c == helpCommand) {
			infoForm = null;
			System.gc();
			infoForm = new Form("Help");
			infoForm.append
			(	"The Aim of the game is to reveal the hidden pictures "
					+"by filling a certain percentage of the play area.\n\n"
					+"You can move your sphere around the play area with "
					  +"the joystick to draw shapes.\n\n"
					+"Contact with a border enemy means death. Also the vector "
					  +"cube may not touch your trail or you die as wall.\n\n"
					+"When you wait too long while drawing, a spark will "
					  +"close in on you and destroy you.\n\n"
					+"Filling a certain percentage of the play area will "
					  +"advance you to the next level. Making larger shapes "
					  +"scores bonus points.\n\n"
					+"Good luck!\n\n");
			infoForm.addCommand(backCommand);
			infoForm.setCommandListener(this);
			show(infoForm);
		} else if (c == okCommand) {
			// options back button
			if (d == optionsForm) {
				// Load changed options
				HighScores highScores = new HighScores();
				// Load sound
				if (soundChoice.getSelectedIndex() == 0) {
					// Kept only in the resource loader's flag. Nothing here writes it to the
					// record store.
					assets.soundEnabled = true;
				} else {
					assets.soundEnabled = false;
				}
				// Close record store
				highScores.closeStore();
				show(menu);
			} else if (d == highScoreForm) {
				// Save new high score to list
				HighScores scores = new HighScores();
				// score is reset right after saving, so a later Ok cannot insert the same score
				// twice.
				scores.insertScore(nameField.getString(), score);
				scores.closeStore();
				// Reset and show the scores
				score = 0;
				showHighScores();
			} else if (d == winForm || d == gameOverForm) {
				// Check for high score
				HighScores scores = new HighScores();
				// Non-qualifying scores go straight to the list. Otherwise the name field is
				// emptied so the previous name is not offered again.
				if (!scores.qualifies(score)) {
					scores.closeStore();
					showHighScores();
				} else {
					nameField.setString("");
					scores.closeStore();
					show(highScoreForm);
				}
			} else if (d == levelForm) {
				// Held in memory only. loadSettings overwrites it from record 22 the next time
				// Level is chosen.
				selectedLevel = (byte)levelGauge.getValue();
				show(menu);
			}
		} else if (c == exitCommand) {
			// Quit the game
			assets.releaseResources();
			// Resources are released before the forms and display are dropped, then the MIDlet
			// reports it has ended.
			destroyApp(false);
			notifyDestroyed();
		}
	}

	/**
	 * Clear all items from the info form
	 */
	private void clearForm() {
		if (infoForm == null) return;
		// Size is read once. Deleting index 0 that many times removes every item, because the rest
		// shift down.
		int i = infoForm.size();
		for (int j = 0; j < i; j++) {
			infoForm.delete(0);
		}
	}

	/**
	 * Switch to the specified screen
	 * 
	 * @param  screen	The screen to switch to
	 */
	public void show(Displayable screen) {
		Display.getDisplay(this).setCurrent(screen);
	}

	/**
	 * Returns selected level
	 * 
	 * @param  instance	Instance of midlet to fetch level from
	 * @return			Selected level
	 */
	static byte getLevel(Chix instance) {
		// Static so the anonymous TimerTask can read the private field through Chix.this.
		return instance.selectedLevel;
	}
}
