/*
 * Starts a Panic run from the title's second item, clears its first stage, then quits with the
 * left soft key and answers the continue question. It checks that score, lives and the next stage
 * carry over, and that the high score stays equal to the score.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PanicModeTest extends PangHarness {
    @Test
    public void anInterruptedRunIsSavedAndContinues() {
        toTitle();
        press(RIGHT);
        press(FIRE);
        waitFor("the first stage", () -> state[11] == 7 && state[13] == 2, 10000);
        assertEquals(1, state[14]);
        assertEquals(0, state[18]);
        playUntil("the stage is cleared", () -> state[13] == 3, 3000);
        // Read right after the clear, before any later pop could change them.
        int score = counters[10];
        int lives = state[21];
        assertTrue(score > 0);
        assertEquals("the high score follows the score", score, counters[11]);

        frames(2);
        press(SOFT_LEFT);
        waitFor("the continue question", () -> state[11] == 2 && state[12] == 1, 5000);
        assertEquals(1, state[13]);
        assertEquals("continue", 1, state[16]);
        assertEquals(score, counters[11]);
        // The question opens on continue; left moves to new game and right moves back, so the next
        // fire continues.
        press(LEFT);
        assertEquals("new game", 0, state[16]);
        press(RIGHT);
        press(FIRE);
        waitFor("the map", () -> state[11] == 6, 3000);
        assertEquals(1, state[18]);
        assertEquals(score, counters[10]);
        assertEquals(lives, state[21]);
        press(FIRE);
        waitFor("the second stage", () -> state[11] == 7 && state[13] == 2, 10000);
        assertEquals(1, state[18]);
        assertEquals(score, counters[10]);
    }
}
