import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * This file is one excerpt of a larger class. It holds the canvas's input
 * handling for the title and option screens, the random helpers, the paint
 * and key dispatch, the thread loop, the record store save and load code,
 * and the small drawing and math utilities.
 *
 * Members used here but declared in other parts of the class:
 *   public static final int[][] TCharImgData
 *   public boolean isExistSaveData()
 *   public void loadGame()
 *   public void newGame()
 *   public void drawMenu(Graphics graphics)
 *   public void keyGameMenu(int keyCode)
 *   public void drawGameMenu(Graphics graphics)
 *   public void drawGame(Graphics graphics)
 *   public void keyGame(int keyCode)
 *   public boolean isNextKey(int keyCode)
 */
public class BlackKnightCanvas extends FullCanvas implements Runnable {
    Random ran = new Random();

    NokiaSound sndPlayer;
    static boolean bThreadPaused;
    static boolean bGamePaused;
    int CX;
    int CY;
    int WIDTH;
    int HEIGHT;
    int thrdDelay;
    int seq;
    char[] strFont = new char[100];
    int fontColor;
    int nFrame;
    String strTemp;
    int[] option = new int[4];

    int mainMode;
    int subMode;

    int menuSelect;

    // Black Knight Value.
    int bkCurLV;
    int bkCurEXP;
    int bkCurHP, bkCurSP;
    int bkCurSTR, bkCurDEX;
    int bkCurPNT, bkMoney;
    int bkTileX, bkTileY;
    int bkCurColor;
    int[][] bkHaveItm = new int[15][6];

    int nCurStage, nQstID, nQstCurCnt, nQstMaxCnt;

    Monster[] mons;

    long nxtTime;

    Image imgFont;
    Image[][] imgChar = new Image[3][13];
    Image imgLogo0, imgLogo1;
    public static final int[] TQuestMission;

    // Key handling for the logo, intro and title menu screens.
    public void keyMenu(int keyCode) {
        switch (subMode) {
        case 100:
        case 101:
            // Any key moves the logo deadline to now, so paint ends this logo on its next frame.
            nxtTime = System.currentTimeMillis();
            break;
        case 102:
            // Keys are ignored until the intro sequence reaches 6.
            if (seq < 6) break;
            seq = 0;
            subMode = -1;
            sndPlayer.stopSound(NokiaSound.INTRO);
            subMode = 103;
            break;
        case 103:
            if (!isNextKey(keyCode)) return;
            seq = 0;
            subMode = 109;
            break;
        case 104: // Title menu.
            // The first key during the title animation only jumps seq ahead to 6.
            if (seq < 5) {
                seq = 6;
                break;
            }
            switch (keyCode) {
            case 1:
                if (--menuSelect < 0) menuSelect = 5;
                break;
            case 6:
                if (++menuSelect > 5) menuSelect = 0;
                break;
            case 8:
                seq = 0;
                sndPlayer.playSound(NokiaSound.CLICK, 1);
                switch (menuSelect) {
                case 0:
                    // With existing save data, a new game needs confirmation in subMode 108, and
                    // the cursor starts on 1.
                    if (isExistSaveData()) {
                        menuSelect = 1;
                        subMode = 108;
                        break;
                    }
                    newGame();
                    break;
                case 1:
                    if (isExistSaveData()) {
                        loadGame();
                        break;
                    }
                    newGame();
                    break;
                case 2:
                    subMode = 105;
                    menuSelect = 0;
                    break;
                case 3:
                    subMode = 106;
                    menuSelect = 0;
                    break;
                case 4:
                    subMode = 107;
                    break;
                case 5:
                    BlackKnight._this.notifyDestroyed();
                    break;
                }
                break;
            }
            break;
        case 105: // Options.
            switch (keyCode) {
            case 1:
                if (--menuSelect < 0) menuSelect = 3;
                break;
            case 2:
                if (menuSelect == 3) {
                    if (--option[3] < 0)
                        option[3] = 0;
                    else
                        saveOption();
                    // option[3] is clamped to 0..2, giving delays of 60, 35 and 10 ms. The setting
                    // is saved only when the value actually changed.
                    thrdDelay = 10 + (50 - option[3] * 25);
                    break;
                }
                // Options 0..2 toggle between 0 and 1. option[0] == 0 means muted.
                if (option[menuSelect] == 0)
                    option[menuSelect] = 1;
                else
                    option[menuSelect] = 0;
                sndPlayer.setMute(option[0] == 0);
                saveOption();
                break;
            case 5:
                if (menuSelect == 3) {
                    if (++option[3] > 2)
                        option[3] = 2;
                    else
                        saveOption();
                    // Same speed rule as the left key: 0, 1, 2 give 60, 35, 10 ms.
                    thrdDelay = 10 + (50 - option[3] * 25);
                    break;
                }
                if (option[menuSelect] == 0)
                    option[menuSelect] = 1;
                else
                    option[menuSelect] = 0;
                sndPlayer.setMute(option[0] == 0);
                saveOption();
                break;
            case 6:
                if (++menuSelect > 3) menuSelect = 0;
                break;
            case 8:
                subMode = 104;
                menuSelect = 2;
                break;
            }
            break;
        case 106:
            switch (keyCode) {
            case 1:
            case 2:
                if (--menuSelect < 0) menuSelect = 3;
                break;
            case 5:
            case 6:
                if (++menuSelect > 3) menuSelect = 0;
                break;
            case 8:
                subMode = 104;
                menuSelect = 3;
                break;
            }
            break;
        case 107:
            if (isNextKey(keyCode)) {
                subMode = 104;
                menuSelect = 4;
            }
            break;
        case 108: // Overwrite existing save data?
            switch (keyCode) {
            case 2: menuSelect = 0; break;
            case 5: menuSelect = 1; break;
            case 8:
                // menuSelect 0 starts a new game; 1 returns to the title with the cursor on the
                // first item.
                if (menuSelect == 0) {
                    newGame();
                    break;
                }
                subMode = 104;
                menuSelect = 0;
                break;
            }
            break;
        }
    }

