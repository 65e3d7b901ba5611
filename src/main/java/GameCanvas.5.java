import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static final byte ENTBIT_TRANSFORM = 8;
    static final byte ENTBIT_ENEMY = 64;
    static final byte ENTBIT_SAVE = 1;
    static final byte ENTBIT_ANIMATION = 16;
    static final byte ENTBIT_WEAPON = 2;
    static final byte ENTBIT_MOVE = 4;
    public int phase = 0;
    public static long elapsedTime;
    public static long frameTime;
    public static Graphics screenGraphics = null;
    public static Font font;
    public static short[][] entities = new short[55][7];
    public static byte[] gameState = new byte[42];
    public static byte[][] entityTypes;
    public static byte[] flags;
    public static byte[] tileMap;
    public static byte[] data;
    public static byte[] bgData;
    public static int[] counters = new int[21];
    public static Image[] images = new Image[12];
    public static short[][] animationOffsets;

    // Advances one entity: moves it against the tile map, resolves hits with other entities
    // and the player, and runs its timers.
    private void updateObject(int index) {
        int offset = 0;
        int y = entities[index][1];
        int x = entities[index][2];
        byte type = (byte) entities[index][0];
        byte dy = entityTypes[type][2];
        byte dx = entityTypes[type][3];
        byte height = entityTypes[type][4];
        byte width = entityTypes[type][5];
        byte typeFlags = entityTypes[type][10];
        int insetY;
        if (type != 18 && type != 20) {
            if (type >= 23 && type <= 41) {
                insetY = 3;
                int insetX = 0;
            } else {
                insetY = height < 12 ? 1 : height / 20;
            }
        } else {
            insetY = 0;
            y += 4;
            height = 3;
        }
        int insetX = width < 12 ? 1 : width / 20;
        if ((typeFlags & ENTBIT_ANIMATION) != 0 && entityTypes[type][3] == 7) {
            dy = (byte) animationOffsets[8][entities[index][4]];
        }
        if (entities[index][6] > 0) {
            entities[index][6]--;
        }
        if (gameState[34] > 0 && (type >= 1 && type <= 16 || type >= 50 && type <= 71)) {
            dy = 0;
            dx = 0;
        } else if (entityTypes[type][6] != 0 && (type >= 42 && type <= 48 ? gameState[15] == 0 : entities[index][3] < entityTypes[type][6])) {
            entities[index][3]++;
        }
        if (dx != 0) {
            int oldX;
            if ((typeFlags & ENTBIT_ANIMATION) != 0) {
                if (type >= 1 && type <= 16) {
                    short frame = entities[index][3];
                    offset = entities[index][4];
                    int length = animationOffsets[entityTypes[type][3]].length;
                    int step = animationOffsets[entityTypes[type][3]][0] - animationOffsets[entityTypes[type][3]][1];
                    short frameValue;
                    int pos;
                    if (offset < length / 2) {
                        if (offset < 0) {
                            frameValue = frame;
                            pos = animationOffsets[entityTypes[type][3]][0] + offset * step;
                        } else {
                            frameValue = frame;
                            pos = animationOffsets[entityTypes[type][3]][offset];
                        }
                    } else if (offset >= length) {
                        frameValue = frame;
                        pos = animationOffsets[entityTypes[type][3]][length - 1] + (offset - length + 1) * step;
                    } else {
                        frameValue = frame;
                        pos = animationOffsets[entityTypes[type][3]][offset];
                    }
                    dx = (byte) ((x = frameValue + pos) - entities[index][2]);
                    entities[index][4]++;
                } else {
                    dx = (byte) animationOffsets[entityTypes[type][3]][entities[index][4]];
                    if (++entities[index][4] >= animationOffsets[entityTypes[type][3]].length) {
                        short[] slots;
                        int slotIndex;
                        short value;
                        if (entityTypes[type][3] == 7) {
                            slots = entities[index];
                            slotIndex = 4;
                            value = 0;
                        } else {
                            slots = entities[index];
                            slotIndex = 4;
                            value = (short) (animationOffsets[entityTypes[type][3]].length - 1);
                        }
                        slots[slotIndex] = value;
                    }
                    oldX = x;
                    x = oldX + dx;
                }
            } else {
                oldX = x;
                x = oldX + dx;
            }
            int hitX = 0;
            if ((typeFlags & ENTBIT_MOVE) != 0) {
                if (dx < 0) {
                    int pos;
                    if (type == 51) {
                        if (getTile(x + insetX, y + insetY) == 1) {
                            hitX = 1;
                            pos = insetY;
                            offset = pos;
                        }
                    } else {
                        if (getTile(x + insetX, y + insetY) == 1) {
                            hitX = 1;
                            offset = insetY;
                        }
                        if (getTile(x + insetX, y + height - 1 - insetY) == 1) {
                            hitX = 1;
                            offset = height - 1 - insetY;
                        }
                        if (height > 6 && getTile(x + insetX, y + 6) == 1) {
                            hitX = 1;
                            offset = 6;
                        }
                        if (height > 12 && getTile(x + insetX, y + 12) == 1) {
                            hitX = 1;
                            offset = 12;
                        }
                        if (height > 18 && getTile(x + insetX, y + 18) == 1) {
                            hitX = 1;
                            offset = 18;
                        }
                        if (height > 24 && getTile(x + insetX, y + 24) == 1) {
                            hitX = 1;
                            offset = 24;
                        }
                        if (height > 30 && getTile(x + insetX, y + 30) == 1) {
                            hitX = 1;
                            pos = 30;
                            offset = pos;
                        }
                    }
                    if (dx < -6) {
                        if (getTile(x + insetX + 6, y + insetY) == 1) {
                            hitX = 2;
                            offset = insetY;
                        }
                        if (getTile(x + insetX + 6, y + height - 1 - insetY) == 1) {
                            hitX = 2;
                            offset = height - 1 - insetY;
                        }
                        if (height > 6 && getTile(x + insetX + 6, y + 6) == 1) {
                            hitX = 2;
                            offset = 6;
                        }
                        if (height > 12 && getTile(x + insetX + 6, y + 12) == 1) {
                            hitX = 2;
                            offset = 12;
                        }
                        if (height > 18 && getTile(x + insetX + 6, y + 18) == 1) {
                            hitX = 2;
                            offset = 18;
                        }
                        if (height > 24 && getTile(x + insetX + 6, y + 24) == 1) {
                            hitX = 2;
                            offset = 24;
                        }
                        if (height > 30 && getTile(x + insetX + 6, y + 30) == 1) {
                            hitX = 2;
                            offset = 30;
                        }
                    }
                    if (dx < -12) {
                        if (getTile(x + insetX + 12, y + insetY) == 1) {
                            hitX = 3;
                            offset = insetY;
                        }
                        if (getTile(x + insetX + 12, y + height - 1 - insetY) == 1) {
                            hitX = 3;
                            offset = height - 1 - insetY;
                        }
                        if (height > 6 && getTile(x + insetX + 12, y + 6) == 1) {
                            hitX = 3;
                            offset = 6;
                        }
                        if (height > 12 && getTile(x + insetX + 12, y + 12) == 1) {
                            hitX = 3;
                            offset = 12;
                        }
                        if (height > 18 && getTile(x + insetX + 12, y + 18) == 1) {
                            hitX = 3;
                            offset = 18;
                        }
                        if (height > 24 && getTile(x + insetX + 12, y + 24) == 1) {
                            hitX = 3;
                            offset = 24;
                        }
                        if (height > 30 && getTile(x + insetX + 12, y + 30) == 1) {
                            hitX = 3;
                            offset = 30;
                        }
                    }
                    if (dx < -18) {
                        if (getTile(x + insetX + 18, y + insetY) == 1) {
                            hitX = 4;
                            offset = insetY;
                        }
                        if (getTile(x + insetX + 18, y + height - 1 - insetY) == 1) {
                            hitX = 4;
                            offset = height - 1 - insetY;
                        }
                        if (height > 6 && getTile(x + insetX + 18, y + 6) == 1) {
                            hitX = 4;
                            offset = 6;
                        }
                        if (height > 12 && getTile(x + insetX + 18, y + 12) == 1) {
                            hitX = 4;
                            offset = 12;
                        }
                        if (height > 18 && getTile(x + insetX + 18, y + 18) == 1) {
                            hitX = 4;
                            offset = 18;
                        }
                        if (height > 24 && getTile(x + insetX + 18, y + 24) == 1) {
                            hitX = 4;
                            offset = 24;
                        }
                        if (height > 30 && getTile(x + insetX + 18, y + 30) == 1) {
                            hitX = 4;
                            offset = 30;
                        }
                    }
                    if (hitX == 0) {
                        if (x < 0) {
                            entities[index][2] = 0;
                            hitX = 1;
                        }
                    } else {
                        entities[index][2] = (short) (((x + insetX + 6 * (hitX - 1)) / 6 + 1) * 6);
                        if (type == 18 || type == 20) {
                            int tileX = (y + offset) / 6;
                            int tileY = entities[index][2] / 6 - 1;
                            byte tile;
                            if ((tile = tileMap[tileY * 30 + tileX]) <= 6) {
                                counters[10] += 500;
                                if (counters[10] > 9999999) {
                                    counters[10] = 9999999;
                                }
                                checkHighScore();
                                if (gameState[14] == 1 && counters[10] > counters[13]) {
                                    counters[13] = counters[10];
                                    gameState[4] = 2;
                                }
                                if (tile == 1 || tile == 2) {
                                    do {
                                        tileX--;
                                    } while ((tile = tileMap[tileY * 30 + tileX]) != 0);
                                }
                                for (; tile <= 6; tile = tileMap[tileY * 30 + tileX]) {
                                    tileMap[tileY * 30 + tileX] = bgData[tileY * 30 + tileX];
                                    drawSprite(images[6].getGraphics(), 3, bgData[tileY * 30 + tileX], tileX * 6, tileY * 6);
                                    screenGraphics.setColor(255, 255, 255);
                                    screenGraphics.fillRect(gameState[0] + tileX * 6, gameState[1] + tileY * 6, 6, 6);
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
                                if (type == 20) {
                                    removeEntity(index);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    if (type == 52) {
                        if (getTile(x + width - insetX, y + height - 1 - insetY) == 1) {
                            hitX = 1;
                        }
                    } else {
                        if (getTile(x + width - insetX, y + insetY) == 1) {
                            hitX = 1;
                        }
                        if (getTile(x + width - insetX, y + height - 1 - insetY) == 1) {
                            hitX = 1;
                        }
                        if (height > 6 && getTile(x + width - insetX, y + 6) == 1) {
                            hitX = 1;
                        }
                        if (height > 12 && getTile(x + width - insetX, y + 12) == 1) {
                            hitX = 1;
                        }
                        if (height > 18 && getTile(x + width - insetX, y + 18) == 1) {
                            hitX = 1;
                        }
                        if (height > 24 && getTile(x + width - insetX, y + 24) == 1) {
                            hitX = 1;
                        }
                        if (height > 30 && getTile(x + width - insetX, y + 30) == 1) {
                            hitX = 1;
                        }
                    }
                    if (dx > 6) {
                        if (getTile(x + width - insetX - 6, y + insetY) == 1) {
                            hitX = 2;
                        }
                        if (getTile(x + width - insetX - 6, y + height - 1 - insetY) == 1) {
                            hitX = 2;
                        }
                        if (height > 6 && getTile(x + width - insetX - 6, y + 6) == 1) {
                            hitX = 2;
                        }
                        if (height > 12 && getTile(x + width - insetX - 6, y + 12) == 1) {
                            hitX = 2;
                        }
                        if (height > 18 && getTile(x + width - insetX - 6, y + 18) == 1) {
                            hitX = 2;
                        }
                        if (height > 24 && getTile(x + width - insetX - 6, y + 24) == 1) {
                            hitX = 2;
                        }
                        if (height > 30 && getTile(x + width - insetX - 6, y + 30) == 1) {
                            hitX = 2;
                        }
                    }
                    if (dx > 12) {
                        if (getTile(x + width - insetX - 12, y + insetY) == 1) {
                            hitX = 3;
                        }
                        if (getTile(x + width - insetX - 12, y + height - 1 - insetY) == 1) {
                            hitX = 3;
                        }
                        if (height > 6 && getTile(x + width - insetX - 12, y + 6) == 1) {
                            hitX = 3;
                        }
                        if (height > 12 && getTile(x + width - insetX - 12, y + 12) == 1) {
                            hitX = 3;
                        }
                        if (height > 18 && getTile(x + width - insetX - 12, y + 18) == 1) {
                            hitX = 3;
                        }
                        if (height > 24 && getTile(x + width - insetX - 12, y + 24) == 1) {
                            hitX = 3;
                        }
                        if (height > 30 && getTile(x + width - insetX - 12, y + 30) == 1) {
                            hitX = 3;
                        }
                    }
                    if (dx > 18) {
                        if (getTile(x + width - insetX - 18, y + insetY) == 1) {
                            hitX = 4;
                        }
                        if (getTile(x + width - insetX - 18, y + height - 1 - insetY) == 1) {
                            hitX = 4;
                        }
                        if (height > 6 && getTile(x + width - insetX - 18, y + 6) == 1) {
                            hitX = 4;
                        }
                        if (height > 12 && getTile(x + width - insetX - 18, y + 12) == 1) {
                            hitX = 4;
                        }
                        if (height > 18 && getTile(x + width - insetX - 18, y + 18) == 1) {
                            hitX = 4;
                        }
                        if (height > 24 && getTile(x + width - insetX - 18, y + 24) == 1) {
                            hitX = 4;
                        }
                        if (height > 30 && getTile(x + width - insetX - 18, y + 30) == 1) {
                            hitX = 4;
                        }
                    }
                    if (hitX == 0) {
                        if (x + width >= 156) {
                            entities[index][2] = (short) (156 - width);
                            hitX = 1;
                        }
                    } else {
                        entities[index][2] = (short) ((x + width - insetX - 6 * (hitX - 1)) / 6 * 6 - width);
                    }
                }
            }
            if (hitX == 0) {
                entities[index][2] = (short) x;
            } else {
                x = entities[index][2];
                if ((typeFlags & ENTBIT_ANIMATION) != 0) {
                    if (dx < 0) {
                        entities[index][4] = (short) (animationOffsets[entityTypes[type][3]].length - 1 - (entities[index][4] - 3));
                    } else if (x + width >= 144) {
                        if (type >= 1 && type <= 8) {
                            transformEntity(index, 7);
                        }
                        entities[index][4] = 2;
                        entities[index][3] = (short) (x - animationOffsets[entityTypes[entities[index][0]][3]][0]);
                    } else {
                        entities[index][4] = (short) (animationOffsets[entityTypes[type][3]].length - 1 - (entities[index][4] - 3));
                    }
                } else {
                    if (type == 68 && y + 12 > entities[0][1] + 12) {
                        transformEntity(index, 7);
                        return;
                    }
                    if (entityTypes[type][8] != 0) {
                        transformEntity(index, 8);
                        short[] slots;
                        int pos;
                        if (entities[index][0] == 53) {
                            slots = entities[index];
                            pos = 2;
                        } else {
                            if (entities[index][0] != 50) {
                                return;
                            }
                            slots = entities[index];
                            pos = 1;
                        }
                        slots[pos] += 12;
                        return;
                    }
                }
            }
        }
        if (dy != 0) {
            y += dy;
            int hitY = 0;
            if ((typeFlags & ENTBIT_MOVE) != 0) {
                short[] slots;
                int slot;
                int pos;
                if (dy < 0) {
                    if (type != 50 && type != 70) {
                        if (getTile(x + insetX, y + insetY) == 1) {
                            hitY = 1;
                        }
                        if (getTile(x + width - 1 - insetX, y + insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 6 && getTile(x + 6, y + insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 12 && getTile(x + 12, y + insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 18 && getTile(x + 18, y + insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 24 && getTile(x + 24, y + insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 30 && getTile(x + 30, y + insetY) == 1) {
                            hitY = 1;
                        }
                    } else if (getTile(x + width - 1 - insetX, y + insetY) == 1) {
                        hitY = 1;
                    }
                    if (dy < -6) {
                        if (getTile(x + insetX, y + insetY + 6) == 1) {
                            hitY = 2;
                        }
                        if (getTile(x + width - 1 - insetX, y + insetY + 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 6 && getTile(x + 6, y + insetY + 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 12 && getTile(x + 12, y + insetY + 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 18 && getTile(x + 18, y + insetY + 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 24 && getTile(x + 24, y + insetY + 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 30 && getTile(x + 30, y + insetY + 6) == 1) {
                            hitY = 2;
                        }
                    }
                    if (hitY == 0) {
                        if (y < 0) {
                            entities[index][1] = 0;
                            hitY = 1;
                        }
                    } else {
                        slots = entities[index];
                        slot = 1;
                        pos = ((y + insetY + 6 * (hitY - 1)) / 6 + 1) * 6;
                        slots[slot] = (short) pos;
                    }
                } else {
                    if (type == 53) {
                        if (getTile(x + insetX, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                    } else if (type == 69) {
                        if (getTile(x + width - 1 - insetX, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                    } else {
                        if (getTile(x + insetX, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                        if (getTile(x + width - 1 - insetX, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 6 && getTile(x + 6, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 12 && getTile(x + 12, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 18 && getTile(x + 18, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 24 && getTile(x + 24, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                        if (width > 30 && getTile(x + 30, y + height - insetY) == 1) {
                            hitY = 1;
                        }
                    }
                    if (dy > 6) {
                        if (getTile(x + insetX, y + height - insetY - 6) == 1) {
                            hitY = 2;
                        }
                        if (getTile(x + width - 1 - insetX, y + height - insetY - 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 6 && getTile(x + 6, y + height - insetY - 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 12 && getTile(x + 12, y + height - insetY - 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 18 && getTile(x + 18, y + height - insetY - 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 24 && getTile(x + 24, y + height - insetY - 6) == 1) {
                            hitY = 2;
                        }
                        if (width > 30 && getTile(x + 30, y + height - insetY - 6) == 1) {
                            hitY = 2;
                        }
                    }
                    if (hitY == 0) {
                        if (y + height >= 180) {
                            entities[index][1] = (short) (180 - height);
                            hitY = 1;
                        }
                    } else {
                        slots = entities[index];
                        slot = 1;
                        pos = (y + height - insetY - 6 * (hitY - 1)) / 6 * 6 - height;
                        slots[slot] = (short) pos;
                    }
                }
            }
            if (hitY == 0) {
                entities[index][1] = (short) y;
                if (type == 53 && entities[index][1] >= entities[0][1]) {
                    transformEntity(index, 9);
                    return;
                }
            } else {
                y = entities[index][1];
                if (entityTypes[type][8] != 0) {
                    if (entities[index][0] >= 1 && entities[index][0] <= 16) {
                        if (dy > 0 && (getTile(x, y + height - 6 - 1) == 1 || getTile(x + width - 1, y + height - 6 - 1) == 1)) {
                            return;
                        }
                        if (dy < 0 && (getTile(x, y + 6) == 1 || getTile(x + width - 1, y + 6) == 1)) {
                            return;
                        }
                    }
                    transformEntity(index, 8);
                    if (entities[index][0] == 52) {
                        entities[index][1] -= 12;
                        entities[index][2] -= 12;
                        return;
                    }
                    if ((entities[index][0] == 69 || entities[index][0] == 70) && (y == 0 || y + height >= 180) && ++entities[index][4] >= 2) {
                        removeEntity(index);
                        return;
                    }
                    return;
                }
            }
        }
        if ((entityTypes[type][10] & ENTBIT_ENEMY) != 0) {
            for (int other = 54; other > 0; other--) {
                if (index != other && entities[other][0] > 0 && entities[index][6] == 0 && (entityTypes[entities[other][0]][10] & ENTBIT_TRANSFORM) == 0
                        && (type < 50 || entities[other][0] >= 1 && entities[other][0] <= 16) && checkCollision(index, other) == 1) {
                    if (type != 55 && type != 56 && type != 58) {
                        entities[other][5]--;
                        short otherType = entities[other][0];
                        if (entities[other][5] > 0) {
                            if (entityTypes[otherType][9] != 0) {
                                transformEntity(other, 9);
                            }
                            entities[other][6] = 10;
                        } else if (otherType >= 1 && otherType <= 16) {
                            if (type >= 18 && type <= 22) {
                                updateEntity(other, 0);
                            } else {
                                updateEntity(other, 2);
                            }
                        } else {
                            if (otherType >= 30 && otherType <= 41) {
                                int score;
                                if (otherType == 31) {
                                    score = 10000;
                                    entities[other][1] -= dy;
                                    entities[other][2] += 6;
                                    addEntity(entities[other][1] - 6, 0, 49);
                                } else if (otherType >= 32 && otherType <= 41) {
                                    score = (gameState[18] + 1) * 1000;
                                } else {
                                    score = 100;
                                    if (otherType == 30) {
                                        if (++gameState[21] >= 10) {
                                            gameState[21] = 9;
                                            score += 9900;
                                        }
                                        gameState[4] = 2;
                                    }
                                }
                                counters[10] += score;
                                if (score >= 1000) {
                                    int newIndex = addEntity(entities[other][1], entities[other][2], 72);
                                    entities[newIndex][5] = (short) (byte) (score / 1000);
                                }
                            } else {
                                addEntity(entities[other][1] + (entityTypes[entities[other][0]][4] - 16) / 2,
                                        entities[other][2] + (entityTypes[entities[other][0]][5] - 16) / 2, 49);
                                int[] counterArray;
                                int counterIndex;
                                int counterOld;
                                int reward;
                                if (entities[other][0] >= 50 && entities[other][0] <= 54) {
                                    counterArray = counters;
                                    counterIndex = 10;
                                    counterOld = counterArray[counterIndex];
                                    reward = 50;
                                } else {
                                    counterArray = counters;
                                    counterIndex = 10;
                                    counterOld = counterArray[counterIndex];
                                    reward = 100;
                                }
                                counterArray[counterIndex] = counterOld + reward;
                            }
                            removeEntity(other);
                        }
                        if (counters[10] > 9999999) {
                            counters[10] = 9999999;
                        }
                        checkHighScore();
                        if (gameState[14] == 1 && counters[10] > counters[13]) {
                            counters[13] = counters[10];
                            gameState[4] = 2;
                        }
                        if (--entities[index][5] <= 0) {
                            if (type > 22) {
                                addEntity(entities[index][1] + (height - 16) / 2, entities[index][2] + (width - 16) / 2, 49);
                            }
                            removeEntity(index);
                            return;
                        }
                        entities[index][6] = 10;
                        return;
                    }
                    transformEntity(other, 8);
                    if (animationOffsets[entityTypes[entities[other][0]][3]][entities[other][4]] < 0) {
                        entities[other][4] = (short) (animationOffsets[entityTypes[entities[other][0]][3]].length - 1 - (entities[other][4] - 2));
                    }
                    entities[index][6] = 10;
                    break;
                }
            }
        }
        if (type >= 23 && type <= 41) {
            if (checkCollision(0, index) == 1) {
                byte[] stateArray;
                int stateIndex;
                byte stateValue;
                if (type == 23) {
                    gameState[23] = 1;
                    stateArray = gameState;
                    stateIndex = 25;
                    stateValue = 2;
                    stateArray[stateIndex] = stateValue;
                } else if (type == 24) {
                    gameState[23] = 2;
                    stateArray = gameState;
                    stateIndex = 25;
                    stateValue = 4;
                    stateArray[stateIndex] = stateValue;
                } else if (type == 25) {
                    gameState[23] = 3;
                    stateArray = gameState;
                    stateIndex = 25;
                    stateValue = 1;
                    stateArray[stateIndex] = stateValue;
                } else if (type == 26) {
                    stateArray = gameState;
                    stateIndex = 30;
                    stateValue = 1;
                    stateArray[stateIndex] = stateValue;
                } else if (type == 27) {
                    stateArray = gameState;
                    stateIndex = 39;
                    stateValue = 1;
                    stateArray[stateIndex] = stateValue;
                } else if (type == 28) {
                    stateArray = gameState;
                    stateIndex = 34;
                    stateValue = 40;
                    stateArray[stateIndex] = stateValue;
                }
                int score;
                if (type == 31) {
                    score = 10000;
                } else if (type >= 32 && type <= 41) {
                    score = (gameState[18] + 1) * 1000;
                } else {
                    score = 100;
                    if (type == 30 && ++gameState[21] >= 10) {
                        gameState[21] = 9;
                        score += 9900;
                    }
                }
                counters[10] += score;
                if (score >= 1000) {
                    int newIndex = addEntity(entities[index][1], entities[index][2], 72);
                    entities[newIndex][5] = (short) (byte) (score / 1000);
                }
                gameState[4] = 2;
                if (counters[10] > 9999999) {
                    counters[10] = 9999999;
                }
                checkHighScore();
                if (gameState[14] == 1 && counters[10] > counters[13]) {
                    counters[13] = counters[10];
                }
                removeEntity(index);
                return;
            }
        } else if (gameState[34] == 0 && entities[index][6] == 0 && (entityTypes[type][10] & ENTBIT_TRANSFORM) == 0 && (entityTypes[type][10] & 0x80) != 0
                && checkCollision(0, index) == 1) {
            if (type >= 1 && type <= 16) {
                if (gameState[30] > 0) {
                    if (gameState[30] == 1) {
                        updateEntity(index, 2);
                        gameState[30] = 30;
                    }
                } else {
                    entities[0][6] = 0;
                    entities[0][4] = 0;
                    gameState[27] = 1;
                    gameState[36] = 1;
                    setMessages("", "");
                    stopTrack();
                }
            } else {
                if (gameState[36] == 0) {
                    entities[0][6] = 30;
                }
                entities[index][6] = 10;
                if (--entities[index][5] <= 0) {
                    addEntity(entities[index][1] + (height - 16) / 2, entities[index][2] + (width - 16) / 2, 49);
                    removeEntity(index);
                }
            }
        }
        if (entityTypes[type][6] != 0 && entities[index][3] >= entityTypes[type][6]) {
            if (entityTypes[type][7] != 0) {
                if (type == 47) {
                    addEntity(entities[index][1], entities[index][2] + 32, 62);
                    addEntity(entities[index][1], entities[index][2] + 64, 63);
                } else if (type == 48) {
                    addEntity(entities[index][1], entities[index][2] + 40, 67);
                }
                transformEntity(index, 7);
                return;
            }
            entities[index][3] = 0;
            if (entityTypes[type][7] == 0) {
                if (type >= 23 && type <= 41 && entities[index][6] == 0) {
                    entities[index][3] = (short) (entityTypes[type][6] - 15);
                    entities[index][6] = 30;
                    return;
                }
                removeEntity(index);
                return;
            }
        }
        if ((typeFlags & ENTBIT_SAVE) != 0 && (y < 0 || y + height >= 180 || x < 0)) {
            if (entityTypes[type][8] != 0) {
                short[] slots;
                int slotIndex;
                short value;
                if (y < 0) {
                    slots = entities[index];
                    slotIndex = 1;
                    value = 0;
                    slots[slotIndex] = value;
                } else if (y + height >= 180) {
                    slots = entities[index];
                    slotIndex = 1;
                    value = (short) (180 - height);
                    slots[slotIndex] = value;
                }
                transformEntity(index, 8);
            } else {
                removeEntity(index);
            }
        }
        if ((typeFlags & ENTBIT_WEAPON) != 0) {
            int blocked = 0;
            if (type == 51) {
                if (y <= 0) {
                    blocked = 1;
                }
                if (getTile(x + insetX, y - 1) == 1) {
                    blocked = 1;
                }
                if (getTile(x + width - 1 - insetX, y - 1) == 1) {
                    blocked = 1;
                }
                if (width > 6 && getTile(x + 6, y - 1) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entities[index][2] = (short) ((x + width - 1 - insetX + 6) / 6 * 6 - 12);
                    entities[index][1] -= 6;
                }
            } else if (type == 53) {
                if (x <= 0) {
                    blocked = 1;
                }
                if (getTile(x - 1, y + insetY) == 1) {
                    blocked = 1;
                }
                if (getTile(x - 1, y + height - 1 - insetY) == 1) {
                    blocked = 1;
                }
                if (height > 6 && getTile(x - 1, y + 6) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entities[index][1] = (short) ((y + insetY - 6) / 6 * 6 + 6);
                    entities[index][2] -= 18;
                }
            } else if (type == 50) {
                if (getTile(x + width, y + insetY) == 1) {
                    blocked = 1;
                }
                if (getTile(x + width, y + height - 1 - insetY) == 1) {
                    blocked = 1;
                }
                if (height > 6 && getTile(x + width, y + 6) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entities[index][1] = (short) ((y + height - 1 - insetY + 6) / 6 * 6 - 24);
                    entities[index][2] += 6;
                }
            } else if (type == 52) {
                if (y + height >= 180) {
                    blocked = 1;
                }
                if (getTile(x + insetX, y + height) == 1) {
                    blocked = 1;
                }
                if (getTile(x + width - 1 - insetX, y + height) == 1) {
                    blocked = 1;
                }
                if (width > 6 && getTile(x + 6, y + height) == 1) {
                    blocked = 1;
                }
                if (blocked == 0) {
                    entities[index][2] = (short) ((x + insetX - 6) / 6 * 6 + 6 + 12);
                    entities[index][1] += 18;
                }
            } else {
                if (getTile(x + width, y + insetY) == 1) {
                    blocked = 1;
                }
                if (getTile(x + width, y + height - 1 - insetY) == 1) {
                    blocked = 1;
                }
                if (height > 6 && getTile(x + width, y + 6) == 1) {
                    blocked = 1;
                }
                if (height > 12 && getTile(x + width, y + 12) == 1) {
                    blocked = 1;
                }
                if (height > 18 && getTile(x + width, y + 18) == 1) {
                    blocked = 1;
                }
            }
            if (blocked == 0 && entityTypes[type][7] != 0) {
                transformEntity(index, 7);
            }
        }
    }
}
