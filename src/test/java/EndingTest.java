/*
 * Boots with a saved high score and stage index 49 reachable, walks the map to that stage and
 * clears it. It then checks that the ending returns to the title without lowering the high score.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EndingTest extends PangHarness {
    @Test
    public void clearingTheLastStageShowsTheEndingAndFireLeavesIt() throws Exception {
        bootWith(0, 0, 999999, 49);
        toTitle();
        press(FIRE);
        waitFor("the map", () -> state[11] == 6 && state[12] == 1, 3000);
        // Sixteen steps left and one up land on stage index 49, as the next assert checks.
        for (int city = 0; city < 16; city++) {
            step(LEFT);
        }
        step(UP);
        assertEquals(49, state[18]);
        press(FIRE);
        waitFor("the last stage", () -> state[11] == 7 && state[13] == 2, 10000);
        playUntil("the last stage is cleared", () -> state[13] == 3, 5000);
        assertEquals(50, state[18]);
        frames(2);
        press(FIRE);
        waitFor("the ending", () -> state[11] == 8, 5000);
        frames(20);
        press(FIRE);
        waitFor("the title", () -> state[11] == 2, 5000);
        assertEquals("a lower score leaves the high score", 999999, counters[11]);
    }
}