    // [new]Random function when value is valid between a and b.
    public int rand(int a, int b) {
        // For a < b the result lies in a..b inclusive: rand(0, 100) takes the remainder modulo
        // -101, which is -100..100, so its absolute value is 0..100. a - b - 1 must not be zero,
        // or the division throws.
        return Math.abs(ran.nextInt() % (a - b - 1)) + a;
    }

    // [new]Random function with "Chance".
    public boolean randRatio(int ratio) {
        // With rand(0, 100) the chance is (ratio + 1) / 101, so ratio 0 is still true one time in
        // 101 and 100 or more is always true.
        if (ratio >= rand(0, 100))
            return true;
        return false;
    }

    // [override]Redraw a component.
    public void paint(Graphics g) {
        // While paused, only the overlay is drawn and nFrame does not advance. The system font is
        // used if the bitmap font is not loaded yet.
        if (bGamePaused) {
            if (imgFont != null) {
                g.setColor(0);
                g.fillRect(CX - 22, CY - 4, 44, 8);
                drawOfsString("PAUSED", CX - 19, CY - 2, 4, 20, g);
            } else {
                g.setColor(0xff0000);
                g.drawString("PAUSED", CX, CY, 17);
            }
            return;
        } else
            switch (mainMode) {
            case 0: // MODE:Main Loop.
                switch (subMode) {
                case 100:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, WIDTH, HEIGHT);
                    if (nxtTime <= System.currentTimeMillis()) {
                        subMode = -1;
                        imgLogo0 = null;
                        sndPlayer = new NokiaSound();
                        if (option[0] == 0) sndPlayer.setMute(true);
                        subMode = 101;
                        nxtTime = System.currentTimeMillis() + 2000L;
                    } else {
                        g.drawImage(imgLogo0, CX, CY, 3);
                    } break;
                case 101:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, WIDTH, HEIGHT);
                    if (nxtTime <= System.currentTimeMillis()) {
                        seq = 0;
                        mons = new Monster[25];
                        subMode = 102;
                        imgLogo1 = null;
                        sndPlayer.playSound(NokiaSound.INTRO, 10);
                    } else {
                        g.drawImage(imgLogo1, CX, CY, 3);
                    } break;
                default:
                    drawMenu(g);
                } break;
            case 1:
                drawGame(g);
                break;
            case 2:
                drawGameMenu(g);
                break;
        }
        nFrame++;
    }

    // [override]Called when a key is released.
    public void keyReleased(int keyCode) {
    }

    // [override]Called when a key is pressed.
    public void keyPressed(int keyCode) {
        if (bThreadPaused) return;
        
        if (bGamePaused) {
            // The key that clears the pause is consumed and not passed on.
            if (keyCode == -7 || keyCode == -8 || isNextKey(keyCode))
                bGamePaused = false;
            return;
        }

        // With option[2] == 0 in subMode 201, keypad 1, 3, 7 and 9 are mapped to directions and 5
        // to fire. Otherwise 2, 4, 6, 8 and 5 are used. Handlers see the game action codes UP 1,
        // LEFT 2, RIGHT 5, DOWN 6 and FIRE 8.
        if (option[2] == 0 && subMode == 201) {
            switch (keyCode) {
            case 49: keyCode = 2; break;//Left.
            case 53: keyCode = 8; break;
            case 57: keyCode = 5; break;//Right.
            case 51: keyCode = 1; break;//Up.
            case 55: keyCode = 6; break;
            case -7:
            case -8:
            // Negative codes -6, -7 and -8 pass through raw. Other negative codes become game
            // actions, and positive unmapped codes stay unchanged.
            case -6: break;
            default:
                if (keyCode < 0) keyCode = getGameAction(keyCode);
                break;
            }
        } else {
            switch (keyCode) {
            case 52: keyCode = 2; break;
            case 50: keyCode = 1; break;
            case 54: keyCode = 5; break;
            case 56: keyCode = 6; break;
            case 53: keyCode = 8; break;
            case -7:
            case -8:
            case -6: break;
            default:
                if (keyCode < 0) keyCode = getGameAction(keyCode);
                break;
            }
        }
        
        switch (mainMode) {
        case 0: keyMenu(keyCode); break;
        case 1: keyGame(keyCode); break;
        case 2: keyGameMenu(keyCode); break;
        }
    }

    // [override]Process a thread.
    public void run() {
        // Each pass sleeps thrdDelay, repaints and queues itself again on the display thread. Once
        // bThreadPaused is set, the chain ends and nothing here restarts it.
        try {
            Thread.sleep(thrdDelay);
        } catch (Exception e) {}

        repaint();

        if (!bThreadPaused)
            BlackKnight.dis.callSerially(this);
    }

    /** [override]Called when a canvas becomes no longer visible. */
    protected final void hideNotify() {
        BlackKnight._this.pause();
    }

    /** [override]Called when a Canvas is made visible. */
    protected final void showNotify() {
        BlackKnight._this.resumeApp();
        // In gameplay mode 1 the pause stays set, so the PAUSED overlay remains until a key clears
        // it.
        if (mainMode != 1)
            bGamePaused = false;
    }

    /**
     * Record layout is 11 ints, then 15 x 6 item ints, then 3 quest ints, 104 ints in all. load()
     * reads them in the same order, so both must change together.
     */
    public void save() {
        try {
            ByteArrayOutputStream bb = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bb);
            ds.writeInt(nCurStage);
            ds.writeInt(bkCurLV);
            ds.writeInt(bkCurHP);
            ds.writeInt(bkCurSP);
            ds.writeInt(bkCurEXP);
            ds.writeInt(bkCurSTR);
            ds.writeInt(bkCurDEX);
            ds.writeInt(bkCurPNT);
            ds.writeInt(bkMoney);
            ds.writeInt(bkTileX);
            ds.writeInt(bkTileY);
            for (int i = 0; i < 15; ++i)
                for (int j = 0; j < 6; ++j)
                    ds.writeInt(bkHaveItm[i][j]);
            ds.writeInt(nQstID);
            ds.writeInt(nQstCurCnt);
            ds.writeInt(nQstMaxCnt);
            ds.flush();
            byte[] data = bb.toByteArray();
            ds.close();
            RecordStore rs = RecordStore.openRecordStore("BlackKnight", true);
            // The first record added to a new store gets ID 1, so after that the save always
            // overwrites record 1.
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
            data = null;
            System.gc();
        } catch (Exception e) {}

        saveOption();
    }

    public void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore("BlackKnight", true);
            // With no save record this throws before any field is assigned, and the exception is
            // swallowed, leaving the state unchanged.
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            nCurStage = dis.readInt();
            bkCurLV = dis.readInt();
            bkCurHP = dis.readInt();
            bkCurSP = dis.readInt();
            bkCurEXP = dis.readInt();
            bkCurSTR = dis.readInt();
            bkCurDEX = dis.readInt();
            bkCurPNT = dis.readInt();
            bkMoney = dis.readInt();
            bkTileX = dis.readInt();
            bkTileY = dis.readInt();
            for (int i = 0; i < 15; ++i)
                for (int j = 0; j < 6; ++j)
                    bkHaveItm[i][j] = dis.readInt();
            nQstID = dis.readInt();
            nQstCurCnt = dis.readInt();
            nQstMaxCnt = dis.readInt();
            // Only in state 1 is the target refreshed from TQuestMission, and the state moves to 2
            // once it is met. For example, nQstID 5 is quest 1 with target 1, so a count of 1 or
            // more makes it 6. nQstID / 4 must stay within 0..5.
            if (nQstID % 4 == 1) {// nQstID / 4 is the quest index, nQstID % 4 its state.
                nQstMaxCnt = TQuestMission[nQstID / 4];
                if (nQstMaxCnt <= nQstCurCnt)
                    ++nQstID;
            }
            dis.close();
        } catch (Exception e2) {}
    }

    void loadOption() {
        try {
            RecordStore saveOpt = RecordStore.openRecordStore("BlackKnightOpt", true);
            if (saveOpt.getNumRecords() == 0) {
                // Defaults are sound on, options 1 and 2 at 0, and speed 2, which is the 10 ms
                // delay.
                option[0] = 1; option[1] = 0; option[2] = 0; option[3] = 2;
                saveOption();
                return;
            }
            byte[] bttOpt = saveOpt.getRecord(1);
            saveOpt.closeRecordStore();
            ByteArrayInputStream bis = new ByteArrayInputStream(bttOpt);
            DataInputStream dis = new DataInputStream(bis);
            for (int k = 0; k < 4; ++k)
                option[k] = dis.readInt();
            dis.close();
        } catch (Exception e) {}
    }

    void saveOption() {
        try {
            ByteArrayOutputStream bb = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bb);
            for (int l = 0; l < 4; ++l)
                ds.writeInt(option[l]);
            ds.flush();
            byte[] buffer = bb.toByteArray();
            ds.close();
            RecordStore saveOpt = RecordStore.openRecordStore("BlackKnightOpt", true);
            if (saveOpt.getNumRecords() == 0)
                saveOpt.addRecord(buffer, 0, buffer.length);
            else
                saveOpt.setRecord(1, buffer, 0, buffer.length);
            saveOpt.closeRecordStore();
            buffer = null;
        } catch (Exception e) {}
    }

    /**
     * This is squared distance with no square root: (0,0) to (3,4) gives 25. Compare it against
     * squared radii.
     */
    public int getDistance2(int getX1, int getY1, int getX2, int getY2) {
        int tmeX = ABS(getX1 - getX2);
        int tmeY = ABS(getY1 - getY2);
        return tmeX * tmeX + tmeY * tmeY;
    }

    /**
     * Black fill with a light bottom edge and a grey left edge.
     */
    public void drawSunkenRect(int orgX, int orgY, int hTile, int vTile, Graphics g) {
        g.setColor(0);
        g.fillRect(orgX, orgY, hTile, vTile);
        g.setColor(0xc0c0c0);
        g.drawLine(orgX, orgY + vTile - 1, orgX + hTile - 1, orgY + vTile - 1);
        g.setColor(0x808080);
        g.drawLine(orgX, orgY, orgX, orgY + vTile - 1);
    }

    /**
     * Each colour row of imgChar holds 13 images, and part p uses index id + 3p. The y offset
     * comes from TCharImgData and the anchor is 17 (TOP | HCENTER).
     */
    public void drawImageChar(int x, int y, int part, int imgShotID, int trans, Graphics mg) {
        int id = imgShotID / 4;
        DirectGraphics dg;
        Image tmpImg = null;
        dg = DirectUtils.getDirectGraphics(mg);

        switch (part) {
        case 0: tmpImg = imgChar[bkCurColor][id]; break;
        case 1: tmpImg = imgChar[bkCurColor][id + 3]; break;
        case 2: tmpImg = imgChar[bkCurColor][id + 6]; break;
        case 3: tmpImg = imgChar[bkCurColor][id + 9]; break;
        }

        dg.drawImage(tmpImg, x, y - TCharImgData[part][imgShotID + 3], 17, trans);
        tmpImg = null;
    }

    /**
     * Clips to the w x h destination and offsets the image so that source (sx, sy) lands at (dx,
     * dy). The clip is then reset to the full screen, not to the caller's clip.
     */
    public void drawOfsImage(Image img, int dx, int dy, int sx, int sy, int w, int h, Graphics g) {
        g.setClip(dx, dy, w, h);
        g.drawImage(img, dx - sx, dy - sy, 0);
        g.setClip(0, 0, WIDTH, HEIGHT);
    }

    /**
     * Builds the decimal string digit by digit from the right, so 407 becomes "407". Zero is
     * handled separately because the loop would not run.
     */
    public void drawOfsNumber(int n, int x, int y, int c, int anc, Graphics g) {
        int tmpN = n;
        if (tmpN == 0)
            strTemp = "0";
        else
            strTemp = "";

        while (tmpN != 0) {
            int tmp = tmpN % 10;
            strTemp = Integer.toString(tmp) + strTemp;
            tmpN /= 10;
        }
        drawOfsString(strTemp, x, y, c, anc, g);
    }

    public void drawOfsString(String s, int x, int y, int c, int anc, Graphics g) {
        int cx = x, id = 0;
        int len = s.length();
        int fwd = len * 6;
        // strFont holds 100 chars, and c selects one of five 5-pixel colour rows (0..4).
        if (len > 100)
            return;
        if (c > 4)
            return;
        s.getChars(0, len, strFont, 0);
        // Anchor bits follow Graphics: HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32. Each glyph is 5 x
        // 5 and advances 6 px, so "PAUSED" is 36 px wide and HCENTER shifts it 18 px left.
        if ((anc & 2) == 2)
            y -= 3;
        else if ((anc & 0x20) == 32)
            y -= 5;
        if ((anc & 1) == 1)
            cx -= fwd >> 1;
        else if ((anc & 8) == 8)
            cx -= fwd;
        fontColor = c;
        for (int i = 0; i < len; ++i) {
            // Upper and lower case share glyphs 0..25.
            if (strFont[i] >= 97 && strFont[i] <= 122) { // 소문자.
                id = strFont[i] - 97;
                drawOfsImage(imgFont, cx, y, id * 5, 5 * fontColor, 5, 5, g);
            } else if (strFont[i] >= 65 && strFont[i] <= 90) { // 대문자.
                id = strFont[i] - 65;
                drawOfsImage(imgFont, cx, y, id * 5, 5 * fontColor, 5, 5, g);
            } else if (strFont[i] >= 48 && strFont[i] <= 57) { // 숫자.
                // '0' (48) - 22 gives 26, so the digits use glyphs 26..35.
                id = strFont[i] - 22;
                drawOfsImage(imgFont, cx, y, id * 5, 5 * fontColor, 5, 5, g);
            } else if (strFont[i] != 32) { // 공백 이외.
                switch (strFont[i]) {
                case 40: id = 44; break; //(
                case 41: id = 45; break; //)
                case 33: id = 39; break; //!
                case 35: id = 41; break; //#
                case 37: id = 47; break; //%
                case 42: id = 40; break; //*
                case 43: id = 48; break; //+
                case 45: id = 46; break; //-
                case 126: id = 46; break;
                case 44: id = 37; break; //,
                case 46: id = 37; break;
                case 58: id = 38; break; //:
                case 60: id = 42; break; //<
                case 62: id = 43; break; //>
                case 47: id = 36; break; ///
                default: id = -1; break;
                }
                if (id >= 0)
                    drawOfsImage(imgFont, cx, y, id * 5, 5 * fontColor, 5, 5, g);
            }
            cx += 6;
        }
    }

    public int ABS(int n) {
        return n < 0 ? -n : n;
    }

    /**
     * Slots form 4 columns 12 px apart; i = 5 is at (12, 11).
     */
    public int SlotX(int i) {
        return (i & 3) * 12;
    }

    public int SlotY(int i) {
        return (i >> 2) * 11;
    }

    /**
     * This is an arithmetic shift, so a negative a gives a negative upper half; 0x00030002 splits
     * into 3 and 2.
     */
    public int GetU16(int a) {
        return a >> 16;
    }

    public int GetD16(int a) {
        return a & 0xffff;
    }

    static {
        bThreadPaused = false;
        bGamePaused = false;
        // Kill or collect targets indexed by nQstID / 4.
        TQuestMission = new int[] {15, 1, 3, 10, 30, 1};
    }
}
