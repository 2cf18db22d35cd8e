/*
 * Checks that sound effects reach the tone player and that turning sound off in the in-game
 * options silences them. The priority is set to 99 as a marker: a missed blow replaces it with 3
 * and records ATTACK as the sound index, while with the sound off it stays 99 through the whole
 * blow.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoundTest {
    @Test
    public void effectsPlayThroughTheTonePlayerAndNothingWhileSoundIsOff() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        Phone.set(() -> gc.sndPlayer.curPriority = 99);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("the blow", () -> gc.sndPlayer.curPriority != 99);
        assertEquals("a missed blow", NokiaSound.ATTACK, gc.sndPlayer.curSndIdx);
        assertEquals(3, gc.sndPlayer.curPriority);

        Phone.menu(4);
        // These keys in the in-game options end with the sound switched off, so option[0] becomes
        // 0.
        Phone.press(Phone.KEY_8, Phone.KEY_5, Phone.KEY_6, Phone.KEY_5, Phone.SOFT_LEFT);
        assertEquals(0, gc.option[0]);
        Phone.set(() -> gc.sndPlayer.curPriority = 99);
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("the blow", () -> gc.bkAtkType == 0);
        Phone.waitUntil("the blow ends", () -> gc.bkAtkType == -1);
        assertEquals("silent", 99, gc.sndPlayer.curPriority);
    }
}
