/*
 * Holds one enemy's level, position, action state and hit-point state, along with the per-level
 * and per-type tables it reads. The canvas drives each monster through runAI for behaviour and
 * draw for rendering, and both read player data from the shared static canvas. init places the
 * monster from the stage spawn table, and setState resets the countdown that runAI uses to decide
 * when to pick the next action. draw also sets bEnable from on-screen visibility, so runAI does
 * nothing for a monster until a draw call has found it on screen. Death passes through ACT_DIE to
 * ACT_SLEEP, which awards experience and later respawns the monster through init.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster {
	/**
	 * Shared by every monster and must be set through setGameInfo before any constructor runs,
	 * because init already calls canvas.rand.
	 */
	public static BlackKnightCanvas canvas;
	public boolean bEnable;
	public int monID;
	public int monLV;
	public int monType;
	public int dir;
	/**
	 * Tile coordinates; move recomputes them from mapX and mapY as map divided by 10.
	 */
	public int tileX, tileY;
	public int mapX, mapY;
	/**
	 * Step counter whose parity decides on which steps tileY changes; it counts up for up and
	 * right moves and down for down and left moves.
	 */
	public int mCnt;
	/**
	 * Per-frame drawing offsets, cleared at the end of every draw.
	 */
	public int motionX, motionY;
	public int actState, actCnt, atkSeq;
	/**
	 * Position of the witch or ice queen projectile in map coordinates.
	 */
	public int wpX, wpY;
	public static int nCurStage;
	/**
	 * Packed damage popup: the shown number in the low bits, a four-bit frame countdown in bits 16
	 * to 19, and the skill id from bit 24 up.
	 */
	public int effectDamage;
	public int nHP;
	
	public static final int MON_SPIDER = 0;
	public static final int MON_DRAGON = 1;
	public static final int MON_WITCH = 2;
	public static final int MON_WORM = 3;
	public static final int MON_ICEMON = 4;
	public static final int MON_ICEQUEEN = 5;
	
	public static final int SIGHT_OUT = 0;
	public static final int SIGHT_NEAR = 1;
	public static final int SIGHT_FAR = 2;
	
	public static final int ACT_SLEEP = 0;
	public static final int ACT_STOP = 1;
	public static final int ACT_MOVE = 2;
	public static final int ACT_ATKMOVE = 3;
	public static final int ACT_ATTACK = 4;
	public static final int ACT_DAMAGE = 5;
	public static final int ACT_DIE = 6;
	
	public static final int DIR_UP = 0;
	public static final int DIR_RIGHT = 1;
	public static final int DIR_DOWN = 2;
	public static final int DIR_LEFT = 3;
	
	public static final int MAX_MON_CNT = 25;
	public static final int MAX_MON_KIND = 6;
	/**
	 * Per type, one triple per animation frame of source x, width and height; an offset of 3
	 * selects the second frame.
	 */
	public static final int[][] TImgData = {
		/*SPIDER*/		{	 0, 20, 17 },			/* 1 Frame */
		/*DRAGON*/		{	 0, 26, 23 },			/* 1 Frame */
		/*WITCH*/		{	 0, 28, 42,				/* 3 Frames */
							28, 16, 22,	
							28, 16, 20 },
		/*WORM*/		{	 0, 24, 18,				/* 2 Frames */
							24, 25, 21 },
		/*ICEMON*/		{	 0, 27, 30,				/* 2 Frames */
							27, 35, 35 },
		/*ICEQUEEN*/	{	 0, 46, 42,				/* 2 Frames */
							46, 20, 26 }
	};
	/**
	 * Maps a monster level, 0 to 23, to its type; the per-level tables below are indexed by the
	 * same level.
	 */
	public static final int[] TType = {
		/*SPIDER*/	MON_SPIDER,
		/*DRAGON*/	MON_DRAGON,
		/*WORM*/	MON_WORM,
		/*WORM*/	MON_WORM,
		/*ICEMON*/	MON_ICEMON,
		/*WITCH*/	MON_WITCH,
		/*DRAGON*/	MON_DRAGON,
		/*WITCH*/	MON_WITCH,
		/*SPIDER*/	MON_SPIDER,
		/*SPIDER*/	MON_SPIDER,
		
		/*WITCH*/	MON_WITCH,
		/*WORM*/	MON_WORM,
		/*ICEMON*/	MON_ICEMON,
		/*DRAGON*/	MON_DRAGON,
		/*ICEMON*/	MON_ICEMON,
		
		/*WITCH*/	MON_WITCH,
		/*ICE QUEEN*/	MON_ICEQUEEN,
		/*WITCH*/	MON_WITCH,
		/*ICE QUEEN*/	MON_ICEQUEEN,
		/*ICE QUEEN*/	MON_ICEQUEEN,
		
		/*WORM*/	MON_WORM,
		/*ICEMON*/	MON_ICEMON,
		/*DRAGON*/	MON_DRAGON,
		/*ICE QUEEN*/	MON_ICEQUEEN
	};
	/**
	 * HP gauge colours, chosen by level divided by 3, wrapping every four groups.
	 */
	public static final int[] TGuageColor = {
		0xffffff,
		0xffff00,
		0x0000ff,
		0x8000ff
	};
	/**
	 * Maximum HP per level; drawImageMon also uses it as the full width of the gauge.
	 */
	public static final int[] TMaxHP = {
		96, 145, 217, 314,
		
		435, 581, 1162, 1404, 1670,
		1792, 1961, 2112, 2276,
		
		2453, 2615, 2978, 3365, 3777,
		3995, 4213, 4673, 5157,
		
		5665, 6197
	};
	/**
	 * Pixels moved along mapY per step; a value of 3 also halves the mapX step to 5.
	 */
	public static final int[] TMoveSpeed = {
		3, 5, 3, 3,
		
		3, 3, 5, 3, 3,
		5, 3, 3, 3,
		
		5, 3, 5, 3, 3,
		3, 5, 3, 3,
		
		3, 3
	};
	/**
	 * Attack duration per level, loaded into actCnt when an attack starts.
	 */
	public static final int[] TAtkSpeed = {
		8, 7, 9, 8,
		
		8, 8, 7, 8, 8,
		7, 8, 8, 8,
		
		6, 8, 7, 8, 8,
		8, 7, 8, 7,
		
		6, 6
	};
	public static final int[] TATK = {
		15, 21, 28, 36,
		
		46, 56, 65, 76, 89,
		103, 116, 130, 143,
		
		156, 170, 183, 196, 210,
		223, 237, 250, 263,
		
		277, 290
	};
	public static final int[] TDEF = {
		1, 3, 6, 10, 15,
		
		2, 28, 3, 45, 54,
		
		6, 72, 81, 90, 99,
		
		108, 117, 12, 135, 144,
		
		153, 162, 171, 180
	};
	/**
	 * Width and height per type; isRangeInAttack adds both to the hit range.
	 */
	public static final int[][] TSize = {
		/*SPIDER*/		{ 20, 17 },
		/*DRAGON*/		{ 26, 22 },
		/*WITCH*/		{ 27, 30 },
		/*WORM*/		{ 26, 18 },
		/*ICEMON*/		{ 27, 30 },
		/*ICE QUEEN*/	{ 41, 42 }
	};
	public static final byte[] TActCnt = {
		4, 4, 6, 4, 6, 4
	};
	/**
	 * One row per stage holding triples of level, tileX and tileY; monID picks the triple, so
	 * monster 2 reads entries 6, 7 and 8.
	 */
	public static final byte[][] TMapMon = {
		{
			0,	 6, 24,      0,  7, 31,      0, 13, 39,      0, 22, 47,
			0,	50, 20,      0, 43, 15,      0, 41,  8,      0, 24,  9,
			0,	17, 15,      1,  6, 49,      1, 13, 47,      1, 27, 54,
			1,	54, 28,      1, 47,  7,      1, 32,  5,      2, 21,  5,
			2,	15,  9,      2, 10, 14,      2, 40, 41,      2, 49, 34,
			4,	 6,	12,      4, 39, 49,      4, 44, 53,      4, 53, 45,
			4,	48, 39
		},
		{
			3,	15,  6,      3, 34,  4,      3, 29, 12,      3, 13, 26,
			3,	 3, 15,      3, 43,  2,      3, 52,  6,      3, 21, 15,
			3,	50, 23,      5, 27, 50,      5, 46, 52,      5, 26, 27,
			5,	 5, 39,      5,  7, 12,      5, 20,  2,      5, 35, 10,
			5,	40, 36,      5, 11, 52,      6, 31, 25,      8,  5, 48,
			8,	 5, 29,      8, 21, 56,      8, 31, 43,      8, 51, 50,
			8,	17, 38
		},
		{
			7,	33, 33,      7, 32, 10,      7,  4, 44,      7, 13, 55,
			7,	21, 41,      7, 52,  7,      7,  6, 12,      7, 14, 35,
			9,	20, 15,      9, 40,  3,      9,  4, 34,      9, 15, 26,
			9,	24, 55,      9, 15,  5,      9, 42, 14,     10, 54, 48,
		   10,	46, 56,     10, 30, 48,     10, 53, 28,     10, 42, 48,
		   10,  55, 39,	   12, 31, 24,     12, 31, 40,     12, 39, 36,
		   12,  25, 29
		},
		{
		   11,  11, 38,     11, 11,  10,    11, 32, 22,     11, 55, 4,
		   11,  11, 22,     11, 36,  8,     11, 3,  30,     13, 4,  47,
		   13,	23, 16,     13, 16, 55,     13, 26, 30,     13, 47, 5,
		   13,	23, 5,      14, 38, 36,     14, 26, 54,     14, 25, 42,
		   14,	47, 27,     14, 56, 17,     14, 17, 45,     14, 47, 16,
		   16,	56, 45,     16, 51, 21,     16, 56, 33,     16, 46, 50,
		   16,	36, 46
		},
		{
		   15,	28, 33,     15, 52, 11,     15, 13, 39,     15, 16, 25,
		   15,	43, 45,	    15, 32, 20,     15, 13, 17,     15, 44, 24,
		   17,	30, 35,     17, 40, 49,     17, 54, 7,      17, 30, 17,
		   17,	49, 26,     17, 21,  6,     17, 16, 29,     18, 39, 45,
		   18,   45, 28,     18, 50,  7,     18, 28, 20,     18, 13, 27,
		   18,	33, 33,     20, 13, 55,     20, 24, 50,     20, 37, 55,
		   20,	24, 56  
		},
		{
		   19,	21, 16,     19, 19,  6,     19, 31, 22,     19, 30, 4,
		   19,	40,  6,     19, 49, 51,     21,  8, 26,     21, 30, 31,
		   21,  45, 43,	    21, 22, 56,     21, 22, 32,     21, 31, 56,
		   21,  15, 38,     21,  7, 18,     21, 4,  39,     21, 11, 53,
		   22,  52, 44,     22, 31, 40,     22, 56, 30,     22, 19, 45,
		   22,  41, 34,     22, 55, 19,     22, 42, 49,     22, 48, 25,
		   23,  47, 47
		},
		{
		    0,  31, 26,      1, 10, 26,      0, 19, 32,      1, 19, 21,
			0,	31, 38,      1, 31, 16,      0, 19, 26,      1, 31, 32,
			0,	41, 21,      1, 41, 26,      0, 31, 21,      1, 51, 26,
			0,	41, 32,      1, 25, 18,      0, 14, 29,      1, 25, 23,
			0,	14, 23,      1, 25, 35,      0, 36, 23,      1, 25, 29,
			0,	36, 18,      1, 36, 29,      0, 36, 36,      1, 47, 23,
			0,	47, 29
		}
	};
	
	/**
	 * monID must be below the number of triples in the current stage row, or init indexes past it.
	 */
	public Monster( int monID ) {
		this.monID = monID;
		init();
	}
	/**
	 * Sets the static context that every later init reads, so it must be called again before
	 * monsters are rebuilt for a new stage.
	 */
	public static void setGameInfo( BlackKnightCanvas canvas, int nCurStage ) {
		Monster.canvas = canvas;
		Monster.nCurStage = nCurStage;
	}
	/**
	 * Also used to respawn: runAI calls it when the sleep countdown reaches zero, restoring full
	 * HP and the spawn tile.
	 */
	public void init() {
		wpX = wpY = 0;
		mCnt = atkSeq = motionX = motionY = 0;
		effectDamage = 0;
		dir = canvas.rand(DIR_UP, DIR_LEFT);
		setState(Monster.ACT_STOP);
		
		int t = monID * 3;
		monLV = TMapMon[nCurStage][t];
		// On stage 6 the base level 0 or 1 rises by two per nCurDMStage, so an entry of 1 with
		// nCurDMStage 3 yields level 7.
		if (nCurStage == 6) {
			monLV += canvas.nCurDMStage << 1;
		}
		monType = TType[monLV];
		nHP = TMaxHP[monLV];
		
		tileX = TMapMon[nCurStage][t + 1];
		tileY = TMapMon[nCurStage][t + 2];
		// Each tile is 10 map units wide, so tile (6, 24) starts at map (60, 240).
		mapX = tileX * 10;
		mapY = tileY * 10;
	}
	/**
	 * Measures from the player's tile to the tile one row above the monster, then rolls random
	 * chances: within reach gives near 60% of the time, and within ten more gives far 90% of the
	 * time.
	 */
	public int checkSight() {
		int sight = 2;
		// The witch and ice queen attack from range, so their near radius is 10 instead of 2.
		if ((monType == MON_ICEQUEEN) || (monType == MON_WITCH)) sight += 8;
		
		int r = canvas.getDistance2(canvas.bkTileX, canvas.bkTileY, tileX, tileY - 1);
		if (r <= sight) {
			if (canvas.randRatio(60)) return SIGHT_NEAR;
			else					  return SIGHT_OUT;
		} else if (r < sight + 10) {
			if (canvas.randRatio(90)) return SIGHT_FAR;
			else					  return SIGHT_OUT;
		} else return SIGHT_OUT;
	}
	/**
	 * A dead monster always moves on to sleep; otherwise the next action depends on sight.
	 */
	public void changeState() {
		if (actState == ACT_DIE) {
			setState(ACT_SLEEP);
			return;
		} else {
			switch (checkSight()) {
			case SIGHT_OUT:
				// Out of sight, the roll gives 70% stop, 21% wander and 9% approach.
				if (canvas.randRatio(70)) setState(ACT_STOP);
				else if (canvas.randRatio(70)) setState(ACT_MOVE);
				else setState(ACT_ATKMOVE);
				break;
			case SIGHT_NEAR:
				setState(ACT_ATTACK);
				break;
			case SIGHT_FAR:
				if (canvas.randRatio(30)) setState(ACT_ATKMOVE);
				else setState(canvas.rand(ACT_STOP, ACT_ATKMOVE));
				break;
			}
		}
	}
	/**
	 * Steps one tile along a diagonal of the tile grid; for example, at speed 3 facing up, mapX
	 * rises by 5 and mapY falls by 3.
	 */
	public void move() {
		int preMapX = mapX;
		int preMapY = mapY;
		switch (dir) {
		case DIR_UP:
			// Keeps the monster inside tiles 2 to 57; at the border the step is skipped and the
			// direction is kept.
			if ((tileX < 57) && (tileY > 2)) {
				tileX++;
				if ((((mCnt++) & 1)) != 0) tileY--;
				mapX += (TMoveSpeed[monLV] == 3) ? 5 : 10;
				mapY -= TMoveSpeed[monLV];
			} else return;
			break;
		case DIR_RIGHT:
			if ((tileX < 57) && (tileY < 57)) {
				tileX++;
				if ((((mCnt++) & 1)) != 0) tileY++;
				mapX += (TMoveSpeed[monLV] == 3) ? 5 : 10;
				mapY += TMoveSpeed[monLV];
			} else return;
			break;
		case DIR_DOWN:
			if ((tileX > 2) && (tileY < 57)) {
				tileX--;
				if ((((mCnt--) & 1)) == 0) tileY++;
				mapX -= (TMoveSpeed[monLV] == 3) ? 5 : 10;
				mapY += TMoveSpeed[monLV];
			} else return;
			break;
		case DIR_LEFT:
			if ((tileX > 2) && (tileY > 2)) {
				tileX--;
				if ((((mCnt--) & 1)) == 0) tileY--;
				mapX -= (TMoveSpeed[monLV] == 3) ? 5 : 10;
				mapY -= TMoveSpeed[monLV];
			} else {
				return;
			}
			break;
		}
		// A blocked tile undoes the map move, and most of the time the monster reverses direction,
		// since (dir + 2) & 3 turns up into down and right into left.
		if (!isAvailableTile(tileX, tileY)) {
			mapX = preMapX;
			mapY = preMapY;
			// turn to the opposite direction
			if (canvas.randRatio(90)) dir = ((dir + 2) & 3);
			else					  dir = canvas.rand(DIR_UP, DIR_LEFT);
		}
		// Overrides the tile changes made above, so the tile always matches the map position,
		// including after an undo.
		tileX = (mapX / 10);
		tileY = (mapY / 10);
	}
	
	public boolean isAvailableTile(int tx, int ty) {
		// On stage 0, a block of tiles from 20 to 31 across and 20 to 32 down is closed to
		// monsters on top of the canvas rule.
		if ((nCurStage == 0) && (tx > 19) && (tx < 32) && (ty > 19) && (ty < 33)) return false;
		if (!canvas.isAvailableTile(tx, ty)) return false;
		return true;
	}
	
	/**
	 * Called once per tick; actCnt counts down the ticks left in the current state.
	 */
	public void runAI() {
		if (actState == ACT_SLEEP) {
			if ((--actCnt) == 0) init();
			return;
		}
		// Off-screen monsters freeze, since draw clears bEnable for them.
		if (!bEnable) return;
		
		// A finished attack always drops into a wander, and every other state picks a new action
		// from sight.
		if (actCnt == 0) {
			if (actState == ACT_ATTACK) setState(ACT_MOVE);
			else						changeState();
			return;
		}
		switch (actState) {
		case ACT_STOP:
			break;
		case ACT_MOVE:
			move();
			break;
		case ACT_ATKMOVE:
			move();
			if (checkSight() == SIGHT_NEAR) {
				setState(ACT_ATTACK);
				return;
			}
			break;
		case ACT_ATTACK:
			switch (monType) {
			case MON_SPIDER:
			case MON_DRAGON:
			case MON_WORM:
			case MON_ICEMON:
				if (atkSeq == 0) {
					canvas.setDamage( TATK[monLV] , 0);
					setState(ACT_STOP);
				}
				break;
			case MON_WITCH:
				if (atkSeq < 4) {
					// Over four steps the orb moves a quarter screen per step, from one screen to
					// the side and above the player's position at the start of the attack down
					// onto that spot.
					wpX += (dir < DIR_DOWN) ? -(canvas.WIDTH >> 2) : (canvas.WIDTH >> 2);
					wpY += (canvas.HEIGHT >> 2);
				} else if (atkSeq == 4) {
					// At step 4 the orb has arrived, and a hit lands only if the player is still
					// within distance 288 of it.
					if (canvas.getDistance2(wpX, wpY, canvas.bkMapX, canvas.bkMapY) < 288)
						canvas.setDamage( TATK[monLV], 0);
				}
				break;
			case MON_ICEQUEEN:
				// The ice queen's shot travels 10 units across and 5 down or up per tick from the
				// queen's position, and ends the attack when it comes within 250 of the player.
				wpX += (dir < DIR_DOWN) ? 10 : -10;
				wpY += ((dir == DIR_UP) || (dir == DIR_LEFT)) ? -5 : 5;
				if (canvas.getDistance2(wpX, wpY, canvas.bkMapX, canvas.bkMapY) < 250) {
					 canvas.setDamage( TATK[monLV], 0);
					setState(ACT_STOP);
					return;
				}
				break;
			}
			atkSeq++;
			break;
		}
		// Counts down only ticks that did not return early, so the tick that leaves ATKMOVE for an
		// attack does not use up attack time.
		--actCnt;
	}
	public boolean isRangeInAttack(int tx, int ty, int range) {
		if ((actState == ACT_DIE) || (actState == ACT_SLEEP)) return false;
		
		int r = canvas.getDistance2(tx, ty, mapX + motionX, mapY + motionY);
		// The reach grows with the monster's width and height; for a spider, range 10 becomes 47.
		if ((r < 0) || (r > (range + TSize[monType][0] + TSize[monType][1]))) return false;
		return true;
	}
	
	/**
	 * Subtracts the damage after passing it through canvas.GetD16, then records the popup and
	 * switches to damage or death.
	 */
	public void setDamage( int dmg, int skillID ) {
		nHP -= canvas.GetD16( dmg );
		// 0x50000 puts 5 in the countdown field; drawImageMon takes one off before each draw, so
		// the number shows for four frames.
		dmg |= 0x50000;
		effectDamage = dmg;
		effectDamage |= (skillID << 24);
		
		if (nHP <= 0) setState(ACT_DIE);
		else		 setState(ACT_DAMAGE);
	}
	
	/**
	 * Picks one of the four diagonal directions from where the player's tile lies relative to the
	 * monster's tile.
	 */
	public void setDirToChar() {
		if (canvas.bkTileX < tileX) {
			if (canvas.bkTileY < tileY) dir = DIR_LEFT;
			else dir = DIR_DOWN;
		} else {
			if (canvas.bkTileY < tileY) dir = DIR_UP;
			else dir = DIR_RIGHT;
		}
	}
	/**
	 * Each state sets its own countdown length; changing these values changes how long runAI stays
	 * in the state.
	 */
	public void setState(int state) {
		actState = state;
		switch (actState) {
		case ACT_SLEEP:
			actCnt = 100;
			bEnable = false;
			// Entering sleep is the point where experience is granted, once per death, and the 100
			// ticks that follow are the respawn delay.
			canvas.setAddEXP(this);
			break;
		case ACT_STOP:
			actCnt = canvas.rand(3, 20);
			break;
		case ACT_MOVE:
			actCnt = canvas.rand(3, 10);
			dir = canvas.rand(DIR_UP, DIR_LEFT);
			break;
		case ACT_ATKMOVE:
			actCnt = canvas.rand(8, 15);
			setDirToChar();
			break;
		case ACT_ATTACK:
			setDirToChar();
			if (monType == MON_WITCH) {
				// The witch's orb starts one screen width to the player's side, opposite its
				// facing, and one screen height above.
				wpX = canvas.bkMapX + ((dir < DIR_DOWN) ? canvas.WIDTH : -canvas.WIDTH);
				wpY = canvas.bkMapY - canvas.HEIGHT;
			} else if (monType == MON_ICEQUEEN) {
				wpX = mapX;
				wpY = mapY;
			}
			actCnt = TAtkSpeed[monLV];
			atkSeq = 0;
			break;
		case ACT_DAMAGE:
			actCnt = 4;
			break;
		case ACT_DIE:
			actCnt = 1;
			break;
		}
	}
	/**
	 * Draws the ice queen's shot from frame 2 of its table, or for the witch either the orb from
	 * frame 2 or, from step 4 on, frame 3 split in two halves that shake by 2 pixels on alternate
	 * ticks.
	 */
	public void drawWeapon(int ofsX, int ofsY, int[] mImg, Graphics g) {
		// The 0x2000 transform flag mirrors the sprite for up and right facings.
		int flag = (dir < DIR_DOWN) ? 0x2000 : 0;
		if (monType == MON_ICEQUEEN) {
			int w = mImg[4], h = mImg[5];
			canvas.drawOfsImage(canvas.imgMon[MON_ICEQUEEN],
				wpX - (w >> 1) - ofsX, wpY - (h >> 1) - ofsY - 20,
				mImg[3], 0,
				w, h,
				flag, g
			);
		} else if (monType == MON_WITCH) {
			if (atkSeq < 4) {
				int w = mImg[4], h = mImg[5];
				canvas.drawOfsImage(canvas.imgMon[MON_WITCH],
					wpX - (w >> 1) - ofsX, wpY - (h >> 1) - ofsY,
					mImg[3], 0,
					w, h,
					flag, g
				);
			} else {
				int w = mImg[7], h = mImg[8];
				canvas.drawOfsImage(canvas.imgMon[MON_WITCH],
					wpX - w - ofsX, wpY - (h >> 1) - ofsY + ((((actCnt) & 1) == 0) ? 2 : -2),
					mImg[6], 22,
					w, h,
					flag, g
				);
				canvas.drawOfsImage(canvas.imgMon[MON_WITCH],
					wpX - ofsX, wpY - (h >> 1) - ofsY + ((((actCnt) & 1) == 0) ? 2 : -2),
					mImg[6], 22,
					w, h,
					flag, g
				);
			}
		}
	}
	
	/**
	 * Must run before runAI in each frame for the monster to act, because only this method sets
	 * bEnable.
	 */
	public void draw(int ofsX, int ofsY, Graphics g) {
		if (actState == ACT_SLEEP) return;
		
		int[] mImg = TImgData[monType];
		int deviX = 0;
		int _x = mapX - ofsX + motionX, _y = mapY - ofsY + motionY;
		
		// A loose on-screen test using the frame's width and height around the anchor point.
		if (((_x + mImg[1] > 0) && (_y + mImg[2] > 0) &&
			 (_x - mImg[1] < canvas.WIDTH) && (_y < canvas.HEIGHT))) {
			bEnable = true;
		} else {
			// Going off screen also drops any pending damage popup.
			effectDamage = 0;
			bEnable = false;
			return;
		}
		switch (actState) {
		case ACT_STOP:
			break;
		case ACT_MOVE:
		case ACT_ATKMOVE:
			if ((monType == MON_ICEMON) && (((actCnt) & 1)) != 0) deviX = 3;
			break;
		case ACT_ATTACK:
			if (atkSeq == 0) motionY -= 2;															// 공격시 살짝 위로
			
			switch (monType) {
			case MON_SPIDER:
			case MON_WORM:
				break;
			case MON_WITCH:
				drawWeapon(ofsX, ofsY, mImg, g);
				break;
			case MON_ICEMON:
				if (atkSeq == 0) deviX = 3;
				break;
			case MON_DRAGON:
				break;
			case MON_ICEQUEEN:
				drawWeapon(ofsX, ofsY, mImg, g);
				break;
			}
			break;
		}
		if (actState == ACT_DAMAGE) {
			// The skill id stored by setDamage selects the hit effect: 1 draws object 9 twice with
			// the second copy mirrored, and any other non-zero id draws object 12 placed and
			// rotated by the player's direction.
			int type = (effectDamage & (0xff << 24)) >> 24;
			int rot = 0;
			int mX = _x - (mImg[deviX + 1] >> 1);
			int mY = _y - (mImg[deviX + 2] >> 1);
			if (type == 1) {
				int oY = mY - (canvas.TObjImgData[9][3] >> 1);
				canvas.drawOfsImage(canvas.imgObj, mX, oY, canvas.TObjImgData[9][0], canvas.TObjImgData[9][1], canvas.TObjImgData[9][2], canvas.TObjImgData[9][3], 0, g);
				canvas.drawOfsImage(canvas.imgObj, (mX + canvas.TObjImgData[9][2]), oY, canvas.TObjImgData[9][0], canvas.TObjImgData[9][1], canvas.TObjImgData[9][2], canvas.TObjImgData[9][3], 0x2000, g);
			} else if (type != 0) {
				int posX = mX - (canvas.TObjImgData[12][2] >> 1);
				int posY = mY - (canvas.TObjImgData[12][3] >> 1);
				switch (canvas.bkDir) {
				case 1:		posX -= mImg[deviX + 1] >> 1; rot = 180; break;
				case 2:		posX += mImg[deviX + 1] >> 1; rot = 0x4000; break;
				case 16:	posY += canvas.TObjImgData[12][3]; posX += mImg[deviX + 1] >> 1; rot = 0; break;
				case 32:	posY += canvas.TObjImgData[12][3]; posX -= mImg[deviX + 1] >> 1; rot = 0x2000; break;
				}
				canvas.drawOfsImage(canvas.imgObj, (posX + (mImg[deviX + 1] >> 1)), (posY - (mImg[deviX + 2] >> 1)), canvas.TObjImgData[12][0], canvas.TObjImgData[12][1], canvas.TObjImgData[12][2], canvas.TObjImgData[12][3], rot, g);
			}
			// Recomputed because the damage branch does not change the anchor; the sprite is drawn
			// from the same screen point.
			_x = mapX - ofsX + motionX;
			_y = mapY - ofsY + motionY;
		}
		drawImageMon(canvas.imgMon[monType],
			_x, _y,
			mImg[deviX], 0, mImg[deviX + 1], mImg[deviX + 2],
			((dir == DIR_LEFT) || (dir == DIR_DOWN)) ? 0x2000 : 0,
			g
		);
		// Any motion offset, such as the attack lift, lasts for one frame only.
		motionY = motionX = 0;
	}
	/**
	 * Draws the sprite anchored at its bottom centre, then the HP gauge and damage number for as
	 * long as the popup countdown runs.
	 */
	public void drawImageMon(Image img, int ofsX, int ofsY, int mX, int mY, int mw, int mh, int trans, Graphics g) {
		canvas.drawOfsImage(
			img,
			ofsX - (mw >> 1), ofsY - mh,
			mX, mY,
			mw, mh,
			trans, g
		);
		if (effectDamage != 0) {
			g.setColor(0xff0000);

			ofsX -= 6; ofsY += 2;
			g.fillRect(ofsX, ofsY, 12, 2);
			g.setColor(TGuageColor[(monLV / 3) % 4]);
			// The gauge is 12 pixels wide over a red background; for example, 48 of 96 HP fills 6
			// pixels.
			g.fillRect(ofsX, ofsY, (nHP * 12) / TMaxHP[monLV], 2);
			
			int s = 0, dev = 0;
			
			// Decrements the countdown field before testing it, so a fresh value of 5 is shown at
			// 4, 3, 2 and 1 and cleared at 0.
			effectDamage -= 0x10000;
			// Bit 21 of the stored value selects a blue number instead of yellow.
			if ((effectDamage & (1 << 21)) != 0) {
				dev = effectDamage & 0xf0000;
				if (dev == 0) {
					effectDamage = 0;
					return;
				}
				g.setColor(0xff);
				dev >>= 16;
			} else {
				dev = effectDamage & 0xf0000;
				if (dev == 0) {
					effectDamage = 0;
					return;
				}
				dev >>= 16;
				g.setColor(0xffff00);
			}
			
			// The number starts at the sprite's top and moves down 2 pixels for each remaining
			// frame, so it rises as the countdown falls.
			g.drawString(Integer.toString(canvas.GetD16(effectDamage)), ofsX + 6 - motionX, ofsY - 2 - mh + (dev * 2) - motionY, s);
		}
	}
}
