import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map coordinates are pixels at 10 per tile, so the 60x60 tile map spans 0..599 and pCurMap holds
 * 60*60 = 3600 bytes indexed y*60+x.
 */
public class BlackKnightCanvas extends FullCanvas implements Runnable
{
	/**
	 * One row per NPC. Columns 0 and 1 are the map position and column 4 is the width used to
	 * centre the quest mark. The row index matches the kingdom number returned by isQuestEnable.
	 */
	public final static int[][] TNPCImgData =
		{{290, 180, 0, 0, 30, 39},
		{350, 250, 0, 41, 39, 40},
		{180, 220, 41, 0, 40, 60}
	};
	
	/**
	 * Indexed by item type, so types 0..23 are valid here; type 50 is money and is drawn
	 * separately. ISum maps toolLv 0..23 to a row of ISum2.
	 */
	public final static byte[] TItmIdxImg = 
		{0, 1, 2, 3, 4, 17, 13, 14, 5, 6, 7, 8, 9, 5, 6, 7, 8, 9, 10, 11, 12, 10, 11, 12}, 
		ISum = {0, 0, 0,
			1, 1, 1,
			0, 0, 0, 0, 0, 1, 1,
			1, 1, 2, 2, 2,
			2, 2, 2, 2, 2, 2};
	public final static byte[][] ISum2 = {{50, 50, 50, 50, 100}, {30, 57, 50, 50, 100}, {20, 38, 50, 50, 100}};
	public final static int[][] TBarrier = {{433, 166}, {463, 181}, {173, 359}, {143, 344},
									 		{488, 328}, {458, 343}, {139, 189}, {169, 174}};

	NokiaSound sndPlayer;

	int WIDTH, HEIGHT, nFrame;

	int subMode;

	int bkCurHP, bkCurSP, bkCurDEX, bkMaxAtkDly, bkCurAtkDly;
	boolean bkAtkContinue;
	int bkAtkType, bkTileX, bkTileY, bkMapX, bkMapY, bkActState, bkActCnt, bkDir;
	int[][] bkHaveItm = new int[15][6];
	int[] bkItmSP = new int[2];

	int nCurStage;
	byte[] pCurMap = new byte[3600];

	int nMaxTileCntW, nMaxTileCntH, nTilePosSX, nTilePosSY, nMapPosSX, nMapPosSY, nMapOfstX, nMapOfstY;
	int nTilePosMaxX, nTilePosMaxY, nDrawYGap;
	int nTrigger, nQstID, gmState;
	boolean bDMOpen;

	int nCurPortalIdx;

	int itemX, itemY;
	/**
	 * Five dropped-item slots. Field 0 is the type (-1 means empty), field 1 the quality or money
	 * amount, fields 4 and 5 option bits, and fields 6 and 7 the map position.
	 */
	int[][] itemField = new int[5][8];
	int tradeSlot;

	Image[] imgQstMark = new Image[2];
	Image[][] imgMap = new Image[2][29];
	Image[] imgPortal = new Image[3], imgNPC = new Image[3];
	Image imgBarrier;
	Image[] imgItem = new Image[19];
	Image imgMoney;

