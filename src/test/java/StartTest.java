import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void startsThroughLogosIntroAndPrologToTheTitleMenu() {
        BlackKnightCanvas gc = Phone.toTitle(true);
        assertEquals(104, gc.subMode);
        Phone.waitFrames(10);
    }
}
