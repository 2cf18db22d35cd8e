import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BlackKnightCanvas extends FullCanvas implements Runnable
{
	NokiaSound sndPlayer;
	
	int CX, CY, WIDTH, HEIGHT;
	
	int seq, nFrame;
	
	String strTemp;
	
	/** 현재 메인 모드 */
	int mainMode;
	/** 현재 서브 모드 */
	int subMode;
	/** 서브 모드의 세부 모드 */
	int equipMode;
	/** 메뉴 선택 시 인덱스 */
	int menuSelect;
	
	/** 레벨 */
	int bkCurLV;
	/** 현재 경험치 */
	int bkCurEXP;
	/** 최대 경험치 */
	int bkMaxEXP;
	/** 힘 */
	int bkCurSTR;
	/** 민첩 */
	int bkCurDEX;
	/** 현재 포인트 */
	int bkCurPNT;
	/** 현재 소지 금 */
	int bkMoney;
	
	/** 현재 타일 좌표 */
	int bkTileX, bkTileY;
	
	/** 아이템 보관 */
	int[][] bkHaveItm = new int[15][6];
	
	/** 트리거용 */
	int nTrigger;
	/** 퀘스트 ID */
	int nQstID;
	/** 현재 퀘스트 카운트 */
	int nQstCurCnt;
	/** 퀘스트 최대 카운트 */
	int nQstMaxCnt;
	/** 현재 게임 메뉴 내부의 상태 */
	int gmState, gmStateCnt;
	
	/** 아이템 메뉴에서 현재 선택되어 있는 아이템 */
	int itmCursor;
	/** 연금 슬롯 */
	int[] unionSlot = new int[3];
	
	/** 창 테두리 이미지 */
	Image imgEdge;
	/** 창 안쪽 회색 배경 이미지, 옆 테두리 이미지 */
	Image imgGrayBD, imgSideEdge;
	/** 어둡게 만드는 이미지 */
	Image imgAlpha;
	/** 증가를 나타내는 더하기 마크 */
	Image imgPlusMark;
	
	Image[][] imgMon0 = new Image[4][Monster.TActCnt[0]];
	Image[][] imgMon1 = new Image[4][Monster.TActCnt[1]];
	Image[][] imgMon2 = new Image[4][Monster.TActCnt[2]];
	Image[][] imgMon3 = new Image[4][Monster.TActCnt[3]];
	Image[][] imgMon4 = new Image[4][Monster.TActCnt[4]];
	Image[][] imgMon5 = new Image[4][Monster.TActCnt[5]];
	/** 아이템 이미지 */
	Image[] imgItem = new Image[19];
	
	/** 창 종류별 제목 배경색 */
	public static final int[] TTitleBKColor = {0xC0C0C0, 0x800000, 0x0080, 0x4000, 0x8000C0, 0xC04080, 0x808080, 0x0080, 0x808080, 0x808080};
	
	/** UI 창에 표시할 명칭 */
	public static final String[] arStrWindow = {
		"The Monster", "Equip", "Shop", "Union", "Trade", "Status", "Quest", "Dialog", "Demon's Plaza"
	};
	/** 아이템 타입별 이미지 인덱스 */
	public static final byte[] TItmIdxImg = {
		0, 1, 2, 3, 4,
		17,
		13, 14,
		5, 6, 7, 8, 9,
		5, 6, 7, 8, 9,
		10, 11, 12,
		10, 11, 12,
	};
	
	/** 공통 메뉴 창 그리기 */
	public void drawWindow(int nType, Graphics g)
	{
		// Centres a 116 x 132 window: on a screen 128 wide, x is 6.
		drawWindow((WIDTH-116) >> 1, (HEIGHT-132) >> 1, 116, 132, nType, g);
	}
	
	/** 창 그리기 */
	public void drawWindow(int x, int y, int width, int height, int nType, Graphics g)
	{
		int nBottom, nRight;
		DirectGraphics dg;
		
		nBottom = y + height;
		dg = DirectUtils.getDirectGraphics(g);
		
		g.setColor(0);
		g.fillRect(x + 5, y, width - 10, 28);
		g.setColor(0x808080);
		g.drawLine(x + 15, y + 1, x + width - 15, y + 1);
		g.setColor(TTitleBKColor[nType]);
		g.fillRect(x + 5, y + 7, width - 10, 15);
		dg.drawImage(imgEdge, x + 5, y, 20, 0);
		dg.drawImage(imgEdge, x + width - 15, y, 20, DirectGraphics.FLIP_HORIZONTAL);
		nRight = x + width - 8;
		// Gray tiles are laid 10 x 5 px apart, starting below the 27 px title band.
		for(int j = y + 27; j < nBottom; j += 5)
			for(int i = x + 5; i < nRight; i += 10)
				g.drawImage(imgGrayBD, i, j, 20);
		for(int i = y; i < nBottom - 2; i += 12)
		{
			dg.drawImage(imgSideEdge, x, i, 20, 0);
			dg.drawImage(imgSideEdge, x + width - 5, i, 20, DirectGraphics.FLIP_HORIZONTAL);
		}
		dg.drawImage(imgEdge, x + 5, nBottom - 11, 20, DirectGraphics.FLIP_VERTICAL);
		dg.drawImage(imgEdge, x + width - 15, nBottom - 11, 20, DirectGraphics.ROTATE_180);
		g.setColor(0);
		// The outline sits 1 px outside the window on every side.
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
		
		// Types 0 and 6 use text colour 0 and type 8 blinks between 2 and 4 every 3 frames; others
		// use 2.
		drawOfsString(arStrWindow[nType], x + (width >> 1), y+12, (nType == 0 || nType == 6) ? 0 : (nType != 8) ? 2 : (nFrame % 6) < 3 ? 2 : 4, Graphics.TOP|Graphics.HCENTER, g);
	}
	
	/** 투명도가 있는 전체 회색 이미지 */
	public void drawGrayAlpha(Graphics g)
	{
		// Integer division leaves any strip narrower than 16 px at the right or bottom undimmed. A
		// height of 130 gets 8 rows covering 128 px.
		for(int i = 0; i < WIDTH / 16; i++)
			for(int j = 0; j < HEIGHT / 16; j++)
				g.drawImage(imgAlpha, i << 4, j << 4, 20);
	}
	
	/** 게임 메뉴 상태 키 입력 */
	public void keyGameMenu(int key)
	{
		if(key == FullCanvas.KEY_SOFTKEY1)
		{
			if(subMode == 300)
			{
				mainMode = 1;
				subMode = 201;
			}else
			{
				switch(subMode)
				{
					case 105:
						menuSelect = 4;
						break;
					case 106:
						menuSelect = 4;
						break;
					case 301:
						// Soft key 1 first leaves equip modes 301 and 302 and stays on this
						// screen.
						if(equipMode == 301 || equipMode == 302)
						{
							equipMode = -1;
							return;
						}
						menuSelect = 0;
						break;
					// While the completion prompt is up (gmState 304), soft key 1 does nothing
					// here. Otherwise this case falls through to default on purpose.
					case 304:
						if(gmState == 304)
						{
							break;
						}
					default:
						// Puts the cursor back on the entry that opened this screen, since subMode
						// is 301 + entry.
						menuSelect = subMode - 301;
						break;
				}
				// Leaving subMode at 304 keeps the completion prompt open. The switch below still
				// runs with the same key under the updated subMode.
				if(subMode != 304 || gmState != 304)
				{
						subMode = 300;
						gmState = 0;
				}
			}
		}
		switch(subMode)
		{
			case 105:
			case 106:
				if(key == Canvas.FIRE)
				{
					switch(subMode)
					{
						case 105:
							menuSelect = 4;
							break;
						case 106:
							menuSelect = 4;
							break;
					}
					subMode = 300;
					gmState = 0;
				} else
				{
					keyMenu(key);
				}
				break;
			case 300:
				switch(key)
				{
					case Canvas.UP:
						// Wraps over the six entries drawn from arStrMenu[2].
						if(--menuSelect < 0)
							menuSelect = 5;
						break;
					case Canvas.DOWN:
						if(++menuSelect > 5)
							menuSelect = 0;
						break;
					case Canvas.FIRE:
						sndPlayer.playSound(NokiaSound.CLICK, 1);
						nFrame = 0;
						// Menu entry i opens subMode 301 + i. Entry 5 (306) is not a screen: it
						// saves and stays on the menu, keeps the cursor on entry 5 and shows SAVED
						// for 5 drawn frames.
						subMode = menuSelect + 301;
						menuSelect = 0;
						itmCursor = 0;
						switch(subMode)
						{
							case 306:
								save();
								menuSelect = 5;
								subMode = 300;
								gmState = 401;
								gmStateCnt = 5;
								break;
							default:
								gmState = 0;
								break;
						}
						break;
				}
				break;
			case 301:
				keyItem(key);
				break;
			case 302:
				switch(key)
				{
					case Canvas.UP:
						menuSelect = 0;
						break;
					case Canvas.DOWN:
						menuSelect = 1;
						break;
					case Canvas.FIRE:
						// Raising a stat recomputes status and attack speed before the point is
						// spent. With no points left, FIRE returns to the menu on entry 1.
						if(bkCurPNT > 0)
						{
							if(menuSelect == 0)
								bkCurSTR++;
							else
								bkCurDEX++;
							setBkStatus();
							setAttackSpeed();
							bkCurPNT--;
						} else
						{
							menuSelect = subMode - 301;
							subMode = 300;
							gmState = 0;
						}
						break;
				}
				break;
			case 303:
				// Same gate as the colour test in drawGameMenu, so keep the two in step.
				if(key == Canvas.KEY_POUND && nQstID > 12 && bkMoney >= 1000)
				{
					bkMoney -= 1000;
					bkTileX = 38;
					bkTileY = 22;
					initGame();
					initMapData(3);
					setPlay();
					sndPlayer.playSound(NokiaSound.CLICK, 1);
				}
				break;
			case 304:
				if(!isNextKey(key))
					return;
				if(gmState == 304)
				{
					// The low two bits of nQstID give the quest stage: 0 means none, 1 an open
					// hunt, 2 target met and 3 its reward. Stage 3 steps to the next quest's stage
					// 0, so 3 becomes 4 and 7 becomes 8.
					if((nQstID & 3) == 3)	nQstID++;
					
					mainMode = 1;
					subMode = 201;
					setEvent(nTrigger, true);
				}
				else
				{
					menuSelect = subMode - 301;
					subMode = 300;
					gmState = 0;
				}
				break;
			case 305:
				switch(key)
				{
					case Canvas.UP:
						// Wraps over the four options of this submenu.
						if(--menuSelect < 0)
							menuSelect = 3;
						break;
					case Canvas.DOWN:
						if(++menuSelect > 3)
							menuSelect = 0;
						break;
					case Canvas.FIRE:
						switch(menuSelect)
						{
							case 0:
								save();
								mainMode = 0;
								subMode = 104;
								seq = 0;
								// The title menu starts on entry 1 when save data exists,
								// otherwise on 0.
								menuSelect = isExistSaveData() ? 1 : 0;
								break;
							case 1:
								subMode = 105;
								menuSelect = 0;
								break;
							case 2:
								subMode = 106;
								menuSelect = 0;
								break;
							case 3:
								save();
								BlackKnight._this.notifyDestroyed();
								break;
						}
						break;
				}
				break;
		}
	}
	
	/** 게임 메뉴 화면 그리기 */
	public void drawGameMenu(Graphics g)
	{
		// gmState 0 means the backdrop must be repainted. Field, character and dim overlay are
		// drawn once, and -1 lets later frames paint only the menu on top. Any code that sets
		// gmState to 0 forces this repaint.
		if(gmState == 0)
		{
			gmState = -1;
			drawField(g);
			drawChar(g);
			drawGrayAlpha(g);
		}
		int nSX, nSY;
		
		switch(subMode)
		{
			case 105:
				drawMenu(g);
				break;
			case 106:
				drawMenu(g);
				break;
			case 300:
			case 303:
			case 305:
				int nX = 2;
				int nY = 2;
				
				g.setColor(0xF0E0A0);
				g.drawRect(nX, nY, 52, 60);
				g.setColor(0);
				g.fillRect(nX + 1, nY + 1, 51, 59);
				g.setColor(0x804000);
				// Rows are 9 px apart. 305 belongs to entry 4 (36 px) and 303 to entry 2 (18 px);
				// other modes follow menuSelect.
				if(subMode == 305)
					g.fillRect(nX + 3, nY + 3 + 36, 47, 10);
				else if(subMode == 303)
					g.fillRect(nX + 3, nY + 3 + 18, 47, 10);
				else
					g.fillRect(nX + 3, nY + 3 + menuSelect * 9, 47, 10);
				
				for(int i = 0; i < 6; i++)
				{
					drawOfsString(arStrMenu[2][i], nX + 5, nY + 5 + i * 9, 2, Graphics.TOP|Graphics.LEFT, g);
				}
				
				if(subMode == 305)
				{
					int nMX = 30;
					int nMY = 50;
					
					g.setColor(0xF0E0A0);
					g.drawRect(nMX, nMY, 52, 43);
					g.setColor(0);
					g.fillRect(nMX + 1, nMY + 1, 51, 42);
					g.setColor(0x804000);
					g.fillRect(nMX + 3, nMY + 3 + menuSelect * 9, 47, 10);
					for(int i = 0; i < 4; i++)
					{
						drawOfsString(arStrMenu[3][i], nMX + 5, nMY + 5 + i * 9, 2, Graphics.TOP|Graphics.LEFT, g);
					}
				} else if(subMode == 303)
				{
					strTemp = "Devias   1000";
					
					// The box allows 6 px per character plus an 8 px margin, so 13 characters give
					// 86 px.
					int nMX = strTemp.length() * 6 + 8;
					nMX = (WIDTH - nMX) >> 1;
					int nMY = 30;
					
					g.setColor(0);
					g.fillRect(nMX, nMY, strTemp.length() * 6 + 8, 26);
					g.setColor(0xF0E0A0);
					g.drawRect(nMX, nMY, strTemp.length() * 6 + 8, 26);
					drawOfsString("MAP", nMX + 5, nMY + 3, 3, Graphics.TOP|Graphics.LEFT, g);
					drawOfsString("ZEN", nMX + strTemp.length() * 6 + 8 - 5, nMY + 3, 3, Graphics.TOP|Graphics.RIGHT, g);
					drawOfsString(strTemp, nMX + 2 + ((strTemp.length() * 6 + 8) >> 1), nMY + 11, (nQstID > 12 && bkMoney >= 1000) ? 2 : 4, Graphics.TOP|Graphics.HCENTER, g);
					drawOfsString("#:MOVE OK:EXIT", nMX + 2 + ((strTemp.length() * 6 + 8) >> 1), nMY + 18, 2, Graphics.TOP|Graphics.HCENTER, g);
				}
				break;
			case 301:
				{
					drawEquip(g);
					drawEquipETC(g);
					drawUI(g);
				}
				break;
			case 302:
				nX = WIDTH - 71;
				nY = 2;
				drawWindow(nX, nY, 70, 121, 5, g);
				g.setColor(0xA0FF);
				g.fillRect(nX + 5, nY + 30, 60, 7);
				drawOfsString("Point :" + bkCurPNT, nX + 35, nY + 31, 0, Graphics.TOP|Graphics.HCENTER, g);
				drawOfsString(bkCurEXP + "/", nX + 36, nY + 44, 2, Graphics.TOP|Graphics.HCENTER, g);
				drawOfsNumber(bkMaxEXP, nX + 63, nY + 51, 2, Graphics.TOP|Graphics.RIGHT, g);
				g.setColor(0);
				for(nY += 59, nX += 5, nSY = 0; nSY < 3; nSY++)
					g.fillRect(nX, nY + nSY * 16, 60, 7);
				drawOfsString("CAP:" + bkCurLV, nX + 1, nY + 1, 2, Graphics.TOP|Graphics.LEFT, g);
				drawOfsString("SUCMANH:" + bkCurSTR, nX + 1, nY + 17, 2, Graphics.TOP|Graphics.LEFT, g);
				drawOfsString("PHONGTHU:" + bkCurDEX, nX + 1, nY + 33, 2, Graphics.TOP|Graphics.LEFT, g);
				
				if(bkCurPNT > 0)
				{
					// Plus marks sit only on the SUCMANH and PHONGTHU rows, 16 px apart, matching
					// menuSelect 0 and 1.
					for(nSY = 0; nSY < 2; nSY++)
						g.drawImage(imgPlusMark, nX + 52, nY + 15 + nSY*16, 20);
					// Green steps through 0, 35, 70, 105 and 140, so the cursor pulses over 5
					// frames.
					g.setColor(0xFF, (nFrame % 5) * 35, 0);
					g.drawRect(nX + 51, nY + 14 + menuSelect * 16, 9, 9);
				}
				break;
			case 304:
				drawWindow(6, g);
				if((nQstID & 3) == 0)
				{
					drawOfsString("KHONGNHIEMVU", CX, CY, 4, Graphics.TOP|Graphics.HCENTER, g);
					return;
				} else if((nQstID & 3) == 2)
				{
					drawOfsString("HOANTHANH", CX, CY, 2, Graphics.TOP|Graphics.HCENTER, g);
					
					if(gmState == 304)
					{
						// The full-bag warning shows only when none of the 12 bag slots is empty
						// (-1).
						for(int i = 0; i < 12; i++)
							if(bkHaveItm[i][0] == -1)
								return;
						drawOfsString("RONG", CX, CY + 7, 4, Graphics.TOP|Graphics.HCENTER, g);
						drawOfsString("Item Slot first", CX, CY + 7 + 7, 4, Graphics.TOP|Graphics.HCENTER, g);
					}
					return;
				} else
				{
					int nMonId = 0;
					strTemp = "";
					nSX = CX - 35;
					nSY = CY - 10;
					switch(nQstID)
					{
						case 1:
							nMonId = 0;
							drawPlaceName(CX, CY - 32, 0, g);
							strTemp = "Spider";
							break;
						case 3:
							g.drawImage(imgItem[0], nSX, nSY, 20);
							drawOfsString("x 10", nSX + 13, nSY, 2, Graphics.TOP|Graphics.LEFT, g);
							g.drawImage(imgPlusMark, nSX, nSY + 15, 20);
							drawOfsString("+ 5 pt", nSX + 13, nSY + 15, 2, Graphics.TOP|Graphics.LEFT, g);
							break;
						case 5:
							nMonId = 6;
							drawPlaceName(CX, CY - 32, 1, g);
							strTemp = "Buzzy dragon";
							break;
						case 7:
							g.drawImage(imgItem[6], nSX, nSY, 0);
							drawOfsString("+Spin Attack", nSX + 13, nSY, 2, Graphics.TOP|Graphics.LEFT, g);
							drawOfsString("+Options", nSX + 13, nSY + 15, 2, Graphics.TOP|Graphics.LEFT, g);
							break;
						case 9:
							nMonId = 10;
							drawPlaceName(CX, CY - 32, 2, g);
							strTemp = "Magic Book";
							break;
						case 11:
							g.drawImage(imgItem[13], nSX, nSY, 20);
							drawOfsString("x 3", nSX + 13, nSY, 2, Graphics.TOP|Graphics.LEFT, g);
							g.drawImage(imgItem[14], nSX, nSY + 15, 20);
							drawOfsString("x 2", nSX + 13, nSY + 15, 2, Graphics.TOP|Graphics.LEFT, g);
							g.drawImage(imgPlusMark, nSX, nSY + 30, 20);
							drawOfsString("+ 5 pt", nSX + 13, nSY + 30, 2, Graphics.TOP|Graphics.LEFT, g);
							break;
						case 13:
							nMonId = 14;
							drawPlaceName(CX, CY - 32, 3, g);
							strTemp = "Ice Heart";
							break;
						case 15:
							g.drawImage(imgItem[12], nSX, nSY, 0);
							drawOfsString("+Options", nSX + 13, nSY, 2, Graphics.TOP|Graphics.LEFT, g);
							break;
						case 17:
							nMonId = 18;
							drawPlaceName(CX, CY - 32, 4, g);
							strTemp = "Young IceQueen";
							break;
						case 19:
							g.drawImage(imgItem[8], nSX, nSY, 0);
							drawOfsString("+Options", nSX + 13, nSY, 2, Graphics.TOP|Graphics.LEFT, g);
							g.drawImage(imgItem[1], nSX, nSY + 15, 0);
							drawOfsString("x 10", nSX + 13, nSY + 15, 2, Graphics.TOP|Graphics.LEFT, g);
							break;
						case 21:
							nMonId = 23;
							drawPlaceName(CX, CY - 32, 5, g);
							strTemp = "IceQueen";
							break;
						case 23:
							g.drawImage(imgItem[7], nSX, nSY, 0);
							drawOfsString("+Fire Attack", nSX + 13, nSY, 2, Graphics.TOP|Graphics.LEFT, g);
							drawOfsString("+Options", nSX + 13, nSY + 15, 2, Graphics.TOP|Graphics.LEFT, g);
							g.drawImage(imgPlusMark, nSX, nSY + 30, 20);
							drawOfsString("+ 10 pt", nSX + 13, nSY + 30, 2, Graphics.TOP|Graphics.LEFT, g);
							break;
						default:
							return;
					}
					if(strTemp.length() != 0)
					{
						drawOfsString(strTemp, CX, CY, 2, Graphics.TOP|Graphics.HCENTER, g);
						drawOfsString(nQstCurCnt + "/" + nQstMaxCnt, CX + 22, CY + 32, 2, Graphics.TOP|Graphics.HCENTER, g);
						drawMonsterType(nMonId, CX - 28, CY + 35, g);
					} else
					{
						drawOfsString("Quest Result", CX, CY - 25, 2, Graphics.TOP|Graphics.HCENTER, g);
					}
				}
				break;
		}
		if(gmState == 401)
		{
			g.setColor(0);
			g.fillRect(CX - 16, CY - 5, 31, 7);
			drawOfsString("SAVED", CX - 15, CY - 4, 2, Graphics.TOP|Graphics.LEFT, g);
			gmStateCnt--;
			if(gmStateCnt <= 0)
			{
				// Going back to 0 repaints the backdrop, which erases the SAVED box.
				gmState = 0;
			}
		}
	}
	
	/** 몬스터 종류의 첫 프레임과 게이지 색 그리기 */
	public void drawMonsterType(int monId, int nX, int nY, Graphics G)
	{
		int nW, nH;
		
		// TType holds two entries per monster, the image set and then the action row: monId 6
		// reads entries 12 and 13. The action row must be below 4, the row count of the imgMon
		// arrays.
		nW = Monster.TImgData[Monster.TType[monId << 1]][1];
		nH = Monster.TImgData[Monster.TType[monId << 1]][2];
		int nIdx = Monster.TType[monId << 1];
		int nAct = Monster.TType[(monId << 1) + 1];
		switch(nIdx)
		{
			case 0:
				// Anchor 3 is HCENTER|VCENTER, so the sprite is centred on nX, nY.
				G.drawImage(imgMon0[nAct][0], nX, nY, 3);
				break;
			case 1:
				G.drawImage(imgMon1[nAct][0], nX, nY, 3);
				break;
			case 2:
				G.drawImage(imgMon2[nAct][0], nX, nY, 3);
				break;
			case 3:
				G.drawImage(imgMon3[nAct][0], nX, nY, 3);
				break;
			case 4:
				G.drawImage(imgMon4[nAct][0], nX, nY, 3);
				break;
			case 5:
				G.drawImage(imgMon5[nAct][0], nX, nY, 3);
				break;
		}
		
		// Three consecutive monster ids share one gauge colour, and the four colours repeat: monId
		// 14 gives 4 % 4 = 0.
		G.setColor(Monster.TGuageColor[(monId / 3) % 4]);
		G.fillRect(nX - 5, nY + (nH >> 1) + 2, 10, 2);
	}
	
	/** 장비 그리기 */
	public void drawEquip(Graphics g)
	{
		int nX = WIDTH - 61;
		int nY = 2;
		
		drawWindow(nX, nY, 60, 121, 1, g);
		nY += 56;
		drawSlotMatrix(nX + 6, nY, 0, g);
		nY -= 25;
		nX += 7;
		drawSunkenRect(nX, nY, 12, 16, g);
		nX += 17;
		drawSunkenRect(nX, nY, 12, 16, g);
		nX += 17;
		drawSunkenRect(nX, nY, 12, 16, g);
		nX -= 34;
		nY += 68;
		drawSunkenRect(nX, nY, 45, 11, g);
		drawOfsString("ZEN", nX+2, nY - 7, 2, Graphics.TOP|Graphics.LEFT, g);
		
		// Rows 12 and 13 are read with no -1 check, so they must always hold a valid item type.
		byte idx = TItmIdxImg[bkHaveItm[12][0]];
		g.drawImage(imgItem[idx], WIDTH - 53, 36, 0);
		idx = TItmIdxImg[bkHaveItm[13][0]];
		g.drawImage(imgItem[idx], WIDTH - 36, 36, 0);
		// Type 5 maps to image 17 in TItmIdxImg.
		if(bkHaveItm[14][0] == 5)
			g.drawImage(imgItem[17], WIDTH - 19, 36, 0);
		
		int nIdx;
		// Only the 12 bag slots are drawn here; rows 12 to 14 are the equipment drawn above.
		for(int i = 0; i < bkHaveItm.length - 3; i++)
		{
			nIdx = bkHaveItm[i][0];
			// && binds tighter than ||. In union mode 308 a bag slot is hidden if its index is
			// unionSlot[0], or if it holds type 6 or 7 and its second field equals unionSlot[1] or
			// unionSlot[2] (the type minus 5).
			if(subMode == 308 && (unionSlot[0] == i || 
				(nIdx == 6 || nIdx == 7) && unionSlot[nIdx - 5] == bkHaveItm[i][1]))
				continue;
			if(nIdx != -1)
				g.drawImage(imgItem[TItmIdxImg[nIdx]], WIDTH - 55 + SlotX(i), 58 + SlotY(i), 0);
		}
		
		drawOfsNumber(bkMoney, WIDTH - 10, nY + 3, 2, Graphics.TOP|Graphics.RIGHT, g);
	}

}
