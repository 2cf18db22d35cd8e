import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest {
    @Test
    public void softKeyAndClearShowPausedUntilAKey() {
        final BlackKnightCanvas gc = Phone.newGame();
        for (int key : new int[] {Phone.SOFT_RIGHT, Phone.CLEAR}) {
            Phone.press(key);
            assertTrue(BlackKnightCanvas.bGamePaused);
            int frame = gc.nFrame;
            Phone.press(Phone.KEY_9);
            assertEquals("the field stands still", frame, gc.nFrame);
            assertTrue("a walk key does not end the pause", BlackKnightCanvas.bGamePaused);
            Phone.press(Phone.KEY_5);
            assertFalse(BlackKnightCanvas.bGamePaused);
            Phone.waitFrames(3);
        }
    }

    @Test
    public void hostPauseStopsTheLoopAndResumeStartsItAgain() throws Exception {
        final BlackKnightCanvas gc = Phone.newGame();
        MIDletAccess app = MIDletBridge.getMIDletAccess();
        app.pauseApp();
        assertTrue(BlackKnightCanvas.bThreadPaused);
        Phone.sync();
        int frame = gc.nFrame;
        Thread.sleep(300);
        assertEquals(frame, gc.nFrame);
        app.startApp();
        Phone.sync();
        assertFalse(BlackKnightCanvas.bThreadPaused);
        assertTrue("the game shows PAUSED until a key", BlackKnightCanvas.bGamePaused);
        Phone.press(Phone.KEY_5);
        Phone.waitFrames(5);
        assertEquals(201, gc.subMode);
    }
}
