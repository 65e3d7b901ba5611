/*
 * Cycles the title's five items both ways, then opens Tour, help and about, returning with the
 * left soft key each time. It then toggles the sound and starts a Panic run at stage index 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TitleMenuTest extends PangHarness {
    // the title item state[14]: 0 Tour mode, 1 Panic mode, 2 sound, 3 help, 4 about
    static void select(int item) {
        // At most five rights, one full turn, so an unreachable item fails the assert instead of
        // looping forever.
        for (int i = 0; i < 5 && state[14] != item; i++) {
            press(RIGHT);
        }
        assertEquals(item, state[14]);
    }

    @Test
    public void leftAndRightCycleTheItemsAndFireOpensEach() {
        toTitle();
        press(LEFT);
        assertEquals("left from the first item wraps to the last", 4, state[14]);
        press(RIGHT);
        assertEquals("right from the last item wraps to the first", 0, state[14]);
        press(RIGHT);
        press(RIGHT);
        press(LEFT);
        assertEquals(1, state[14]);

        // Each pair holds a title item and the state[11] screen value that item opens.
        int[][] opens = {{0, 6}, {3, 3}, {4, 4}};
        for (int[] item : opens) {
            select(item[0]);
            press(FIRE);
            waitFor("screen " + item[1], () -> state[11] == item[1], 3000);
            press(SOFT_LEFT);
            waitFor("the title again", () -> state[11] == 2, 3000);
            assertEquals("the title keeps the item chosen", item[0], state[14]);
        }

        select(2);
        press(FIRE);
        assertEquals("the sound item toggles the sound", 0, state[8]);

        select(1);
        press(FIRE);
        waitFor("the first stage of a Panic run", () -> state[11] == 7, 5000);
        assertEquals(0, state[18]);
    }
}
