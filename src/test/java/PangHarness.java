import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import javax.microedition.lcdui.Display;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Starts Pang in MicroEmulator's headless host (one MIDlet a JVM: every test class is forked)
// and plays it through the canvas's key events, reading GameCanvas's public static state.
public abstract class PangHarness {
    /**
     * negative key codes passed straight to the canvas's key handlers
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas game;
    static byte[] state;
    static short[][] entities;
    static int[] counters;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // the built manifest serves as the JAD, so getAppProperty reads the suite's own attributes
        String manifest = new File("target/classes/META-INF/MANIFEST.MF").getAbsolutePath();
        Headless.main(new String[] {"--propertiesjad", manifest, "--usesystemclassloader", "Pang"});
        state = GameCanvas.state;
        entities = GameCanvas.entityTable;
        counters = GameCanvas.intState;
        // state[11] 12 is the language menu, the first screen; the canvas is fetched only once it
        // is current
        waitFor("the language menu", () -> state[11] == 12, 10000);
        game = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition, long millis) {
        // the game runs on its own thread, so the condition is read again after each 10 ms sleep
        // until the deadline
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
            // frameStartTime changes once a frame, so a change means a new frame began
            long frame = GameCanvas.frameStartTime;
            waitFor("a frame", () -> GameCanvas.frameStartTime != frame, 10000);
        }
        // gives the frame that just started time to run before the caller reads state
        sleep(20);
    }

    // a key held down for some frames, then released
    static void hold(int key, int n) {
        // keys go straight to the canvas's handlers, not through the emulator's key input
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
    }

    // one step on the map, which moves once a key is held and then waits a frame
    static void step(int key) {
        // held a single frame so the map moves one step; two more frames let it settle before the
        // next key
        hold(key, 1);
        frames(2);
    }

    static void press(int key) {
        // held two frames so at least one whole frame sees the key, then one frame for its effect
        hold(key, 2);
        frames(1);
    }

    // writes the 13 saved slots to PANG_GD as saveProgress does, and boots the canvas again, which reads them
    static void bootWith(int... slots) throws IOException, RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // always 13 ints, 52 bytes, with slots not given written as 0
        for (int i = 0; i < 13; i++) {
            out.writeInt(i < slots.length ? slots[i] : 0);
        }
        // the store is replaced by one holding a single record with the slots
        RecordStore.deleteRecordStore("PANG_GD");
        RecordStore store = RecordStore.openRecordStore("PANG_GD", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // state[11] 0 makes the canvas boot again, read the record and come back to the language
        // menu
        state[12] = 0;
        state[11] = 0;
        waitFor("the language menu", () -> state[11] == 12, 10000);
    }

    // the nearest entity whose type is in first..last, or -1
    static int nearest(int first, int last) {
        int found = -1;
        // entity 0 is the player, so the search starts at 1 and covers 54 others
        for (int i = 1; i < 55; i++) {
            int type = entities[i][0];
            if (type >= first && type <= last && (found < 0 || distance(i) < distance(found))) {
                found = i;
            }
        }
        return found;
    }

    static int distance(int i) {
        // gap between centres: x plus half the width in entityTypes column 4, against the player's
        // x + 12; a balloon at 40 of width 16 and the player at 80 give |48 - 92| = 44
        return Math.abs(entities[i][1] + GameCanvas.entityTypes[entities[i][0]][4] / 2 - (entities[0][1] + 12));
    }

    // walks to the nearest item and waits for it to land
    static void fetch(int i) {
        // within 6 pixels the player stands still and lets the item fall onto it
        if (distance(i) > 6) {
            hold(entities[i][1] + 6 < entities[0][1] + 12 ? LEFT : RIGHT, 1);
        } else {
            frames(1);
        }
    }

    // fires at the nearest balloon when it is above or coming, walks towards it when it is far or frozen,
    // steps away from a low one when no wire is left
    static void shoot(int i) {
        int type = entities[i][0];
        int offset = entities[i][1] + GameCanvas.entityTypes[type][4] / 2 - (entities[0][1] + 12);
        int far = Math.abs(offset);
        // the balloon is coming when the offset and the sign in entityTypes column 2 differ
        boolean coming = offset * GameCanvas.entityTypes[type][2] < 0;
        // low means its bottom, y plus the height in column 5, is below 96
        boolean low = entities[i][2] + GameCanvas.entityTypes[type][5] > 96;
        // another wire can go out while fewer than state[25] are out and state[26] is 0
        boolean wire = state[24] < state[25] && state[26] == 0;
        if (far <= 8 || coming && far < 45 && wire) {
            hold(FIRE, 1);
        } else if (state[34] > 0 || far > 45) {
            hold(offset < 0 ? LEFT : RIGHT, 1);
        } else if (low && far < 30) {
            hold(offset < 0 ? RIGHT : LEFT, 1);
        } else {
            frames(1);
        }
    }

    // plays the stage (popping balloons, picking up items) until the condition holds
    static void playUntil(String what, Condition condition, int maxFrames) {
        for (int n = 0; !condition.holds(); n++) {
            // fails on the frame budget or on reaching the map, state[11] 6, where a game over
            // leads
            assertTrue("timed out playing until " + what, n < maxFrames && state[11] != 6);
            // acts only while a stage is in play, state[13] 2, and not paused, state[20] 0
            if (state[11] == 7 && state[13] == 2 && state[20] == 0) {
                // items, types 23 to 41, are fetched before balloons, types 1 to 16, are shot
                int item = nearest(23, 41);
                int balloon = nearest(1, 16);
                if (item >= 0) {
                    fetch(item);
                } else if (balloon >= 0) {
                    shoot(balloon);
                } else {
                    frames(1);
                }
            } else {
                frames(1);
            }
        }
    }

    // from the title: Tour mode's map, then the stage chosen there
    static void startStage() {
        // left until Tour mode, item 0; five tries cover every item from any start
        for (int i = 0; i < 5 && state[14] != 0; i++) {
            press(LEFT);
        }
        press(FIRE);
        waitFor("the map", () -> state[11] == 6 && state[12] == 1, 3000);
        press(FIRE);
        waitFor("the stage to start", () -> state[11] == 7 && state[13] == 2, 10000);
    }

    // from the language menu to the title screen with the first language
    static void toTitle() {
        press(FIRE);
        waitFor("the title screen", () -> state[11] == 2 && state[12] == 1, 5000);
        frames(1);
    }
}
