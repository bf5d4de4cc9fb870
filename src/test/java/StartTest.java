/*
 * After start the first logo (state 10) shows, and a key skips to the second (state 11). By the
 * time the main menu is reached, all 55 card images and the menu images are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
	@Test
	public void twoLogosWhileTheCardsAreCutThenTheMainMenu() throws Exception {
		GameHost.start();
		assertEquals("first logo", 10, GameHost.state());
		GameHost.canvas.keyPressed(-5);
		assertEquals("any key skips it", 11, GameHost.state());
		GameHost.waitState(22);
		Image[] cards = (Image[]) GameHost.get("cardImages");
		assertEquals(55, cards.length);
		for (int i = 0; i < 55; i++) {
			assertNotNull("card image " + i, cards[i]);
		}
		assertNotNull("menu images", GameHost.get("menuImages"));
	}
}
