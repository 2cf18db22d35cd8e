import javax.microedition.lcdui.Canvas;

import com.nokia.mid.ui.FullCanvas;

public class BlackKnightCanvas extends FullCanvas implements Runnable {
    NokiaSound sndPlayer;
    static boolean bGamePaused = false;
    
    int seq;			/* 動作経過のチェック用（フレーム数） */
    int nFrame;			/* 全体フレーム数 */
    
    int mainMode;		/* 0:タイトル 1:通常画面 2:メニュー画面 3:機種選択(Nokia) */
    int subMode;		/* 
				   200:各モード用開始処理	201:通常		
				   202:達成クエストあり	203:ダンジョン結果	204:ＧＡＭＥＯＶＥＲ	
				   301:クエスト移行中			302:ダンジョン中		
				   303:移動状態（ダンジョン中）
				   304:クエスト情報表示			305:各モード用リソース開放、設定	
				   306:各モード用データ読み込み
				   307:道具屋イベント中			308:合体師イベント中	309:取引
				*/
    int equipMode;		/* 装備時のそーと （-1:未実行 301:武器、防具 302:お守り）*/
    int equipSelect;	/* 装備時の選択	（ 0:装備する 1:売却 2:分解 ） */
    int menuSelect;		/* 状態表示の選択項目 （０：ダンジョン行く どーぞお留守番   ＰＰスペシャル ） */
    
    /* キャラクター状態 */
    int bkCurLV;		//レベル
    int bkCurEXP;
    int bkMaxEXP;
    int bkCurHP;
    int bkMaxHP;
    int bkCurPNT;		//エスワード
    int bkMoney;		//お金
    
    int bkMapX;	
    int bkMapY;
    int bkActState;		/* 0:停止中	1:移動準備	2:移動中	3:攻撃準備	4:攻撃中	5:移動不可 */
    int bkActCnt;		/* 動作カウンタ */
    int bkDir;			/* 0:非表示	16:左	32:右	1:向こう	2:手前 */
    int[][] bkHaveItm = new int[15][6];		
				/* 各アイテムの内容 【ID 数 (武器、防具) 攻/守 IF(+値) if(特□)】 */
    int[] bkItmHP = new int[2];			/* [0] キャラクターが使用(hp) */
    int[] bkItmSP = new int[2];			/* [1] キャラクターが使用(sp) */
    
    int nCurStage;	/* 0:ロビー	1:ミルの村	2:ガレン港	3:ダンジョン (現在の座標) */
    int nTrigger;	/* 存在する場合、該当するTriggerNo. */

    int nQstID;
    int nQstCurCnt;
    int nQstMaxCnt;
    
    int gmState;		/* 最後に注目した対象物の状態 */
    int nCurDMStage;		/* 挑戦中のダンジョンNo.（focusStage） */
    int itmCursor;		/* アイテム数量・装備品系の選択でていたアイテムID */
    
    int[][] itemField = new int[5][8];
				/* 各拾ったものデータ 【ID 数/武器防具の状態 攻/守 IF(+値) if(特□) 初X 初Y】*/
    int[] unionSlot = new int[3];	/* 合体用データ {対象スロット、素材6の使用数、素材7の使用数}*/
    int unionRatio;
    int tradeSlot;
    int tradePrice;

    public static final int[] TQuestMission = new int[] {
	15,1,3,10,30,1};
    public static final int[][] TShopGoods = new int[][] {
	{0,1},	{1,1},	{2,1},	{3,1},	{4,1},	{8,1,2162711,458762,1,0},	{9,0,4194346,1703967,0,0}};
    public static final short[] TResultData = new short[] {
	/* Exp Gold */
	(short)0,(short)0,(short)44,(short)100,(short)97,(short)136,(short)186,(short)185,
	(short)470,(short)252,(short)634,(short)342,(short)746,(short)465,(short)866,(short)633,
	(short)1025,(short)860,(short)1309,(short)1170,(short)1504,(short)1592,(short)1802,(short)2165,
	(short)2174,(short)2944};
        
