/*
 * Starts the first Tour stage and drives the player by hand: it walks left to x 62, climbs, comes
 * back down and fires one wire. Then playUntil pops the medium balloon into two small ones.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StagePlayTest extends PangHarness {
    /**
     * Counts entity slots 1 to 54 of the given type, skipping slot 0, which the asserts below use
     * for the player's position.
     */
    static int count(int type) {
        int n = 0;
        for (int i = 1; i < 55; i++) {
            if (entities[i][0] == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void thePlayerWalksClimbsAndShootsAndAShotSplitsTheBalloon() throws Exception {
        toTitle();
        startStage();
        assertEquals("one medium balloon", 3, entities[nearest(1, 16)][0]);
        assertEquals(90, entities[0][1]);
        assertEquals(120, entities[0][2]);

        hold(LEFT, 3);
        assertTrue("walks left", entities[0][1] < 90);
        // Single-frame steps stop at or just past x 62, where up puts the player on the ladder.
        while (entities[0][1] > 62) {
            hold(LEFT, 1);
        }
        hold(UP, 3);
        assertEquals("on the ladder", 2, state[27]);
        assertTrue("climbs", entities[0][2] < 120);
        hold(DOWN, 6);
        assertEquals("back on the floor", 120, entities[0][2]);

        hold(FIRE, 1);
        assertEquals("a wire is out", 1, count(18));
        assertEquals(1, state[24]);
        playUntil("the balloon splits", () -> count(3) + count(4) == 0, 600);
        assertEquals("two small balloons", 1, count(5) + count(7));
        assertEquals(1, count(6) + count(8));
        assertTrue(counters[10] >= 100);
    }
}
