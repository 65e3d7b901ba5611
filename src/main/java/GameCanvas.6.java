import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

    public int phase = 0;
    public static long elapsedTime;
    public static long frameTime;
    public static Graphics screenGraphics = null;
    public static short[][] entities = new short[55][7];
    public static byte[] gameState = new byte[42];
    public static byte[][] entityTypes;
    public static byte[] flags;
    public static byte[] tileMap;
    public static byte[] data;
    public static byte[] bgData;
    public static int[] counters = new int[21];
    public static long[] idleTimer = new long[1];
    public static Image[] images = new Image[12];
    public static byte[] flags2 = new byte[2];
    public static short[][] animationOffsets;
    public static short[][] frameTable;
    public static byte[] animData;
    public int[] offsets = {168, 142, 139, 148, 160, 127, 101, 74, 64, 64,
            78, 99, 99, 34, 22, 39, 15};
    private String[] footerText = new String[2];
    private String[] strings;
    private Player player;
    private String[] musicFiles = {"0.mid", "1.mid", "2.mid", "3.mid", "4.mid", "5.mid"};
    private int[] saveData;
    public int currentSong = -1;

    private void updateEntity(int entityIndex, int killType) {
        int entityType = entities[entityIndex][0];
        if (entityType >= 9) {
            entityType -= 8;
        }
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
            if (typeIndex == (gameState[31] / 4) * 4) {
                if (gameState[31] < 13 && gameState[31] % 4 < 3) {
                    gameState[31]++;
                }
            } else {
                gameState[31] = (byte) typeIndex;
            }
        }
        if (entityType != 7 && entityType != 8) {
            int nextIndex = 3;
            int pointAward = 50;
            if (entityType <= 2) {
                nextIndex = 3;
                pointAward = 50;
            } else if (entityType <= 4) {
                nextIndex = 5;
                pointAward = 100;
            } else {
                nextIndex = 7;
                pointAward = 150;
            }
            if (killType == 0) {
                int mult = 1;
                for (int i = 0; i < gameState[31] % 4; ++i) {
                    mult *= 2;
                }
                pointAward *= mult;
            } else {
                pointAward = ((killType == 1) ? 100 : 0);
            }
            counters[10] += pointAward;
            // Split into two smaller entities
            final int entityIndex2 = addEntity(entities[entityIndex][1], entities[entityIndex][2], nextIndex);
            entities[entityIndex2][1] = (short) (entities[entityIndex][1] + entityTypes[entityType][4] - entityTypes[nextIndex][4]);
            entities[entityIndex2][2] += (short) ((entityTypes[entityType][5] - entityTypes[nextIndex][5]) / 2);
            entities[entityIndex2][4] = (short) (animationOffsets[entityTypes[entities[entityIndex2][0]][3]].length / 2 - 1 - 3);
            entities[entityIndex2][3] = (short) (entities[entityIndex2][2] - animationOffsets[entityTypes[entities[entityIndex2][0]][3]][entities[entityIndex2][4]]);
            final int entityIndex3 = addEntity(entities[entityIndex][1], entities[entityIndex][2], nextIndex + 1);
            entities[entityIndex3][1] = entities[entityIndex][1];
            entities[entityIndex3][2] += (short) ((entityTypes[entityType][5] - entityTypes[nextIndex + 1][5]) / 2);
            entities[entityIndex3][4] = (short) (animationOffsets[entityTypes[entities[entityIndex3][0]][3]].length / 2 - 1 - 3);
            entities[entityIndex3][3] = (short) (entities[entityIndex3][2] - animationOffsets[entityTypes[entities[entityIndex3][0]][3]][entities[entityIndex3][4]]);
        } else {
            if (killType == 1) {
                return;
            }
            if (killType == 0) {
                int mult = 1;
                for (int i = 0; i < gameState[31] % 4; ++i) {
                    mult *= 2;
                }
                counters[10] += 200 * mult;
            }
            if (--gameState[28] == 0) {
                gameState[37] = 1;
                this.setMessages("", "");
                this.stopTrack();
            }
        }
        gameState[29]++;
        if (data[0] < data.length && gameState[29] == data[data[0]]) {
            if (data[data[0] - 1] > 0) {
                int spawnedIndex = addEntity(entities[entityIndex][1] + (entityTypes[entityType][4] - 12) / 2, entities[entityIndex][2], data[data[0] - 1]);
                if (data[data[0] - 1] == 31) {
                    entities[spawnedIndex][1] = 168;
                    entities[spawnedIndex][2] = 0;
                } else if (data[data[0] - 1] == 30) {
                    data[data[0] - 1] = 0;
                } else if (data[data[0] - 1] >= 32) {
                    entities[spawnedIndex][1] = (short) (tileMap[780] / 2 * 3 + 6);
                    entities[spawnedIndex][2] = 0;
                    if (gameState[18] == 2 || gameState[18] == 21) {
                        entities[spawnedIndex][1] += 18;
                    } else if (gameState[18] == 7 || gameState[18] == 22 || gameState[18] == 35) {
                        entities[spawnedIndex][1] += 12;
                    } else if (gameState[18] == 23) {
                        entities[spawnedIndex][1] += 48;
                    } else if (gameState[18] == 31) {
                        entities[spawnedIndex][1] += 24;
                    } else if (gameState[18] == 43) {
                        entities[spawnedIndex][1] -= 12;
                    }
                    data[data[0] - 1] = 0;
                }
                // Push the spawned entity out of solid tiles on either side
                if (getTile(entities[spawnedIndex][2] + 12 - 1, entities[spawnedIndex][1] + 3) == 1) {
                    entities[spawnedIndex][1] = (short) (((entities[spawnedIndex][1] + 3) / 6 + 1) * 6 - 3);
                } else if (getTile(entities[spawnedIndex][2] + 12 - 1, entities[spawnedIndex][1] + 12 - 1 - 3) == 1) {
                    entities[spawnedIndex][1] = (short) ((entities[spawnedIndex][1] + 12 - 1 - 3) / 6 * 6 - 12 + 3);
                }
                if (entities[spawnedIndex][2] + 12 >= 144) {
                    entities[spawnedIndex][2] = 132;
                }
            }
            data[0] += 2;
        }
        if (entityTypes[entityType][9] != 0) {
            transformEntity(entityIndex, 9);
        } else {
            this.removeEntity(entityIndex);
        }
    }

    private void drawCenteredString(Graphics graphics, int y, String text) {
        graphics.drawString(text, this.getWidth() / 2, y, 17);
    }

    private static void drawSprite(final int imageIndex, final int width, final int height, final int destX, final int destY, final int srcX, final int srcY) {
        try {
            GameCanvas.screenGraphics.drawRegion(GameCanvas.images[imageIndex], srcX, srcY, width, height, 0, destX, destY, 20);
        } catch (Exception ex) {
        }
    }

    private static void drawBackground(final int width, final int height, int x, int y, final int index) {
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
                GameCanvas.screenGraphics.drawRegion(GameCanvas.images[4], offsetX, offsetY, srcWidth, srcHeight, 0, GameCanvas.gameState[0] + startX, GameCanvas.gameState[1] + startY, 20);
            }
        } catch (Exception ex) {
        }
    }

    private void drawEntity(final int entityIndex) {
        int tileIndex = 0;
        if (entities[entityIndex][0] == 18) {
            tileIndex = 26 + gameState[35] % 2;
        } else if (entities[entityIndex][0] == 20 || entities[entityIndex][0] == 21) {
            tileIndex = 28;
        } else if (entities[entityIndex][0] == 22) {
            tileIndex = 29;
        }
        if ((entities[entityIndex][0] == 21 || entities[entityIndex][0] == 22) && (this.isFireHeld() || GameCanvas.isKeyDown(GameCanvas.counters[0]) == 1 || GameCanvas.isKeyDown(GameCanvas.counters[1]) == 1)) {
            GameCanvas.idleTimer[0] &= ~512L;
            GameCanvas.idleTimer[0] &= ~(1L << GameCanvas.counters[0] + 1);
            GameCanvas.idleTimer[0] &= ~(1L << GameCanvas.counters[1] + 1);
            entities[entityIndex][3] += 15;
        }
        int visibleY = entities[entityIndex][2] + entityTypes[entities[entityIndex][0]][5];
        boolean drawFinal = false;
        // Draw 12-pixel tiles downwards until the entity's end position is reached
        do {
            if (visibleY + 12 >= entities[entityIndex][4]) {
                visibleY = (short) (entities[entityIndex][4] - 12);
                drawFinal = true;
            }
            drawBackground(12, 12, entities[entityIndex][1], visibleY, tileIndex);
            visibleY += 12;
        }
        while (!drawFinal);
    }

    private static int getTile(final int y, final int x) {
        if (x < 0 || x >= 180 || y < 0 || y >= 156) {
            return 0;
        }
        final byte tileIndex = tileMap[y / 6 * 30 + x / 6];
        if (tileIndex < 0 || tileIndex >= 32) {
            return 0;
        }
        return flags[tileIndex];
    }

    private void setMessages(String temp1, String temp2) {
        this.footerText[0] = temp1;
        this.footerText[1] = temp2;
        if (temp1.equals("")) {
            gameState[2] = -1;
        } else {
            gameState[2] = 0;
        }
        if (temp2.equals("")) {
            gameState[3] = -1;
        } else {
            gameState[3] = 0;
        }
    }

    private static void checkHighScore() {
        if (counters[10] >= counters[12]) {
            if (++gameState[21] > 9) {
                gameState[21] = 9;
            }
            if (counters[10] < 100000) {
                counters[12] = 100000;
            } else if (counters[10] < 1000000) {
                counters[12] = 1000000;
            } else if (counters[10] < 9999999) {
                counters[12] = 9999999;
            } else {
                counters[12] = 10000000;
            }
            gameState[4] = 2;
        }
    }

    private static int isKeyDown(final int key) {
        if (GameCanvas.idleTimer[0] == key) {
            return 1;
        }
        return 0;
    }

    public final void keyPressed(final int key) {
        switch (key) {
            case -7: {
                if (gameState[3] >= 0) {
                    gameState[3] = 1;
                    return;
                }
                break;
            }
            case -6: {
                if (gameState[2] >= 0) {
                    gameState[2] = 1;
                    return;
                }
                break;
            }
            default: {
                idleTimer[0] = key;
                break;
            }
        }
    }

    private static void clearKeyState() {
        idleTimer[0] = 0L;
    }

    public final void keyReleased(final int key) {
        idleTimer[0] = 0L;
    }

    private boolean isFireHeld() {
        if (GameCanvas.isKeyDown(8) == 1 || GameCanvas.isKeyDown(53) == 1 || GameCanvas.isKeyDown(-5) == 1) {
            return true;
        }
        return false;
    }

    private boolean isUpHeld() {
        if (GameCanvas.isKeyDown(1) == 1 || GameCanvas.isKeyDown(50) == 1 || GameCanvas.isKeyDown(-1) == 1) {
            return true;
        }
        return false;
    }

    private boolean isRightHeld() {
        if (GameCanvas.isKeyDown(6) == 1 || GameCanvas.isKeyDown(56) == 1 || GameCanvas.isKeyDown(-2) == 1) {
            return true;
        }
        return false;
    }

    private boolean isDownHeld() {
        if (GameCanvas.isKeyDown(2) == 1 || GameCanvas.isKeyDown(52) == 1 || GameCanvas.isKeyDown(-3) == 1) {
            return true;
        }
        return false;
    }

    private boolean isLeftHeld() {
        if (GameCanvas.isKeyDown(5) == 1 || GameCanvas.isKeyDown(54) == 1 || GameCanvas.isKeyDown(-4) == 1) {
            return true;
        }
        return false;
    }

    private void playTrack(final int trackIndex) {
        try {
            if (gameState[8] == 0) {
                return;
            }
            if (gameState[9] != trackIndex) {
                if (gameState[9] != 6) {
                    stopPlayback();
                }
                loadSong(musicFiles[trackIndex]);
                if (gameState[11] != 8 || gameState[13] != 2) {
                    setVolume(50);
                }
                if (trackIndex < 4) {
                    startPlayback(-1);
                } else {
                    startPlayback(1);
                }
                gameState[9] = (byte) trackIndex;
                currentSong = trackIndex;
            }
        } catch (Exception ex) {
            gameState[9] = 6;
        }
    }

    private void stopTrack() {
        try {
            if (gameState[9] != 6) {
                stopPlayback();
            }
        } catch (Exception ex) {
        }
        gameState[9] = 6;
    }

    private void loadSong(String path) {
        if (player != null) {
            releasePlayer();
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "Audio/midi");
            player.realize();
            setVolume(50);
            player.prefetch();
            ((Controllable) player).getControl("MIDIControl");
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
        if (player.getState() == 400) {
            try {
                player.stop();
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("stopSound ").append(ex).toString());
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            stopPlayback();
            while (player.getState() == 400) {
            }
            player.close();
            player = null;
        }
    }

    private void setVolume(int level) {
        VolumeControl volumeCtrl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
        volumeCtrl.setLevel(level);
    }

    private static void loadImage(final int imageIndex, final int resourceId) {
        try {
            GameCanvas.images[imageIndex] = Image.createImage(new StringBuffer().append("/i/").append(resourceId).toString());
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("readImage() : ").append(ex).toString());
        }
    }

    // Loads a PNG, overwrites colours of its PLTE chunk from a .pld palette file and fixes the chunk CRC
    private void loadRecoloredImage(final int imageIndex, final int resourceId, final int paletteIndex) {
        final int variant = gameState[18] % 3 - 1;
        byte[] pngdata = null;
        byte[] palette = null;
        try {
            int paletteSelect = variant;
            if (gameState[18] == 49 && paletteSelect == 0) {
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
                            for (int skip = 0; skip < 16 * paletteSelect * 4; ++skip) {
                                paletteInput.readByte();
                            }
                            // Entries of index, red, green, blue
                            for (int entry = 0; entry < 16; ++entry) {
                                final byte index = paletteInput.readByte();
                                final byte red = paletteInput.readByte();
                                final byte green = paletteInput.readByte();
                                final byte blue = paletteInput.readByte();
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
                                int skip = (gameState[18] / 3 * 16 * 3) * 2 - 1;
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

    private int loadTables() {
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
        saveData[index] = value;
    }

    private int getSlots(int index) {
        return saveData[index];
    }
}