    public void keyGame(int key)
    {
	/* 一時停止 */
        if(key==-7 || key==-8) {
            bGamePaused = true;
        	return;
        }
        
	/* ゲーム中 */
	switch(subMode)
	    {
	    case 200:	/* 動作再開へ */
		if(!isNextKey(key))	return;
		// setEvent resets nFrame to 0, so keys are ignored for the first ten frames of this
		// screen.
		if(nFrame>10) setPlay();
		break;
	    case 201:	/* 通常の移動や攻撃、アイテムの使用など */
		if(bkActState==5)	return;
		
		// Keys 3 and 4 leave newDir at 0.
		if(key>=1 && key<=6) {
		    int newDir = 0;
		    switch (key) {
		    case 1:
			newDir = 2;	break;
		    case 2:
			newDir = 1;	break;
		    case 5:
			newDir = 16;	break;
		    case 6:
			newDir = 32;	break;
		    }
		    /* 移動/攻撃準備 */
		    if(bkActState==2){		/* 移動中のとき */
			// While moving, a new direction stops the walk and returns to preparing. The same
			// direction speeds it up by 4 while the counter is under 3.
			if(bkDir!=newDir){		/* 向きが違えば移動をやめて方向転換 */
			    bkDir = newDir;
			    bkActState = 1;
			} else if(bkActCnt<3){	/* 向きが同じならば歩みを早くする */
			    bkActCnt += 4;
			}
		    } else if(bkActState==1){	/* 準備中のとき */
			if(bkDir!=newDir){		/* 向きが違えば向きを変える */
			    bkDir = newDir;
			} else {			/* 向きが同じならば移動 */
			    bkDir = newDir;
			    bkActCnt = 6;
			    bkActState = 2;
			}
		    }
		    
		} else if (key==8) {
		    if (nTrigger!=-1) {		/* ヒットしているとき */
			setEvent(nTrigger, false);
		    } else {
			setAttackAction(0);
		    }
		    
		} else if (key==Canvas.KEY_POUND) {/* 攻撃 */
		    // Bit 1 of the equipped weapon's field 4 marks a sword stance and bit 2 a staff
		    // stance.
		    if((bkHaveItm[12][4]&1) != 0){	/* 両手構え（剣） */
			setAttackAction(1);
		    } else if((bkHaveItm[12][4]&2) != 0){	/* 両手構え（杖） */
			setAttackAction(2);
		    }
		    
		} else if(key==-6){	/* <メニュー画面へ> */
		    if(nCurStage!=6) {
		    	sndPlayer.playSound(NokiaSound.CLICK, 1);
				mainMode = 2;
			
		    	subMode = 300;
		    	menuSelect = 0;
		    	gmState = 0;
		    }
		    
		} else if(key==Canvas.KEY_NUM0) {	/* アイテムを拾う */
		    for(int i=0;i<5;i++) {
			if(itemField[i][0]!=-1 && 
			   getDistance2(bkMapX, bkMapY, itemField[i][6], itemField[i][7])<900) {
			    // Only the first item in reach that fits is picked up.
			    if(addItem(i,201))	return;
			}
		    }
		    
		} else if(key==Canvas.KEY_STAR) {/* HP回復薬をつかう [*キー] */
		    if(nCurStage!=6 && bkCurHP<bkMaxHP)		/* ダンジョン脱出していないか */
		    	if(bkItmHP[0]!=-1)		useItem(bkItmHP[0]);	/* 普通の回復薬 */
			else if(bkItmHP[1]!=-1)	useItem(bkItmHP[1]);	/* 上回復薬 */
		}
		break;
		
	    case 202:	/* 達成クエストあり */
		if(!isNextKey(key))	return;
		
		gmState = 304;	/* クエスト情報へ移行 */
		mainMode = 2;
		switch(nQstID) {
		// The reward quests 2, 6, 10, 14, 18 and 22 map to reward rows 0 to 5.
		case  2:	if(addItem(0,304))	nQstID++;	break;
		case  6:	if(addItem(1,304))	nQstID++;	break;
		case 10:	if(addItem(2,304))	nQstID++;	break;
		case 14:	if(addItem(3,304))	nQstID++;	break;
		case 18:	if(addItem(4,304))	nQstID++;	break;
		case 22:	if(addItem(5,304))	nQstID++;	break;
		default:	nQstID++;	break;
		}
		// Each quest target count covers four quest IDs: nQstID 7 reads TQuestMission[1] = 1. If
		// the reward does not fit, nQstID is not advanced, but the screen still moves to 304.
		nQstCurCnt = 0;	nQstMaxCnt = TQuestMission[nQstID/4];
		subMode = 304;
		break;
		
	    case 203:	/* ダンジョン結果表示画面 */
		if(!isNextKey(key))	return;
		if(nFrame>10 && nCurStage==6) {
		    // TResultData holds an Exp and Gold pair per dungeon. Stage 1 reads entries 2 and 3,
		    // giving 44*100 = 4400 Exp and 100*10 = 1000 gold.
		    bkCurEXP += (int)TResultData[nCurDMStage<<1]*100;
		    bkMoney += (int)TResultData[(nCurDMStage<<1)+1]*10;
		    
		    if(bkCurEXP>bkMaxEXP)	bkLevelUp();
		    goHome();	/* 地上へ移動 */
		}
		break;
		
	    case 307:	/* 道具屋（アイテムを売り買いできる） */
		if(key==-6){	/* 通常画面へ戻る */
		    subMode = 201;
		    return;
		}
		keyItem(key);
		break;
		
	    case 308:	/* 合体屋（アイテムを合成できる） */
		if(key==-6){
		    initUinon();
		    subMode = 201;
		    return;
		}
		keyItem(key);
		break;
		
	    case 309:	/* 道具取引（アイテムを売り買いできる） */
		if(key==-6){
		    // Cancelling a trade removes the offered item from the field.
		    for(int i=0;i<6;i++) itemField[tradeSlot][i] = -1;
		    subMode = 201;
		    return;
		}
		keyItem(key);
		break;
	    }
    }

