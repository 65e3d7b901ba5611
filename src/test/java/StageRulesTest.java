/*
 * Runs three checks in name order on one game. A wire fired under the blocks breaks the whole row
 * for points, the first pop drops the double wire, and crossing the score threshold adds a life.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageRulesTest extends PangHarness {
    @Test
    public void a_aWireBreaksTheBlocksAboveForPoints() {
        toTitle();
        startStage();
        while (entities[0][1] < 117) {
            hold(RIGHT, 1);
        }
        int score = counters[10];
        hold(FIRE, 1);
        // mapData rows are 30 cells wide, so 12 * 30 + 20 is row 12, column 20; the asserts expect
        // each broken cell to read 7.
        waitFor("the blocks to break", () -> GameCanvas.mapData[12 * 30 + 20] == 7, 3000);
        for (int column = 20; column < 24; column++) {
            assertEquals("the whole row of blocks", 7, GameCanvas.mapData[12 * 30 + column]);
        }
        assertTrue(counters[10] - score >= 500);
    }

    @Test
    public void b_theFirstPopDropsTheDoubleWire() {
        playUntil("an item drops", () -> nearest(23, 23) >= 0, 1000);
        playUntil("it is picked up", () -> nearest(23, 23) < 0, 1000);
        assertEquals("the double wire", 1, state[23]);
        assertEquals("two wires at once", 2, state[25]);
    }

    @Test
    public void c_passingTheScoreThresholdGivesALife() {
        int lives = state[21];
        // Any pop lifts the score above 19990, and the test expects that pop to pass the
        // threshold, after which the next one is 100000.
        counters[10] = 19990;
        playUntil("a balloon pops", () -> counters[10] > 19990, 1000);
        assertEquals(lives + 1, state[21]);
        assertEquals("the next threshold", 100000, counters[12]);
    }
}
