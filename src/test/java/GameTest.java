/*
 * Integration tests that run the real MIDlet in MicroEmulator through GameHost, started once for
 * the class. Each test presses keys on the canvas and reads its fields by reflection, together
 * with the shared CardGame. Before each test, toMainMenu brings the game back to the main menu
 * (state 22), so a test may end in any state. Several tests write into the logic's arrays mid-game
 * to force a case, such as a hand to beat or a last card to play. Assertions made right after
 * press rely on its pause of 120 ms for the loop to handle the key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
	/**
	 * The CardGame that the canvas uses, read once in start(). Changes to it act on the running
	 * game.
	 */
	private static CardGame logic;

	@BeforeClass
	public static void start() throws Exception {
		GameHost.start();
		logic = GameHost.logic;
	}

	@Before
	public void mainMenu() throws Exception {
		GameHost.toMainMenu();
	}

	private static boolean inPauseMenu() throws Exception {
		return ((Boolean) GameHost.get("inPauseMenu")).booleanValue();
	}

	@Test
	public void aNewGameShowsTheIntroThenDealsSeventeenEachAndThreeFaceDown() throws Exception {
		GameHost.menu(0);
		GameHost.waitState(63);
		assertNotNull("table loaded", GameHost.get("tableImages"));
		// The timer counts down during the intro. Reading it before and after it drops below 148
		// shows the intro is advancing.
		int timer = GameHost.integer("timer");
		GameHost.waitUntil("the intro scrolls", new GameHost.Check() {
			public boolean holds() throws Exception {
				return GameHost.integer("timer") < 148;
			}
		});
		assertTrue(timer > GameHost.integer("timer"));
		GameHost.press(-5);
		GameHost.waitUntil("the deal", new GameHost.Check() {
			public boolean holds() throws Exception {
				return GameHost.state() == 52 && GameHost.integer("timer") < 150;
			}
		});
		for (int seat = 0; seat < 3; seat++) {
			assertEquals(17, logic.handSizes[seat]);
		}
		for (int i = 0; i < 3; i++) {
			// A rank above 0 shows that a bottom card was dealt, since unset rows hold rank 0.
			assertTrue("bottom card " + i, logic.bottomCards[i][0] > 0);
		}
		assertTrue("bottom cards face down", logic.bidding);
		GameHost.press(Canvas.KEY_NUM3);
		int state = GameHost.state();
		assertTrue("bidding, state " + state, state == 57 || state == 58);
	}

	@Test
	public void theHighestBidderBecomesLandlordAndTakesTheBottomCards() throws Exception {
		GameHost.newGame();
		// Keys -4 and 6 step right and -3 and 4 step left over four items, wrapping at the ends.
		// Going by the asserts, item 3 is the pass and item 2 the bid of 3.
		assertEquals(0, GameHost.integer("selected"));
		GameHost.press(-4, -4, Canvas.KEY_NUM6);
		assertEquals("pass", 3, GameHost.integer("selected"));
		GameHost.press(-4);
		assertEquals("wraps", 0, GameHost.integer("selected"));
		GameHost.press(-3, Canvas.KEY_NUM4);
		assertEquals("bid 3", 2, GameHost.integer("selected"));
		GameHost.press(-5);
		assertEquals(3, logic.bids[0]);
		// The player's 3 is the top bid, so both computers are made to pass without bidding.
		assertEquals("a 3 ends bidding", -1, logic.bids[1]);
		assertEquals(-1, logic.bids[2]);
		GameHost.waitState(53);
		assertEquals(0, logic.turnIndex[0]);
		assertEquals(20, logic.handSizes[0]);
		assertFalse("bottom cards face up", logic.bidding);
		assertTrue("the landlord boasts", ((Boolean) GameHost.get("chatVisible")).booleanValue());
		assertEquals(0, GameHost.integer("chatSpeaker"));

		GameHost.toMainMenu();
		GameHost.newGame();
		// Setting the counter to 1 makes the player's bid time out on the next tick, which counts
		// as a pass.
		GameHost.set("counter", Integer.valueOf(1));
		GameHost.waitState(59);
		assertEquals("timed out: a pass", -1, logic.bids[0]);
		GameHost.waitUntil("the computers bid, then a landlord or a new deal", new GameHost.Check() {
			public boolean holds() throws Exception {
				// Either a computer became landlord, or everyone passed and the redeal reset
				// bids[0] to 0.
				return !logic.bidding || logic.bids[0] == 0;
			}
		});
		if (!logic.bidding) {
			assertTrue(logic.turnIndex[0] != 0);
			assertEquals(20, logic.handSizes[logic.turnIndex[0]]);
		}
	}

	@Test
	public void thePlayerPlaysRaisedCardsPassesAndRunsOutOfTime() throws Exception {
		GameHost.lead();
		// Raises two cards that make no hand type, so the play below is refused and the turn stays
		// in state 53 with 20 cards.
		GameHost.press(-1, -4, -1);
		assertEquals(2, logic.selectedCards.length);
		GameHost.press(-5);
		assertEquals("lowest and highest card refused", 53, GameHost.state());
		assertEquals(20, logic.handSizes[0]);

		// After these keys, one card stays raised and the cursor is back on card 0.
		GameHost.press(-2, Canvas.KEY_NUM4);
		assertEquals(1, logic.selectedCards.length);
		assertEquals(0, logic.currentCard);
		byte lowest = logic.hands[0][0][0];
		GameHost.press(Canvas.KEY_NUM5);
		assertEquals(56, GameHost.state());
		assertEquals(19, logic.handSizes[0]);
		assertEquals(lowest, logic.stacks[0][0][0]);

		GameHost.waitUntil("the computers' turns", new GameHost.Check() {
			public boolean holds() throws Exception {
				return GameHost.state() == 53;
			}
		});
		// If both computers passed there would be nothing to beat, and -5 with no raised cards
		// would not ask to pass. A big joker on seat 2's stack forces a hand to beat.
		if (logic.stackSizes[1] <= 0 && logic.stackSizes[2] <= 0) {
			logic.stacks[2][0][0] = 14;
			logic.stacks[2][0][1] = 2;
			logic.stackSizes[2] = 1;
		}
		GameHost.press(-5);
		assertEquals("confirm the pass", 54, GameHost.state());
		// Answering no returns to the turn without passing, so seat 0's stack is still 0.
		GameHost.press(-4, -5);
		assertEquals("back", 53, GameHost.state());
		assertEquals(0, logic.stackSizes[0]);
		// Moving to the other answer and confirming makes the pass: the stack becomes -1 and the
		// hand keeps 19 cards.
		GameHost.press(-5, -3, -5);
		assertEquals(-1, logic.stackSizes[0]);
		assertEquals("passed, the hand kept", 19, logic.handSizes[0]);

		GameHost.waitState(53);
		// Read before the timeout: what a timed-out turn does depends on whether there is a hand
		// to beat.
		final boolean toBeat = logic.stackSizes[1] > 0 || logic.stackSizes[2] > 0;
		lowest = logic.hands[0][0][0];
		GameHost.set("counter", Integer.valueOf(1));
		GameHost.waitState(56);
		if (toBeat) {
			assertEquals("timed out: a pass", -1, logic.stackSizes[0]);
			assertEquals(19, logic.handSizes[0]);
		} else {
			assertEquals("timed out: the lowest card led", lowest, logic.stacks[0][0][0]);
			assertEquals(18, logic.handSizes[0]);
		}
	}

	@Test
	public void theRoundEndsOnTheScoreTableThenDealsAgainOrGoesToTheMenu() throws Exception {
		// Running totals carry over between rounds in the same CardGame, so they are saved first.
		int[] before = logic.totals.clone();
		GameHost.lead();
		GameHost.playLastCard();
		assertEquals(61, GameHost.state());
		// The landlord bid 3 with the multiplier at 1, and a spring doubles it: each farmer pays 6
		// and the landlord gains 12.
		assertEquals("bid 3 x 1, doubled for a spring", 12, logic.totals[3]);
		assertEquals(-6, logic.totals[4]);
		assertEquals(-6, logic.totals[5]);
		GameHost.press(-7);
		GameHost.waitState(22);

		GameHost.lead();
		GameHost.playLastCard();
		assertEquals(61, GameHost.state());
		for (int i = 0; i < 3; i++) {
			// Two identical rounds, so each running total moved by twice this round's score.
			assertEquals("running total " + i, before[i] + 2 * logic.totals[i + 3], logic.totals[i]);
		}
		GameHost.press(-6);
		GameHost.waitUntil("a new deal", new GameHost.Check() {
			public boolean holds() throws Exception {
				return GameHost.integer("timer") < 156 && logic.handSizes[0] == 17;
			}
		});
		assertEquals(52, GameHost.state());
	}

	@Test
	public void theSoftKeysPauseAndOpenTheInGameMenu() throws Exception {
		GameHost.lead();
		// Key -7 pauses without opening the in-game menu.
		GameHost.press(-7);
		assertEquals(101, GameHost.state());
		assertFalse(inPauseMenu());
		GameHost.press(-1, -5);
		assertEquals("paused: keys do not play", 20, logic.handSizes[0]);
		GameHost.press(-7);
		assertEquals(53, GameHost.state());

		GameHost.press(-6);
		assertEquals(101, GameHost.state());
		assertTrue(inPauseMenu());
		GameHost.pauseItem(4);
		// From item 4, moving down wraps to 0. Key 2 and -1 then move up, from 0 to 4 to 3, and
		// the next three presses bring it to item 0, continue.
		GameHost.press(-2);
		assertEquals("wraps", 0, GameHost.integer("pauseSelected"));
		GameHost.press(Canvas.KEY_NUM2, -1);
		assertEquals(3, GameHost.integer("pauseSelected"));
		GameHost.press(-1, Canvas.KEY_NUM2, -1);
		GameHost.press(-5);
		assertEquals("continue", 53, GameHost.state());
		assertFalse(inPauseMenu());

		GameHost.press(-6);
		GameHost.pauseItem(2);
		// Item 2 opens help (state 2). Going back returns to the in-game menu with the same item
		// highlighted.
		GameHost.press(Canvas.KEY_NUM5);
		GameHost.waitState(2);
		GameHost.press(-7);
		assertEquals("help goes back to the menu", 101, GameHost.state());
		assertTrue(inPauseMenu());
		assertEquals(2, GameHost.integer("pauseSelected"));

		GameHost.pauseItem(1);
		GameHost.press(-6);
		GameHost.waitState(22);
	}

	@Test
	public void settingsAreKeptInTheMidletForTheNextGame() throws Exception {
		// The finally block restores the MIDlet's settings, which outlive the game, so later tests
		// start with sound and music on.
		try {
			GameHost.menu(1);
			GameHost.waitState(6);
			assertTrue(GameHost.midlet.soundOn);
			// Changing options only edits the settings screen; the MIDlet's values change when -6
			// confirms them.
			GameHost.press(-5, -2, Canvas.KEY_NUM5, Canvas.KEY_NUM8);
			assertEquals(2, GameHost.integer("selected"));
			assertTrue("nothing kept before confirming", GameHost.midlet.soundOn);
			GameHost.press(-6);
			assertFalse("sound off", GameHost.midlet.soundOn);
			assertFalse("music off", GameHost.midlet.musicOn);
			GameHost.waitState(22);

			GameHost.menu(1);
			GameHost.waitState(6);
			GameHost.press(-5, -1, -5);
			assertFalse("cancel keeps it", GameHost.midlet.soundOn);
			GameHost.waitState(22);

			GameHost.newGame();
			// A new game copies the setting from the MIDlet into the canvas.
			assertFalse("the next game reads it", ((Boolean) GameHost.get("soundOn")).booleanValue());
			GameHost.press(-6);
			GameHost.pauseItem(3);
			GameHost.press(-5);
			GameHost.waitState(6);
			// Settings opened from the in-game menu return there, not to the main menu.
			GameHost.press(-7);
			assertEquals("back to the in-game menu", 101, GameHost.state());
			assertTrue(inPauseMenu());
		} finally {
			GameHost.midlet.soundOn = true;
			GameHost.midlet.musicOn = true;
		}
	}

	@Test
	public void hidingTheCanvasSuspendsTheGameUntilItIsShownAgain() throws Exception {
		GameHost.lead();
		// Showing another screen hides the canvas and suspends the game in state 102, during which
		// keys are ignored.
		Display.getDisplay(GameHost.midlet).setCurrent(new Form("call"));
		GameHost.waitState(102);
		GameHost.press(-1, -5);
		assertEquals("keys ignored", 0, logic.selectedCards.length);
		Display.getDisplay(GameHost.midlet).setCurrent(GameHost.canvas);
		GameHost.waitState(53);
		assertEquals(20, logic.handSizes[0]);
	}

	@Test
	public void musicPlaysInTheGameAndRestartsAfterAPlayNotAfterTheWin() throws Exception {
		GameHost.lead();
		assertEquals("/sound/back.mid", GameHost.get("soundName"));
		GameHost.press(-1, -5);
		GameHost.waitUntil("the play's sound", new GameHost.Check() {
			public boolean holds() throws Exception {
				return "/sound/sound01.mid".equals(GameHost.get("soundName"));
			}
		});
		// A Player whose methods all return null, used only as the source of the end-of-media
		// event.
		Player ended = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		// When the sound for a play ends, the background music starts again.
		GameHost.canvas.playerUpdate(ended, PlayerListener.END_OF_MEDIA, null);
		assertEquals("music again", "/sound/back.mid", GameHost.get("soundName"));

		GameHost.waitState(53);
		GameHost.playLastCard();
		GameHost.waitUntil("the win sound", new GameHost.Check() {
			public boolean holds() throws Exception {
				return "/sound/sound02.mid".equals(GameHost.get("soundName"));
			}
		});
		// After the win sound ends, the music is not restarted.
		GameHost.canvas.playerUpdate(ended, PlayerListener.END_OF_MEDIA, null);
		assertEquals("no music after the win", "/sound/sound02.mid", GameHost.get("soundName"));
	}
}