    public boolean isNextKey(int key) {	/* 次へ進むキーか（ソフトキー・5キー・決定） */
	if(key==-6 || key==Canvas.KEY_NUM5 || key==8)	return true;
	if(key<0) {
	    int action = getGameAction(key);
	    if(action==-6 || action==8)	return true;
	}
	return false;
    }

    public void useItem(int slot) {
	int itmID = bkHaveItm[slot][0];
	int i;
	switch(itmID){
	case -1:		return;
	case 0: case 1:		/* 回復薬 */
	    addHP(TItemData[itmID][1]);
	    setAttackSpeed();
	    break;
	case 2: case 3:	/* ＳＰアップ薬 */
	    addSP(TItemData[itmID][1]);
	    break;
	case 4:		/* 離脱 */
	    goHome();
	    break;
	case 6: case 7:
	    return;
	default:		/* 武器・防具・お守り */
	    // The first call opens the choice by setting equipMode below; the next call applies
	    // equipSelect.
	    if(equipMode==301){		/* 武器・防具選択時 */
		equipMode = -1;
		if(equipSelect==0) {		/* 装備する */
		    // Equipping swaps with slot 12 (weapon) or 13 (armour), so the old item returns to the
		    // bag slot.
		    if(itmID>=8 && itmID<=17){	/* 剣 */
			int tID = 12;
			for(i=0;i<6;i++) {
			    int nTmp = bkHaveItm[slot][i];
			    bkHaveItm[slot][i] = bkHaveItm[tID][i];
			    bkHaveItm[tID][i] = nTmp;
			}
		    } else if(itmID>=18 && itmID<=23){	/* 防具 */
			int tID = 13;
			for(i=0;i<6;i++) {
			    int nTmp = bkHaveItm[slot][i];
			    bkHaveItm[slot][i] = bkHaveItm[tID][i];
			    bkHaveItm[tID][i] = nTmp;
			}
		    } else if(bkHaveItm[14][0]==-1){	/* そのほか(お守り)を装備 */
			for(i=0;i<6;i++) {
			    bkHaveItm[14][i] = bkHaveItm[slot][i];
			}
			break;
		    } else return;
		    
		    setBkStatus();
		    setAttackSpeed();
		    return;
		    
		} else {			/* 売却・ポイント変換 */
		    break;
		}
		
	    } else if(equipMode==302) {	/* アイテム選択時（使ったり捨てたり） */
		equipMode = -1;
		break;
	    }
	    /* ここでは、武器装備やポイント変換など装備品の系選択をする */
	    if(bkHaveItm[slot][0]==5) {
	    	// Item 5 only offers equipping from level 35.
	    	if(bkCurLV<35) equipMode = 302;
	    	else equipMode = 301;
	    } else if(isAvailableEquip(bkHaveItm[slot][2 ])) equipMode = 301;
	    else equipMode = 302;
	    equipSelect = 0;
	    return;
	}
		
	deleteItem(slot, 201);
    }

