/*
 * Walks the hero through each town and field portal and checks where he lands. Each TPortalData
 * entry takes four ints: x, y, the target tile packed as x in the high 16 bits and y in the low
 * 16, and the target stage in the low 16 bits. stepOnto picks a diagonal approach that stays on
 * the map and walks it. Plaza portals are skipped, since they open only once an hour.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PortalTest {
    /** The four diagonal steps: x, y, facing and the key that walks it in layout A. */
    static final int[][] STEPS = {{-10, -5, 1, Phone.KEY_1}, {10, -5, 2, Phone.KEY_3}, {10, 5, 16, Phone.KEY_9}, {-10, 5, 32, Phone.KEY_7}};

    /** Puts the hero two steps from portal i of the stage, facing it, and walks. */
    static void stepOnto(BlackKnightCanvas gc, int stage, int i) {
        // The hero's y is 10 below the portal's listed y.
        int x = BlackKnightCanvas.TPortalData[stage][i], y = BlackKnightCanvas.TPortalData[stage][i + 1] + 10;
        for (int[] step : STEPS) {
            // The start is two steps back along the chosen direction; its x and y, and the x of
            // the middle step, must lie between 20 and 580.
            int sx = x - 2 * step[0], sy = y - 2 * step[1];
            if (sx >= 20 && sx <= 580 && sy >= 20 && sy <= 580 && x - step[0] <= 580 && x - step[0] >= 20) {
                Phone.placeHero(sx, sy, step[2]);
                Phone.waitFrames(2);
                Phone.walk(step[3]);
                return;
            }
        }
    }

    @Test
    public void eachPortalLeadsToItsLinkedStageWithThePlaceName() {
        final BlackKnightCanvas gc = Phone.newGame();
        for (int stage = 0; stage < 6; stage++) {
            for (int i = 0; i < BlackKnightCanvas.TPortalData[stage].length; i += 4) {
                final int target = BlackKnightCanvas.TPortalData[stage][i + 3] & 0xffff;
                // Stage 6 is the plaza, which PlazaTest covers.
                if (target == 6) continue;
                int tile = BlackKnightCanvas.TPortalData[stage][i + 2];
                Phone.toStage(stage, 30, 30);
                Phone.quiet(-1);
                stepOnto(gc, stage, i);
                Phone.waitUntil("stage " + stage + " to " + target, () -> gc.nCurStage == target);
                assertEquals(tile >> 16, gc.bkTileX);
                assertEquals(tile & 0xffff, gc.bkTileY);
                // gmState 101 is the place-name transition, and -1 marks its end.
                assertEquals("the place-name transition", 101, gc.gmState);
                Phone.waitUntil("the transition ends", () -> gc.gmState == -1);
                assertEquals(201, gc.subMode);
            }
        }
    }
}
