import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README's start command does with a
 * window, and plays it with the phone's keys. Key codes are MIDP's: digits 48-57, '*' 42, '#' 35,
 * the soft keys -6 and -7, clear -8.
 */
class Phone {
    static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54,
            KEY_7 = 55, KEY_8 = 56, KEY_9 = 57, STAR = 42, POUND = 35, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    static BlackKnightCanvas gc;

    /** Starts the MIDlet anew; with wipe, on empty record stores, else on what the last run kept. */
    static BlackKnightCanvas start(boolean wipe) {
        if (MIDletBridge.getMicroEmulator() == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BlackKnight"});
        } else {
            if (MIDletBridge.getCurrentMIDlet() == BlackKnight._this) {
                // One JVM runs every test: the running MIDlet's loop ends before the next starts its own.
                BlackKnightCanvas.bThreadPaused = true;
                sync();
            }
            for (String name : wipe ? new String[] {"BlackKnight", "BlackKnightOpt"} : new String[0]) {
                try {
                    RecordStore.deleteRecordStore(name);
                } catch (Exception e) {
                }
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        gc = BlackKnight.gc;
        waitFrames(2);
        return gc;
    }

    /** Presses and releases each key, and waits until the game has handled it. */
    static void press(int... keys) {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            sync();
        }
    }

    /** Runs on the game's event thread, after all that is queued there, and returns the result. */
    static <T> T onGame(final Callable<T> job) {
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        BlackKnight.dis.callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = job.call();
                } catch (Exception e) {
                    result[0] = e;
                }
                done.countDown();
            }
        });
        try {
            assertTrue("the game thread answers", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (result[0] instanceof Exception) throw new RuntimeException((Exception) result[0]);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** Runs a change of the game's state on its own thread. */
    static void set(final Runnable change) {
        onGame(new Callable<Object>() {
            public Object call() {
                change.run();
                return null;
            }
        });
    }

    static void sync() {
        set(new Runnable() {
            public void run() {
            }
        });
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting: " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the canvas has drawn n more frames. */
    static void waitFrames(int n) {
        final int target = gc.nFrame + n;
        waitUntil("frame " + target, () -> gc.nFrame >= target);
    }

    /** From a fresh start, a key on each logo, to the intro's "press 5". */
    static BlackKnightCanvas toIntro(boolean wipe) {
        start(wipe);
        press(KEY_5);
        waitUntil("second logo", () -> gc.subMode == 101);
        press(KEY_5);
        waitUntil("intro", () -> gc.subMode == 102);
        return gc;
    }

    /** From a fresh start through the logos, the intro and the prolog to the title menu. */
    static BlackKnightCanvas toTitle(boolean wipe) {
        toIntro(wipe);
        waitUntil("intro", () -> gc.seq >= 6);
        press(KEY_5);
        waitUntil("prolog", () -> gc.subMode == 103);
        press(KEY_5);
        waitUntil("title menu", () -> gc.subMode == 104 && gc.seq >= 5);
        return gc;
    }

    /**
     * Walks one press of a direction key: a press that only turns the hero is followed by one that
     * walks. Returns when he stands again.
     */
    static void walk(int key) {
        final int x = gc.bkMapX, y = gc.bkMapY;
        press(key);
        waitFrames(2);
        if (gc.bkMapX == x && gc.bkMapY == y) press(key);
        waitUntil("the hero stands", () -> gc.bkActState == 1);
    }

    /** Sets the hero's map position (pixels, 10 a tile) and facing on the game thread. */
    static void placeHero(final int x, final int y, final int dir) {
        set(() -> {
            gc.bkMapX = x;
            gc.bkMapY = y;
            gc.bkTileX = x / 10;
            gc.bkTileY = y / 10;
            gc.bkDir = dir;
        });
    }

    /**
     * Puts every monster but the one kept (-1 for none) to sleep for good, and holds the kept one
     * still, so that only what the test does throws the canvas's dice.
     */
    static void quiet(final int keep) {
        set(() -> {
            for (int i = 0; i < 25; i++) {
                gc.mons[i].actState = i == keep ? Monster.ACT_STOP : Monster.ACT_SLEEP;
                gc.mons[i].actCnt = 1 << 30;
            }
        });
    }

    /** Brings monster i, held still with the given HP, to the point the hero's next blow strikes. */
    static Monster target(final int i, final int hp) {
        quiet(i);
        final Monster m = gc.mons[i];
        set(() -> {
            gc.bkDir = 16;
            m.nHP = hp;
            m.mapX = gc.bkMapX + 6;
            m.mapY = gc.bkMapY + 12;
            m.tileX = m.mapX / 10;
            m.tileY = m.mapY / 10;
        });
        waitFrames(2);
        return m;
    }

    /**
     * Sets monster i, the others asleep, just below the hero, where its next look makes it attack
     * (the dice are seeded so that it does not wander off first).
     */
    static Monster besideHero(int i) {
        quiet(i);
        final Monster m = gc.mons[i];
        set(() -> {
            m.mapX = gc.bkMapX;
            m.mapY = gc.bkMapY + 10;
            m.tileX = gc.bkTileX;
            m.tileY = gc.bkTileY + 1;
            m.actCnt = 1;
            gc.ran.setSeed(0);
        });
        return m;
    }

    /** Kills monster i with one blow of 5 and returns it asleep. */
    static Monster kill(int i) {
        final Monster m = target(i, 1);
        press(KEY_5);
        waitUntil("asleep", () -> m.actState == Monster.ACT_SLEEP);
        return m;
    }

    /** Seeds the canvas's dice on the game thread. */
    static void seed(final long seed) {
        set(() -> gc.ran.setSeed(seed));
    }

    /** Opens the game menu with the left soft key and picks entry i with 8s and 5. */
    static void menu(int entry) {
        press(SOFT_LEFT);
        for (int i = 0; i < entry; i++) press(KEY_8);
        press(KEY_5);
    }

    /** On the title menu, moves from the entry shown to the given one and chooses it. */
    static void title(int entry) {
        waitUntil("title menu", () -> gc.subMode == 104 && gc.seq >= 5);
        while (gc.menuSelect != entry) press(KEY_8);
        press(KEY_5);
    }

    /** Takes the hero to tile (tx, ty) of a stage, as a portal does. */
    static void toStage(final int stage, final int tx, final int ty) {
        set(() -> {
            gc.bkTileX = tx;
            gc.bkTileY = ty;
            gc.initGame();
            gc.initMapData(stage);
            gc.setPlay();
        });
        waitFrames(2);
    }

    /**
     * In town, walks into the place of NPC 0 (shop), 1 (union) or 2 (trade) and presses 5 there:
     * six steps up-left, down-right or down-left from a spot just outside it.
     */
    static void talkTo(int npc) {
        int[][] from = {{325, 255, 1, KEY_1}, {305, 260, 16, KEY_9}, {275, 250, 32, KEY_7}};
        placeHero(from[npc][0], from[npc][1], from[npc][2]);
        walk(from[npc][3]);
        assertTrue("at NPC " + npc, gc.nTrigger == npc);
        press(KEY_5);
    }

    /** A new game from the title, played from the first frame of the field. */
    static BlackKnightCanvas newGame() {
        toTitle(true);
        title(0);
        waitUntil("stage banner", () -> gc.subMode == 200);
        waitUntil("play", () -> gc.subMode == 201);
        return gc;
    }
}
