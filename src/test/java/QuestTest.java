/*
 * Drives a new game through the phone harness to check the quest chain. Talking to an NPC shows
 * its dialogue (mode 202). KEY_5 moves on to the quest info (304) and then to that NPC's shop
 * (307), and kills raise the hunt count until the quest step advances. Each test changes game
 * fields only inside Phone.set, then reads subMode, nQstID and the bag to see where control went.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class QuestTest {
    @Test
    public void anNpcGivesAHuntKillsCountAndTheRewardIsPaid() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        Phone.talkTo(0);
        assertEquals("the NPC talks", 202, gc.subMode);
        Phone.press(Phone.KEY_5);
        assertEquals("the quest info", 304, gc.subMode);
        assertEquals("a hunt", 1, gc.nQstID);
        assertEquals("of 15 spiders", 15, gc.nQstMaxCnt);
        Phone.waitFrames(3);
        Phone.press(Phone.KEY_5);
        assertEquals("then the NPC's shop", 307, gc.subMode);
        Phone.press(Phone.SOFT_LEFT);
        Phone.walk(Phone.KEY_1);
        assertEquals("away from the NPCs", -1, gc.nTrigger);

        // Setting the count one short of the target of 15 lets a single kill finish the hunt
        // instead of fifteen.
        Phone.set(() -> gc.nQstCurCnt = 14);
        Phone.kill(0);
        // Waiting for gmState 400 lets the kill's effects settle before the quest step is read;
        // the finished hunt moves from step 1 to 2.
        Phone.waitUntil("the quest mark", () -> gc.gmState == 400);
        assertEquals("the hunt is done", 2, gc.nQstID);
        assertEquals(15, gc.nQstCurCnt);

        Phone.talkTo(0);
        assertEquals(202, gc.subMode);
        Phone.press(Phone.KEY_5);
        // The bag already holds 20 HP potions in a new game, so ten more from the reward gives 30.
        assertEquals("ten HP potions", 30, gc.bkHaveItm[0][1]);
        assertEquals("five points", 5, gc.bkCurPNT);
        assertEquals(3, gc.nQstID);
        assertEquals(304, gc.subMode);
        Phone.waitFrames(3);
        Phone.press(Phone.KEY_5);
        // Closing the info of step 3 moves the quest to step 4 and opens the shop.
        assertEquals("the next quest waits at another NPC", 4, gc.nQstID);
        assertEquals(307, gc.subMode);
    }

    @Test
    public void aFullBagHoldsTheReward() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        Phone.set(() -> {
            gc.nQstID = 2;
            // All twelve bag cells hold an item of type 8, so the reward has no free cell; the
            // step stays at 2 and no points are paid.
            for (int i = 0; i < 12; i++) gc.bkHaveItm[i] = new int[] {8, 0, 0, 0, 0, 0};
        });
        Phone.talkTo(0);
        Phone.press(Phone.KEY_5);
        assertEquals(304, gc.subMode);
        assertEquals("the reward waits", 2, gc.nQstID);
        assertEquals(0, gc.bkCurPNT);
        Phone.waitFrames(3);
    }

    @Test
    public void theQuestInfoScreenDrawsEveryQuestStep() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        // Steps 0 to 23 cover six quests of four steps each, since the target comes from
        // TQuestMission[q / 4]; step 13, for example, reads entry 3.
        for (int step = 0; step < 24; step++) {
            final int q = step;
            Phone.set(() -> {
                gc.nQstID = q;
                gc.nQstMaxCnt = BlackKnightCanvas.TQuestMission[q / 4];
            });
            Phone.menu(3);
            assertEquals(304, gc.subMode);
            Phone.waitFrames(3);
            // KEY_5 and then SOFT_LEFT close the info screen and return to play mode 201.
            Phone.press(Phone.KEY_5, Phone.SOFT_LEFT);
            assertEquals(201, gc.subMode);
        }
    }
}