	public void dropItem( int toolLv , int monIdx, int nMapIdx ) {
		int i, j, tmp, kind, grade;

		// take a free slot, otherwise overwrite the one after the last used
		tmp = tradeSlot;
		tradeSlot = -1;
		
		for( i = 0; i < 5; i++ ) {
			if( itemField[i][0] == -1 ) {
				tradeSlot = i;
				break;
			}
		}

		// With every slot taken, the slot after the previously used one is overwritten, cycling
		// 0..4.
		if( tradeSlot == -1 ) tradeSlot = ( tmp + 1 ) % 5;

		// Only fields 0..6 are cleared; the position in field 7 is always rewritten below on every
		// path that keeps the drop.
		for( i = 0; i < 7; i++ ) itemField[tradeSlot][i] = -1;

		if( monIdx == 6 ) monIdx = rand( 0, 5 );

		// Map 309 always takes the item branch instead of money.
		if( randRatio( 4 + toolLv ) || nMapIdx == 309 ) {
			if( randRatio( 55 ) ) {
				itemField[tradeSlot][1] = 0;
				itemField[tradeSlot][4] = 0;
				itemField[tradeSlot][5] = 0;
				
				kind = rand( 0, 99 );
				for( i = 0; i < 4; i++ ) {
					// Each table row holds up to four (threshold, type) pairs, and the first
					// threshold above the roll wins. If none is above it, field 0 stays -1 and
					// nothing is drawn.
					if( kind < TMapDropItemRatio[monIdx][i * 2] ) {
						itemField[tradeSlot][0] = TMapDropItemRatio[monIdx][i * 2 + 1];
						grade = 0;
						if( randRatio( toolLv + 1 ) ) grade = 1;

						// map 309 starts at a better quality
						tmp = 0;
						if( nMapIdx == 309 ) tmp = 4;
						
						// Each of the five chances in the ISum2 row is tried in turn, and the
						// first success sets the quality. For example, toolLv 0 uses
						// {50,50,50,50,100}, so quality 0 comes up half the time; on map 309 the
						// results are shifted to 4..8.
						for( j = 0; j < 5; j++ ) {
							if( randRatio( ISum2[ISum[toolLv]][j] ) ) {
								itemField[tradeSlot][1] = tmp;
								break;
							}
							tmp++;
						}

						// Option bits go into field 4 first; tmp++ moves on to field 5.
						tmp = 4;

						if( i % 2 == 0 ) {
							if( grade == 1 ) itemField[tradeSlot][0] += 5;
							updateItemData( itemField[tradeSlot] );
							if( randRatio( grade == 1 ? 100 : 30 ) ) {
								itemField[tradeSlot][tmp] |= randRatio( 50 ) ? 1 : 2;
							}
							if( randRatio( grade == 1 ? 60 : 50 ) ) {
								kind = rand( 0, 99 );
								if( kind < 50 ) itemField[tradeSlot][tmp] |= 0x80000;
								else if( kind < 85 ) itemField[tradeSlot][tmp] |= 0xC0000;
								else itemField[tradeSlot][tmp] |= 0x100000;
							}

							tmp++;
							if( randRatio( 50 ) ) {
								kind = rand( 0, 99 );
								itemField[tradeSlot][tmp] |= 0x1;
	
								if( kind < 50 ) itemField[tradeSlot][tmp] |= 0xF0000;
								else if( kind < 85 ) itemField[tradeSlot][tmp] |= 0x140000;
								else itemField[tradeSlot][tmp] |= 0x1E0000;
							}
						}
						else {
							if( grade == 1 ) itemField[tradeSlot][0] += 3;
							updateItemData( itemField[tradeSlot] );
							if( randRatio( 50 ) ) {
								kind = rand( 0, 99 );
								if( kind < 50 ) itemField[tradeSlot][tmp] |= 0x140000;
								else if( kind < 85 ) itemField[tradeSlot][tmp] |= 0x280000;
								else itemField[tradeSlot][tmp] |= 0x3C0000;
							}

							if( randRatio( 50 ) ) {
								kind = rand( 0, 99 );
								if( kind < 50 ) itemField[tradeSlot][tmp] |= 0x14;
								else if( kind < 85 ) itemField[tradeSlot][tmp] |= 0x28;
								else itemField[tradeSlot][tmp] |= 0x3C;
							}

							tmp++;
							if( randRatio( grade == 1 ? 60 : 40 ) ) {
								kind = rand( 0, 99 );
								if( kind < 50 ) itemField[tradeSlot][tmp] |= 0x80000;
								else if( kind < 85 ) itemField[tradeSlot][tmp] |= 0xC0000;
								else itemField[tradeSlot][tmp] |= 0x100000;
							}

							if( grade == 1 ) itemField[tradeSlot][tmp] |= 0x4;
						}

						// This lands in field 5, the last field that tmp reached in either branch.
						if( randRatio( 10 ) ) itemField[tradeSlot][tmp] |= 0x2;

						if( nMapIdx == 201 ) sndPlayer.playSound( NokiaSound.DO, 2 );

						break;
					}
				}
			}
			else if( randRatio( 40 ) ) {
				if( randRatio( 70 ) ) kind = 6;
				else kind = 7;

				itemField[tradeSlot][0] = kind;

				if( nMapIdx == 201 ) sndPlayer.playSound( NokiaSound.STONE, 2 );
				itemField[tradeSlot][1] = 1;
			}
			else {
				if( nQstID > 7 && randRatio( 50 ) && nMapIdx == 201 ) {
					itemField[tradeSlot][0] = 5;
					itemField[tradeSlot][2] = 0xFF;
					itemField[tradeSlot][1] = 1;
				}
				else return;
			}
		}
		else {
			if( nCurStage == 6 ) return;
			itemField[tradeSlot][0] = 50;
			// For example, toolLv 2 gives tmp = 9 and an amount from 9 to 27.
			tmp = ( toolLv + 1 ) * ( toolLv + 1 );
			itemField[tradeSlot][1] = rand( tmp, tmp * 3 );
		}

		itemField[tradeSlot][6] = itemX;
		itemField[tradeSlot][7] = itemY;
	}

