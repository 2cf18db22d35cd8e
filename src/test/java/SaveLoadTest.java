/*
 * Checks that the hero survives a save and a restart. makeHero writes a recognizable set of
 * fields, and the save is made through the game menu, either with entry 5 or with entry 4 on the
 * way to the title. The title's continue entry, title(1), loads it back, and assertHero checks the
 * result. Loading puts the hero in town at tile 27, 27 in play mode 201.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SaveLoadTest {
    /** A hero worth keeping: level 3, 4321 ZEN, STR 30, a second sword, on quest step 5. */
    static void makeHero(final BlackKnightCanvas gc) {
        Phone.set(() -> {
            gc.bkCurLV = 3;
            gc.bkCurSTR = 30;
            gc.bkCurEXP = 77;
            gc.bkMoney = 4321;
            gc.bkHaveItm[2] = new int[] {9, 2, 4194346, 1703967, 1, 0};
            // A target of 1 with a count of 0 leaves the hunt open; the hunt test below raises the
            // count to meet it.
            gc.nQstID = 5;
            gc.nQstCurCnt = 0;
            gc.nQstMaxCnt = 1;
        });
    }

    static void assertHero(BlackKnightCanvas gc) {
        assertEquals(3, gc.bkCurLV);
        assertEquals(30, gc.bkCurSTR);
        assertEquals(77, gc.bkCurEXP);
        assertEquals(4321, gc.bkMoney);
        assertArrayEquals(new int[] {9, 2, 4194346, 1703967, 1, 0}, gc.bkHaveItm[2]);
        assertEquals(5, gc.nQstID);
        assertEquals(1, gc.nQstMaxCnt);
        assertEquals("back in town", 0, gc.nCurStage);
        assertEquals(27, gc.bkTileX);
        assertEquals(27, gc.bkTileY);
        assertEquals(201, gc.subMode);
    }

    @Test
    public void luuSavesAndContinueBringsTheHeroBackAfterARestart() {
        BlackKnightCanvas gc = Phone.newGame();
        makeHero(gc);
        Phone.menu(5);
        assertEquals("SAVED", 401, gc.gmState);
        assertTrue(gc.isExistSaveData());

        // When a save exists, the title menu's cursor starts on continue, entry 1, rather than on
        // new game, entry 0.
        gc = Phone.toTitle(false);
        assertEquals("the title starts on TIEPTUC", 1, gc.menuSelect);
        Phone.title(1);
        assertHero(gc);
        Phone.waitFrames(5);
    }

    @Test
    public void leavingThroughTheMenuSavesAndContinueLoads() {
        final BlackKnightCanvas gc = Phone.newGame();
        makeHero(gc);
        Phone.menu(4);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("title", () -> gc.subMode == 104);
        // Zeroing the money once the title is reached shows that the 4321 ZEN checked by
        // assertHero comes from the save, not from fields left in memory.
        Phone.set(() -> gc.bkMoney = 0);
        Phone.title(1);
        assertHero(gc);
    }

    @Test
    public void aHuntSavedWithItsTargetMetLoadsAsDone() {
        final BlackKnightCanvas gc = Phone.newGame();
        makeHero(gc);
        // Meeting the target (1 of 1) before saving makes the load advance the quest from step 5
        // to 6.
        Phone.set(() -> gc.nQstCurCnt = 1);
        Phone.menu(5);
        Phone.toTitle(false);
        Phone.title(1);
        // Phone.gc is read instead of the local gc, which still points at the canvas from before
        // the restart.
        assertEquals(6, Phone.gc.nQstID);
    }

    @Test
    public void continueWithoutASaveStartsANewGame() {
        final BlackKnightCanvas gc = Phone.toTitle(true);
        Phone.title(1);
        // Continue with no save falls through to a new game, mode 200, at level 1.
        Phone.waitUntil("new game", () -> gc.subMode == 200);
        assertEquals(1, gc.bkCurLV);
    }
}
