/*
 * Tests the plaza that the red town portal leads to. Setting nxtTime in the past opens the portal;
 * more than 30 seconds past, the game closes it and sets a new time. Inside, nCurDMKillCnt counts
 * kills, and 44 clear a stage. After twelve stages, or the hero's death, a result screen appears,
 * and 5 sends him home with ZEN for the stages cleared.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlazaTest {
    /** Opens the plaza's hour and steps through its red portal in town. */
    static BlackKnightCanvas enter() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        // nxtTime one second in the past lies within the open window.
        Phone.set(() -> gc.nxtTime = System.currentTimeMillis() - 1000);
        Phone.waitUntil("the red portal opens", () -> gc.bDMOpen);
        // Portal 0 of the town is the red one; it leads to stage 6, starting at plaza stage 0.
        PortalTest.stepOnto(gc, 0, 0);
        Phone.waitUntil("the plaza", () -> gc.nCurStage == 6);
        assertEquals(0, gc.nCurDMStage);
        Phone.waitUntil("play", () -> gc.subMode == 201);
        return gc;
    }

    @Test
    public void theRedPortalOpensOnlyForThirtySecondsEachHour() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        assertTrue("the next hour", gc.nxtTime > System.currentTimeMillis());
        PortalTest.stepOnto(gc, 0, 0);
        assertEquals("closed", 0, gc.nCurStage);
        // 31 seconds past is beyond the 30-second window. The game moves nxtTime to the future and
        // closes the portal.
        Phone.set(() -> gc.nxtTime = System.currentTimeMillis() - 31000);
        Phone.waitUntil("the next hour is set", () -> gc.nxtTime > System.currentTimeMillis());
        assertFalse(gc.bDMOpen);
        enter();
    }

    @Test
    public void fortyFourKillsClearAStageAndTwelveEndOnTheResult() {
        final BlackKnightCanvas gc = enter();
        Phone.kill(0);
        assertEquals(1, gc.nCurDMKillCnt);
        assertEquals("a plaza kill is no quest kill", 0, gc.nQstCurCnt);
        // At 43, the next kill is the 44th and clears the stage.
        Phone.set(() -> gc.nCurDMKillCnt = 43);
        Phone.kill(0);
        Phone.waitUntil("stage 2", () -> gc.nCurDMStage == 1);
        assertEquals(0, gc.nCurDMKillCnt);
        // On plaza stage 1 the monsters are two levels above the stage's base level.
        assertEquals("stronger monsters", Monster.TMapMon[6][0] + 2, gc.mons[0].monLV);
        for (int stage = 1; stage < 12; stage++) {
            final int next = stage + 1;
            Phone.waitUntil("the banner of stage " + next, () -> gc.subMode == 200);
            Phone.waitFrames(3);
            Phone.waitUntil("play", () -> gc.subMode == 201);
            // Setting the count straight to 44 clears each remaining stage without any kills.
            Phone.set(() -> gc.nCurDMKillCnt = 44);
            Phone.waitUntil("cleared", () -> gc.nCurDMStage == next);
        }
        Phone.waitUntil("the result", () -> gc.subMode == 203);
        Phone.waitUntil("the result shows", () -> gc.nFrame > 10);
        Phone.press(Phone.KEY_5);
        assertEquals("sent home", 0, gc.nCurStage);
        // Twelve stages pay 2944 * 10 = 29440 ZEN on top of the starting 1000.
        assertEquals(1000 + 2944 * 10, gc.bkMoney);
        assertTrue("217400 EXP raise the level many times", gc.bkCurLV > 20);
    }

    @Test
    public void dyingInThePlazaPaysForTheStagesCleared() {
        final BlackKnightCanvas gc = enter();
        Phone.set(() -> {
            gc.nCurDMStage = 2;
            // 1000 damage kills the hero with two stages cleared, which pay 136 * 10 = 1360.
            gc.setDamage(1000, 0);
        });
        Phone.waitUntil("the result", () -> gc.subMode == 203);
        Phone.waitUntil("the result shows", () -> gc.nFrame > 10);
        Phone.press(Phone.KEY_5);
        assertEquals(0, gc.nCurStage);
        assertEquals(1000 + 136 * 10, gc.bkMoney);
    }
}
