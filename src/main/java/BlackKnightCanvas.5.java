import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BlackKnightCanvas extends FullCanvas implements Runnable
{
	NokiaSound sndPlayer = null;

	// 화면 설정값
	int CX;
	int WIDTH;
	int HEIGHT;

	int nFrame;

	// 옵션값
	int [] option = new int[4];
	int mainMode;
	int subMode;

	// 검은기사의 캐릭터 정보
	int bkCurEXP;
	int bkMaxEXP;
	int bkCurHP;
	int bkMaxHP;
	int bkCurSP;
	int bkMaxSP;
	int bkCurDEF;
	int bkMinATK;
	int bkMaxATK;

	// 공격 타입, 마법 시전 위치
	int bkAtkType;
	int bkFireX;
	int bkFireY;
	int attackPosX, attackPosY;
	int attackRange;

	// 필드 위치, 화면 위치, 애니메이션 관련
	int bkTileX;
	int bkTileY;
	int bkMapX;
	int bkMapY;
	int bkActState;  // 액션상태 1=4방향보행 2=대쉬 3=공격 5=사망
	int bkActCnt;
	int bkDir;
	int bkCurColor;
	int effectDamage = 0;

	// 소지 아이템 [15][6] : [0]=아이템코드 [1]=수량
	int [][]bkHaveItm = new int [15][6];

	// 퀵슬롯 체력/마력 포션의 소지 아이템 인덱스 (음수면 없음)
	int[] bkItmHP = new int [2];
	int[] bkItmSP = new int [2];

	// 현재 스테이지
	int nCurStage;

	// 맵 정보
	int nMapPosSX;
	int nMapPosSY;

	// 몬스터 객체
	Monster[] mons;

	// ============ 이미지 데이터 ============
	Image imgDragonHead;
	Image imgHeartMark;
	Image[][] imgChar = new Image[3][13];
	Image [] imgSword = new Image [6];
	Image[] imgWitchWP = new Image[3];
	Image[] imgItem = new Image [19];
	Image[] imgSwordEffect = new Image [5];

	public boolean attackHandler()
	{
		boolean attackResult = false;
		attackPosX = attackPosY = 0;

		if (bkAtkType == 10) { 
			attackRange = 1056; 
			attackPosX = bkMapX;
			attackPosY = bkMapY-15; 
		} 
		else if (bkAtkType == 11) { 
			attackRange = 288; 
			// bkFireX/bkFireY are screen positions left by the last drawChar, so adding the map
			// scroll turns them back into map coordinates.
			attackPosX = bkFireX + nMapPosSX;
			attackPosY = bkFireY + nMapPosSY;
		} 
		else {					
			attackRange = 180;
			if (bkAtkType == 2) { 
				// The dash attack reaches further out as the action advances. Example: bkActCnt 3
				// moves the point 20 px across and 10 px along.
				attackPosX = ((bkActCnt-1)*10);
				attackPosY = ((bkActCnt-1)*5); 
				attackRange = 288;
			}
			switch (bkDir) {
				case 1:
					attackPosX = bkMapX -6 - attackPosX;
					attackPosY = bkMapY -6 - attackPosY;
					break;
				case 16:
					attackPosX = bkMapX + 6 + attackPosX;
					attackPosY = bkMapY + 12 + attackPosY;
					break;
				case 2:
					attackPosX = bkMapX + 6 + attackPosX;
					attackPosY = bkMapY -12 - attackPosY;
					break;
				case 32:
					attackPosX = bkMapX -6 - attackPosX;
					attackPosY = bkMapY +6 + attackPosY;
			}
		}

	 // 몬스터 범위 체크
		for (int i=0; i<25; i++) {
			if (mons[i].isRangeInAttack(attackPosX, attackPosY, attackRange)) {
				switch (bkDir) {
					case 1:
						mons[i].motionX = -5;
						mons[i].motionY = -5;
						break;
					case 16:
						mons[i].motionX = 5;
						mons[i].motionY = 5;
						break;
					case 2:
						mons[i].motionX = 5;
						mons[i].motionY = -5;
						break;
					case 32:
						mons[i].motionX = -5;
						mons[i].motionY = 5;
				}

			 // 공격력 계산
			 // ... 기본값 - 몬스터 디펜스 
				int atkPoint = rand(bkMinATK, bkMaxATK) - Monster.TDEF[mons[i].monLV];
				// When defense meets or beats the roll, the hit still does 1 to 3.
				if (atkPoint <= 0) atkPoint = rand(1, 3); // 공격이 실패할 경우
				
				// 장착 검의 확률 치명타 (플래그 비트를 붙여 전달)
				if ((bkHaveItm[12][5] & 1)!=0 && randRatio(GetU16(bkHaveItm[12][5]))) {
					// The multiplier is x3 for sword codes above 12 and x2 otherwise.
					atkPoint = atkPoint*((bkHaveItm[12][0]>12)?3:2);
					// Bit 21 marks the hit as critical for Monster.setDamage. The doubled motion
					// gives a stronger knockback.
					atkPoint |= 1<<21;
					mons[i].motionX *= 2;
					mons[i].motionY *= 2;
				}
				// 14번 슬롯 아이템: HP를 소모해 공격력 증가, 다 쓰면 같은 종류로 교체
				if (bkHaveItm[14][0] != -1 && bkCurHP > 3) { 
					// +30% with integer division. Example: 20 becomes 26.
					atkPoint += (atkPoint*3/10); 
					setDamage(30, 1);
					bkHaveItm[14][2]--;
					// When the uses run out, the slot is cleared to -1. It is then refilled from
					// the first code-5 item in slots 0..11, and that row is copied before it goes
					// to deleteItem.
					if (bkHaveItm[14][2] == 0) { 
						for (int idx=0;idx<6;idx++){ bkHaveItm[14][idx] = -1; }
						for (int idx=0;idx<12;idx++) {
							if (bkHaveItm[idx][0] == 5) {
								for (int idx2=0;idx2<6;idx2++){ bkHaveItm[14][idx2] = bkHaveItm[idx][idx2]; }
								deleteItem(idx,201);
								break;
							}
						}
					}
				}
				if (bkAtkType == 10 || bkAtkType == 11) {
					// Magic attacks add 150%, so the total is 2.5x. Example: 20 becomes 50.
					atkPoint += (atkPoint*15/10);
				}

				mons[i].setDamage(atkPoint,bkAtkType);
				attackResult = true;
			}
		}
		return attackResult;
	}
	
	public void setDamage(int dmg,int dmgType)
	{
		if (bkActState == 5) return;
		// Spread is ±10% of dmg, minus two-thirds of DEF. Example: dmg 30, DEF 9 gives
		// rand(27,33)-6.
		int damage = rand(dmg-(dmg/10), dmg+(dmg/10)) - (bkCurDEF*2/3);
		if (damage <= 0) damage = rand(1, 3);
		// Type 1 always costs exactly 3 HP, whatever DEF is.
		if(dmgType == 1) damage = 3;
		bkCurHP -= damage;
		if(bkCurHP <= 0) { bkActCnt = 0; bkActState = 5; }
		else {
			// setAttackSpeed runs only on the hit that takes HP from 21 or more to below 21.
			if(bkCurHP < 21 && (bkCurHP+damage)>=21) setAttackSpeed();
		}
		// The low bits hold the number to show, and the part above bit 16 is a frame count (5, or
		// 2 for dmgType 1). drawChar subtracts 1<<16 each frame. Example: damage 12 packs to
		// 0x5000C.
		if(dmgType == 1) effectDamage = 0x20003;
		else effectDamage = 0x50000 | damage;
	}
	
	public void setBlackKnightDie()
	{
		setFullHPSP();
		if(nCurStage == 6){
			subMode = 203;
			nFrame = 0;
		}
		else {
			// The penalty is the whole bkMaxEXP, clamped at 0.
			bkCurEXP -= bkMaxEXP*10/10; if(bkCurEXP < 0) bkCurEXP = 0; //기초경험 페널티 제공
			goHome();
		}
	}
	
	public void goHome()
	{
		bkTileX = bkTileY = 27;
		initGame();
		initMapData(0);
		setPlay();
		sndPlayer.playSound(NokiaSound.EVENT, 1);
	}

	public void drawChar(Graphics g)
	{
		int tx = 0;
		// Directions 2 and 16 use the sprite as drawn. Directions 1 and 32 mirror it.
		int flgReverse = ((bkDir & 0x12)==0)?DirectGraphics.FLIP_HORIZONTAL:0;
		int ty = 0;
		int offsetX = bkMapX-nMapPosSX;
		int offsetY = bkMapY-nMapPosSY;
		int swidth;
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

		switch (bkActState) { 

		case 1: //4방향 보행
			// Walking falls through into the dash code with the count forced to 0, so the tx 4
			// frame is always shown.
			bkActCnt = 0;
		case 2: //대쉬
			ty = (bkDir & 3)==0?0:1;
			switch (bkActCnt % 4) {
				case 0: tx = 4; break;
				case 1: tx = 0; break;
				case 2: tx = 4; break;
				case 3: tx = 8;
			}
			drawImageChar(offsetX, offsetY, ty, tx, flgReverse, g);
			break;

		case 3: //공격 상태

			ty = (bkDir & 3)==0?2:3;

			switch(bkAtkType){

				case 0:	//일반 공격
					tx = (bkActCnt==1) ? 0 : 4;
					break;

				case 1: //검기
					tx = (bkActCnt==1) ? 4 : 0;
					break;

				case 2: //대쉬 공격
					tx = 8;
					if((bkDir & 3)==0) offsetY+=(bkActCnt*4);
					else offsetY-=(bkActCnt*4);
					if((bkDir & 33)!=0) offsetX-=(bkActCnt*8);
					else offsetX+=(bkActCnt*8);
					break;

				case 10: //비검 폭발검기
					tx = 4;
					flgReverse = (flgReverse==0) ? DirectGraphics.FLIP_HORIZONTAL : 0;
					break;

				case 11: //제왕검 범위검기 - 마법
					tx = (bkActCnt<4) ? 0 : 4;
			}
			drawImageChar(offsetX, offsetY, ty, tx, flgReverse, g);
			break;

		case 5:
			//사망
			directGraphics.drawImage(imgChar[bkCurColor][12],offsetX,offsetY,Graphics.VCENTER | Graphics.HCENTER,flgReverse);
			// Death draws only the body: no sword, effect or damage number.
			return;
		}

		//장착 검 종류
		int swordType;
		switch((bkHaveItm[12][0]-8)%5){
			case 1: swordType = 0;
				break;
			case 2: swordType = 1;
				break;
			case 3: swordType = 1;
				break;
			case 4: swordType = 2;
		}
		bkFireX = offsetX;
		bkFireY = offsetY;

		//검 이미지
		swordDraw: {
			int iSpeed = 0;
			switch (bkActState) { 
				case 3:
					if (bkAtkType == 10) {
						// The type-10 sword is drawn only on frame 4.
						if (bkActCnt == 4) iSpeed = 3;
						else break swordDraw;
					} else if (bkAtkType == 11) {
						if (bkActCnt > 1) iSpeed = 3;
						bkFireY += ((bkActCnt%1)==0) ? +1 : -1;
					}
					if (tx == 0) {
						bkFireY -= 19;
						if (bkDir == 2) { 
							bkFireX -= 30; 
							flgReverse = DirectGraphics.FLIP_HORIZONTAL; 
						} else if (bkDir == 1) { 
							bkFireX += 30; 
							flgReverse = 0; 
						}
					} else if(tx == 4) {
						bkFireY += 21;
						if (bkDir == 16) {
							if (bkAtkType == 10) {
								flgReverse = DirectGraphics.FLIP_VERTICAL;
								bkFireX -= 2;
							} else {
								flgReverse = DirectGraphics.ROTATE_180;
								bkFireX -= 26;
							}
						} else if (bkDir == 32) {
							if (bkAtkType == 10) {
								flgReverse = DirectGraphics.ROTATE_180;
								bkFireX += 2;
							} else {
								flgReverse = DirectGraphics.FLIP_VERTICAL;
								bkFireX += 26;
							}
						} else break swordDraw;
					} else if(tx == 8) {
						switch (bkDir) {
							case 1:
								flgReverse = DirectGraphics.FLIP_HORIZONTAL;
								bkFireY -= 6;
								break;
							case 2:
								flgReverse = 0;
								bkFireY -= 6;
								break;
							case 16:
								flgReverse = DirectGraphics.FLIP_VERTICAL;
								bkFireY += 18;
								break;
							case 32:
								flgReverse = DirectGraphics.ROTATE_180;
								bkFireY += 18;
						}
					}
			}
			switch (bkDir) { 
				case 1:  bkFireX -= 13; bkFireY -= 31; break;
				case 2:  bkFireX += 13; bkFireY -= 31; break;
				case 32:   bkFireX -= 16; bkFireY -= 33; break;
				case 16:   bkFireX += 16; bkFireY -= 33; break;
			}
			if (tx == 0) bkFireY += 3;
			else if (tx == 8) bkFireY -= 3;
			directGraphics.drawImage(imgSword[(bkHaveItm[12][0]-8)%5], bkFireX, bkFireY, Graphics.TOP | Graphics.HCENTER, flgReverse);
		}

		//공격 이펙트
		int dist = (bkActCnt-3)*12;
		if (bkActState == 3) {
			if (bkDir == 1) {
				ty = 2;
				bkFireX = offsetX-dist-5;
				bkFireY = offsetY-(dist/3)-24;
			}
			else if(bkDir == 2) {
				ty = 3;
				bkFireX = offsetX+dist-5;
				bkFireY = offsetY-(dist/3)-24;
			}
			else if(bkDir == 16) {
				ty = 0;
				bkFireX = offsetX+dist;
				bkFireY = offsetY+(dist/3);
			}
			else if(bkDir == 32) {
				ty = 1;
				bkFireX = offsetX-dist;
				bkFireY = offsetY+(dist/3);
			}
			switch (bkAtkType) {
				case 0:
				case 1:
					if (bkActCnt==1) ty = -1;
					tx = bkAtkType * 3;
					break;
				case 2:
					ty = -1;
					break;
				case 10:
					if (bkActCnt==1 || bkActCnt == 4) ty = -1;
					else tx = bkActCnt * 3;
					break;
				case 11:
					ty = -1;
			}
		 // 이펙트 이미지 표시
			if (ty != -1) {
				if (tx < 6) {
					swidth = 11;
					// Column tx+2 of the TEffectData row picks the image and transform. Columns tx
					// and tx+1 are the offsets.
					switch (TEffectData[ty][tx+2]) {
						case 0:
							directGraphics.drawImage(imgSwordEffect[0],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, 0);
							break;
						case 90:
							directGraphics.drawImage(imgSwordEffect[1],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, 0);
     						break;
						case DirectGraphics.ROTATE_180:
							directGraphics.drawImage(imgSwordEffect[0],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
    						break;
						case DirectGraphics.FLIP_HORIZONTAL:
							directGraphics.drawImage(imgSwordEffect[0],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    						break;
						case 8282:
							directGraphics.drawImage(imgSwordEffect[1],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
							break;
						case DirectGraphics.FLIP_VERTICAL:
							directGraphics.drawImage(imgSwordEffect[0],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
 	    			}
				} else {
					swidth = 4;
					switch (TEffectData[ty][tx+2]) {
						case 0:
							directGraphics.drawImage(imgSwordEffect[2],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, 0);
							break;
						case 90:
							directGraphics.drawImage(imgSwordEffect[3],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, 0);
							break;
						case DirectGraphics.ROTATE_180:
							directGraphics.drawImage(imgSwordEffect[2],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
							break;
						case DirectGraphics.FLIP_HORIZONTAL:
							directGraphics.drawImage(imgSwordEffect[2],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
							break;
						case 8282:
							directGraphics.drawImage(imgSwordEffect[3],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
     						break;
						case DirectGraphics.FLIP_VERTICAL:
							directGraphics.drawImage(imgSwordEffect[2],offsetX+TEffectData[ty][tx],offsetY+TEffectData[ty][tx+1],Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
     					break;
					} 
				}
			} else if (bkAtkType == 11 && bkActCnt > 3) {
				// offsetX/offsetY hold the effect point here so it can be restored after the side
				// sprites shift bkFireX/bkFireY.
				offsetX = bkFireX;
				offsetY = bkFireY;
				swidth = 9;
				switch(bkActCnt) {
					// Frame 6 falls through into 4 and 5, so its net shift is 10 px up.
					case 6:
						swidth += 3;
						bkFireY += 14;
					case 4:
					case 5:
						bkFireY -= 24;
						
						if (((bkDir & 0x12)!=0 && bkActCnt == 4) || ((bkDir & 0x12)==0 && bkActCnt == 5) ) {
							tx= 0;
							bkFireX -= 29;
						} else {
							tx= DirectGraphics.FLIP_HORIZONTAL;
							bkFireX += 2;
						}
						if (tx==0) directGraphics.drawImage(imgWitchWP[0], bkFireX, bkFireY, Graphics.TOP | Graphics.LEFT, 0);
						else       directGraphics.drawImage(imgWitchWP[0], bkFireX, bkFireY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
				}
				bkFireX = offsetX;
				bkFireY = offsetY;
				if ((bkActCnt & 1) == 0) directGraphics.drawImage(imgWitchWP[2], bkFireX, bkFireY, Graphics.BOTTOM | Graphics.HCENTER, 0);
				else 				     directGraphics.drawImage(imgWitchWP[2], bkFireX, bkFireY, Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
			}
		} //공격이펙트

		if (effectDamage != 0) { //데미지 숫자 이펙트
			int nWait = 0;
			int nScale = 0;
			effectDamage -= (1 << 16);
			tx = GetU16(effectDamage);
			if (tx == 0) effectDamage = 0;
			else {
				ty = GetD16(effectDamage);
				tx = tx>>16;
				// A zero low part draws nothing.
				if(ty != 0) drawOfsNumber(ty, offsetX, offsetY-32+(tx<<1), 4, Graphics.TOP | Graphics.HCENTER, g);
			}
		}
	}

	//화면 하단 상태 UI 출력
	public void drawUI(Graphics g)
	{
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

		int BX = 3;
		int BY = 4;

		//표시할 체력/마력 값 (음수는 0으로)
		int nowHP = bkCurHP;
		int nowSP = bkCurSP;
		int maxHP = bkMaxHP;
		int maxSP = bkMaxSP;
		// Mode 105 shows fixed 80/30 values and empty potion frames.
		if (subMode != 105) {
			nowHP = bkCurHP; nowSP = bkCurSP;
			maxHP = bkMaxHP; maxSP = bkMaxSP;
			if(nowHP < 0) nowHP =0;
			if(nowSP < 0) nowSP =0;
		} else { 
			nowHP = maxHP = 80;
			nowSP = maxSP = 30;
		}

		int hpWidth, spWidth, y2;
		if(option[1] == 0) {
		//좌하단방식 (도트형)
			g.setColor(0x0); 
			g.fillRect(0,HEIGHT-19,WIDTH,19);
			g.drawImage(imgDragonHead,0,HEIGHT-32,Graphics.TOP | Graphics.LEFT);
			directGraphics.drawImage(imgDragonHead,WIDTH,HEIGHT-32,Graphics.TOP | Graphics.RIGHT,DirectGraphics.FLIP_HORIZONTAL);
   			
			//[체력] 숫자(왼)
			drawOfsNumber(nowHP,BX+26, HEIGHT-BY-6, 2, Graphics.TOP | Graphics.RIGHT, g);		
			//[마력] 숫자(오)
			drawOfsNumber(nowSP,WIDTH-BX-24, HEIGHT-BY-6, 2, Graphics.TOP | Graphics.LEFT, g);

			//[체력] 게이지(왼) - 붉은색
			hpWidth = (16*nowHP)/maxHP;
			// The gauge is 16 px tall at full. Example: 40/80 gives 8 px. maxHP must not be 0.
			g.setColor(0xC00000); g.fillRect(BX+26,HEIGHT-hpWidth,15,hpWidth);
			drawOfsImage(imgHeartMark,BX+25,HEIGHT-16,0,0,17,16,g);
			//[마력] 게이지(오) - 파란색
			spWidth = (16*nowSP)/maxSP;
			g.setColor(0xC0); g.fillRect(WIDTH-43,HEIGHT-spWidth,15,spWidth);
			drawOfsImage(imgHeartMark,WIDTH-44,HEIGHT-16,17 ,0,17,16,g);

			y2 = HEIGHT-18;

		} else {
		//하단 막대그래프 방식
			g.setColor(0x0); 
			g.fillRect(0,HEIGHT-9-2,WIDTH,9+2);
			//[체력] (왼) - 붉은색
			if (nowHP > 0) {
				// Each bar reaches at most CX-3 px from its screen edge.
				hpWidth = nowHP * (CX-3) / maxHP;
				// The HP bar turns white while bit 16 of the count is set, so during the 5-frame
				// count it blinks at counts 5, 3 and 1.
				if ((effectDamage&(1<<16))!=0) g.setColor(0xFFFFFF);
				else                           g.setColor(0xC00000);
				if(hpWidth >0) g.fillRect(1, HEIGHT-4-1, hpWidth, 2);
				drawOfsNumber(nowHP,BX+26, HEIGHT-9-2, 2, Graphics.TOP | Graphics.RIGHT, g);		
			}
			drawOfsString("HP",BX-1, HEIGHT-BY-5-1, 2, Graphics.TOP | Graphics.LEFT, g);
			//[마력] (오) - 파란색
			if (nowSP > 0) {
				spWidth = nowSP * (CX-3) / maxSP;
				g.setColor(0xC0);
				if(spWidth >0) g.fillRect(WIDTH-spWidth-1, HEIGHT-4-1, spWidth, 2);
				drawOfsNumber(nowSP,WIDTH-BX-14, HEIGHT-9-2, 2, Graphics.TOP | Graphics.RIGHT, g);
			}
			drawOfsString("SP",WIDTH-BX-11, HEIGHT-BY-5-1, 2, Graphics.TOP | Graphics.LEFT, g);

			y2 = HEIGHT-9;
		}

		g.setColor(0x808080);
		g.fillRect(BX+35,y2,WIDTH-(BX+35)*2,2);

		if (mainMode == 1 && bkCurEXP > 0) {
			g.setColor(0xFFE000);
			// bkMaxEXP must not be 0.
			hpWidth = (bkCurEXP * (WIDTH-(BX+35)*2)) / bkMaxEXP;
			if(hpWidth>0)g.fillRect(BX+35,y2,hpWidth,2);
		}

		int[][] pAry = { null, null };
		int startX, startY;
		if (option[1] == 0) {//도트형
			startX = CX-20;
			startY = HEIGHT-14;
		} else {	//테스트형
			startX = BX;
			startY = BY;
		}
		if (subMode != 105) {
			//퀵슬롯에 표시할 포션 선택
			if (bkItmHP[0] >= 0) pAry[0] = bkHaveItm[bkItmHP[0]];
			else if (bkItmHP[1] >= 0) pAry[0] = bkHaveItm[bkItmHP[1]];
			if (bkItmSP[0] >= 0) pAry[1] = bkHaveItm[bkItmSP[0]];
			else if (bkItmSP[1] >= 0) pAry[1] = bkHaveItm[bkItmSP[1]];
		}

		for (int i=0; i< 2; i++) {
			if (subMode != 105 && pAry[i] == null) continue;
			int px = startX + 21 * i;
			// The item code indexes imgItem, so it must be below 19.
			if (subMode != 105) g.drawImage(imgItem[pAry[i][0]], px+0, startY+1, 0);
			g.setColor(0x808080); g.drawRect(px-1, startY, 11, 11);//포션 표시
			g.drawRect(px+7, startY-2, 12, 8);//수량 표시
			g.setColor(0x202020); g.fillRect(px+8, startY-1, 11, 7);//수량 표시
			if (subMode != 105) {
				// pAry holds the inventory rows themselves, so this clamp writes 99 back into
				// bkHaveItm.
				if (pAry[i][1] > 99) pAry[i][1] = 99;
				drawOfsNumber(pAry[i][1],px+20, startY, 2, Graphics.TOP | Graphics.RIGHT, g);//수량 숫자
			}
		}
	}
}
