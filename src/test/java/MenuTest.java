/*
 * Main-menu navigation, help and about run on the real MIDlet through GameHost, which starts it
 * once for the class. Each test ends back on the main menu (state 22) so the next one can start
 * there.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		GameHost.start();
	}

	private static int selected() throws Exception {
		return GameHost.integer("selected");
	}

	@Test
	public void leftAndRightCycleTheFiveItemsAndOkOpensOne() throws Exception {
		GameHost.waitState(22);
		// Keys and expected items are paired: right moves 0 to 1 to 2, left moves back to 1 and 0,
		// then wraps to 4, and right wraps to 0. Each press starts the slide (state 24).
		int[] keys = { -4, Canvas.KEY_NUM6, -3, Canvas.KEY_NUM4, -3, -4 };
		int[] items = { 1, 2, 1, 0, 4, 0 };
		for (int i = 0; i < keys.length; i++) {
			GameHost.press(keys[i]);
			assertEquals("slides", 24, GameHost.state());
			assertEquals(items[i], selected());
			GameHost.waitState(22);
		}
		// A second press during a slide ends it at once, on the item the first press chose.
		GameHost.press(-4, -4);
		assertEquals("a key in the slide ends it and keeps the item", 22, GameHost.state());
		assertEquals(1, selected());
		GameHost.press(-4);
		GameHost.waitState(22);
		// Key -6 shows the grey bars (state 23) before help opens.
		GameHost.press(-6);
		assertEquals("grey bars", 23, GameHost.state());
		GameHost.waitState(2);
		GameHost.press(-7);
		GameHost.waitState(22);
	}

	@Test
	public void helpTurnsAndScrollsItsThreePagesThenGoesBack() throws Exception {
		GameHost.menu(2);
		GameHost.waitState(2);
		assertEquals(0, selected());
		GameHost.press(-4);
		assertEquals(1, selected());
		GameHost.press(Canvas.KEY_NUM4, -3);
		assertEquals("wraps to the last page", 2, selected());
		// Scrolling down twice reaches 2; three moves up stop at 0, not below.
		GameHost.press(-2, Canvas.KEY_NUM8);
		assertEquals(2, GameHost.integer("scroll"));
		GameHost.press(-1, -1, Canvas.KEY_NUM2);
		assertEquals("stops at the top", 0, GameHost.integer("scroll"));
		GameHost.press(Canvas.KEY_NUM6);
		assertEquals(0, selected());
		GameHost.press(-7);
		GameHost.waitState(22);
	}

	@Test
	public void aboutReturnsToTheMainMenuOnAnyKey() throws Exception {
		GameHost.menu(3);
		GameHost.waitState(1);
		GameHost.press(Canvas.KEY_NUM1);
		GameHost.waitState(22);
	}
}
