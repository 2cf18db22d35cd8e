import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BlackKnightCanvas extends FullCanvas implements Runnable {

    int CX;
    int HEIGHT;
    int seq;
    int nFrame;
    String strTemp;
    int mainMode;
    int subMode;
    int bkCurLV;
    int bkCurEXP;
    int bkMaxEXP;
    int bkMaxHP;
    int bkMaxSP;
    int bkCurSTR;
    int bkCurDEX;
    int bkCurDEF;
    int bkMinATK;
    int bkMaxATK;
    int bkCurPNT;
    int bkMoney;
    int bkCurAtkDly;
    boolean bkAtkContinue;
    int bkAtkType;
    int bkTileX;
    int bkTileY;
    int bkMapX;
    int bkMapY;
    int bkActState;
    int bkActCnt;
    int bkDir;
    int bkCurColor;
    int effectDamage;
    int[][] bkHaveItm = new int[15][6];
    int[] bkItmHP = new int[2];
    int[] bkItmSP = new int[2];
    int nCurStage;
    int nMaxTileCntW;
    int nMaxTileCntH;
    int nTilePosSX;
    int nTilePosSY;
    int nMapPosSX;
    int nMapPosSY;
    int nMapOfstX;
    int nMapOfstY;
    int nTrigger;
    int nQstID;
    int nQstCurCnt;
    int nQstMaxCnt;
    int gmState;
    int gmStateCnt;
    Monster[] mons;
    long nxtTime;
    boolean bDMOpen;
    int[][] itemField = new int[5][8];
    Image imgEdge;
    Image imgGrayBD;
    Image imgSideEdge;
    Image imgFont;
    Image imgOptionStr;
    Image imgTitleMark;
    Image imgTitleStr;
    Image imgArrowMark;
    Image imgAlpha;
    Image imgPlusMark;
    Image[] imgQstMark = new Image[2];
    Image imgDragonHead;
    Image imgHeartMark;
    Image[][] imgChar = new Image[3][13];
    Image[] imgSword = new Image[6];
    Image[][] imgMap = new Image[2][29];
    Image[] imgPortal = new Image[3];
    Image[] imgNPC = new Image[3];
    Image imgBarrier;
    Image[][] imgMon0 = new Image[4][Monster.TActCnt[0]];
    Image[][] imgMon1 = new Image[4][Monster.TActCnt[1]];
    Image[][] imgMon2 = new Image[4][Monster.TActCnt[2]];
    Image[][] imgMon3 = new Image[4][Monster.TActCnt[3]];
    Image[][] imgMon4 = new Image[4][Monster.TActCnt[4]];
    Image[][] imgMon5 = new Image[4][Monster.TActCnt[5]];
    Image[] imgWitchWP = new Image[3];
    Image[] imgIceQueenWP = new Image[4];
    Image[] imgItem = new Image[19];
    Image imgMoney;
    Image[] imgLvUpEffect = new Image[2];
    Image[] imgSwordEffect = new Image[5];
    Image imgLogo0;
    Image imgLogo1;
    // Offset/length pairs of the images packed in MixImageETC.dat
    public static final int[] TMixImgWP_Witch = {7026, 250, 7276, 290, 7566, 352};
    public static final int[] TMixImgWP_IceQueen = {7918, 265, 8183, 265, 8448, 265, 8713, 265};
    public static final int[] TMixImgNPC = {8978, 545, 9523, 585, 10108, 805};
    public static final int[] TMixImgPortal = {11346, 446, 11792, 406, 12198, 394};
    /**
     * Entries run back to back (13170+230 = 13400), so changing one image's size shifts every
     * later offset in the file, including the literal offsets in loadResource.
     */
    public static final int[] TMixImgSword = {13170, 230, 13400, 230, 13630, 263, 13893, 263, 14156, 275, 14431, 228};
    public static final int[] TMixImgSwordEffect = {14659, 258, 14917, 277, 15194, 324, 15518, 335, 15853, 233};

    public void initGame() {
        setBkStatus();
        bkActState = 1;
        bkAtkType = -1;
        bkAtkContinue = false;
        bkActCnt = 0;
        bkDir = 16;
        // Pixel position of the tile centre on a 10-pixel grid: tile 27 gives 275.
        bkMapX = bkTileX * 10 + 5;
        bkMapY = bkTileY * 10 + 5;
        nMapOfstX = nMaxTileCntW >> 1;
        nMapOfstY = 1 + (nMaxTileCntH >> 1);
        // Top-left tile of the view, which can be negative near the map edge.
        nTilePosSX = bkTileX - nMapOfstX;
        nTilePosSY = bkTileY - nMapOfstY;
        nMapPosSX = nTilePosSX * 10;
        nMapPosSY = nTilePosSY * 10;
        nTrigger = -1;
        bkItmHP[0] = -1;
        bkItmSP[1] = -1;
        bkItmSP[0] = -1;
        bkItmHP[1] = -1;
        // Only rows 0 to 11 are scanned, so rows 12 to 14 never become quick-use slots; if a type
        // appears twice, the later row wins, and -1 means none held.
        for (int i = 0; i < 12; i++) {
            switch (bkHaveItm[i][0]) {
                case 0:
                    bkItmHP[0] = i;
                    break;
                case 1:
                    bkItmHP[1] = i;
                    break;
                case 2:
                    bkItmSP[0] = i;
                    break;
                case 3:
                    bkItmSP[1] = i;
                    break;
            }
        }
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 7; j++) {
                itemField[i][j] = -1;
            }
        }
        setNextEventTime();
    }

    public void setPlay() {
        mainMode = 1;
        subMode = 201;
        gmState = 101;
        gmStateCnt = 5;
    }

    public void setNextEventTime() {
        nxtTime = System.currentTimeMillis();
        // Rounds up to the next whole hour of epoch time. For example 7,200,500 % 3,600,000 = 500,
        // so nxtTime becomes 10,800,000; a time already on the hour still moves a full hour ahead,
        // so nxtTime is always later than now.
        nxtTime = nxtTime + (3600000L - nxtTime % 3600000L);
        bDMOpen = false;
    }

    public void loadGame() {
        mainMode = -1;
        load();
        nCurStage = 0;
        bkTileX = 27;
        bkTileY = 27;
        // bkTileX/bkTileY must be set before initGame, which derives the map and view positions
        // from them.
        initGame();
        initMapData(nCurStage);
        // Assumes mons holds at least 25 entries once initMapData has run; every monster starts
        // disabled after a load.
        for (int i = 0; i < 25; i++) {
            mons[i].actState = 0;
            mons[i].actCnt = 20;
            mons[i].bEnable = false;
        }
        setAttackSpeed();
        setPlay();
    }

    public void newGame() {
        mainMode = -1;
        bkCurSTR = 25;
        bkCurDEX = 22;
        bkCurPNT = 0;
        bkCurEXP = 0;
        bkCurLV = 1;
        bkMoney = 1000;
        bkTileX = 27;
        bkTileY = 27;
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 6; j++) {
                bkHaveItm[i][j] = -1;
            }
        }
        bkHaveItm[0][0] = 0;
        bkHaveItm[0][1] = 20;
        bkHaveItm[1][0] = 2;
        bkHaveItm[1][1] = 5;
        for (int i = 0; i < 6; i++) {
            bkHaveItm[12][i] = 0;
            bkHaveItm[13][i] = 0;
        }
        bkHaveItm[12][0] = 8;
        updateItemData(bkHaveItm[12]);
        bkHaveItm[13][0] = 18;
        updateItemData(bkHaveItm[13]);
        // Must follow the item setup above, because initGame derives the stats from rows 12 and
        // 13; setFullHPSP comes after so it sees the new maxima.
        initGame();
        setFullHPSP();
        nQstCurCnt = nQstMaxCnt = nQstID = 0;
        initMapData(0);
        mainMode = 1;
        nFrame = 0;
        subMode = 200;
        gmState = 0;
    }

    public void setBkStatus() {
        // Rows 12 and 13 of bkHaveItm feed these formulas, so they must be filled before this
        // runs; the new-game item 18 gives color 0.
        bkCurColor = (bkHaveItm[13][0] - 18) % 3;
        bkCurAtkDly = 0;
        effectDamage = 0;
        // At level 1 the next level needs (1+1)*(1+1)*25 = 100 EXP.
        bkMaxEXP = (bkCurLV + 1) * (bkCurLV + 1) * 25;
        // The shift binds after the subtraction, so this adds 2*(bkCurLV-1); at level 3 the base
        // HP is 80+4 = 84 before the item bonus.
        bkMaxHP = 80 + (bkCurLV - 1 << 1) + GetU16(bkHaveItm[13][4]);
        bkMaxSP = 30 + (bkCurLV - 1 << 1) + GetD16(bkHaveItm[13][4]);
        // Integer division throughout; with the new-game stats (STR 25, DEX 22, LV 1) this gives
        // 5+3+3 = 11, and the next line 8+5+4 = 17, both before the item bonus.
        bkMinATK = bkCurSTR / 5 + bkCurDEX / 6 + bkCurLV * 3 + GetU16(bkHaveItm[12][4]);
        bkMaxATK = bkCurSTR / 3 + bkCurDEX / 4 + bkCurLV * 4 + GetU16(bkHaveItm[12][4]);
        bkCurDEF = bkCurSTR / 8 + bkCurDEX / 4 + GetD16(bkHaveItm[13][3]) + GetU16(bkHaveItm[13][5]);
    }

    public Image rotateImage(Image srcImg, int trans) {
        // trans takes the MIDP Sprite transform constants; the whole image is transformed into a
        // new one.
        return Image.createImage(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), trans);
    }

    public boolean loadCharImage(int ck_Flag) {
        InputStream is = null;
        if (ck_Flag == 0) {
            try {
                try {
                    is = getClass().getResourceAsStream("/MixImageChar.dat");
                    byte[] data = new byte[16679];
                    is.read(data);
                    is.close();
                    // 39 = 3 rows of 13 frames; TMixImgChar must supply 78 offset/length values.
                    for (int i = 0; i < 39; i++) {
                        imgChar[i / 13][i % 13] = Image.createImage(data, TMixImgChar[i << 1], TMixImgChar[(i << 1) + 1]);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e3) {
                }
            }
        }
        byte[] data2 = null;
        try {
            try {
                is = getClass().getResourceAsStream("/MixImageMon.dat");
                data2 = new byte[44950];
                is.read(data2);
                is.close();
                // 28 monster frames per direction; ck_Flag picks which monster's frames to keep
                for (int i2 = 0; i2 < 112; i2++) {
                    int u = i2 % 28;
                    int v = i2 / 28;
                    if (ck_Flag == 1) {
                        if (u < 4) {
                            imgMon0[v][u] = Image.createImage(data2, TMixImgMon[i2 << 1], TMixImgMon[(i2 << 1) + 1]);
                        }
                    } else if (ck_Flag == 2) {
                        if (u >= 4 && u < 8) {
                            imgMon1[v][u - 4] = Image.createImage(data2, TMixImgMon[i2 << 1], TMixImgMon[(i2 << 1) + 1]);
                        }
                    } else if (ck_Flag == 3) {
                        if (u >= 8 && u < 14) {
                            imgMon2[v][u - 8] = Image.createImage(data2, TMixImgMon[i2 << 1], TMixImgMon[(i2 << 1) + 1]);
                        }
                    } else if (ck_Flag == 4) {
                        if (u >= 14 && u < 18) {
                            imgMon3[v][u - 14] = Image.createImage(data2, TMixImgMon[i2 << 1], TMixImgMon[(i2 << 1) + 1]);
                        }
                    } else if (ck_Flag == 5) {
                        if (u >= 18 && u < 24) {
                            imgMon4[v][u - 18] = Image.createImage(data2, TMixImgMon[i2 << 1], TMixImgMon[(i2 << 1) + 1]);
                        }
                    } else if (ck_Flag == 6 && u >= 24) {
                        imgMon5[v][u - 24] = Image.createImage(data2, TMixImgMon[i2 << 1], TMixImgMon[(i2 << 1) + 1]);
                    }
                }
            } catch (Exception e4) {
                System.out.println(e4);
            }
            data2 = null;
            // Returns true only after the last step, so callers step ck_Flag from 0 up to 6; with
            // ck_Flag 0 none of the monster branches match and only the character frames are kept.
            if (ck_Flag == 6) {
                return true;
            }
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e6) {
            }
        }
    }

    public void loadResource() {
        InputStream is = null;
        byte[] data = null;
        try {
            try {
                is = getClass().getResourceAsStream("/MixImageETC.dat");
                data = new byte[18609];
                is.read(data);
                is.close();
                imgAlpha = Image.createImage(data, 0, 164);
                imgArrowMark = Image.createImage(data, 164, 164);
                imgEdge = Image.createImage(data, 328, 198);
                imgFont = Image.createImage(data, 526, 1076);
                imgGrayBD = Image.createImage(data, 1602, 197);
                Image imgTemp = Image.createImage(data, 1799, 914);
                // Cut the item sheet into 10x10 tiles
                for (int i = 0; i < 19; i++) {
                    imgItem[i] = Image.createImage(10, 10);
                    // Anchor 20 is TOP|LEFT; the sheet is 5 tiles wide, so item 7 is copied from
                    // x=20, y=10.
                    imgItem[i].getGraphics().drawImage(imgTemp, -(i % 5 * 10), -(i / 5 * 10), 20);
                }
                imgTemp = null;
                imgLogo0 = Image.createImage(data, 2713, 489);
                imgLogo1 = Image.createImage(data, 3202, 477);
                imgLvUpEffect[0] = Image.createImage(data, 3679, 249);
                imgLvUpEffect[1] = Image.createImage(data, 3928, 259);
                Image imgTemp2 = Image.createImage(data, 4187, 2638);
                // Cut the map tile sheet into two tile sets of 10x10 tiles
                for (int i2 = 0; i2 < 54; i2++) {
                    if (i2 < 25) {
                        imgMap[0][i2] = Image.createImage(10, 10);
                        imgMap[0][i2].getGraphics().drawImage(imgTemp2, -(i2 % 12 * 10), -(i2 / 12 * 10), 20);
                    } else {
                        imgMap[1][i2 - 25] = Image.createImage(10, 10);
                        imgMap[1][i2 - 25].getGraphics().drawImage(imgTemp2, -(i2 % 12 * 10), -(i2 / 12 * 10), 20);
                    }
                }
                imgTemp2 = null;
                imgMoney = Image.createImage(data, 6825, 201);
                for (int i3 = 0; i3 < 3; i3++) {
                    imgWitchWP[i3] = Image.createImage(data, TMixImgWP_Witch[i3 << 1], TMixImgWP_Witch[(i3 << 1) + 1]);
                }
                for (int i4 = 0; i4 < 4; i4++) {
                    imgIceQueenWP[i4] = Image.createImage(data, TMixImgWP_IceQueen[i4 << 1], TMixImgWP_IceQueen[(i4 << 1) + 1]);
                }
                for (int i5 = 0; i5 < 3; i5++) {
                    imgNPC[i5] = Image.createImage(data, TMixImgNPC[i5 << 1], TMixImgNPC[(i5 << 1) + 1]);
                }
                imgOptionStr = Image.createImage(data, 10913, 246);
                imgPlusMark = Image.createImage(data, 11159, 187);
                for (int i6 = 0; i6 < 3; i6++) {
                    imgPortal[i6] = Image.createImage(data, TMixImgPortal[i6 << 1], TMixImgPortal[(i6 << 1) + 1]);
                }
                imgQstMark[0] = Image.createImage(data, 12592, 200);
                imgQstMark[1] = Image.createImage(data, 12792, 200);
                imgSideEdge = Image.createImage(data, 12992, 178);
                for (int i7 = 0; i7 < 6; i7++) {
                    imgSword[i7] = Image.createImage(data, TMixImgSword[i7 << 1], TMixImgSword[(i7 << 1) + 1]);
                }
                for (int i8 = 0; i8 < 5; i8++) {
                    imgSwordEffect[i8] = Image.createImage(data, TMixImgSwordEffect[i8 << 1], TMixImgSwordEffect[(i8 << 1) + 1]);
                }
                imgTitleMark = Image.createImage(data, 16086, 793);
                imgTitleStr = Image.createImage(data, 16879, 418);
                imgBarrier = Image.createImage(data, 17297, 575);
                imgDragonHead = Image.createImage(data, 17872, 437);
                imgHeartMark = Image.createImage(data, 18309, 299);
            } catch (Exception e) {
                System.out.println(e);
            }
            data = null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e3) {
            }
        }
    }

    public void drawScrollDialog(String str, int nRx, int nReferY, Graphics g) {
        int nStr1 = HEIGHT - nReferY >> 1;
        int nTotalLen = str.length();
        int nScrchar = 0;
        int nLineOfs = 0;
        if (subMode == 202) {
            nStr1 += 22;
            nReferY -= 25;
        }
        int nReachOld = 0;
        // A line holds at most nRx/6 + 1 characters; a width of 120 gives 21.
        int nTempOld = nRx / 6 + 1;
        while (nReachOld < nTotalLen) {
            // Find the last break character that still fits on the line
            for (int nLimit = nReachOld; nLimit - nReachOld < nTempOld; nLimit++) {
                switch (str.charAt(nLimit)) {
                    case ' ':
                    case '-':
                    case '.':
                    case '~':
                        nScrchar = nLimit;
                        break;
                }
                // The final segment runs to the end of the string, so the last character is
                // included even without a break character.
                if (nLimit == nTotalLen - 1) {
                    nScrchar = nLimit + 1;
                    break;
                }
            }
            // seq scrolls the text upward, by one pixel per step in subMode 202 and by two
            // otherwise; lines are 7 pixels apart.
            int nDrawY = subMode == 202 ? (nReferY - this.seq) + nLineOfs + nStr1 : (nReferY - (this.seq * 2)) + nLineOfs + nStr1;
            nLineOfs += 7;
            if (nDrawY >= nStr1) {
                // The first line below the visible box stops drawing, since every later line is
                // lower still.
                if (nDrawY > (nStr1 + nReferY) - 7) {
                    return;
                } else {
                    this.strTemp = str.substring(nReachOld, nScrchar);
                    drawOfsString(this.strTemp, this.CX, nDrawY, 2, 17, g);
                }
            } else if (nScrchar >= nTotalLen - 1) {
                this.seq = -1;
                return;
            }
            nReachOld = nScrchar + 1;
        }
    }

}
