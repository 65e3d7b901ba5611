import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public int mode = 0;
    public static Font font;
    public static short[][] entities = new short[55][7];
    public static byte[] gameState = new byte[42];
    public static byte[][] entityTypes;
    public static byte[] flags;

    public static byte[] tileMap;
    public static byte[] data;
    public static byte[] defaultTileMap;
    public static int[] counters = new int[21];
    public static long[] idleTimer = new long[1];
    public static Image[] images = new Image[12];
    public static StringBuffer textBuffer = new StringBuffer();

    public static byte[] flags2 = new byte[2];

    public static short[][] animationOffsets;
    public static short[][] frameTable;
    public static byte[] animData;

    private String[] footerText = new String[2];

    private String[] strings;

    private String[] musicFiles = {
        "0.mid",
        "1.mid",
        "2.mid",
        "3.mid",
        "4.mid",
        "5.mid"
    };

    public int frameDelay = 30;

    private void paintScreen(Graphics graphics) {

        // 1) Tela de abertura do stage (dispara uma vez)
        if (gameState[12] == 0) {
            gameState[12] = 1;
            gameState[13] = 1;

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 180, 220);

            // título
            graphics.setColor(255, 255, 255);
            drawCenteredString(graphics, 82,
                    (gameState[14] == 0) ? strings[13] : strings[14]);

            // Caption do stage
            drawCenteredString(graphics, 122,
                    strings[52] + " " + ((gameState[18] / 3) + 1) + " - " + (gameState[18] + 1));

            // limpa mensagens e para a música
            setMessages("", "");
            stopTrack();
            return;
        }

        // 2) Carrega as imagens do stage (dispara uma vez)
        else if (gameState[12] == 1) {
            gameState[12] = 2;
            try {
                if (images[8] != null) images[8] = null;
                if (images[3] != null) images[3] = null;
                if (images[7] != null) images[7] = null;
                if (images[4] != null) images[4] = null;
                if (images[2] != null) images[2] = null;
                if (images[9] != null) images[9] = null;
                if (images[10] != null) images[10] = null;
                if (images[11] != null) images[11] = null;

                loadRecoloredImage(4, 3, 0);
                loadRecoloredImage(3, 2, 1);

                loadRecoloredImage(7, 12 + gameState[18] / 3, 2);
                loadImage(8, 5 + gameState[18] % 4);
                loadImage(2, 9);

                images[9]  = Image.createImage(12, 12);
                images[10] = Image.createImage(12, 12);
                images[11] = Image.createImage(12, 12);

                for (int idx = 0; idx < 3; idx++) {
                    int mtx = 2;
                    int mty = idx * 2;
                    if (idx == 2) {
                        mtx = 3;
                        mty = 24;
                    }

                    drawSprite(images[9 + idx].getGraphics(),  mtx, mty + 0, 0, 0);
                    drawSprite(images[9 + idx].getGraphics(),  mtx, mty + 1, 6, 0);
                    drawSprite(images[9 + idx].getGraphics(),  mtx, mty + 1, 0, 6);
                    drawSprite(images[9 + idx].getGraphics(),  mtx, mty + 0, 6, 6);
                }
                images[2] = null;
            } catch (Exception ex) {
                System.out.println("line2449 : " + ex);
                gameState[12] = 0;
            }
            return;
        }

        // 3) Carrega mapa, inimigos e dados do stage (dispara uma vez)
        else if (gameState[12] == 2) {
            gameState[12] = 3;
            try {
                DataInputStream din = new DataInputStream(((java.lang.Object)this).getClass().getResourceAsStream("st.m"));
                int skip = 2346 * (gameState[18] / 3);
                for (int i = 0; i < skip; i++) din.readByte();
                skip = 782;
                skip *= gameState[18] % 3;
                for (int i = 0; i < skip; i++) din.readByte();
                for (int i = 0; i < 780; i++) {
                    byte b = (byte)din.readByte();
                    // 32 mantém o tile do mapa padrão
                    tileMap[i] = (b == 32) ? defaultTileMap[i] : b;
                }
                // posição inicial do jogador
                tileMap[780] = (byte)din.readByte();
                tileMap[781] = (byte)din.readByte();
                din.close();

                for (int i = 1; i < 55; i++) entities[i][0] = 0;
                gameState[28] = 0;
                din = new DataInputStream(((java.lang.Object)this).getClass().getResourceAsStream("e.eb"));
                int idx = 54;
                for (;;) {
                    int type = din.read();
                    if (type < 0) break;
                    for (int j = 1; j <= 3; j++) entities[0][j] = (short)din.read();
                    if (entities[0][1] == gameState[18] + 1) {
                        entities[idx][0] = (short)type;
                        entities[idx][1] = (short)(entities[0][2] + entities[0][2] / 2);
                        entities[idx][2] = (short)(entities[0][3] + entities[0][3] / 2);
                        entities[idx][3] = 0;
                        entities[idx][4] = 0;
                        entities[idx][5] = 2;
                        entities[idx][6] = 0;
                        if (type >= 1 && type <= 8) {
                            entities[idx][5] = 1;
                            if (type <= 2) gameState[28] += 8;
                            else if (type <= 4) gameState[28] += 4;
                            else if (type <= 6) gameState[28] += 2;
                            else gameState[28]++;
                            entities[idx][4] = (short)(animationOffsets[entityTypes[type][3]].length / 2 - 1);
                            entities[idx][3] = entities[idx][2];
                        } else if (type >= 42 && type <= 48) {
                            if (type <= 43) entities[idx][5] = 1;
                            entities[idx][3] = (short)(-1 * ((entities[idx][2] / 3) * 2));
                            entities[idx][1] = frameTable[type - 42][0];
                            entities[idx][2] = frameTable[type - 42][1];
                            if (gameState[18] == 0x20 && type == 43) entities[idx][2] -= 12;
                        }
                        idx--;
                    }
                }
                din.close();

                if (data == null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1);
                    din = new DataInputStream(((java.lang.Object)this).getClass().getResourceAsStream("i.eb"));
                    int go = 0;
                    int val = 0;
                    for (;;) {
                        val = din.read();
                        if (val == -1) break;
                        if (val == 0) {
                            if (go == gameState[18]) {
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
                            go++;
                        }
                        din.read();
                    }
                    data = baos.toByteArray();
                    din.close();
                    baos.reset();
                }
                renderMap(3);
            } catch (Exception ex) {
                System.out.println("line2593 : " + ex);
                gameState[12] = 0;
            }
            return;
        }

        // 4) Inicializa o jogador e os estados do stage (dispara uma vez)
        else if (gameState[12] == 3) {
            gameState[12] = 4;
            idleTimer[0] = 0L;
            gameState[15] = 0;
            entityTypes[0][1] = 32;
            entities[0][1] = tileMap[780];
            entities[0][2] = tileMap[781];
            if (entities[0][1] < 0) entities[0][1] += 256;
            if (entities[0][2] < 0) entities[0][2] += 256;
            entities[0][1] += entities[0][1] / 2;
            entities[0][2] += entities[0][2] / 2;
            entities[0][6] = 0;
            gameState[22] = 1;
            gameState[23] = 0;
            gameState[24] = 0;
            gameState[25] = 1;
            gameState[26] = 0;
            gameState[27] = 0;
            gameState[30] = 0;
            gameState[29] = 0;
            gameState[31] = -1;
            gameState[39] = 0;
            gameState[32] = 0;
            gameState[33] = 0;
            gameState[34] = 0;
            data[0] = 3;
            gameState[17] = data[1];
            gameState[35] = 0;
            gameState[20] = 0;
            gameState[36] = 1;
            gameState[37] = 1;
            counters[13] = counters[11];
            gameState[4] = 1;
            setMessages(strings[55], "");
        }

        // 5) Tela de pontuação do stage (a cada quadro enquanto gameState[13]==3)
        if (gameState[13] == 3) {

            graphics.setColor(0, 0, 0);
            graphics.fillRect(gameState[0], gameState[1], 180, 220);
            graphics.drawImage(images[8], gameState[0] + 60, gameState[1] + 1, 20);

            int s21 = (24 - gameState[6]) / 2;
            int s22 = (180 - gameState[7] * 14) / 2;
            graphics.setColor(255, 0, 0);

            graphics.drawString(strings[49],
                    gameState[0] + s22 - 1,
                    gameState[1] + 60 + 24 - s21 - gameState[38] + 2, 20);
            graphics.drawString(strings[50],
                    gameState[0] + s22,
                    gameState[1] + 60 + 72 - s21 - gameState[38], 20);

            graphics.setColor(255, 255, 255);

            // bônus do tempo restante
            int m = (10 - String.valueOf(gameState[17] * 100).length()) * gameState[7];
            graphics.drawString("" + gameState[17] * 100 + " PTS",
                    gameState[0] + s22 + m + gameState[7] / 2 - 6 - 6,
                    gameState[1] + 60 + 48 - s21 - gameState[38], 20);

            m = (10 - String.valueOf(counters[12]).length()) * gameState[7];
            graphics.drawString("" + counters[12] + " PTS",
                    gameState[0] + s22 + m + gameState[7] / 2 - 6,
                    gameState[1] + 60 + 96 - s21 - gameState[38], 20);

            // texto piscando
            graphics.setColor(255, 255, 0);
            gameState[15]++;
            if (gameState[15] > 1 && gameState[15] < 6) {
                graphics.setColor(0, 0, 255);
                drawCenteredString(graphics,
                        gameState[1] + 60 + 120 - s21 - gameState[38],
                        strings[48]);
            } else if (gameState[15] >= 6) {
                gameState[15] = 0;
            }

            // interrompido: grava vidas, pontuação e stage
            if (gameState[2] == 1) {
                setSlots(4, gameState[21]);
                setSlots(5, counters[10]);
                setSlots(6, gameState[18]);
                gameState[10] = 2;
                gameState[12] = 0;
                gameState[13] = 2;
                gameState[11] = 1;
            } else if (isFireHeld() == true) {
                frameDelay = 30;
                if (gameState[18] >= 50) {
                    gameState[12] = 0;
                    gameState[13] = 8;
                    gameState[11] = 1;
                } else if (gameState[18] % 3 == 0) {
                    gameState[12] = 0;
                    gameState[13] = 6;
                    gameState[11] = 1;
                } else {
                    gameState[12] = 0;
                }
            }

        }

        // 6) Caso contrário, desenha o jogo e a HUD (dispara a cada quadro)
        else {
            // Topo
            graphics.drawImage(images[6], gameState[0], gameState[1], 20);
            // Rodapé
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 156, 180, 100);
            graphics.setColor(255, 255, 255);
            graphics.drawString("[", gameState[0] + 98, gameState[1] + 156 + 17, 20);
            int m = (gameState[18] / 3 >= 9) ? 0 : 9;
            graphics.drawString("" + (gameState[18] / 3 + 1), gameState[0] + 98 + 12 + m, gameState[1] + 156 + 17, 20);
            graphics.drawString("- " + (gameState[18] + 1), gameState[0] + 98 + 36, gameState[1] + 156 + 17, 20);
            graphics.drawString("]", gameState[0] + 98 + 72, gameState[1] + 156 + 17, 20);
            if (gameState[21] == -1) gameState[21] = 0;
            graphics.drawString(gameState[21] + " x LIVES", gameState[0] + 98 + 20, gameState[1] + 156 + 34, 20);
            if (gameState[23] != 0) drawBackground(12, 12, 88, 156, 73 + (gameState[23] - 1));
            gameState[4] = 0;

            // Rodapé inferior
            graphics.drawString(footerText[0], 1, 207, Graphics.BOTTOM | Graphics.LEFT);

            // pontuação e tempo
            graphics.setColor(255, 255, 255);
            int m21 = (7 - String.valueOf(counters[10]).length()) * 0x9;
            graphics.drawString("" + counters[10], gameState[0] + m21 - 8, gameState[1] + 156, 20);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(gameState[17]);
            while (textBuffer.length() < 3) textBuffer.insert(0, 0);
            graphics.drawString(strings[53] + ": " + textBuffer.toString(),
                    gameState[0] + 180 - 3,
                    gameState[1] + 156,
                    Graphics.TOP | Graphics.RIGHT);

            // 7) PAUSE
            if (gameState[20] != 0) {
                if (gameState[2] == 1) {
                    gameState[20] = 0;
                    gameState[4] = 1;
                    setMessages(strings[55], "");
                    if (gameState[36] == 0 && gameState[37] == 0) {
                        // retoma a música da fase conforme o tempo restante
                        playTrack((gameState[17] > data[1] / 2) ? 0 : 1);
                    }
                    return;
                } else if (gameState[20] == 1) {
                    String qm = strings[17];
                    int qw = font.stringWidth(qm) + 0x1e;
                    int qh = (font.getHeight() + 0xf) * 3;
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect((180 - qw) / 2 - 6, (220 - qh) / 2 - 30, qw + 6, qh - 2);
                    int m7 = 0;
                    if (gameState[16] == 2) m7 = (((220 - qh) / 2) - 30) * (gameState[16] + 1) + gameState[16] * 0xa - 41;
                    if (gameState[16] == 1) m7 = (((220 - qh) / 2) - 30) * (gameState[16] + 1) + gameState[16] * 0xa - 0x13;
                    if (gameState[16] == 0) m7 = (((220 - qh) / 2) - 30) * (gameState[16] + 1) + gameState[16] * 0xa;
                    graphics.setColor(0x52, 0xad, 0);
                    graphics.fillRect(((180 - qw) / 2) - 6, m7, qw + 6, qh / 3);
                    graphics.setColor(255, 255, 255);
                    drawCenteredString(graphics, 46,
                            (gameState[8] == 0) ? strings[16] : strings[15]);
                    drawCenteredString(graphics, 74, qm);
                    drawCenteredString(graphics, 101, strings[42]);
                    if (isFireHeld() == true) {
                        idleTimer[0] = 0L;
                        if (gameState[16] == 0) {
                            gameState[8]++;
                            if (gameState[8] > 1) {
                                gameState[8] = 0;
                                setSlots(11, 0);
                            } else {
                                setSlots(11, 1);
                            }
                        } else if (gameState[16] == 1) {
                            gameState[20] = gameState[13];
                            gameState[12] = 0;
                            gameState[11] = 3;
                        } else if (gameState[16] == 2) {
                            gameState[20] = 2;
                            gameState[16] = 1;
                        }
                    } else if (isUpHeld() == true) {
                        idleTimer[0] = 0L;
                        gameState[16]--;
                        if (gameState[16] < 0) gameState[16] = 2;
                    } else if (isRightHeld() == true) {
                        idleTimer[0] = 0L;
                        gameState[16]++;
                        if (gameState[16] > 2) gameState[16] = 0;
                    }
                } else if (gameState[20] == 2) {
                    // confirmação
                    String qm = strings[42];
                    int qw = font.stringWidth(qm) + 0x1e;
                    int qh = (font.getHeight() + 0xf) * 3;
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect((180 - qw) / 2 - 6, (220 - qh) / 2 - 30, qw + 6, qh - 2);
                    int m7 = 0;
                    if (gameState[16] == 0) m7 = (((220 - qh) / 2) - 30) * (gameState[16] + 1) + gameState[16] * 0xa + 0x1a;
                    if (gameState[16] == 1) m7 = (((220 - qh) / 2) - 30) * (gameState[16] + 1) + gameState[16] * 0xa + 0x6;
                    graphics.setColor(0x52, 0xad, 0);
                    graphics.fillRect(((180 - qw) / 2) - 6, m7, qw + 6, qh / 3);
                    graphics.setColor(255, 255, 255);
                    drawCenteredString(graphics, 46, strings[42]+"??");
                    drawCenteredString(graphics, 71, strings[45]);
                    drawCenteredString(graphics, 99, strings[46]);
                    if (isFireHeld() == true) {
                        idleTimer[0] = 0L;
                        if (gameState[16] == 0) {
                            gameState[12] = 0;
                            gameState[11] = 1;
                            if (gameState[14] == 0) gameState[13] = 6;
                            else gameState[13] = 2;
                        } else if (gameState[16] == 1) {
                            gameState[20] = 1;
                            gameState[16] = 2;
                        }
                    } else if ((isUpHeld() == true) || (isRightHeld() == true)) {
                        idleTimer[0] = 0L;
                        gameState[16]++;
                        if (gameState[16] > 1) gameState[16] = 0;
                    }
                }
                return;
            }

            // interrompido: abre o menu de pausa
            if (gameState[2] == 1) {
                gameState[20] = 1;
                gameState[16] = 0;
                setMessages(strings[54], "");
                graphics.setColor(255, 255, 255);
                graphics.drawString(footerText[0], 1, 207, Graphics.BOTTOM | Graphics.LEFT);
                stopTrack();
                return;
            }

            // 8) Atualiza e desenha as entidades
            for (int i = 54; i > 0; i--) {
                if (entities[i][0] > 0) {
                    if (gameState[36] == 0 && gameState[37] == 0)
                        updateObject(i);
                    if (entities[i][0] > 0 && entities[i][6] % 2 == 0) {
                        int t = entities[i][0];
                        if (t == 18 || t == 20 || t == 21 || t == 22)
                            drawEntity(i);
                        int ani = 0;
                        if ((entityTypes[t][0] & 64) != 0 && gameState[35] % 2 == 1) {
                            ani = 1;
                        } else if ((entityTypes[entities[i][0]][10] & 16) != 0 && entityTypes[entities[i][0]][3] == 7) {
                            ani = entities[i][4] / 3;
                        }
                        drawBackground(entityTypes[t][4], entityTypes[t][5],
                                       entities[i][1], entities[i][2],
                                       entityTypes[t][1] + ani);
                    }
                }
            }

            // desenha o jogador
            if (entities[0][2] + 24 < 220) {
                if (gameState[30] % 2 == 1)
                    drawBackground(24, 24, entities[0][1], entities[0][2], 45 + (gameState[35] % 2));
                if (entities[0][6] % 2 == 0) {
                    int frm = entityTypes[0][1];
                    int step = 0;
                    if (frm == 34 && gameState[33] == 0) step = gameState[35] % 2;
                    else if (frm == 40) step = gameState[35] % 3;
                    if (frm <= 34 && gameState[22] == 1) frm += 4;
                    drawBackground(24, 24, entities[0][1], entities[0][2], frm + step);
                }
            }

            // desenha dígitos de pontuação
            for (int i = 54; i > 0; i--) {
                if (entities[i][0] == 72) {
                    int ddx = entities[i][5] >= 10 ? entities[i][1] - 12 : entities[i][1] - 8;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(entities[i][5] * 1000);
                    for (int d = 0; d < textBuffer.length(); d++)
                        drawBackground(12, 12, (short) (ddx + d * 8),
                                       entities[i][2],
                                       118 + textBuffer.charAt(d) - 48);
                }
            }

            // aviso de início piscando; depois libera o jogo
            if (gameState[13] == 1) {
                if (gameState[15] < 5 || gameState[15] % 2 == 0) {
                    drawImageRegion(4, 48, 12, gameState[0] + 66, gameState[1] + 72, 96, 36);
                }
                if (++gameState[15] > 10) {
                    gameState[13] = 2;
                    gameState[15] = 0;
                    gameState[36] = 0;
                    gameState[37] = 0;
                    idleTimer[0] &= ~0x200L;
                    idleTimer[0] &= ~(1L << counters[0] + 1);
                    idleTimer[0] &= ~(1L << counters[1] + 1);
                    playTrack(0);
                }
                return;
            }

            // jogador perdeu
            if (gameState[13] == 4) {
                gameState[15]++;
                if (gameState[17] <= 0) {
                    drawImageRegion(4, 36, 12, gameState[0] + 48, gameState[1] + 72, 0, 36);
                    drawImageRegion(4, 36, 12, gameState[0] + 96, gameState[1] + 72, 36, 36);
                }
                if (gameState[17] > 0 && gameState[15] < 0x14) gameState[15] = 0x14;
                if (gameState[15] >= 0x14) {
                    if (gameState[15] == 0x14) {
                        gameState[21]--;
                        if (gameState[21] < 0) return;
                        gameState[12] = 0;
                    }
                    else if (gameState[14] == 0) {
                        gameState[12] = 0;
                        gameState[13] = 6;
                        gameState[11] = 1;
                    } else {
                        drawImageRegion(4, 64, 12, gameState[0] + 48, gameState[1] + 72, 72, 72);
                        drawImageRegion(4, 36, 12, gameState[0] + 96, gameState[1] + 72, 36, 36);
                        if (gameState[15] >= 0x3c || isFireHeld() == true) {
                            gameState[12] = 0;
                            gameState[13] = 7;
                            gameState[11] = 9;
                        }
                    }
                }
                return;
            }

            // Jogo rodando normalmente
            if (gameState[36] == 0 && gameState[37] == 0) {
                // a) Contagem do tempo do stage
                gameState[15]++;
                if (gameState[15] > 8) {
                    gameState[15] = 0;
                    gameState[17]--;
                    if (gameState[17] == data[1] / 2)
                        playTrack(1); // metade do tempo: troca a música
                    else if (gameState[17] <= 0) {
                        gameState[36] = 10;
                        setMessages("", "");
                        stopTrack();
                        return;
                    }
                }

                // disparo
                if ((isFireHeld() == true) || (isKeyDown(counters[0]) == 1) || (isKeyDown(counters[1]) == 1)) {
                    if (gameState[26] == 0 && gameState[24] < gameState[25]) {
                        idleTimer[0] &= -513L;
                        idleTimer[0] &= ~((long) (1L << (counters[0] + 1)));
                        idleTimer[0] &= ~((long) (1L << (counters[1] + 1)));
                        if (gameState[27] != 2) entityTypes[0][1] = 33;
                        if (entities[0][6] == 0) {
                            if (gameState[23] == 2) gameState[26] = 3;
                            else gameState[26] = 1;
                            int objType = (gameState[23] == 0) ? 18 : (18 + (gameState[23] - 1));
                            addEntity(entities[0][1] + (24 - entityTypes[objType][4]) / 2,
                                    entities[0][2], objType);
                            addEntity(entities[0][1] + (24 - entityTypes[objType][4]) / 2,
                                    entities[0][2] - 12, 17);
                        }
                    }
                }

                // b) Movimento vertical (escada: gameState[27] == 2)
                if (isUpHeld() == true || isKeyDown(counters[6]) == 1 || isKeyDown(counters[7]) == 1) {
                    // y diminui
                    if (gameState[27] == 2) {
                        if (entityTypes[0][1] == 43) {
                            entities[0][2] -= 12;
                            entityTypes[0][1] = 32;
                            gameState[27] = 0;
                        } else {
                            entities[0][2] -= 6;
                            entityTypes[0][1] = 40;
                            boolean top = false;
                            if (collisionAt(entities[0][2] + 4 + 12, entities[0][1] + 6) == 0) {
                                entities[0][2] = (short) ((entities[0][2] + 4 + 12 + 6) / 6 * 6 - 24);
                                top = true;
                            } else if (collisionAt(entities[0][2] + 4 + 6, entities[0][1] + 6) == 0) {
                                entities[0][2] = (short) ((entities[0][2] + 4 + 6 + 6) / 6 * 6 - 24);
                                top = true;
                            }
                            if (top) {
                                entities[0][2] += 12;
                                entityTypes[0][1] = 43;
                            }
                        }
                    } else if (gameState[27] == 0) {
                        boolean grab = false;
                        if (tileMap[(entities[0][2] + 12) / 6 * 30 + (entities[0][1] + 1) / 6] == 18) {
                            entities[0][1] = (short) ((entities[0][1] + 1) / 6 * 6 - 3);
                            grab = true;
                        } else if (tileMap[(entities[0][2] + 12) / 6 * 30 + (entities[0][1] + 6) / 6] == 18) {
                            entities[0][1] = (short) ((entities[0][1] + 6) / 6 * 6 - 3);
                            grab = true;
                        }
                        if (grab) {
                            entityTypes[0][1] = 41;
                            gameState[27] = 2;
                            gameState[32] = 0;
                        }
                    }
                } else if (isRightHeld() == true || isKeyDown(counters[8]) == 1 || isKeyDown(counters[9]) == 1) {
                    // y aumenta
                    if (gameState[27] == 2) {
                        entities[0][2] += 6;
                        entityTypes[0][1] = 40;
                        boolean landed = false;
                        if (collisionAt(entities[0][2] + 24, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 12) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 18) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 24 - 6) == 1) {
                            entities[0][2] = (short) ((entities[0][2] + 24) / 6 * 6 - 24);
                            landed = true;
                        }
                        if (collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 12) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 18) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 24 - 6) == 1) {
                            entities[0][2] = (short) ((entities[0][2] + 24 - 6) / 6 * 6 - 24);
                            landed = true;
                        }
                        if (!landed) {
                            if (collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 6) == 0) {
                                entities[0][2] = (short) ((entities[0][2] + 24 - 6 + 6) / 6 * 6 - 24);
                                landed = true;
                            } else if (collisionAt(entities[0][2] + 24 - 12, entities[0][1] + 6) == 0) {
                                entities[0][2] = (short) ((entities[0][2] + 24 - 12 + 6) / 6 * 6 - 24);
                                landed = true;
                            }
                        }
                        if (landed) {
                            entityTypes[0][1] = 32;
                            gameState[27] = 0;
                        }
                    } else if (gameState[27] == 0) {
                        if (entityTypes[0][1] != 43) {
                            boolean grab = false;
                            byte below = tileMap[(entities[0][2] + 24) / 6 * 30 + (entities[0][1] + 1) / 6];
                            if (below == 18 || below == 21) {
                                entities[0][1] = (short) ((entities[0][1] + 1) / 6 * 6 - 3);
                                grab = true;
                            } else {
                                below = tileMap[(entities[0][2] + 24) / 6 * 30 + (entities[0][1] + 6) / 6];
                                if (below == 18 || below == 21) {
                                    entities[0][1] = (short) ((entities[0][1] + 6) / 6 * 6 - 3);
                                    grab = true;
                                }
                            }
                            if (grab) {
                                entities[0][2] += 12;
                                entityTypes[0][1] = 43;
                                gameState[27] = 2;
                                gameState[32] = 0;
                            }
                        } else {
                            entities[0][2] += 6;
                            entityTypes[0][1] = 41;
                        }
                    }
                } else if (gameState[27] == 2) {
                    if (entityTypes[0][1] != 43) entityTypes[0][1] = 41;
                }

                // c) Movimento horizontal
                if (gameState[27] != 2) {
                    if (gameState[33] >= 0 && isDownHeld() == false && isKeyDown(counters[2]) != 1 && isKeyDown(counters[3]) != 1) {
                        if (gameState[33] <= 0 && isLeftHeld() == false && isKeyDown(counters[4]) != 1 && isKeyDown(counters[5]) != 1) {
                            // sem tecla lateral
                            if (gameState[27] == 0 && gameState[32] != 0) {
                                // mantém o impulso sobre os tiles 14, 15, 26 e 27
                                for (int k = 1; k <= 3; k++) {
                                    byte tile = tileMap[(entities[0][2] + 24) / 6 * 30 + (entities[0][1] + 6 * k) / 6];
                                    if (tile == 14 || tile == 15 || tile == 26 || tile == 27) {
                                        if (gameState[32] > 0) gameState[33] = 3;
                                        else if (gameState[32] < 0) gameState[33] = -3;
                                        break;
                                    }
                                }
                            } else if (gameState[26] == 0) {
                                entityTypes[0][1] = 32;
                            }
                            gameState[32] = 0;
                        } else {
                            // x aumenta
                            if (gameState[33] > 0) {
                                entities[0][1] += gameState[33] * 2;
                                gameState[33]--;
                            } else {
                                if (gameState[22] == 0) {
                                    if (gameState[32] == 0) entities[0][1] += 3;
                                    else entities[0][1] += 6;
                                    gameState[32] = 1;
                                    gameState[33] = 0;
                                } else {
                                    gameState[22] = 0;
                                }
                                if (gameState[26] != 1 && gameState[26] != 3) entityTypes[0][1] = 34;
                            }
                            if (entities[0][1] + 24 >= 184) entities[0][1] = 160;
                            int wall = 0;
                            if (collisionAt(entities[0][2] + 6, entities[0][1] + 24 - 6) == 1
                                    || collisionAt(entities[0][2] + 6, entities[0][1] + 24 - 6) == 1
                                    || collisionAt(entities[0][2] + 12, entities[0][1] + 24 - 6) == 1
                                    || collisionAt(entities[0][2] + 18, entities[0][1] + 24 - 6) == 1
                                    || collisionAt(entities[0][2] + 24 - 1, entities[0][1] + 24 - 6) == 1) {
                                wall = 1;
                            }
                            if (collisionAt(entities[0][2] + 6, entities[0][1] + 24 - 6 - 6) == 1
                                    || collisionAt(entities[0][2] + 6, entities[0][1] + 24 - 6 - 6) == 1
                                    || collisionAt(entities[0][2] + 12, entities[0][1] + 24 - 6 - 6) == 1
                                    || collisionAt(entities[0][2] + 18, entities[0][1] + 24 - 6 - 6) == 1
                                    || collisionAt(entities[0][2] + 24 - 1, entities[0][1] + 24 - 6 - 6) == 1) {
                                wall = 2;
                            }
                            if (wall == 1) {
                                entities[0][1] = (short) ((entities[0][1] + 24 - 6) / 6 * 6 - 24 + 6);
                            } else if (wall == 2) {
                                entities[0][1] = (short) ((entities[0][1] + 24 - 6 - 6) / 6 * 6 - 24 + 6);
                            }
                        }
                    } else {
                        // x diminui
                        if (gameState[33] < 0) {
                            entities[0][1] -= gameState[33] * -1;
                            gameState[33]++;
                        } else {
                            if (gameState[22] == 1) {
                                if (gameState[32] == 0) entities[0][1] -= 3;
                                else entities[0][1] -= 6;
                                gameState[32] = -1;
                                gameState[33] = 0;
                            } else {
                                gameState[22] = 1;
                            }
                            if (gameState[26] != 1 && gameState[26] != 3) entityTypes[0][1] = 34;
                        }
                        if (entities[0][1] < -6) entities[0][1] = -6;
                        int wall = 0;
                        if (collisionAt(entities[0][2] + 6, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 6, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 12, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 18, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24 - 1, entities[0][1] + 6) == 1) {
                            wall = 1;
                        }
                        if (collisionAt(entities[0][2] + 6, entities[0][1] + 6 + 6) == 1
                                || collisionAt(entities[0][2] + 6, entities[0][1] + 6 + 6) == 1
                                || collisionAt(entities[0][2] + 12, entities[0][1] + 6 + 6) == 1
                                || collisionAt(entities[0][2] + 18, entities[0][1] + 6 + 6) == 1
                                || collisionAt(entities[0][2] + 24 - 1, entities[0][1] + 6 + 6) == 1) {
                            wall = 2;
                        }
                        if (wall == 1) {
                            entities[0][1] = (short) ((entities[0][1] + 6) / 6 * 6 + 6 - 6);
                        } else if (wall == 2) {
                            entities[0][1] = (short) ((entities[0][1] + 6 + 6) / 6 * 6 + 6 - 6);
                        }
                    }
                }

                // Atualiza os timers principais
                if (gameState[26] > 0) gameState[26]--;
                if (entities[0][6] > 0) entities[0][6]--;

                gameState[35]++;
                if (gameState[35] == 6) gameState[35] = 0;

                if (gameState[34] > 0) {
                    gameState[34]--;
                    if (gameState[34] == 10) {
                        for (int i = 54; i > 0; i--) {
                            int tt = entities[i][0];
                            if (tt >= 1 && tt <= 16) entities[i][6] = 10;
                        }
                    }
                }

                if (gameState[30] > 1) {
                    gameState[30]--;
                    if (gameState[30] == 1) gameState[30] = 0;
                }

                if (gameState[39] > 0) {
                    gameState[39]--;
                    if (gameState[39] <= 0) {
                        gameState[39] = 3;
                        boolean somebody = false;
                        for (int i = 54; i > 0; i--) {
                            int tt = entities[i][0];
                            if ((tt >= 1 && tt <= 6) || (tt >= 9 && tt <= 14)) {
                                updateEntity(i, 1);
                                somebody = true;
                            }
                        }
                        if (!somebody) gameState[39] = 0;
                    }
                }
            }

            // d) Queda do jogador (fora da escada)
            if (gameState[27] != 2) {
                short ds = 0;
                if (gameState[36] > 0) {
                    if (gameState[36] >= 5 && gameState[36] < 10) {
                        if (entityTypes[0][1] != 44 && entityTypes[0][1] != 60) {
                            if (gameState[22] == 0) entityTypes[0][1] = 44;
                            else entityTypes[0][1] = 60;
                        }
                        if (entities[0][2] + 24 < 220) {
                            ds = animationOffsets[0][entities[0][4]];
                            if (entities[0][4] != animationOffsets[0].length - 1) entities[0][4]++;
                            if (gameState[22] == 0) {
                                entities[0][1] -= 3;
                                if (entities[0][1] < 0) entities[0][1] = 0;
                            } else {
                                entities[0][1] += 3;
                                if (entities[0][1] + 24 >= 180) entities[0][1] = 156;
                            }
                            if (entities[0][2] + 24 >= 156) gameState[4] = 2;
                        } else {
                            gameState[36] = 10;
                        }
                    }
                } else {
                    ds = 9;
                }
                entities[0][2] += ds;

                // verifica o chão sob o jogador
                int hit = 0;
                if (ds > 0) {
                    if (gameState[27] == 0) {
                        if (collisionAt(entities[0][2] + 24, entities[0][1] + 6) != 0
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 6) != 0
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 12) != 0
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 18) != 0
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 24 - 6) != 0) {
                            hit = 1;
                        }
                        if (collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 6) != 0
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 6) != 0
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 12) != 0
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 18) != 0
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 24 - 6) != 0) {
                            hit = 2;
                        }
                    } else {
                        if (collisionAt(entities[0][2] + 24, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 12) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 18) == 1
                                || collisionAt(entities[0][2] + 24, entities[0][1] + 24 - 6) == 1) {
                            hit = 1;
                        }
                        if (collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 6) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 12) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 18) == 1
                                || collisionAt(entities[0][2] + 24 - 6, entities[0][1] + 24 - 6) == 1) {
                            hit = 2;
                        }
                    }
                }
                if (hit != 0) {
                    if (gameState[36] <= 5) {
                        int ground = (hit == 1) ? entities[0][2] + 24 : entities[0][2] + 24 - 6;
                        entities[0][2] = (short) (ground / 6 * 6 - 24);
                        gameState[27] = 0;
                        if (gameState[36] == 5) {
                            entities[0][4] = 0;
                            gameState[36] = 6;
                        }
                    }
                } else {
                    gameState[27] = 1;
                }
            }

            // e) Morte do jogador (gameState[36]) e fim do stage (gameState[37])
            if (gameState[36] > 0) {
                if (gameState[36] >= 10) {
                    if (++gameState[36] >= 20) {
                        gameState[13] = 4;
                        idleTimer[0] = 0L;
                        gameState[15] = 0;
                        if (gameState[14] == 1 && counters[10] > counters[11]) {
                            counters[11] = counters[10];
                            setSlots(2, counters[11]);
                            counters[15] = 0;
                            setSlots(8, 0);
                            gameState[41] = 1;
                            if (counters[11] > counters[19]) {
                                counters[19] = counters[11];
                                setSlots(10, counters[11]);
                                counters[18] = 0;
                                setSlots(9, 0);
                                gameState[41] = 2;
                            }
                        }
                    }
                    return;
                }
                if (gameState[36] >= 5) return;
                if (++gameState[36] != 5) {
                    // anima os tiles 24/25 da última linha
                    for (int i = 0; i < 15; i++) {
                        byte tile = tileMap[720 + i * 6 * 2 / 6];
                        if (tile == 24 || tile == 25) {
                            graphics.drawImage(images[9 + gameState[36] - 2], gameState[0] + i * 6 * 2, gameState[1] + 144, 20);
                        }
                    }
                    return;
                }
                playTrack(5);
            } else {
                if (gameState[37] <= 0) return;
                if (++gameState[37] < 10) return;
                counters[10] += gameState[17] * 100;
                if (counters[10] > 9999999) counters[10] = 9999999;
                onStageCleared();
                gameState[18]++;
                if (gameState[14] == 0) {
                    if (gameState[18] < 50 && gameState[18] > gameState[19]) {
                        gameState[19] = gameState[18];
                        setSlots(3, gameState[19]);
                    }
                } else {
                    if (counters[10] > counters[11]) {
                        counters[11] = counters[10];
                        setSlots(2, counters[11]);
                        counters[15] = 0;
                        setSlots(8, 0);
                        gameState[41] = 1;
                        if (counters[11] > counters[19]) {
                            counters[19] = counters[11];
                            setSlots(10, counters[11]);
                            counters[18] = 0;
                            setSlots(9, 0);
                            gameState[41] = 2;
                        }
                    }
                    if (gameState[18] < 50) {
                        setMessages(strings[55], "");
                    }
                }
                data = null;
                gameState[13] = 3;
                idleTimer[0] = 0L;
                playTrack(4);
            }
        }
    }
}
