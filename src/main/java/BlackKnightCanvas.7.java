import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BlackKnightCanvas extends FullCanvas implements Runnable
{

	//Fields - constant
	public static final short TResultData[] = new short[] {
	    0, 0, 
	    44, 100, 
	    97, 136, 
	    186, 185, 
	    470, 252, 
	    634, 342, 
	    746, 465, 
	    866, 633, 
	    1025, 860, 
	    1309, 1170, 
	    1504, 1592, 
	    1802, 2165, 
	    2174, 2944
	};
	public static final String arStrStory[] = {
	    "-Rorencia-", "VELANG", "Forgetfulness River", "Whirlwind River", "-Devias-", "Entrance", "Ice Village", "Ice hill", "Demon's Plaza"
	};
	//Fields
	int CX;
	int CY;
	int WIDTH;
	int HEIGHT;
	int seq;
	int nFrame;
	String strTemp;
	int subMode;
	int equipMode;
	int equipSelect;
	int itmCursor;
	Image imgQstMark[] = new Image[2];
	int menuSelect;
	int bkCurHP;
	int bkMaxHP;
	int bkCurSP;
	int bkMaxSP;
	int bkTileX;
	int bkTileY;
	int bkMapX;
	int bkMapY;
	int bkHaveItm[][] = new int[15][6];
	int unionSlot[] = new int[3];
	int nCurStage;
	int nMapPosSX;
	int nMapPosSY;
	int nQstID;
	int nQstCurCnt;
	int nQstMaxCnt;
	int gmState;
	int gmStateCnt;
	Monster mons[];
	long nxtTime;
	long diffTime;
	boolean bDMOpen;
	int nCurDMStage;
	int nCurDMKillCnt;
	Image imgItem[] = new Image[19];
	int nCurPortalIdx;
	Image imgLvUpEffect[] = new Image[2];
	NokiaSound sndPlayer;

	// Draws the grid lines of a 4x3 item slot area
	public void drawSlotMatrix(int x, int y, int n, Graphics g)
	{
	    g.setColor(0x808080);
	    // Grey lines sit 11 px right of and 10 px below the black ones, giving each cell an inner
	    // edge. Columns are 12 px apart and rows 11 px apart.
	    for(int i = 0, lx = x + 11; i < 4; i++, lx += 12)
	        g.drawLine(lx, y, lx, y + 31);

	    g.setColor(0xc0c0c0);
	    for(int i = 0, ly = y - 1; i < 3; i++, ly += 11)
	        g.drawLine(x + 1, ly, x + 47, ly);

	    g.setColor(0, 0, 0);
	    for(int i = 0, lx = x; i < 4; i++, lx += 12)
	        g.drawLine(lx, y - 1, lx, y + 31);

	    for(int i = 0, ly = y + 9; i < 3; i++, ly += 11)
	        g.drawLine(x + 1, ly, x + 47, ly);
	}

	public void setFullHPSP()
	{
	    bkCurHP = bkMaxHP;
	    bkCurSP = bkMaxSP;
	    setAttackSpeed();
	}

	public void checkGameState(Graphics g)
	{
	    switch(gmState)
	    {
	    default:
	        if(nCurStage == 6)
	        {
	            strTemp = (new StringBuffer()).append(nCurDMKillCnt).append("/44").toString();
	            // This uses 6 px per character with 2 px of padding on each side, so "12/44" gets
	            // a 34 px box.
	            int w = strTemp.length() * 6;
	            g.setColor(0xffffff);
	            g.fillRect((CX - (w >> 1)) - 2, 1, w + 4, 7);
	            drawOfsString(strTemp, CX, 2, 0, 17, g);
	            if(nCurDMKillCnt >= 44)
	            {
	                nCurDMStage++;
	                // The twelfth cleared stage ends the run on the result screen; the kill count
	                // is left at 44 and the map is not reloaded.
	                if(nCurDMStage == 12)
	                {
	                    nFrame = 0;
	                    subMode = 203;
	                    return;
	                }
	                nCurDMKillCnt = 0;
	                initMapData(6);
	                nFrame = 0;
	                subMode = 200;
	                gmState = 0;
	                return;
	            }
	        } else
	        {
	            // The event stays open for 30 s after nxtTime; after that a new time is scheduled.
	            // bDMOpen is only ever set here, never cleared.
	            diffTime = System.currentTimeMillis() - nxtTime;
	            if(diffTime > 0L)
	            {
	                if(diffTime < 30000L)
	                {
	                    if(nFrame % 2 == 0)
	                    {
	                        g.setColor(0xffc000);
	                        g.drawString("DEVIL QUEST", CX, 15, 17);
	                    }
	                    bDMOpen = true;
	                } else
	                {
	                    setNextEventTime();
	                }
	            }
	        }
	        break;

	    // portal: move to the target stage
	    case 102:
	        // The target tile and target stage both come from the departing stage's portal row, so
	        // they must be read before nCurStage is reassigned below.
	        bkTileX = GetU16(TPortalData[nCurStage][nCurPortalIdx + 2]);
	        bkTileY = GetD16(TPortalData[nCurStage][nCurPortalIdx + 2]);
	        initGame();
	        nCurStage = GetD16(TPortalData[nCurStage][nCurPortalIdx + 3]);
	        if(nCurStage == 6)
	        {
	            nCurDMStage = 0;
	            nCurDMKillCnt = 0;
	            initMapData(6);
	            nFrame = 0;
	            subMode = 200;
	            gmState = 0;
	        } else
	        {
	            initMapData(nCurStage);
	            setPlay();
	        }
	        break;

	    // stage transition stripes with the place name
	    case 101:
	        int step = WIDTH / 8;
	        // At gmStateCnt 5 each stripe is a full step wide (16 px on a 128 px screen), and it
	        // narrows by 3 px per count. Once w drops to 0 or below, no stripes are drawn.
	        int w = step - (5 - gmStateCnt) * 3;
	        if(w > 0)
	        {
	            for(int i = 0; i < 9; i++)
	            {
	                // Java % keeps the sign of the dividend, so this shift is zero or negative and
	                // moves the stripes left. The ninth stripe covers the gap that leaves on the
	                // right.
	                int x = i * step + (gmStateCnt - 5) % step - step;
	                g.setColor(0);
	                g.fillRect(x, 0, w, HEIGHT);
	            }

	        }
	        drawPlaceName(CX, CY - 20, nCurStage, g);
	        if(gmStateCnt == 0)
	        {
	            gmState = -1;
	            return;
	        } else
	        {
	            gmStateCnt--;
	            return;
	        }

	    // level-up effect
	    case 100:
	        int y = 0;
	        int dmx = bkMapX - nMapPosSX;
	        int dmy = (bkMapY - nMapPosSY) - 5;
	        switch(gmStateCnt)
	        {
	        default:
	            break;

	        case 0:
	            gmState = -1;
	            return;

	        case 1:
	            y = -30;
	            break;

	        case 2:
	            y = -29;
	            break;

	        case 3:
	            y = -22;
	            break;

	        case 4:
	            dmy -= 2;
	            y = -6;
	        // Count 4 falls through on purpose: counts 4 to 6 all draw the base image, and count 4
	        // also lifts it 2 px. Counts above 6 draw only the rising image at offset 0.
	        case 5:
	        case 6:
	            g.drawImage(imgLvUpEffect[0], dmx, dmy, 17);
	            break;
	        }
	        g.drawImage(imgLvUpEffect[1], dmx, (dmy - 10) + y, 17);
	        gmStateCnt--;
	        break;

	    // quest mark above the character
	    case 400:
	        int qx = (bkMapX - nMapPosSX) - 6;
	        int qy = (bkMapY - nMapPosSY) - 47;
	        if(nQstCurCnt >= nQstMaxCnt)
	            g.drawImage(imgQstMark[nFrame % 2], qx, qy, 20);
	        else
	        if(nQstID == 9 || nQstID == 10)
	            g.drawImage(imgItem[15], qx, qy, 0);
	        else
	        if(nQstID == 13 || nQstID == 14)
	            g.drawImage(imgItem[16], qx, qy, 0);
	        else
	            g.drawImage(imgQstMark[nFrame % 2], qx, qy, 20);
	        gmStateCnt--;
	        if(gmStateCnt == 0)
	            gmState = -1;
	        break;
	    }
	}

	public void drawPlaceName(int x, int y, int nCurStage, Graphics g)
	{
	    g.setColor(0xffc000);
	    // Stages 0-2 use names 1-3 and stages 3-5 use names 5-7, each under its area header. Stage
	    // 6 and above show only the last name.
	    switch(nCurStage / 3)
	    {
	    case 0:
	        g.drawString(arStrStory[0], x, y, 17);
	        g.drawString(arStrStory[nCurStage + 1], x, y + 15, 17);
	        break;

	    case 1:
	        g.drawString(arStrStory[4], x, y, 17);
	        g.drawString(arStrStory[nCurStage + 2], x, y + 15, 17);
	        break;

	    default:
	        g.drawString(arStrStory[8], x, y, 17);
	        break;
	    }
	}

	public void drawGame(Graphics g)
	{
	    switch(subMode)
	    {
	    case 200:
	        if(gmState == 0)
	        {
	            gmState = 1;
	            drawField(g);
	            break;
	        }
	        if(gmState != 1)
	            break;
	        drawPlaceName(CX, CY - 20, nCurStage, g);
	        if(nCurStage == 6)
	        {
	            drawWindow(8, g);
	            // Stage numbers are shown 1-based. Each devil stage lists two monster types, 2n
	            // and 2n+1.
	            drawOfsString((new StringBuffer()).append("<STAGE ").append(nCurDMStage + 1).append(">").toString(), CX, CY - 20, 3, 17, g);
	            drawMonsterType(nCurDMStage * 2, CX - 20, CY + 16, g);
	            drawMonsterType(nCurDMStage * 2 + 1, CX + 20, CY + 16, g);
	        }
	        if(nFrame > 25)
	            setPlay();
	        break;

	    case 201:
	        for(int i = 0; i < 25; i++)
	            mons[i].runAI();

	        actionChar();
	        drawField(g);
	        int i = 0;
	        do
	        {
	            if(i >= 25)
	                break;
	            // Monsters are drawn in two passes around the character: those at or above its row
	            // go behind it, and those below go in front.
	            if(mons[i].mapY <= bkMapY)
	                mons[i].draw(nMapPosSX, nMapPosSY, g);
	            i++;
	        } while(true);
	        drawChar(g);
	        i = 0;
	        do
	        {
	            if(i >= 25)
	                break;
	            if(mons[i].mapY > bkMapY)
	                mons[i].draw(nMapPosSX, nMapPosSY, g);
	            i++;
	        } while(true);
	        drawUI(g);
	        checkGameState(g);
	        break;

	    case 202:
	        if(seq == 0)
	            drawGrayAlpha(g);
	        drawWindow(7, g);
	        seq++;
	        // Quest IDs 2k and 2k+1 share one dialog text.
	        drawScrollDialog(strQuest[nQstID >> 1], 96, 100, g);
	        break;

	    case 203:
	        if(nCurStage == 6)
	        {
	            drawWindow(8, g);
	            drawOfsString((new StringBuffer()).append("<Clear ").append(nCurDMStage).append(">").toString(), CX, CY - 20, 3, 17, g);
	            // nCurDMStage is already 1-based here, so stage 1 reads pair 2/3 as 44*100 = 4400
	            // EXP and 100*10 = 1000 ZEN.
	            drawOfsString((new StringBuffer()).append("EXP : +").append(TResultData[nCurDMStage << 1] * 100).toString(), CX, CY, 2, 17, g);
	            drawOfsString((new StringBuffer()).append("ZEN : +").append(TResultData[(nCurDMStage << 1) + 1] * 10).toString(), CX, CY + 20, 2, 17, g);
	        }
	        break;

	    case 307:
	    case 308:
	    case 309:
	        // Wide screens draw the background once and then set gmState. Narrow screens leave
	        // gmState at 0, so the screen is cleared to black on every frame.
	        if(gmState == 0)
	            if(WIDTH > 128)
	            {
	                gmState = 1;
	                drawField(g);
	                drawUI(g);
	                drawGrayAlpha(g);
	            } else
	            {
	                g.setColor(0);
	                g.fillRect(0, 0, WIDTH, HEIGHT);
	                drawUI(g);
	            }
	        drawEquip(g);
	        // Sub modes 307 to 309 give window styles 2 to 4.
	        drawWindow(WIDTH - 122, 2, 60, 121, subMode - 305, g);
	        if(subMode == 307)
	            drawShopETC(g);
	        else
	        if(subMode == 308)
	            drawUnionETC(g);
	        else
	            drawTradeETC(g);
	        break;
	    }
	}

	public void keyItem(int key)
	{
	    if(key == 48)
	    {
	        menuSelect = menuSelect != 0 ? 0 : 1;
	        itmCursor = 0;
	        nFrame = 0;
	        equipMode = -1;
	        return;
	    }
	    // 0: inventory and equipment cursor, 1: 4x3 grid cursor
	    int mode = 0;
	    nFrame = 0;
	    switch(subMode)
	    {
	    case 301:
	        if(key == 8)
	        {
	            // Only grid cells can be used, not equipment slots.
	            if(itmCursor < 12)
	                useItem(itmCursor);
	            return;
	        }
	        if(equipMode == 301 || equipMode == 302)
	        {
	            if(key == 1)
	                equipSelect = 0;
	            else
	            if(key == 6)
	                equipSelect = 1;
	            return;
	        }
	        break;

	    case 308:
	        if(key == 35)
	        {
	            // Results 0 and 1 both consume the union items; result 2 only resets the slots.
	            switch(runUnion())
	            {
	            case 0:
	                deleteItem(-1, 308);
	                break;

	            case 1:
	                deleteItem(-1, 308);
	                break;

	            case 2:
	                initUinon();
	                break;
	            }
	            sndPlayer.playSound(NokiaSound.CLICK, 1);
	            return;
	        }
	        if(key == 8)
	        {
	            if(menuSelect == 0)
	                addToUnionSlot(itmCursor);
	            else
	            if(itmCursor == 1 || itmCursor == 2)
	            {
	                if(unionSlot[itmCursor] > 0)
	                    unionSlot[itmCursor]--;
	            } else
	            {
	                initUinon();
	            }
	            return;
	        }
	        mode = 1;
	        break;

	    case 307:
	        if(key == 35)
	        {
	            if(menuSelect == 0)
	                deleteItem(itmCursor, 307);
	            else
	                addItem(itmCursor, 307);
	            return;
	        }
	        mode = menuSelect != 0 ? 1 : 0;
	        break;

	    case 309:
	        if(key == 35)
	        {
	            runTrade();
	            return;
	        }
	        break;
	    }
	    switch(mode)
	    {
	    case 0:
	        switch(key)
	        {
	        case 1:
	            if(itmCursor < 4)
	                itmCursor = 12;
	            else
	                itmCursor -= 4;
	            break;

	        case 2:
	            if(itmCursor == 0)
	                itmCursor = 14;
	            else
	                itmCursor--;
	            break;

	        case 5:
	            if(itmCursor == 14)
	                itmCursor = 0;
	            else
	                itmCursor++;
	            break;

	        // From the three equipment slots (12 to 14), down returns to grid cells 0 to 2. From
	        // the bottom grid row (8 to 11), down goes to slot 12.
	        case 6:
	            if(itmCursor > 11)
	                itmCursor %= 4;
	            else
	            if(itmCursor > 7)
	                itmCursor = 12;
	            else
	                itmCursor += 4;
	            break;
	        }
	        break;

	    case 1:
	        switch(key)
	        {
	        case 1:
	            itmCursor -= 4;
	            if(itmCursor < 0)
	                itmCursor += 12;
	            break;

	        case 2:
	            if(itmCursor == 0)
	                itmCursor = 11;
	            else
	                itmCursor--;
	            break;

	        case 5:
	            if(itmCursor == 11)
	                itmCursor = 0;
	            else
	                itmCursor++;
	            break;

	        case 6:
	            itmCursor += 4;
	            if(itmCursor > 11)
	                itmCursor -= 12;
	            break;
	        }
	        // The union panel has only three slots, so the cursor is held at 0 to 2.
	        if(subMode == 308 && menuSelect == 1 && itmCursor > 2)
	            itmCursor = 2;
	        break;
	    }
	}

	public void addToUnionSlot(int slot)
	{
	    int type = bkHaveItm[slot][0];
	    if(type < 6 || type > 23)
	        return;
	    // Extra type 6 and 7 items count only once a main item is placed, and each count is capped
	    // at the quantity held in that inventory row.
	    if(unionSlot[0] != -1)
	        if(type == 6)
	        {
	            if(unionSlot[1] < bkHaveItm[slot][1])
	                unionSlot[1]++;
	        } else
	        if(type == 7 && unionSlot[2] < bkHaveItm[slot][1])
	            unionSlot[2]++;
	    // Types above 7 become the main item. Picking the same row again changes nothing; a
	    // different row runs initUinon before the new row is stored.
	    if(type > 7)
	    {
	        if(unionSlot[0] == slot)
	            return;
	        initUinon();
	        unionSlot[0] = slot;
	    }
	}

	public void drawEquipETC(Graphics g)
	{
	    int x = 0;
	    int y = 0;
	    if(itmCursor > 11)
	    {
	        // Equipment slots sit 17 px apart: 12 at WIDTH-54, 13 at WIDTH-37, 14 at WIDTH-20.
	        x = (WIDTH - 54) + (itmCursor - 12) * (12 + 5);
	        y = 32;
	        g.setColor(255, (nFrame % 5) * 35, 0);
	        g.drawRect(x, y, 12, 17);
	        drawItemInfo(x, y, bkHaveItm[itmCursor], 65837, g);
	    } else
	    {
	        x = (WIDTH - 55) + SlotX(itmCursor);
	        y = 56 + SlotY(itmCursor);
	        g.setColor(255, (nFrame % 5) * 35, 0);
	        g.drawRect(x, y, 11, 11);
	        drawItemInfo(x, y, bkHaveItm[itmCursor], 301, g);
	    }
	    if(equipMode == 301 || equipMode == 302)
	    {
	        // The pop-up sits left of the cursor and is as wide as the longest option, plus 1 px.
	        int len = getMaxStringWidth(arStrMenu[4], g) + 1;
	        int sx = x - len;
	        g.setColor(0xffc000);
	        if(equipMode == 301)
	        {
	            g.fillRect(sx, y, len, 14);
	            int color = 0;
	            if(equipSelect == 0 && nFrame % 10 < 5)
	                color = 3;
	            drawOfsString(arStrMenu[4][0], sx + (len >> 1), y + 1, color, 17, g);
	            color = 0;
	            if(equipSelect == 1 && nFrame % 10 < 5)
	                color = 3;
	            drawOfsString(arStrMenu[4][1], sx + (len >> 1), (y + 1) + 7, color, 17, g);
	        } else
	        {
	            g.fillRect(sx, y, len, 7);
	            int color = 0;
	            if(nFrame % 10 < 5)
	                color = 3;
	            drawOfsString(arStrMenu[4][1], sx + (len >> 1), y + 1, color, 17, g);
	        }
	    }
	}

	public int getMaxStringWidth(String s[], Graphics g)
	{
	    int w = 0;
	    for(int i = 0; i < s.length; i++)
	    {
	        // This assumes a fixed 6 px per character. An empty array gives 0.
	        int t = s[i].length() * 6;
	        if(t > w)
	            w = t;
	    }

	    return w;
	}

}
