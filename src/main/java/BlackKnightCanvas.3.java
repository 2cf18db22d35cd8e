import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that draws the title menus and keeps the knight, quest, map and monster
 * state. The subMode values 102 to 109 select the menu screen.
 */
public class BlackKnightCanvas extends FullCanvas implements Runnable {

    //Screen center and size
    int CX;
    int CY;

    int WIDTH;
    int HEIGHT;

    int seq;
    String strTemp;
    int[] option = new int[4];

    int subMode;
    int menuSelect;

    // black Knight status
    int bkCurEXP;       //Experience
    int bkMaxEXP;

    int bkCurHP;        //Hit Point
    int bkMaxHP;

    int bkCurSP;        //Strength Point
    int bkMaxSP;

    //Quest Status
    int nCurStage;
    byte[] pCurMap = new byte[3600];
    int nQstID;
    int nQstCurCnt;
    int nQstMaxCnt;

    int gmState;
    int gmStateCnt;

    //Mon Data
    Monster[] mons;
    int nCurDMKillCnt;

    int itemX, itemY;
    Image imgOptionStr;
    Image imgTitleMark;
    Image imgTitleStr;
    Image imgArrowMark;

    public void drawMenu(Graphics g){
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        seq++;

        // Fade in from white: seq 1 to 5 gives grey levels 205 down to 5, and from seq 6 on the
        // fill is black.
        if(seq < 6){
            g.setColor(255 - (seq * 50), 255 - (seq * 50), 255 - (seq * 50));
        }else{
            g.setColor(0x00);
        }
        g.fillRect(0, 0, WIDTH, HEIGHT);

        int add = 0;
        // The title halves slide apart by 0, 8, 16 and 24 pixels, then stop at half the width of
        // menu entry 1 at 6 pixels per character, plus 1. For example, 8 characters gives 25.
        if(subMode == 104){
            if(seq < 4){
                add = seq << 3;
            }else{
                add = (arStrMenu[0][ 1 ].length() * 6) >> 1; 
                add += 1;               
                
            }
        }

        //Black Knight Title Display
        if(subMode != 105){
            drawOfsImage(imgTitleMark, CX - 39 - add, CY - 40, 0, 0, 39, 80, g);
            drawOfsImage(imgTitleMark, CX + add     , CY - 40, 39, 0, 39, 80, g);

            if(subMode != 106)
                g.drawImage(imgTitleStr, CX, CY - 60, Graphics.HCENTER | Graphics.TOP);

        }

        switch(subMode){
            case 102: // press-key screen

                if(seq > 5){
                    // Blinks: the prompt shows for 5 of every 10 frames once the fade is done.
                    if(seq % 10 < 5)
                        drawOfsString("BAM PHIM 5", CX, HEIGHT - 20, 2, Graphics.HCENTER | Graphics.TOP, g);
                }

                break;
            case 103: // intro dialog
                drawGrayAlpha(g);
                drawScrollDialog("MUA ROI UOT AO UOT QUAN . LAM SAO UOT NOI TINH THAN DAN CHOI", WIDTH - 16, HEIGHT - 16, g);
                // This test comes after seq++ and after the dialog draw, so a -1 has to be set
                // during that draw or by another thread. It switches to loading.
                if(seq == -1){
                    seq = 0;
                    subMode = 109;
                }

                break;
            case 104: // title menu

                if(seq >= 4){

                    // Blinks: the arrows are drawn for 5 of every 10 frames.
                    if(seq % 10 < 5){
                        //UP Arrow 
                        g.drawImage(imgArrowMark, CX, CY - 26, Graphics.HCENTER | Graphics.TOP);
                        //Down Arrow
                        dg.drawImage(imgArrowMark, CX, CY + 22, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_VERTICAL);
                    }


                    int sel;
                    for(int i = 0; i < 3; i++){
                        int y_or = CY - 16 + (i *10);
                        // This shows a three-row window over 6 wrapping entries, with menuSelect
                        // in the middle and highlighted. For example, menuSelect 0 shows entries
                        // 5, 0, 1.
                        sel = (menuSelect + i + 5) % 6;
                        if(i == 1){
                            drawOfsString(arStrMenu[0][ sel ], CX, y_or, 3, Graphics.HCENTER | Graphics.TOP, g);
                        }else{
                            drawOfsString(arStrMenu[0][ sel ], CX, y_or, 2, Graphics.HCENTER | Graphics.TOP, g);
                        }
                    }

                }

                break;
            case 105: // options

                int sw4 = CX - 44;
                int sh4 = CY - 50;
                int sw3;
                int sh3;

                g.setColor(0xffffff);
                g.drawRect(sw4 + 1, sh4, 88, 83);

                g.setColor(0xefdb94);
                g.drawRect(sw4, sh4 - 1, 88, 83);


                for(int i = 0; i < 4; i++){
                    g.setColor(0xefdb94);
                    g.drawLine(sw4, sh4 + 17 + (i << 4), sw4 + 88, sh4 + 17 + (i << 4));
                    g.setColor(0xffffff);
                    g.drawLine(sw4, sh4 + 18 + (i << 4), sw4 + 88, sh4 + 18 + (i << 4));
                }
                g.setColor(0x804000);
                // Rows are 16 pixels apart, the same as the divider lines, so the bar sits under
                // the menuSelect row.
                g.fillRect(sw4 + 3, sh4 + 20 + (menuSelect << 4), 84, 12);

                g.drawImage(imgOptionStr, CX, sh4 + 4, Graphics.HCENTER | Graphics.TOP);

                if(menuSelect == 1){
                    drawUI(g);
                }else if(menuSelect == 2){
                    strTemp = (( option[ 2 ] == 0 ) ? "DI CHUYEN A: 1, 3, 7, 9" : "DI CHUYEN B: 2, 4, 6, 8");

                    drawOfsString(strTemp, CX, sh4 + 87, 1, Graphics.HCENTER | Graphics.TOP, g);
                }

                drawOfsString("THOAT : 5 Key", CX, sh4 + 95, 2, Graphics.HCENTER | Graphics.TOP, g);

                for(int i = 0; i < 4; i++){
                    sh3 = CY - 27 + (i << 4);

                    //Select Option Label
                    drawOfsString(arStrMenu[ 1 ][ i ], CX - 15, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);

                    //Select Option Value
                    strTemp = null;
                    switch(i){
                        case 0:
                            if(option[ i ] == 0){
                                strTemp = "TAT";
                            }else{
                                strTemp = "BAT";
                            }
                            break;
                        case 1:case 2:
                            if(option[ i ] == 0){
                                strTemp = "A";
                            }else{
                                strTemp = "B";
                            }
                            break;
                        case 3:
                            // The stored value is zero-based, so 0 shows as "1x".
                            strTemp = (option[ i ] + 1) + "x" ;
                            break;
                    }
                    drawOfsString(strTemp, CX + 30, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);

                }
                break;
            case 106: // game tips

                drawGrayAlpha(g);

                drawOfsString("- GAME TIP -", CX, CY - 60, 2, Graphics.HCENTER | Graphics.TOP, g);
                // menuSelect picks one of four tip pages, 0 to 3, shown as 1 to 4.
                strTemp = "<" + (menuSelect + 1) + "/4>";
                drawOfsString(strTemp, CX, HEIGHT - 13, 2, Graphics.HCENTER | Graphics.TOP, g);

                sw3 = CX - 59;
                sh3 = CY - 47;
                switch(menuSelect){
                    case 0:
                        drawOfsString("DI CHUYEN A: 1, 3, 7, 9", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("DI CHUYEN B: 2, 4, 6, 8", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("DANH/CHON: 5", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("Menu/Cancel: OK", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("BOMMAU: *", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("NHATDO:0", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("BAN :#", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("PAUSE : BACK", sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        break;
                    case 1:
                        drawOfsString("PUT SKILL POINTS",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("IN MENU-STATUS.",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("YOU CAN ATTACK AND",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("MOVE IN DIAGONAL",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("DIRECTIONS ONTY.",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("ATTACK RATE WILL",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("INCREASE DEPENDING",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("ON THE CHARACTER S",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("ABILITY",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        break;
                    case 2:
                        drawOfsString("Pressing 5 at the",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("half-girl opens up",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("a shop",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("Using the shop",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("Max HP and SP",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("Item Upgrades are",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("Crarried out by",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("Chaos Goblins",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        break;
                    case 3:
                        drawOfsString("<Items That can be",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("traded>",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 20;

                        drawOfsString("Weapon armor jewel",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("Only one weapon or",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("armor may be traded",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("OK, 5 : ITEM MOVE",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        sh3 += 10;
                        drawOfsString("# : CONFIRM",  sw3, sh3, 2, Graphics.LEFT | Graphics.TOP, g);
                        break;
                }
                break;
            case 107: // information
                drawGrayAlpha(g);

                sh3 = CY - 41;
                int iInterval = 15;
                drawOfsString("PHIENBAN:1.0",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                sh3 += iInterval;

                drawOfsString("DANGBOI",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                sh3 += iInterval - 5;
                drawOfsString("TRANVANBINH",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                sh3 += iInterval - 2;
                drawOfsString("PHATTRIENBOI",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                sh3 += iInterval - 5;
                drawOfsString("TRANVANBINH",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                sh3 += iInterval + 1;
                drawOfsString("BANQUYEN 2010",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                sh3 += iInterval - 5;
                drawOfsString("(c)THPTMAIHOA",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                sh3 += iInterval - 2;
                drawOfsString("All rights reserved.",  CX, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);
                break;
            case 108: // overwrite confirmation

                drawGrayAlpha(g);
                g.setColor(0x00);
                sw3 = CX - 55;
                sh3 = CY - 17;
                g.fillRect(sw3 - 1, sh3 - 1, 111, 35);
                drawOfsString("Previous Data will", sw3 + 1, sh3 + 1, 2, Graphics.LEFT | Graphics.TOP, g);
                drawOfsString("be Deleted", sw3 + 1, sh3 + 1 + 7, 2, Graphics.LEFT | Graphics.TOP, g);
                drawOfsString("Continue?", sw3 + 1, sh3 + 1 + 14, 2, Graphics.LEFT | Graphics.TOP, g);


                drawOfsString("CO", CX - 20, (sh3 + 3) + 21, ((menuSelect == 0) ? 2 : 1), Graphics.LEFT | Graphics.TOP, g);
                drawOfsString("KHONG", CX + 20, (sh3 + 3) + 21, ((menuSelect == 1) ? 2 : 1), Graphics.LEFT | Graphics.TOP, g);

                break;
            case 109: // loading
                // Each frame loads step seq - 1. When it succeeds the menu opens on entry 1 if
                // save data exists, otherwise on entry 0.
                if(loadCharImage(seq - 1)){
                    System.gc();
                    seq = 0;
                    if(isExistSaveData()){
                        menuSelect = 1;
                    }else{
                        menuSelect = 0;
                    }
                    subMode = 104;
                }else{
                    g.setColor(0x000000);
                    g.fillRect(CX - 61, HEIGHT - 26, 122, 20);
                    drawOfsString("loading...", CX - 55, HEIGHT - 25, 2, Graphics.LEFT | Graphics.TOP, g);

                    g.setColor(0x808080);
                    g.fillRect(CX - 60, HEIGHT - 15, 120, 3);
                    g.setColor(0xffffff);
                    // The bar grows 20 pixels per frame and fills its 120-pixel track at seq 6.
                    g.fillRect(CX - 60, HEIGHT - 15, 20 * seq, 3);
                    System.gc();
                }
                break;
        }

    }

    public void initMapData(int nStage){
        int i;
        int j;
        int n;
        int nMapID;
        byte data;

        this.nCurStage = nStage;

        nMapID = j = 0;
        // Stages 1 and 2 share map1, stages 3 and 5 share map2, and stages 4 and 6 share map3. Any
        // stage not listed loads map0.
        switch(nStage){

            case 0:nMapID = 0;break;

            case 1:nMapID = 1;break;

            case 2:nMapID = 1;break;

            case 3:nMapID = 2;break;

            case 4:nMapID = 3;break;

            case 5:nMapID = 2;break;

            case 6:nMapID = 3;break;

        }

        // The mons slots are cleared before decoding and filled only after it. If any exception
        // occurs, including a missing resource (fis null), all 25 slots stay null.
        try{
            for(i = 0; i < 25; i++){
                mons[i] = null;
            }

            InputStream fis;
            fis = this.getClass().getResourceAsStream("/map" + nMapID + ".cmp");

            // run-length decoding: 125, count, value
            data = (byte)fis.read();
            // Nothing limits i to pCurMap's 3600 entries. Writing past the end throws, and the
            // catch below absorbs it.
            i = 0;
            do {
                if(data == 125){
                    if((n = fis.read()) < 1){
                        pCurMap[i++] = 125;
                        data = (byte)fis.read();
                        continue;
                    }

                    data = (byte)fis.read();
                    do{
                        pCurMap[i++] = data;
                    }while(--n > 0);

                    data = (byte)fis.read();

                }else{
                    pCurMap[i++] = data;
                    data = (byte)fis.read();
                }

            }while(data != -1);

            fis.close();


            //Load Monster
            Monster.setGameInfo(this, nCurStage);

            for(i = 0; i < 25; i++){
                mons[i] = new Monster(i);
            }

        }catch(Exception e){
            System.out.println("Error-Load Map Data");

        }

        System.gc();
    }

    public void addHP(int nAdd){

        // Only the upper bound is clamped. A negative nAdd can take HP below zero.
        this.bkCurHP += nAdd;
        if(this.bkCurHP > this.bkMaxHP){
            this.bkCurHP = this.bkMaxHP;
        }

        // Attack speed is recomputed after every HP change. addSP does not do this.
        setAttackSpeed();
    }

    public void addSP(int nAdd){

        this.bkCurSP += nAdd;
        if(this.bkCurSP > this.bkMaxSP){
            this.bkCurSP = this.bkMaxSP;
        }
    }

    public void setAddEXP(Monster mon){
        int nTmp = Monster.TMaxHP[ mon.monLV ];

        // Each kill restores 1% of the monster level's TMaxHP, with a minimum of 1. For example,
        // 250 restores 2 and 80 restores 1.
        int nLifeRecovery = nTmp / 100;
        int nSkillPointRecovery = nTmp / 100;

        if(nLifeRecovery == 0){
            nLifeRecovery = 1;
        }
        if(nSkillPointRecovery == 0){
            nSkillPointRecovery = 1;
        }

        addHP(nLifeRecovery);
        addSP(nSkillPointRecovery);

        // The drop position is set before dropItem so the item appears on the dead monster's tile.
        itemX = mon.mapX;
        itemY = mon.mapY;
        dropItem(mon.monLV, this.nCurStage, 0xc9);

        // The experience gained equals the level's full TMaxHP. bkLevelUp runs only when
        // experience goes strictly above bkMaxEXP, and at most once per kill.
        this.bkCurEXP += nTmp;
        if(this.bkCurEXP > this.bkMaxEXP){
            bkLevelUp();
        }

        // In stage 6 kills are only counted in nCurDMKillCnt, and quest progress is not touched.
        if(this.nCurStage != 6){
            // Only quest IDs 1, 5, 9, 13, 17 and 21 count kills, and each counts one monster
            // level. Reaching nQstMaxCnt advances nQstID by one, so the next ID is no longer
            // counted here.
            switch(this.nQstID){
                case 1:
                    if(mon.monLV == 0){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = 400;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
                case 5:
                    if(mon.monLV == 6){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = 400;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;

                case 9:
                    if(mon.monLV == 10){
                        // The kill counts only when randRatio(30) returns false.
                        if(!randRatio(30)){
                            // In quests 9 and 13 every counted kill sets gmState 400, not just the
                            // one that completes the quest.
                            this.gmState = 400;
                            this.gmStateCnt = 8;
                            if(++this.nQstCurCnt >= this.nQstMaxCnt){
                                this.nQstID++;
                                this.gmState = 400;
                                this.gmStateCnt = 8;
                            }
                        }
                    }
                    break;
                case 13:
                    if(mon.monLV == 14){
                        this.gmState = 400;
                        this.gmStateCnt = 8;
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = 400;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
                case 17:
                    if(mon.monLV == 18){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = 400;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
                case 21:
                    if(mon.monLV == 23){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = 400;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
            }
        }else{
            this.nCurDMKillCnt++;
        }
    }
}
