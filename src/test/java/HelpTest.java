/*
 * Opens help from the title, where two lefts from item 0 wrap to 4 and then reach 3. It checks the
 * menu's two entries: the instructions scroll by line, and the item pages wrap at both ends.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpTest extends PangHarness {
    @Test
    public void theInstructionsScrollAndTheItemPagesTurnBothWays() {
        toTitle();
        press(LEFT);
        press(LEFT);
        press(FIRE);
        waitFor("the help menu", () -> state[11] == 3 && state[12] == 1, 3000);
        // With only two entries, up from entry 0 wraps to 1 and down wraps back to 0.
        press(UP);
        assertEquals("up from the first entry wraps to the second", 1, state[15]);
        press(DOWN);
        assertEquals(0, state[15]);

        press(FIRE);
        assertEquals("the instructions", 1, state[13]);
        // Two downs move the scroll line past zero, so the test can check that one up moves it
        // back exactly one line.
        press(DOWN);
        press(DOWN);
        assertTrue("the instructions scroll down", game.scrollLine > 0);
        int scrolled = game.scrollLine;
        press(UP);
        assertEquals(scrolled - 1, game.scrollLine);
        press(SOFT_LEFT);
        assertEquals("back to the help menu", 0, state[13]);

        press(DOWN);
        press(FIRE);
        assertEquals("the item pages", 2, state[13]);
        assertEquals(0, state[15]);
        press(LEFT);
        assertEquals("left from page 1 wraps to page 7", 6, state[15]);
        press(RIGHT);
        assertEquals("right from page 7 wraps to page 1", 0, state[15]);
        // Fire also turns the page forward, here from index 0 to 1.
        press(FIRE);
        assertEquals(1, state[15]);

        press(SOFT_LEFT);
        assertEquals(0, state[13]);
        assertEquals("the help menu keeps the entry", 1, state[15]);
        press(SOFT_LEFT);
        waitFor("the title", () -> state[11] == 2, 3000);
    }
}
