/*
 * Starts the game, opens main-menu item 4 and waits until the emulator's current MIDlet is no
 * longer the one started.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitFromTheMainMenuDestroysTheMidlet() throws Exception {
		GameHost.start();
		GameHost.menu(4);
		GameHost.waitUntil("notifyDestroyed", new GameHost.Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != GameHost.midlet;
			}
		});
	}
}
