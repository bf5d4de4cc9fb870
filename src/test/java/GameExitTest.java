/*
 * Starts a game as landlord, opens the in-game menu, confirms item 4 and waits until the started
 * MIDlet is no longer current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameExitTest {
	@Test
	public void exitFromTheInGameMenuDestroysTheMidlet() throws Exception {
		GameHost.start();
		GameHost.lead();
		GameHost.press(-6);
		GameHost.pauseItem(4);
		GameHost.press(-5);
		GameHost.waitUntil("notifyDestroyed", new GameHost.Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != GameHost.midlet;
			}
		});
	}
}