    public void initUinon() {
	unionSlot[0] = -1;	unionSlot[2] = unionSlot[1] = 0;
    }

    public void deleteItem(int slot, int mode) {
	/* mode 201・・・通常の削除（装備品はフィールドに落とす）
	        307・・・売却
		308・・・slot -1 で素材の消去
		309・・・取引代金の差し引き */
	if(slot>11)	return;
	if(mode==309) {
	    // Trade payment takes tradePrice units off the stack and clears the slot once fewer than
	    // one remains.
	    bkHaveItm[slot][1] -= tradePrice;
	    if(bkHaveItm[slot][1]<1)	for(int i=0;i<6;i++) bkHaveItm[slot][i] = -1;
	    return;
	}
	
	int d_id;
	if(slot==-1 && mode==308) {	 // 素材の消去
	    for(int i=0;i<12;i++) {
		d_id = bkHaveItm[i][0];
		if(d_id==6 || d_id==7) {
		    // unionSlot[1] counts item 6 and unionSlot[2] counts item 7, so d_id-5 picks the
		    // matching entry.
		    bkHaveItm[i][1] -= unionSlot[d_id-5];
		    if(bkHaveItm[i][1]==0) for(int j=0;j<6;j++) bkHaveItm[i][j] = -1;
		}
	    }
	    initUinon();
	    return;
	} else if(bkHaveItm[slot][0]==-1) {	// 削除のｱｲﾃﾑが存在しない
	    return;
	}
	
	d_id = bkHaveItm[slot][0];
	int getGold = TItemData[d_id][0];

	/* 個数のあるアイテム */
	if(d_id<8) {
	    if(bkHaveItm[slot][1]>0) {
		--bkHaveItm[slot][1];
		if(mode==307)	bkMoney += getGold;
		getGold = 0;
	    }
	    if(bkHaveItm[slot][1]==0) {
		switch(d_id) {
		case 0:		bkItmHP[0] = -1;	break;
		case 1:		bkItmHP[1] = -1;	break;
		case 2:		bkItmSP[0] = -1;	break;
		case 3:		bkItmSP[1] = -1;	break;
		}
		for(int i=0;i<6;i++) bkHaveItm[slot][i] = -1;
		if(mode==307)	bkMoney += getGold;
	    }
	    
	} else {
	    // mode [307]->売却 [201、309]->フィールドに落とす
	    if(mode!=307) {
		// When all five field slots are full, the dropped item overwrites the trade slot.
		int dropSlot = tradeSlot;	/* 空きがなければ取引スロットに置く */
		for(int i=0;i<5;i++) {
		    if(itemField[i][0]==-1) {
			dropSlot = i;
			break;
		    }
		}
		for(int i=0;i<6;i++)	itemField[dropSlot][i] = bkHaveItm[slot][i];
		itemField[dropSlot][6] = bkMapX;
		itemField[dropSlot][7] = bkMapY;
	    } else {
		bkMoney += getGold;
	    }
	    for(int i=0;i<6;i++)		bkHaveItm[slot][i] = -1;
	}
    }

    public void runTrade() {
	int i;
	int d_id = itemField[tradeSlot][0];
	if(d_id==-1)	return;	// フィールドに何もなし
	// A free inventory slot is required before anything is paid.
	if(findBlankSlot(d_id)==-1)	return;
	
	switch(d_id){
	case 6: {
	    i = findSlot(7);	if(i==-1)	return;
	    // Item 6 is paid with item 7 at tradePrice, or else with 400000 money.
	    if(bkHaveItm[i][1]>=tradePrice)	deleteItem(i, 309);
	    else if(bkMoney>=400000)		bkMoney -= 400000;
	    else return;
	    break; }
	case 7:
	    if(bkMoney>=200000)	bkMoney -= 200000;
	    else return;
	    break;
	default:
	    i = findSlot(6);	if(i==-1)	return;
	    if(bkHaveItm[i][1]>=tradePrice)	deleteItem(i, 309);
	    else return;
	    break;
	}
	addItem(tradeSlot, 309);
    }

