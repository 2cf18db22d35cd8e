/*
 * Tests two kinds of pause. An in-game pause (bGamePaused) freezes the frame counter until 5 is
 * pressed. A host pause through MicroEmulator's MIDletAccess stops the loop (bThreadPaused), and
 * startApp restarts it. The tests measure the frame rate before and after to check that the
 * restarted loop keeps its pace. They also check that resuming during the first logo still lets
 * the logos advance.
 */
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
        // Both the right soft key and clear pause the game.
        for (int key : new int[] {Phone.SOFT_RIGHT, Phone.CLEAR}) {
            Phone.press(key);
            assertTrue(BlackKnightCanvas.bGamePaused);
            // While paused nFrame stays put. The walk key 9 is ignored, and only 5 ends the pause.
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
    public void hostPauseDuringTheFirstLogoStopsTheLoopAndResumeStartsIt() throws Exception {
        // A wiped start stays on the first logo (100) until a key is pressed.
        final BlackKnightCanvas gc = Phone.start(true);
        assertEquals("the first logo", 100, gc.subMode);
        MIDletAccess app = MIDletBridge.getMIDletAccess();
        app.pauseApp();
        assertTrue(BlackKnightCanvas.bThreadPaused);
        app.startApp();
        // sync returns once the game thread has run a job, so the flag is read after the restart
        // has taken effect.
        Phone.sync();
        assertFalse(BlackKnightCanvas.bThreadPaused);
        // Two presses of 5 reaching the second logo show that the restarted loop handles keys
        // again.
        Phone.press(Phone.KEY_5);
        Phone.waitFrames(5);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("second logo", () -> gc.subMode == 101);
    }

    /** The frames the canvas draws in one second. */
    static int framesInASecond(BlackKnightCanvas gc) throws InterruptedException {
        // The count comes from nFrame alone, so a stopped loop gives 0.
        int frame = gc.nFrame;
        Thread.sleep(1000);
        return gc.nFrame - frame;
    }

    @Test
    public void hostPauseStopsTheLoopAndResumeStartsItAgainAtTheSamePace() throws Exception {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        int before = framesInASecond(gc);
        MIDletAccess app = MIDletBridge.getMIDletAccess();
        app.pauseApp();
        assertTrue(BlackKnightCanvas.bThreadPaused);
        Phone.sync();
        int frame = gc.nFrame;
        // 300 ms with an unchanged counter shows that the loop has stopped.
        Thread.sleep(300);
        assertEquals(frame, gc.nFrame);
        app.startApp();
        Phone.sync();
        assertFalse(BlackKnightCanvas.bThreadPaused);
        assertTrue("the game shows PAUSED until a key", BlackKnightCanvas.bGamePaused);
        Phone.press(Phone.KEY_5);
        Phone.waitFrames(5);
        assertEquals(201, gc.subMode);
        int after = framesInASecond(gc);
        // Each rate must be below 1.5 times the other. With 20 before, only 14 to 29 after passes.
        assertTrue(before + " frames a second before, " + after + " after", after < before * 1.5 && before < after * 1.5);
    }
}
