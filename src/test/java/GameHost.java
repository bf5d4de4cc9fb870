import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real koalaMIDlet in MicroEmulator inside the test JVM, presses keys on its canvas and
 * reads back what the game shows.
 */
final class GameHost {
	static koalaMIDlet midlet;
	static GameCanvas canvas;
	static CardGame logic;

	interface Check {
		boolean holds() throws Exception;
	}

	static void start() throws Exception {
		// --usesystemclassloader loads the MIDlet with the test's class loader, so the casts to
		// koalaMIDlet and GameCanvas below hold.
		Headless.main(new String[] { "--usesystemclassloader", "koalaMIDlet" });
		waitUntil("the canvas is shown", new Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() instanceof koalaMIDlet
						&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
			}
		});
		midlet = (koalaMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
		// This is the canvas's own CardGame. Tests change its fields directly, and the running
		// game sees the change.
		logic = (CardGame) get("logic");
	}

	static Object get(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		// Fields are looked up by name, so renaming one in GameCanvas breaks these tests only at
		// run time.
		f.setAccessible(true);
		return f.get(canvas);
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	static int state() throws Exception {
		return ((Integer) get("state")).intValue();
	}

	static int integer(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	static void waitUntil(String what, Check check) throws Exception {
		// Waits thirty seconds at most, and the failure reports the state the game was stuck in.
		long end = System.currentTimeMillis() + 30000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + what + ", state " + state());
			}
			Thread.sleep(5);
		}
	}

	/** Waits, tick by tick, until the loop reaches the state. */
	static void waitState(final int state) throws Exception {
		waitUntil("state " + state, new Check() {
			public boolean holds() throws Exception {
				return state() == state;
			}
		});
	}

	/** Presses each key, as the host does, and lets the loop tick after each. */
	static void press(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			canvas.keyPressed(keys[i]);
			// Tests assert right after a press, so the 120 ms must cover at least one loop tick.
			Thread.sleep(120);
		}
	}

	/** From the main menu, opens item 0 to 4 by the shorter way round. */
	static void menu(int item) throws Exception {
		// 22 is the resting main menu. Each key starts a slide that must end before the next key.
		waitState(22);
		while (integer("selected") != item) {
			// Right counts up and left counts down, wrapping over five items. From 0, item 3 is
			// two steps left (0, 4, 3) against three right.
			press(item <= 2 ? -4 : -3);
			waitState(22);
		}
		press(-5);
	}

	/** Moves the in-game menu's highlight to the item. */
	static void pauseItem(int item) throws Exception {
		while (integer("pauseSelected") != item) {
			press(-2);
		}
	}

	/** Back to the main menu from the start, a game, a paused game or the score table. */
	static void toMainMenu() throws Exception {
		// A plain pause without the menu is resumed first, so the branch below opens the in-game
		// menu instead.
		if (state() == 101 && !((Boolean) get("inPauseMenu")).booleanValue()) {
			press(-7);
		}
		if (state() == 61) {
			press(-7);
		} else if (state() > 50) {
			if (state() != 101) {
				// The deal and the intro do not open the menu, and -5 moves them on.
				if (state() == 52 || state() == 63) {
					press(-5);
				}
				waitUntil("a state the in-game menu opens from", new Check() {
					public boolean holds() throws Exception {
						return state() >= 53 && state() <= 59;
					}
				});
				press(-6);
			}
			// Item 1 of the in-game menu leads back to the main menu.
			pauseItem(1);
			press(-5);
		}
		waitState(22);
	}

	/** Starts a game from the main menu, skips the intro and the deal; the player bids first. */
	static void newGame() throws Exception {
		menu(0);
		waitState(63);
		press(Canvas.KEY_NUM0);
		waitUntil("the deal", new Check() {
			public boolean holds() throws Exception {
				return state() == 52 && integer("timer") < 156;
			}
		});
		// Set before the deal ends, so that seat 0 bids first.
		logic.turnIndex[0] = 0;
		logic.turnIndex[1] = 0;
		press(-5);
		waitState(57);
	}

	/** A new game in which the player bids 3 and, as the landlord, is to lead. */
	static void lead() throws Exception {
		newGame();
		// Item 2 is the bid of 3.
		while (integer("selected") != 2 - logic.bids[3]) {
			press(-4);
		}
		press(-5);
		waitState(53);
	}

	/** On the player's turn, with nothing to beat, leaves one card in hand and plays it. */
	static void playLastCard() throws Exception {
		// Empty stacks for both computers leave nothing to beat, so a single may lead.
		logic.stackSizes[1] = 0;
		logic.stackSizes[2] = 0;
		logic.hands[0] = new byte[20][2];
		logic.hands[0][0][0] = 5;
		logic.hands[0][0][1] = 1;
		logic.handSizes[0] = 1;
		logic.currentCard = 0;
		// Raises the one card and plays it, which ends the round.
		press(-1, -5);
	}
}