    public int findSlot(int itemID) {
	int i;
	for(i=0;i<12;i++)	if(bkHaveItm[i][0]==itemID)	return i;
	return -1;
    }
    
    /**
     * Stackable IDs below 8 reuse an existing slot holding the same ID, otherwise the first empty
     * one.
     */
    public int findBlankSlot(int d_id) {
	if(d_id<8) {
	    int i;
	    for(i=0;i<12;i++)	if(bkHaveItm[i][0]==d_id)	return i;
	}
	return findSlot(-1);
    }

    public boolean addItem(int slot, int mode) {
	/* モード 201,309.. 拾う・交換時
	        304... クエスト達成報酬
		307... 道具屋での買い物 */
	switch (mode) {
	case 201:
	case 309:	/* フィールド上のものを拾う・交換 */
	    switch(itemField[slot][0]) {
	    case 50:
		bkMoney += itemField[slot][1];
		for(int n=0;n<8;n++) itemField[slot][n] = -1;
		return true;
	    default:
		int insID = findBlankSlot(itemField[slot][0]);
		if(insID==-1)	return false;
		// An existing stack grows by one regardless of the field item's count.
		if(bkHaveItm[insID][0]!=-1)	bkHaveItm[insID][1]++;
		else for(int n=0;n<6;n++) bkHaveItm[insID][n] = itemField[slot][n];
		for(int x=0;x<8;x++)	itemField[slot][x] = -1;
		return true;
	    }
	case 304: {	/* クエスト報酬を追加する */
	    int itmID, itmCnt, t;
	    for(int n=0;n<TQuestGoods[slot].length;) {
		itmID = TQuestGoods[slot][n];
		if(itmID<8) {
		    itmCnt = TQuestGoods[slot][n+1];
		    int insID = findBlankSlot(itmID);
		    if(insID==-1)	return false;
		    if(bkHaveItm[insID][0]!=-1)	bkHaveItm[insID][1] += itmCnt;
		    else { bkHaveItm[insID][0] = itmID; bkHaveItm[insID][1] = itmCnt; }
		    n += 2;
		} else if(itmID==60) {	/* エスワードなら変数に加算 */
		    itmCnt = TQuestGoods[slot][n+1];
		    bkCurPNT += itmCnt;	n += 2;
		} else {		/* 武器・防具 */
		    int insID = findBlankSlot(itmID);
		    if(insID==-1)	return false;
		    for(int m=0;m<6;m++) {
			// A -1 in the reward table means a random value: the field starts at 0 and flag bits
			// are ORed in.
			if(TQuestGoods[slot][m+n]==-1) {	/* ランダム設定 */
			    bkHaveItm[insID][m] = 0;
			    if(itmID<18) {	/* 武器系 */
				if(m==4) {
				    if(randRatio(50))		bkHaveItm[insID][4] |= 1;
				    else bkHaveItm[insID][4] |= 2;
				} else {
				    if(randRatio(50)) {		/* 攻撃プラス */
					t = rand(15,30);	bkHaveItm[insID][5] |= 1;
					// The attack bonus sits in the upper 16 bits above flag bit 1. For example, t
					// = 20 gives 0x140001.
					bkHaveItm[insID][5] |= (t<<16);
				    }
				    if(randRatio(50))		bkHaveItm[insID][5] |= 2;
				}
			    } else {		/* 防具系 */
				if(m==4) {
				    // 0x14<<16 puts 20 in the upper half, which is 0x140000.
				    if(randRatio(50))	bkHaveItm[insID][4] |= 0x14<<16;
				    if(randRatio(50))	bkHaveItm[insID][4] |= 0x28;
				} else {
				    if(randRatio(50))	bkHaveItm[insID][5] |= 4;
				    if(randRatio(50))	bkHaveItm[insID][5] |= 2;
				}
			    }
			} else	bkHaveItm[insID][m] = TQuestGoods[slot][m+n];
		    }
		    // An equipment entry ends the reward list, so entries after it are never read.
		    break;
		}
	    }
	    } break;
	case 307: {	/* 道具屋での買い物 */
	    int f_id = slot;
	    // Shop entries 5 and 6 sell item IDs 8 and 9.
	    if(f_id==5)		f_id = 8;
	    else if(f_id==6)	f_id = 9;
	    int price = TItemData[f_id][0];
	    // The buying price is three times the base price in TItemData.
	    price *= 3;
	    if(price>bkMoney)	return false;
	    int insID = findBlankSlot(f_id);
	    if(insID==-1)	return false;
	    if(bkHaveItm[insID][0]!=-1) {
		bkHaveItm[insID][1]++;
	    } else {
		bkHaveItm[insID][0] = f_id;
		// Stackable IDs start at count 1. Items 8 and 9 are then overwritten by TShopGoods rows 5
		// and 6, which are the only six-field rows.
		bkHaveItm[insID][1] = (f_id<8) ? 1 : 0 ;
		if(f_id==8 || f_id==9) {	/* 改造品だったら、データ割りあてる */
		    for(int i=0;i<6;i++) bkHaveItm[insID][i] = TShopGoods[f_id-3][i];
		}
	    }
	    bkMoney -= price;
	    break; }
	}
	return true;
    }

