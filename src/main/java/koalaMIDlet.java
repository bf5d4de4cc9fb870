/*
 * Runs the game as a MIDlet: the first startApp builds one GameCanvas, makes it the current
 * display and starts its loop, and exit clears that canvas before telling the platform the MIDlet
 * has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The LCDUI System Midlet Class.
 * <br>Description:Controls the Game: Start/Pause/Destroy/Exit.
 */

public class koalaMIDlet extends MIDlet {
//******************************************************************************************* variables
    private GameCanvas screen;
    public boolean soundOn = true;
    public boolean musicOn = true;
    
//******************************************************************************************** MIDlets    
    public koalaMIDlet() {
        super();
        soundOn = true;
        musicOn = true;
    }
  //******************************************************************************************* methods
    public final void startApp() {
        // Create the canvas only once, show it and start it
        if (screen == null) {
            screen = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(screen);
            screen.startLoop();
        }
    }
    /**
     * Does nothing, so a platform pause leaves the canvas and its loop as they are.
     */
    public final void pauseApp() {
    };
    public final void destroyApp(boolean unconditional) { 
        if (screen != null) {
            // With the reference cleared, a later startApp would build a fresh canvas.
            screen = null;
        };
    }
//******************************************************************************************* exit         
    public final void exit() {
        // Cleanup runs here because the platform does not call destroyApp itself after
        // notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();
    }
}
