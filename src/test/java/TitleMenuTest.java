/*
 * Exercises the title menu's entries by index: 2 opens the options (mode 105), 3 the help (106), 4
 * the about page (107), and 5 ends the MIDlet. Each screen returns to the title (104) with the
 * cursor still on its entry. The options test restarts into the intro to check that the four
 * option values, the frame delay and the mute flag still hold after the restart. The exit tests
 * press keys through MicroEmulator's display directly, because the MIDlet's event thread stops.
 */
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TitleMenuTest {
    @Test
    public void optionsChangeTheGameAndAreReadAtTheNextStart() {
        BlackKnightCanvas gc = Phone.toTitle(true);
        assertArrayEquals("defaults: sound on, layouts A, speed 3x", new int[] {1, 0, 0, 2}, gc.option);
        Phone.title(2);
        assertEquals(105, gc.subMode);
        Phone.press(Phone.KEY_6);
        assertEquals("sound off", 0, gc.option[0]);
        assertTrue("mutes the sound", gc.sndPlayer.bMute);
        // Traced from the sound row: KEY_8 moves down, KEY_6 sets UI layout B, KEY_8 moves down,
        // KEY_6 sets key layout B, KEY_8 moves down, and KEY_4 lowers the speed from 3x (2) to 2x
        // (1).
        Phone.press(Phone.KEY_8, Phone.KEY_6, Phone.KEY_8, Phone.KEY_6, Phone.KEY_8, Phone.KEY_4);
        assertArrayEquals(new int[] {0, 1, 1, 1}, gc.option);
        assertEquals("speed 2x waits 35 ms a frame", 35, gc.thrdDelay);
        // From 2x, the first KEY_4 reaches 1x (0) at 60 ms a frame, and the second leaves the
        // speed at 0.
        Phone.press(Phone.KEY_4, Phone.KEY_4);
        assertEquals("speed stops at 1x", 0, gc.option[3]);
        assertEquals(60, gc.thrdDelay);
        // KEY_6 raises the speed back to 2x, so the restart below finds 35 ms a frame.
        Phone.press(Phone.KEY_6);
        Phone.press(Phone.KEY_5);
        assertEquals(104, gc.subMode);
        assertEquals(2, gc.menuSelect);

        gc = Phone.toIntro(false);
        assertArrayEquals(new int[] {0, 1, 1, 1}, gc.option);
        assertEquals(35, gc.thrdDelay);
        assertTrue(gc.sndPlayer.bMute);
        assertNotEquals("no intro tune with the sound off", Player.STARTED, gc.sndPlayer.midPlayer.getState());
    }

    @Test
    public void helpShowsFourTipPages() {
        final BlackKnightCanvas gc = Phone.toTitle(true);
        Phone.title(3);
        assertEquals(106, gc.subMode);
        int[] pages = new int[5];
        // Each page is read before a KEY_6 press; five readings show four pages and then the wrap
        // back to page 0.
        for (int i = 0; i < 5; i++) {
            pages[i] = gc.menuSelect;
            Phone.waitFrames(2);
            Phone.press(Phone.KEY_6);
        }
        assertArrayEquals(new int[] {0, 1, 2, 3, 0}, pages);
        // After five KEY_6 presses the page is 1, so KEY_4 returns to 0 and a second KEY_4 wraps
        // around to page 3.
        Phone.press(Phone.KEY_4);
        assertEquals(0, gc.menuSelect);
        Phone.press(Phone.KEY_4);
        assertEquals(3, gc.menuSelect);
        Phone.press(Phone.KEY_5);
        assertEquals(104, gc.subMode);
        assertEquals(3, gc.menuSelect);
    }

    @Test
    public void aboutShowsTheVersionPage() {
        final BlackKnightCanvas gc = Phone.toTitle(true);
        Phone.title(4);
        assertEquals(107, gc.subMode);
        Phone.waitFrames(3);
        Phone.press(Phone.KEY_5);
        assertEquals(104, gc.subMode);
        assertEquals(4, gc.menuSelect);
    }

    /** Presses a key that ends the MIDlet: its event thread stops, so there is nothing to wait on. */
    static void pressToExit() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.KEY_5);
        // Polls until MIDletBridge no longer reports the game's MIDlet as current.
        Phone.waitUntil("the MIDlet has ended", () -> MIDletBridge.getCurrentMIDlet() != BlackKnight._this);
        // bThreadPaused is static, so it can still be read after the MIDlet has ended.
        assertTrue("the loop stops", BlackKnightCanvas.bThreadPaused);
    }

    @Test
    public void thoatEndsTheMIDlet() {
        Phone.toTitle(true);
        Phone.waitUntil("title menu", () -> Phone.gc.seq >= 5);
        while (Phone.gc.menuSelect != 5) Phone.press(Phone.KEY_2);
        pressToExit();
        assertNotSame(BlackKnight._this, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void theGameMenusThoatSavesFirst() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.set(() -> gc.bkMoney = 777);
        Phone.menu(4);
        // Three KEY_8 presses move the in-game menu's cursor to exit; finding 777 ZEN after
        // continue shows that the save came first.
        Phone.press(Phone.KEY_8, Phone.KEY_8, Phone.KEY_8);
        pressToExit();
        Phone.toTitle(false);
        Phone.title(1);
        assertEquals(777, Phone.gc.bkMoney);
    }
}