	public boolean isAvailableTile( int x, int y ) {
		int tIdx, tile;

		if( nCurStage == 6 ) {
			if( y >= 13 && y <= 39 ) {
				// Stage 6 is a diamond. Rows 13..25 widen by two tiles per side from x 29..32 (at
				// y=25 this is 5..56), row 26 spans 3..56, and rows 27..39 narrow from 5..54.
				if( y > 12 && y < 26 ) {
					tIdx = ( y - 13 ) << 1;
					
					if( x < 29 - tIdx || x > 32 + tIdx ) return false;
				}
				else if( y == 26 ) {
					if( x < 3 || x > 56 ) return false;
				}
				else if( y < 40 && y > 26 ) {
					tIdx = ( y - 27 ) << 1;
					
					if( x < 5 + tIdx || x > 54 - tIdx ) return false;
				}
			}
			else {
				return false;
			}
		}
		else {
			tile = pCurMap[y * 60 + x];
			// Tiles 60..125 are mirrored copies and are tested as their base tile.
			if( tile < 126 && tile >= 60 ) tile -= 60;
		
			if( nCurStage < 3 ) {
				switch( tile ) {
					case 10:
					case 11:
					case 12:
	                case 14:
	                case 15:
					case 126: return false;
				}
			}
			else {
				// For stage 3 and later, tiles 126 and 127 fall outside these ranges and are
				// walkable.
				if( tile >= 10 && tile <= 16 ) return false;
				if( tile >= 22 && tile <= 28 ) return false;
			}
		}

		return true;
	}

