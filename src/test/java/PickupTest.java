/*
 * Checks what a killed monster leaves behind and how the 0 key picks it up. A seeded kill puts a
 * known drop in field slot 0 where the monster fell. A sword goes into the first free bag slot,
 * and money goes to ZEN only when the hero stands close enough. The tests also check that * drinks
 * HP potions in slot order, and that a full bag leaves the item on the field.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PickupTest {
    /** Kills monster 0 with one blow after seeding the dice, and returns the field slot of its drop. */
    static int killWithSeed(final BlackKnightCanvas gc, long seed) {
        // One HP makes the single blow fatal; the seed is set after placing the monster so that
        // the roll for this kill uses it.
        final Monster m = Phone.target(0, 1);
        Phone.seed(seed);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("asleep", () -> m.actState == Monster.ACT_SLEEP);
        Phone.waitUntil("the hero stands", () -> gc.bkActState == 1);
        assertEquals("dropped where the monster fell", m.mapX, gc.itemField[0][6]);
        assertEquals(m.mapY, gc.itemField[0][7]);
        // Always 0: the assertions above check field slot 0 for the drop.
        return 0;
    }

    @Test
    public void anItemDropIsPickedUpWith0() {
        final BlackKnightCanvas gc = Phone.newGame();
        // Seed 30 makes the drop a sword, item 9.
        int slot = killWithSeed(gc, 30);
        assertEquals("a sword", 9, gc.itemField[slot][0]);
        Phone.press(Phone.KEY_0);
        assertEquals("into the first free bag slot", 9, gc.bkHaveItm[2][0]);
        // The same stats word that GameMenuTest gives item 9.
        assertEquals(4194346, gc.bkHaveItm[2][2]);
        assertEquals(-1, gc.itemField[slot][0]);
    }

    @Test
    public void moneyGoesToZenAndADropOutOfReachStays() {
        final BlackKnightCanvas gc = Phone.newGame();
        // Seed 1 makes the drop money, item 50; its amount is in index 1.
        int slot = killWithSeed(gc, 1);
        assertEquals(50, gc.itemField[slot][0]);
        int amount = gc.itemField[slot][1];
        // 40 pixels to the right is out of reach, while 20 right and 10 down is close enough to
        // take the money.
        Phone.placeHero(gc.itemField[slot][6] + 40, gc.itemField[slot][7], 16);
        Phone.press(Phone.KEY_0);
        assertEquals("out of reach", 1000, gc.bkMoney);
        Phone.placeHero(gc.itemField[slot][6] + 20, gc.itemField[slot][7] + 10, 16);
        Phone.press(Phone.KEY_0);
        assertEquals(1000 + amount, gc.bkMoney);
        assertEquals(-1, gc.itemField[slot][0]);
    }

    @Test
    public void starDrinksAnHpPotion() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        Phone.press(Phone.STAR);
        // At full HP, * leaves all 20 potions.
        assertEquals("not at full HP", 20, gc.bkHaveItm[0][1]);
        Phone.set(() -> gc.bkCurHP = 10);
        Phone.press(Phone.STAR);
        assertEquals(60, gc.bkCurHP);
        assertEquals(19, gc.bkHaveItm[0][1]);
        Phone.set(() -> {
            gc.bkHaveItm[0][1] = 1;
            // Slot 0 is left one potion, and slot 5 gets 2 of item 1, with bkItmHP[1] set to 5.
            gc.bkHaveItm[5] = new int[] {1, 2, -1, -1, -1, -1};
            gc.bkItmHP[1] = 5;
            gc.bkCurHP = 10;
        });
        Phone.press(Phone.STAR);
        // That last potion heals 10 to 60 and empties slot 0. The next * falls through to slot 5,
        // which heals to full and leaves 1 of its 2.
        assertEquals("the last potion empties its slot", -1, gc.bkHaveItm[0][0]);
        Phone.set(() -> gc.bkCurHP = 10);
        Phone.press(Phone.STAR);
        assertEquals("then the big potion is drunk", gc.bkMaxHP, gc.bkCurHP);
        assertEquals(1, gc.bkHaveItm[5][1]);
    }

    @Test
    public void aFullBagLeavesTheItemOnTheField() {
        final BlackKnightCanvas gc = Phone.newGame();
        int slot = killWithSeed(gc, 30);
        Phone.set(() -> {
            // Fills slots 0 to 11, the bag; slots 12 and 13 hold the worn sword and armour.
            for (int i = 0; i < 12; i++) gc.bkHaveItm[i] = new int[] {8, 0, 0, 0, 0, 0};
        });
        Phone.press(Phone.KEY_0);
        assertEquals(9, gc.itemField[slot][0]);
    }
}
