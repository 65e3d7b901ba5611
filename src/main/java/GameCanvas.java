import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    public int counter = 0;
    public static long frameStartTime;
    public static long frameEndTime;
    public static Graphics gw = null;
    public static Graphics gd = null;
    public static Font font;
    public static short[][] entityTable = new short[55][7];
    public static byte[] state = new byte[42];
    public static byte[][] byteTables;
    public static byte[] moveData;
    public static byte[] mapData;
    public static byte[] extraData;
    public static byte[] backgroundData;
    public static int[] intState = new int[21];
    public static long[] keyTimer = new long[1];
    public static Image[] images = new Image[12];
    public static Image tileImage;
    public static StringBuffer textBuffer = new StringBuffer();
    public static byte[] cellSize = new byte[2];
    public static short[][] curveTable;
    public static short[][] positions;
    public static byte[] offsetTable;
    public static String[] stageNames;
    public int[] stageX = {168, 142, 139, 148, 160, 127, 101, 74, 64, 64, 78, 99, 99, 34, 22, 39, 15};
    public int[] stageY = {74, 73, 92, 93, 120, 89, 56, 59, 52, 67, 68, 78, 98, 67, 87, 142, 117};
    private Pang midlet;
    private String[] softKeys = new String[2];
    private String recordStoreName = "PANG_GD";
    private String[] menuItems = null;
    private String[] texts;
    private Image logo;
    private Player player;
    private String[] musicFiles = {"0.mid", "1.mid", "2.mid", "3.mid", "4.mid", "5.mid"};
    public int speed = 30;
    public int selectedItem;
    private int[] workBuffer;
    public boolean confirmingExit = false;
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
        stageNames = new String[]{"Mount Fuji", "Guilin", "Wat Phra Kaew", "Angkor Wat", "Ayers Rock", "Taj Mahal",
                "St. Petersberg", "Paris", "London", "Barcelona", "Athens", "Pyramid", "Nirobi", "New York",
                "Mayan Ruins", "Antarctica", "Easter Island"};
    }

    public GameCanvas(Pang mc) {
        midlet = mc;
        setFullScreenMode(true);

        loadProgress();

        selectedItem = getSlots(12);
        state[8] = (byte) getSlots(11);

        cellSize[0] = 12;
        cellSize[1] = 12;
        state[40] = 0;
        state[14] = 0;
        state[12] = 0;
        state[11] = 0;
        state[0] = 0;
        state[1] = 0;
        state[4] = 0;

        font = Font.getFont(0, 0, 0);

        // key codes
        intState[0] = 48;
        intState[1] = 53;
        intState[2] = 52;
        intState[3] = 55;
        intState[4] = 54;
        intState[5] = 57;
        intState[6] = 50;
        intState[7] = -1;
        intState[8] = 56;
        intState[9] = -1;

        tileImage = Image.createImage(6, 6);
        gd = tileImage.getGraphics();
        Image.createImage(9, 12);
        menuItems = loadTables();
    }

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

    public final void showNotify() {
        this.playTrack(currentTrack);
        keyTimer[0] = 0L;
        repaint();
        return;
    }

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

    public final void paint(Graphics g) {
        gw = g;
        try {
            switch (state[11]) {
                default:
                    break;
                case 0:

                    state[12]++;

                    if (state[12] == 1) {

                        g.setFont(font);
                        drawLogo(g);

                        state[6] = (byte) font.getHeight();
                        state[7] = (byte) font.stringWidth("A");

                        state[38] = 0;

                    } else if (state[12] >= 10 && state[12] != 10 && state[12] != 11) {
                        initSaveData();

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

                    drawPlayfield(g);
                    break;
                case 3:

                    drawMenuScreen(g);
                    break;
                case 4:
                    drawAboutScreen(g);
                    break;
                case 6:

                    drawLevelSelect(g);
                    break;
                case 7:

                    paintScreen(g);
                    break;
                case 8:
                    drawIntro(g);
                    break;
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
                        keyTimer[0] = 0L;
                        state[15] = 0;
                        setMessages("", "");
                        stopTrack();
                        break;
                    }
                    if (state[12] == 1) {
                        keyTimer[0] = 0L;
                        if (state[13] == 8) {
                            state[12] = 2;
                        } else {
                            state[12] = 3;
                        }
                        break;
                    }
                    if (state[12] == 2) {
                        state[12] = 3;
                        g.setColor(0, 0, 0);
                        g.fillRect(state[0], state[1], 180, 220);
                        g.setColor(255, 255, 255);
                        break;
                    }
                    if (state[12] == 3) {
                        state[12] = 0;
                        state[11] = 1;
                        state[13] = 2;
                    }
                    break;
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
                        setMessages(texts[20], "");
                        state[12] = 1;
                        state[11] = 4;
                        keyTimer[0] = 0L;
                        if (state[2] >= 0) {
                            state[2] = 0;
                        }
                        if (state[3] >= 0) {
                            state[3] = 0;
                            break;
                        }
                    }
                    break;
                case 11:
                    if (state[12] == 0) {
                        state[12] = 1;
                        keyTimer[0] = 0L;
                        setMessages("", "");
                        stopTrack();
                    }
                    break;
                case 12:
                    drawMenu(g);
                    break;
            }
            g.setColor(5, 235, 55);
            g.fillRect(0, 208, 180, 12);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("gameDraw()Error:").append(state[11]).toString());
        }
    }

    private void drawMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);

        for (int i = 0; i < 5; i++) {
            g.setColor(255, 255, 255);
            if (selectedItem == i) {
                g.setColor(255, 255, 0);
            }

            g.drawString(menuItems[i],
                    getWidth() / 2,
                    getHeight() / 5 * i + 10 + 5,
                    Graphics.TOP | Graphics.HCENTER);
        }
        if (upPressed()) {
            keyTimer[0] = 0L;
            selectedItem--;
            if (selectedItem < 0) {
                selectedItem = 4;
            }
        }
        if (downPressed()) {
            keyTimer[0] = 0L;
            selectedItem++;
            if (selectedItem > 4) {
                selectedItem = 0;
            }
        }
        if (firePressed()) {
            keyTimer[0] = 0L;
            setSlots(12, selectedItem);
            loadTextPage(selectedItem);
            state[12] = 0;
            state[11] = 1;
            state[13] = 2;
        }
    }

    private void loadResources() {
        try {
            if (state[12] == 0) {
                state[12] = 1;
                stopTrack();
                setMessages("", "");
                return;
            }
            if (state[12] == 1) {
                state[12] = 2;
                for (int i1 = 0; i1 < 12; i1++) {
                    if (i1 != 1 && i1 != 4 && images[i1] != null) {
                        images[i1] = null;
                    }
                }

                moveData = null;
                mapData = null;
                extraData = null;
                backgroundData = null;
                return;
            }
            if (state[13] == 2 || state[13] == 6) {
                loadImage(0, 0);
                loadImage(6, 10);
            } else if (state[13] == 7) {
                images[6] = Image.createImage(180, 156);
                mapData = new byte[782];
                moveData = new byte[32];
                DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("idou.i"));
                for (int i1 = 0; i1 < 32; i1++) {
                    moveData[i1] = datainputstream.readByte();
                }

                datainputstream.close();
                backgroundData = new byte[780];
                DataInputStream datainputstream1 = new DataInputStream(getClass().getResourceAsStream("bg.m"));
                // skip the backgrounds before the current one
                for (int i = state[18] / 3; i > 0; i--) {
                    for (int j1 = 0; j1 < 780; j1++) {
                        datainputstream1.readByte();
                    }

                }

                for (int j = 0; j < 780; j++) {
                    backgroundData[j] = datainputstream1.readByte();
                }

                datainputstream1.close();
            } else if (state[13] == 8) {
                loadImage(5, 4);
                images[6] = Image.createImage(180, 120);
                loadImage(7, 11);
                mapData = new byte[600];
                DataInputStream datainputstream2 = new DataInputStream(getClass().getResourceAsStream("mED.m"));
                datainputstream2.readByte();
                datainputstream2.readByte();
                for (int k1 = 0; k1 < 600; k1++) {
                    mapData[k1] = datainputstream2.readByte();
                }

                datainputstream2.close();
                for (int l1 = 0; l1 < 3; l1++) {
                    images[9 + l1] = Image.createImage(12, 24);
                }

                // build three 12x24 images from 6x6 tiles of the map
                Graphics g = tileImage.getGraphics();
                for (int i2 = 0; i2 < 6; i2++) {
                    for (int j2 = 0; j2 < 4; j2++) {
                        byte tile = mapData[i2 + j2 * 30 + 480];
                        int l2 = i2 <= 1 ? 0 : i2 <= 3 ? 1 : 2;
                        int i3 = tile * 6;
                        int j3 = 0;
                        if (i3 >= 192) {
                            j3 = tile / 32 * 6;
                            i3 = tile % 32 * 6;
                        }
                        g.drawImage(images[7], -i3, -j3, Graphics.TOP | Graphics.LEFT);
                        images[9 + l2].getGraphics().drawImage(tileImage, i2 * 6 - l2 * 6 * 2, j2 * 6, 0);

                    }

                }

                renderMap(7);
            }
            state[12] = 0;

            state[11] = state[13];
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Loop_Load()Error: ").append(exception).toString());
        }
    }

    private void drawPlayfield(Graphics g) {

        if (!confirmingExit) {
            if (state[12] == 0) {
                state[12] = 1;
                keyTimer[0] = 0L;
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


                setMessages(texts[42], "");

                this.playTrack(2);
            }
            g.setColor(0, 0, 0);
            g.fillRect(state[0], state[1], 180, 220);
            g.drawImage(images[0], state[0] + 5, state[1], Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 82, 173);
            g.fillRect(state[0], state[1] + 132, 180, 40);
            g.setColor(255, 255, 255);
            drawCenteredString(g, 100, new StringBuffer().append(texts[57]).append(": ").append(intState[11]).toString());

            String s1 = "";
            if (state[13] == 0) {
                if (state[14] == 0) {
                    s1 = texts[13];
                } else if (state[14] == 1) {
                    s1 = texts[14];
                } else if (state[14] == 2) {
                    if (state[8] == 1) {
                        s1 = texts[15];
                    } else {
                        s1 = texts[16];
                    }
                } else if (state[14] == 3) {
                    s1 = texts[17];
                } else if (state[14] == 4) {
                    s1 = texts[18];
                } else if (state[14] == 5) {
                    s1 = texts[19];
                }
            } else if (state[16] == 0) {
                s1 = texts[21];
            } else if (state[16] == 1) {
                s1 = texts[22];
            } else {
                s1 = texts[20];
            }

            drawCenteredString(g, 144, s1);



            drawBackground(12, 12, 4, 144, 60);
            drawBackground(12, 12, 160, 144, 61);
            g.drawString(softKeys[0], 1, 207, Graphics.BOTTOM | Graphics.LEFT);
        }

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
            if (state[2] == 1) {
                midlet.quit();
            } else if (state[3] == 1) {
                state[3] = 0;
                confirmingExit = false;

                setMessages(texts[42], "");
            }
        }

        if (!confirmingExit) {
            if (state[2] == 1) {
                state[2] = 0;

                setMessages(texts[45], texts[46]);
                confirmingExit = true;
            }
            if (firePressed()) {
                keyTimer[0] = 0L;

                if (state[13] == 0) {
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
            } else if (leftPressed()) {
                keyTimer[0] = 0L;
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
            } else if (rightPressed()) {
                keyTimer[0] = 0L;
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



}