	public void drawField( Graphics g ) {
		DirectGraphics dg = DirectUtils.getDirectGraphics( g );
		int tIdx, sx, sy, x, y, y2, tile;
		int nMapState;

		nTilePosSX = bkTileX - nMapOfstX;
		nTilePosSY = bkTileY - nMapOfstY;

		if( nTilePosSX < 0 ) nTilePosSX = 0;
		else if( nTilePosSX > nTilePosMaxX ) nTilePosSX = nTilePosMaxX;
		
		// nDrawYGap is kept between the clamps so the half-tile vertical offset set in actionChar
		// survives.
		if( nTilePosSY < 0 ) nTilePosSY = nDrawYGap = 0;
		else if( nTilePosSY >= nTilePosMaxY ) {
			nDrawYGap = 0;
			nTilePosSY = nTilePosMaxY;
		}
		
		x = 0;
		y = nDrawYGap;
		y2 = nCurStage < 3 ? 0 : 1;
		
		nMapPosSX = nTilePosSX * 10;
		nMapPosSY = nTilePosSY * 10 - nDrawYGap;
		for( sy = 0; sy < nMaxTileCntH; sy++ ) {
			tIdx = ( nTilePosSY + sy ) * 60 + nTilePosSX;
			
			for( sx = 0; sx < nMaxTileCntW; sx++ ) {
				tile = pCurMap[tIdx + sx];

				if( tile == 127 ) {
					// Tile 127 alternates by column between tile 18 and its mirror (78). Tile 126
					// alternates between 20 and 23.
					tile = 18 + ( sx % 2 == 0 ? 0 : 60 );
				}
				else if( tile == 126 ) {
					tile = 20 + ( sx % 2 == 0 ? 0 : 3 );
				}
				
				// tiles from 60 up are the mirrored ones
				if( tile >= 60 ) {
					tile -= 60;

					dg.drawImage( imgMap[y2][tile], x, y, 20, DirectGraphics.FLIP_HORIZONTAL );
				}
				else {
					g.drawImage( imgMap[y2][tile], x, y, 20 );
				}

				x += 10;
			}
			 
			x = 0;
			y += 10;
		}

		tIdx = -1;

		if( nCurStage == 0 ) {
			for( sy = 0; sy < 3; sy++ ) {
				if( ( tIdx = isQuestEnable( sy ) ) != -1 ) {
					if( subMode == 201 ) {
						sx = nFrame % 2;
					}
					else {
						sx = 0;
					}

					g.drawImage( imgQstMark[sx], TNPCImgData[tIdx][0] - nMapPosSX + ( TNPCImgData[tIdx][4] >> 1 ),
											 	 TNPCImgData[tIdx][1] - nMapPosSY - 10, 20 );
					// Only one quest mark is shown, for the first kingdom that has one.
					break;
				}
			}
		}
		
		for( tIdx = 0; tIdx < 5; tIdx++ ) {
			switch( itemField[tIdx][0] ) {
				case -1: break;
				case 50:
					g.drawImage( imgMoney, itemField[tIdx][6] - nMapPosSX,
								 itemField[tIdx][7] - nMapPosSY, Graphics.HCENTER | Graphics.BOTTOM );
					break;

				default:
					g.drawImage( imgItem[TItmIdxImg[itemField[tIdx][0]]], itemField[tIdx][6] - nMapPosSX,
								itemField[tIdx][7] - nMapPosSY, 0 );
					break;
			}
		}

		if( nCurStage != 6 ) {
			if( nCurStage == 0 ) {
				for( tIdx = 0; tIdx < 3; tIdx++ ) {
					g.drawImage( imgNPC[tIdx], TNPCImgData[tIdx][0] - nMapPosSX,
											   TNPCImgData[tIdx][1] - nMapPosSY, 20 );
				}
			}
			for( tIdx = 0; tIdx < TPortalData[nCurStage].length; tIdx += 4 ) {
				sx = TPortalData[nCurStage][tIdx] - nMapPosSX;
				sy = TPortalData[nCurStage][tIdx+1] - nMapPosSY;

				// Portals more than 20px off screen are neither drawn nor tested for entry.
				if( sx < -20 || sy < -20 || sx > WIDTH + 20 || sy > HEIGHT + 20 ) continue;

				nMapState = GetU16( TPortalData[nCurStage][tIdx+3] );
				
				switch( nMapState ) {
				case 0:
					g.drawImage( imgPortal[2], sx, sy, 3 );
					break;
				default:
					if( nMapState == 1 ) {
						g.setColor( 0x00FF );
					}
					else if( bDMOpen ) {
						g.setColor( 0xFF0000 );
					}
					else continue;

					g.fillRect( sx - 4, sy - 12, 8, 20 );
					g.drawImage( imgPortal[nFrame & 0x01], sx, sy, 3 );
				}
				
				sx = getDistance2( bkMapX, bkMapY, TPortalData[nCurStage][tIdx], TPortalData[nCurStage][tIdx+1] + 10 );
				if( sx < 180 ) {
					nCurPortalIdx = tIdx;
					gmState = 102;

					sndPlayer.playSound(NokiaSound.EVENT, 1);
					// Ending the loop here also leaves any later portals undrawn for this frame.
					break;
				}
			}
		}
		else {
			for( tIdx = 0; tIdx < 8; tIdx++ ) {
				// The first four barriers are drawn as is and the last four mirrored; anchor 3
				// centres them.
				if( tIdx / 4 == 0 ) {
					g.drawImage( imgBarrier, TBarrier[tIdx][0] - nMapPosSX,
											 TBarrier[tIdx][1] - nMapPosSY,
					 						 3 );
				}
				else {
					dg.drawImage( imgBarrier, TBarrier[tIdx][0] - nMapPosSX,
											  TBarrier[tIdx][1] - nMapPosSY,
											  3,
											  DirectGraphics.FLIP_HORIZONTAL );
				}
			}
		}
	}

