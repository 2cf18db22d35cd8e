import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class NewGameTest {
    @Test
    public void newGameLoadsTheTownWithItsMonstersAndAFreshHero() {
        BlackKnightCanvas gc = Phone.newGame();
        assertEquals(0, gc.nCurStage);
        assertEquals(1, gc.bkCurLV);
        assertEquals(1000, gc.bkMoney);
        assertEquals(27, gc.bkTileX);
        assertEquals(27, gc.bkTileY);
        for (int i = 0; i < 25; i++) assertNotNull(gc.mons[i]);
        Phone.waitFrames(20);
        System.out.println("w=" + gc.WIDTH + " h=" + gc.HEIGHT + " hp=" + gc.bkCurHP + "/" + gc.bkMaxHP + " sp=" + gc.bkCurSP + " atk=" + gc.bkMinATK + "-" + gc.bkMaxATK + " def=" + gc.bkCurDEF + " delay=" + gc.thrdDelay);
    }
}
