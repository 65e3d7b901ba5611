import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public int phase = 0;
	
	public static long after;
	public static long elapsed;
	
	public static Graphics screenGraphics = null;
	public static Graphics mapGraphic = null;
	public static Font font;
	public static short[][] p = new short[55][7];
	public static byte[] gameState = new byte[42];
	public static byte[][] gameConstants;

	public static byte[] map;
	public static byte[] mapObjects;
	public static int[] tmp = new int[21];

	public static long[] timers = new long[1];
	public static Image[] img = new Image[12];
	public static Image mapBuffer;
	public static short[][] frameDefinitions;
	public static byte[] seqData;

	private String[] strings;
	
	public int shiftX = 30;
	
	private void drawIntro(Graphics g) {
		tmp[11] = tmp[10];
		if (gameState[12] == 0) {
			timers[0] = 0L;

			gameState[12] = 1;

			gameState[13] = 0;

			gameState[15] = 0;

			gameState[35] = 0;

			gameState[33] = 0;

			gameState[4] = 1;
			shiftX = 30;
			setMessages("", "");
			playTrack(3);
		}
		g.setColor(0, 0, 0);
		if (gameState[13] == 0
				|| gameState[13] == 1) {
			g.fillRect(0, 0, 176, 208);
			g.drawImage(img[6],
					gameState[0], 12, 20);
			int t = 66;

			t += seqData[gameState[33]];
			if (t + 48 >= 180) {
				gameState[15] = 0;

				gameState[13] = 2;

			} else {
				drawSprite(5, 48, 30,
						gameState[0] + t,
						gameState[1] + 18 + 66,
						48 * (gameState[35] % 2),
						0);
			}
			int f = gameState[35];

			for (int x = 0; x < 15; x++) {
				g.drawImage(
						img[9 + f],
						gameState[0]
								+ x * 6 * 2,
						gameState[1] + 18 + 96,
						20);

				f++;
				if (f >= 3) {
					f = 0;
				}
			}
			gameState[35]++;

			if (gameState[35] >= 3) {
				gameState[35] = 0;
			}
		}
		if (gameState[13] == 0) {
			int w = font.stringWidth(strings[47]);
			g.setColor(255, 255, 255);
			g.drawString(strings[47], shiftX, 170,
					20);

			shiftX -= 2;
			if (w + shiftX < -5) {
				shiftX = 30;
			}
			gameState[33]++;

			if (gameState[33] > 15) {
				gameState[33] = 0;
			}
			g.setColor(0, 0, 255);
			drawCenteredString(g, 185,
					strings[48]);
		} else if (gameState[13] == 1) {
			if (gameState[33] < seqData.length - 1) {
				gameState[33]++;
			}
		}
		if (isFireHeld()) {
			gameState[12] = 0;

			gameState[11] = 1;

			gameState[13] = 2;

		}
	}

	// Copies one 6x6 tile of a sprite sheet into the tile buffer, then draws the buffer.
	private static void drawSprite(Graphics g, int slot,
			int frame, int screenX, int screenY) {

		int spriteIndex = slot;
		int frameIndex;

		frameIndex = (frame < 0) ? frame + 256 : frame;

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
		mapGraphic.drawImage(img[spriteIndex], -srcX, -srcY, 20);
		
		g.drawImage(mapBuffer, screenX, screenY, 20);
	}
	
	private void renderMap(int slot) {
		int columns = img[6].getWidth() / 6;
		int rows = img[6].getHeight() / 6;

		Graphics gc = img[6].getGraphics();

		int x = columns - 1;
		while (x >= 0) {
			int y = rows - 1;
			while (y >= 0) {
				int idx = x + y * 30;

				if (slot == 3 && map[idx] >= 18
						&& map[idx] <= 20) {
					drawSprite(gc, slot,
							mapObjects[idx],
							x * 6, y * 6);
				}
				drawSprite(gc, slot, map[idx], x * 6,
						y * 6);

				y--;
			}
			x--;
		}
	}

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

	private static void removeEntity(int i) {
		if (p[i][0] >= 18 && p[i][0] <= 22) {
			if (gameState[24] > 0) {
				gameState[24]--;
			}
		}
		p[i][0] = 0;
	}

	private static void transformEntity(int idx, int transformIdx) {
		short baseType = p[idx][0];
		byte targetType = gameConstants[baseType][transformIdx];

		boolean sameCategory = (gameConstants[baseType][10] & 0x10) != 0
				&& (gameConstants[targetType][10] & 0x10) != 0;

		if (!sameCategory
				|| gameConstants[baseType][3] != gameConstants[targetType][3]) {
			if (baseType >= 18 && baseType <= 22) {
				if ((baseType == 18
						|| baseType == 19 || baseType == 22)
						&& gameState[24] > 0) {
					gameState[24]--;
				}
			} else if (targetType != 57
					&& targetType != 56
					&& targetType != 66
					&& targetType != 64
					&& (targetType < 69 || targetType > 71)) {
				p[idx][4] = 0;
			}
		}
		int heightDelta = gameConstants[baseType][5]
				- gameConstants[targetType][5];
		if (gameConstants[baseType][5] != gameConstants[targetType][5]) {
			p[idx][2] -= (short) (-heightDelta);
		}
		if (p[idx][0] == 57) {
			int lo = gameConstants[targetType][6];
			int hi = gameConstants[targetType][6];
			p[idx][3] = (short) (lo - (hi - p[idx][4]));
		} else if (targetType < 1 || targetType > 16) {
			p[idx][3] = 0;
		}
		p[idx][0] = targetType;
	}

	private static int findFreeEntity() {
		for (int i = 1; i < 55; i++) {
			if (p[i][0] <= 0) {
				return i;
			}
		}
		return -1;
	}

	private int addEntity(int type, int px, int py) {
		int index = findFreeEntity();

		if (index == -1) {
			return -1;
		}
		p[index][0] = (short) type;
		p[index][1] = (short) px;
		p[index][2] = (short) py;

		p[index][3] = 0;

		p[index][4] = 0;

		p[index][5] = 1;

		p[index][6] = 0;

		if (type >= 18 && type <= 22) {
			gameState[24]++;
			p[index][4] = (short) (p[index][2] + 24);
			return index;
		}
		if (type >= 23 && type <= 41) {
			p[index][3] = (short) (p[index][3] - (144 - py)
					/ 2);
			return index;
		}
		if (type == 62 || type == 63 || type == 67) {
			p[index][5] = 2;
		}
		return index;
	}

	private static int checkCollision(int a,
			int b) {
		int ax1 = 0;
		int ay1 = 0;
		int aw1 = 0;
		int ah1 = 0;

		int type = p[a][0];

		if (a == 0) {
			ax1 = p[a][1] + 6;
			ay1 = p[a][2] + 12;
			aw1 = 12;
			ah1 = 12;
		} else {
			ax1 = p[a][1] + gameConstants[type][4] / 20;
			ay1 = p[a][2] + gameConstants[type][5] / 20;
			aw1 = gameConstants[type][4] - gameConstants[type][4] / 40;

			if (type == 18 || type == 20 || type == 21
					|| type == 22) {
				ax1 = p[a][1] + 3;
				ay1 = p[a][2] + 3;
				aw1 = gameConstants[type][4] - 6;
				ah1 = p[a][4] - (p[a][2] + 3);
			} else {
				ah1 = (type == 19 ? gameConstants[type][5] * 2 : gameConstants[type][5])
						- gameConstants[type][5] / 40;
			}
		}
		int bx1 = 0;
		int by1 = 0;
		int bw1 = 0;
		int bh1 = 0;

		int type2 = p[b][0];
		int d;

		if (type2 >= 1 && type2 <= 16) {
			d = gameConstants[type2][4] / 10;
		} else {
			d = gameConstants[type2][4] / 20;
		}
		bx1 = p[b][1] + d;
		by1 = p[b][2] + d;
		bw1 = gameConstants[type2][4] - d * 2;
		bh1 = gameConstants[type2][5] - d * 2;
		if (ax1 + aw1 > bx1 && ax1 < bx1 + bw1
				&& ay1 + ah1 > by1 && ay1 < by1 + bh1) {
			return 1;
		}
		return 0;
	}

}