	public int isQuestEnable( int kingdom ) {
		switch( kingdom ) {
			case 0:
				if( nQstID == 0 || nQstID == 2 || nQstID == 16 || nQstID == 18 ) return 0;
				break;
			case 1:
				if( nQstID == 4 || nQstID == 6 || nQstID == 12 || nQstID == 14 ) return 1;
				break;
			case 2:
				if( nQstID == 8 || nQstID == 10 || nQstID == 20 || nQstID == 22 ) return 2;
				break;
		}
		
		return -1;
	}

	public void actionChar( ) {
		int old_x, old_y;
		
		if( bkCurAtkDly < bkMaxAtkDly ) bkCurAtkDly++;
		switch( bkActState ) {
			case 1: bkActCnt = 0; break;
			case 2:
				if( bkActCnt > 0 ) {
					bkActCnt--;

					old_x = bkMapX;
					old_y = bkMapY;

					// Each diagonal step is 10px across and 5px down or up. An odd bkMapY
					// therefore sits half a tile down, which line 471 turns into a -5 draw offset.
					switch( bkDir ) {
						case( 1 ):
							bkMapX -= 10;
							bkMapY -= 5;
							break;

						case( 2 ):
							bkMapX += 10;
							bkMapY -= 5;
							break;

						case( 16 ):
							bkMapX += 10;
							bkMapY += 5;
							break;

						case( 32 ):
							bkMapX -= 10;
							bkMapY += 5;
							break;
					}

					// Clamping one axis undoes the step on the other, so the knight does not slide
					// along the edge.
					if( bkMapX < 20 ) {
						bkMapX = 20; bkMapY = old_y;
					} else if( bkMapX > 580 ) {
						bkMapX = 580; bkMapY = old_y;
					}
					if( bkMapY < 20 ) {
						bkMapY = 20; bkMapX = old_x;
					} else if( bkMapY > 580 ) {
						bkMapY = 580; bkMapX = old_x;
					}

					if( !isAvailableTile( bkMapX / 10, bkMapY / 10 ) ) {
						bkMapX = old_x;
						bkMapY = old_y;
					}

					bkTileX = bkMapX / 10;
					bkTileY = bkMapY / 10;

					if( nCurStage == 0 ) {
						// The zones overlap, and the first match decides nTrigger.
						if( bkMapX > 260 && bkMapX < 330 && bkMapY > 190 && bkMapY < 250 ) {
							nTrigger = 0;
						}
						else if( bkMapX > 310 && bkMapX < 380 && bkMapY > 230 && bkMapY < 320 ) {
							nTrigger = 1;
						}
						else if( bkMapX > 170 && bkMapX < 250 && bkMapY > 200 && bkMapY < 310 ) {
							nTrigger = 2;
						}
						else nTrigger = -1;
					}

					nDrawYGap = ( bkMapY & 0x01 ) == 0 ? 0 : -5;
				}
				else {
					bkActState = 1;
				}
				break;

			case 3:
				boolean bAtkFinish;
				int flag;

				bAtkFinish = false;
				flag = 0;

				switch( bkAtkType ) { // 0~9 : normal attack, 10~19 : skill
					case 0:
					case 1:
					case 2:
						// Normal attacks wind up for one frame and hit on the next; type 2 hits
						// twice. A queued continuation then cycles the combo 0, 1, 2, 0.
						if( bkActCnt == 0 ) {
							bkActCnt++;

							break;
						}

						if( bkActCnt == 1 ) {
							if( attackHandler( ) ) flag++;

							bkActCnt++;

							if( bkAtkType == 2 ) {
								if( attackHandler( ) ) flag++;
							}

							if( flag != 0 ) {
								sndPlayer.playSound( NokiaSound.ATTACK_SUCCESS, 2 );
							}
							else {
								sndPlayer.playSound( NokiaSound.ATTACK, 3 );
							}

							break;
						}

						if( bkActCnt > 1 ) {
							if( !bkAtkContinue ) {
								bAtkFinish = true;
								break;
							}
							else if( bkCurAtkDly >= bkMaxAtkDly - 1 ) {
								if( bkAtkContinue ) {
									bkActCnt = 1;
									bkCurAtkDly = 1;

									bkAtkType++;
									if( bkAtkType == 3 ) bkAtkType = 0;
									bkAtkContinue = false;
								}
							}
						}

						break;

					case 10:
						if( bkActCnt == 1 ) sndPlayer.playSound( NokiaSound.ATTACK, 3 );

						bkActCnt++;

						if( bkActCnt > 4 ) {
							attackHandler( );

							bAtkFinish = true;
						}

						break;

					case 11:
						if( bkActCnt == 1 ) sndPlayer.playSound( NokiaSound.ATTACK, 3 );

						bkActCnt++;

						// Skill 11 hits on counts 5 through 8 and finishes at 8, giving four hits.
						if( bkActCnt > 4 ) attackHandler( );
						if( bkActCnt > 7 ) bAtkFinish = true;
						break;
				}

				if( bAtkFinish ) {
					bkAtkType = -1;
					bkActState = 1;
				}
				break;

			case 5:
				bkActCnt++;

				if( bkActCnt > 15 ) {
					setBlackKnightDie( );
				}
				break;

		}
	}

