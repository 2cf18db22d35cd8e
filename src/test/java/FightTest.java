/*
 * Plays fights through the key helpers: walking to a monster and beating it, chaining combo blows,
 * casting a weapon skill, wearing a stronger sword, being bitten, levelling up, monsters turning
 * back at the town edge, and critical damage. Each test starts a new game. It silences or places
 * monsters with the game thread's helpers so that only the keys it presses and the dice it seeds
 * decide the outcome. Assertions read the canvas's fields once the press has been handled on the
 * game thread.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FightTest {
    @Test
    public void theHeroWalksToASpawnAndKillsItsMonsterWhichStandsAgainLater() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(0);
        final Monster m = gc.mons[0];
        // With 40 HP the spider takes several blows, so the loop below has real work to do.
        Phone.set(() -> m.nHP = 40);
        assertEquals("a spider's spawn", 60, m.mapX);
        assertEquals(240, m.mapY);
        // Facing 32 goes with the down-left key 7, as PortalTest's step table shows.
        Phone.placeHero(126, 204, 32);
        Phone.walk(Phone.KEY_7);
        // Each down-left step moves the hero by (-10, +5). Six steps take (126, 204) to (66, 234),
        // which is 6 left and 6 up of the spider at (60, 240).
        assertEquals("six steps down-left, facing the spider", 66, gc.bkMapX);
        assertEquals(234, gc.bkMapY);
        int blows = 0;
        // The loop runs at most 20 blows: the check reads the count before raising it, so it stops
        // after the count has passed 0 to 19.
        while (m.actState != Monster.ACT_SLEEP && blows++ < 20) {
            // Puts the spider back on its spawn before each blow, wherever it went since the last
            // one. The state test runs on the game thread, so a dying or sleeping spider is left
            // where it lies.
            Phone.set(() -> {
                if (m.actState != Monster.ACT_DIE && m.actState != Monster.ACT_SLEEP) {
                    m.mapX = 60;
                    m.mapY = 240;
                }
            });
            Phone.press(Phone.KEY_5);
            // bkActState 1 is the hero standing again, so this waits out the blow. The two frames
            // after it let the spider's state settle before the loop checks it.
            Phone.waitUntil("the blow", () -> gc.bkActState == 1);
            Phone.waitFrames(2);
        }
        assertEquals("asleep", Monster.ACT_SLEEP, m.actState);
        // 96 is the same EXP that takes 90 to 186 in the level test below.
        assertEquals("a spider's EXP", 96, gc.bkCurEXP);
        Phone.waitUntil("stands again", () -> m.actState != Monster.ACT_SLEEP);
        // It was set to 40 HP, yet it stands again at its type's full HP, TMaxHP[0].
        assertEquals("at full HP", Monster.TMaxHP[0], m.nHP);
        assertEquals("on its spawn tile", 60, m.mapX);
        assertEquals(240, m.mapY);
    }

    @Test
    public void pressingAgainDuringABlowChainsTheCombo() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        int highest = -1;
        // The loop stops as soon as combo index 2 is seen, and after 30 presses at most. Each
        // reading is taken on the game thread after that press has been handled.
        for (int i = 0; i < 30 && highest < 2; i++) {
            Phone.press(Phone.KEY_5);
            highest = Math.max(highest, Phone.onGame(() -> gc.bkAtkType));
        }
        assertEquals("blows 0, 1 and 2 of the combo", 2, highest);
    }

    @Test
    public void poundCastsTheWeaponsSkillAndDrinksAnSpPotionWhenShort() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        Phone.press(Phone.POUND);
        assertEquals("a plain sword has no skill", -1, gc.bkAtkType);
        // Slot 12 holds the worn sword, as NewGameTest shows; its index 4 selects the skill that #
        // casts.
        Phone.set(() -> gc.bkHaveItm[12][4] = BlackKnightCanvas.OPT1_SPIN);
        Phone.press(Phone.POUND);
        assertEquals("spin", 10, gc.bkAtkType);
        // A new hero starts at full SP; 18 + 12 puts that at 30.
        assertEquals("spin costs 12 SP", 18, gc.bkCurSP);
        Phone.waitUntil("the spin ends", () -> gc.bkAtkType == -1);
        Phone.set(() -> gc.bkHaveItm[12][4] = BlackKnightCanvas.OPT1_FIRE);
        Phone.press(Phone.POUND);
        assertEquals("fire", 11, gc.bkAtkType);
        // Fire needs 22 and only 18 are left. One of the 5 starting SP potions is drunk, and the
        // result 26 is 30 less the 4 SP that were short.
        assertEquals("an SP potion is drunk", 4, gc.bkHaveItm[1][1]);
        assertEquals("full SP, less the 4 short of the 22 that fire costs", 26, gc.bkCurSP);
        Phone.waitUntil("the fire ends", () -> gc.bkAtkType == -1);
        Phone.set(() -> {
            gc.bkCurSP = 5;
            // Empties bag slot 1, where the SP potions were, and sets bkItmSP[0] to -1, so no
            // potion can cover the shortfall.
            for (int i = 0; i < 6; i++) gc.bkHaveItm[1][i] = -1;
            gc.bkItmSP[0] = -1;
        });
        Phone.press(Phone.POUND);
        assertEquals("short of SP with no potion: no skill", -1, gc.bkAtkType);
        assertEquals(5, gc.bkCurSP);
        Phone.press(Phone.KEY_5);
        assertEquals("and 5 still attacks", 0, gc.bkAtkType);
    }

    @Test
    public void theWornWeaponsAttackRangeCountsInTheHerosAttack() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.quiet(-1);
        final int min = gc.bkMinATK, max = gc.bkMaxATK;
        // Bag slot 2 gets a sword, item 8. Its packed stats are left as they stand; the
        // assertion's message reads them as 7-10.
        Phone.set(() -> gc.bkHaveItm[2] = new int[] {8, 0, 1638420, 458762, 0, 0});
        Phone.menu(0);
        // From the first bag slot, two 6s reach slot 2 and 5 opens its choices. After two frames,
        // the next 5 wears it.
        Phone.press(Phone.KEY_6, Phone.KEY_6, Phone.KEY_5);
        Phone.waitFrames(2);
        Phone.press(Phone.KEY_5);
        // Attack 7-10 in place of 4-6 raises the minimum by 7 - 4 = 3 and the maximum by 10 - 6 =
        // 4.
        assertEquals("a sword of 7-10 worn in place of 4-6", min + 3, gc.bkMinATK);
        assertEquals(max + 4, gc.bkMaxATK);
    }

    @Test
    public void aMonsterNearbyAttacksTheHero() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.besideHero(0);
        // With its dice seeded, the monster placed below the hero attacks on its next look. Any HP
        // under the maximum shows that the bite landed.
        Phone.waitUntil("a bite", () -> gc.bkCurHP < gc.bkMaxHP);
    }

    @Test
    public void enoughExpRaisesTheLevelWithFivePointsAndFullHpSp() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.set(() -> {
            // 90 + 96 from the kill = 186. Level 1 needs 100, so the hero reaches level 2 with 86
            // left over and 5 points, and the next threshold becomes 225.
            gc.bkCurEXP = 90;
            gc.bkCurHP = 10;
        });
        Phone.kill(0);
        assertEquals(2, gc.bkCurLV);
        assertEquals("186 less the 100 that level 1 needs", 86, gc.bkCurEXP);
        assertEquals(5, gc.bkCurPNT);
        assertEquals(225, gc.bkMaxEXP);
        assertEquals(gc.bkMaxHP, gc.bkCurHP);
        assertEquals(gc.bkMaxSP, gc.bkCurSP);
        assertTrue("level 2 has more HP", gc.bkMaxHP > 80);
    }

    @Test
    public void monstersTurnBackAtTheTownsEdge() {
        final BlackKnightCanvas gc = Phone.newGame();
        final Monster m = gc.mons[0];
        // Right into its left edge, and down into its top edge (the step that reaches row 20).
        for (final int[] start : new int[][] {{190, 270, Monster.DIR_RIGHT}, {250, 197, Monster.DIR_DOWN}}) {
            // Each run holds monster 0 and reseeds the dice to 0, so both runs start from the same
            // rolls.
            Phone.quiet(0);
            Phone.seed(0);
            Phone.set(() -> {
                m.mapX = start[0];
                m.mapY = start[1];
                // Tiles are 10 pixels. (190, 270) is tile (19, 27), one step left of column 20.
                // (250, 197) is tile (25, 19), just above row 20.
                m.tileX = m.mapX / 10;
                m.tileY = m.mapY / 10;
                m.mCnt = 0;
                m.setState(Monster.ACT_MOVE);
                m.dir = start[2];
                // mCnt 0 and an actCnt of 2^30 keep it in ACT_MOVE in the given direction until
                // the town's edge turns it.
                m.actCnt = 1 << 30;
            });
            for (int i = 0; i < 30; i++) {
                Phone.waitFrames(1);
                // The town spans tile columns 20 to 31 and rows 20 to 32; for 30 frames the
                // monster never stands inside them.
                assertTrue("outside the town", m.tileX < 20 || m.tileX > 31 || m.tileY < 20 || m.tileY > 32);
            }
            // Ending left of column 19 or above row 19 shows that it turned round and walked off.
            assertTrue("it walked away", m.tileX < 19 || m.tileY < 19);
        }
    }

    @Test
    public void aCriticalBlowDoublesTheDamageWithTheBoostItemAndTheSkillAndShowsAsCritical() {
        final BlackKnightCanvas gc = Phone.newGame();
        Phone.set(() -> {
            gc.bkHaveItm[12][4] = BlackKnightCanvas.OPT1_SPIN;
            gc.bkHaveItm[12][5] = 100 << 16 | 1;
            gc.bkHaveItm[14] = new int[] {5, 1, 255, 0, 0, 0};
        });
        // Damage is bounded by doubling for the critical blow and then adding 30%; integer
        // division comes last. For a bkMaxATK of 10 that is 10 * 2 * 13 / 10 = 26, and the spin
        // raises it to 26 * 25 / 10 = 65.
        final int max = gc.bkMaxATK * 2 * 13 / 10;
        // A blow with the boost item adds 30%, the spin 150% on top.
        for (final int[] hit : new int[][] {{Phone.KEY_5, max}, {Phone.POUND, max * 25 / 10}}) {
            // Each blow gets a fresh 30000-HP target, so 30000 minus what remains is that blow's
            // damage alone.
            final Monster m = Phone.target(0, 30000);
            Phone.press(hit[0]);
            Phone.waitUntil("the blow", () -> m.nHP < 30000);
            assertTrue("damage " + (30000 - m.nHP) + " up to " + hit[1], 30000 - m.nHP <= hit[1]);
            // Bit 21 of effectDamage is what the test reads as the critical mark.
            assertTrue("critical", (m.effectDamage & 1 << 21) != 0);
            Phone.waitUntil("the hero stands", () -> gc.bkActState == 1);
        }
    }
}
