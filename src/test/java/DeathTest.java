/*
 * Lets the hero die on stage 1 and checks that he wakes in town at tile (27, 27) in play mode 201,
 * with full HP and his 60 EXP gone.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DeathTest {
    @Test
    public void atZeroHpTheHeroWakesInTownAndLosesExp() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.toStage(1, 30, 30);
        Phone.set(() -> {
            gc.bkCurEXP = 60;
            gc.bkCurHP = 1;
        });
        // At 1 HP, a monster set just below him with seeded dice makes its first bite fatal;
        // bkActState 5 marks him down.
        Phone.besideHero(0);
        Phone.waitUntil("down", () -> gc.bkActState == 5);
        Phone.waitUntil("home", () -> gc.nCurStage == 0);
        assertEquals(27, gc.bkTileX);
        assertEquals(27, gc.bkTileY);
        assertEquals("EXP is lost", 0, gc.bkCurEXP);
        assertEquals(gc.bkMaxHP, gc.bkCurHP);
        assertEquals(201, gc.subMode);
        Phone.waitFrames(5);
    }
}
