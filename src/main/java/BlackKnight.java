import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Holds the display, canvas and self-reference in static fields so other classes can reach them;
 * they are set once, when the MIDlet is constructed.
 */
public class BlackKnight extends MIDlet {
    static BlackKnight _this;

    static Display dis = null;

    static BlackKnightCanvas gc = null;

    public BlackKnight() {
        dis = Display.getDisplay(this);
        gc = new BlackKnightCanvas();
        _this = this;
    }

    protected void startApp() throws MIDletStateChangeException {
        // On a resume the canvas is still current; setting it again would hide it, which pauses
        // the game. Shown by setCurrent, its showNotify starts the loop; else resumeApp queues the
        // canvas's run() on the UI thread to restart it. Either way one loop chain runs.
        if (dis.getCurrent() != gc)
            dis.setCurrent(gc);
        else
            resumeApp();
        gc.repaint();
    }

    protected void pauseApp() {
        pause();
    }

    public void pause() {
        // The sound player is made when the first logo ends.
        if (gc.sndPlayer != null)
            gc.sndPlayer.stopSound(NokiaSound.INTRO);
        BlackKnightCanvas.bThreadPaused = true;
        // resumeApp clears only bThreadPaused, so the game stays paused until bGamePaused is
        // cleared elsewhere.
        BlackKnightCanvas.bGamePaused = true;
    }

    public void resumeApp() {
        BlackKnightCanvas.bThreadPaused = false;
        dis.callSerially(gc);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (gc.sndPlayer != null)
            gc.sndPlayer.stopSound(NokiaSound.INTRO);
        // The intro tune is stopped before the display is released.
        dis.setCurrent(null);
        gc.destroy();
    }
}