	public void setAttackAction( int k ) {
		int amount, itm_idx;

		amount = 22;
		itm_idx = -1;

		// A skill blocks every new attack until bkCurAtkDly reaches 7.
		if( !( bkAtkType > 9 && bkCurAtkDly < 7 ) ) {
			switch( k ) {
				case( 0 ):
					if( bkAtkType == -1 ) {
						bkAtkType = 0;
					}
					else if( bkCurAtkDly < bkMaxAtkDly ) {
						bkAtkContinue = true;
						return;
					}
					else return;
	
					break;
	
				case( 1 ):
					amount -= 10;
				// Falls through from case 1: skill 10 costs 12 SP and skill 11 costs 22.
				case( 2 ):
					bkAtkType = 9 + k;
	
					// not enough SP: use an SP item to cover the rest
					if( bkCurSP < amount ) {
						if( bkItmSP[0] != -1 ) {
							itm_idx = bkItmSP[0];
						}
						else if( bkItmSP[1] != -1 ) {
							itm_idx = bkItmSP[1];
						}
	
						if( itm_idx == -1 ) return;
	
						// The SP on hand pays first, and only the remainder is taken from what the
						// item restores. For example, SP 5 with cost 12 leaves 7 to subtract after
						// useItem.
						amount -= bkCurSP;
						bkCurSP = 0;
	
						useItem( itm_idx );
					}
	
					bkCurSP -= amount;
					break;
	
				default: break;
			}
	
			bkActCnt = 0;
			bkCurAtkDly = 0;
			bkActState = 3;
		}
	}

	public void setAttackSpeed( ) {
		// DEX below 20 also falls through to the fastest delay of 2.
		if( bkCurDEX >= 20 && bkCurDEX <= 61 ) bkMaxAtkDly = 5;
		else if( bkCurDEX >= 62 && bkCurDEX <= 111 ) bkMaxAtkDly = 4;
		else if( bkCurDEX >= 112 && bkCurDEX <= 176 ) bkMaxAtkDly = 3;
		else bkMaxAtkDly = 2;

		if( ( bkHaveItm[13][5] & 0x04 ) != 0 ) bkMaxAtkDly -= 2;
		if( bkCurHP < 21 ) bkMaxAtkDly -= 2;
		// Whatever the item bit or low HP subtract, the delay never drops below 2.
		if( bkMaxAtkDly < 2 ) bkMaxAtkDly = 2;
	}

}
