/*
 * Tests the three town NPCs reached with Phone.talkTo: 0 is the shop (mode 307), 1 the union (308)
 * and 2 the trader (309). town() starts a new game at quest step 1, so NPC 0 opens its shop at
 * once. The shop sells at three times an item's price and buys back at the price. The union
 * upgrades a sword with jewels at a success ratio, and the trader offers an item for jewels or
 * ZEN. Phone.seed fixes the random rolls, so failed unions and trader offers repeat.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TownTest {
    static BlackKnightCanvas town() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        // At step 0 NPC 0 first talks and shows the quest; step 1 skips straight to the shop.
        Phone.set(() -> gc.nQstID = 1);
        return gc;
    }

    @Test
    public void theShopSellsAtThreeTimesThePriceAndBuysBack() {
        final BlackKnightCanvas gc = town();
        Phone.talkTo(0);
        assertEquals("shop", 307, gc.subMode);
        Phone.waitFrames(2);
        // KEY_0 and POUND buy one HP potion: 1000 ZEN minus 3 x 12 leaves 964.
        Phone.press(Phone.KEY_0, Phone.POUND);
        assertEquals("one more HP potion", 21, gc.bkHaveItm[0][1]);
        assertEquals("3 x 12 ZEN", 964, gc.bkMoney);
        // Five KEY_6 presses reach the sword. It costs 216, three times the 72 it sells back for
        // below.
        Phone.press(Phone.KEY_6, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6, Phone.KEY_6, Phone.POUND);
        assertArrayEquals("the sword with spin", new int[] {8, 1, 2162711, 458762, 1, 0}, gc.bkHaveItm[2]);
        assertEquals(964 - 216, gc.bkMoney);
        // With only 30 ZEN the next purchase of the sword is refused, and bag cell 3 stays empty.
        Phone.set(() -> gc.bkMoney = 30);
        Phone.press(Phone.POUND);
        assertEquals("not enough ZEN", 30, gc.bkMoney);
        assertEquals(-1, gc.bkHaveItm[3][0]);
        Phone.set(() -> gc.bkMoney = 10000);
        // Two more KEY_6 presses select a cell with nothing for sale.
        Phone.press(Phone.KEY_6, Phone.KEY_6, Phone.POUND);
        assertEquals("nothing is sold from an empty cell", 10000, gc.bkMoney);
        assertEquals(-1, gc.bkHaveItm[3][0]);
        Phone.set(() -> gc.bkMoney = 30);
        // Selling pays the plain price: 30 + 12 gives 42, and the potions drop from 21 to 20.
        Phone.press(Phone.KEY_0, Phone.POUND);
        assertEquals("sold for the price", 42, gc.bkMoney);
        assertEquals(20, gc.bkHaveItm[0][1]);
        Phone.press(Phone.KEY_6, Phone.KEY_6, Phone.POUND);
        // The sword brings 72, so 42 + 72 gives 114, and its bag cell is emptied.
        assertEquals("the sword sold for 72", 114, gc.bkMoney);
        assertEquals(-1, gc.bkHaveItm[2][0]);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(201, gc.subMode);
    }

    /** Puts a sword of the given level and stones into the bag, opens the union and places them. */
    static void union(final BlackKnightCanvas gc, final int level, final int souls, final int blesses) {
        Phone.set(() -> {
            // The sword's fields after the level start at 0 and go through updateItemData before
            // the union reads them.
            gc.bkHaveItm[2] = new int[] {8, level, 0, 0, 0, 0};
            gc.updateItemData(gc.bkHaveItm[2]);
            // Cell 3 holds three jewels of soul (type 6) and cell 4 three jewels of bless (type
            // 7), as the union tests' jewel counts show.
            gc.bkHaveItm[3] = new int[] {6, 3, -1, -1, -1, -1};
            gc.bkHaveItm[4] = new int[] {7, 3, -1, -1, -1, -1};
        });
        Phone.talkTo(1);
        assertEquals("union", 308, gc.subMode);
        // The first two KEY_6 presses reach the sword in cell 2 and KEY_5 places it, and the next
        // KEY_6 reaches the soul jewel. Each KEY_5 adds one jewel, so unionSlot ends as {item
        // cell, souls, blesses}.
        Phone.press(Phone.KEY_6, Phone.KEY_6, Phone.KEY_5, Phone.KEY_6);
        for (int i = 0; i < souls; i++) Phone.press(Phone.KEY_5);
        Phone.press(Phone.KEY_6);
        for (int i = 0; i < blesses; i++) Phone.press(Phone.KEY_5);
        assertArrayEquals(new int[] {2, souls, blesses}, gc.unionSlot);
        Phone.waitFrames(2);
    }

    @Test
    public void theUnionUpgradesWithAJewelOfSoul() {
        final BlackKnightCanvas gc = town();
        union(gc, 0, 1, 0);
        // A +0 sword with one jewel of soul gets a ratio of 100, so the union cannot fail.
        assertEquals(100, gc.unionRatio);
        Phone.press(Phone.POUND);
        assertEquals("+1", 1, gc.bkHaveItm[2][1]);
        assertEquals("its needs grow as for the shop's +1 sword", 2162711, gc.bkHaveItm[2][2]);
        assertEquals("the jewel is used up", 2, gc.bkHaveItm[3][1]);
        assertEquals(3, gc.bkHaveItm[4][1]);
        assertArrayEquals(new int[] {-1, 0, 0}, gc.unionSlot);
    }

    @Test
    public void aFailedUnionAtPlus7StepsDownTo5() {
        final BlackKnightCanvas gc = town();
        union(gc, 7, 0, 1);
        // At +7 one jewel of bless gives 50. Seed 1 makes the roll fail, which drops the sword to
        // +5 and still uses up the jewel.
        assertEquals(50, gc.unionRatio);
        Phone.seed(1);
        Phone.press(Phone.POUND);
        assertEquals(5, gc.bkHaveItm[2][1]);
        assertEquals(2, gc.bkHaveItm[4][1]);
    }

    @Test
    public void aFailedUnionFromPlus10BreaksTheItem() {
        final BlackKnightCanvas gc = town();
        union(gc, 10, 1, 1);
        // At +10 one jewel of each gives 25. The seeded failure destroys the sword, both jewels
        // are spent, and the money stays at the new game's 1000.
        assertEquals(25, gc.unionRatio);
        Phone.seed(1);
        Phone.press(Phone.POUND);
        assertEquals("gone from the bag", -1, gc.bkHaveItm[2][0]);
        assertEquals(2, gc.bkHaveItm[3][1]);
        assertEquals(2, gc.bkHaveItm[4][1]);
        assertEquals("and not left at the hero's feet", -1, gc.itemField[0][0]);
        assertEquals(1000, gc.bkMoney);
    }

    @Test
    public void theUnionNeedsTheRightJewel() {
        final BlackKnightCanvas gc = town();
        union(gc, 7, 1, 0);
        // At +7 a jewel of soul alone gives a ratio of 0, and POUND then changes neither the sword
        // nor the jewels.
        assertEquals("+7 needs a jewel of bless", 0, gc.unionRatio);
        Phone.press(Phone.POUND);
        assertEquals(7, gc.bkHaveItm[2][1]);
        assertEquals(3, gc.bkHaveItm[3][1]);
    }

    /** Opens the trader's offer with the dice seeded. */
    static void trade(final BlackKnightCanvas gc, long seed) {
        Phone.seed(seed);
        Phone.talkTo(2);
        assertEquals("trade", 309, gc.subMode);
        Phone.waitFrames(2);
    }

    @Test
    public void theTraderTakesJewelsOfSoulForARelic() {
        final BlackKnightCanvas gc = town();
        Phone.set(() -> gc.bkHaveItm[2] = new int[] {6, 10, -1, -1, -1, -1});
        trade(gc, 2);
        // Seed 2 offers item 11 for 18 jewels of soul. Ten are too few, and from 20 the trade
        // leaves 2.
        assertEquals(11, gc.itemField[gc.tradeSlot][0]);
        assertEquals(18, gc.tradePrice);
        Phone.press(Phone.POUND);
        assertEquals("not enough jewels", 10, gc.bkHaveItm[2][1]);
        assertEquals(-1, gc.bkHaveItm[3][0]);
        Phone.set(() -> gc.bkHaveItm[2][1] = 20);
        Phone.press(Phone.POUND);
        assertEquals(2, gc.bkHaveItm[2][1]);
        assertEquals(11, gc.bkHaveItm[3][0]);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(201, gc.subMode);
    }

    @Test
    public void aJewelOfSoulIsPaidInJewelsOfBlessOrElseInZen() {
        final BlackKnightCanvas gc = town();
        Phone.set(() -> gc.bkHaveItm[2] = new int[] {7, 3, -1, -1, -1, -1});
        trade(gc, 11);
        assertEquals(6, gc.itemField[gc.tradeSlot][0]);
        // Seed 11 offers a jewel of soul for 4 jewels of bless or 4 x 100000 ZEN. Three jewels and
        // 1000 ZEN cover neither, while 400500 ZEN pays and leaves 500 and the three jewels of
        // bless.
        assertEquals(4, gc.tradePrice);
        Phone.press(Phone.POUND);
        assertEquals("neither 4 jewels nor 400000 ZEN", -1, gc.bkHaveItm[3][0]);
        Phone.set(() -> gc.bkMoney = 400500);
        Phone.press(Phone.POUND);
        assertEquals(500, gc.bkMoney);
        assertEquals(3, gc.bkHaveItm[2][1]);
        assertEquals(6, gc.bkHaveItm[3][0]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.set(() -> {
            // With no jewels of bless at all, the same offer takes ZEN: 1000000 minus 400000 gives
            // 600000, and the jewel lands in free cell 2.
            gc.bkHaveItm[2] = new int[] {-1, -1, -1, -1, -1, -1};
            gc.bkHaveItm[3] = new int[] {-1, -1, -1, -1, -1, -1};
            gc.bkMoney = 1000000;
        });
        trade(gc, 11);
        Phone.press(Phone.POUND);
        assertEquals("no jewel of bless: paid in ZEN", 600000, gc.bkMoney);
        assertEquals(6, gc.bkHaveItm[2][0]);
    }
}
