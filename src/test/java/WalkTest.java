/*
 * Checks walking on the map. In key layout A only 1, 3, 7 and 9 move him, diagonally, and in
 * layout B only 2, 4, 6 and 8. The view, nMapPosSX and nMapPosSY, follows him. Other tests block
 * moves by writing tile values into pCurMap, which is indexed by row * 60 + column, or by using a
 * stage's map edge. The positions read here match tile = pixel / 10; for example, 335, 305 is tile
 * 33, 30.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalkTest {
    @Test
    public void keyLayoutAWalksTheDiagonalsWith1379AndTheMapScrolls() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        int mapX = gc.nMapPosSX, mapY = gc.nMapPosSY;
        Phone.walk(Phone.KEY_9);
        // From 275, 275 the walk takes six steps of 10 across and 5 down, ending at 335, 305.
        assertEquals("six steps down-right", 335, gc.bkMapX);
        assertEquals(305, gc.bkMapY);
        assertEquals(33, gc.bkTileX);
        assertEquals(30, gc.bkTileY);
        Phone.waitFrames(2);
        // The view shifts across by the same 60 pixels as the hero.
        assertEquals("the map scrolls with him", mapX + 60, gc.nMapPosSX);
        assertTrue(gc.nMapPosSY > mapY);
        Phone.walk(Phone.KEY_1);
        assertEquals(275, gc.bkMapX);
        assertEquals(275, gc.bkMapY);
        Phone.walk(Phone.KEY_3);
        assertEquals(335, gc.bkMapX);
        assertEquals(245, gc.bkMapY);
        Phone.walk(Phone.KEY_7);
        assertEquals(275, gc.bkMapX);
        assertEquals(275, gc.bkMapY);
        // KEY_6 leaves him at 275, since only the diagonals walk in this layout.
        Phone.press(Phone.KEY_6);
        Phone.waitFrames(3);
        assertEquals("2, 4, 6, 8 do not walk in layout A", 275, gc.bkMapX);
    }

    @Test
    public void keyLayoutBWalksWith2468AndTheOtherUILayoutDraws() {
        final BlackKnightCanvas gc = Phone.toTitle(true);
        Phone.title(2);
        // KEY_8 and KEY_6 set UI layout B, the next KEY_8 and KEY_6 set key layout B, and KEY_5
        // returns to the title.
        Phone.press(Phone.KEY_8, Phone.KEY_6, Phone.KEY_8, Phone.KEY_6, Phone.KEY_5);
        assertEquals("UI B", 1, gc.option[1]);
        assertEquals("keys B", 1, gc.option[2]);
        Phone.title(0);
        Phone.waitUntil("play", () -> gc.subMode == 201);
        Phone.quiet(-1);
        Phone.walk(Phone.KEY_6);
        assertEquals(335, gc.bkMapX);
        assertEquals(305, gc.bkMapY);
        Phone.walk(Phone.KEY_4);
        assertEquals(275, gc.bkMapX);
        Phone.walk(Phone.KEY_2);
        assertEquals(245, gc.bkMapY);
        Phone.walk(Phone.KEY_8);
        assertEquals(275, gc.bkMapY);
        Phone.press(Phone.KEY_9);
        Phone.waitFrames(3);
        assertEquals("1, 3, 7, 9 do not walk in layout B", 275, gc.bkMapX);
        Phone.waitFrames(5);
    }

    @Test
    public void aTileThatBlocksStopsHim() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        // Tile 10 is placed at column 29, row 28. The first step reaches 285, 280, still inside
        // tile 28, 28, and the next step would enter the blocked tile.
        Phone.set(() -> gc.pCurMap[28 * 60 + 29] = 10);
        Phone.walk(Phone.KEY_9);
        assertEquals("one step, then the blocking tile at 29, 28", 285, gc.bkMapX);
        assertEquals(280, gc.bkMapY);
    }

    @Test
    public void theEdgeOfTheMapStopsHimAndTheViewStaysOnTheMap() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.toStage(1, 3, 30);
        Phone.quiet(-1);
        // Starting at 35, 305, the walk ends at 20, 300, and the view's left edge stays at 0.
        Phone.placeHero(35, 305, 1);
        Phone.walk(Phone.KEY_1);
        assertEquals(20, gc.bkMapX);
        assertEquals("a step that would leave the map is not taken", 300, gc.bkMapY);
        Phone.waitFrames(2);
        assertEquals(0, gc.nMapPosSX);
    }

    @Test
    public void deviasTilesAndThePlazasDiamondBlockToo() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.toStage(1, 27, 27);
        Phone.quiet(-1);
        // Tile 22 sits on the diagonal from 27, 27. He walks past it in stage 1, but in stage 3 he
        // stays at 275.
        Phone.set(() -> gc.pCurMap[28 * 60 + 28] = 22);
        Phone.walk(Phone.KEY_9);
        assertEquals("tile 22 is ground in the first stages", 335, gc.bkMapX);
        Phone.toStage(3, 27, 27);
        Phone.quiet(-1);
        Phone.set(() -> gc.pCurMap[28 * 60 + 28] = 22);
        Phone.walk(Phone.KEY_9);
        assertEquals("and blocks from Devias on", 275, gc.bkMapX);
        // In stage 6 from tile 30, 14, KEY_3 stops him at 325, 135 against the top corner of the
        // plaza's diamond.
        Phone.toStage(6, 30, 14);
        Phone.quiet(-1);
        Phone.walk(Phone.KEY_3);
        assertEquals("the diamond's top corner stops him", 325, gc.bkMapX);
        assertEquals(135, gc.bkMapY);
    }
}
