import java.io.File;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Starts Pang in MicroEmulator's headless host (one MIDlet a JVM: every test class is forked)
// and plays it through the canvas's key events, reading GameCanvas's public static state.
public abstract class PangHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas game;
    static byte[] state;

    @BeforeClass
    public static void startMidlet() throws Exception {
        String manifest = new File("target/classes/META-INF/MANIFEST.MF").getAbsolutePath();
        Headless.main(new String[] {"--propertiesjad", manifest, "--usesystemclassloader", "Pang"});
        state = GameCanvas.state;
        waitFor("the language menu", () -> state[11] == 12, 10000);
        game = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // waits for n more frames of the game loop
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            long frame = GameCanvas.frameStartTime;
            waitFor("a frame", () -> GameCanvas.frameStartTime != frame, 2000);
        }
        sleep(20);
    }

    // a key held down for some frames, then released
    static void hold(int key, int n) {
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
    }

    static void press(int key) {
        hold(key, 2);
        frames(1);
    }

    // from the language menu to the title screen with the first language
    static void toTitle() {
        press(FIRE);
        waitFor("the title screen", () -> state[11] == 2 && state[12] == 1, 5000);
        frames(1);
    }
}
