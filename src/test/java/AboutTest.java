/*
 * Checks the MIDlet-Version property, then moves left from the title's first item to about, opens
 * it with fire and leaves with the left soft key.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class AboutTest extends PangHarness {
    @Test
    public void aboutShowsTheSuiteVersionAndTheSoftKeyGoesBack() {
        assertEquals("1.0.0", MIDletBridge.getCurrentMIDlet().getAppProperty("MIDlet-Version"));
        toTitle();
        press(LEFT);
        press(FIRE);
        waitFor("the about screen", () -> state[11] == 4 && state[12] == 1, 3000);
        frames(2);
        press(SOFT_LEFT);
        waitFor("the title", () -> state[11] == 2, 3000);
    }
}
