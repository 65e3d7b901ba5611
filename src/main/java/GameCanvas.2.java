import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public int _phase = 0;
    public static long lastTime;
    public static Graphics bufferGraphics = null;
    public static Font font;
    public static byte[] gameState = new byte[42];
    public static byte[] primaryData;
    public static byte[] secondaryData;
    public static byte[] tertiaryData;
    public static int[] counters = new int[21];
    public static long[] idleTimer = new long[1];
    public static Image[] images = new Image[12];
    public static byte[] pairFlags = new byte[2];
    public static short[][] shortTable;
    public static byte[] extraData;
    public static String[] cityNames;
    public int[] offsets = {168, 142, 139, 148, 160, 127, 101, 74, 64, 64, 78, 99, 99, 34, 22, 39, 15};
    public int[] stageY = {74, 73, 92, 93, 120, 89, 56, 59, 52, 67, 68, 78, 98, 67, 87, 142, 117};
    private Pang midlet;
    private String[] footerText = new String[2];
    private String[] strings;
    private String[] trackFiles = {"0.mid", "1.mid", "2.mid", "3.mid", "4.mid", "5.mid"};
    public int frameDelay = 30;

    private void drawAboutScreen(Graphics g){
       if (gameState[12] == 0){
          gameState[12] = 1;
          gameState[13] = 0;
          gameState[15] = 0;
          setMessages(strings[20],(""));
       }

          g.setColor(0,0,0);
          g.fillRect(0,0,176,208);
          g.setColor(255,255,255);
        drawCenteredString(g, 60, "PANG");
        drawCenteredString(g, 100, this.strings[51] + ": " + midlet.getAppProperty("MIDlet-Version"));
        drawCenteredString(g, 140, "©ACME GAMES 2006");
        drawCenteredString(g, 160, "©1988 NORTHWIND STUDIO");
        g.setColor(255,255,255);
        g.drawString(this.footerText[0],1,207,36);

        if (gameState[2] == 1){
          gameState[12] = 0;
          gameState[11] = 2;
       }
    }

    private void drawMenuScreen(Graphics g){
        int count;
        int var_size;
        int var_sizeI;
        int var_size_x;
        int var_col;

        var_size = GameCanvas.font.getHeight();

        if (gameState[12] == 0) {
            gameState[12] = 1;
            gameState[13] = 0;
            gameState[15] = 0;
            setMessages(strings[20], "");
            stopTrack();
       }

        count = (40 - gameState[6]) / 2;
       g.setColor(0,0,0);
       g.fillRect((int) gameState[0],(int) gameState[1],180,220);
       g.setColor(255,255,255);

       if (gameState[13] == 0){
           g.setColor(255,0,0);
        drawCenteredString(g, gameState[1] + 40 - (40 - gameState[6]) / 2 - gameState[38], strings[17]);
        g.setColor(82,173,0);
        g.fillRect((int) gameState[0],(int) (60 + gameState[1] + 40 * gameState[15]),180,40);
        g.setColor(255,255,255);
        drawCenteredString(g, 71, strings[25]);
        drawCenteredString(g, 111, strings[26]);

        if (isUpHeld()){
          idleTimer[0] = 0L;

              if (--gameState[15] < 0){
                gameState[15] = 1;
             }
        }
        else if (isRightHeld()){
          idleTimer[0] = 0L;

              if (++gameState[15] > 1){
                gameState[15] = 0;
             }
          }
        }
        else if (gameState[13] == 1){
            if (gameState[15] == 0){
                String[] var_sString = wrapText(this.strings[27], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 18);
                var_col = 0;
                g.setColor(255, 255, 255);
                for (var_sizeI = this._phase; var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 10 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 18) {
                       break;
                    }
                }
            }
        }
        else if (gameState[13] == 2){
          g.setColor(255,0,0);
          if (gameState[15] < 6){
                drawCenteredString(g, 8, this.strings[28] + " " + (gameState[15] + 1));
              g.setColor(255,255,0);
          }

              g.setColor(255,255,0);
              if (gameState[15] == 0){
                drawCenteredString(g, gameState[1] + 58 - count - gameState[38] + 5, "< " + strings[29] + " >");
                String[] var_sString = wrapText(this.strings[30], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 10);
                var_col = 0;
                g.setColor(255, 255, 255);
                for (var_sizeI = this._phase;var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 68 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 10) {
                        break;
                    }
                }
               drawBackground(12,12,84,30,74);
            }
            else if (gameState[15] == 1){
                drawCenteredString(g, gameState[1] + 58 - count - gameState[38] + 5, "< " + strings[31] + " >");
                String[] var_sString = wrapText(this.strings[32], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 10);
                var_col = 0;
                g.setColor(255, 255, 255);
                for (var_sizeI = this._phase;var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 68 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 10) {
                        break;
                    }
                }
               drawBackground(12,12,84,30,73);
            }
            else if (gameState[15] == 2){
                drawCenteredString(g, gameState[1] + 58 - count - gameState[38] + 5, "< " + strings[33] + " >");
                String[] var_sString = wrapText(this.strings[34], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 10);
                var_col = 0;
                g.setColor(255, 255, 255);
                for (var_sizeI = this._phase;var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 68 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 10) {
                        break;
                    }
                }
               drawBackground(12,12,84,30,75);
            }
            else if (gameState[15] == 3){
                drawCenteredString(g, gameState[1] + 58 - count - gameState[38] + 5, "< " + strings[35] + " >");
            g.setColor(255,255,255);
                String[] var_sString = wrapText(this.strings[36], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 10);
                var_col = 0;
                for (var_sizeI = this._phase;var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 68 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 10) {
                        break;
                    }
                }
               drawBackground(12,12,84,30,76);
            }
            else if (gameState[15] == 4){
                drawCenteredString(g, gameState[1] + 58 - count - gameState[38] + 5, "< " + strings[37] + " >");
            g.setColor(255,255,255);
                String[] var_sString = wrapText(this.strings[38], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 10);
                var_col = 0;
                for (var_sizeI = this._phase;var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 68 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 10) {
                        break;
                    }
                }
               drawBackground(12,12,84,30,77);
            }
            else if (gameState[15] == 5){
                drawCenteredString(g, gameState[1] + 58 - count - gameState[38] + 5, "< " + strings[39] + " >");
            g.setColor(255,255,255);
                String[] var_sString = wrapText(this.strings[40], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 10);
                var_col = 0;
                for (var_sizeI = this._phase;var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 68 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 10) {
                        break;
                    }
                }
               drawBackground(12,12,84,30,78);
            }
            else if (gameState[15] == 6){
            g.setColor(255,255,255);
                String[] var_sString = wrapText(this.strings[41], getWidth() - 69);
                var_size_x = var_sString.length;
                getWidth();
                getHeight();
                tryScrollAndDraw(g, var_size_x, 10);
                var_col = 0;
                for (var_sizeI = this._phase;var_sizeI < var_size_x; var_sizeI++) {
                    g.drawString(var_sString[var_sizeI], 0, 38 + (var_size - 1) * var_col, 20);
                    var_col++;
                    if (var_col == 10) {
                        break;
                    }
                }
            }
        }

       if (gameState[13] == 0){
          if (gameState[2] != 1){
                if (isFireHeld()){
                idleTimer[0] = 0L;
                if (gameState[15] == 0){
                   gameState[13] = 1;
                }
                else if (gameState[15] == 1){
                   gameState[13] = 2;
                }
                else if (gameState[15] == 2){
                   gameState[13] = 3;
                }
                else if (gameState[15] == 3){
                   gameState[13] = 4;
                }
             gameState[15] = 0;
             setMessages(strings[20],(""));
             }
          }
          else if (gameState[20] != 0){
          gameState[4] = 1;
          gameState[12] = 4;
          gameState[13] = gameState[20];
          gameState[20] = 1;
          gameState[11] = 7;
          setMessages(strings[22],(""));
          }
          else{
          gameState[12] = 0;
          gameState[11] = 2;
          }
       }
       else if (gameState[2] == 1){
          gameState[15] = (byte) (gameState[13] - 1);
          gameState[13] = 0;
          setMessages(strings[20],(""));
       }
       else if (isFireHeld() || isLeftHeld()){
          idleTimer[0] = 0L;
          resetScroll();
          gameState[15]++;

            if (gameState[13] == 1 && gameState[15] >= 1 || gameState[13] == 2 && gameState[15] >= 7) {
                gameState[15] = 0;
            }
        }
        else if (isDownHeld()){
          idleTimer[0] = 0L;
          resetScroll();
          gameState[15]--;
          if (gameState[13] == 1 && gameState[15] < 0){
             gameState[15] = 0;
          }
          else if (gameState[13] == 2 && gameState[15] < 0){
             gameState[15] = 6;
          }
       }

       g.drawString(this.footerText[0],1,207,36);
    }

    private boolean tryScrollAndDraw(Graphics g, int count, int sizeY){
        if (isGreater(count, sizeY)) {
            shouldScrollDown(count, sizeY);
            scrollUp();
            if (shouldScrollDown(count, sizeY)) {
                if (this._phase == 0) {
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
        boolean var_retBool = false;
        if (a > b) {
            var_retBool = true;
        }
        return var_retBool;
    }

    private boolean shouldScrollDown(int count, int y) {
        boolean var_retBool = false;
        if (count - this._phase > y) {
            scrollDown();
            var_retBool = true;
        }
        return var_retBool;
    }

    // Scroll arrows at the right edge: the upper one near the top, the lower one near the bottom.
    private static void drawArrows(Graphics g, int x, int y, boolean var_toState1, boolean var_toState2){
        g.setColor(128,128,128);
        if (!var_toState1) {
            g.setColor(128,128,128);
            g.setColor(0,0,0);
            g.fillTriangle(x - 11, y - 6, x - 6, y - 18, x - 16, y - 18);
        }
        else {
           g.setColor(0,0,0);
           g.setColor(128,128,128);
           g.fillTriangle(x - 11, 6, x - 6, 18, x - 16, 18);
       }

        if (!var_toState2) {
           g.setColor(0,0,0);
        }
        else {
            g.setColor(0,0,0);
            g.setColor(128,128,128);
        }
        g.fillTriangle(x - 11, y - 6, x - 6, y - 18, x - 16, y - 18);
    }

    private boolean scrollDown(){
        boolean var_retBool = false;
       if (isRightHeld()){
            var_retBool = true;
       idleTimer[0] = 0L;
          this._phase += 1;
       }
        return var_retBool;
    }

    private void resetScroll(){
       this._phase = 0;
    }

    private boolean scrollUp(){
        boolean var_retBool = false;
       if (isUpHeld()){
            if (this._phase > 0) {
              this._phase -= 1;
          idleTimer[0] = 0L;
              var_retBool = true;
       }
        }
        return var_retBool;
    }

    private void drawLevelSelect(Graphics g) {
        try {
            if (gameState[12] == 0) {
               gameState[12] = 1;
               idleTimer[0] = 0L;
               gameState[13] = 0;
                if (gameState[14] == 0 || gameState[18] == 0) {
                   counters[10] = 0;
                   counters[12] = 20000;
                   gameState[21] = 2;
                }
               gameState[37] = 0;
               gameState[36] = 0;
               gameState[35] = 0;
               gameState[15] = 0;
               gameState[4] = 1;
               setMessages(strings[20], "");
               playTrack(2);
            }
        g.setColor(0,0,0);
        g.fillRect((int) gameState[0],(int) gameState[1],180,220);
        g.drawImage(images[6], (int) gameState[0],(int) (24 + gameState[1]),20);

        if (gameState[13] != 0){
        gameState[12] = 0;
        gameState[11] = 2;
        }
        else {
            for (int var_sizeI = 0; var_sizeI < 17; ++var_sizeI) {
                int var_loopMax = (gameState[14] == 0 && var_sizeI <= gameState[19] / 3) ? 46 : ((gameState[14] == 1 && var_sizeI <= gameState[18] / 3) ? 46 : 47);

                drawBackground(12, 12, offsets[var_sizeI] - 5, stageY[var_sizeI] - 8, var_loopMax);
            }

            if (gameState[15] % 2 == 0) {
               drawBackground(12,12,offsets[gameState[18] / 3] - 5,stageY[gameState[18] / 3] - 8,44);
            }

            if (gameState[37] % 2 == 0) {
               drawBackground(12,12,offsets[gameState[18] / 3] - 5,stageY[gameState[18] / 3] - 8,45);
            }

            g.setColor(255, 255, 255);
            g.drawString(this.footerText[0], 1, 207, 36);

            if (gameState[14] == 0) {
               drawCenteredString(g, 144 + gameState[1], strings[52] + " " + (gameState[18] / 3 + 1) + "-" + (gameState[18] + 1));
               drawCenteredString(g, gameState[1] + 180 - (40 - gameState[6]) / 2 - gameState[38], GameCanvas.cityNames[gameState[18] / 3]);
            } else if (gameState[14] == 1) {
                int _size2 = gameState[18] / 3 - 1;
                if (_size2 < 0) {
                   _size2 = 0;
               }
                int var_loopMax = font.stringWidth(strings[58 + _size2]);
                g.drawString(strings[58 + _size2], frameDelay, 170, 20);
                frameDelay -= 2;
                if (frameDelay + var_loopMax < -5) {
                   frameDelay = 30;
               }
                g.setColor(200, 200, 200);
                g.fillRect(0, gameState[1] + 92, (int) gameState[0], 28);
                g.fillRect(gameState[0] + 176, gameState[1] + 92, (int) gameState[0], 28);
            }

            if (gameState[2] == 1) {
                if (gameState[14] == 0) {
                   gameState[13] = 1;
                   gameState[16] = 1;
                } else {
                    setSlots(4, gameState[21]);
                    setSlots(5, counters[10]);
                    setSlots(6, gameState[18]);
                   gameState[10] = 2;
                   gameState[12] = 0;
                   gameState[13] = 2;
                   gameState[11] = 1;
               }
                setMessages("", "");
            } else if (gameState[15] > 0) {
               gameState[15]++;
                if (gameState[15] < 10) {
                    return;
                }
               gameState[12] = 0;
               gameState[13] = 7;
               gameState[11] = 1;
            } else {
                if (gameState[14] == 0) {
                    if (gameState[36] == 0) {
                        if (isDownHeld()) {
                           gameState[36] = 2;
                        } else if (isLeftHeld()) {
                           gameState[36] = -2;
                        }
                    }
                    if (gameState[36] == 2) {
                        if (gameState[18] / 3 < gameState[19] / 3) {
                           gameState[18] = (byte) ((gameState[18] + 3) / 3 * 3);
                        }
                    } else if (gameState[36] == -2) {
                        if (gameState[18] / 3 > 0) {
                           gameState[18] = (byte) ((gameState[18] - 3) / 3 * 3);
                        }
                    }
                    if (gameState[36] > 0) {
                       gameState[36]--;
                    } else if (gameState[36] < 0) {
                       gameState[36]++;
                    }
                    if (gameState[35] == 0) {
                        if (isUpHeld()) {
                           gameState[35] = 2;
                        } else if (isRightHeld()) {
                           gameState[35] = -2;
                        }
                    }
                    if (gameState[35] == 2) {
                        if (gameState[18] < gameState[19]) {
                           gameState[18]++;
                        }
                    } else if (gameState[35] == -2) {
                        if (gameState[18] > 0) {
                           gameState[18]--;
                        }
                    }
                    if (gameState[35] > 0) {
                       gameState[35]--;
                    } else if (gameState[35] < 0) {
                       gameState[35]++;
                    }
                }

                if (isFireHeld()) {
                   gameState[15] = 1;
                   gameState[37] = 0;
                    stopTrack();
                }
            }
        }
        } catch (Exception ex) {
            System.out.println("Loop_Select: " + ex);
        }
    }
}
