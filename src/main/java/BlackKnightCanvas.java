/*
 * Runs the whole game on one full-screen canvas. run sleeps thrdDelay ms, repaints and queues
 * itself again through callSerially. paint dispatches on mainMode to the title screens, play or
 * the in-game menu, and keyPressed maps device keys to action codes and dispatches on the same
 * mode. The knight's stats, a 15-row inventory, five ground item slots, the decoded 60x60 tile map
 * and 25 Monster objects are fields shared by all these paths. Images come from three packed
 * resource files at offsets kept in the TMixImg tables; progress and options each live in one
 * record of a record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class BlackKnightCanvas extends FullCanvas implements Runnable {
	
	/**
	 * Null until the first logo ends in paint, which creates it and mutes it when option[0] is 0.
	 */
	NokiaSound sndPlayer;
	/**
	 * When set, run stops queuing the next frame and keyPressed drops every key; this class only
	 * ever assigns it false.
	 */
	static boolean bThreadPaused = false;
	/**
	 * Set by keyGame on the -7 or -8 soft key. While set, paint draws only the PAUSED box and
	 * skips nFrame++, and keyPressed waits for -7, -8 or a next key to clear it.
	 */
	static boolean bGamePaused = false;
	
	/**
	 * MM_MENU, MM_GAME or MM_GAME_MENU. newGame and loadGame park it at -1 while they rebuild
	 * state, so paint and keyPressed match none of their mode cases meanwhile.
	 */
	int mainMode;
	/**
	 * Screen within the mode, coded as (mode + 1) * 100 + n, e.g. SM_PLAY is 201 and SM_EQUIP 301;
	 * the game menu maps list rows to screens with subMode = menuSelect + 301 and back.
	 */
	int subMode;
	/**
	 * -1 when no popup is open, else EQ_SELECT1 (301, equip or drop) or EQ_SELECT2 (302, drop
	 * only) over the equip screen; useItem opens the popup on one fire press and acts on it on the
	 * next.
	 */
	int equipMode;
	/**
	 * Popup entry under the cursor: 0 is the first entry of arStrMenu[4], 1 the second; keyItem
	 * sets it with up and down.
	 */
	int equipSelect;
	/**
	 * Cursor of whichever list is shown; on the shop and union screens it instead picks the side,
	 * 0 for the bag and 1 for the goods or union grid, toggled by the 0 key in keyItem.
	 */
	int menuSelect;
	/**
	 * Per-screen step counter: drawMenu increments it every frame for fades and slides, SM_DIALOG
	 * increments it for scrolling, and drawScrollDialog sets it to -1 once the last line has
	 * scrolled past the top.
	 */
	int seq;
	/**
	 * Counts painted frames; blinking uses nFrame % 2 or nFrame % 10 < 5, and the brief, result
	 * and menu screens reset it to time their own delays.
	 */
	int nFrame;
	
	// UI Resource
	Image imgEdge, imgGrayBD, imgSideEdge;
	Image imgFont, imgOptionStr, imgTitleMark, imgTitleStr, imgArrowMark, imgAlpha,
							imgPlusMark, imgDragonHead, imgHeartMark;
	/**
	 * Two frames of the quest mark, alternated by nFrame % 2.
	 */
	Image[] imgQstMark = new Image[2];
	/**
	 * Knight frames per colour variant, chosen from the worn armor in setBkStatus: frames 0 to 11
	 * are four poses of three frames each for drawImageChar, and frame 12 is the death pose.
	 */
	Image[][] imgChar = new Image[3][13];
	/**
	 * Sword images for drawChar, indexed (weapon id - 8) % 5, so the excellent ids 13 to 17 reuse
	 * the images of 8 to 12.
	 */
	Image[] imgSword = new Image[6];
	/**
	 * Two 10x10 tile sets cut by loadResource: set 0 holds 25 tiles and is used for stages 0 to 2,
	 * set 1 holds 29 tiles for the later stages.
	 */
	Image[][] imgMap = new Image[2][MAX_TILE_IMG];
	Image[] imgPortal = new Image[3];
	Image[] imgNPC = new Image[3];
	Image imgBarrier;
	
	/**
	 * One [row][frame] array per monster type, four rows each; loadCharImage fills exactly one of
	 * them per call, chosen by ck_Flag 1 to 6.
	 */
	Image[][] imgMon0 = new Image[4][Monster.TActCnt[0]];
	Image[][] imgMon1 = new Image[4][Monster.TActCnt[1]];
	Image[][] imgMon2 = new Image[4][Monster.TActCnt[2]];
	Image[][] imgMon3 = new Image[4][Monster.TActCnt[3]];
	Image[][] imgMon4 = new Image[4][Monster.TActCnt[4]];
	Image[][] imgMon5 = new Image[4][Monster.TActCnt[5]];
	/**
	 * Monster draws each type from one sheet: the first frame of that type's first row, set when
	 * loadCharImage has read them all.
	 */
	Image[] imgMon;
	/**
	 * The hit effect sheet cut by TObjImgData. No packed file holds it, so it is a transparent
	 * placeholder.
	 */
	Image imgObj = Image.createRGBImage(new int[68 * 65], 68, 65, true);
	
	/**
	 * drawChar draws entries 0 and 2 of the first array for skill 11.
	 */
	Image[] imgWitchWP = new Image[3];
	Image[] imgIceQueenWP = new Image[4];
	
	/**
	 * Item icons, 19 tiles of 10x10 cut from one sheet five per row; TItmIdxImg maps an item id to
	 * its tile.
	 */
	Image[] imgItem = new Image[19];
	Image imgMoney;
	Image[] imgLvUpEffect = new Image[2];
	Image[] imgSwordEffect = new Image[5];
	
	/**
	 * Logo images, set to null once their screen ends.
	 */
	Image imgLogo0, imgLogo1;
	
		
	// Int & Char
	int WIDTH, HEIGHT, CX, CY;
	/**
	 * Buffer drawOfsString copies each string into; its 100 chars are why longer strings are not
	 * drawn.
	 */
	char[] strFont = new char[100];
	/**
	 * Font colour row passed to drawOfsString, 0 to 4 as the FONT_ constants.
	 */
	int fontColor;
	/**
	 * Shared scratch string; drawOfsNumber overwrites it, so a caller holding text in strTemp must
	 * draw that text before drawing a number.
	 */
	String strTemp;
	
	/**
	 * Source for rand and randRatio.
	 */
	Random ran = new Random();
	
	////////////////////////////////////////////////////////////////////////
		public static final String strProlog = "MUA ROI UOT AO UOT QUAN . LAM SAO UOT NOI TINH THAN DAN CHOI";
		/**
		 * Dialog text per quest step, read as strQuest[nQstID >> 1]; talks open only at even
		 * nQstID values, so entry k belongs to nQstID 2k, e.g. the report talk at nQstID 2 shows
		 * entry 1.
		 */
		public static final String[] strQuest = {
				"KIEM TOI VAI CON NHEN TOI NHAM RUOU",
				"OK MEN HACK TIME 11H 59 PHUT ROI O LANG CHO",
				"MO NHIEM VU LEN XEM BAN PHAI LAM GI",
				"CHO NGUOI CAI KIEM DI TAN GAI DE",
				"RA NGOAI LANG DANH PHU THUY LAY TOI VAI QUYEN SACH",
				"CAM ON PAC NHA DI TAN GAI DE",
				"LAY TOI 10 TRAI TIM CUA ICEMON",
				"CHO NGUOI CAI AO BIKINI NE MAC VAO DI TAM DE",
				"BAT ICEQUEEN TRE HO TUI TUI YEU CO AY LAM",
				"THANK YOU TEAMNOVA",
				"DANH CHO TOI BA CHUA TUYET O MAP CUOI CUNG",
				"CAM ON GAMEPORTAL.EXAMPLE"
		};
		/**
		 * Four settings indexed by the OPTION_ constants: sound on (1) or off (0), UI style 0
		 * gauges or 1 bars, key layout 0 (1, 3, 7, 9) or 1 (2, 4, 6, 8), and speed 0 to 2;
		 * saveOption stores them as four ints.
		 */
		int[] option = new int[4];
		/**
		 * Labels by screen: title menu, options, in-game menu, system menu and the equip popup
		 * entries.
		 */
		public static final String[][] arStrMenu = {
			{"MOI", "TIEPTUC", "TUYCHON", "TROGIUP", "PHIENBAN", "THOAT"},			// title
			{"AMTHANH", "INTERFACE", "KEY TYPE", "SPEED"},								// Option
			{"DO", "DIEMCONG", "BANDO", "NHIEMVU", "MENU", "LUU"},						// Game Menu
			{"TROVE", "TUYCHON", "TROGIUP", "THOAT"},									// Game Select
			{"Wear", "VUT"}																// Item Use
		};
		/**
		 * Knight stats. setBkStatus derives the max values, attack range and defense from level,
		 * STR, DEX and the equipment rows; bkCurPNT is unspent stat points, and bkCurAtkDly counts
		 * frames since the last attack, up to bkMaxAtkDly.
		 */
		int bkCurLV, bkCurEXP, bkMaxEXP, bkCurHP, bkMaxHP, bkCurSP, bkMaxSP, bkCurSTR, bkCurDEX, bkCurDEF,
				bkMinATK, bkMaxATK, bkCurPNT, bkMoney, bkMaxAtkDly, bkCurAtkDly;
		/**
		 * Set when the attack key is pressed during a combo; actionChar then chains the next combo
		 * stage once the delay allows.
		 */
		boolean bkAtkContinue;
		/**
		 * bkAtkType is -1 when idle, 0 to 2 for the combo stages and 10 or 11 for the two skills.
		 * bkActState uses 1 stand, 2 walk, 3 attack and 5 dead. bkDir is one of the bits 1, 2, 16,
		 * 32 (up-left, up-right, down-right, down-left). bkFireX/Y hold the sword's screen
		 * position from the last drawChar. effectDamage packs a frame countdown in its upper 16
		 * bits and the number to show in the lower.
		 */
		int bkAtkType, bkFireX, bkFireY, attackPosX, attackPosY, attackRange, bkTileX, bkTileY, bkMapX, bkMapY, bkActState, bkActCnt, bkDir, bkCurColor,
					effectDamage;
		/**
		 * Inventory: rows 0 to 11 are the 4x3 bag, 12 the weapon, 13 the armor and 14 a worn
		 * type-5 item. Columns follow the ITM_INF_ constants: id, count or upgrade level, for
		 * equipment the requirement STR<<16|DEX and the attack min<<16|max or defense, then two
		 * option words. An empty row has -1 in column 0.
		 */
		int[][] bkHaveItm = new int[15][6];
		/**
		 * Bag rows holding HP potion ids 0 and 1 in [0] and [1], or -1; initGame rebuilds them and
		 * deleteItem clears them when a stack runs out. bkItmSP does the same for SP potion ids 2
		 * and 3.
		 */
		int[] bkItmHP = new int[2];
		int[] bkItmSP = new int[2];
		/**
		 * Title bar colour per window type, the same index as arStrWindow.
		 */
		public static final int[] TTitleBKColor = {0xC0C0C0, 0x800000, 0x000080, 0x004000, 0x8000C0, 0xC04080, 0x808080,
								0x000080, 0x808080, 0x808080};
		////////////////////////////////////////////////////////////////////////

	
	// Int Values
    int thrdDelay;
    /**
     * 0 to 5 are field stages; 6 is the round-based stage with the kill counter, no portals and a
     * fixed walkable shape.
     */
    int nCurStage;
    /**
     * Current tile map, 60x60 bytes indexed y * 60 + x; values from 60 draw tile value - 60
     * mirrored, and 126 and 127 are special values drawField turns into pairs of tiles that
     * alternate by column.
     */
    byte[] pCurMap = new byte[60 * 60];
    // For Map Draw
		int nMaxTileCntW, nMaxTileCntH;
		/**
		 * nMaxTileCntW/H are the visible tiles per axis at 10 px per tile, plus one for a partial
		 * tile, capped at 60. nTilePosSX/SY are the top-left visible tile and nMapPosSX/SY its
		 * pixel position, which converts map coordinates to screen ones; drawField clamps them
		 * every frame.
		 */
		int nTilePosSX, nTilePosSY, nMapPosSX, nMapPosSY;
		/**
		 * nMapOfstX/Y put the knight's tile near the centre of the view; nTilePosMaxX/Y are the
		 * largest top-left tile that keeps the view inside the map.
		 */
		int nMapOfstX, nMapOfstY, nTilePosMaxX, nTilePosMaxY;
		/**
		 * 0 or -5: shifts the tile grid half a tile when the knight's map Y is odd, since each
		 * step moves 5 px vertically against 10-px tiles.
		 */
		int nDrawYGap; 
	// For Quest
	int nTrigger;						//npc... trigger mode
	/**
	 * Quest progress. Quest 0 runs nQstID 0 (offer talk) → 1 (hunting) → 2 (15th kill, report) → 3
	 * (reward added) → 4 (leaving the quest screen starts the next quest). nQstCurCnt counts kills
	 * towards nQstMaxCnt.
	 */
	int nQstID, nQstCurCnt, nQstMaxCnt;
	// For Game Mode
	int gmState;
	/**
	 * Frames left in the current overlay state.
	 */
	int gmStateCnt;
	// For Monster
	Monster[] mons;

	/**
	 * True during the 30 seconds after nxtTime each hour; only then are portals of state 2 or
	 * above drawn and usable.
	 */
	boolean bDMOpen;
	/**
	 * Round of stage 6, 0 to 11; reaching 12 ends the run with the result screen.
	 */
	int nCurDMStage;
	/**
	 * Kills in the current stage-6 round; 44 clears it.
	 */
	int nCurDMKillCnt;
	/**
	 * Offset of the touched portal inside its TPortalData row, a multiple of 4.
	 */
	int nCurPortalIdx;
    /**
     * nxtTime is the logo deadline on the title screens and then the start of the next hourly
     * event; diffTime is the time past it.
     */
    long nxtTime, diffTime;
    
    /**
     * Cursor on the item screens: 0 to 11 for bag or grid cells, 12 to 14 for the three equipment
     * boxes.
     */
    int itmCursor;
    /**
     * Up to ten lines of the item info popup, rebuilt by every drawItemInfo call; the first empty
     * line ends the list.
     */
    String [] arStrItemInfo =  {"","","","","","","","","","",};
    
    /**
     * Map position where dropItem places the next drop, set from the dying monster.
     */
    int itemX, itemY;
    /**
     * Five ground slots: columns 0 to 5 use the inventory row layout, 6 and 7 are map X and Y, and
     * id 50 marks money with the amount in column 1; -1 in column 0 means empty.
     */
    int[][] itemField = new int[5][8];
    
    /**
     * Union state: [0] is the bag row of the item to upgrade or -1, [1] and [2] the stones of id 6
     * and 7 committed to it.
     */
    int[] unionSlot = new int[3];
    /**
     * unionRatio is the success chance drawUnionETC computes every frame (-1 with no item), which
     * runUnion reads, so it is only current after a paint. tradeSlot is the ground slot dropItem
     * last filled, shown on the trade screen; tradePrice is its price from getItemPrice.
     */
    int unionRatio, tradeSlot, tradePrice;
    
