import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BlackKnightCanvas extends FullCanvas implements Runnable
{

	NokiaSound sndPlayer;
	
	int CX,WIDTH,HEIGHT;

	int nFrame;

	int menuSelect;
	
	// hero basic info
	int bkCurLV,bkCurEXP,bkMaxEXP;
	int bkCurSTR,bkCurDEX,bkCurPNT;
	int bkMoney;
	// hero bag (0-11) and equipped (12-14) items
	// ITEM: empty = -1 || .0 ItemType , .1 level (count for items below 8) , .2 required STR/DEX (16b each) , .3 attack range (16b each) or defense , .4 EffectFlag + bonus(16b) , .5 option flags + critical(16b)
	int bkHaveItm[][]=new int[15][6];

	int gmState,gmStateCnt,itmCursor;

	String arStrItemInfo[]={"","","","","","","","","",""};

	int itemField[][]=new int[5][8];
	int unionSlot[]=new int[3];
	int unionRatio,tradeSlot,tradePrice;
	
	Image[] imgItem = new Image[19];

	/**
	 * Maps item type 0-23 to an image. Excellent types share images with their normal ones, and
	 * types 6 and 7 are the stones, at images 13 and 14.
	 */
	public static final byte[] TItmIdxImg=
	{ 0,1,2,3,4,17,13,14,5,6,7,8,9,5,6,7,8,9,10,11,12,10,11,12 };

	/**
	 * Rows for types below 8 hold only type and count. drawItemInfo reads no further for those
	 * types unless type 5 is viewed with the GetU16 flag.
	 */
	public static final int[][] TShopGoods=
	{ {0,1},{1,1},{2,1},{3,1},{4,1},{8,1,0x210017,0x07000A,1,0} ,{9,0,0x40002A,0x1A001F,0,0} };

    public void drawItemInfo(int x,int y,int info[],int andView,Graphics g)
    {
        int atLev=0;
        int tmpCnt=0,strCnt=0;
        int itmType=info[0];
        if(itmType==-1) return;
        int mclr[]=new int[10];
        for(int i=0;i<10;i++) {mclr[i]=2;arStrItemInfo[i]="";}
        int cntDX=0;
        int val=TItemData[itmType][0];
        // andView packs a view code read by GetD16 (0x133=307 bag/shop, 0x134=308 union, 0x135=309
        // trade) and a flag read by GetU16; 0x10133 sets the flag for equipped slots, so the price
        // line reads "Wear".
        switch(GetD16(andView))
        {
		case 307:
			if(menuSelect==1)
			{
                // The shop sells at three times the base value, so a base of 1000 costs 3000.
                if(val*3>bkMoney) mclr[cntDX]=4;
				arStrItemInfo[cntDX++]="ZEN:"+(val*3);
                atLev=info[1];
			}
			else
			{
                if(GetU16(andView)>0) {mclr[cntDX]=3;arStrItemInfo[cntDX++]="Wear";}
                else arStrItemInfo[cntDX++]="ZEN:"+val;
                atLev=info[1];
			}
		break;
		case 301: case 308: case 309: atLev=info[1]; break;
        }

        if(itmType<8)
        {/*write name*/
            for(int i=0;i<12;i++)
            {
                if(bkHaveItm[i][0]!=itmType) continue;
                tmpCnt=bkHaveItm[i][1];
                if(GetD16(andView)==308)
                {//if this item in union slot
                    if(itmType==6) {tmpCnt-=unionSlot[1]; }
                    if(itmType==7) {tmpCnt-=unionSlot[2]; }
                }
				// A zero count, e.g. when every stone of this type sits in the union slots,
				// returns with no tooltip drawn and leaves gmState unchanged.
				if(tmpCnt==0) return;
				int px=WIDTH-55+SlotX(i); strCnt=50+SlotY(i);
				g.setColor(0);
				g.fillRect(px,strCnt,14,7);
				drawOfsNumber(tmpCnt,px+13,strCnt+1,2,24,g);
                break;
            }
            arStrItemInfo[cntDX++]=arStrItemName[itmType];
            if(itmType==5)
            {
                if(GetU16(andView)>0) arStrItemInfo[cntDX++]="life value :"+info[2];
                else
				{
					if(bkCurLV<35) mclr[cntDX]=4;
					arStrItemInfo[cntDX++]="CAP : 35";
				}
			}
        }
		else
		{
            int optFlag=info[4];
            int optVal=info[5];
            tmpCnt=info[2]; strCnt=info[3];
            if(itmType>=8 && itmType<=17)
            {//weapon
                if(itmType>12)
                {
                    mclr[cntDX]=3; arStrItemInfo[cntDX++]="-Exell-";
                    // Excellent weapons 13-17 reuse the names of 8-12.
                    mclr[cntDX]=3; arStrItemInfo[cntDX]=arStrItemName[itmType-5];
                }
				else
				{
                	arStrItemInfo[cntDX]=arStrItemName[itmType];
                    if(atLev<4) mclr[cntDX]=1;
				}
				// The cntDX++ after the if runs every time, so the name line is kept whether or
				// not a "+level" suffix is added.
				if(atLev>0) arStrItemInfo[cntDX]+="+"+atLev; cntDX++;
				arStrItemInfo[cntDX++]="TANCONG:"+GetU16(strCnt)+"-"+GetD16(strCnt);
			}
			else
			if(itmType>=18 && itmType<=23)
			{//armor
                if(itmType>20)
                {
                    mclr[cntDX]=3; arStrItemInfo[cntDX++]="-Exell-";
                    // Armor names start at index 13 for both sets: 21-8 and 18-5 both give 13.
                    mclr[cntDX]=3; arStrItemInfo[cntDX]=arStrItemName[itmType-8];
                }
				else
				{
                	arStrItemInfo[cntDX]=arStrItemName[itmType-5];
                    if(atLev<4) mclr[cntDX]=1;
				}
				if(atLev>0) arStrItemInfo[cntDX]+="+"+atLev; cntDX++;
				arStrItemInfo[cntDX++]="PHONGTHU:"+strCnt;
			}
            if(isAvailableEquip(tmpCnt)==false) mclr[cntDX]=4;//can't use
			arStrItemInfo[cntDX++]="DANH:"+GetU16(tmpCnt)+"THU:"+GetD16(tmpCnt);
            for(int j=cntDX;j<10;j++) mclr[j]=3;//color of option lines
            if(GetU16(optFlag)>0)
			{//attack or defense bonus
            	if(itmType<=17) arStrItemInfo[cntDX++]="attack+"+GetU16(optFlag);
		    	else arStrItemInfo[cntDX++]="defense+"+GetU16(optFlag);
	    	}
            // Spin attack wins over fire attack when both bits are set.
            if((optFlag&0x1)==1) {arStrItemInfo[cntDX++]="Spin Attack(12)";}//Spin attack
            else if((optFlag&0x2)==0x2) {arStrItemInfo[cntDX++]="Fire Attack(22)";}//Fire attack
            if((optVal&0x1)!=0) {arStrItemInfo[cntDX++]="Critical+"+GetU16(optVal);}
            if((optVal&0x2)!=0) {arStrItemInfo[cntDX++]="luck 25%";}
            if((optVal&0x4)!=0) {arStrItemInfo[cntDX++]="attack speedup";}
		}
        x-=20;y+=15;
        tmpCnt=getMaxStringWidth(arStrItemInfo,g)+2;
        strCnt=0;
        for(int i=0;i<10;i++)
        {
            // Each non-empty line is 7 px high. Lines are filled in order, so this matches the
            // draw loop, which stops at the first empty line.
            if(arStrItemInfo[i].length()>0) strCnt+=7;
        }
        if(GetD16(andView)==309 && x<CX) {x=WIDTH-61-tmpCnt;};
        if(x<0) {x=0;};
        // x is clamped to the right edge after the left one, so a box wider than the screen ends
        // up at a negative x.
        if(y+strCnt>HEIGHT) {y=HEIGHT-strCnt+1;};
        if(x+tmpCnt>WIDTH) {x=WIDTH-tmpCnt;};
        g.setColor(0x100010);
        g.fillRect(x,y,tmpCnt,strCnt+2);
        x++;y++;
        for(int i=0;i<10;i++)
        {
            if(arStrItemInfo[i].length()==0) break;
        	drawOfsString(arStrItemInfo[i],x+(tmpCnt>>1),y,mclr[i],17,g);
            y+=7;
        }
        gmState=0;
    }
    public boolean isAvailableEquip(int itemInfo)
    {
        return (bkCurSTR>=GetU16(itemInfo) && bkCurDEX>=GetD16(itemInfo));
    }
	public void drawShopETC(Graphics g)
	{
		// rectangle shop items
		drawSlotMatrix(WIDTH-116,38,1,g);
		drawOfsString("0:<->",WIDTH-109,95,3,20,g);
		drawOfsString("#:OK",WIDTH-109,106,3,20,g);

		// items in shop
		int lv=WIDTH-116;
		for (int a=0; a<7; a++)
		{
			g.drawImage(imgItem[a],lv+1+SlotX(a),37+SlotY(a),0);
		}
		if(menuSelect==0)
		{
			if(itmCursor>11)
			{//equip
				// Equipped slots 12-14 sit 17 px apart.
				lv=WIDTH-54+((itmCursor-12)*17);
				int lv2=32;
				drawItemInfo(lv,lv2,bkHaveItm[itmCursor],0x10133,g);	// view = 10133
				g.setColor (255,(nFrame%5)*35,0);
				g.drawRect(lv,lv2,12,17);
			}
			else
			{//bag
				lv=WIDTH-55+SlotX(itmCursor);
				int lv2=56+SlotY(itmCursor);
				drawItemInfo(lv,lv2,bkHaveItm[itmCursor],0x133,g);	// view = 133
				g.setColor (255,(nFrame%5)*35,0);
				g.drawRect(lv,lv2,11,11);
			}
		}
		else
		{
			lv=WIDTH-116+SlotX(itmCursor);
			int lv2=36+SlotY(itmCursor);
			if(itmCursor<7) drawItemInfo(lv,lv2,TShopGoods[itmCursor],0x133,g);	// view = 133

			g.setColor (255,(nFrame%5)*35,0);
			g.drawRect(lv,lv2,11,11);
		}
	}
    public void updateItemData(int itemData[])
    {
        int itmType=itemData[0];
        // Each item level adds 0x80003, meaning 8 to one 16-bit half and 3 to the other. Level 2
        // adds 16 and 6. The halves stay apart only while the lower half stays below 0x10000.
        itemData[2]=TItemData[itmType][1]+itemData[1]*0x80003;
        int factAttr;
        // Attack range gains 3 and 4 per level for weapons. Defense gains 3 per level for armor
        // types 18-20 and 4 for types 21 and up.
        if(itmType<18) factAttr=0x30004;
        else if(itmType<21) factAttr=0x3;
        else factAttr=0x4;
        itemData[3]=TItemData[itmType][2]+itemData[1]*factAttr;
    }
    public void drawUnionETC(Graphics g)
    {
        int lv=-1;
        drawSlotMatrix(WIDTH-116,30,2,g);
        drawOfsString("0:<->",WIDTH-109,95,3,20,g); drawOfsString("#:OK",WIDTH-109,106,3,20,g);
        if(unionSlot[0]!=-1) { lv=bkHaveItm[unionSlot[0]][1]; g.drawImage(imgItem[TItmIdxImg[bkHaveItm[unionSlot[0]][0]]],WIDTH-116+1,29,0); }
        if(unionSlot[1]>0) g.drawImage(imgItem[13],WIDTH-116+13,29,0);
        if(unionSlot[2]>0) g.drawImage(imgItem[14],WIDTH-116+25,29,0);
        int strCnt=WIDTH-116+1; int tmpCnt=63;
        // unionRatio is -1 with no item chosen, 0 when a needed stone is missing, and otherwise
        // the chance in percent.
        unionRatio=-1;
        if(unionSlot[0]==-1)
        {//have no select item
            if(nFrame%10<5) {drawOfsString("Equip",strCnt+23,tmpCnt+10,4,17,g);}
        }
        else
        {
            if(lv<6)
            {//needs first stone
                if(unionSlot[1]>0)
                {
                    g.drawString("UP:1-6",strCnt+25,tmpCnt+15,17);
                    g.drawImage(imgItem[13],strCnt,tmpCnt,0);
                    unionRatio=100;
                }
                else
                {
                    if(nFrame%10<5) g.drawImage(imgItem[13],strCnt+13,tmpCnt,0);
                    unionRatio=0;
                }
            }
            else if(lv<9)
            {//needs second stone
                if(unionSlot[2]>0)
                {
                    g.drawString("UP:7-9",strCnt+25,tmpCnt+15,17);
                    g.drawImage(imgItem[14],strCnt,tmpCnt,0);
                    // Item levels 6-8 need at least one type-7 stone. Chance is 49 + type-7 count
                    // + 2 × type-6 count, so one type-7 stone alone gives 50%.
                    unionRatio=50-1+unionSlot[2]+(unionSlot[1]<<1);
                }
                else
                {
                    if(nFrame%10<5) g.drawImage(imgItem[14],strCnt+13,tmpCnt,0);
                    unionRatio=0;
                }
            }
            else if(lv<13)
            {//needs both stones
                if(unionSlot[1]>0 && unionSlot[2]>0)
                {
                    g.drawString("UP:10-13",strCnt+25,tmpCnt+15,17);
                    g.drawImage(imgItem[13],strCnt,tmpCnt,0);
                    g.drawImage(imgItem[14],strCnt+10,tmpCnt,0);
                    // Item levels 9-12 need both stones. Chance is 22 + type-7 count + 2 × type-6
                    // count, so one of each gives 25%.
                    unionRatio=23-1+unionSlot[2]+(unionSlot[1]<<1);
                }
                else
                {
                    if(nFrame%10<5)
                    {
                        if(unionSlot[1]==0) g.drawImage(imgItem[13],strCnt+13,tmpCnt,0);
                        if(unionSlot[2]==0) g.drawImage(imgItem[14],strCnt+23,tmpCnt,0);
                    }
                    unionRatio=0;
                }
            }
			else
			{drawOfsString("Max",strCnt+30,tmpCnt,3,17,g);return;}
        }
        if(unionRatio>0)
        {
            // The luck option (bit 0x2 of .5) adds 25 to the chance, which is then capped at 100.
            if((bkHaveItm[unionSlot[0]][5]&0x2)!=0) unionRatio+=25;
            if(unionRatio>100) unionRatio=100;
            drawOfsString(unionRatio+"%",strCnt+30,tmpCnt+3,3,17,g);
        }
        else if(unionRatio!=-1) {drawOfsString("Stone",strCnt+24,tmpCnt+12,4,17,g);}
        if(menuSelect==0)
        {
            strCnt=WIDTH-55+SlotX(itmCursor);
            tmpCnt=56+SlotY(itmCursor);
            if(itmCursor!=unionSlot[0]) {drawItemInfo(strCnt,tmpCnt,bkHaveItm[itmCursor],0x134,g);}	// view = 134
            g.setColor (255,(nFrame%5)*35,0);
            g.drawRect(strCnt,tmpCnt,11,11);
        }
        else
        {
            strCnt=WIDTH-116+SlotX(itmCursor);
            tmpCnt=28+SlotY(itmCursor);
            if(itmCursor==0)
            {
                if(unionSlot[0]!=-1) {drawItemInfo(strCnt,tmpCnt,bkHaveItm[unionSlot[0]],0x134,g);}	// view = 134
            }
            g.setColor (255,(nFrame%5)*35,0);
            g.drawRect(strCnt,tmpCnt,11,11);
        }
        g.setColor(0);
        if(unionSlot[1]>0)
        {
            strCnt=WIDTH-104;
            tmpCnt=19;
            g.fillRect(strCnt,tmpCnt,14,7);
            drawOfsNumber(unionSlot[1],strCnt+13,tmpCnt+1,2,24,g);
        }
        if(unionSlot[2]>0)
        {
            strCnt=WIDTH-92;
            tmpCnt=19;
            g.fillRect(strCnt,tmpCnt,14,7);
            drawOfsNumber(unionSlot[2],strCnt+13,tmpCnt+1,2,24,g);
        }
    }
    public void drawTradeETC(Graphics g)
    {
        int strCnt=WIDTH-114; int tmpCnt=31;
		drawOfsString("#:OK",strCnt+15,tmpCnt+1,3,20,g);
        drawSunkenRect(strCnt-1,101,45,11,g);
        
        g.setColor(16777215);
        g.drawRect(strCnt-1,tmpCnt-1,11,11);

        if(itemField[tradeSlot][0]!=-1) {
			g.drawImage(imgItem[TItmIdxImg[itemField[tradeSlot][0]]],strCnt,tmpCnt,0);
            switch(itemField[tradeSlot][0])
            {
            case 6:
            	if(nFrame%20<10)
            	{
            		drawOfsNumber(400000,strCnt+43,104,2,24,g);
            	}
            	else
            	{
            		g.drawImage(imgItem[14],strCnt+10,101,0);
					drawOfsNumber(tradePrice,strCnt+30,104,2,20,g);
            	}
            break;
            case 7:
            	drawOfsNumber(200000,strCnt+43,104,2,24,g);
            break;
            default:
		    	g.drawImage(imgItem[13],strCnt+10,101,0);
				drawOfsNumber(tradePrice,strCnt+30,104,2,20,g);
            }
            drawItemInfo(strCnt,tmpCnt,itemField[tradeSlot],0x135,g);	// view = 135
        }
        // Forces the sell price in any bag tooltip drawn below.
        menuSelect=0;
		if(itmCursor>11)
		{//equip
			strCnt=WIDTH-54+((itmCursor-12)*17);
			tmpCnt=32;
			// The tooltip shifts to x=-18 and y=2, and x is then clamped to 0.
			drawItemInfo(2,-13,bkHaveItm[itmCursor],0x10133,g);	// view = 10133
			g.setColor (255,(nFrame%5)*35,0);
			g.drawRect(strCnt,tmpCnt,12,17);
		}
		else
		{//bag
			strCnt=WIDTH-55+SlotX(itmCursor);
			tmpCnt=56+SlotY(itmCursor);
			drawItemInfo(strCnt,tmpCnt,bkHaveItm[itmCursor],0x133,g);	// view = 133
			g.setColor (255,(nFrame%5)*35,0);
			g.drawRect(strCnt,tmpCnt,11,11);
		}
    }
    public void bkLevelUp()
    {
        // Strict compare: EXP equal to bkMaxEXP does not level up. Each level gives 5 points. The
        // loop ends only while bkMaxEXP stays positive.
        while(bkCurEXP>bkMaxEXP)
        {
            bkCurLV++;
            bkCurPNT+=5;
            bkCurEXP-=bkMaxEXP;
            setBkStatus();
        }
		// The heal, sound and effect run even when the loop added no level.
		setFullHPSP();
		sndPlayer.playSound(NokiaSound.LEVELUP, 0);
		gmState=100; gmStateCnt = 7;		// draw level up effect
    }

}
