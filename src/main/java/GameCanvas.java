/*
 * Runs a small arcade game on a MIDP canvas: the player shoots bouncing balloons that split into
 * smaller ones until none are left. A self-rescheduling run loop repaints about every 100 ms, and
 * paint dispatches on the screen code in state[11] to the startup, language, title, help, about,
 * level-select, stage and ending screens. The screens share static arrays: state bytes, intState
 * ints, the entityTable rows with row 0 as the player, and the tile map. Screens that need new
 * data set the target screen in state[13] and state[11] to 1, so loadResources frees and loads
 * over the next frames and then switches. Input arrives as one stored key code plus soft-key
 * flags, and progress is kept in a 13-slot int array written to a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * There is one instance per midlet, and nearly every field is static, so the screen methods and
 * the static helpers share them without passing references; anything written in one frame is still
 * there on the next paint.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Bit masks tested against entityTypes[type][10]. ENTBIT_NO_COLLISION keeps a type from being
     * a target and from harming the player; ENTBIT_HITS_OTHERS makes updateObject test it against
     * other entities; ENTBIT_EDGE removes or turns it at the playfield edges; ENTBIT_ANIMATION
     * moves it along a curveTable row; ENTBIT_WEAPON runs the tile probes at the end of
     * updateObject; ENTBIT_MOVE stops it at solid tiles. Bit 0x80 of the same byte, used without a
     * name, lets a type harm the player.
     */
    static final byte ENTBIT_NO_COLLISION = 8;
    static final byte ENTBIT_HITS_OTHERS = 64;
    static final byte ENTBIT_EDGE = 1;
    static final byte ENTBIT_ANIMATION = 16;
    static final byte ENTBIT_WEAPON = 2;
    static final byte ENTBIT_MOVE = 4;

    /**
     * First wrapped help line shown on a page. scrollDown raises it, scrollUp lowers it while
     * above 0, and resetScroll zeroes it whenever the help page changes.
     */
    public int scrollLine = 0;
    /**
     * Wall-clock times taken around the repaint request in run; their difference sets how long the
     * thread sleeps.
     */
    public static long frameStartTime;
    public static long frameEndTime;
    /**
     * Graphics of the paint in progress, stored so the static drawFrame and drawSprite and the
     * tile flash in updateObject can draw; it is only meaningful during paint.
     */
    public static Graphics screenGraphics = null;
    /**
     * Draws into the 6x6 tileImage: drawTile and the ending builder copy one tile from a sheet
     * into it, then stamp the buffer where needed.
     */
    public static Graphics tileGraphics = null;
    public static Font font;
    /**
     * 55 rows of 7 shorts. Row 0 is the player and rows 1 to 54 hold other entities. Columns: 0
     * type (0 or less marks a free row), 1 x, 2 y, 3 timer or base y, 4 curve position or the end
     * y of a wire, 5 hit points (the thousands of a score for type 72), 6 blink timer whose odd
     * values hide the sprite. While e.eb is read, row 0 columns 1 to 3 are used as scratch.
     */
    public static short[][] entityTable = new short[55][7];
    /**
     * Shared byte state. Among the uses: 0 and 1 draw offsets; 2 and 3 the left and right soft-key
     * flags (-1 off, 0 armed, 1 pressed); 8 sound on; 9 playing track (6 for none); 11 current
     * screen; 12 its setup step; 13 a sub-mode or the loader's target; 14 the title choice, which
     * is also the game mode; 17 time left; 18 stage; 19 highest stage reached in mode 0; 20 pause
     * level; 21 lives; 27 footing (0 ground, 1 air, 2 ladder); 28 balloon weight left; 36 and 37
     * the death and clear counters.
     */
    public static byte[] state = new byte[42];
    /**
     * 80 types of 11 bytes read from e.mb. Columns as the code uses them: 1 first sprite frame, 2
     * dx, 3 dy or curveTable row, 4 width, 5 height, 6 timer limit, 7, 8 and 9 the types to turn
     * into on timer, on a wall or floor hit and on being hit, 10 flag bits. Row 0 column 1 holds
     * the player's current frame and is rewritten during play.
     */
    public static byte[][] entityTypes;
    /**
     * 32 bytes from idou.i that map a tile id to the collision kind getTile returns; the movement
     * code treats 1 as solid and 0 as open.
     */
    public static byte[] moveData;
    /**
     * Tile ids, 30 per row, each tile 6x6 pixels. A stage uses 780 bytes (26 rows, 156 pixels)
     * plus two bytes for the player's start; the ending uses 600 bytes.
     */
    public static byte[] mapData;
    /**
     * Per-stage spawn list from i.eb: index 0 is a cursor, index 1 the stage time, then pairs of
     * (type, pop count) from index 2. It is null between stages so the next stage rebuilds it.
     */
    public static byte[] extraData;
    /**
     * The current city's 780 background tiles. Stage tiles coded 32 take their id from here, and
     * blocks broken by shots are replaced from it.
     */
    public static byte[] backgroundData;
    /**
     * Ints: 0 to 9 extra key codes for play, 10 score, 11 best score, 12 the score that gives the
     * next extra life, 13 the running best during a mode 1 stage, 14, 15, 18 and 19 copies of save
     * slots 7 to 10.
     */
    public static int[] intState = new int[21];
    /**
     * A one-element array holding the last pressed key code, 0 for none. keyReleased clears it,
     * and most handlers clear it after acting, so a press is taken once.
     */
    public static long[] heldKey = new long[1];
    /**
     * Image slots: 0 title picture, 1 and 4 kept across loads, 4 the sprite sheet drawFrame uses,
     * 6 the pre-rendered playfield or map, 7 the second tile sheet for tile ids 32 and up, 8 the
     * score-screen picture, 9 to 11 small helper images built at load time.
     */
    public static Image[] images = new Image[12];
    /**
     * 6x6 scratch buffer; one tile at a time is copied into it before it is stamped onto a target.
     */
    public static Image tileImage;
    /**
     * Reused buffer for the padded time and for score digits, emptied before each use.
     */
    public static StringBuffer textBuffer = new StringBuffer();
    public static byte[] cellSize = new byte[2];
    /**
     * Rows are picked by entityTypes[type][3]; an ENTBIT_ANIMATION entity reads one value per
     * frame at entityTable[i][4]. Row 0 drives the player's death arc, and row 8 supplies dx for
     * types whose dy row is 7.
     */
    public static short[][] curveTable;
    /**
     * x and y for entity types 42 to 48 in order; drawStage uses them in place of the coordinates
     * read from e.eb.
     */
    public static short[][] positions;
    /**
     * drawEnding adds entry state[33] to the sprite's x: the first 16 entries loop while state[13]
     * is 0, and the rest are stepped through once while state[13] is 1.
     */
    public static byte[] offsetTable;
    /**
     * Indexed by the city number state[18] / 3 and shown in mode 0 of the level select.
     */
    public static String[] cityNames;
    /**
     * Map positions of the 17 cities on the level-select image; drawFrame puts a 12x12 marker at
     * (x - 5, y - 8).
     */
    public int[] cityX = {168, 142, 139, 148, 160, 127, 101, 74, 64, 64, 78, 99, 99, 34, 22, 39, 15};
    public int[] cityY = {74, 73, 92, 93, 120, 89, 56, 59, 52, 67, 68, 78, 98, 67, 87, 142, 117};
    private Pang midlet;
    /**
     * Left and right soft-key labels, set only through setSoftKeys so the matching state[2] and
     * state[3] flags stay in step.
     */
    private String[] softKeys = new String[2];
    /**
     * Name of the record store that holds the single save record.
     */
    private String recordStoreName = "PANG_GD";
    private String[] languageNames = null;
    /**
     * First the five language names, then a 72-entry text page once a language is chosen; screens
     * index it by number.
     */
    private String[] texts;
    private Image logo;
    /**
     * The one MIDI player; loadSong closes the old one before creating the next.
     */
    private Player player;
    /**
     * Indexed by track number; the call sites use 0 for normal play, 1 after half the time, 2 for
     * menus, 3 for the ending, 4 for stage clear and 5 for death.
     */
    private String[] musicFiles = {"0.mid", "1.mid", "2.mid", "3.mid", "4.mid", "5.mid"};
    /**
     * x of the scrolling text line; it starts at 30, moves 2 pixels left per frame and returns to
     * 30 once the text's right end is past -5.
     */
    public int scrollX = 30;
    public int selectedLanguage;
    /**
     * 13 saved ints: 2 best score, 3 highest stage in mode 0, 4 lives, 5 score, 6 saved stage
     * (above 0 means a saved game exists), 7 to 10 further scores, 11 sound, 12 language. setSlots
     * changes only this array; saveProgress writes it out.
     */
    private int[] saveSlots;
    /**
     * True while the title shows the exit question; it swaps the title's drawing and input for the
     * question's.
     */
    public boolean confirmingExit = false;
    /**
     * Last track started, or -1 after stopTrack; hideNotify leaves it as it is so showNotify can
     * restart the same music.
     */
    public int currentTrack = -1;

    static {
        new Random();
        curveTable =
                new short[][]{
                    {-15, -11, -8, -3, 3, 8, 11, 15},
                    {138, 123, 108, 93, 78, 65, 53, 42, 32, 23, 15, 9, 5, 2, 0, 0, 2, 5, 9, 15, 23, 32, 42, 53, 65, 78, 93, 108, 123, 138},
                    {108, 93, 78, 65, 53, 42, 32, 23, 15, 9, 5, 2, 0, 0, 2, 5, 9, 15, 23, 32, 42, 53, 65, 78, 93, 108},
                    {77, 65, 53, 42, 32, 23, 15, 9, 5, 2, 0, 0, 2, 5, 9, 15, 23, 32, 42, 53, 65, 77},
                    {59, 47, 36, 27, 20, 14, 9, 5, 2, 0, 0, 2, 5, 9, 14, 20, 27, 36, 47, 59},
                    {29, 21, 15, 9, 5, 2, 0, 0, 2, 5, 9, 15, 21, 29},
                    {-3, -3, -3, -2, -2, 0, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 0, -2, -2, -3, -3, -3, -3, -3, -3, -2, -2, 0},
                    {11, 9, 8, 6, 6, 3, 0, -3, -6, -6, -8, -9, -11, -9, -8, -6, -6, -3, 0, 3, 6, 6, 8, 9},
                    {0, -3, -6, -6, -8, -9, -11, -9, -8, -6, -6, -3, 0, 3, 6, 6, 8, 9, 11, 9, 8, 6, 6, 3}
                };
        positions = new short[][]{{0, 132}, {168, 120}, {0, 0}, {78, 0}, {120, 0}, {0, 12}, {156, 24}};
        offsetTable = (new byte[]{0, 2, 3, 5, 6, 5, 3, 2, 0, -2, -3, -5, -6, -5, -3, -2, 6, 12, 18, 24, 30, 36, 42, 48, 54, 60, 66, 72});

        short[] seeds = {13090, 13953, 13912, 24959};
        cityNames = new String[]{"Mount Fuji", "Guilin", "Wat Phra Kaew", "Angkor Wat", "Ayers Rock", "Taj Mahal",
                "St. Petersberg", "Paris", "London", "Barcelona", "Athens", "Pyramid", "Nirobi", "New York",
                "Mayan Ruins", "Antarctica", "Easter Island"};
    }

    /**
     * The save is loaded first because the language and the sound setting come from it. Screen 0,
     * the startup sequence, then runs on the first paint.
     */
    public GameCanvas(Pang mc) {
        midlet = mc;
        setFullScreenMode(true);

        loadProgress();

        // Slot 12 holds the language index 0 to 4, and slot 11 the sound flag, which loadProgress
        // sets to 1 for an empty store.
        selectedLanguage = getSlots(12);
        state[8] = (byte) getSlots(11);

        cellSize[0] = 12;
        cellSize[1] = 12;
        // Screen 0 with step 0 starts the startup sequence; the draw offsets in 0 and 1 are 0, so
        // screens draw at the canvas origin.
        state[40] = 0;
        state[14] = 0;
        state[12] = 0;
        state[11] = 0;
        state[0] = 0;
        state[1] = 0;
        state[4] = 0;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        // key codes
        intState[0] = KEY_NUM0;
        // Extra bindings that play checks with isKeyDown: 0 and 1 shoot, 2 and 3 move left, 4 and
        // 5 move right, 6 and 7 climb up, 8 and 9 climb down.
        intState[1] = KEY_NUM5;
        intState[2] = KEY_NUM4;
        intState[3] = KEY_NUM7;
        intState[4] = KEY_NUM6;
        intState[5] = KEY_NUM9;
        intState[6] = KEY_NUM2;
        intState[7] = -1;
        intState[8] = KEY_NUM8;
        intState[9] = -1;

        // Built once, because drawTile and the ending builder reuse the same 6x6 buffer for every
        // tile.
        tileImage = Image.createImage(6, 6);
        tileGraphics = tileImage.getGraphics();
        Image.createImage(9, 12);
        // Must finish before any stage setup, since drawStage and updateObject index entityTypes
        // on every frame.
        loadEntityTypes();
        // Fills texts with the five language names that the language menu shows before any text
        // page is loaded.
        languageNames = loadLanguageNames();
    }

    /**
     * One frame: frees memory when less than 10000 bytes remain, asks for a repaint, then sleeps
     * so that a frame takes about 100 ms. Example: if the repaint request took 30 ms, it sleeps 70
     * ms; at 100 ms or more it sleeps 4 ms. callSerially queues this method again after pending
     * paints, which is how the loop continues; an exception before that call ends the chain.
     */
    public final void run() {
        try {

            if (Runtime.getRuntime().freeMemory() < 10000L) {
                System.gc();
            }
            frameStartTime = System.currentTimeMillis();
            repaint();
            frameEndTime = System.currentTimeMillis();
            Thread.sleep(frameEndTime - frameStartTime >= 100L ? 4L : 100L - (frameEndTime - frameStartTime));
            Display.getDisplay(this.midlet).callSerially(this);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("run2() : ").append(exception).toString());
        }
    }

    /**
     * When the canvas is hidden during a stage, the left soft-key flag is set as if pressed, so
     * the next stage frame opens the pause menu. state[9] = 6 makes playTrack load the music again
     * later, while currentTrack is kept for showNotify.
     */
    public final void hideNotify() {
        if (state[11] == 7) {
            state[2] = 1;
            state[4] = 1;
        }
        clearKeyState();

        stopPlayback();

        state[9] = 6;
        return;
    }

    /**
     * Restarts the track that was playing when the canvas was hidden and drops any key that was
     * held at that moment.
     */
    public final void showNotify() {
        this.playTrack(currentTrack);
        heldKey[0] = 0L;
        repaint();
        return;
    }

    /**
     * Loads the logo on each call and drops the reference after drawing, so it is not kept in
     * memory. It is centred in 176x208; a 100x50 logo lands at (38, 79). Load errors leave the
     * screen unchanged.
     */
    private void drawLogo(Graphics g) {

        try {
            logo = Image.createImage("/logo.png");
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(logo,
                    (176 - logo.getWidth()) / 2,
                    (208 - logo.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);

            logo = null;
        } catch (Exception e) {
        }
    }

    /**
     * Every paint handles exactly one frame of the screen in state[11]; most screens run their
     * setup when state[12] is 0 and change screen by rewriting state[11], state[12] and state[13]
     * for the next frame.
     */
    public final void paint(Graphics g) {
        screenGraphics = g;
        try {
            switch (state[11]) {
                default:
                    break;
                case 0:

                    // In the startup screen state[12] counts paints rather than holding a setup
                    // step.
                    state[12]++;

                    // The first paint shows the logo and measures the font: state[6] is the line
                    // height and state[7] the width of "A", which later screens use to align text.
                    if (state[12] == 1) {

                        g.setFont(font);
                        drawLogo(g);

                        state[6] = (byte) font.getHeight();
                        state[7] = (byte) font.stringWidth("A");

                        state[38] = 0;

                    } else if (state[12] >= 10 && state[12] != 10 && state[12] != 11) {
                        loadProgress();

                        intState[11] = getSlots(2);
                        state[19] = (byte) getSlots(3);

                        if (getSlots(6) > 0) {
                            state[10] = 1;
                        }
                        intState[14] = getSlots(7);
                        intState[15] = getSlots(8);
                        intState[18] = getSlots(9);
                        intState[19] = getSlots(10);

                        try {
                            loadImage(1, 1);
                            // state[18] is still 0, so the variant in loadRecoloredImage is -1 and
                            // the sprite sheet is loaded with its own colours.
                            loadRecoloredImage(4, 3, 0);
                        } catch (Exception e) {
                            System.out.println(new StringBuffer().append("line887 : ").append(e).toString());
                        }

                        state[11] = 12;

                    }
                    break;
                case 1:
                    loadResources();
                    break;
                case 2:

                    drawTitleMenu(g);
                    break;
                case 3:

                    drawHelpScreen(g);
                    break;
                case 4:
                    drawAboutScreen(g);
                    break;
                case 6:

                    drawLevelSelect(g);
                    break;
                case 7:

                    drawStage(g);
                    break;
                case 8:
                    drawEnding(g);
                    break;
                // Runs after a mode 1 game over. Step 0 picks the next step: with no new best
                // score (state[41] == 0) it goes to 2 when state[13] is 8 and to 3 otherwise; with
                // a new best it goes to 1 first. It also silences music and soft keys.
                case 9:
                    if (state[12] == 0) {
                        if (state[41] == 0) {
                            if (state[13] == 8) {
                                state[12] = 2;
                            } else {
                                state[12] = 3;
                            }
                        } else {
                            state[12] = 1;
                        }
                        heldKey[0] = 0L;
                        state[15] = 0;
                        setSoftKeys("", "");
                        stopTrack();
                        break;
                    }
                    if (state[12] == 1) {
                        heldKey[0] = 0L;
                        if (state[13] == 8) {
                            state[12] = 2;
                        } else {
                            state[12] = 3;
                        }
                        break;
                    }
                    // Step 2 blacks out the screen for one frame before step 3 hands over to the
                    // loader.
                    if (state[12] == 2) {
                        state[12] = 3;
                        g.setColor(0, 0, 0);
                        g.fillRect(state[0], state[1], 180, 220);
                        g.setColor(255, 255, 255);
                        break;
                    }
                    // Step 3 sends the loader to the title (state[13] = 2).
                    if (state[12] == 3) {
                        state[12] = 0;
                        state[11] = 1;
                        state[13] = 2;
                    }
                    break;
                // Step 0 blacks out the screen; on the next frame state[13] 0 leads to screen 11,
                // and 1 opens the about screen with a back label.
                case 10:
                    if (state[12] == 0) {
                        state[12] = 1;
                        g.setColor(0, 0, 0);
                        g.fillRect(state[0], state[1], 180, 220);
                        break;
                    }
                    if (state[13] == 0) {
                        state[12] = 0;
                        state[13] = 0;
                        state[11] = 11;
                        break;
                    }
                    if (state[13] == 1) {
                        state[13] = 4;
                        setSoftKeys(texts[20], "");
                        state[12] = 1;
                        state[11] = 4;
                        heldKey[0] = 0L;
                        // Flags that are armed (0 or 1) are reset so a press made during the
                        // switch is dropped; flags at -1 stay disabled.
                        if (state[2] >= 0) {
                            state[2] = 0;
                        }
                        if (state[3] >= 0) {
                            state[3] = 0;
                            break;
                        }
                    }
                    break;
                // Screen 11 only silences music and soft keys once and then waits.
                case 11:
                    if (state[12] == 0) {
                        state[12] = 1;
                        heldKey[0] = 0L;
                        setSoftKeys("", "");
                        stopTrack();
                    }
                    break;
                case 12:
                    drawLanguageMenu(g);
                    break;
            }
            // Runs after every screen and paints the band from y 208 to 220 in a fixed colour.
            g.setColor(5, 235, 55);
            g.fillRect(0, 208, 180, 12);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("gameDraw()Error:").append(state[11]).toString());
        }
    }

    /**
     * The five names are spaced by a fifth of the canvas height plus 15; on a 208-pixel canvas
     * they sit at y 15, 56, 97, 138 and 179. Up and down wrap between 0 and 4.
     */
    private void drawLanguageMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);

        for (int i = 0; i < 5; i++) {
            g.setColor(255, 255, 255);
            if (selectedLanguage == i) {
                g.setColor(255, 255, 0);
            }

            g.drawString(languageNames[i],
                    getWidth() / 2,
                    getHeight() / 5 * i + 10 + 5,
                    Graphics.TOP | Graphics.HCENTER);
        }
        if (isUpHeld()) {
            heldKey[0] = 0L;
            selectedLanguage--;
            if (selectedLanguage < 0) {
                selectedLanguage = 4;
            }
        }
        if (isDownHeld()) {
            heldKey[0] = 0L;
            selectedLanguage++;
            if (selectedLanguage > 4) {
                selectedLanguage = 0;
            }
        }
        // The choice goes to slot 12 in memory only, the matching 72-string page replaces texts,
        // and the loader then heads for the title (state[13] = 2).
        if (isFireHeld()) {
            heldKey[0] = 0L;
            setSlots(12, selectedLanguage);
            loadTextPage(selectedLanguage);
            state[12] = 0;
            state[11] = 1;
            state[13] = 2;
        }
    }

    /**
     * Works over three frames: step 0 silences music and soft keys, step 1 drops old images and
     * arrays, step 2 loads what the target screen in state[13] needs and switches to it. Because
     * each step ends the frame, the freed memory can be reclaimed before the next load.
     */
    private void loadResources() {
        try {
            if (state[12] == 0) {
                state[12] = 1;
                stopTrack();
                setSoftKeys("", "");
                return;
            }
            if (state[12] == 1) {
                state[12] = 2;
                for (int slot = 0; slot < 12; slot++) {
                    // Slots 1 and 4 survive every load; slot 4 is the sprite sheet drawFrame draws
                    // from on every screen.
                    if (slot != 1 && slot != 4 && images[slot] != null) {
                        images[slot] = null;
                    }
                }

                moveData = null;
                mapData = null;
                extraData = null;
                backgroundData = null;
                return;
            }
            // The title (2) and the level select (6) both need the title picture in slot 0 and the
            // map picture in slot 6.
            if (state[13] == 2 || state[13] == 6) {
                loadImage(0, 0);
                loadImage(6, 10);
            } else if (state[13] == 7) {
                // The 180x156 buffer holds the whole 30x26-tile playfield; mapData has 782 bytes
                // so the two start-position bytes fit after the 780 tiles.
                images[6] = Image.createImage(180, 156);
                mapData = new byte[782];
                moveData = new byte[32];
                DataInputStream flagsInput = new DataInputStream(getClass().getResourceAsStream("idou.i"));
                for (int id = 0; id < 32; id++) {
                    moveData[id] = flagsInput.readByte();
                }

                flagsInput.close();
                backgroundData = new byte[780];
                DataInputStream backgroundInput = new DataInputStream(getClass().getResourceAsStream("bg.m"));
                // skip the backgrounds before the current one
                for (int i = state[18] / 3; i > 0; i--) {
                    for (int k = 0; k < 780; k++) {
                        backgroundInput.readByte();
                    }

                }

                for (int j = 0; j < 780; j++) {
                    backgroundData[j] = backgroundInput.readByte();
                }

                backgroundInput.close();
            } else if (state[13] == 8) {
                // The ending loads its pictures, a 180x120 map buffer and the tile sheet in slot
                // 7, then reads 600 map bytes after skipping the file's first two bytes.
                loadImage(5, 4);
                images[6] = Image.createImage(180, 120);
                loadImage(7, 11);
                mapData = new byte[600];
                DataInputStream mapInput = new DataInputStream(getClass().getResourceAsStream("mED.m"));
                mapInput.readByte();
                mapInput.readByte();
                for (int i = 0; i < 600; i++) {
                    mapData[i] = mapInput.readByte();
                }

                mapInput.close();
                for (int part = 0; part < 3; part++) {
                    images[9 + part] = Image.createImage(12, 24);
                }

                // build three 12x24 images from 6x6 tiles of the map
                Graphics g = tileImage.getGraphics();
                for (int column = 0; column < 6; column++) {
                    for (int row = 0; row < 4; row++) {
                        // The source tile comes from rows 16 to 19, since offset 480 is 16 rows of
                        // 30.
                        byte tile = mapData[column + row * 30 + 480];
                        // Columns 0 and 1 go to image 9, 2 and 3 to image 10, 4 and 5 to image 11,
                        // so each image is two tiles wide and four tall.
                        int part = column <= 1 ? 0 : column <= 3 ? 1 : 2;
                        int srcX = tile * 6;
                        int srcY = 0;
                        // The sheet is 192 pixels wide, so 32 tiles fit in a row and larger ids
                        // wrap. Example: tile 40 gives srcX 240, which wraps to srcX 48 and srcY
                        // 6.
                        if (srcX >= 192) {
                            srcY = tile / 32 * 6;
                            srcX = tile % 32 * 6;
                        }
                        g.drawImage(images[7], -srcX, -srcY, Graphics.TOP | Graphics.LEFT);
                        // Subtracting part * 12 puts the two columns of each pair at x 0 and 6 of
                        // their 12x24 image.
                        images[9 + part].getGraphics().drawImage(tileImage, column * 6 - part * 6 * 2, row * 6, 0);

                    }

                }

                // The tile sheet in slot 7 is used for the ending map.
                renderMap(7);
            }
            state[12] = 0;

            // The loader finishes by opening its target with step 0, so the target runs its own
            // setup next frame.
            state[11] = state[13];
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Loop_Load()Error: ").append(exception).toString());
        }
    }

    /**
     * Title menu plus the exit question. Left and right choose among five entries in state[14],
     * fire acts on the choice, and when a saved game exists the same screen shows a continue
     * prompt driven by state[16].
     */
    private void drawTitleMenu(Graphics g) {

        if (!confirmingExit) {
            // Setup resets the run: score 0, next extra life at 20000, two lives, stage 0, no new
            // best. When state[10] is 2, set after saving from the level select or a stage, the
            // continue prompt opens with its continue entry selected.
            if (state[12] == 0) {
                state[12] = 1;
                heldKey[0] = 0L;
                state[20] = 0;
                state[13] = 0;
                if (state[10] == 2) {
                    state[10] = 1;
                    state[13] = 1;
                    state[16] = 1;
                }
                intState[10] = 0;
                intState[12] = 20000;
                state[21] = 2;
                state[18] = 0;
                state[41] = 0;


                setSoftKeys(texts[42], "");

                this.playTrack(2);
            }
            g.setColor(0, 0, 0);
            g.fillRect(state[0], state[1], 180, 220);
            g.drawImage(images[0], state[0] + 5, state[1], Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 82, 173);
            g.fillRect(state[0], state[1] + 132, 180, 40);
            g.setColor(255, 255, 255);
            // Shows the best score from intState[11] under its label.
            drawCenteredString(g, 100, new StringBuffer().append(texts[57]).append(": ").append(intState[11]).toString());

            String label = "";
            // Menu label by choice: 0 and 1 the two modes, 2 sound on or off by state[8], 3 help,
            // 4 about. In the continue prompt state[16] picks among three labels.
            if (state[13] == 0) {
                if (state[14] == 0) {
                    label = texts[13];
                } else if (state[14] == 1) {
                    label = texts[14];
                } else if (state[14] == 2) {
                    if (state[8] == 1) {
                        label = texts[15];
                    } else {
                        label = texts[16];
                    }
                } else if (state[14] == 3) {
                    label = texts[17];
                } else if (state[14] == 4) {
                    label = texts[18];
                } else if (state[14] == 5) {
                    label = texts[19];
                }
            } else if (state[16] == 0) {
                label = texts[21];
            } else if (state[16] == 1) {
                label = texts[22];
            } else {
                label = texts[20];
            }

            drawCenteredString(g, 144, label);



            // Frames 60 and 61 are drawn at both ends of the label row as the choice indicators.
            drawFrame(12, 12, 4, 144, 60);
            drawFrame(12, 12, 160, 144, 61);
            g.drawString(softKeys[0], 1, 207, Graphics.BOTTOM | Graphics.LEFT);
        }

        // The exit question is wrapped to 150 pixels and centred around the middle of the canvas.
        if (confirmingExit) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            String lines[];
            int i = (lines = wrapText(texts[44], 150)).length;
            for (int k = 0; k < i; k++) {
                String s = lines[k];
                drawCenteredString(g, getHeight() / 2 - 12 + font.getHeight() * k, s);
            }

            g.drawString(softKeys[0], 1, 205, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(softKeys[1], getWidth(), 205, Graphics.BOTTOM | Graphics.RIGHT);
            // On the question the left soft key quits the midlet and the right one returns to the
            // menu.
            if (state[2] == 1) {
                midlet.quit();
            } else if (state[3] == 1) {
                state[3] = 0;
                confirmingExit = false;

                setSoftKeys(texts[42], "");
            }
        }

        if (!confirmingExit) {
            // The left soft key on the menu opens the exit question and relabels both soft keys
            // for it.
            if (state[2] == 1) {
                state[2] = 0;

                setSoftKeys(texts[45], texts[46]);
                confirmingExit = true;
            }
            if (isFireHeld()) {
                heldKey[0] = 0L;

                if (state[13] == 0) {
                    // Sound toggles in place: the new value goes to slot 11 and the title music
                    // stops or starts at once.
                    if (state[14] == 2) {
                        // toggle sound
                        if (state[8] == 1) {
                            state[8] = 0;
                            setSlots(11, state[8]);
                            stopTrack();
                        } else {
                            state[8] = 1;
                            setSlots(11, state[8]);
                            playTrack(2);
                        }
                    } else {
                        state[12] = 0;
                        // Choice 0 opens the level select. Choice 1 with no saved game loads stage
                        // 0 straight away; with a save it opens the continue prompt. Choice 3
                        // opens help, and 4 and 5 open about.
                        if (state[14] == 0) {
                            state[11] = 6;
                        } else if (state[14] == 1) {
                            if (state[10] == 0) {
                                state[13] = 7;
                                state[11] = 1;
                            } else {
                                state[12] = 1;
                                state[13] = 1;
                                state[16] = 1;
                            }
                        } else if (state[14] == 3) {
                            state[11] = 3;
                        } else if (state[14] == 4) {
                            state[11] = 4;
                        } else if (state[14] == 5) {
                            state[11] = 4;
                        }
                    }
                } else if (state[16] == 0) {
                    state[12] = 0;
                    state[13] = 7;
                    state[11] = 1;
                    state[10] = 0;
                    setSlots(6, 0);
                } else if (state[16] == 1) {
                    // Continue restores lives, score and stage from slots 4 to 6, then sets the
                    // next extra-life score from the score. Example: 150000 gives 1000000. The
                    // level select opens next.
                    state[21] = (byte) getSlots(4);
                    intState[10] = getSlots(5);
                    state[18] = (byte) getSlots(6);
                    if (intState[10] < 20000) {
                        intState[12] = 20000;
                    } else if (intState[10] < 100000) {
                        intState[12] = 100000;
                    } else if (intState[10] < 1000000) {
                        intState[12] = 1000000;
                    } else if (intState[10] < 9999999) {
                        intState[12] = 9999999;
                    } else {
                        intState[12] = 10000000;
                    }
                    state[10] = 0;
                    setSlots(6, 0);
                    state[12] = 0;
                    state[11] = 6;
                } else if (state[16] == 2) {
                    state[13] = 0;
                }
            } else if (isLeftHeld()) {
                // Left and right cycle the menu choice through 0 to 4 and the prompt choice
                // through 0 to 2, and take the press once.
                heldKey[0] = 0L;
                if (state[13] == 0) {
                    if (state[14] > 0) {
                        state[14]--;
                    } else {
                        state[14] = 4;
                    }
                } else {
                    state[16]--;
                    if (state[16] < 0) {
                        state[16] = 2;
                    }
                }
            } else if (isRightHeld()) {
                heldKey[0] = 0L;
                if (state[13] == 0) {
                    if (state[14] < 4) {
                        state[14]++;
                    } else {
                        state[14] = 0;
                    }
                } else {
                    state[16]++;
                    if (state[16] > 2) {
                        state[16] = 0;
                    }
                }
            }
        }
    }

    /**
     * Shows fixed credit lines and the version from the MIDlet-Version property; the left soft key
     * returns to the title.
     */
    private void drawAboutScreen(Graphics g){
       if (state[12] == 0){
          state[12] = 1;
          state[13] = 0;
          state[15] = 0;
          setSoftKeys(texts[20],(""));
       }

          g.setColor(0,0,0);
          g.fillRect(0,0,176,208);
          g.setColor(255,255,255);
        drawCenteredString(g, 60, "PANG");
        drawCenteredString(g, 100, this.texts[51] + ": " + midlet.getAppProperty("MIDlet-Version"));
        drawCenteredString(g, 140, "©ACME GAMES 2006");
        drawCenteredString(g, 160, "©1988 NORTHWIND STUDIO");
        g.setColor(255,255,255);
        g.drawString(this.softKeys[0],1,207,36);

        if (state[2] == 1){
          state[12] = 0;
          state[11] = 2;
       }
    }

    /**
     * Help screen with pages in state[13]: 0 a two-entry menu, 1 a single text page, 2 seven item
     * pages chosen by state[15]. Each text is wrapped to the canvas width minus 69, and longer
     * texts scroll with up and down.
     */
    private void drawHelpScreen(Graphics g){
        int padding;
        int lineHeight;
        int line;
        int lineCount;
        int row;

        lineHeight = GameCanvas.font.getHeight();

        if (state[12] == 0) {
            state[12] = 1;
            state[13] = 0;
            state[15] = 0;
            setSoftKeys(texts[20], "");
            stopTrack();
       }

        // Vertical padding that centres one font line in a 40-pixel row.
        padding = (40 - state[6]) / 2;
       g.setColor(0,0,0);
       g.fillRect(state[0],state[1],180,220);
       g.setColor(255,255,255);

       if (state[13] == 0){
           g.setColor(255,0,0);
        drawCenteredString(g, state[1] + 40 - (40 - state[6]) / 2 - state[38], texts[17]);
        g.setColor(82,173,0);
        // The highlight bar is 40 pixels tall, starting 60 pixels down, one row per menu entry.
        g.fillRect(state[0],60 + state[1] + 40 * state[15],180,40);
        g.setColor(255,255,255);
        drawCenteredString(g, 71, texts[25]);
        drawCenteredString(g, 111, texts[26]);

        if (isUpHeld()){
          heldKey[0] = 0L;

              if (--state[15] < 0){
                state[15] = 1;
             }
        }
        else if (isDownHeld()){
          heldKey[0] = 0L;

              if (++state[15] > 1){
                state[15] = 0;
             }
          }
        }
        else if (state[13] == 1){
            // Page 1 shows up to 18 lines from scrollLine, each font height minus 1 apart.
            if (state[15] == 0){
                String[] lines = wrapText(this.texts[27], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 18);
                row = 0;
                g.setColor(255, 255, 255);
                for (line = this.scrollLine; line < lineCount; line++) {
                    g.drawString(lines[line], 0, 10 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 18) {
                       break;
                    }
                }
            }
        }
        else if (state[13] == 2){
          g.setColor(255,0,0);
          // Item pages 0 to 5 have a numbered heading; page 6 has none.
          if (state[15] < 6){
                drawCenteredString(g, 8, this.texts[28] + " " + (state[15] + 1));
              g.setColor(255,255,0);
          }

              g.setColor(255,255,0);
              // Each item page shows its title, up to 10 wrapped lines from y 68 and an icon frame
              // (74, 73, 75, 76, 77 or 78) drawn near the top left.
              if (state[15] == 0){
                drawCenteredString(g, state[1] + 58 - padding - state[38] + 5, "< " + texts[29] + " >");
                String[] lines = wrapText(this.texts[30], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 10);
                row = 0;
                g.setColor(255, 255, 255);
                for (line = this.scrollLine;line < lineCount; line++) {
                    g.drawString(lines[line], 0, 68 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 10) {
                        break;
                    }
                }
               drawFrame(12,12,84,30,74);
            }
            else if (state[15] == 1){
                drawCenteredString(g, state[1] + 58 - padding - state[38] + 5, "< " + texts[31] + " >");
                String[] lines = wrapText(this.texts[32], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 10);
                row = 0;
                g.setColor(255, 255, 255);
                for (line = this.scrollLine;line < lineCount; line++) {
                    g.drawString(lines[line], 0, 68 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 10) {
                        break;
                    }
                }
               drawFrame(12,12,84,30,73);
            }
            else if (state[15] == 2){
                drawCenteredString(g, state[1] + 58 - padding - state[38] + 5, "< " + texts[33] + " >");
                String[] lines = wrapText(this.texts[34], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 10);
                row = 0;
                g.setColor(255, 255, 255);
                for (line = this.scrollLine;line < lineCount; line++) {
                    g.drawString(lines[line], 0, 68 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 10) {
                        break;
                    }
                }
               drawFrame(12,12,84,30,75);
            }
            else if (state[15] == 3){
                drawCenteredString(g, state[1] + 58 - padding - state[38] + 5, "< " + texts[35] + " >");
            g.setColor(255,255,255);
                String[] lines = wrapText(this.texts[36], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 10);
                row = 0;
                for (line = this.scrollLine;line < lineCount; line++) {
                    g.drawString(lines[line], 0, 68 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 10) {
                        break;
                    }
                }
               drawFrame(12,12,84,30,76);
            }
            else if (state[15] == 4){
                drawCenteredString(g, state[1] + 58 - padding - state[38] + 5, "< " + texts[37] + " >");
            g.setColor(255,255,255);
                String[] lines = wrapText(this.texts[38], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 10);
                row = 0;
                for (line = this.scrollLine;line < lineCount; line++) {
                    g.drawString(lines[line], 0, 68 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 10) {
                        break;
                    }
                }
               drawFrame(12,12,84,30,77);
            }
            else if (state[15] == 5){
                drawCenteredString(g, state[1] + 58 - padding - state[38] + 5, "< " + texts[39] + " >");
            g.setColor(255,255,255);
                String[] lines = wrapText(this.texts[40], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 10);
                row = 0;
                for (line = this.scrollLine;line < lineCount; line++) {
                    g.drawString(lines[line], 0, 68 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 10) {
                        break;
                    }
                }
               drawFrame(12,12,84,30,78);
            }
            else if (state[15] == 6){
            g.setColor(255,255,255);
                String[] lines = wrapText(this.texts[41], getWidth() - 69);
                lineCount = lines.length;
                tryScrollAndDraw(g, lineCount, 10);
                row = 0;
                for (line = this.scrollLine;line < lineCount; line++) {
                    g.drawString(lines[line], 0, 38 + (lineHeight - 1) * row, 20);
                    row++;
                    if (row == 10) {
                        break;
                    }
                }
            }
        }

       if (state[13] == 0){
          if (state[2] != 1){
                // Fire on the menu opens page state[15] + 1 and resets the selection for that
                // page.
                if (isFireHeld()){
                heldKey[0] = 0L;
                if (state[15] == 0){
                   state[13] = 1;
                }
                else if (state[15] == 1){
                   state[13] = 2;
                }
                else if (state[15] == 2){
                   state[13] = 3;
                }
                else if (state[15] == 3){
                   state[13] = 4;
                }
             state[15] = 0;
             setSoftKeys(texts[20],(""));
             }
          }
          else if (state[20] != 0){
          state[4] = 1;
          state[12] = 4;
          state[13] = state[20];
          state[20] = 1;
          state[11] = 7;
          setSoftKeys(texts[22],(""));
          }
          else{
          // Otherwise the left soft key on the menu returns to the title.
          state[12] = 0;
          state[11] = 2;
          }
       }
       else if (state[2] == 1){
          // The left soft key inside a page returns to the menu with that page's entry selected:
          // page 1 selects 0, page 2 selects 1.
          state[15] = (byte) (state[13] - 1);
          state[13] = 0;
          setSoftKeys(texts[20],(""));
       }
       else if (isFireHeld() || isRightHeld()){
          heldKey[0] = 0L;
          resetScroll();
          state[15]++;

            // Page 1 has one screen, so it wraps to 0; page 2 wraps after its seventh screen.
            if (state[13] == 1 && state[15] >= 1 || state[13] == 2 && state[15] >= 7) {
                state[15] = 0;
            }
        }
        else if (isLeftHeld()){
          heldKey[0] = 0L;
          resetScroll();
          state[15]--;
          // Going back wraps page 2 to its last screen and keeps page 1 at 0.
          if (state[13] == 1 && state[15] < 0){
             state[15] = 0;
          }
          else if (state[13] == 2 && state[15] < 0){
             state[15] = 6;
          }
       }

       g.drawString(this.softKeys[0],1,207,36);
    }

    /**
     * Runs only when the text has more lines than fit. The first shouldScrollDown call lets a held
     * down key advance scrollLine, and scrollUp takes a held up key. Both clear the key, so the
     * second call only reports whether lines remain below, which picks the arrows.
     */
    private boolean tryScrollAndDraw(Graphics g, int count, int sizeY){
        if (isGreater(count, sizeY)) {
            shouldScrollDown(count, sizeY);
            scrollUp();
            if (shouldScrollDown(count, sizeY)) {
                if (this.scrollLine == 0) {
                    drawArrows(g, getWidth(), getHeight(), false, true);
                } else {
                    drawArrows(g, getWidth(), getHeight(), true, true);
                }
            } else {
                drawArrows(g, getWidth(), getHeight(), true, false);
            }
            return true;
        }
        return false;
    }

    private static boolean isGreater(int a, int b) {
        return a > b;
    }

    private boolean shouldScrollDown(int count, int y) {
        if (count - this.scrollLine > y) {
            scrollDown();
            return true;
        }
        return false;
    }

    // Scroll arrows at the right edge: the upper one near the top, the lower one near the bottom.
    private static void drawArrows(Graphics g, int x, int y, boolean canScrollUp, boolean canScrollDown){
        // Grey marks an arrow as usable. The upper triangle is drawn grey only when canScrollUp is
        // set; otherwise a black triangle goes where the lower arrow is drawn, and the lower one
        // is then drawn grey or black by canScrollDown.
        g.setColor(128,128,128);
        if (!canScrollUp) {
            g.setColor(128,128,128);
            g.setColor(0,0,0);
            g.fillTriangle(x - 11, y - 6, x - 6, y - 18, x - 16, y - 18);
        }
        else {
           g.setColor(0,0,0);
           g.setColor(128,128,128);
           g.fillTriangle(x - 11, 6, x - 6, 18, x - 16, 18);
       }

        if (!canScrollDown) {
           g.setColor(0,0,0);
        }
        else {
            g.setColor(0,0,0);
            g.setColor(128,128,128);
        }
        g.fillTriangle(x - 11, y - 6, x - 6, y - 18, x - 16, y - 18);
    }

    /**
     * Takes a held down key once and moves the view one line.
     */
    private boolean scrollDown(){
       if (isDownHeld()){
       heldKey[0] = 0L;
          this.scrollLine += 1;
            return true;
       }
        return false;
    }

    private void resetScroll(){
       this.scrollLine = 0;
    }

    /**
     * Moves back only while scrollLine is above 0, and takes the key only then.
     */
    private boolean scrollUp(){
       if (isUpHeld()){
            if (this.scrollLine > 0) {
              this.scrollLine -= 1;
          heldKey[0] = 0L;
              return true;
       }
        }
        return false;
    }

    /**
     * City map for choosing a stage. Mode 0 (state[14] 0) lets left/right step cities and up/down
     * step stages up to the unlocked state[19]; mode 1 shows the current city with a scrolling
     * text. Fire waits 10 frames, then loads the stage.
     */
    private void drawLevelSelect(Graphics g) {
        try {
            if (state[12] == 0) {
               state[12] = 1;
               heldKey[0] = 0L;
               state[13] = 0;
                // A mode 0 run, or a run at stage 0, starts with score 0, two lives and the first
                // extra life at 20000; continuing in mode 1 keeps them.
                if (state[14] == 0 || state[18] == 0) {
                   intState[10] = 0;
                   intState[12] = 20000;
                   state[21] = 2;
                }
               state[37] = 0;
               state[36] = 0;
               state[35] = 0;
               state[15] = 0;
               state[4] = 1;
               setSoftKeys(texts[20], "");
               playTrack(2);
            }
        g.setColor(0,0,0);
        g.fillRect(state[0],state[1],180,220);
        g.drawImage(images[6], state[0],24 + state[1],20);

        // state[13] is set by the left soft key in mode 0, which sends the next frame to the
        // title.
        if (state[13] != 0){
        state[12] = 0;
        state[11] = 2;
        }
        else {
            for (int city = 0; city < 17; ++city) {
                // Marker 46 for cities that can be reached (up to state[19] / 3 in mode 0 and
                // state[18] / 3 in mode 1), 47 for the rest. Example: state[19] 7 marks cities 0
                // to 2.
                int marker = (state[14] == 0 && city <= state[19] / 3) ? 46 : ((state[14] == 1 && city <= state[18] / 3) ? 46 : 47);

                drawFrame(12, 12, cityX[city] - 5, cityY[city] - 8, marker);
            }

            // Two overlays on the current city follow the parity of state[15] and state[37]; once
            // fire starts the countdown, state[15] changes each frame and the first overlay
            // blinks.
            if (state[15] % 2 == 0) {
               drawFrame(12,12,cityX[state[18] / 3] - 5,cityY[state[18] / 3] - 8,44);
            }

            if (state[37] % 2 == 0) {
               drawFrame(12,12,cityX[state[18] / 3] - 5,cityY[state[18] / 3] - 8,45);
            }

            g.setColor(255, 255, 255);
            g.drawString(this.softKeys[0], 1, 207, 36);

            if (state[14] == 0) {
               // Caption as city-stage with 1-based numbers; state[18] 7 shows "3-8".
               drawCenteredString(g, 144 + state[1], texts[52] + " " + (state[18] / 3 + 1) + "-" + (state[18] + 1));
               drawCenteredString(g, state[1] + 180 - (40 - state[6]) / 2 - state[38], GameCanvas.cityNames[state[18] / 3]);
            } else if (state[14] == 1) {
                // Mode 1 shows text 58 + city - 1, clamped to 58..71, so city 0 also uses text 58.
                int textIndex = state[18] / 3 - 1;
                if (textIndex < 0) {
                   textIndex = 0;
               }
                if (textIndex > 13) {
                   textIndex = 13;
               }
                int textWidth = font.stringWidth(texts[58 + textIndex]);
                g.drawString(texts[58 + textIndex], scrollX, 170, 20);
                scrollX -= 2;
                if (scrollX + textWidth < -5) {
                   scrollX = 30;
               }
                g.setColor(200, 200, 200);
                g.fillRect(0, state[1] + 92, state[0], 28);
                g.fillRect(state[0] + 176, state[1] + 92, state[0], 28);
            }

            // Left soft key: mode 0 returns to the title; mode 1 saves lives, score and stage to
            // slots 4 to 6 and loads the title with state[10] 2 so the continue prompt opens.
            if (state[2] == 1) {
                if (state[14] == 0) {
                   state[13] = 1;
                   state[16] = 1;
                } else {
                    setSlots(4, state[21]);
                    setSlots(5, intState[10]);
                    setSlots(6, state[18]);
                   state[10] = 2;
                   state[12] = 0;
                   state[13] = 2;
                   state[11] = 1;
               }
                setSoftKeys("", "");
            } else if (state[15] > 0) {
               state[15]++;
                if (state[15] < 10) {
                    return;
                }
               state[12] = 0;
               state[13] = 7;
               state[11] = 1;
            } else {
                if (state[14] == 0) {
                    // state[36] is a repeat delay: a press sets it to 2 and moves once, then it
                    // counts back to 0 before the next key is read, so at most one step happens
                    // every two frames.
                    if (state[36] == 0) {
                        if (isLeftHeld()) {
                           state[36] = 2;
                        } else if (isRightHeld()) {
                           state[36] = -2;
                        }
                    }
                    if (state[36] == 2) {
                        if (state[18] / 3 < state[19] / 3) {
                           // Moves to the first stage of the next city. Example: stage 4 gives (4
                           // + 3) / 3 * 3 = 6; going back from 4 gives 0.
                           state[18] = (byte) ((state[18] + 3) / 3 * 3);
                        }
                    } else if (state[36] == -2) {
                        if (state[18] / 3 > 0) {
                           state[18] = (byte) ((state[18] - 3) / 3 * 3);
                        }
                    }
                    if (state[36] > 0) {
                       state[36]--;
                    } else if (state[36] < 0) {
                       state[36]++;
                    }
                    // state[35] is the same delay for up and down, which step single stages
                    // between 0 and state[19].
                    if (state[35] == 0) {
                        if (isUpHeld()) {
                           state[35] = 2;
                        } else if (isDownHeld()) {
                           state[35] = -2;
                        }
                    }
                    if (state[35] == 2) {
                        if (state[18] < state[19]) {
                           state[18]++;
                        }
                    } else if (state[35] == -2) {
                        if (state[18] > 0) {
                           state[18]--;
                        }
                    }
                    if (state[35] > 0) {
                       state[35]--;
                    } else if (state[35] < 0) {
                       state[35]++;
                    }
                }

                // Fire starts the countdown and stops the music.
                if (isFireHeld()) {
                   state[15] = 1;
                   state[37] = 0;
                    stopTrack();
                }
            }
        }
        } catch (Exception ex) {
            System.out.println("Loop_Select: " + ex);
        }
    }

    /**
     * Runs a stage over many paints. Steps 0 to 3 in state[12] show the intro card, load images,
     * load the map and entities, and set up the player. After that state[13] picks the phase: 1
     * start banner, 2 play, 3 score screen, 4 life lost, with state[20] for the pause menu.
     */
    private void drawStage(Graphics graphics) {

        // the stage's intro card (once)
        if (state[12] == 0) {
            state[12] = 1;
            state[13] = 1;

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 180, 220);

            // the mode's name
            graphics.setColor(255, 255, 255);
            drawCenteredString(graphics, 82,
                    (state[14] == 0) ? texts[13] : texts[14]);

            // the stage's caption
            drawCenteredString(graphics, 122,
                    texts[52] + " " + ((state[18] / 3) + 1) + " - " + (state[18] + 1));

            // clear the soft keys and stop the music
            setSoftKeys("", "");
            stopTrack();
            return;
        }

        // load the stage's images (once)
        else if (state[12] == 1) {
            state[12] = 2;
            try {
                // The previous stage's images are dropped before the new ones load.
                if (images[8] != null) images[8] = null;
                if (images[3] != null) images[3] = null;
                if (images[7] != null) images[7] = null;
                if (images[4] != null) images[4] = null;
                if (images[2] != null) images[2] = null;
                if (images[9] != null) images[9] = null;
                if (images[10] != null) images[10] = null;
                if (images[11] != null) images[11] = null;

                // The sprite sheet and the tile sheet are recoloured by the stage variant, the
                // city's tile sheet (resource 12 + city) goes into slot 7, and the score-screen
                // picture 5 + stage % 4 goes into slot 8.
                loadRecoloredImage(4, 3, 0);
                loadRecoloredImage(3, 2, 1);

                loadRecoloredImage(7, 12 + state[18] / 3, 2);
                loadImage(8, 5 + state[18] % 4);
                loadImage(2, 9);

                images[9]  = Image.createImage(12, 12);
                images[10] = Image.createImage(12, 12);
                images[11] = Image.createImage(12, 12);

                // Each 12x12 helper image is a checker of two 6x6 tiles: images 9 and 10 use tiles
                // 0/1 and 2/3 of slot 2, image 11 uses tiles 24/25 of slot 3. The death sequence
                // draws them over the bottom row.
                for (int idx = 0; idx < 3; idx++) {
                    int slot = 2;
                    int tile = idx * 2;
                    if (idx == 2) {
                        slot = 3;
                        tile = 24;
                    }

                    drawTile(images[9 + idx].getGraphics(),  slot, tile + 0, 0, 0);
                    drawTile(images[9 + idx].getGraphics(),  slot, tile + 1, 6, 0);
                    drawTile(images[9 + idx].getGraphics(),  slot, tile + 1, 0, 6);
                    drawTile(images[9 + idx].getGraphics(),  slot, tile + 0, 6, 6);
                }
                // Slot 2 was needed only to build the helper images.
                images[2] = null;
            } catch (Exception ex) {
                System.out.println("line2449 : " + ex);
                // On failure the step returns to 0, so the whole setup, intro card included,
                // starts over on the next frame.
                state[12] = 0;
            }
            return;
        }

        // load the stage's map, balloons and data (once)
        else if (state[12] == 2) {
            state[12] = 3;
            try {
                DataInputStream din = new DataInputStream(getClass().getResourceAsStream("st.m"));
                // st.m holds three 782-byte stages per city. Example: stage 4 skips 2346 bytes for
                // city 1 plus 782 for its second stage, 3128 in all.
                int skip = 2346 * (state[18] / 3);
                for (int i = 0; i < skip; i++) din.readByte();
                skip = 782;
                skip *= state[18] % 3;
                for (int i = 0; i < skip; i++) din.readByte();
                for (int i = 0; i < 780; i++) {
                    byte b = din.readByte();
                    // 32 keeps the background's tile
                    mapData[i] = (b == 32) ? backgroundData[i] : b;
                }
                // the player's start position
                mapData[780] = din.readByte();
                mapData[781] = din.readByte();
                din.close();

                // Rows 1 to 54 are emptied; state[28] will sum the balloon weights of the stage.
                for (int i = 1; i < 55; i++) entityTable[i][0] = 0;
                state[28] = 0;
                // e.eb is a list of 4-byte records: type, 1-based stage, x, y. Records for the
                // current stage fill rows from 54 downwards, and their x and y are scaled by 1.5,
                // so 40 becomes 60.
                din = new DataInputStream(getClass().getResourceAsStream("e.eb"));
                int idx = 54;
                for (;;) {
                    int type = din.read();
                    if (type < 0) break;
                    for (int j = 1; j <= 3; j++) entityTable[0][j] = (short)din.read();
                    if (entityTable[0][1] == state[18] + 1) {
                        entityTable[idx][0] = (short)type;
                        entityTable[idx][1] = (short)(entityTable[0][2] + entityTable[0][2] / 2);
                        entityTable[idx][2] = (short)(entityTable[0][3] + entityTable[0][3] / 2);
                        entityTable[idx][3] = 0;
                        entityTable[idx][4] = 0;
                        entityTable[idx][5] = 2;
                        entityTable[idx][6] = 0;
                        // Balloon types 1 to 8 weigh 8, 4, 2 or 1 by size pair; a weight-8 balloon
                        // splits down into eight of the smallest, and each smallest pop lowers
                        // state[28] by one, so 0 means the stage is clear.
                        if (type >= 1 && type <= 8) {
                            entityTable[idx][5] = 1;
                            if (type <= 2) state[28] += 8;
                            else if (type <= 4) state[28] += 4;
                            else if (type <= 6) state[28] += 2;
                            else state[28]++;
                            // The curve position starts just before the middle of its row, and
                            // column 3 keeps the starting y as the base the curve is added to.
                            entityTable[idx][4] = (short)(curveTable[entityTypes[type][3]].length / 2 - 1);
                            entityTable[idx][3] = entityTable[idx][2];
                        } else if (type >= 42 && type <= 48) {
                            if (type <= 43) entityTable[idx][5] = 1;
                            entityTable[idx][3] = (short)(-1 * ((entityTable[idx][2] / 3) * 2));
                            entityTable[idx][1] = positions[type - 42][0];
                            entityTable[idx][2] = positions[type - 42][1];
                            if (state[18] == 0x20 && type == 43) entityTable[idx][2] -= 12;
                        }
                        idx--;
                    }
                }
                din.close();

                // Built once per stage: after a lost life the same list is reused, so entries that
                // popBalloon zeroed stay gone on the retry.
                if (extraData == null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1);
                    din = new DataInputStream(getClass().getResourceAsStream("i.eb"));
                    int stage = 0;
                    int val = 0;
                    // i.eb is byte pairs; a pair starting with 0 opens the next stage's block and
                    // its second byte is the time. For the current stage the bytes copied are 3
                    // (the cursor), the time, then the pairs up to the next 0.
                    for (;;) {
                        val = din.read();
                        if (val == -1) break;
                        if (val == 0) {
                            if (stage == state[18]) {
                                for (val = 3;;) {
                                    baos.write(val);
                                    val = din.read();
                                    baos.write(val);
                                    val = din.read();
                                    if (val == 0 || val == -1) {
                                        break;
                                    }
                                }
                                break;
                            }
                            stage++;
                        }
                        din.read();
                    }
                    extraData = baos.toByteArray();
                    din.close();
                    baos.reset();
                }
                // Stage tiles use the tile sheet in slot 3, with ladder tiles drawn over the
                // background.
                renderMap(3);
            } catch (Exception ex) {
                System.out.println("line2593 : " + ex);
                state[12] = 0;
            }
            return;
        }

        // set up the player and the stage's state (once)
        else if (state[12] == 3) {
            state[12] = 4;
            heldKey[0] = 0L;
            state[15] = 0;
            entityTypes[0][1] = 32;
            // The start bytes are read as unsigned and scaled by 1.5: byte 100 places the player
            // at 150.
            entityTable[0][1] = mapData[780];
            entityTable[0][2] = mapData[781];
            if (entityTable[0][1] < 0) entityTable[0][1] += 256;
            if (entityTable[0][2] < 0) entityTable[0][2] += 256;
            entityTable[0][1] += entityTable[0][1] / 2;
            entityTable[0][2] += entityTable[0][2] / 2;
            entityTable[0][6] = 0;
            // Facing 1, no weapon, no shots out, one shot allowed, no cooldown, on the ground, no
            // shield, no pops, no chain (-1), no dynamite, no slide and no freeze.
            state[22] = 1;
            state[23] = 0;
            state[24] = 0;
            state[25] = 1;
            state[26] = 0;
            state[27] = 0;
            state[30] = 0;
            state[29] = 0;
            state[31] = -1;
            state[39] = 0;
            state[32] = 0;
            state[33] = 0;
            state[34] = 0;
            // The cursor goes back to 3 so spawns start from the first pair again, and the time is
            // taken from the list.
            extraData[0] = 3;
            state[17] = extraData[1];
            state[35] = 0;
            state[20] = 0;
            // Nonzero state[36] and state[37] keep the play loop still during the start banner.
            state[36] = 1;
            state[37] = 1;
            // The running best starts at the saved best, so mode 1 notices when this run passes
            // it.
            intState[13] = intState[11];
            state[4] = 1;
            setSoftKeys(texts[55], "");
        }

        // the stage's score screen (every frame while state[13]==3)
        if (state[13] == 3) {

            graphics.setColor(0, 0, 0);
            graphics.fillRect(state[0], state[1], 180, 220);
            graphics.drawImage(images[8], state[0] + 60, state[1] + 1, 20);

            int rowPadding = (24 - state[6]) / 2;
            int leftMargin = (180 - state[7] * 14) / 2;
            graphics.setColor(255, 0, 0);

            graphics.drawString(texts[49],
                    state[0] + leftMargin - 1,
                    state[1] + 60 + 24 - rowPadding - state[38] + 2, 20);
            graphics.drawString(texts[50],
                    state[0] + leftMargin,
                    state[1] + 60 + 72 - rowPadding - state[38], 20);

            graphics.setColor(255, 255, 255);

            // bonus for the time left
            int alignX = (10 - String.valueOf(state[17] * 100).length()) * state[7];
            graphics.drawString("" + state[17] * 100 + " PTS",
                    state[0] + leftMargin + alignX + state[7] / 2 - 6 - 6,
                    state[1] + 60 + 48 - rowPadding - state[38], 20);

            alignX = (10 - String.valueOf(intState[12]).length()) * state[7];
            graphics.drawString("" + intState[12] + " PTS",
                    state[0] + leftMargin + alignX + state[7] / 2 - 6,
                    state[1] + 60 + 96 - rowPadding - state[38], 20);

            // blinking text
            graphics.setColor(255, 255, 0);
            // state[15] cycles 0 to 6, and the prompt shows on values 2 to 5.
            state[15]++;
            if (state[15] > 1 && state[15] < 6) {
                graphics.setColor(0, 0, 255);
                drawCenteredString(graphics,
                        state[1] + 60 + 120 - rowPadding - state[38],
                        texts[48]);
            } else if (state[15] >= 6) {
                state[15] = 0;
            }

            // interrupted: save lives, score and stage
            if (state[2] == 1) {
                setSlots(4, state[21]);
                setSlots(5, intState[10]);
                setSlots(6, state[18]);
                state[10] = 2;
                state[12] = 0;
                state[13] = 2;
                state[11] = 1;
            } else if (isFireHeld() == true) {
                scrollX = 30;
                if (state[18] >= 50) {
                    state[12] = 0;
                    state[13] = 8;
                    state[11] = 1;
                } else if (state[18] % 3 == 0) {
                    state[12] = 0;
                    state[13] = 6;
                    state[11] = 1;
                } else {
                    state[12] = 0;
                }
            }

        }

        // otherwise draw the game and the HUD (every frame)
        else {
            // the playfield
            graphics.drawImage(images[6], state[0], state[1], 20);
            // the HUD below it
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 156, 180, 100);
            graphics.setColor(255, 255, 255);
            graphics.drawString("[", state[0] + 98, state[1] + 156 + 17, 20);
            // Single-digit city numbers are shifted 9 pixels to the right.
            int cityAlignX = (state[18] / 3 >= 9) ? 0 : 9;
            graphics.drawString("" + (state[18] / 3 + 1), state[0] + 98 + 12 + cityAlignX, state[1] + 156 + 17, 20);
            graphics.drawString("- " + (state[18] + 1), state[0] + 98 + 36, state[1] + 156 + 17, 20);
            graphics.drawString("]", state[0] + 98 + 72, state[1] + 156 + 17, 20);
            // Lives reach -1 after the last life is lost and are shown as 0.
            if (state[21] == -1) state[21] = 0;
            graphics.drawString(state[21] + " x LIVES", state[0] + 98 + 20, state[1] + 156 + 34, 20);
            // Weapons 1 to 3 show icon frames 73 to 75 beside the HUD.
            if (state[23] != 0) drawFrame(12, 12, 88, 156, 73 + (state[23] - 1));
            state[4] = 0;

            // the soft key label
            graphics.drawString(softKeys[0], 1, 207, Graphics.BOTTOM | Graphics.LEFT);

            // score and time
            graphics.setColor(255, 255, 255);
            // The score is right-aligned in seven 9-pixel digits. Example: 12345 gives an 18-pixel
            // shift.
            int scoreAlignX = (7 - String.valueOf(intState[10]).length()) * 0x9;
            graphics.drawString("" + intState[10], state[0] + scoreAlignX - 8, state[1] + 156, 20);
            textBuffer.delete(0, textBuffer.length());
            // Time is zero-padded to three digits; 7 shows as "007".
            textBuffer.append(state[17]);
            while (textBuffer.length() < 3) textBuffer.insert(0, 0);
            graphics.drawString(texts[53] + ": " + textBuffer.toString(),
                    state[0] + 180 - 3,
                    state[1] + 156,
                    Graphics.TOP | Graphics.RIGHT);

            // pause
            if (state[20] != 0) {
                // The left soft key resumes; music restarts only when play was running, with the
                // track chosen by whether more than half the time is left.
                if (state[2] == 1) {
                    state[20] = 0;
                    state[4] = 1;
                    setSoftKeys(texts[55], "");
                    if (state[36] == 0 && state[37] == 0) {
                        // resume the stage's music for the time left
                        playTrack((state[17] > extraData[1] / 2) ? 0 : 1);
                    }
                    return;
                } else if (state[20] == 1) {
                    String qm = texts[17];
                    int qw = font.stringWidth(qm) + 0x1e;
                    int qh = (font.getHeight() + 0xf) * 3;
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect((180 - qw) / 2 - 6, (220 - qh) / 2 - 30, qw + 6, qh - 2);
                    int highlightY = 0;
                    if (state[16] == 2) highlightY = (((220 - qh) / 2) - 30) * (state[16] + 1) + state[16] * 0xa - 41;
                    if (state[16] == 1) highlightY = (((220 - qh) / 2) - 30) * (state[16] + 1) + state[16] * 0xa - 0x13;
                    if (state[16] == 0) highlightY = (((220 - qh) / 2) - 30) * (state[16] + 1) + state[16] * 0xa;
                    graphics.setColor(0x52, 0xad, 0);
                    graphics.fillRect(((180 - qw) / 2) - 6, highlightY, qw + 6, qh / 3);
                    graphics.setColor(255, 255, 255);
                    drawCenteredString(graphics, 46,
                            (state[8] == 0) ? texts[16] : texts[15]);
                    drawCenteredString(graphics, 74, qm);
                    drawCenteredString(graphics, 101, texts[42]);
                    if (isFireHeld() == true) {
                        heldKey[0] = 0L;
                        // Row 0 flips sound and stores it in slot 11, row 1 opens help with
                        // state[20] holding the stage's sub-mode for the way back, and row 2 opens
                        // the quit question with its second answer selected.
                        if (state[16] == 0) {
                            state[8]++;
                            if (state[8] > 1) {
                                state[8] = 0;
                                setSlots(11, 0);
                            } else {
                                setSlots(11, 1);
                            }
                        } else if (state[16] == 1) {
                            state[20] = state[13];
                            state[12] = 0;
                            state[11] = 3;
                        } else if (state[16] == 2) {
                            state[20] = 2;
                            state[16] = 1;
                        }
                    } else if (isUpHeld() == true) {
                        heldKey[0] = 0L;
                        state[16]--;
                        if (state[16] < 0) state[16] = 2;
                    } else if (isDownHeld() == true) {
                        heldKey[0] = 0L;
                        state[16]++;
                        if (state[16] > 2) state[16] = 0;
                    }
                } else if (state[20] == 2) {
                    // confirmation
                    String qm = texts[42];
                    int qw = font.stringWidth(qm) + 0x1e;
                    int qh = (font.getHeight() + 0xf) * 3;
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect((180 - qw) / 2 - 6, (220 - qh) / 2 - 30, qw + 6, qh - 2);
                    int highlightY = 0;
                    if (state[16] == 0) highlightY = (((220 - qh) / 2) - 30) * (state[16] + 1) + state[16] * 0xa + 0x1a;
                    if (state[16] == 1) highlightY = (((220 - qh) / 2) - 30) * (state[16] + 1) + state[16] * 0xa + 0x6;
                    graphics.setColor(0x52, 0xad, 0);
                    graphics.fillRect(((180 - qw) / 2) - 6, highlightY, qw + 6, qh / 3);
                    graphics.setColor(255, 255, 255);
                    drawCenteredString(graphics, 46, texts[42]+"??");
                    drawCenteredString(graphics, 71, texts[45]);
                    drawCenteredString(graphics, 99, texts[46]);
                    if (isFireHeld() == true) {
                        heldKey[0] = 0L;
                        // The first answer leaves the stage: mode 0 loads the level select, mode 1
                        // the title; the second goes back to the pause menu on the quit row.
                        if (state[16] == 0) {
                            state[12] = 0;
                            state[11] = 1;
                            if (state[14] == 0) state[13] = 6;
                            else state[13] = 2;
                        } else if (state[16] == 1) {
                            state[20] = 1;
                            state[16] = 2;
                        }
                    } else if ((isUpHeld() == true) || (isDownHeld() == true)) {
                        heldKey[0] = 0L;
                        state[16]++;
                        if (state[16] > 1) state[16] = 0;
                    }
                }
                return;
            }

            // interrupted: open the pause menu
            if (state[2] == 1) {
                state[20] = 1;
                state[16] = 0;
                setSoftKeys(texts[54], "");
                graphics.setColor(255, 255, 255);
                graphics.drawString(softKeys[0], 1, 207, Graphics.BOTTOM | Graphics.LEFT);
                stopTrack();
                return;
            }

            // update and draw the entities
            for (int i = 54; i > 0; i--) {
                if (entityTable[i][0] > 0) {
                    if (state[36] == 0 && state[37] == 0)
                        updateObject(i);
                    if (entityTable[i][0] > 0 && entityTable[i][6] % 2 == 0) {
                        int t = entityTable[i][0];
                        // Shot types 18, 20, 21 and 22 draw their wire before their head frame.
                        if (t == 18 || t == 20 || t == 21 || t == 22)
                            drawWire(i);
                        int ani = 0;
                        // Types with bit 64 in column 0 alternate two frames with state[35];
                        // curve-row-7 animated types pick a frame from their curve position / 3.
                        if ((entityTypes[t][0] & 64) != 0 && state[35] % 2 == 1) {
                            ani = 1;
                        } else if ((entityTypes[entityTable[i][0]][10] & ENTBIT_ANIMATION) != 0 && entityTypes[entityTable[i][0]][3] == 7) {
                            ani = entityTable[i][4] / 3;
                        }
                        drawFrame(entityTypes[t][4], entityTypes[t][5],
                                       entityTable[i][1], entityTable[i][2],
                                       entityTypes[t][1] + ani);
                    }
                }
            }

            // draw the player
            if (entityTable[0][2] + 24 < 220) {
                // The shield ring shows while state[30] is odd, so it stays on while armed (1) and
                // blinks during the countdown.
                if (state[30] % 2 == 1)
                    drawFrame(24, 24, entityTable[0][1], entityTable[0][2], 45 + (state[35] % 2));
                if (entityTable[0][6] % 2 == 0) {
                    // The walking frame 34 alternates while no slide runs, climbing frame 40
                    // cycles three frames, and frames up to 34 shift by 4 when state[22] is 1.
                    int frm = entityTypes[0][1];
                    int step = 0;
                    if (frm == 34 && state[33] == 0) step = state[35] % 2;
                    else if (frm == 40) step = state[35] % 3;
                    if (frm <= 34 && state[22] == 1) frm += 4;
                    drawFrame(24, 24, entityTable[0][1], entityTable[0][2], frm + step);
                }
            }

            // draw the score digits
            for (int i = 54; i > 0; i--) {
                // Type 72 shows its column 5 value times 1000 as digit frames 118 and on, 8 pixels
                // apart; 12 shows "12000" starting 12 pixels left of the entity.
                if (entityTable[i][0] == 72) {
                    int ddx = entityTable[i][5] >= 10 ? entityTable[i][1] - 12 : entityTable[i][1] - 8;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(entityTable[i][5] * 1000);
                    for (int d = 0; d < textBuffer.length(); d++)
                        drawFrame(12, 12, ddx + d * 8,
                                       entityTable[i][2],
                                       118 + textBuffer.charAt(d) - 48);
                }
            }

            // blinking start banner, then play begins
            if (state[13] == 1) {
                // The banner is drawn for the first five frames, then on even frames, and play
                // begins once the counter passes 10.
                if (state[15] < 5 || state[15] % 2 == 0) {
                    drawSprite(4, 48, 12, state[0] + 66, state[1] + 72, 96, 36);
                }
                if (++state[15] > 10) {
                    state[13] = 2;
                    state[15] = 0;
                    state[36] = 0;
                    state[37] = 0;
                    heldKey[0] &= ~0x200L;
                    heldKey[0] &= ~(1L << intState[0] + 1);
                    heldKey[0] &= ~(1L << intState[1] + 1);
                    playTrack(0);
                }
                return;
            }

            // the player lost a life
            if (state[13] == 4) {
                state[15]++;
                if (state[17] <= 0) {
                    drawSprite(4, 36, 12, state[0] + 48, state[1] + 72, 0, 36);
                    drawSprite(4, 36, 12, state[0] + 96, state[1] + 72, 36, 36);
                }
                if (state[17] > 0 && state[15] < 0x14) state[15] = 0x14;
                if (state[15] >= 0x14) {
                    if (state[15] == 0x14) {
                        state[21]--;
                        // With no life left this frame ends; later frames go on: mode 0 returns to
                        // the level select, mode 1 shows the game-over sprites until 60 frames or
                        // fire and then opens screen 9.
                        if (state[21] < 0) return;
                        state[12] = 0;
                    }
                    else if (state[14] == 0) {
                        state[12] = 0;
                        state[13] = 6;
                        state[11] = 1;
                    } else {
                        drawSprite(4, 64, 12, state[0] + 48, state[1] + 72, 72, 72);
                        drawSprite(4, 36, 12, state[0] + 96, state[1] + 72, 36, 36);
                        if (state[15] >= 0x3c || isFireHeld() == true) {
                            state[12] = 0;
                            state[13] = 7;
                            state[11] = 9;
                        }
                    }
                }
                return;
            }

            // the game running
            if (state[36] == 0 && state[37] == 0) {
                // count down the stage's time
                state[15]++;
                // The time drops one unit every ninth frame.
                if (state[15] > 8) {
                    state[15] = 0;
                    state[17]--;
                    if (state[17] == extraData[1] / 2)
                        playTrack(1); // half the time: change the music
                    else if (state[17] <= 0) {
                        state[36] = 10;
                        setSoftKeys("", "");
                        stopTrack();
                        return;
                    }
                }

                // shooting
                if ((isFireHeld() == true) || (isKeyDown(intState[0]) == 1) || (isKeyDown(intState[1]) == 1)) {
                    // A shot needs no cooldown and fewer shots out than the weapon allows; the
                    // firing frame is skipped on a ladder.
                    if (state[26] == 0 && state[24] < state[25]) {
                        heldKey[0] &= -513L;
                        heldKey[0] &= ~(1L << (intState[0] + 1));
                        heldKey[0] &= ~(1L << (intState[1] + 1));
                        if (state[27] != 2) entityTypes[0][1] = 33;
                        if (entityTable[0][6] == 0) {
                            // Weapon 2 waits 3 frames between shots, the rest 1. Weapons 0 and 1
                            // fire type 18, 2 fires 19, 3 fires 20, centred on the 24-pixel
                            // player, with a type 17 entity 12 pixels above.
                            if (state[23] == 2) state[26] = 3;
                            else state[26] = 1;
                            int objType = (state[23] == 0) ? 18 : (18 + (state[23] - 1));
                            addEntity(entityTable[0][1] + (24 - entityTypes[objType][4]) / 2,
                                    entityTable[0][2], objType);
                            addEntity(entityTable[0][1] + (24 - entityTypes[objType][4]) / 2,
                                    entityTable[0][2] - 12, 17);
                        }
                    }
                }

                // vertical movement (ladder: state[27] == 2)
                if (isUpHeld() == true || isKeyDown(intState[6]) == 1 || isKeyDown(intState[7]) == 1) {
                    // y decreases
                    if (state[27] == 2) {
                        // At the ladder top (frame 43) pressing up steps off 12 pixels higher and
                        // stands.
                        if (entityTypes[0][1] == 43) {
                            entityTable[0][2] -= 12;
                            entityTypes[0][1] = 32;
                            state[27] = 0;
                        } else {
                            // Climbing moves 6 pixels; when an open tile appears at the body
                            // probes, y snaps to the tile grid and the top frame 43 is set.
                            entityTable[0][2] -= 6;
                            entityTypes[0][1] = 40;
                            boolean top = false;
                            if (getTile(entityTable[0][2] + 4 + 12, entityTable[0][1] + 6) == 0) {
                                entityTable[0][2] = (short) ((entityTable[0][2] + 4 + 12 + 6) / 6 * 6 - 24);
                                top = true;
                            } else if (getTile(entityTable[0][2] + 4 + 6, entityTable[0][1] + 6) == 0) {
                                entityTable[0][2] = (short) ((entityTable[0][2] + 4 + 6 + 6) / 6 * 6 - 24);
                                top = true;
                            }
                            if (top) {
                                entityTable[0][2] += 12;
                                entityTypes[0][1] = 43;
                            }
                        }
                    } else if (state[27] == 0) {
                        boolean grab = false;
                        // Up from the ground grabs a ladder (tile 18) in the row at body middle
                        // under x + 1 or x + 6, snapping x to the tile column minus 3. Example: x
                        // 40 gives 33.
                        if (mapData[(entityTable[0][2] + 12) / 6 * 30 + (entityTable[0][1] + 1) / 6] == 18) {
                            entityTable[0][1] = (short) ((entityTable[0][1] + 1) / 6 * 6 - 3);
                            grab = true;
                        } else if (mapData[(entityTable[0][2] + 12) / 6 * 30 + (entityTable[0][1] + 6) / 6] == 18) {
                            entityTable[0][1] = (short) ((entityTable[0][1] + 6) / 6 * 6 - 3);
                            grab = true;
                        }
                        if (grab) {
                            entityTypes[0][1] = 41;
                            state[27] = 2;
                            state[32] = 0;
                        }
                    }
                } else if (isDownHeld() == true || isKeyDown(intState[8]) == 1 || isKeyDown(intState[9]) == 1) {
                    // y increases
                    if (state[27] == 2) {
                        // Climbing down moves 6 pixels and lands on a solid tile at the feet or
                        // one row up, snapping y to the tile top; an open tile at feet level also
                        // ends the climb.
                        entityTable[0][2] += 6;
                        entityTypes[0][1] = 40;
                        boolean landed = false;
                        if (getTile(entityTable[0][2] + 24, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 12) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 18) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 24 - 6) == 1) {
                            entityTable[0][2] = (short) ((entityTable[0][2] + 24) / 6 * 6 - 24);
                            landed = true;
                        }
                        if (getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 12) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 18) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 24 - 6) == 1) {
                            entityTable[0][2] = (short) ((entityTable[0][2] + 24 - 6) / 6 * 6 - 24);
                            landed = true;
                        }
                        if (!landed) {
                            if (getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 6) == 0) {
                                entityTable[0][2] = (short) ((entityTable[0][2] + 24 - 6 + 6) / 6 * 6 - 24);
                                landed = true;
                            } else if (getTile(entityTable[0][2] + 24 - 12, entityTable[0][1] + 6) == 0) {
                                entityTable[0][2] = (short) ((entityTable[0][2] + 24 - 12 + 6) / 6 * 6 - 24);
                                landed = true;
                            }
                        }
                        if (landed) {
                            entityTypes[0][1] = 32;
                            state[27] = 0;
                        }
                    } else if (state[27] == 0) {
                        // Down from the ground onto ladder tiles 18 or 21 under the feet starts
                        // the climb 12 pixels lower at the top frame.
                        if (entityTypes[0][1] != 43) {
                            boolean grab = false;
                            byte below = mapData[(entityTable[0][2] + 24) / 6 * 30 + (entityTable[0][1] + 1) / 6];
                            if (below == 18 || below == 21) {
                                entityTable[0][1] = (short) ((entityTable[0][1] + 1) / 6 * 6 - 3);
                                grab = true;
                            } else {
                                below = mapData[(entityTable[0][2] + 24) / 6 * 30 + (entityTable[0][1] + 6) / 6];
                                if (below == 18 || below == 21) {
                                    entityTable[0][1] = (short) ((entityTable[0][1] + 6) / 6 * 6 - 3);
                                    grab = true;
                                }
                            }
                            if (grab) {
                                entityTable[0][2] += 12;
                                entityTypes[0][1] = 43;
                                state[27] = 2;
                                state[32] = 0;
                            }
                        } else {
                            entityTable[0][2] += 6;
                            entityTypes[0][1] = 41;
                        }
                    }
                } else if (state[27] == 2) {
                    if (entityTypes[0][1] != 43) entityTypes[0][1] = 41;
                }

                // horizontal movement
                if (state[27] != 2) {
                    // The momentum in state[33] keeps its direction even with no key held; only
                    // when it is 0 and no horizontal key is held does the idle branch run.
                    if (state[33] >= 0 && isLeftHeld() == false && isKeyDown(intState[2]) != 1 && isKeyDown(intState[3]) != 1) {
                        if (state[33] <= 0 && isRightHeld() == false && isKeyDown(intState[4]) != 1 && isKeyDown(intState[5]) != 1) {
                            // no left or right key
                            if (state[27] == 0 && state[32] != 0) {
                                // keep the momentum on tiles 14, 15, 26 and 27
                                for (int k = 1; k <= 3; k++) {
                                    // Stopping on tiles 14, 15, 26 or 27 under the feet starts a
                                    // three-step slide in the last direction.
                                    byte tile = mapData[(entityTable[0][2] + 24) / 6 * 30 + (entityTable[0][1] + 6 * k) / 6];
                                    if (tile == 14 || tile == 15 || tile == 26 || tile == 27) {
                                        if (state[32] > 0) state[33] = 3;
                                        else if (state[32] < 0) state[33] = -3;
                                        break;
                                    }
                                }
                            } else if (state[26] == 0) {
                                entityTypes[0][1] = 32;
                            }
                            state[32] = 0;
                        } else {
                            // x increases
                            if (state[33] > 0) {
                                // A slide moves state[33] * 2 pixels and then shrinks: 3 gives 6,
                                // 4 and 2 pixels.
                                entityTable[0][1] += state[33] * 2;
                                state[33]--;
                            } else {
                                // The first press after facing left only turns; then the player
                                // moves 3 pixels on the first frame and 6 after.
                                if (state[22] == 0) {
                                    if (state[32] == 0) entityTable[0][1] += 3;
                                    else entityTable[0][1] += 6;
                                    state[32] = 1;
                                    state[33] = 0;
                                } else {
                                    state[22] = 0;
                                }
                                if (state[26] != 1 && state[26] != 3) entityTypes[0][1] = 34;
                            }
                            if (entityTable[0][1] + 24 >= 184) entityTable[0][1] = 160;
                            int wall = 0;
                            // Probes on the leading column, and one tile in, at four heights; a
                            // hit pushes the player back so the column clears the solid tile.
                            if (getTile(entityTable[0][2] + 6, entityTable[0][1] + 24 - 6) == 1
                                    || getTile(entityTable[0][2] + 6, entityTable[0][1] + 24 - 6) == 1
                                    || getTile(entityTable[0][2] + 12, entityTable[0][1] + 24 - 6) == 1
                                    || getTile(entityTable[0][2] + 18, entityTable[0][1] + 24 - 6) == 1
                                    || getTile(entityTable[0][2] + 24 - 1, entityTable[0][1] + 24 - 6) == 1) {
                                wall = 1;
                            }
                            if (getTile(entityTable[0][2] + 6, entityTable[0][1] + 24 - 6 - 6) == 1
                                    || getTile(entityTable[0][2] + 6, entityTable[0][1] + 24 - 6 - 6) == 1
                                    || getTile(entityTable[0][2] + 12, entityTable[0][1] + 24 - 6 - 6) == 1
                                    || getTile(entityTable[0][2] + 18, entityTable[0][1] + 24 - 6 - 6) == 1
                                    || getTile(entityTable[0][2] + 24 - 1, entityTable[0][1] + 24 - 6 - 6) == 1) {
                                wall = 2;
                            }
                            if (wall == 1) {
                                entityTable[0][1] = (short) ((entityTable[0][1] + 24 - 6) / 6 * 6 - 24 + 6);
                            } else if (wall == 2) {
                                entityTable[0][1] = (short) ((entityTable[0][1] + 24 - 6 - 6) / 6 * 6 - 24 + 6);
                            }
                        }
                    } else {
                        // x decreases
                        if (state[33] < 0) {
                            entityTable[0][1] -= state[33] * -1;
                            state[33]++;
                        } else {
                            if (state[22] == 1) {
                                if (state[32] == 0) entityTable[0][1] -= 3;
                                else entityTable[0][1] -= 6;
                                state[32] = -1;
                                state[33] = 0;
                            } else {
                                state[22] = 1;
                            }
                            if (state[26] != 1 && state[26] != 3) entityTypes[0][1] = 34;
                        }
                        // Mirror of the right move; x may go to -6 because the sprite is 24 pixels
                        // wide with open space at its sides.
                        if (entityTable[0][1] < -6) entityTable[0][1] = -6;
                        int wall = 0;
                        if (getTile(entityTable[0][2] + 6, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 6, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 12, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 18, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24 - 1, entityTable[0][1] + 6) == 1) {
                            wall = 1;
                        }
                        if (getTile(entityTable[0][2] + 6, entityTable[0][1] + 6 + 6) == 1
                                || getTile(entityTable[0][2] + 6, entityTable[0][1] + 6 + 6) == 1
                                || getTile(entityTable[0][2] + 12, entityTable[0][1] + 6 + 6) == 1
                                || getTile(entityTable[0][2] + 18, entityTable[0][1] + 6 + 6) == 1
                                || getTile(entityTable[0][2] + 24 - 1, entityTable[0][1] + 6 + 6) == 1) {
                            wall = 2;
                        }
                        if (wall == 1) {
                            entityTable[0][1] = (short) ((entityTable[0][1] + 6) / 6 * 6 + 6 - 6);
                        } else if (wall == 2) {
                            entityTable[0][1] = (short) ((entityTable[0][1] + 6 + 6) / 6 * 6 + 6 - 6);
                        }
                    }
                }

                // update the main timers
                if (state[26] > 0) state[26]--;
                if (entityTable[0][6] > 0) entityTable[0][6]--;

                state[35]++;
                if (state[35] == 6) state[35] = 0;

                // The freeze runs 40 frames from its pickup; at 10 left every balloon gets blink
                // timer 10.
                if (state[34] > 0) {
                    state[34]--;
                    if (state[34] == 10) {
                        for (int i = 54; i > 0; i--) {
                            int tt = entityTable[i][0];
                            if (tt >= 1 && tt <= 16) entityTable[i][6] = 10;
                        }
                    }
                }

                // The shield counts down from 30 to 2 and then jumps to 0, skipping 1, which is
                // the armed state.
                if (state[30] > 1) {
                    state[30]--;
                    if (state[30] == 1) state[30] = 0;
                }

                // Dynamite pops every non-smallest balloon (types 1 to 6 and 9 to 14) every three
                // frames until none is left.
                if (state[39] > 0) {
                    state[39]--;
                    if (state[39] <= 0) {
                        state[39] = 3;
                        boolean found = false;
                        for (int i = 54; i > 0; i--) {
                            int tt = entityTable[i][0];
                            if ((tt >= 1 && tt <= 6) || (tt >= 9 && tt <= 14)) {
                                popBalloon(i, 1);
                                found = true;
                            }
                        }
                        if (!found) state[39] = 0;
                    }
                }
            }

            // the player falls (off a ladder)
            if (state[27] != 2) {
                short ds = 0;
                if (state[36] > 0) {
                    // Death stages 5 to 9 follow curveTable row 0 and drift 3 pixels per frame
                    // (left when state[22] is 0) until the player leaves the screen bottom.
                    if (state[36] >= 5 && state[36] < 10) {
                        if (entityTypes[0][1] != 44 && entityTypes[0][1] != 60) {
                            if (state[22] == 0) entityTypes[0][1] = 44;
                            else entityTypes[0][1] = 60;
                        }
                        if (entityTable[0][2] + 24 < 220) {
                            ds = curveTable[0][entityTable[0][4]];
                            if (entityTable[0][4] != curveTable[0].length - 1) entityTable[0][4]++;
                            if (state[22] == 0) {
                                entityTable[0][1] -= 3;
                                if (entityTable[0][1] < 0) entityTable[0][1] = 0;
                            } else {
                                entityTable[0][1] += 3;
                                if (entityTable[0][1] + 24 >= 180) entityTable[0][1] = 156;
                            }
                            if (entityTable[0][2] + 24 >= 156) state[4] = 2;
                        } else {
                            state[36] = 10;
                        }
                    }
                } else {
                    // Normal falling is 9 pixels per frame.
                    ds = 9;
                }
                entityTable[0][2] += ds;

                // check the floor under the player
                int hit = 0;
                if (ds > 0) {
                    // When standing, any non-open tile kind under the feet holds the player; in
                    // the air only solid tiles do. The second row is checked because a 9-pixel
                    // fall can pass a tile's top.
                    if (state[27] == 0) {
                        if (getTile(entityTable[0][2] + 24, entityTable[0][1] + 6) != 0
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 6) != 0
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 12) != 0
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 18) != 0
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 24 - 6) != 0) {
                            hit = 1;
                        }
                        if (getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 6) != 0
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 6) != 0
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 12) != 0
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 18) != 0
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 24 - 6) != 0) {
                            hit = 2;
                        }
                    } else {
                        if (getTile(entityTable[0][2] + 24, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 12) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 18) == 1
                                || getTile(entityTable[0][2] + 24, entityTable[0][1] + 24 - 6) == 1) {
                            hit = 1;
                        }
                        if (getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 6) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 12) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 18) == 1
                                || getTile(entityTable[0][2] + 24 - 6, entityTable[0][1] + 24 - 6) == 1) {
                            hit = 2;
                        }
                    }
                }
                if (hit != 0) {
                    // Floors only catch the player up to death stage 5, so the death arc passes
                    // through them; landing at stage 5 starts the arc at 6.
                    if (state[36] <= 5) {
                        int ground = (hit == 1) ? entityTable[0][2] + 24 : entityTable[0][2] + 24 - 6;
                        // Snaps the feet to the tile top: feet at 100 give 96 - 24 = 72.
                        entityTable[0][2] = (short) (ground / 6 * 6 - 24);
                        state[27] = 0;
                        if (state[36] == 5) {
                            entityTable[0][4] = 0;
                            state[36] = 6;
                        }
                    }
                } else {
                    state[27] = 1;
                }
            }

            // the player's death (state[36]) and the stage's end (state[37])
            if (state[36] > 0) {
                // Stages 10 to 19 wait; at 20 the life-lost phase starts, and a mode 1 score above
                // the best is stored in slots 2 and 10 with state[41] marking which.
                if (state[36] >= 10) {
                    if (++state[36] >= 20) {
                        state[13] = 4;
                        heldKey[0] = 0L;
                        state[15] = 0;
                        if (state[14] == 1 && intState[10] > intState[11]) {
                            intState[11] = intState[10];
                            setSlots(2, intState[11]);
                            intState[15] = 0;
                            setSlots(8, 0);
                            state[41] = 1;
                            if (intState[11] > intState[19]) {
                                intState[19] = intState[11];
                                setSlots(10, intState[11]);
                                intState[18] = 0;
                                setSlots(9, 0);
                                state[41] = 2;
                            }
                        }
                    }
                    return;
                }
                if (state[36] >= 5) return;
                // Stages 2 to 4 draw helper images 9 to 11 over tiles 24 and 25 of the bottom row;
                // stage 5 plays the death music.
                if (++state[36] != 5) {
                    // animate tiles 24/25 of the bottom row
                    for (int i = 0; i < 15; i++) {
                        byte tile = mapData[720 + i * 6 * 2 / 6];
                        if (tile == 24 || tile == 25) {
                            graphics.drawImage(images[9 + state[36] - 2], state[0] + i * 6 * 2, state[1] + 144, 20);
                        }
                    }
                    return;
                }
                playTrack(5);
            } else {
                // After the clear counter reaches 10 the time bonus is added (time * 100, capped),
                // the stage advances, mode 0 unlocks stages below 50 in slot 3, and mode 1 stores
                // new best scores.
                if (state[37] <= 0) return;
                if (++state[37] < 10) return;
                intState[10] += state[17] * 100;
                if (intState[10] > 9999999) intState[10] = 9999999;
                checkExtraLife();
                state[18]++;
                if (state[14] == 0) {
                    if (state[18] < 50 && state[18] > state[19]) {
                        state[19] = state[18];
                        setSlots(3, state[19]);
                    }
                } else {
                    if (intState[10] > intState[11]) {
                        intState[11] = intState[10];
                        setSlots(2, intState[11]);
                        intState[15] = 0;
                        setSlots(8, 0);
                        state[41] = 1;
                        if (intState[11] > intState[19]) {
                            intState[19] = intState[11];
                            setSlots(10, intState[11]);
                            intState[18] = 0;
                            setSlots(9, 0);
                            state[41] = 2;
                        }
                    }
                    if (state[18] < 50) {
                        setSoftKeys(texts[55], "");
                    }
                }
                // The spawn list is dropped so the next stage rebuilds it.
                extraData = null;
                state[13] = 3;
                heldKey[0] = 0L;
                playTrack(4);
            }
        }
    }

	/**
	 * Ending: the map strip animates, a sprite bobs by offsetTable and a line of text scrolls
	 * until fire loads the title. The best score is raised to the current score on every frame.
	 */
	private void drawEnding(Graphics g) {
		intState[11] = Math.max(intState[11], intState[10]);
		if (state[12] == 0) {
			heldKey[0] = 0L;

			state[12] = 1;

			state[13] = 0;

			state[15] = 0;

			state[35] = 0;

			state[33] = 0;

			state[4] = 1;
			scrollX = 30;
			setSoftKeys("", "");
			playTrack(3);
		}
		g.setColor(0, 0, 0);
		if (state[13] == 0
				|| state[13] == 1) {
			g.fillRect(0, 0, 176, 208);
			g.drawImage(images[6],
					state[0], 12, 20);
			int t = 66;

			// In state[13] 0, state[33] loops 0 to 15, so x only moves between 60 and 72.
			t += offsetTable[state[33]];
			if (t + 48 >= 180) {
				state[15] = 0;

				state[13] = 2;

			} else {
				// The sprite alternates between two 48x30 frames of image 5.
				drawSprite(5, 48, 30,
						state[0] + t,
						state[1] + 18 + 66,
						48 * (state[35] % 2),
						0);
			}
			// Fifteen 12-pixel columns cycle helper images 9 to 11, starting one image further
			// each frame, so the strip appears to move.
			int f = state[35];

			for (int x = 0; x < 15; x++) {
				g.drawImage(
						images[9 + f],
						state[0]
								+ x * 6 * 2,
						state[1] + 18 + 96,
						20);

				f++;
				if (f >= 3) {
					f = 0;
				}
			}
			state[35]++;

			if (state[35] >= 3) {
				state[35] = 0;
			}
		}
		if (state[13] == 0) {
			int w = font.stringWidth(texts[47]);
			g.setColor(255, 255, 255);
			g.drawString(texts[47], scrollX, 170,
					20);

			scrollX -= 2;
			if (w + scrollX < -5) {
				scrollX = 30;
			}
			state[33]++;

			if (state[33] > 15) {
				state[33] = 0;
			}
			g.setColor(0, 0, 255);
			drawCenteredString(g, 185,
					texts[48]);
		} else if (state[13] == 1) {
			if (state[33] < offsetTable.length - 1) {
				state[33]++;
			}
		}
		if (isFireHeld()) {
			state[12] = 0;

			state[11] = 1;

			state[13] = 2;

		}
	}

	// Copies one 6x6 tile of a sprite sheet into the tile buffer, then draws the buffer.
	private static void drawTile(Graphics g, int slot,
			int frame, int screenX, int screenY) {

		int spriteIndex = slot;
		int frameIndex;

		// Byte tile ids are negative above 127, so they are moved into 0..255.
		frameIndex = (frame < 0) ? frame + 256 : frame;

		// Ids 32 and up come from the sheet in slot 7 with 32 subtracted, unless slot 7 was
		// already given.
		if (frameIndex >= 32 && spriteIndex != 7) {
			spriteIndex = 7;
			frameIndex -= 32;
		}

		int srcX = frameIndex * 6;
		int srcY = 0;

		if (srcX >= 192) {
			srcY = (frameIndex / 32) * 6;
			srcX = (frameIndex % 32) * 6;
		}
		// The negative offsets put the wanted tile at the buffer's origin and the 6x6 buffer clips
		// the rest.
		tileGraphics.drawImage(images[spriteIndex], -srcX, -srcY, 20);
		
		g.drawImage(tileImage, screenX, screenY, 20);
	}
	
	/**
	 * Draws the whole map into the buffer in slot 6 from the sheet in slot. The row stride is
	 * always 30, and with slot 3 the tiles 18 to 20 are drawn over their background tile.
	 */
	private void renderMap(int slot) {
		int columns = images[6].getWidth() / 6;
		int rows = images[6].getHeight() / 6;

		Graphics gc = images[6].getGraphics();

		int x = columns - 1;
		while (x >= 0) {
			int y = rows - 1;
			while (y >= 0) {
				int idx = x + y * 30;

				if (slot == 3 && mapData[idx] >= 18
						&& mapData[idx] <= 20) {
					drawTile(gc, slot,
							backgroundData[idx],
							x * 6, y * 6);
				}
				drawTile(gc, slot, mapData[idx], x * 6,
						y * 6);

				y--;
			}
			x--;
		}
	}

	/**
	 * Breaks at spaces and newlines: when the text since the last break reaches maxWidth, the line
	 * ends at the previous space. The text must not be empty, and it must wrap to at most 20
	 * lines, the size of the scratch array.
	 */
	private static String[] wrapText(String txt, int maxWidth) {
		int last = 0;
		int start = 0;
		int count = 0;

		String[] lines = new String[20];

		int i = 0;
		while (i < txt.length()) {
			if (txt.charAt(i) == 32 || txt.charAt(i) == '\n') {
				int w = font.stringWidth(txt.substring(
						start, i));
				if (w >= maxWidth) {
					lines[count++] = txt.substring(
							start, last);
					start = last + 1;
				} else if (txt.charAt(i) == '\n') {
		
					lines[count++] = txt.substring(
							start, i);
					start = i + 1;
				}
				last = i;
			}
			i++;
		}
		int w = font.stringWidth(txt.substring(start,
				txt.length() - 1));
		if (w >= maxWidth) {
			lines[count++] = txt.substring(start, last);
			start = last;
		}
		lines[count++] = txt.substring(start);

		String[] result = new String[count];

		System.arraycopy(lines, 0, result, 0, result.length);

		return result;
	}

	/**
	 * Removing a shot (types 18 to 22) lowers the count of shots out.
	 */
	private static void removeEntity(int i) {
		if (entityTable[i][0] >= 18 && entityTable[i][0] <= 22) {
			if (state[24] > 0) {
				state[24]--;
			}
		}
		entityTable[i][0] = 0;
	}

	/**
	 * Replaces an entity's type with the one in column transformIdx (7, 8 or 9) of its type row.
	 * Unless both types share an animation curve, the curve position restarts at 0, except for
	 * some target types and for shots, which lower the shot count.
	 */
	private static void transformEntity(int idx, int transformIdx) {
		short baseType = entityTable[idx][0];
		byte targetType = entityTypes[baseType][transformIdx];

		boolean sameCategory = (entityTypes[baseType][10] & ENTBIT_ANIMATION) != 0
				&& (entityTypes[targetType][10] & ENTBIT_ANIMATION) != 0;

		if (!sameCategory
				|| entityTypes[baseType][3] != entityTypes[targetType][3]) {
			if (baseType >= 18 && baseType <= 22) {
				if ((baseType == 18
						|| baseType == 19 || baseType == 22)
						&& state[24] > 0) {
					state[24]--;
				}
			} else if (targetType != 57
					&& targetType != 56
					&& targetType != 66
					&& targetType != 64
					&& (targetType < 69 || targetType > 71)) {
				entityTable[idx][4] = 0;
			}
		}
		// Shifts y by the height difference so the bottom stays put: going from height 24 to 12
		// moves y down 12.
		int heightDelta = entityTypes[baseType][5]
				- entityTypes[targetType][5];
		if (entityTypes[baseType][5] != entityTypes[targetType][5]) {
			entityTable[idx][2] -= (short) (-heightDelta);
		}
		// Both reads take the same field, so column 3 ends up equal to column 4.
		if (entityTable[idx][0] == 57) {
			int lo = entityTypes[targetType][6];
			int hi = entityTypes[targetType][6];
			entityTable[idx][3] = (short) (lo - (hi - entityTable[idx][4]));
		} else if (targetType < 1 || targetType > 16) {
			entityTable[idx][3] = 0;
		}
		entityTable[idx][0] = targetType;
	}

	/**
	 * Returns the first row from 1 whose type is 0 or less, or -1 when all 54 are taken.
	 */
	private static int findFreeEntity() {
		for (int i = 1; i < 55; i++) {
			if (entityTable[i][0] <= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shots count themselves and keep their start y + 24 in column 4 as the wire's lower end;
	 * items 23 to 41 start with a negative timer of -(144 - py) / 2.
	 */
	private int addEntity(int px, int py, int type) {
		int index = findFreeEntity();

		if (index == -1) {
			return -1;
		}
		entityTable[index][0] = (short) type;
		entityTable[index][1] = (short) px;
		entityTable[index][2] = (short) py;

		entityTable[index][3] = 0;

		entityTable[index][4] = 0;

		entityTable[index][5] = 1;

		entityTable[index][6] = 0;

		if (type >= 18 && type <= 22) {
			state[24]++;
			entityTable[index][4] = (short) (entityTable[index][2] + 24);
			return index;
		}
		if (type >= 23 && type <= 41) {
			entityTable[index][3] = (short) (entityTable[index][3] - (144 - py)
					/ 2);
			return index;
		}
		if (type == 62 || type == 63 || type == 67) {
			entityTable[index][5] = 2;
		}
		return index;
	}

	/**
	 * Returns 1 when the boxes overlap. The player's box is 12x12 at (6, 12) inside the sprite;
	 * shots span from their head to their stored end; other targets shrink by width / 10 for
	 * balloons and width / 20 otherwise. Example: a 48-wide balloon loses 4 pixels on each side.
	 */
	private static int checkCollision(int a,
			int b) {
		int ax1 = 0;
		int ay1 = 0;
		int aw1 = 0;
		int ah1 = 0;

		int type = entityTable[a][0];

		if (a == 0) {
			ax1 = entityTable[a][1] + 6;
			ay1 = entityTable[a][2] + 12;
			aw1 = 12;
			ah1 = 12;
		} else {
			ax1 = entityTable[a][1] + entityTypes[type][4] / 20;
			ay1 = entityTable[a][2] + entityTypes[type][5] / 20;
			aw1 = entityTypes[type][4] - entityTypes[type][4] / 40;

			if (type == 18 || type == 20 || type == 21
					|| type == 22) {
				ax1 = entityTable[a][1] + 3;
				ay1 = entityTable[a][2] + 3;
				aw1 = entityTypes[type][4] - 6;
				ah1 = entityTable[a][4] - (entityTable[a][2] + 3);
			} else {
				ah1 = (type == 19 ? entityTypes[type][5] * 2 : entityTypes[type][5])
						- entityTypes[type][5] / 40;
			}
		}
		int bx1 = 0;
		int by1 = 0;
		int bw1 = 0;
		int bh1 = 0;

		int type2 = entityTable[b][0];
		int d;

		if (type2 >= 1 && type2 <= 16) {
			d = entityTypes[type2][4] / 10;
		} else {
			d = entityTypes[type2][4] / 20;
		}
		bx1 = entityTable[b][1] + d;
		by1 = entityTable[b][2] + d;
		bw1 = entityTypes[type2][4] - d * 2;
		bh1 = entityTypes[type2][5] - d * 2;
		if (ax1 + aw1 > bx1 && ax1 < bx1 + bw1
				&& ay1 + ah1 > by1 && ay1 < by1 + bh1) {
			return 1;
		}
		return 0;
	}


    // Advances one entity: moves it against the tile map, resolves hits with other entities
    // and the player, and runs its timers.
    private void updateObject(int index) {
        int offset = 0;
        int x = entityTable[index][1];
        int y = entityTable[index][2];
        byte type = (byte) entityTable[index][0];
        byte dx = entityTypes[type][2];
        byte dy = entityTypes[type][3];
        byte width = entityTypes[type][4];
        byte height = entityTypes[type][5];
        byte typeFlags = entityTypes[type][10];
        int insetX;
        // Shots 18 and 20 probe a 3-pixel column 4 pixels in; items use an inset of 3; others use
        // width / 20, or 1 below 12. Example: width 48 gives 2.
        if (type != 18 && type != 20) {
            if (type >= 23 && type <= 41) {
                insetX = 3;
            } else {
                insetX = width < 12 ? 1 : width / 20;
            }
        } else {
            insetX = 0;
            x += 4;
            width = 3;
        }
        int insetY = height < 12 ? 1 : height / 20;
        // Curve-row-7 animated types take dx from row 8 at the same position.
        if ((typeFlags & ENTBIT_ANIMATION) != 0 && entityTypes[type][3] == 7) {
            dx = (byte) curveTable[8][entityTable[index][4]];
        }
        if (entityTable[index][6] > 0) {
            entityTable[index][6]--;
        }
        // A freeze stops balloons and types 50 to 71; otherwise the timer rises toward column 6,
        // and types 42 to 48 only on frames where state[15] is 0, once every nine frames.
        if (state[34] > 0 && (type >= 1 && type <= 16 || type >= 50 && type <= 71)) {
            dx = 0;
            dy = 0;
        } else if (entityTypes[type][6] != 0 && (type >= 42 && type <= 48 ? state[15] == 0 : entityTable[index][3] < entityTypes[type][6])) {
            entityTable[index][3]++;
        }
        if (dy != 0) {
            if ((typeFlags & ENTBIT_ANIMATION) != 0) {
                // Balloon y is base plus row value; outside the row it extends by step = row[0] -
                // row[1]. Example: position -2 gives row[0] - 2 * step.
                if (type >= 1 && type <= 16) {
                    short frame = entityTable[index][3];
                    offset = entityTable[index][4];
                    int length = curveTable[entityTypes[type][3]].length;
                    int step = curveTable[entityTypes[type][3]][0] - curveTable[entityTypes[type][3]][1];
                    int pos;
                    if (offset < length / 2) {
                        if (offset < 0) {
                            pos = curveTable[entityTypes[type][3]][0] + offset * step;
                        } else {
                            pos = curveTable[entityTypes[type][3]][offset];
                        }
                    } else if (offset >= length) {
                        pos = curveTable[entityTypes[type][3]][length - 1] + (offset - length + 1) * step;
                    } else {
                        pos = curveTable[entityTypes[type][3]][offset];
                    }
                    dy = (byte) ((y = frame + pos) - entityTable[index][2]);
                    entityTable[index][4]++;
                } else {
                    // Other animated types take the row value as dy; row 7 loops back to 0 and
                    // other rows stay on their last entry.
                    dy = (byte) curveTable[entityTypes[type][3]][entityTable[index][4]];
                    if (++entityTable[index][4] >= curveTable[entityTypes[type][3]].length) {
                        if (entityTypes[type][3] == 7) {
                            entityTable[index][4] = 0;
                        } else {
                            entityTable[index][4] = (short) (curveTable[entityTypes[type][3]].length - 1);
                        }
                    }
                    y += dy;
                }
            } else {
                y += dy;
            }
            int hitY = 0;
            // Upward probes go along the top edge every 6 pixels, plus rows 6, 12 and 18 further
            // down when dy is beyond -6, -12 or -18; the last hit sets hitY and offset.
            if ((typeFlags & ENTBIT_MOVE) != 0) {
                if (dy < 0) {
                    if (type == 51) {
                        if (getTile(y + insetY, x + insetX) == 1) {
                            hitY = 1;
                            offset = insetX;
                        }
                    } else {
                        if (getTile(y + insetY, x + insetX) == 1) {
                            hitY = 1;
                            offset = insetX;
                        }
                        if (getTile(y + insetY, x + width - 1 - insetX) == 1) {
                            hitY = 1;
                            offset = width - 1 - insetX;
                        }
                        if (width > 6 && getTile(y + insetY, x + 6) == 1) {
                            hitY = 1;
                            offset = 6;
                        }
                        if (width > 12 && getTile(y + insetY, x + 12) == 1) {
                            hitY = 1;
                            offset = 12;
                        }
                        if (width > 18 && getTile(y + insetY, x + 18) == 1) {
                            hitY = 1;
                            offset = 18;
                        }
                        if (width > 24 && getTile(y + insetY, x + 24) == 1) {
                            hitY = 1;
                            offset = 24;
                        }
                        if (width > 30 && getTile(y + insetY, x + 30) == 1) {
                            hitY = 1;
                            offset = 30;
                        }
                    }
                    if (dy < -6) {
                        if (getTile(y + insetY + 6, x + insetX) == 1) {
                            hitY = 2;
                            offset = insetX;
                        }
                        if (getTile(y + insetY + 6, x + width - 1 - insetX) == 1) {
                            hitY = 2;
                            offset = width - 1 - insetX;
                        }
                        if (width > 6 && getTile(y + insetY + 6, x + 6) == 1) {
                            hitY = 2;
                            offset = 6;
                        }
                        if (width > 12 && getTile(y + insetY + 6, x + 12) == 1) {
                            hitY = 2;
                            offset = 12;
                        }
                        if (width > 18 && getTile(y + insetY + 6, x + 18) == 1) {
                            hitY = 2;
                            offset = 18;
                        }
                        if (width > 24 && getTile(y + insetY + 6, x + 24) == 1) {
                            hitY = 2;
                            offset = 24;
                        }
                        if (width > 30 && getTile(y + insetY + 6, x + 30) == 1) {
                            hitY = 2;
                            offset = 30;
                        }
                    }
                    if (dy < -12) {
                        if (getTile(y + insetY + 12, x + insetX) == 1) {
                            hitY = 3;
                            offset = insetX;
                        }
                        if (getTile(y + insetY + 12, x + width - 1 - insetX) == 1) {
                            hitY = 3;
                            offset = width - 1 - insetX;
                        }
                        if (width > 6 && getTile(y + insetY + 12, x + 6) == 1) {
                            hitY = 3;
                            offset = 6;
                        }
                        if (width > 12 && getTile(y + insetY + 12, x + 12) == 1) {
                            hitY = 3;
                            offset = 12;
                        }
                        if (width > 18 && getTile(y + insetY + 12, x + 18) == 1) {
                            hitY = 3;
                            offset = 18;
                        }
                        if (width > 24 && getTile(y + insetY + 12, x + 24) == 1) {
                            hitY = 3;
                            offset = 24;
                        }
                        if (width > 30 && getTile(y + insetY + 12, x + 30) == 1) {
                            hitY = 3;
                            offset = 30;
                        }
                    }
                    if (dy < -18) {
                        if (getTile(y + insetY + 18, x + insetX) == 1) {
                            hitY = 4;
                            offset = insetX;
                        }
                        if (getTile(y + insetY + 18, x + width - 1 - insetX) == 1) {
                            hitY = 4;
                            offset = width - 1 - insetX;
                        }
                        if (width > 6 && getTile(y + insetY + 18, x + 6) == 1) {
                            hitY = 4;
                            offset = 6;
                        }
                        if (width > 12 && getTile(y + insetY + 18, x + 12) == 1) {
                            hitY = 4;
                            offset = 12;
                        }
                        if (width > 18 && getTile(y + insetY + 18, x + 18) == 1) {
                            hitY = 4;
                            offset = 18;
                        }
                        if (width > 24 && getTile(y + insetY + 18, x + 24) == 1) {
                            hitY = 4;
                            offset = 24;
                        }
                        if (width > 30 && getTile(y + insetY + 18, x + 30) == 1) {
                            hitY = 4;
                            offset = 30;
                        }
                    }
                    if (hitY == 0) {
                        if (y < 0) {
                            entityTable[index][2] = 0;
                            hitY = 1;
                        }
                    } else {
                        // Snaps below the hit tile: y 40 with inset 1 and hitY 1 gives (41 / 6 +
                        // 1) * 6 = 42.
                        entityTable[index][2] = (short) (((y + insetY + 6 * (hitY - 1)) / 6 + 1) * 6);
                        if (type == 18 || type == 20) {
                            int tileX = (x + offset) / 6;
                            int tileY = entityTable[index][2] / 6 - 1;
                            byte tile;
                            // Shots 18 and 20 that hit tile ids up to 6 gain 500 points and clear
                            // a run of them: ids 1 and 2 first walk left to id 0, then 0 and 1
                            // walk right, 4 and 5 walk up, and 2, 3 and 6 end the run.
                            if ((tile = mapData[tileY * 30 + tileX]) <= 6) {
                                intState[10] += 500;
                                if (intState[10] > 9999999) {
                                    intState[10] = 9999999;
                                }
                                checkExtraLife();
                                if (state[14] == 1 && intState[10] > intState[13]) {
                                    intState[13] = intState[10];
                                    state[4] = 2;
                                }
                                if (tile == 1 || tile == 2) {
                                    do {
                                        tileX--;
                                    } while ((tile = mapData[tileY * 30 + tileX]) != 0);
                                }
                                for (; tile <= 6; tile = mapData[tileY * 30 + tileX]) {
                                    mapData[tileY * 30 + tileX] = backgroundData[tileY * 30 + tileX];
                                    // Each cleared tile is redrawn from the background into the
                                    // playfield buffer and flashed white on screen.
                                    drawTile(images[6].getGraphics(), 3, backgroundData[tileY * 30 + tileX], tileX * 6, tileY * 6);
                                    screenGraphics.setColor(255, 255, 255);
                                    screenGraphics.fillRect(state[0] + tileX * 6, state[1] + tileY * 6, 6, 6);
                                    if (tile == 6 || tile == 2 || tile == 3) {
                                        break;
                                    }
                                    if (tile == 0 || tile == 1) {
                                        tileX++;
                                    }
                                    if (tile == 5 || tile == 4) {
                                        tileY--;
                                    }
                                }
                                // Type 20 ends when it breaks a run; type 18 stays at the snapped
                                // position.
                                if (type == 20) {
                                    removeEntity(index);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // Downward probes mirror the upward ones along the bottom edge; the playfield
                    // floor is at y 156.
                    if (type == 52) {
                        if (getTile(y + height - insetY, x + width - 1 - insetX) == 1) {
                            hitY = 1;
                        }
                    } else {
                        if (getTile(y + height - insetY, x + insetX) == 1) {
                            hitY = 1;
                        }
                        if (getTile(y + height - insetY, x + width - 1 - insetX) == 1) {
                            hitY = 1;
                        }
                        if (width > 6 && getTile(y + height - insetY, x + 6) == 1) {
                            hitY = 1;
                        }
                        if (width > 12 && getTile(y + height - insetY, x + 12) == 1) {
                            hitY = 1;
                        }
                        if (width > 18 && getTile(y + height - insetY, x + 18) == 1) {
                            hitY = 1;
                        }
                        if (width > 24 && getTile(y + height - insetY, x + 24) == 1) {
                            hitY = 1;
                        }
                        if (width > 30 && getTile(y + height - insetY, x + 30) == 1) {
                            hitY = 1;
                        }
                    }
                    if (dy > 6) {
                        if (getTile(y + height - insetY - 6, x + insetX) == 1) {
                            hitY = 2;
                        }
                        if (getTile(y + height - insetY - 6, x + width - 1 - insetX) == 1) {
                            hitY = 2;
                        }
                        if (width > 6 && getTile(y + height - insetY - 6, x + 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 12 && getTile(y + height - insetY - 6, x + 12) == 1) {
                            hitY = 2;
                        }
                        if (width > 18 && getTile(y + height - insetY - 6, x + 18) == 1) {
                            hitY = 2;
                        }
                        if (width > 24 && getTile(y + height - insetY - 6, x + 24) == 1) {
                            hitY = 2;
                        }
                        if (width > 30 && getTile(y + height - insetY - 6, x + 30) == 1) {
                            hitY = 2;
                        }
                    }
                    if (dy > 12) {
                        if (getTile(y + height - insetY - 12, x + insetX) == 1) {
                            hitY = 3;
                        }
                        if (getTile(y + height - insetY - 12, x + width - 1 - insetX) == 1) {
                            hitY = 3;
                        }
                        if (width > 6 && getTile(y + height - insetY - 12, x + 6) == 1) {
                            hitY = 3;
                        }
                        if (width > 12 && getTile(y + height - insetY - 12, x + 12) == 1) {
                            hitY = 3;
                        }
                        if (width > 18 && getTile(y + height - insetY - 12, x + 18) == 1) {
                            hitY = 3;
                        }
                        if (width > 24 && getTile(y + height - insetY - 12, x + 24) == 1) {
                            hitY = 3;
                        }
                        if (width > 30 && getTile(y + height - insetY - 12, x + 30) == 1) {
                            hitY = 3;
                        }
                    }
                    if (dy > 18) {
                        if (getTile(y + height - insetY - 18, x + insetX) == 1) {
                            hitY = 4;
                        }
                        if (getTile(y + height - insetY - 18, x + width - 1 - insetX) == 1) {
                            hitY = 4;
                        }
                        if (width > 6 && getTile(y + height - insetY - 18, x + 6) == 1) {
                            hitY = 4;
                        }
                        if (width > 12 && getTile(y + height - insetY - 18, x + 12) == 1) {
                            hitY = 4;
                        }
                        if (width > 18 && getTile(y + height - insetY - 18, x + 18) == 1) {
                            hitY = 4;
                        }
                        if (width > 24 && getTile(y + height - insetY - 18, x + 24) == 1) {
                            hitY = 4;
                        }
                        if (width > 30 && getTile(y + height - insetY - 18, x + 30) == 1) {
                            hitY = 4;
                        }
                    }
                    if (hitY == 0) {
                        if (y + height >= 156) {
                            entityTable[index][2] = (short) (156 - height);
                            hitY = 1;
                        }
                    } else {
                        entityTable[index][2] = (short) ((y + height - insetY - 6 * (hitY - 1)) / 6 * 6 - height);
                    }
                }
            }
            if (hitY == 0) {
                entityTable[index][2] = (short) y;
            } else {
                y = entityTable[index][2];
                if ((typeFlags & ENTBIT_ANIMATION) != 0) {
                    if (dy < 0) {
                        // Hitting a ceiling mirrors the curve position so the balloon heads back
                        // down.
                        entityTable[index][4] = (short) (curveTable[entityTypes[type][3]].length - 1 - (entityTable[index][4] - 3));
                    } else if (y + height >= 144) {
                        if (type >= 1 && type <= 8) {
                            transformEntity(index, 7);
                        }
                        entityTable[index][4] = 2;
                        entityTable[index][3] = (short) (y - curveTable[entityTypes[entityTable[index][0]][3]][0]);
                    } else {
                        entityTable[index][4] = (short) (curveTable[entityTypes[type][3]].length - 1 - (entityTable[index][4] - 3));
                    }
                } else {
                    // Type 68 turns by column 7 once it has passed the player's x.
                    if (type == 68 && x + 12 > entityTable[0][1] + 12) {
                        transformEntity(index, 7);
                        return;
                    }
                    // Types with a column 8 turn on landing; a result of 53 moves down 12 and 50
                    // moves right 12.
                    if (entityTypes[type][8] != 0) {
                        transformEntity(index, 8);
                        if (entityTable[index][0] == 53) {
                            entityTable[index][2] += 12;
                        } else {
                            if (entityTable[index][0] != 50) {
                                return;
                            }
                            entityTable[index][1] += 12;
                        }
                        return;
                    }
                }
            }
        }
        // Horizontal move with left or right edge probes along the height, mirroring the vertical
        // ones; the walls are at 0 and 180.
        if (dx != 0) {
            x += dx;
            int hitX = 0;
            if ((typeFlags & ENTBIT_MOVE) != 0) {
                if (dx < 0) {
                    if (type != 50 && type != 70) {
                        if (getTile(y + insetY, x + insetX) == 1) {
                            hitX = 1;
                        }
                        if (getTile(y + height - 1 - insetY, x + insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 6 && getTile(y + 6, x + insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 12 && getTile(y + 12, x + insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 18 && getTile(y + 18, x + insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 24 && getTile(y + 24, x + insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 30 && getTile(y + 30, x + insetX) == 1) {
                            hitX = 1;
                        }
                    } else if (getTile(y + height - 1 - insetY, x + insetX) == 1) {
                        hitX = 1;
                    }
                    if (dx < -6) {
                        if (getTile(y + insetY, x + insetX + 6) == 1) {
                            hitX = 2;
                        }
                        if (getTile(y + height - 1 - insetY, x + insetX + 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 6 && getTile(y + 6, x + insetX + 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 12 && getTile(y + 12, x + insetX + 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 18 && getTile(y + 18, x + insetX + 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 24 && getTile(y + 24, x + insetX + 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 30 && getTile(y + 30, x + insetX + 6) == 1) {
                            hitX = 2;
                        }
                    }
                    if (hitX == 0) {
                        if (x < 0) {
                            entityTable[index][1] = 0;
                            hitX = 1;
                        }
                    } else {
                        entityTable[index][1] = (short) (((x + insetX + 6 * (hitX - 1)) / 6 + 1) * 6);
                    }
                } else {
                    if (type == 53) {
                        if (getTile(y + insetY, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                    } else if (type == 69) {
                        if (getTile(y + height - 1 - insetY, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                    } else {
                        if (getTile(y + insetY, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                        if (getTile(y + height - 1 - insetY, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 6 && getTile(y + 6, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 12 && getTile(y + 12, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 18 && getTile(y + 18, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 24 && getTile(y + 24, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                        if (height > 30 && getTile(y + 30, x + width - insetX) == 1) {
                            hitX = 1;
                        }
                    }
                    if (dx > 6) {
                        if (getTile(y + insetY, x + width - insetX - 6) == 1) {
                            hitX = 2;
                        }
                        if (getTile(y + height - 1 - insetY, x + width - insetX - 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 6 && getTile(y + 6, x + width - insetX - 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 12 && getTile(y + 12, x + width - insetX - 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 18 && getTile(y + 18, x + width - insetX - 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 24 && getTile(y + 24, x + width - insetX - 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 30 && getTile(y + 30, x + width - insetX - 6) == 1) {
                            hitX = 2;
                        }
                    }
                    if (hitX == 0) {
                        if (x + width >= 180) {
                            entityTable[index][1] = (short) (180 - width);
                            hitX = 1;
                        }
                    } else {
                        entityTable[index][1] = (short) ((x + width - insetX - 6 * (hitX - 1)) / 6 * 6 - width);
                    }
                }
            }
            if (hitX == 0) {
                entityTable[index][1] = (short) x;
                // Type 53 turns by column 9 once it reaches the player's x.
                if (type == 53 && entityTable[index][1] >= entityTable[0][1]) {
                    transformEntity(index, 9);
                    return;
                }
            } else {
                x = entityTable[index][1];
                if (entityTypes[type][8] != 0) {
                    // A balloon does not turn when the tile 6 pixels inside its leading edge is
                    // solid too.
                    if (entityTable[index][0] >= 1 && entityTable[index][0] <= 16) {
                        if (dx > 0 && (getTile(y, x + width - 6 - 1) == 1 || getTile(y + height - 1, x + width - 6 - 1) == 1)) {
                            return;
                        }
                        if (dx < 0 && (getTile(y, x + 6) == 1 || getTile(y + height - 1, x + 6) == 1)) {
                            return;
                        }
                    }
                    transformEntity(index, 8);
                    if (entityTable[index][0] == 52) {
                        entityTable[index][1] -= 12;
                        entityTable[index][2] -= 12;
                        return;
                    }
                    // Types 69 and 70 are removed on their second turn at a screen edge.
                    if ((entityTable[index][0] == 69 || entityTable[index][0] == 70) && (x == 0 || x + width >= 180) && ++entityTable[index][4] >= 2) {
                        removeEntity(index);
                        return;
                    }
                    return;
                }
            }
        }
        if ((entityTypes[type][10] & ENTBIT_HITS_OTHERS) != 0) {
            for (int other = 54; other > 0; other--) {
                // Only the first matching target per frame is handled; types below 50 hit anything
                // collidable, types 50 and up only balloons.
                if (index != other && entityTable[other][0] > 0 && entityTable[index][6] == 0 && (entityTypes[entityTable[other][0]][10] & ENTBIT_NO_COLLISION) == 0
                        && (type < 50 || entityTable[other][0] >= 1 && entityTable[other][0] <= 16) && checkCollision(index, other) == 1) {
                    if (type != 55 && type != 56 && type != 58) {
                        // A hit costs the target one point; with points left it turns by column 9
                        // and blinks for 10 frames.
                        entityTable[other][5]--;
                        short otherType = entityTable[other][0];
                        if (entityTable[other][5] > 0) {
                            if (entityTypes[otherType][9] != 0) {
                                transformEntity(other, 9);
                            }
                            entityTable[other][6] = 10;
                        } else if (otherType >= 1 && otherType <= 16) {
                            // A balloon with no points left pops, as a shot kill (0) for shots 18
                            // to 22 and as kill type 2 otherwise.
                            if (type >= 18 && type <= 22) {
                                popBalloon(other, 0);
                            } else {
                                popBalloon(other, 2);
                            }
                        } else {
                            if (otherType >= 30 && otherType <= 41) {
                                int score;
                                // Items give points: 31 gives 10000 and spawns type 49, 32 to 41
                                // give (stage + 1) * 1000, 30 gives a life and 100, or 10000 when
                                // lives are already 9.
                                if (otherType == 31) {
                                    score = 10000;
                                    entityTable[other][1] -= dx;
                                    entityTable[other][2] += 6;
                                    addEntity(entityTable[other][1] - 6, 0, 49);
                                } else if (otherType >= 32 && otherType <= 41) {
                                    score = (state[18] + 1) * 1000;
                                } else {
                                    score = 100;
                                    if (otherType == 30) {
                                        if (++state[21] >= 10) {
                                            state[21] = 9;
                                            score += 9900;
                                        }
                                        state[4] = 2;
                                    }
                                }
                                intState[10] += score;
                                // Scores of 1000 and more leave a type 72 entity showing the
                                // thousands.
                                if (score >= 1000) {
                                    int newIndex = addEntity(entityTable[other][1], entityTable[other][2], 72);
                                    if (newIndex != -1) entityTable[newIndex][5] = (short) (byte) (score / 1000);
                                }
                            } else {
                                // Other targets leave a type 49 entity centred on them and give 50
                                // for types 50 to 54, 100 otherwise.
                                addEntity(entityTable[other][1] + (entityTypes[entityTable[other][0]][4] - 16) / 2,
                                        entityTable[other][2] + (entityTypes[entityTable[other][0]][5] - 16) / 2, 49);
                                if (entityTable[other][0] >= 50 && entityTable[other][0] <= 54) {
                                    intState[10] += 50;
                                } else {
                                    intState[10] += 100;
                                }
                            }
                            removeEntity(other);
                        }
                        if (intState[10] > 9999999) {
                            intState[10] = 9999999;
                        }
                        checkExtraLife();
                        if (state[14] == 1 && intState[10] > intState[13]) {
                            intState[13] = intState[10];
                            state[4] = 2;
                        }
                        // The attacker also loses a point; at 0 it is removed, types above 22
                        // leaving a type 49 entity.
                        if (--entityTable[index][5] <= 0) {
                            if (type > 22) {
                                addEntity(entityTable[index][1] + (width - 16) / 2, entityTable[index][2] + (height - 16) / 2, 49);
                            }
                            removeEntity(index);
                            return;
                        }
                        entityTable[index][6] = 10;
                        return;
                    }
                    // Types 55, 56 and 58 turn the target by column 8 and mirror its curve when it
                    // is rising.
                    transformEntity(other, 8);
                    if (curveTable[entityTypes[entityTable[other][0]][3]][entityTable[other][4]] < 0) {
                        entityTable[other][4] = (short) (curveTable[entityTypes[entityTable[other][0]][3]].length - 1 - (entityTable[other][4] - 2));
                    }
                    entityTable[index][6] = 10;
                    break;
                }
            }
        }
        if (type >= 23 && type <= 41) {
            if (checkCollision(0, index) == 1) {
                // Pickups set the weapon and shot limit (23: 1 and 2, 24: 2 and 4, 25: 3 and 1),
                // arm the shield (26), start dynamite (27) or freeze for 40 frames (28), and all
                // give points.
                if (type == 23) {
                    state[23] = 1;
                    state[25] = 2;
                } else if (type == 24) {
                    state[23] = 2;
                    state[25] = 4;
                } else if (type == 25) {
                    state[23] = 3;
                    state[25] = 1;
                } else if (type == 26) {
                    state[30] = 1;
                } else if (type == 27) {
                    state[39] = 1;
                } else if (type == 28) {
                    state[34] = 40;
                }
                int score;
                if (type == 31) {
                    score = 10000;
                } else if (type >= 32 && type <= 41) {
                    score = (state[18] + 1) * 1000;
                } else {
                    score = 100;
                    if (type == 30 && ++state[21] >= 10) {
                        state[21] = 9;
                        score += 9900;
                    }
                }
                intState[10] += score;
                if (score >= 1000) {
                    int newIndex = addEntity(entityTable[index][1], entityTable[index][2], 72);
                    if (newIndex != -1) entityTable[newIndex][5] = (short) (byte) (score / 1000);
                }
                state[4] = 2;
                if (intState[10] > 9999999) {
                    intState[10] = 9999999;
                }
                checkExtraLife();
                if (state[14] == 1 && intState[10] > intState[13]) {
                    intState[13] = intState[10];
                }
                removeEntity(index);
                return;
            }
        } else if (state[34] == 0 && entityTable[index][6] == 0 && (entityTypes[type][10] & ENTBIT_NO_COLLISION) == 0 && (entityTypes[type][10] & 0x80) != 0
                && checkCollision(0, index) == 1) {
            if (type >= 1 && type <= 16) {
                // An armed shield pops the balloon and starts its 30-frame countdown; during the
                // countdown balloons pass harmlessly; without a shield the death sequence starts.
                if (state[30] > 0) {
                    if (state[30] == 1) {
                        popBalloon(index, 2);
                        state[30] = 30;
                    }
                } else {
                    entityTable[0][6] = 0;
                    entityTable[0][4] = 0;
                    state[27] = 1;
                    state[36] = 1;
                    setSoftKeys("", "");
                    stopTrack();
                }
            } else {
                // Non-balloon harm makes the player blink for 30 frames and costs the entity a
                // point.
                if (state[36] == 0) {
                    entityTable[0][6] = 30;
                }
                entityTable[index][6] = 10;
                if (--entityTable[index][5] <= 0) {
                    addEntity(entityTable[index][1] + (width - 16) / 2, entityTable[index][2] + (height - 16) / 2, 49);
                    removeEntity(index);
                }
            }
        }
        // At the timer limit, column 7 turns the entity; type 47 first spawns 62 and 63 below it
        // and 48 spawns 67.
        if (entityTypes[type][6] != 0 && entityTable[index][3] >= entityTypes[type][6]) {
            if (entityTypes[type][7] != 0) {
                if (type == 47) {
                    addEntity(entityTable[index][1], entityTable[index][2] + 32, 62);
                    addEntity(entityTable[index][1], entityTable[index][2] + 64, 63);
                } else if (type == 48) {
                    addEntity(entityTable[index][1], entityTable[index][2] + 40, 67);
                }
                transformEntity(index, 7);
                return;
            }
            entityTable[index][3] = 0;
            if (entityTypes[type][7] == 0) {
                // Items get one extra 15-tick blinking period before they are removed at the next
                // expiry.
                if (type >= 23 && type <= 41 && entityTable[index][6] == 0) {
                    entityTable[index][3] = (short) (entityTypes[type][6] - 15);
                    entityTable[index][6] = 30;
                    return;
                }
                removeEntity(index);
                return;
            }
        }
        // Edge types turn by column 8 after being clamped inside, or are removed.
        if ((typeFlags & ENTBIT_EDGE) != 0 && (x < 0 || x + width >= 180 || y < 0)) {
            if (entityTypes[type][8] != 0) {
                if (x < 0) {
                    entityTable[index][1] = 0;
                } else if (x + width >= 180) {
                    entityTable[index][1] = (short) (180 - width);
                }
                transformEntity(index, 8);
            } else {
                removeEntity(index);
            }
        }
        // Weapon types probe beside or below themselves. With nothing blocking, 51 steps 6 left,
        // 53 18 up, 50 6 down and 52 18 right, snapped to the grid, and any weapon type with a
        // column 7 then turns.
        if ((typeFlags & ENTBIT_WEAPON) != 0) {
            int blocked = 0;
            if (type == 51) {
                if (x <= 0) {
                    blocked = 1;
                }
                if (getTile(y + insetY, x - 1) == 1) {
                    blocked = 1;
                }
                if (getTile(y + height - 1 - insetY, x - 1) == 1) {
                    blocked = 1;
                }
                if (height > 6 && getTile(y + 6, x - 1) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entityTable[index][2] = (short) ((y + height - 1 - insetY + 6) / 6 * 6 - 12);
                    entityTable[index][1] -= 6;
                }
            } else if (type == 53) {
                if (y <= 0) {
                    blocked = 1;
                }
                if (getTile(y - 1, x + insetX) == 1) {
                    blocked = 1;
                }
                if (getTile(y - 1, x + width - 1 - insetX) == 1) {
                    blocked = 1;
                }
                if (width > 6 && getTile(y - 1, x + 6) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entityTable[index][1] = (short) ((x + insetX - 6) / 6 * 6 + 6);
                    entityTable[index][2] -= 18;
                }
            } else if (type == 50) {
                if (getTile(y + height, x + insetX) == 1) {
                    blocked = 1;
                }
                if (getTile(y + height, x + width - 1 - insetX) == 1) {
                    blocked = 1;
                }
                if (width > 6 && getTile(y + height, x + 6) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entityTable[index][1] = (short) ((x + width - 1 - insetX + 6) / 6 * 6 - 24);
                    entityTable[index][2] += 6;
                }
            } else if (type == 52) {
                if (x + width >= 180) {
                    blocked = 1;
                }
                if (getTile(y + insetY, x + width) == 1) {
                    blocked = 1;
                }
                if (getTile(y + height - 1 - insetY, x + width) == 1) {
                    blocked = 1;
                }
                if (height > 6 && getTile(y + 6, x + width) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entityTable[index][2] = (short) ((y + insetY - 6) / 6 * 6 + 6 + 12);
                    entityTable[index][1] += 18;
                }
            } else {
                if (getTile(y + height, x + insetX) == 1) {
                    blocked = 1;
                }
                if (getTile(y + height, x + width - 1 - insetX) == 1) {
                    blocked = 1;
                }
                if (width > 6 && getTile(y + height, x + 6) == 1) {
                    blocked = 1;
                }
                if (width > 12 && getTile(y + height, x + 12) == 1) {
                    blocked = 1;
                }
                if (width > 18 && getTile(y + height, x + 18) == 1) {
                    blocked = 1;
                }
            }
            if (blocked == 0 && entityTypes[type][7] != 0) {
                transformEntity(index, 7);
            }
        }
    }

    /**
     * Pops a balloon. killType 0 is a shot and counts toward the chain, 1 is dynamite and 2 is any
     * other cause. Types 9 to 16 are handled as 1 to 8.
     */
    private void popBalloon(int entityIndex, int killType) {
        int entityType = entityTable[entityIndex][0];
        if (entityType >= 9) {
            entityType -= 8;
        }
        // state[31] holds the size group times 4 plus a chain count of 0 to 3; popping the same
        // group again raises the count, and a new group starts at 0.
        if (killType == 0) {
            int typeIndex;
            if (entityType >= 7) {
                typeIndex = 0;
            } else if (entityType >= 5) {
                typeIndex = 4;
            } else if (entityType >= 3) {
                typeIndex = 8;
            } else {
                typeIndex = 12;
            }
            if (typeIndex == (state[31] / 4) * 4) {
                if (state[31] < 13 && state[31] % 4 < 3) {
                    state[31]++;
                }
            } else {
                state[31] = (byte) typeIndex;
            }
        }
        // Larger sizes split into the next pair: 1 and 2 into 3 and 4, 3 and 4 into 5 and 6, 5 and
        // 6 into 7 and 8, for 50, 100 or 150 points.
        if (entityType != 7 && entityType != 8) {
            int childType = 3;
            int pointAward = 50;
            if (entityType <= 2) {
                childType = 3;
                pointAward = 50;
            } else if (entityType <= 4) {
                childType = 5;
                pointAward = 100;
            } else {
                childType = 7;
                pointAward = 150;
            }
            if (killType == 0) {
                // Shot pops double the points per chain step: a chain count of 1 gives 100 * 2 for
                // a middle balloon. Dynamite gives 100 and other kills 0.
                int mult = 1;
                for (int i = 0; i < state[31] % 4; ++i) {
                    mult *= 2;
                }
                pointAward *= mult;
            } else {
                pointAward = ((killType == 1) ? 100 : 0);
            }
            intState[10] += pointAward;
            // Split into two smaller entities
            final int firstChild = addEntity(entityTable[entityIndex][1], entityTable[entityIndex][2], childType);
            // The first child is right-aligned and the second left-aligned with the parent, both
            // vertically centred, starting 4 positions before the middle of their curve with a
            // base that keeps their current y.
            entityTable[firstChild][1] = (short) (entityTable[entityIndex][1] + entityTypes[entityType][4] - entityTypes[childType][4]);
            entityTable[firstChild][2] += (short) ((entityTypes[entityType][5] - entityTypes[childType][5]) / 2);
            entityTable[firstChild][4] = (short) (curveTable[entityTypes[entityTable[firstChild][0]][3]].length / 2 - 1 - 3);
            entityTable[firstChild][3] = (short) (entityTable[firstChild][2] - curveTable[entityTypes[entityTable[firstChild][0]][3]][entityTable[firstChild][4]]);
            final int secondChild = addEntity(entityTable[entityIndex][1], entityTable[entityIndex][2], childType + 1);
            entityTable[secondChild][1] = entityTable[entityIndex][1];
            entityTable[secondChild][2] += (short) ((entityTypes[entityType][5] - entityTypes[childType + 1][5]) / 2);
            entityTable[secondChild][4] = (short) (curveTable[entityTypes[entityTable[secondChild][0]][3]].length / 2 - 1 - 3);
            entityTable[secondChild][3] = (short) (entityTable[secondChild][2] - curveTable[entityTypes[entityTable[secondChild][0]][3]][entityTable[secondChild][4]]);
        } else {
            // Dynamite leaves the smallest balloons alone; a shot gives 200 times the chain
            // multiplier, and the last one starts the clear sequence.
            if (killType == 1) {
                return;
            }
            if (killType == 0) {
                int mult = 1;
                for (int i = 0; i < state[31] % 4; ++i) {
                    mult *= 2;
                }
                intState[10] += 200 * mult;
            }
            if (--state[28] == 0) {
                state[37] = 1;
                this.setSoftKeys("", "");
                this.stopTrack();
            }
        }
        state[29]++;
        // When the pop count matches the pair at the cursor, the pair's type is spawned above the
        // balloon: type 31 at (168, 0), type 30 only once, types 32 and up above the start column
        // with per-stage shifts, also only once.
        if (extraData[0] < extraData.length && state[29] == extraData[extraData[0]]) {
            if (extraData[extraData[0] - 1] > 0) {
                int spawnedIndex = addEntity(entityTable[entityIndex][1] + (entityTypes[entityType][4] - 12) / 2, entityTable[entityIndex][2], extraData[extraData[0] - 1]);
                if (extraData[extraData[0] - 1] == 31) {
                    entityTable[spawnedIndex][1] = 168;
                    entityTable[spawnedIndex][2] = 0;
                } else if (extraData[extraData[0] - 1] == 30) {
                    extraData[extraData[0] - 1] = 0;
                } else if (extraData[extraData[0] - 1] >= 32) {
                    entityTable[spawnedIndex][1] = (short) (mapData[780] / 2 * 3 + 6);
                    entityTable[spawnedIndex][2] = 0;
                    if (state[18] == 2 || state[18] == 21) {
                        entityTable[spawnedIndex][1] += 18;
                    } else if (state[18] == 7 || state[18] == 22 || state[18] == 35) {
                        entityTable[spawnedIndex][1] += 12;
                    } else if (state[18] == 23) {
                        entityTable[spawnedIndex][1] += 48;
                    } else if (state[18] == 31) {
                        entityTable[spawnedIndex][1] += 24;
                    } else if (state[18] == 43) {
                        entityTable[spawnedIndex][1] -= 12;
                    }
                    extraData[extraData[0] - 1] = 0;
                }
                // Push the spawned entity out of solid tiles on either side
                if (getTile(entityTable[spawnedIndex][2] + 12 - 1, entityTable[spawnedIndex][1] + 3) == 1) {
                    entityTable[spawnedIndex][1] = (short) (((entityTable[spawnedIndex][1] + 3) / 6 + 1) * 6 - 3);
                } else if (getTile(entityTable[spawnedIndex][2] + 12 - 1, entityTable[spawnedIndex][1] + 12 - 1 - 3) == 1) {
                    entityTable[spawnedIndex][1] = (short) ((entityTable[spawnedIndex][1] + 12 - 1 - 3) / 6 * 6 - 12 + 3);
                }
                // Spawns are kept above y 132.
                if (entityTable[spawnedIndex][2] + 12 >= 144) {
                    entityTable[spawnedIndex][2] = 132;
                }
            }
            // The cursor moves on even when the pair's type has been zeroed.
            extraData[0] += 2;
        }
        // A balloon with a column 9 turns into that type; otherwise it is removed.
        if (entityTypes[entityType][9] != 0) {
            transformEntity(entityIndex, 9);
        } else {
            this.removeEntity(entityIndex);
        }
    }

    /**
     * Anchor 17 is TOP | HCENTER, so y is the top of the text.
     */
    private void drawCenteredString(Graphics graphics, int y, String text) {
        graphics.drawString(text, this.getWidth() / 2, y, 17);
    }

    /**
     * Draws a region of an image slot, with anchor 20 (TOP | LEFT); failures are ignored.
     */
    private static void drawSprite(final int imageIndex, final int width, final int height, final int destX, final int destY, final int srcX, final int srcY) {
        try {
            GameCanvas.screenGraphics.drawRegion(GameCanvas.images[imageIndex], srcX, srcY, width, height, 0, destX, destY, 20);
        } catch (Exception ex) {
        }
    }

    /**
     * Draws frame index of the sprite sheet in slot 4, which is 192 pixels wide. Example: a
     * 12-pixel frame 45 is at row 2, column 13, which is (156, 24). Parts outside 180x220 are
     * clipped, and frames fully outside are skipped.
     */
    private static void drawFrame(final int width, final int height, int x, int y, final int index) {
        try {
            int offsetX = width * index;
            int offsetY = 0;
            int srcWidth = width;
            int srcHeight = height;
            int startX = x;
            int startY = y;
            if (index >= 192 / width) {
                offsetY = index / (192 / width) * height;
                offsetX = index % (192 / width) * width;
            }
            if (x < 0) {
                startX = 0;
                srcWidth += x;
                offsetX -= x;
            } else if (x + width >= 180) {
                srcWidth = 180 - x;
            }
            if (y < 0) {
                startY = 0;
                srcHeight += y;
                offsetY -= y;
            } else if (y + height >= 220) {
                srcHeight = 220 - y;
            }
            if (x + width > 0 && x < 180 && y + height > 0 && y < 220) {
                GameCanvas.screenGraphics.drawRegion(GameCanvas.images[4], offsetX, offsetY, srcWidth, srcHeight, 0, GameCanvas.state[0] + startX, GameCanvas.state[1] + startY, 20);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a shot's wire in 12-pixel pieces from its head down to the end y in column 4, the last
     * piece snapped to end there. Example: from 60 to 100 it draws at 60, 72, 84 and 88.
     */
    private void drawWire(final int entityIndex) {
        int tileIndex = 0;
        if (entityTable[entityIndex][0] == 18) {
            tileIndex = 26 + state[35] % 2;
        } else if (entityTable[entityIndex][0] == 20 || entityTable[entityIndex][0] == 21) {
            tileIndex = 28;
        } else if (entityTable[entityIndex][0] == 22) {
            tileIndex = 29;
        }
        // While fire is held, types 21 and 22 move their timer 15 ticks toward its limit.
        if ((entityTable[entityIndex][0] == 21 || entityTable[entityIndex][0] == 22) && (this.isFireHeld() || GameCanvas.isKeyDown(GameCanvas.intState[0]) == 1 || GameCanvas.isKeyDown(GameCanvas.intState[1]) == 1)) {
            GameCanvas.heldKey[0] &= ~512L;
            GameCanvas.heldKey[0] &= ~(1L << GameCanvas.intState[0] + 1);
            GameCanvas.heldKey[0] &= ~(1L << GameCanvas.intState[1] + 1);
            entityTable[entityIndex][3] += 15;
        }
        int visibleY = entityTable[entityIndex][2] + entityTypes[entityTable[entityIndex][0]][5];
        boolean drawFinal = false;
        // Draw 12-pixel tiles downwards until the entity's end position is reached
        do {
            if (visibleY + 12 >= entityTable[entityIndex][4]) {
                visibleY = (short) (entityTable[entityIndex][4] - 12);
                drawFinal = true;
            }
            drawFrame(12, 12, entityTable[entityIndex][1], visibleY, tileIndex);
            visibleY += 12;
        }
        while (!drawFinal);
    }

    /**
     * Outside the 180x156 playfield, and for tile ids outside 0..31, the kind is 0 (open).
     */
    private static int getTile(final int y, final int x) {
        if (x < 0 || x >= 180 || y < 0 || y >= 156) {
            return 0;
        }
        final byte tileIndex = mapData[y / 6 * 30 + x / 6];
        if (tileIndex < 0 || tileIndex >= 32) {
            return 0;
        }
        return moveData[tileIndex];
    }

    /**
     * An empty label disables its key flag (-1), so keyPressed can't mark it pressed; any other
     * label arms it at 0.
     */
    private void setSoftKeys(String left, String right) {
        this.softKeys[0] = left;
        this.softKeys[1] = right;
        if (left.equals("")) {
            state[2] = -1;
        } else {
            state[2] = 0;
        }
        if (right.equals("")) {
            state[3] = -1;
        } else {
            state[3] = 0;
        }
    }

    /**
     * Gives a life (at most 9) when the score reaches the threshold and raises the threshold:
     * 20500 against 20000 gives a life and the next at 100000.
     */
    private static void checkExtraLife() {
        if (intState[10] >= intState[12]) {
            if (++state[21] > 9) {
                state[21] = 9;
            }
            if (intState[10] < 100000) {
                intState[12] = 100000;
            } else if (intState[10] < 1000000) {
                intState[12] = 1000000;
            } else if (intState[10] < 9999999) {
                intState[12] = 9999999;
            } else {
                intState[12] = 10000000;
            }
            state[4] = 2;
        }
    }

    /**
     * Compares the whole stored key code, so only the last key pressed counts.
     */
    private static int isKeyDown(final int key) {
        if (GameCanvas.heldKey[0] == key) {
            return 1;
        }
        return 0;
    }

    /**
     * Key -7 drives the flag that setSoftKeys ties to the right label and -6 the left one; each
     * sets it only when armed. Any other key replaces the stored code.
     */
    public final void keyPressed(final int key) {
        switch (key) {
            case -7: {
                if (state[3] >= 0) {
                    state[3] = 1;
                    return;
                }
                break;
            }
            case -6: {
                if (state[2] >= 0) {
                    state[2] = 1;
                    return;
                }
                break;
            }
            default: {
                heldKey[0] = key;
                break;
            }
        }
    }

    private static void clearKeyState() {
        heldKey[0] = 0L;
    }

    /**
     * Any release clears the stored key, whichever key it was.
     */
    public final void keyReleased(final int key) {
        heldKey[0] = 0L;
    }

    /**
     * Accepts 8 (the value of Canvas.FIRE), KEY_NUM5 or -5; the other direction checks follow the
     * same pattern.
     */
    private boolean isFireHeld() {
        if (GameCanvas.isKeyDown(8) == 1 || GameCanvas.isKeyDown(KEY_NUM5) == 1 || GameCanvas.isKeyDown(-5) == 1) {
            return true;
        }
        return false;
    }

    private boolean isUpHeld() {
        if (GameCanvas.isKeyDown(1) == 1 || GameCanvas.isKeyDown(KEY_NUM2) == 1 || GameCanvas.isKeyDown(-1) == 1) {
            return true;
        }
        return false;
    }

    private boolean isDownHeld() {
        if (GameCanvas.isKeyDown(6) == 1 || GameCanvas.isKeyDown(KEY_NUM8) == 1 || GameCanvas.isKeyDown(-2) == 1) {
            return true;
        }
        return false;
    }

    private boolean isLeftHeld() {
        if (GameCanvas.isKeyDown(2) == 1 || GameCanvas.isKeyDown(KEY_NUM4) == 1 || GameCanvas.isKeyDown(-3) == 1) {
            return true;
        }
        return false;
    }

    private boolean isRightHeld() {
        if (GameCanvas.isKeyDown(5) == 1 || GameCanvas.isKeyDown(KEY_NUM6) == 1 || GameCanvas.isKeyDown(-4) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Nothing plays with sound off, and the same track is not restarted. Tracks below 4 loop
     * without end, 4 and 5 play once; a failure marks no track playing (6).
     */
    private void playTrack(final int trackIndex) {
        try {
            if (state[8] == 0) {
                return;
            }
            if (state[9] != trackIndex) {
                if (state[9] != 6) {
                    stopPlayback();
                }
                loadSong(musicFiles[trackIndex]);
                if (state[11] != 8 || state[13] != 2) {
                    setVolume(50);
                }
                if (trackIndex < 4) {
                    startPlayback(-1);
                } else {
                    startPlayback(1);
                }
                state[9] = (byte) trackIndex;
                currentTrack = trackIndex;
            }
        } catch (Exception ex) {
            state[9] = 6;
        }
    }

    /**
     * Marks no track playing even if stopping fails, so the next playTrack loads again.
     */
    private void stopTrack() {
        try {
            if (state[9] != 6) {
                stopPlayback();
            }
        } catch (Exception ex) {
        }
        state[9] = 6;
        currentTrack = -1;
    }

    /**
     * Closes the old player, then realizes and prefetches a MIDI player from the resource at half
     * volume.
     */
    private void loadSong(String path) {
        if (player != null) {
            releasePlayer();
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.realize();
            setVolume(50);
            player.prefetch();
            player.getControl("MIDIControl");
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("playSong ").append(ex).toString());
        }
    }

    private void startPlayback(int loopCount) {
        if (player == null) {
            return;
        }
        try {
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("play ").append(ex).toString());
        }
    }

    private void stopPlayback() {
        if (player == null) {
            return;
        }
        if (player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("stopSound ").append(ex).toString());
            }
        }
    }

    /**
     * Waits until the player has left the started state before closing it.
     */
    private void releasePlayer() {
        if (player != null) {
            stopPlayback();
            while (player.getState() == Player.STARTED) {
            }
            player.close();
            player = null;
        }
    }

    private void setVolume(int level) {
        VolumeControl volumeCtrl = (VolumeControl) player.getControl("VolumeControl");
        volumeCtrl.setLevel(level);
    }

    /**
     * Image resources live under "/i/" with a numeric name.
     */
    private static void loadImage(final int imageIndex, final int resourceId) {
        try {
            GameCanvas.images[imageIndex] = Image.createImage(new StringBuffer().append("/i/").append(resourceId).toString());
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("readImage() : ").append(ex).toString());
        }
    }

    // Loads a PNG, overwrites colours of its PLTE chunk from a .pld palette file and fixes the chunk CRC
    private void loadRecoloredImage(final int imageIndex, final int resourceId, final int paletteIndex) {
        // Stages 0, 3, 6 and so on give variant -1 and keep their colours; the other two stages of
        // a city use palettes 0 and 1, and stage 49 uses palette 1.
        final int variant = state[18] % 3 - 1;
        byte[] pngdata = null;
        byte[] palette = null;
        try {
            int paletteSelect = variant;
            if (state[18] == 49 && paletteSelect == 0) {
                paletteSelect = 1;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1);
            DataInputStream input = null;
            if (imageIndex == 7) {
                input = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/i/").append(resourceId).toString()));
            } else {
                input = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/i/").append(resourceId).toString()));
            }
            int value = 0;
            while ((value = input.read()) != -1) {
                buffer.write(value);
            }
            input.close();
            pngdata = buffer.toByteArray();
            buffer.reset();
            // Walk the chunks after the 8-byte PNG signature until PLTE is found
            int offset = 8;
            while (true) {
                int chunkLength = pngdata[offset] << 24 | pngdata[offset + 1] << 16 | (pngdata[offset + 2] & 0xFF) << 8 | (pngdata[offset + 3] & 0xFF);
                int typeOffset = offset + 4;
                if ((pngdata[typeOffset] & 0xFF) == 80 && (pngdata[typeOffset + 1] & 0xFF) == 76 && (pngdata[typeOffset + 2] & 0xFF) == 84 && (pngdata[typeOffset + 3] & 0xFF) == 69) {
                    // The palette length is read from the two low bytes of the chunk length and
                    // cut to whole RGB triples.
                    int paletteLength = (((pngdata[typeOffset - 2] & 0xFF) << 8 | pngdata[typeOffset - 1] & 0xFF) / 3) * 3;
                    ByteArrayOutputStream paletteBuffer = new ByteArrayOutputStream(paletteLength + 4);
                    paletteBuffer.write("PLTE".getBytes());
                    for (int i = 0; i < paletteLength; ++i) {
                        paletteBuffer.write(pngdata[typeOffset + 4 + i]);
                    }
                    palette = paletteBuffer.toByteArray();
                    paletteBuffer.reset();
                    if (variant >= 0) {
                        DataInputStream paletteInput = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(paletteIndex).append(".pld").toString()));
                        if (imageIndex == 4) {
                            // For the sprite sheet each palette is 16 entries of 4 bytes, so
                            // palette 1 skips 64 bytes.
                            for (int skip = 0; skip < 16 * paletteSelect * 4; ++skip) {
                                paletteInput.readByte();
                            }
                            // Entries of index, red, green, blue
                            for (int entry = 0; entry < 16; ++entry) {
                                final byte index = paletteInput.readByte();
                                final byte red = paletteInput.readByte();
                                final byte green = paletteInput.readByte();
                                final byte blue = paletteInput.readByte();
                                // An all-zero entry keeps the original colour.
                                if (red != 0 || green != 0 || blue != 0) {
                                    palette[4 + index * 3 + 0] = red;
                                    palette[4 + index * 3 + 1] = green;
                                    palette[4 + index * 3 + 2] = blue;
                                }
                            }
                        } else {
                            if (imageIndex == 3) {
                                for (int skip = 16 * paletteSelect * 3 - 1; skip >= 0; --skip) {
                                    paletteInput.readByte();
                                }
                            } else {
                                // For the city tile sheet each city has two 48-byte palettes: city
                                // 2 with palette 1 skips 192 + 48 = 240 bytes.
                                int skip = (state[18] / 3 * 16 * 3) * 2 - 1;
                                while (skip >= 0) {
                                    paletteInput.readByte();
                                    --skip;
                                }
                                for (int rest = 16 * paletteSelect * 3 - 1; rest >= 0; --rest) {
                                    paletteInput.readByte();
                                }
                            }
                            // Entries of red, green, blue for the first 16 colours
                            for (int entry = 0; entry < 16; ++entry) {
                                final byte red = paletteInput.readByte();
                                final byte green = paletteInput.readByte();
                                final byte blue = paletteInput.readByte();
                                if (red != 0 || green != 0 || blue != 0) {
                                    palette[4 + entry * 3 + 0] = red;
                                    palette[4 + entry * 3 + 1] = green;
                                    palette[4 + entry * 3 + 2] = blue;
                                }
                            }
                        }
                        paletteInput.close();
                    }
                    // The new CRC covers the chunk type and data, and the copy overwrites type,
                    // data and CRC, leaving the length and file size unchanged.
                    byte[] chunk = appendCrc(palette, paletteLength + 4);
                    if (variant >= 0) {
                        System.arraycopy(chunk, 0, pngdata, typeOffset, (paletteLength + 4) + 4);
                    }
                    break;
                }
                offset = typeOffset + 4 + chunkLength + 4;
            }
            GameCanvas.images[imageIndex] = Image.createImage(pngdata, 0, pngdata.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("ReadChangeColor: ").append(ex).toString());
        }
    }

    // Returns the first length bytes followed by their big-endian CRC-32
    private static byte[] appendCrc(final byte[] bytes, final int length) {
        final byte[] crcBytes = new byte[4];
        final long[] table = new long[256];
        for (int i = 0; i < 256; ++i) {
            long c = i;
            for (int k = 0; k < 8; ++k) {
                c = (((c & 0x1L) != 0x0L) ? (0xEDB88320L ^ (c >> 1)) : (c >> 1));
            }
            table[i] = c;
        }
        final byte[] result = new byte[length + 4];
        System.arraycopy(bytes, 0, result, 0, length);
        long crc = 4294967295L;
        for (int i = 0; i < length; ++i) {
            crc = (table[(int) (crc ^ (bytes[i] & 0xFFL)) & 0xFF] ^ crc >> 8);
        }
        final long finalCrc = crc ^ 0xFFFFFFFFL;
        crcBytes[0] = (byte) (finalCrc >>> 24 & 0xFFL);
        crcBytes[1] = (byte) (finalCrc >>> 16 & 0xFFL);
        crcBytes[2] = (byte) (finalCrc >>> 8 & 0xFFL);
        crcBytes[3] = (byte) (finalCrc & 0xFFL);
        System.arraycopy(crcBytes, 0, result, length, crcBytes.length);
        return result;
    }

    /**
     * Reads 80 types of 11 bytes from e.mb and returns 1, or -1 on failure; the counting loop
     * before it only prints 880.
     */
    private int loadEntityTypes() {
        try {
            int ind = 0;
            for (int i = 0; i < 80; ++i) {
                for (int j = 0; j < 11; ++j) {
                    ++ind;
                }
            }
            System.out.println(new StringBuffer().append("ind= ").append(ind).toString());
            entityTypes = new byte[80][11];
            final DataInputStream buffReader = new DataInputStream(this.getClass().getResourceAsStream("e.mb"));
            for (int k = 0; k < 80; ++k) {
                for (int l = 0; l < 11; ++l) {
                    entityTypes[k][l] = buffReader.readByte();
                }
            }
            buffReader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("readResource(): ").append(ex).toString());
            return -1;
        }
        return 1;
    }

    private void setSlots(int index, int value) {
        saveSlots[index] = value;
    }

    private int getSlots(int index) {
        return saveSlots[index];
    }

	/**
	 * Copies the best score into slot 2, then replaces the store with one record of 13 big-endian
	 * ints; errors are printed and the store is closed either way.
	 */
	public final void saveProgress() {
		setSlots(2, intState[11]);
		RecordStore rs = null;
		try {
			try {
				RecordStore.deleteRecordStore(recordStoreName);
				rs = RecordStore.openRecordStore(recordStoreName, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream oos = new DataOutputStream(baos);
				for (int i = 0; i < 13; i++) {
					oos.writeInt(saveSlots[i]);
				}
				byte[] data = baos.toByteArray();
				rs.addRecord(data, 0, data.length);
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * An empty store gives all zeros with sound on (slot 11 = 1); a read error gives all zeros
	 * with sound off. Only record 1 is read.
	 */
	private void loadProgress() {
		saveSlots = new int[13];
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(recordStoreName, true);
				if (rs.getNumRecords() == 0) {
					for (int i = 0; i < 13; i++) {
						saveSlots[i] = 0;
					}
					saveSlots[11] = 1;
				} else {
					// First is only
					byte[] byteData = rs.getRecord(1);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byteData));
					for (int i = 0; i < 13; i++) {
						saveSlots[i] = dis.readInt();
					}
					dis.close();
				}
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			for (int i = 0; i < 13; i++) {
				saveSlots[i] = 0;
			}
		}
	}

	// Load texts from file entries to string array
	// max length is 5
	private final String[] loadLanguageNames() {
		DataInputStream inData = null;
		// texts is replaced by these five names and returned; loadTextPage later replaces it with
		// a full page.
		texts = new String[5];
		try {
			inData = new DataInputStream(getClass().getResourceAsStream("all.txt"));
			for (int i = 0; i < 5; i++) {
				texts[i] = inData.readUTF();
			}
		} catch (Throwable t) {
			System.out.println(t);
		} finally {
			try {
				inData.close();
			} catch (Exception ex) {
			}
		}
		return texts;
	}

	// Load texts from file entries to string array
	// max length is 72
	private final void loadTextPage(int page) {
		DataInputStream inData = null;
		int loop = 0;
		texts = new String[72];
		String text = null;
		// Page n starts after the five names and n earlier pages of 72: page 2 skips 149 strings.
		int pageIndex = page * 72 + 5;
		try {
			inData = new DataInputStream(getClass().getResourceAsStream("all.txt"));
			// skip already loaded strings
			for (int i = 0; i < pageIndex; i++) {
				inData.readUTF();
			}
			// reads until the end of the file or a full page stops it with an exception
			while ((text = inData.readUTF()) != null) {
				texts[loop++] = text;
			}
		} catch (Throwable t) {
			System.out.println(t);
		} finally {
			try {
				inData.close();
			} catch (Exception ex) {
			}
		}
	}
}
