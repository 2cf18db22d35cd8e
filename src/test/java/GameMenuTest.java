/*
 * Drives the in-game menu with soft keys and digits. It covers using, wearing and dropping items,
 * spending status points, paying for the map's trip to Devias, and opening options and help. Every
 * test begins from game(), so no monster acts while the menus are open. The subMode and equipMode
 * values asserted after each press show which screen and choice the game has reached.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameMenuTest {
    /**
     * A new game with every monster asleep, so that only the menu presses change state.
     */
    static BlackKnightCanvas game() {
        BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        return gc;
    }

    @Test
    public void itemsAreUsedWornAndDropped() {
        final BlackKnightCanvas gc = game();
        Phone.set(() -> {
            // At 10 HP the first bag slot's potion has something to heal. Slots 2 and 3 get a
            // sword and item 9, whose packed stats are left as they stand.
            gc.bkCurHP = 10;
            gc.bkHaveItm[2] = new int[] {8, 0, 1638420, 262150, BlackKnightCanvas.OPT1_SPIN, 0};
            gc.bkHaveItm[3] = new int[] {9, 0, 4194346, 1703967, 0, 0};
        });
        Phone.menu(0);
        assertEquals("DO", 301, gc.subMode);
        Phone.press(Phone.KEY_5);
        // The 5 drinks from slot 0: HP goes from 10 to 60 and its 20 potions drop to 19.
        assertEquals("a potion drunk", 60, gc.bkCurHP);
        assertEquals(19, gc.bkHaveItm[0][1]);

        // Two 6s move from slot 0 to slot 2, and 5 opens the choices for the sword there.
        Phone.press(Phone.KEY_6, Phone.KEY_6, Phone.KEY_5);
        assertEquals("Wear or VUT", 301, gc.equipMode);
        Phone.waitFrames(2);
        Phone.press(Phone.KEY_5);
        assertEquals("worn", BlackKnightCanvas.OPT1_SPIN, gc.bkHaveItm[12][4]);
        // Wearing swaps: the sword that was worn goes into slot 2, and its option field reads 0.
        assertEquals("the old sword goes to the bag", 0, gc.bkHaveItm[2][4]);

        // 5 opens slot 2's choices again, 8 moves to drop and 5 confirms. The sword lands in field
        // slot 0 at the hero's x.
        Phone.press(Phone.KEY_5, Phone.KEY_8, Phone.KEY_5);
        assertEquals("dropped", -1, gc.bkHaveItm[2][0]);
        assertEquals(8, gc.itemField[0][0]);
        assertEquals(gc.bkMapX, gc.itemField[0][6]);

        // 6 moves to slot 3. Its item is too heavy to wear, so only the drop choice is offered,
        // and 5 empties the slot.
        Phone.press(Phone.KEY_6, Phone.KEY_5);
        assertEquals("too heavy to wear: VUT only", 302, gc.equipMode);
        Phone.press(Phone.KEY_5);
        assertEquals(-1, gc.bkHaveItm[3][0]);
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertEquals(201, gc.subMode);
    }

    @Test
    public void statusPointsRaiseStrAndDex() {
        final BlackKnightCanvas gc = game();
        // Two points with STR at 29 allow one raise to each stat.
        Phone.set(() -> {
            gc.bkCurPNT = 2;
            gc.bkCurSTR = 29;
        });
        Phone.menu(1);
        assertEquals("DIEMCONG", 302, gc.subMode);
        Phone.waitFrames(2);
        // 5 raises STR to 30, 8 moves to DEX and 5 raises it to 23. With no points left, the next
        // 5 returns to menu 300.
        Phone.press(Phone.KEY_5, Phone.KEY_8, Phone.KEY_5);
        assertEquals(30, gc.bkCurSTR);
        assertEquals(23, gc.bkCurDEX);
        assertEquals(0, gc.bkCurPNT);
        assertEquals("the attack follows STR, with the sword's 4", 16, gc.bkMinATK);
        Phone.press(Phone.KEY_5);
        assertEquals("no points left: back to the menu", 300, gc.subMode);
    }

    @Test
    public void theMapTakes1000ZenToDeviasAfterQuest12() {
        final BlackKnightCanvas gc = game();
        Phone.menu(2);
        assertEquals("BANDO", 303, gc.subMode);
        Phone.waitFrames(2);
        // # starts the trip. With nQstID below 13 the hero stays in town.
        Phone.press(Phone.POUND);
        assertEquals("not before quest 12", 0, gc.nCurStage);
        Phone.press(Phone.SOFT_LEFT);
        Phone.set(() -> gc.nQstID = 13);
        Phone.set(() -> gc.bkMoney = 999);
        // 5 reopens the map and # tries again. With 999 ZEN the trip is refused; with 1500 it
        // goes, leaving 500 after the 1000 fee.
        Phone.press(Phone.KEY_5, Phone.POUND);
        assertEquals("not without 1000 ZEN", 0, gc.nCurStage);
        Phone.set(() -> gc.bkMoney = 1500);
        Phone.press(Phone.POUND);
        assertEquals("Devias", 3, gc.nCurStage);
        assertEquals(38, gc.bkTileX);
        assertEquals(22, gc.bkTileY);
        assertEquals(500, gc.bkMoney);
        assertEquals(201, gc.subMode);
    }

    @Test
    public void theMenuOpensOptionsAndHelpInGame() {
        final BlackKnightCanvas gc = game();
        Phone.menu(4);
        assertEquals("MENU", 305, gc.subMode);
        Phone.waitFrames(2);
        // 8 and 5 pick options (105), and 6 turns the sound off. 5 returns to the menu, then 5, 8,
        // 8, 5 reach help (106), where 6 turns to page 1.
        Phone.press(Phone.KEY_8, Phone.KEY_5);
        assertEquals("options", 105, gc.subMode);
        Phone.press(Phone.KEY_6);
        assertEquals("sound off", 0, gc.option[0]);
        Phone.waitFrames(2);
        Phone.press(Phone.KEY_5);
        assertEquals(300, gc.subMode);
        Phone.press(Phone.KEY_5, Phone.KEY_8, Phone.KEY_8, Phone.KEY_5);
        assertEquals("help", 106, gc.subMode);
        Phone.press(Phone.KEY_6);
        assertEquals(1, gc.menuSelect);
        Phone.waitFrames(2);
        Phone.press(Phone.KEY_5, Phone.SOFT_LEFT);
        assertEquals(201, gc.subMode);
        Phone.waitFrames(3);
    }
}