    public int runUnion() {		//return 0:失敗	1:成功	2:実行不可
	int c_id = unionSlot[0];
	// Returns 2 when no target is set or the success ratio is zero.
	if(c_id==-1 || unionRatio<=0)	return 2;
	int before = bkHaveItm[c_id][1];
	
	/* 解析処理 */
	if(randRatio(unionRatio)) {		/* 成功 */
	    bkHaveItm[c_id][1]++;
	    updateItemData(bkHaveItm[c_id]);
	    return 1;
	} else if(before==7) {			/* 失敗＆段階が5に下がるとき */
	    bkHaveItm[c_id][1] = 5;
	    updateItemData(bkHaveItm[c_id]);
	} else if(before<10) {			/* 失敗＆段階がランダムに戻るとき */
	    bkHaveItm[c_id][1] = rand(0,5);
	    updateItemData(bkHaveItm[c_id]);
	} else					/* 失敗＆武器崩壊 */
	    deleteItem(c_id, 308);
	return 0;
    }
    
    public int getItemPrice(int[] n_itm) {
	int price = n_itm[0];
	if(price==6)		return rand(2, 4);	/* 交易遺物 */
	else if(price==7)	return 200000;
	else if(price>=8 && price<=17) {	/* 武器 */
	    price -= 7; 
	} else if(price>=18 && price<=23) {	/* 防具 */
	    price -= 17; 
	} else					return -1;
	// base is 1 to 10 for weapons (ID minus 7) and 1 to 6 for armour (ID minus 17). With ID 10 and
	// count 2, base is 3 and ratio is 3 plus a draw from 2 to 4.
	int ratio = rand(n_itm[1],n_itm[1]<<1);
	ratio += (price);
	ratio = rand(price, price<<1) + rand(ratio, ratio<<2);
	return ratio;
    }

    public void setEvent(int tm, boolean force) {	/* クエストか、イベント発生 trueで強制 */
	menuSelect = 0;
	itmCursor = 0;
	if(isQuestEnable(tm)!=-1 && !force) {
	    subMode = 202;
	    seq = 0;
	} else {
	    switch(tm) {
	    case 0:	/* 商店屋 */
		subMode = 307;
		setFullHPSP();
		break;
	    case 1:	/* 合体屋 */
		initUinon();
		subMode = 308;
		break;
	    case 2:	/* 交易遺物 */
		dropItem(rand(0,23),rand(0,4),309);
		tradePrice = getItemPrice(itemField[tradeSlot]);
		itmCursor = 11;
		subMode = 309;
		break;
	    }
	}
	// Resetting nFrame restarts the ten-frame key delay used by the 200 and 203 screens.
	bkActState = 1;	nFrame = 0;
    }
}