////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String[] arStrWindow = {"The Monster", "Equip", "Shop", "Union", "Trade", "Status", "Quest", "Dialog", "Demon's Plaza"};
	/**
	 * Place names: 0 and 4 are region headers, 1 to 3 and 5 to 7 stage names, 8 the stage-6 name;
	 * see drawPlaceName.
	 */
	public static final String[] arStrStory = {"-Rorencia-", "VELANG", "Forgetfulness River", "Whirlwind River", "-Devias-", "Entrance", "Ice Village", "Ice hill", "Demon's Plaza"};
	/**
	 * Names for item ids 0 to 15; drawItemInfo maps armor and excellent ids onto entries 8 to 15.
	 */
	public static final String[] arStrItemName = {"COCACOLA", "JCHA", "COCACOLAC", "THUOCLAC", "town portal", "ROIDIEN", "jewel of soul", "jewel of bless", "DAOTHAI", "TONGCUN"		// Item Info Only Use
			, "YTHIENKIEM", "DOLONGDAO", "THUONGPHUONGKIEM", "BIKINI", "AOMUA", "AOHAIDAY"};
	/**
	 * Overlay states handled by checkGameState and drawGameMenu.
	 */
	public static final int GM_STATE_DO_DRAW = 0;
	public static final int GM_STATE_LEVELUP = 100;
	public static final int GM_STATE_FADEIN = 101;
	public static final int GM_STATE_MOVE = 102;
	public static final int GM_STATE_QUEST_EVENT = 400;	public static final int GM_STATE_SAVE = 401;
	/**
	 * Raw codes of the soft keys, which keyPressed passes through unchanged.
	 */
	public static final int KEY_MENU = -6;
	public static final int KEY_PAUSE = -7;
	public static final int KEY_CANCEL = -8;
	public static final int SLOT_EQUIP = 0;
	public static final int SLOT_SHOP = 1;
	public static final int SLOT_UNION = 2;
	/**
	 * Bits of inventory column 4 on weapons: spin enables skill 10 and fire skill 11 on the # key;
	 * the upper 16 bits add to both ends of the attack range.
	 */
	public static final int OPT1_SPIN = 1;
	public static final int OPT1_FIRE = 1 << 1;
	/**
	 * Bits of column 5: critical uses its chance in the upper 16 bits, luck adds 25 to the union
	 * ratio, and on armor bit 4 cuts the attack delay by 2 frames.
	 */
	public static final int OPT2_CRITI = 1;
	public static final int OPT2_LUCK = 1 << 1;
	public static final int OPT2_INCATT = 1 << 2;
	/**
	 * Event numbers for setEvent, matching the NPC zones in nTrigger.
	 */
	public static final int EVT_SHOP = 0;
	public static final int EVT_UNION = 1;
	public static final int EVT_TRADE = 2;
	/**
	 * Inventory rows of the three worn items.
	 */
	public static final int ITM_WEAPON = 12;
	public static final int ITM_ARMOR = 13;
	public static final int ITM_SATAN = 14;
	public static final int ITM_INF_ID = 0;
	public static final int ITM_INF_COUNT = 1;
	public static final int ITM_INF_DATA1 = 2;
	public static final int ITM_INF_DATA2 = 3;
	public static final int ITM_INF_OPT1 = 4;
	public static final int ITM_INF_OPT2 = 5;
	public static final int ITM_INF_X = 6;
	public static final int ITM_INF_Y = 7;
	/**
	 * Direction bits: 1 up-left, 2 up-right, 16 down-right, 32 down-left. The IMG_ masks group
	 * them: IMG_UP (1|2) faces up, IMG_DOWN (16|32) down, IMG_HRZ (1|32) the left side and IMG_NOR
	 * (2|16) the right.
	 */
	public static final int DIR_LEFT = 1;
	public static final int DIR_UP = 1 << 1;
	public static final int IMG_UP = 3;				// AND EXPRESSION
	public static final int DIR_RIGHT = 16;
	public static final int DIR_DOWN = 1 << 5;
	public static final int IMG_DOWN = 48;			// AND EXPRESION
	public static final int IMG_HRZ = 33;			// AND EXPRESSION
	public static final int IMG_NOR = 18;			// AND EXPRESSION
	
	
	/**
	 * Action states; bkActState uses 1, 2, 3 and 5.
	 */
	public static final int ACT_EXIST = 0;
	public static final int ACT_STOP = 1;
	public static final int ACT_MOVE = 2;
	public static final int ACT_ATTACK = 3;
	public static final int ACT_DAMAGE = 4;
	public static final int ACT_DIE = 5;
	
	/**
	 * Values equal to the DirectGraphics transforms FLIP_HORIZONTAL (8192), FLIP_VERTICAL (16384)
	 * and ROTATE_180 (180).
	 */
	public static final int DIR_NOR = 0;
	public static final int DIR_HRZ = 8192;
	public static final int DIR_VTC = 16384;
	public static final int DIR_RVS = 180;
	////////////////////////////////////////////////////////////////////////
	public static final int NONE =	-1;
	
	/**
	 * Mode and screen codes: each screen is (mode + 1) * 100 + n, so its hundreds digit names its
	 * mode.
	 */
	public static final int MM_MENU			= 0;
		public static final int SM_LOGO0			= (MM_MENU + 1) * 100 + 0;
		public static final int SM_LOGO1	= (MM_MENU + 1) * 100 + 1;
		public static final int SM_INTRO	= (MM_MENU + 1) * 100 + 2;
		public static final int SM_PROLOG			= (MM_MENU + 1) * 100 + 3;
		public static final int SM_MENU = (MM_MENU + 1) * 100 + 4;
		public static final int SM_OPTION	= (MM_MENU + 1) * 100 + 5;
		public static final int SM_HELP		= (MM_MENU + 1) * 100 + 6;
		public static final int SM_ABOUT		= (MM_MENU + 1) * 100 + 7;			
		public static final int SM_DELETE			= (MM_MENU + 1) * 100 + 8;			
		public static final int SM_LOAD_RESOURCE	= (MM_MENU + 1) * 100 + 9;
	public static final int MM_GAME		= 1;
		public static final int SM_BRIEF	= (MM_GAME + 1) * 100 + 0;
		public static final int SM_PLAY		= (MM_GAME + 1) * 100 + 1;
		public static final int SM_DIALOG	= (MM_GAME + 1) * 100 + 2;
		public static final int SM_RESULT	= (MM_GAME + 1) * 100 + 3;
		/**
		 * Popup codes for equipMode; they share the values 301 and 302 with SM_EQUIP and SM_STATUS
		 * but are only compared against equipMode.
		 */
		public static final int EQ_SELECT1	= (BlackKnightCanvas.MM_GAME_MENU + 1) * 100 + 1;
		public static final int EQ_SELECT2	= (BlackKnightCanvas.MM_GAME_MENU + 1) * 100 + 2;
	public static final int MM_GAME_MENU = 2;
		public static final int SM_SELECT	= (MM_GAME_MENU + 1) * 100 + 00;
		public static final int SM_EQUIP	= (MM_GAME_MENU + 1) * 100 + 01;
		public static final int SM_STATUS	= (MM_GAME_MENU + 1) * 100 + 02;
		public static final int SM_MAPMOVE	= (MM_GAME_MENU + 1) * 100 + 03;
		public static final int SM_QUEST	= (MM_GAME_MENU + 1) * 100 + 04;
		public static final int SM_SYS		= (MM_GAME_MENU + 1) * 100 + 05;
		public static final int SM_SAVE		= (MM_GAME_MENU + 1) * 100 + 06;
		public static final int SM_SHOP		= (MM_GAME_MENU + 1) * 100 + 07;
		public static final int SM_UNION	= (MM_GAME_MENU + 1) * 100 + 8;
		public static final int SM_TRADE	= (MM_GAME_MENU + 1) * 100 + 9;
		public static final int SM_EXIT		= (MM_GAME_MENU + 1) * 100 + 10;
	/**
	 * Tile count of set 1 and the array width of both tile sets.
	 */
	public static final int MAX_TILE_IMG = 29;
	////////////////////////////////////////////////////////////////////////
	
	public static final byte[][] TMapDropItemRatio = {
		{50, 8, 80, 18, 100, 9, 0, 0},
		{50, 8, 80, 18, 100, 9, 0, 0},
		{20, 8, 50, 18, 80, 9, 100, 19},
		{40, 9, 70, 19, 80, 10, 100, 18},
		{30, 10, 70, 19, 90, 11, 100, 20},
		{30, 11, 60, 19, 80, 12, 100, 20},		
	};
	/**
	 * Kills needed by quest nQstID / 4, e.g. 15 for quest 0.
	 */
	public static final int[] TQuestMission = {15, 1, 3, 10, 30, 1};
	public static final int[][] TObjImgData = {{0, 0, 15, 15}, {15, 0, 17, 17}, {32, 0, 20, 20}, {52, 0, 16, 15}, {20, 20, 33, 27}, {0, 17, 10, 10}, {10, 17, 10, 10}, {0, 27, 16, 9}, {0, 36, 8, 8}, {53, 15, 14, 14}, {53, 29, 9, 18}, {0, 49, 44, 15}, {44, 47, 21, 18}};
	/**
	 * Per knight pose 0 to 3, three frames of four values; drawImageChar raises each frame by its
	 * fourth value.
	 */
	public static final int[][] TCharImgData = {{0, 24, 39, 34, 24, 21, 36, 34, 45, 22, 36, 34}, {67, 24, 36, 35, 91, 16, 38, 35, 107, 22, 39, 36}, {29, 24, 42, 41, 0, 29, 31, 29, 131, 33, 32, 32}, {76, 26, 38, 37, 53, 23, 32, 31, 102, 29, 35, 35}};
	/**
	 * Shop goods by grid cell: the first five are consumable ids 0 to 4 with count 1, and cells 5
	 * and 6 are full item rows for ids 8 and 9 that addItem copies when bought.
	 */
	public static final int[][] TShopGoods = {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {8, 1, 2162711, 458762, 1, 0}, {9,0,4194346, 1703967, 0, 0}};
	/**
	 * Sword effects per direction row (0 down-right, 1 down-left, 2 up-left, 3 up-right) as four
	 * (dx, dy, transform) triples; triples 0 and 1 use the first image pair, 2 and 3 the second.
	 * 0, 180, 8192 and 16384 draw the pair's first image with that transform, 90 draws the second
	 * unchanged and 8282 the second flipped.
	 */
	public static final int[][] TEffectData = {{-17, -19, 8192, 4, -38, 90, 12, -39, 16384, -31, -24, 8192}, {-21, -19, 0, -16, -38, 8282, -42, -39, 180, 2, -25, 0}, {-22, -36, 16384, -16, -42, 8282, 4, -38, 16384, -35, -32, 8192}, {-18, -38, 180, 4, -41, 90, -36, -40, 180, 3, -32, 0}};
	/**
	 * Quest rewards by quest index, read left to right by addItem mode 304: an id below 8 is
	 * followed by a count, 60 by stat points, and any other id starts a six-int item row whose -1
	 * entries are rolled. Row 0 gives 10 of item 0 and 5 points.
	 */
	public static final int[][] TQuestGoods = {
		{0, 10, 60, 5},												// Not Exist
		{9, 0, 4194346, 1703967, 1, -1},							// Quest Use
		{7, 3, 6, 2, 60, 5},										// Quest Reward
		{20, 0, 21299372, 64, -1, -1},								// Not Exist
		{1, 10, 11, 0, 16056423, 4849747, -1, -1},					// Pots...
		{60, 10, 15, 0, 11403336, 5439582, 2, -1}					// For Union...
	};
	/**
	 * Stage-0 NPCs: map X and Y of each image's top-left, then four values of which drawField uses
	 * half the fifth to centre the quest mark.
	 */
	public static final int[][] TNPCImgData = {
		{290, 180, 0, 0, 30, 39},
		{350, 250, 0, 41, 39, 40},
		{180, 220, 41, 0, 40, 60}
	};
	
	/**
	 * Per item id, [0] is the base price; buying costs three times it. Potions 0 to 3 keep their
	 * restore amount in [1]; equipment keeps its base requirement (STR<<16|DEX) in [1] and base
	 * attack (min<<16|max) or defense in [2]. E.g. for id 8, 1638420 is STR 25 and DEX 20, and
	 * 262150 is attack 4 to 6.
	 */
	public static final int[][] TItemData = {
				{12, 50},
				{108, 150},
				{12, 40},
				{108, 120},
				{40, 120},
				{20, 255},
				{720, 0},
				{1440, 0},
				{72, 1638420, 262150},
				{144, 4194346, 1703967},
				{288, 9502804, 3276857},
				{576, 16056423, 4849747},
				{1152, 18022620, 6422635},
				{972, 2883616, 1900583},
				{1044, 4915259, 3735614},
				{1188, 11403336, 5439582},
				{1476, 14745752, 7274618},
				{2052, 19988702, 8650898},
				{108, 1638422, 6},
				{432, 8192072, 35},
				{1260, 21299372, 64},
				{1008, 3604522, 31},
				{1332, 11468922, 62},
				{1160, 18022672, 90}
				};
	
	/**
	 * Icon tile per item id; several ids share a tile, e.g. weapon 8 and its excellent form 13
	 * both use tile 5.
	 */
	public static final byte[] TItmIdxImg = {0, 1, 2, 3, 4, 17, 13, 14,
												5, 6, 7, 8, 9, 5, 6, 7, 8, 9, 10, 11, 12, 10, 11, 12
										};		
	
	/**
	 * Row of ISum2 per monster level 0 to 23: levels 0-2 and 6-10 use row 0, 3-5 and 11-14 row 1,
	 * 15 up row 2.
	 */
	public static final byte[] ISum = {0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 
										1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2};
	/**
	 * Chances dropItem tries in turn for upgrade levels 0 to 4 (4 to 8 in a trade); the last
	 * entry, 100, always succeeds.
	 */
	public static final byte[][] ISum2 = {
					{50, 50, 50, 50, 100},
					{30, 57, 50, 50, 100},
					{20, 38, 50, 50, 100}
	};
	
	
	/**
	 * Portals per stage in groups of four: map X, map Y, target tile (x<<16|y), and
	 * state<<16|target stage. State 0 is always open, 1 is drawn blue, and higher states only
	 * while bDMOpen. E.g. stage 0's first group leads to stage 6 at tile (33, 33) with state 2.
	 */
	public static final int[][] TPortalData = {
		{280, 280, 2162721, 131078, 20, 80, 3735578, 1, 560, 470, 131089, 2},
		{580, 290, 131083, 0},
		{340, 180, 393223, 65539, 20, 200, 3670060, 0},
		{30, 30, 2228247, 65538, 490, 540, 327688, 4},
		{140, 540, 3670022, 5, 30, 30, 3211314, 3},
		{570, 10, 1048629, 4},
	};
	/**
	 * Rewards per stage-6 result as pairs (EXP / 100, money / 10), indexed by nCurDMStage * 2;
	 * e.g. nCurDMStage 1 pays 4400 EXP and 1000 money.
	 */
	public static final short[] TResultData = {0, 0, 44, 100, 97, 136, 186, 185, 470, 252, 634, 342, 746, 465, 866, 633, 1025, 860, 1309, 1170, 1504, 1592, 1802, 2165, 2174, 2944};
	
	/**
	 * (offset, length) pairs of the 39 knight images inside MixImageChar.dat, laid end to end,
	 * e.g. 0 + 430 = 430.
	 */
	public static final int[] TMixImgChar = { 0, 430, 430, 421, 851, 415, 1266, 414, 1680, 392, 2072, 418, 2490, 462, 2952, 407, 3359, 436, 3795, 454, 4249, 382, 4631, 407, 5038, 422, 5460, 457, 5917, 438, 6355, 426, 6781, 421, 7202, 402, 7604, 432, 8036, 468, 8504, 419, 8923, 444, 9367, 463, 9830, 394, 10224, 421, 10645, 435, 11080, 439, 11519, 435, 11954, 425, 12379, 421, 12800, 402, 13202, 432, 13634, 468, 14102, 419, 14521, 444, 14965, 463, 15428, 394, 15822, 421, 16243, 435 };
	/**
	 * (offset, length) pairs of the 112 monster frames in MixImageMon.dat, 28 per row.
	 */
	public static final int[] TMixImgMon = { 0, 283, 283, 284, 567, 288, 855, 282, 1137, 354, 1491, 340, 1831, 339, 2170, 347, 2517, 421, 2938, 405, 3343, 407, 3750, 331, 4081, 339, 4420, 375, 4795, 333, 5128, 355, 5483, 337, 5820, 335, 6155, 380, 6535, 389, 6924, 363, 7287, 387, 7674, 400, 8074, 397, 8471, 752, 9223, 730, 9953, 672, 10625, 708, 11333, 278, 11611, 278, 11889, 284, 12173, 278, 12451, 354, 12805, 340, 13145, 339, 13484, 347, 13831, 403, 14234, 388, 14622, 400, 15022, 316, 15338, 324, 15662, 360, 16022, 333, 16355, 355, 16710, 337, 17047, 335, 17382, 380, 17762, 389, 18151, 363, 18514, 387, 18901, 400, 19301, 397, 19698, 741, 20439, 715, 21154, 672, 21826, 703, 22529, 283, 22812, 284, 23096, 288, 23384, 282, 23666, 354, 24020, 340, 24360, 339, 24699, 347, 25046, 421, 25467, 405, 25872, 407, 26279, 331, 26610, 339, 26949, 375, 27324, 337, 27661, 355, 28016, 337, 28353, 339, 28692, 380, 29072, 389, 29461, 363, 29824, 387, 30211, 400, 30611, 397, 31008, 706, 31714, 678, 32392, 651, 33043, 672, 33715, 283, 33998, 284, 34282, 288, 34570, 282, 34852, 354, 35206, 340, 35546, 339, 35885, 347, 36232, 416, 36648, 403, 37051, 403, 37454, 327, 37781, 335, 38116, 370, 38486, 316, 38802, 326, 39128, 319, 39447, 315, 39762, 380, 40142, 389, 40531, 363, 40894, 387, 41281, 400, 41681, 397, 42078, 753, 42831, 724, 43555, 682, 44237, 712 };
	public static final int[][] TBarrier = {{433, 166}, {463, 181}, {173, 359}, {143, 344}, {488, 328}, {458, 343}, {139, 189}, {169, 174}};
	public static final int[] TMixImgWP_Witch = { 7026, 250, 7276, 290, 7566, 352 };
	public static final int[] TMixImgWP_IceQueen = { 7918, 265, 8183, 265, 8448, 265, 8713, 265 };
	public static final int[] TMixImgNPC = { 8978, 545, 9523, 585, 10108, 805 };
	public static final int[] TMixImgPortal = {11346, 446, 11792, 406, 12198, 394};
	public static final int[] TMixImgSword = {13170, 230, 13400, 230, 13630, 263, 13893, 263, 14156, 275, 14431, 228};
	public static final int[] TMixImgSwordEffect = {14659, 258, 14917, 277, 15194, 324, 15518, 335, 15853, 233};

	////////////////////////////////////////////////////////////////////////////////////////
	
	
	public static final int FONT_BLACK	= 0;
	public static final int FONT_GRAY	= 1;
	public static final int FONT_WHITE	= 2;
	public static final int FONT_BLUE	= 3;
	public static final int FONT_RED	= 4;
	
	public static final int FONT_WIDTH = 6;
	public static final int FONT_HEIGHT = 7;
	
	public static final int OPTION_SOUND = 0;
	public static final int OPTION_UI = 1;
	public static final int OPTION_KEY = 2;
	public static final int OPTION_SPEED = 3;
	
	public static final int TOPCENTER = 17;			// 16 | 1 
	public static final int BOTTOMCENTER = 33;		// 32 | 1
	public static final int TOPLEFT = 20;
	public static final int CENTERCENTER = 3;		// 2 | 1
	public static final int TOPRIGHT	= 24;
	public BlackKnightCanvas() {
		WIDTH = getWidth();
		HEIGHT = getHeight();
		CX = WIDTH >> 1;
		CY = HEIGHT >> 1;
		nFrame = 0;
		
		
		// For Map
		nMaxTileCntW = WIDTH / 10 + 1;
		nMaxTileCntH = HEIGHT / 10 + 1;	
		if (nMaxTileCntW > 60) nMaxTileCntW = 60;
		if (nMaxTileCntH > 60) nMaxTileCntH = 60;
		
		nTilePosMaxX = 60 - nMaxTileCntW;
		nTilePosMaxY = 60 - nMaxTileCntH;
		bkCurColor= 0;
		
		mainMode = MM_MENU;
		subMode = SM_LOGO0;
		seq = 0;
		
		loadResource();
		loadOption();
		thrdDelay = 10 + (50 - option[OPTION_SPEED] * 25);				// 60, 35, 10
		// Logo is shown for two seconds
		nxtTime = System.currentTimeMillis() + 2000;
		
	}
	
	public void destroy() {
		hideNotify();

	}
    	// Load Save Data ...
	public boolean isExistSaveData() {
		RecordStore slot;
		try {
			slot = RecordStore.openRecordStore("BlackKnight", true);
			if (slot.getNumRecords() > 0)  {
				slot.closeRecordStore();
				return true;
			}
			slot.closeRecordStore();
		} catch (Exception ignored) {
		}
		return false;
	}
	

    public void initGame() {
        setBkStatus();
        bkActState = 1;
        bkAtkType = -1;
        bkAtkContinue = false;
        bkActCnt = 0;
        bkDir = 16;
        bkMapX = bkTileX * 10 + 5;
        bkMapY = bkTileY * 10 + 5;
        nMapOfstX = nMaxTileCntW >> 1;
        nMapOfstY = 1 + (nMaxTileCntH >> 1);
        nTilePosSX = bkTileX - nMapOfstX;
        nTilePosSY = bkTileY - nMapOfstY;
        nMapPosSX = nTilePosSX * 10;
        nMapPosSY = nTilePosSY * 10;
        nTrigger = -1;
        bkItmHP[0] = -1;
        bkItmSP[1] = -1;
        bkItmSP[0] = -1;
        bkItmHP[1] = -1;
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
        mainMode = MM_GAME;
        subMode = SM_PLAY;
        gmState = GM_STATE_FADEIN;
        gmStateCnt = 5;
    }

    public void setNextEventTime() {
        nxtTime = System.currentTimeMillis();
        nxtTime = nxtTime + (3600000L - nxtTime % 3600000L);
        bDMOpen = false;
    }

    public void loadGame() {
        mainMode = -1;
        load();
        nCurStage = 0;
        bkTileX = 27;
        bkTileY = 27;
        initGame();
        initMapData(nCurStage);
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
        initGame();
        setFullHPSP();
        nQstCurCnt = nQstMaxCnt = nQstID = 0;
        initMapData(0);
        mainMode = MM_GAME;
        nFrame = 0;
        subMode = SM_BRIEF;
        gmState = GM_STATE_DO_DRAW;
    }

    public void setBkStatus() {
        bkCurColor = (bkHaveItm[13][0] - 18) % 3;
        bkCurAtkDly = 0;
        effectDamage = 0;
        bkMaxEXP = (bkCurLV + 1) * (bkCurLV + 1) * 25;
        bkMaxHP = 80 + (bkCurLV - 1 << 1) + GetU16(bkHaveItm[13][4]);
        bkMaxSP = 30 + (bkCurLV - 1 << 1) + GetD16(bkHaveItm[13][4]);
        // Integer division throughout; with the new-game stats (STR 25, DEX 22, LV 1) this gives
        // 5+3+3 = 11, and the next line 8+5+4 = 17, both before the weapon's attack range (low end
        // in the upper half of field 3, high end in the lower) and its option bonus.
        bkMinATK = bkCurSTR / 5 + bkCurDEX / 6 + bkCurLV * 3 + GetU16(bkHaveItm[12][3]) + GetU16(bkHaveItm[12][4]);
        bkMaxATK = bkCurSTR / 3 + bkCurDEX / 4 + bkCurLV * 4 + GetD16(bkHaveItm[12][3]) + GetU16(bkHaveItm[12][4]);
        bkCurDEF = bkCurSTR / 8 + bkCurDEX / 4 + GetD16(bkHaveItm[13][3]) + GetU16(bkHaveItm[13][5]);
    }

    public Image rotateImage(Image srcImg, int trans) {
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
            if (ck_Flag == 6) {
                imgMon = new Image[] {imgMon0[0][0], imgMon1[0][0], imgMon2[0][0], imgMon3[0][0], imgMon4[0][0], imgMon5[0][0]};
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
        if (subMode == SM_DIALOG) {
            nStr1 += 22;
            nReferY -= 25;
        }
        int nReachOld = 0;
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
                if (nLimit == nTotalLen - 1) {
                    nScrchar = nLimit + 1;
                    break;
                }
            }
            int nDrawY = subMode == SM_DIALOG ? (nReferY - this.seq) + nLineOfs + nStr1 : (nReferY - (this.seq * 2)) + nLineOfs + nStr1;
            nLineOfs += 7;
            if (nDrawY >= nStr1) {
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

    public void drawMenu(Graphics g){
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        seq++;

        if(seq < 6){
            g.setColor(255 - (seq * 50), 255 - (seq * 50), 255 - (seq * 50));
        }else{
            g.setColor(0x00);
        }
        g.fillRect(0, 0, WIDTH, HEIGHT);

        int add = 0;
        if(subMode == SM_MENU){
            if(seq < 4){
                add = seq << 3;
            }else{
                add = (arStrMenu[0][ 1 ].length() * 6) >> 1; 
                add += 1;               
                
            }
        }

        //Black Knight Title Display
        if(subMode != SM_OPTION){
            drawOfsImage(imgTitleMark, CX - 39 - add, CY - 40, 0, 0, 39, 80, g);
            drawOfsImage(imgTitleMark, CX + add     , CY - 40, 39, 0, 39, 80, g);

            if(subMode != SM_HELP)
                g.drawImage(imgTitleStr, CX, CY - 60, Graphics.HCENTER | Graphics.TOP);

        }

        switch(subMode){
            case SM_INTRO: // press-key screen

                if(seq > 5){
                    if(seq % 10 < 5)
                        drawOfsString("BAM PHIM 5", CX, HEIGHT - 20, 2, Graphics.HCENTER | Graphics.TOP, g);
                }

                break;
            case SM_PROLOG: // intro dialog
                drawGrayAlpha(g);
                drawScrollDialog("MUA ROI UOT AO UOT QUAN . LAM SAO UOT NOI TINH THAN DAN CHOI", WIDTH - 16, HEIGHT - 16, g);
                if(seq == -1){
                    seq = 0;
                    subMode = SM_LOAD_RESOURCE;
                }

                break;
            case SM_MENU: // title menu

                if(seq >= 4){

                    if(seq % 10 < 5){
                        //UP Arrow 
                        g.drawImage(imgArrowMark, CX, CY - 26, Graphics.HCENTER | Graphics.TOP);
                        //Down Arrow
                        dg.drawImage(imgArrowMark, CX, CY + 22, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_VERTICAL);
                    }


                    int sel;
                    for(int i = 0; i < 3; i++){
                        int y_or = CY - 16 + (i *10);
                        sel = (menuSelect + i + 5) % 6;
                        if(i == 1){
                            drawOfsString(arStrMenu[0][ sel ], CX, y_or, 3, Graphics.HCENTER | Graphics.TOP, g);
                        }else{
                            drawOfsString(arStrMenu[0][ sel ], CX, y_or, 2, Graphics.HCENTER | Graphics.TOP, g);
                        }
                    }

                }

                break;
            case SM_OPTION: // options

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
                            strTemp = (option[ i ] + 1) + "x" ;
                            break;
                    }
                    drawOfsString(strTemp, CX + 30, sh3, 2, Graphics.HCENTER | Graphics.TOP, g);

                }
                break;
            case SM_HELP: // game tips

                drawGrayAlpha(g);

                drawOfsString("- GAME TIP -", CX, CY - 60, 2, Graphics.HCENTER | Graphics.TOP, g);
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
            case SM_ABOUT: // information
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
            case SM_DELETE: // overwrite confirmation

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
            case SM_LOAD_RESOURCE: // loading
                if(loadCharImage(seq - 1)){
                    System.gc();
                    seq = 0;
                    if(isExistSaveData()){
                        menuSelect = 1;
                    }else{
                        menuSelect = 0;
                    }
                    subMode = SM_MENU;
                }else{
                    g.setColor(0x000000);
                    g.fillRect(CX - 61, HEIGHT - 26, 122, 20);
                    drawOfsString("loading...", CX - 55, HEIGHT - 25, 2, Graphics.LEFT | Graphics.TOP, g);

                    g.setColor(0x808080);
                    g.fillRect(CX - 60, HEIGHT - 15, 120, 3);
                    g.setColor(0xffffff);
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
        switch(nStage){

            case 0:nMapID = 0;break;

            case 1:nMapID = 1;break;

            case 2:nMapID = 1;break;

            case 3:nMapID = 2;break;

            case 4:nMapID = 3;break;

            case 5:nMapID = 2;break;

            case 6:nMapID = 3;break;

        }

        try{
            for(i = 0; i < 25; i++){
                mons[i] = null;
            }

            InputStream fis;
            fis = this.getClass().getResourceAsStream("/map" + nMapID + ".cmp");

            // run-length decoding: 125, count, value
            data = (byte)fis.read();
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

        this.bkCurHP += nAdd;
        if(this.bkCurHP > this.bkMaxHP){
            this.bkCurHP = this.bkMaxHP;
        }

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

        itemX = mon.mapX;
        itemY = mon.mapY;
        dropItem(mon.monLV, this.nCurStage, 201);

        this.bkCurEXP += nTmp;
        if(this.bkCurEXP > this.bkMaxEXP){
            bkLevelUp();
        }

        if(this.nCurStage != 6){
            switch(this.nQstID){
                case 1:
                    if(mon.monLV == 0){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = GM_STATE_QUEST_EVENT;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
                case 5:
                    if(mon.monLV == 6){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = GM_STATE_QUEST_EVENT;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;

                case 9:
                    if(mon.monLV == 10){
                        if(!randRatio(30)){
                            this.gmState = GM_STATE_QUEST_EVENT;
                            this.gmStateCnt = 8;
                            if(++this.nQstCurCnt >= this.nQstMaxCnt){
                                this.nQstID++;
                                this.gmState = GM_STATE_QUEST_EVENT;
                                this.gmStateCnt = 8;
                            }
                        }
                    }
                    break;
                case 13:
                    if(mon.monLV == 14){
                        this.gmState = GM_STATE_QUEST_EVENT;
                        this.gmStateCnt = 8;
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = GM_STATE_QUEST_EVENT;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
                case 17:
                    if(mon.monLV == 18){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = GM_STATE_QUEST_EVENT;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
                case 21:
                    if(mon.monLV == 23){
                        if(++this.nQstCurCnt >= this.nQstMaxCnt){
                            this.nQstID++;
                            this.gmState = GM_STATE_QUEST_EVENT;
                            this.gmStateCnt = 8;
                        }
                    }
                    break;
            }
        }else{
            this.nCurDMKillCnt++;
        }
    }

	public void dropItem( int toolLv , int stage, int mode ) {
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

		if( tradeSlot == -1 ) tradeSlot = ( tmp + 1 ) % 5;

		for( i = 0; i < 7; i++ ) itemField[tradeSlot][i] = -1;

		if( stage == 6 ) stage = rand( 0, 5 );

		// A trade (mode 309) always takes the item branch instead of money.
		if( randRatio( 4 + toolLv ) || mode == 309 ) {
			if( randRatio( 55 ) ) {
				itemField[tradeSlot][1] = 0;
				itemField[tradeSlot][4] = 0;
				itemField[tradeSlot][5] = 0;
				
				kind = rand( 0, 99 );
				for( i = 0; i < 4; i++ ) {
					if( kind < TMapDropItemRatio[stage][i * 2] ) {
						itemField[tradeSlot][0] = TMapDropItemRatio[stage][i * 2 + 1];
						grade = 0;
						if( randRatio( toolLv + 1 ) ) grade = 1;

						// a trade starts at a better quality
						tmp = 0;
						if( mode == 309 ) tmp = 4;
						
						// Each of the five chances in the ISum2 row is tried in turn, and the
						// first success sets the quality. For example, toolLv 0 uses
						// {50,50,50,50,100}, so quality 0 comes up half the time; in a trade the
						// results are shifted to 4..8.
						for( j = 0; j < 5; j++ ) {
							if( randRatio( ISum2[ISum[toolLv]][j] ) ) {
								itemField[tradeSlot][1] = tmp;
								break;
							}
							tmp++;
						}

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

						if( randRatio( 10 ) ) itemField[tradeSlot][tmp] |= 0x2;

						if( mode == 201 ) sndPlayer.playSound( NokiaSound.EQUIP, 2 );

						break;
					}
				}
			}
			else if( randRatio( 40 ) ) {
				if( randRatio( 70 ) ) kind = 6;
				else kind = 7;

				itemField[tradeSlot][0] = kind;

				if( mode == 201 ) sndPlayer.playSound( NokiaSound.STONE, 2 );
				itemField[tradeSlot][1] = 1;
			}
			else {
				if( nQstID > 7 && randRatio( 50 ) && mode == 201 ) {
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
					if( subMode == SM_PLAY ) {
						sx = nFrame % 2;
					}
					else {
						sx = 0;
					}

					g.drawImage( imgQstMark[sx], TNPCImgData[tIdx][0] - nMapPosSX + ( TNPCImgData[tIdx][4] >> 1 ),
											 	 TNPCImgData[tIdx][1] - nMapPosSY - 10, 20 );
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
					gmState = GM_STATE_MOVE;

					sndPlayer.playSound(NokiaSound.EVENT, 1);
					break;
				}
			}
		}
		else {
			for( tIdx = 0; tIdx < 8; tIdx++ ) {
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
				case( 2 ):
					// not enough SP: use an SP item to cover the rest
					if( bkCurSP < amount ) {
						if( bkItmSP[0] != -1 ) {
							itm_idx = bkItmSP[0];
						}
						else if( bkItmSP[1] != -1 ) {
							itm_idx = bkItmSP[1];
						}
	
						if( itm_idx == -1 ) return;
	
						amount -= bkCurSP;
						bkCurSP = 0;
	
						useItem( itm_idx );
					}
	
					// Set only once the skill is paid for: a skill type left set without the attack
					// would block every later attack.
					bkAtkType = 9 + k;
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
		if( bkCurDEX >= 20 && bkCurDEX <= 61 ) bkMaxAtkDly = 5;
		else if( bkCurDEX >= 62 && bkCurDEX <= 111 ) bkMaxAtkDly = 4;
		else if( bkCurDEX >= 112 && bkCurDEX <= 176 ) bkMaxAtkDly = 3;
		else bkMaxAtkDly = 2;

		if( ( bkHaveItm[13][5] & 0x04 ) != 0 ) bkMaxAtkDly -= 2;
		if( bkCurHP < 21 ) bkMaxAtkDly -= 2;
		if( bkMaxAtkDly < 2 ) bkMaxAtkDly = 2;
	}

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
			attackPosX = bkFireX + nMapPosSX;
			attackPosY = bkFireY + nMapPosSY;
		} 
		else {					
			attackRange = 180;
			if (bkAtkType == 2) { 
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
				if (atkPoint <= 0) atkPoint = rand(1, 3); // 공격이 실패할 경우
				
				// 장착 검의 확률 치명타 (플래그 비트를 붙여 전달)
				if ((bkHaveItm[12][5] & 1)!=0 && randRatio(GetU16(bkHaveItm[12][5]))) {
					atkPoint = atkPoint*((bkHaveItm[12][0]>12)?3:2);
					atkPoint |= 1<<21;
					mons[i].motionX *= 2;
					mons[i].motionY *= 2;
				}
				// 14번 슬롯 아이템: HP를 소모해 공격력 증가, 다 쓰면 같은 종류로 교체
				if (bkHaveItm[14][0] != -1 && bkCurHP > 3) { 
					atkPoint += (GetD16(atkPoint)*3/10); 
					setDamage(30, 1);
					bkHaveItm[14][2]--;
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
					atkPoint += (GetD16(atkPoint)*15/10);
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
		int damage = rand(dmg-(dmg/10), dmg+(dmg/10)) - (bkCurDEF*2/3);
		if (damage <= 0) damage = rand(1, 3);
		if(dmgType == 1) damage = 3;
		bkCurHP -= damage;
		if(bkCurHP <= 0) { bkActCnt = 0; bkActState = 5; }
		else {
			if(bkCurHP < 21 && (bkCurHP+damage)>=21) setAttackSpeed();
		}
		if(dmgType == 1) effectDamage = 0x20003;
		else effectDamage = 0x50000 | damage;
	}
	
	public void setBlackKnightDie()
	{
		setFullHPSP();
		if(nCurStage == 6){
			subMode = SM_RESULT;
			nFrame = 0;
		}
		else {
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
		int flgReverse = ((bkDir & 0x12)==0)?DirectGraphics.FLIP_HORIZONTAL:0;
		int ty = 0;
		int offsetX = bkMapX-nMapPosSX;
		int offsetY = bkMapY-nMapPosSY;
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

		switch (bkActState) { 

		case 1: //4방향 보행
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
			return;
		}

		bkFireX = offsetX;
		bkFireY = offsetY;

		//검 이미지
		swordDraw: {
			int iSpeed = 0;
			switch (bkActState) { 
				case 3:
					if (bkAtkType == 10) {
						if (bkActCnt == 4) iSpeed = 3;
						else break swordDraw;
					} else if (bkAtkType == 11) {
						if (bkActCnt > 1) iSpeed = 3;
						bkFireY += ((bkActCnt%2)==0) ? +1 : -1;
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
				offsetX = bkFireX;
				offsetY = bkFireY;
				switch(bkActCnt) {
					case 6:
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
			effectDamage -= (1 << 16);
			tx = GetU16(effectDamage);
			if (tx == 0) effectDamage = 0;
			else {
				ty = GetD16(effectDamage);
				tx = tx>>16;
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
		if (subMode != SM_OPTION) {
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
				hpWidth = nowHP * (CX-3) / maxHP;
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

		if (mainMode == MM_GAME && bkCurEXP > 0) {
			g.setColor(0xFFE000);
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
		if (subMode != SM_OPTION) {
			//퀵슬롯에 표시할 포션 선택
			if (bkItmHP[0] >= 0) pAry[0] = bkHaveItm[bkItmHP[0]];
			else if (bkItmHP[1] >= 0) pAry[0] = bkHaveItm[bkItmHP[1]];
			if (bkItmSP[0] >= 0) pAry[1] = bkHaveItm[bkItmSP[0]];
			else if (bkItmSP[1] >= 0) pAry[1] = bkHaveItm[bkItmSP[1]];
		}

		for (int i=0; i< 2; i++) {
			if (subMode != SM_OPTION && pAry[i] == null) continue;
			int px = startX + 21 * i;
			if (subMode != SM_OPTION) g.drawImage(imgItem[pAry[i][0]], px+0, startY+1, 0);
			g.setColor(0x808080); g.drawRect(px-1, startY, 11, 11);//포션 표시
			g.drawRect(px+7, startY-2, 12, 8);//수량 표시
			g.setColor(0x202020); g.fillRect(px+8, startY-1, 11, 7);//수량 표시
			if (subMode != SM_OPTION) {
				if (pAry[i][1] > 99) pAry[i][1] = 99;
				drawOfsNumber(pAry[i][1],px+20, startY, 2, Graphics.TOP | Graphics.RIGHT, g);//수량 숫자
			}
		}
	}

	/** 공통 메뉴 창 그리기 */
	public void drawWindow(int nType, Graphics g)
	{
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
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
		
		drawOfsString(arStrWindow[nType], x + (width >> 1), y+12, (nType == 0 || nType == 6) ? 0 : (nType != 8) ? 2 : (nFrame % 6) < 3 ? 2 : 4, Graphics.TOP|Graphics.HCENTER, g);
	}
	
	/** 투명도가 있는 전체 회색 이미지 */
	public void drawGrayAlpha(Graphics g)
	{
		for(int i = 0; i < WIDTH / 16; i++)
			for(int j = 0; j < HEIGHT / 16; j++)
				g.drawImage(imgAlpha, i << 4, j << 4, 20);
	}
	
	/** 게임 메뉴 상태 키 입력 */
	public void keyGameMenu(int key)
	{
		if(key == FullCanvas.KEY_SOFTKEY1)
		{
			if(subMode == SM_SELECT)
			{
				mainMode = MM_GAME;
				subMode = SM_PLAY;
			}else
			{
				switch(subMode)
				{
					case SM_OPTION:
						menuSelect = 4;
						break;
					case SM_HELP:
						menuSelect = 4;
						break;
					case SM_EQUIP:
						if(equipMode == EQ_SELECT1 || equipMode == EQ_SELECT2)
						{
							equipMode = -1;
							return;
						}
						menuSelect = 0;
						break;
					case SM_QUEST:
						if(gmState == 304)
						{
							break;
						}
					default:
						menuSelect = subMode - 301;
						break;
				}
				if(subMode != SM_QUEST || gmState != 304)
				{
						subMode = SM_SELECT;
						gmState = GM_STATE_DO_DRAW;
				}
			}
		}
		switch(subMode)
		{
			case SM_OPTION:
			case SM_HELP:
				if(key == Canvas.FIRE)
				{
					switch(subMode)
					{
						case SM_OPTION:
							menuSelect = 4;
							break;
						case SM_HELP:
							menuSelect = 4;
							break;
					}
					subMode = SM_SELECT;
					gmState = GM_STATE_DO_DRAW;
				} else
				{
					keyMenu(key);
				}
				break;
			case SM_SELECT:
				switch(key)
				{
					case Canvas.UP:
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
						subMode = menuSelect + 301;
						menuSelect = 0;
						itmCursor = 0;
						switch(subMode)
						{
							case SM_SAVE:
								save();
								menuSelect = 5;
								subMode = SM_SELECT;
								gmState = GM_STATE_SAVE;
								gmStateCnt = 5;
								break;
							default:
								gmState = GM_STATE_DO_DRAW;
								break;
						}
						break;
				}
				break;
			case SM_EQUIP:
				keyItem(key);
				break;
			case SM_STATUS:
				switch(key)
				{
					case Canvas.UP:
						menuSelect = 0;
						break;
					case Canvas.DOWN:
						menuSelect = 1;
						break;
					case Canvas.FIRE:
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
							subMode = SM_SELECT;
							gmState = GM_STATE_DO_DRAW;
						}
						break;
				}
				break;
			case SM_MAPMOVE:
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
			case SM_QUEST:
				if(!isNextKey(key))
					return;
				if(gmState == 304)
				{
					if((nQstID & 3) == 3)	nQstID++;
					
					mainMode = MM_GAME;
					subMode = SM_PLAY;
					setEvent(nTrigger, true);
				}
				else
				{
					menuSelect = subMode - 301;
					subMode = SM_SELECT;
					gmState = GM_STATE_DO_DRAW;
				}
				break;
			case SM_SYS:
				switch(key)
				{
					case Canvas.UP:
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
								mainMode = MM_MENU;
								subMode = SM_MENU;
								seq = 0;
								menuSelect = isExistSaveData() ? 1 : 0;
								break;
							case 1:
								subMode = SM_OPTION;
								menuSelect = 0;
								break;
							case 2:
								subMode = SM_HELP;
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
		if(gmState == GM_STATE_DO_DRAW)
		{
			gmState = -1;
			drawField(g);
			drawChar(g);
			drawGrayAlpha(g);
		}
		int nSX, nSY;
		
		switch(subMode)
		{
			case SM_OPTION:
				drawMenu(g);
				break;
			case SM_HELP:
				drawMenu(g);
				break;
			case SM_SELECT:
			case SM_MAPMOVE:
			case SM_SYS:
				int nX = 2;
				int nY = 2;
				
				g.setColor(0xF0E0A0);
				g.drawRect(nX, nY, 52, 60);
				g.setColor(0);
				g.fillRect(nX + 1, nY + 1, 51, 59);
				g.setColor(0x804000);
				if(subMode == SM_SYS)
					g.fillRect(nX + 3, nY + 3 + 36, 47, 10);
				else if(subMode == SM_MAPMOVE)
					g.fillRect(nX + 3, nY + 3 + 18, 47, 10);
				else
					g.fillRect(nX + 3, nY + 3 + menuSelect * 9, 47, 10);
				
				for(int i = 0; i < 6; i++)
				{
					drawOfsString(arStrMenu[2][i], nX + 5, nY + 5 + i * 9, 2, Graphics.TOP|Graphics.LEFT, g);
				}
				
				if(subMode == SM_SYS)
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
				} else if(subMode == SM_MAPMOVE)
				{
					strTemp = "Devias   1000";
					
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
			case SM_EQUIP:
				{
					drawEquip(g);
					drawEquipETC(g);
					drawUI(g);
				}
				break;
			case SM_STATUS:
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
					for(nSY = 0; nSY < 2; nSY++)
						g.drawImage(imgPlusMark, nX + 52, nY + 15 + nSY*16, 20);
					g.setColor(0xFF, (nFrame % 5) * 35, 0);
					g.drawRect(nX + 51, nY + 14 + menuSelect * 16, 9, 9);
				}
				break;
			case SM_QUEST:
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
		if(gmState == GM_STATE_SAVE)
		{
			g.setColor(0);
			g.fillRect(CX - 16, CY - 5, 31, 7);
			drawOfsString("SAVED", CX - 15, CY - 4, 2, Graphics.TOP|Graphics.LEFT, g);
			gmStateCnt--;
			if(gmStateCnt <= 0)
			{
				gmState = GM_STATE_DO_DRAW;
			}
		}
	}
	
	/** 몬스터 종류의 첫 프레임과 게이지 색 그리기 */
	public void drawMonsterType(int monId, int nX, int nY, Graphics G)
	{
		int nW, nH;
		
		// TType holds one entry per monster, its type, which picks the image set; the row is the
		// colour variant, the same one as the gauge colour below.
		nW = Monster.TImgData[Monster.TType[monId]][1];
		nH = Monster.TImgData[Monster.TType[monId]][2];
		int nIdx = Monster.TType[monId];
		int nAct = (monId / 3) % 4;
		switch(nIdx)
		{
			case 0:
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
		
		byte idx = TItmIdxImg[bkHaveItm[12][0]];
		g.drawImage(imgItem[idx], WIDTH - 53, 36, 0);
		idx = TItmIdxImg[bkHaveItm[13][0]];
		g.drawImage(imgItem[idx], WIDTH - 36, 36, 0);
		if(bkHaveItm[14][0] == 5)
			g.drawImage(imgItem[17], WIDTH - 19, 36, 0);
		
		int nIdx;
		for(int i = 0; i < bkHaveItm.length - 3; i++)
		{
			nIdx = bkHaveItm[i][0];
			if(subMode == SM_UNION && (unionSlot[0] == i || 
				(nIdx == 6 || nIdx == 7) && unionSlot[nIdx - 5] == bkHaveItm[i][1]))
				continue;
			if(nIdx != -1)
				g.drawImage(imgItem[TItmIdxImg[nIdx]], WIDTH - 55 + SlotX(i), 58 + SlotY(i), 0);
		}
		
		drawOfsNumber(bkMoney, WIDTH - 10, nY + 3, 2, Graphics.TOP|Graphics.RIGHT, g);
	}

	// Draws the grid lines of a 4x3 item slot area
	public void drawSlotMatrix(int x, int y, int n, Graphics g)
	{
	    g.setColor(0x808080);
	    for(int i = 0, lx = x + 11; i < 4; i++, lx += 12)
	        g.drawLine(lx, y, lx, y + 31);

	    g.setColor(0xc0c0c0);
	    for(int i = 0, ly = y + 9; i < 3; i++, ly += 11)
	        g.drawLine(x + 1, ly, x + 47, ly);

	    g.setColor(0, 0, 0);
	    for(int i = 0, lx = x; i < 4; i++, lx += 12)
	        g.drawLine(lx, y - 1, lx, y + 31);

	    for(int i = 0, ly = y - 1; i < 3; i++, ly += 11)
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
	            strTemp = nCurDMKillCnt + "/44";
	            int w = strTemp.length() * 6;
	            g.setColor(0xffffff);
	            g.fillRect((CX - (w >> 1)) - 2, 1, w + 4, 7);
	            drawOfsString(strTemp, CX, 2, 0, 17, g);
	            if(nCurDMKillCnt >= 44)
	            {
	                nCurDMStage++;
	                if(nCurDMStage == 12)
	                {
	                    nFrame = 0;
	                    subMode = SM_RESULT;
	                    return;
	                }
	                nCurDMKillCnt = 0;
	                initMapData(6);
	                nFrame = 0;
	                subMode = SM_BRIEF;
	                gmState = GM_STATE_DO_DRAW;
	                return;
	            }
	        } else
	        {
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
	    case GM_STATE_MOVE:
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
	            subMode = SM_BRIEF;
	            gmState = GM_STATE_DO_DRAW;
	        } else
	        {
	            initMapData(nCurStage);
	            setPlay();
	        }
	        break;

	    // stage transition stripes with the place name
	    case GM_STATE_FADEIN:
	        int step = WIDTH / 8;
	        int w = step - (5 - gmStateCnt) * 3;
	        if(w > 0)
	        {
	            for(int i = 0; i < 9; i++)
	            {
	                int x = i * step + (gmStateCnt - 5) % step;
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
	    case GM_STATE_LEVELUP:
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
	        case 5:
	        case 6:
	            g.drawImage(imgLvUpEffect[0], dmx, dmy, 17);
	            break;
	        }
	        g.drawImage(imgLvUpEffect[1], dmx, (dmy - 10) + y, 17);
	        gmStateCnt--;
	        break;

	    // quest mark above the character
	    case GM_STATE_QUEST_EVENT:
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
	    case SM_BRIEF:
	        if(gmState == GM_STATE_DO_DRAW)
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
	            drawOfsString("<STAGE " + (nCurDMStage + 1) + ">", CX, CY - 20, 3, 17, g);
	            drawMonsterType(nCurDMStage * 2, CX - 20, CY + 16, g);
	            drawMonsterType(nCurDMStage * 2 + 1, CX + 20, CY + 16, g);
	        }
	        if(nFrame > 25)
	            setPlay();
	        break;

	    case SM_PLAY:
	        for(int i = 0; i < 25; i++)
	            mons[i].runAI();

	        actionChar();
	        drawField(g);
	        for(int i = 0; i < 25; i++)
	            if(mons[i].mapY <= bkMapY)
	                mons[i].draw(nMapPosSX, nMapPosSY, g);
	        drawChar(g);
	        for(int i = 0; i < 25; i++)
	            if(mons[i].mapY > bkMapY)
	                mons[i].draw(nMapPosSX, nMapPosSY, g);
	        drawUI(g);
	        checkGameState(g);
	        break;

	    case SM_DIALOG:
	        if(seq == 0)
	            drawGrayAlpha(g);
	        drawWindow(7, g);
	        seq++;
	        drawScrollDialog(strQuest[nQstID >> 1], 96, 100, g);
	        break;

	    case SM_RESULT:
	        if(nCurStage == 6)
	        {
	            drawWindow(8, g);
	            drawOfsString("<Clear " + nCurDMStage + ">", CX, CY - 20, 3, 17, g);
	            drawOfsString("EXP : +" + TResultData[nCurDMStage << 1] * 100, CX, CY, 2, 17, g);
	            drawOfsString("ZEN : +" + TResultData[(nCurDMStage << 1) + 1] * 10, CX, CY + 20, 2, 17, g);
	        }
	        break;

	    case SM_SHOP:
	    case SM_UNION:
	    case SM_TRADE:
	        if(gmState == GM_STATE_DO_DRAW)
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
	        drawWindow(WIDTH - 122, 2, 60, 121, subMode - 305, g);
	        if(subMode == SM_SHOP)
	            drawShopETC(g);
	        else
	        if(subMode == SM_UNION)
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
	    case SM_EQUIP:
	        if(key == 8)
	        {
	            if(itmCursor < 12)
	                useItem(itmCursor);
	            return;
	        }
	        if(equipMode == EQ_SELECT1 || equipMode == EQ_SELECT2)
	        {
	            if(key == 1)
	                equipSelect = 0;
	            else
	            if(key == 6)
	                equipSelect = 1;
	            return;
	        }
	        break;

	    case SM_UNION:
	        if(key == 35)
	        {
	            switch(runUnion())
	            {
	            case 0:
	                deleteItem(-1, 308);
	                break;

	            case 1:
	                deleteItem(-1, 308);
	                break;

	            case 2:
	                initUnion();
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
	                initUnion();
	            }
	            return;
	        }
	        mode = 1;
	        break;

	    case SM_SHOP:
	        if(key == 35)
	        {
	            if(menuSelect == 0)
	                deleteItem(itmCursor, 307);
	            else
	            if(itmCursor < 7)
	                addItem(itmCursor, 307);
	            return;
	        }
	        mode = menuSelect != 0 ? 1 : 0;
	        break;

	    case SM_TRADE:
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
	        if(subMode == SM_UNION && menuSelect == 1 && itmCursor > 2)
	            itmCursor = 2;
	        break;
	    }
	}

	public void addToUnionSlot(int slot)
	{
	    int type = bkHaveItm[slot][0];
	    if(type < 6 || type > 23)
	        return;
	    if(unionSlot[0] != -1)
	        if(type == 6)
	        {
	            if(unionSlot[1] < bkHaveItm[slot][1])
	                unionSlot[1]++;
	        } else
	        if(type == 7 && unionSlot[2] < bkHaveItm[slot][1])
	            unionSlot[2]++;
	    // Types above 7 become the main item. Picking the same row again changes nothing; a
	    // different row runs initUnion before the new row is stored.
	    if(type > 7)
	    {
	        if(unionSlot[0] == slot)
	            return;
	        initUnion();
	        unionSlot[0] = slot;
	    }
	}

	public void drawEquipETC(Graphics g)
	{
	    int x = 0;
	    int y = 0;
	    if(itmCursor > 11)
	    {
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
	    if(equipMode == EQ_SELECT1 || equipMode == EQ_SELECT2)
	    {
	        int len = getMaxStringWidth(arStrMenu[4], g) + 1;
	        int sx = x - len;
	        g.setColor(0xffc000);
	        if(equipMode == EQ_SELECT1)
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
	        int t = s[i].length() * 6;
	        if(t > w)
	            w = t;
	    }

	    return w;
	}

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
        switch(GetD16(andView))
        {
		case 307:
			if(menuSelect==1)
			{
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
                    mclr[cntDX]=3; arStrItemInfo[cntDX]=arStrItemName[itmType-5];
                }
				else
				{
                	arStrItemInfo[cntDX]=arStrItemName[itmType];
                    if(atLev<4) mclr[cntDX]=1;
				}
				if(atLev>0) arStrItemInfo[cntDX]+="+"+atLev; cntDX++;
				arStrItemInfo[cntDX++]="TANCONG:"+GetU16(strCnt)+"-"+GetD16(strCnt);
			}
			else
			if(itmType>=18 && itmType<=23)
			{//armor
                if(itmType>20)
                {
                    mclr[cntDX]=3; arStrItemInfo[cntDX++]="-Exell-";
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
            if(arStrItemInfo[i].length()>0) strCnt+=7;
        }
        if(GetD16(andView)==309 && x<CX) {x=WIDTH-61-tmpCnt;};
        if(x<0) {x=0;};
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
        gmState=GM_STATE_DO_DRAW;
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
        itemData[2]=TItemData[itmType][1]+itemData[1]*0x80003;
        int factAttr;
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
        menuSelect=0;
		if(itmCursor>11)
		{//equip
			strCnt=WIDTH-54+((itmCursor-12)*17);
			tmpCnt=32;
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
        while(bkCurEXP>bkMaxEXP)
        {
            bkCurLV++;
            bkCurPNT+=5;
            bkCurEXP-=bkMaxEXP;
            setBkStatus();
        }
		setFullHPSP();
		sndPlayer.playSound(NokiaSound.LEVELUP, 0);
		gmState=GM_STATE_LEVELUP; gmStateCnt = 7;		// draw level up effect
    }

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
	    case SM_BRIEF:	/* 動作再開へ */
		if(!isNextKey(key))	return;
		if(nFrame>10) setPlay();
		break;
	    case SM_PLAY:	/* 通常の移動や攻撃、アイテムの使用など */
		if(bkActState==5)	return;
		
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
		    if((bkHaveItm[12][4]&1) != 0){	/* 両手構え（剣） */
			setAttackAction(1);
		    } else if((bkHaveItm[12][4]&2) != 0){	/* 両手構え（杖） */
			setAttackAction(2);
		    }
		    
		} else if(key==-6){	/* <メニュー画面へ> */
		    if(nCurStage!=6) {
		    	sndPlayer.playSound(NokiaSound.CLICK, 1);
				mainMode = MM_GAME_MENU;
			
		    	subMode = SM_SELECT;
		    	menuSelect = 0;
		    	gmState = GM_STATE_DO_DRAW;
		    }
		    
		} else if(key==Canvas.KEY_NUM0) {	/* アイテムを拾う */
		    for(int i=0;i<5;i++) {
			if(itemField[i][0]!=-1 && 
			   getDistance2(bkMapX, bkMapY, itemField[i][6], itemField[i][7])<900) {
			    if(addItem(i,201))	return;
			}
		    }
		    
		} else if(key==Canvas.KEY_STAR) {/* HP回復薬をつかう [*キー] */
		    if(nCurStage!=6 && bkCurHP<bkMaxHP)		/* ダンジョン脱出していないか */
		    	if(bkItmHP[0]!=-1)		useItem(bkItmHP[0]);	/* 普通の回復薬 */
			else if(bkItmHP[1]!=-1)	useItem(bkItmHP[1]);	/* 上回復薬 */
		}
		break;
		
	    case SM_DIALOG:	/* 達成クエストあり */
		if(!isNextKey(key))	return;
		
		gmState = 304;	/* クエスト情報へ移行 */
		mainMode = MM_GAME_MENU;
		switch(nQstID) {
		case  2:	if(addItem(0,304))	nQstID++;	break;
		case  6:	if(addItem(1,304))	nQstID++;	break;
		case 10:	if(addItem(2,304))	nQstID++;	break;
		case 14:	if(addItem(3,304))	nQstID++;	break;
		case 18:	if(addItem(4,304))	nQstID++;	break;
		case 22:	if(addItem(5,304))	nQstID++;	break;
		default:	nQstID++;	break;
		}
		nQstCurCnt = 0;	nQstMaxCnt = TQuestMission[nQstID/4];
		subMode = SM_QUEST;
		break;
		
	    case SM_RESULT:	/* ダンジョン結果表示画面 */
		if(!isNextKey(key))	return;
		if(nFrame>10 && nCurStage==6) {
		    bkCurEXP += TResultData[nCurDMStage<<1]*100;
		    bkMoney += TResultData[(nCurDMStage<<1)+1]*10;
		    
		    if(bkCurEXP>bkMaxEXP)	bkLevelUp();
		    goHome();	/* 地上へ移動 */
		}
		break;
		
	    case SM_SHOP:	/* 道具屋（アイテムを売り買いできる） */
		if(key==-6){	/* 通常画面へ戻る */
		    subMode = SM_PLAY;
		    return;
		}
		keyItem(key);
		break;
		
	    case SM_UNION:	/* 合体屋（アイテムを合成できる） */
		if(key==-6){
		    initUnion();
		    subMode = SM_PLAY;
		    return;
		}
		keyItem(key);
		break;
		
	    case SM_TRADE:	/* 道具取引（アイテムを売り買いできる） */
		if(key==-6){
		    for(int i=0;i<6;i++) itemField[tradeSlot][i] = -1;
		    subMode = SM_PLAY;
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
	    if(equipMode==EQ_SELECT1){		/* 武器・防具選択時 */
		equipMode = -1;
		if(equipSelect==0) {		/* 装備する */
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
		
	    } else if(equipMode==EQ_SELECT2) {	/* アイテム選択時（使ったり捨てたり） */
		equipMode = -1;
		break;
	    }
	    /* ここでは、武器装備やポイント変換など装備品の系選択をする */
	    if(bkHaveItm[slot][0]==5) {
	    	if(bkCurLV<35) equipMode = EQ_SELECT2;
	    	else equipMode = EQ_SELECT1;
	    } else if(isAvailableEquip(bkHaveItm[slot][2 ])) equipMode = EQ_SELECT1;
	    else equipMode = EQ_SELECT2;
	    equipSelect = 0;
	    return;
	}
		
	deleteItem(slot, 201);
    }

    public void initUnion() {
	unionSlot[0] = -1;	unionSlot[2] = unionSlot[1] = 0;
    }

    public void deleteItem(int slot, int mode) {
	/* mode 201・・・通常の削除（装備品はフィールドに落とす）
	        307・・・売却
		308・・・slot -1 で素材の消去
		309・・・取引代金の差し引き */
	if(slot>11)	return;
	if(mode==309) {
	    bkHaveItm[slot][1] -= tradePrice;
	    if(bkHaveItm[slot][1]<1)	for(int i=0;i<6;i++) bkHaveItm[slot][i] = -1;
	    return;
	}
	
	int d_id;
	if(slot==-1 && mode==308) {	 // 素材の消去
	    for(int i=0;i<12;i++) {
		d_id = bkHaveItm[i][0];
		if(d_id==6 || d_id==7) {
		    bkHaveItm[i][1] -= unionSlot[d_id-5];
		    if(bkHaveItm[i][1]==0) for(int j=0;j<6;j++) bkHaveItm[i][j] = -1;
		}
	    }
	    initUnion();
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
	    // mode [307]->売却 [201、309]->フィールドに落とす [308]->合体失敗で崩壊
	    if(mode!=307 && mode!=308) {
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
	    } else if(mode==307) {
		bkMoney += getGold;
	    }
	    for(int i=0;i<6;i++)		bkHaveItm[slot][i] = -1;
	}
    }

    public void runTrade() {
	int i;
	int d_id = itemField[tradeSlot][0];
	if(d_id==-1)	return;	// フィールドに何もなし
	if(findBlankSlot(d_id)==-1)	return;
	
	switch(d_id){
	case 6: {
	    i = findSlot(7);
	    if(i!=-1 && bkHaveItm[i][1]>=tradePrice)	deleteItem(i, 309);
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
			if(TQuestGoods[slot][m+n]==-1) {	/* ランダム設定 */
			    bkHaveItm[insID][m] = 0;
			    if(itmID<18) {	/* 武器系 */
				if(m==4) {
				    if(randRatio(50))		bkHaveItm[insID][4] |= 1;
				    else bkHaveItm[insID][4] |= 2;
				} else {
				    if(randRatio(50)) {		/* 攻撃プラス */
					t = rand(15,30);	bkHaveItm[insID][5] |= 1;
					bkHaveItm[insID][5] |= (t<<16);
				    }
				    if(randRatio(50))		bkHaveItm[insID][5] |= 2;
				}
			    } else {		/* 防具系 */
				if(m==4) {
				    if(randRatio(50))	bkHaveItm[insID][4] |= 0x14<<16;
				    if(randRatio(50))	bkHaveItm[insID][4] |= 0x28;
				} else {
				    if(randRatio(50))	bkHaveItm[insID][5] |= 4;
				    if(randRatio(50))	bkHaveItm[insID][5] |= 2;
				}
			    }
			} else	bkHaveItm[insID][m] = TQuestGoods[slot][m+n];
		    }
		    break;
		}
	    }
	    } break;
	case 307: {	/* 道具屋での買い物 */
	    int f_id = slot;
	    if(f_id==5)		f_id = 8;
	    else if(f_id==6)	f_id = 9;
	    int price = TItemData[f_id][0];
	    price *= 3;
	    if(price>bkMoney)	return false;
	    int insID = findBlankSlot(f_id);
	    if(insID==-1)	return false;
	    if(bkHaveItm[insID][0]!=-1) {
		bkHaveItm[insID][1]++;
	    } else {
		bkHaveItm[insID][0] = f_id;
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
	int ratio = rand(n_itm[1],n_itm[1]<<1);
	ratio += (price);
	ratio = rand(price, price<<1) + rand(ratio, ratio<<2);
	return ratio;
    }

    public void setEvent(int tm, boolean force) {	/* クエストか、イベント発生 trueで強制 */
	menuSelect = 0;
	itmCursor = 0;
	if(isQuestEnable(tm)!=-1 && !force) {
	    subMode = SM_DIALOG;
	    seq = 0;
	} else {
	    switch(tm) {
	    case 0:	/* 商店屋 */
		subMode = SM_SHOP;
		setFullHPSP();
		break;
	    case 1:	/* 合体屋 */
		initUnion();
		subMode = SM_UNION;
		break;
	    case 2:	/* 交易遺物 */
		dropItem(rand(0,23),rand(0,4),309);
		tradePrice = getItemPrice(itemField[tradeSlot]);
		itmCursor = 11;
		subMode = SM_TRADE;
		break;
	    }
	}
	bkActState = 1;	nFrame = 0;
    }

    // Key handling for the logo, intro and title menu screens.
    public void keyMenu(int keyCode) {
        switch (subMode) {
        case SM_LOGO0:
        case SM_LOGO1:
            nxtTime = System.currentTimeMillis();
            break;
        case SM_INTRO:
            if (seq < 6) break;
            seq = 0;
            subMode = -1;
            sndPlayer.stopSound(NokiaSound.INTRO);
            subMode = SM_PROLOG;
            break;
        case SM_PROLOG:
            if (!isNextKey(keyCode)) return;
            seq = 0;
            subMode = SM_LOAD_RESOURCE;
            break;
        case SM_MENU: // Title menu.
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
                    if (isExistSaveData()) {
                        menuSelect = 1;
                        subMode = SM_DELETE;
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
                    subMode = SM_OPTION;
                    menuSelect = 0;
                    break;
                case 3:
                    subMode = SM_HELP;
                    menuSelect = 0;
                    break;
                case 4:
                    subMode = SM_ABOUT;
                    break;
                case 5:
                    BlackKnight._this.notifyDestroyed();
                    break;
                }
                break;
            }
            break;
        case SM_OPTION: // Options.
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
            case 5:
                if (menuSelect == 3) {
                    if (++option[3] > 2)
                        option[3] = 2;
                    else
                        saveOption();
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
                subMode = SM_MENU;
                menuSelect = 2;
                break;
            }
            break;
        case SM_HELP:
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
                subMode = SM_MENU;
                menuSelect = 3;
                break;
            }
            break;
        case SM_ABOUT:
            if (isNextKey(keyCode)) {
                subMode = SM_MENU;
                menuSelect = 4;
            }
            break;
        case SM_DELETE: // Overwrite existing save data?
            switch (keyCode) {
            case 2: menuSelect = 0; break;
            case 5: menuSelect = 1; break;
            case 8:
                if (menuSelect == 0) {
                    newGame();
                    break;
                }
                subMode = SM_MENU;
                menuSelect = 0;
                break;
            }
            break;
        }
    }

    // [new]Random function when value is valid between a and b.
    public int rand(int a, int b) {
        return Math.abs(ran.nextInt() % (a - b - 1)) + a;
    }

    // [new]Random function with "Chance".
    public boolean randRatio(int ratio) {
        if (ratio >= rand(0, 100))
            return true;
        return false;
    }

    // [override]Redraw a component.
    public void paint(Graphics g) {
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
            case MM_MENU: // MODE:Main Loop.
                switch (subMode) {
                case SM_LOGO0:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, WIDTH, HEIGHT);
                    if (nxtTime <= System.currentTimeMillis()) {
                        subMode = -1;
                        imgLogo0 = null;
                        sndPlayer = new NokiaSound();
                        if (option[0] == 0) sndPlayer.setMute(true);
                        subMode = SM_LOGO1;
                        nxtTime = System.currentTimeMillis() + 2000L;
                    } else {
                        g.drawImage(imgLogo0, CX, CY, 3);
                    } break;
                case SM_LOGO1:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, WIDTH, HEIGHT);
                    if (nxtTime <= System.currentTimeMillis()) {
                        seq = 0;
                        mons = new Monster[25];
                        subMode = SM_INTRO;
                        imgLogo1 = null;
                        sndPlayer.playSound(NokiaSound.INTRO, 10);
                    } else {
                        g.drawImage(imgLogo1, CX, CY, 3);
                    } break;
                default:
                    drawMenu(g);
                } break;
            case MM_GAME:
                drawGame(g);
                break;
            case MM_GAME_MENU:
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
            if (keyCode == -7 || keyCode == -8 || isNextKey(keyCode))
                bGamePaused = false;
            return;
        }

        if (option[2] == 0 && subMode == SM_PLAY) {
            switch (keyCode) {
            case 49: keyCode = 2; break;//Left.
            case 53: keyCode = 8; break;
            case 57: keyCode = 5; break;//Right.
            case 51: keyCode = 1; break;//Up.
            case 55: keyCode = 6; break;
            case -7:
            case -8:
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
        case MM_MENU: keyMenu(keyCode); break;
        case MM_GAME: keyGame(keyCode); break;
        case MM_GAME_MENU: keyGameMenu(keyCode); break;
        }
    }

    // [override]Process a thread.
    public void run() {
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
        if (mainMode != MM_GAME)
            bGamePaused = false;
    }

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
                option[0] = 1; option[1] = 0; option[2] = 0; option[3] = 2;
                saveOpt.closeRecordStore();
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

    public int getDistance2(int getX1, int getY1, int getX2, int getY2) {
        int tmeX = ABS(getX1 - getX2);
        int tmeY = ABS(getY1 - getY2);
        return tmeX * tmeX + tmeY * tmeY;
    }

    public void drawSunkenRect(int orgX, int orgY, int hTile, int vTile, Graphics g) {
        g.setColor(0);
        g.fillRect(orgX, orgY, hTile, vTile);
        g.setColor(0xc0c0c0);
        g.drawLine(orgX, orgY + vTile - 1, orgX + hTile - 1, orgY + vTile - 1);
        g.setColor(0x808080);
        g.drawLine(orgX, orgY, orgX, orgY + vTile - 1);
    }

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

    public void drawOfsImage(Image img, int dx, int dy, int sx, int sy, int w, int h, Graphics g) {
        g.setClip(dx, dy, w, h);
        g.drawImage(img, dx - sx, dy - sy, 0);
        g.setClip(0, 0, WIDTH, HEIGHT);
    }

    /**
     * The same clipped draw with a DirectGraphics manipulation (0, FLIP_HORIZONTAL, FLIP_VERTICAL or
     * ROTATE_180) applied to the whole image.
     */
    public void drawOfsImage(Image img, int dx, int dy, int sx, int sy, int w, int h, int trans, Graphics g) {
        g.setClip(dx, dy, w, h);
        DirectUtils.getDirectGraphics(g).drawImage(img, dx - sx, dy - sy, 0, trans);
        g.setClip(0, 0, WIDTH, HEIGHT);
    }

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
        if (len > 100)
            return;
        if (c > 4)
            return;
        s.getChars(0, len, strFont, 0);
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
            if (strFont[i] >= 97 && strFont[i] <= 122) { // 소문자.
                id = strFont[i] - 97;
                drawOfsImage(imgFont, cx, y, id * 5, 5 * fontColor, 5, 5, g);
            } else if (strFont[i] >= 65 && strFont[i] <= 90) { // 대문자.
                id = strFont[i] - 65;
                drawOfsImage(imgFont, cx, y, id * 5, 5 * fontColor, 5, 5, g);
            } else if (strFont[i] >= 48 && strFont[i] <= 57) { // 숫자.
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

    public int SlotX(int i) {
        return (i & 3) * 12;
    }

    public int SlotY(int i) {
        return (i >> 2) * 11;
    }

    public int GetU16(int a) {
        return a >> 16;
    }

    public int GetD16(int a) {
        return a & 0xffff;
    }

    static {
        bThreadPaused = false;
        bGamePaused = false;
    }
}
