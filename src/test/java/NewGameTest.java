/*
 * Checks what a new game starts with: town, level 1, 1000 ZEN, potions, sword, armour, full HP and
 * SP, and all 25 monster slots filled. It also checks that with a save present the title asks
 * before overwriting it, and defaults to no.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class NewGameTest {
    @Test
    public void aNewHeroStartsInTownWithPotionsSwordAndArmour() {
        BlackKnightCanvas gc = Phone.newGame();
        assertEquals(0, gc.nCurStage);
        assertEquals(1, gc.bkCurLV);
        assertEquals(1000, gc.bkMoney);
        assertEquals(27, gc.bkTileX);
        assertEquals(27, gc.bkTileY);
        // Slot 0 starts with 20 of item 0 and slot 1 with 5 of item 2; other tests drink these as
        // HP and SP potions.
        assertArrayEquals(new int[] {0, 20}, new int[] {gc.bkHaveItm[0][0], gc.bkHaveItm[0][1]});
        assertArrayEquals(new int[] {2, 5}, new int[] {gc.bkHaveItm[1][0], gc.bkHaveItm[1][1]});
        assertEquals("sword", 8, gc.bkHaveItm[12][0]);
        assertEquals("armour", 18, gc.bkHaveItm[13][0]);
        assertEquals(gc.bkMaxHP, gc.bkCurHP);
        assertEquals(gc.bkMaxSP, gc.bkCurSP);
        for (int i = 0; i < 25; i++) assertNotNull(gc.mons[i]);
        Phone.waitFrames(10);
    }

    @Test
    public void withASaveItAsksBeforeOverwriting() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.set(() -> gc.bkMoney = 4321);
        // Menu entry 4 then 5 leaves play for the title, which now starts on entry 1 because a
        // save exists.
        Phone.menu(4);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("title", () -> gc.subMode == 104);
        assertEquals("the title starts on TIEPTUC with a save", 1, gc.menuSelect);
        Phone.title(0);
        assertEquals("overwrite?", 108, gc.subMode);
        assertEquals("KHONG is chosen first", 1, gc.menuSelect);
        // 5 on the default "no" returns to the title and keeps the money set earlier. After that,
        // 4 moves to "yes" and 5 starts over with 1000 ZEN.
        Phone.press(Phone.KEY_5);
        assertEquals(104, gc.subMode);
        assertEquals(4321, gc.bkMoney);
        Phone.title(0);
        Phone.press(Phone.KEY_4, Phone.KEY_5);
        Phone.waitUntil("new game", () -> gc.subMode == 201);
        assertEquals(1000, gc.bkMoney);
        assertTrue(gc.isExistSaveData());
    }
}
