/*
 * Walks the start-up path from launch to the title menu: two logos (modes 100 and 101), the intro
 * with its tune (102), the prolog (103), the loading bar (109) and the title menu (104). The first
 * test presses KEY_5 through every screen and checks the timing, the MIDI player's state and that
 * the monster images are loaded. The second leaves the prolog alone to show that it moves on to
 * loading without a key.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @Test
    public void logosIntroTunePrologAndLoadingLeadToTheTitleMenu() {
        final BlackKnightCanvas gc = Phone.start(true);
        assertEquals(100, gc.subMode);
        // The time is taken when the first logo shows, so the check below proves that both logos
        // were skipped within the two seconds a single logo would last.
        long shown = System.currentTimeMillis();
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("second logo", () -> gc.subMode == 101);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("press 5", () -> gc.subMode == 102);
        assertTrue("a key skips each two-second logo", System.currentTimeMillis() - shown < 2000);
        assertEquals("the intro tune plays through the MIDI player", Player.STARTED, gc.sndPlayer.midPlayer.getState());
        // The key is pressed only once seq reaches 6, after the fade-in.
        Phone.waitUntil("the intro has faded in", () -> gc.seq >= 6);
        Phone.press(Phone.KEY_5);
        assertEquals("prolog", 103, gc.subMode);
        // After the key, the player reference is null rather than merely stopped.
        assertNull("the key stops the intro tune", gc.sndPlayer.midPlayer);
        Phone.press(Phone.KEY_5);
        // Loading may finish before the wait polls, so mode 104 is also accepted here.
        Phone.waitUntil("loading", () -> gc.subMode == 109 || gc.subMode == 104);
        Phone.waitUntil("title menu", () -> gc.subMode == 104);
        assertEquals("the title menu starts on MOI without a save", 0, gc.menuSelect);
        for (int i = 0; i < 6; i++) assertTrue(gc.imgMon[i] != null);
        Phone.waitFrames(10);
    }

    @Test
    public void thePrologScrollsOnToTheLoadingBarByItself() {
        final BlackKnightCanvas gc = Phone.toIntro(true);
        Phone.waitUntil("the intro has faded in", () -> gc.seq >= 6);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("title menu", () -> gc.subMode == 104);
    }
}
