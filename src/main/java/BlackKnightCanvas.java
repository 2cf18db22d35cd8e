import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class BlackKnightCanvas extends FullCanvas implements Runnable {
	
	NokiaSound sndPlayer;
	static boolean bThreadPaused = false;
	static boolean bGamePaused = false;
	
	int mainMode;
	int subMode;
	int equipMode;
	int equipSelect;
	int menuSelect;
	int seq;
	int nFrame;
	
	// UI Resource
	Image imgEdge, imgGrayBD, imgSideEdge;
	Image imgFont, imgOptionStr, imgTitleMark, imgTitleStr, imgArrowMark, imgAlpha,
							imgPlusMark, imgDragonHead, imgHeartMark;
	Image[] imgQstMark = new Image[2];
	Image[][] imgChar = new Image[3][13];
	Image[] imgSword = new Image[6];
	Image[][] imgMap = new Image[2][MAX_TILE_IMG];
	Image[] imgPortal = new Image[3];
	Image[] imgNPC = new Image[3];
	Image imgBarrier;
	
	/**
	 * The second dimension of each array is sized from Monster.TActCnt for that monster type.
	 */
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
	
	Image imgLogo0, imgLogo1;
	
		
	// Int & Char
	int WIDTH, HEIGHT, CX, CY;
	char[] strFont = new char[100];
	int fontColor;
	String strTemp;
	
	Random ran = new Random();
	
	////////////////////////////////////////////////////////////////////////
		public static final String strProlog = "MUA ROI UOT AO UOT QUAN . LAM SAO UOT NOI TINH THAN DAN CHOI";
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
		int[] option = new int[4];
		public static final String[][] arStrMenu = {
			{"MOI", "TIEPTUC", "TUYCHON", "TROGIUP", "PHIENBAN", "THOAT"},			// title
			{"AMTHANH", "INTERFACE", "KEY TYPE", "SPEED"},								// Option
			{"DO", "DIEMCONG", "BANDO", "NHIEMVU", "MENU", "LUU"},						// Game Menu
			{"TROVE", "TUYCHON", "TROGIUP", "THOAT"},									// Game Select
			{"Wear", "VUT"}																// Item Use
		};
		int bkCurLV, bkCurEXP, bkMaxEXP, bkCurHP, bkMaxHP, bkCurSP, bkMaxSP, bkCurSTR, bkCurDEX, bkCurDEF,
				bkMinATK, bkMaxATK, bkCurPNT, bkMoney, bkMaxAtkDly, bkCurAtkDly;
		boolean bkAtkContinue;
		int bkAtkType, bkFireX, bkFireY, attackPosX, attackPosY, attackRange, bkTileX, bkTileY, bkMapX, bkMapY, bkActState, bkActCnt, bkDir, bkCurColor,
					effectDamage;
		int[][] bkHaveItm = new int[15][6];
		int[] bkItmHP = new int[2];
		int[] bkItmSP = new int[2];
		public static final int[] TTitleBKColor = {0xC0C0C0, 0x800000, 0x000080, 0x004000, 0x8000C0, 0xC04080, 0x808080,
								0x000080, 0x808080, 0x808080};
		////////////////////////////////////////////////////////////////////////

	
	// Int Values
    int thrdDelay;
    int nCurStage;
    /**
     * One byte per tile for a 60 by 60 map, 3600 bytes in total.
     */
    byte[] pCurMap = new byte[60 * 60];
    // For Map Draw
		int nMaxTileCntW, nMaxTileCntH;
		int nTilePosSX, nTilePosSY, nMapPosSX, nMapPosSY;
		int nMapOfstX, nMapOfstY, nTilePosMaxX, nTilePosMaxY;
		int nDrawYGap; 
	// For Quest
	int nTrigger;						//npc... trigger mode
	int nQstID, nQstCurCnt, nQstMaxCnt;
	// For Game Mode
	int gmState;
	int gmStateCnt;
	// For Monster
	Monster[] mons;

	boolean bDMOpen;
	int nCurDMStage;
	int nCurDMKillCnt;
	int nCurPortalIdx;
    long nxtTime, diffTime;
    
    int itmCursor;
    String [] arStrItemInfo =  {"","","","","","","","","","",};
    
    int itemX, itemY;
    int[][] itemField = new int[5][8];
    
    int[] unionSlot = new int[3];
    int unionRatio, tradeSlot, tradePrice;
    
////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String[] arStrWindow = {"The Monster", "Equip", "Shop", "Union", "Trade", "Status", "Quest", "Dialog", "Demon's Plaza"};
	public static final String[] arStrStory = {"-Rorencia-", "VELANG", "Forgetfulness River", "Whirlwind River", "-Devias-", "Entrance", "Ice Village", "Ice hill", "Demon's Plaza"};
	public static final String[] arStrItemName = {"COCACOLA", "JCHA", "COCACOLAC", "THUOCLAC", "town portal", "ROIDIEN", "jewel of soul", "jewel of bless", "DAOTHAI", "TONGCUN"		// Item Info Only Use
			, "YTHIENKIEM", "DOLONGDAO", "THUONGPHUONGKIEM", "BIKINI", "AOMUA", "AOHAIDAY"};
	public static final int GM_STATE_DO_DRAW = 0;
	public static final int GM_STATE_LEVELUP = 100;
	public static final int GM_STATE_FADEIN = 101;
	public static final int GM_STATE_MOVE = 102;
	public static final int GM_STATE_QUEST_EVENT = 400;	public static final int GM_STATE_SAVE = 401;
	/**
	 * These match the Nokia FullCanvas left and right soft key codes.
	 */
	public static final int KEY_MENU = -6;
	public static final int KEY_PAUSE = -7;
	public static final int KEY_CANCEL = -8;
	public static final int SLOT_EQUIP = 0;
	public static final int SLOT_SHOP = 1;
	public static final int SLOT_UNION = 2;
	/**
	 * These are bit flags, so several options can be combined in one ITM_INF_OPT1 or ITM_INF_OPT2
	 * value.
	 */
	public static final int OPT1_SPIN = 1;
	public static final int OPT1_FIRE = 1 << 1;
	public static final int OPT2_CRITI = 1;
	public static final int OPT2_LUCK = 1 << 1;
	public static final int OPT2_INCATT = 1 << 2;
	public static final int EVT_SHOP = 0;
	public static final int EVT_UNION = 1;
	public static final int EVT_TRADE = 2;
	public static final int ITM_WEAPON = 12;
	public static final int ITM_ARMOR = 13;
	public static final int ITM_SATAN = 14;
	/**
	 * These are the column indexes of one item record. Each row of itemField has exactly these
	 * eight slots.
	 */
	public static final int ITM_INF_ID = 0;
	public static final int ITM_INF_COUNT = 1;
	public static final int ITM_INF_DATA1 = 2;
	public static final int ITM_INF_DATA2 = 3;
	public static final int ITM_INF_OPT1 = 4;
	public static final int ITM_INF_OPT2 = 5;
	public static final int ITM_INF_X = 6;
	public static final int ITM_INF_Y = 7;
	/**
	 * The directions are single bits: left 1, up 2, right 16 and down 32. Each IMG_ mask below
	 * joins two of them. IMG_UP is 3 (left and up), IMG_DOWN is 48 (right and down), IMG_HRZ is 33
	 * (left and down) and IMG_NOR is 18 (up and right).
	 */
	public static final int DIR_LEFT = 1;
	public static final int DIR_UP = 1 << 1;
	public static final int IMG_UP = 3;				// AND EXPRESSION
	public static final int DIR_RIGHT = 16;
	public static final int DIR_DOWN = 1 << 5;
	public static final int IMG_DOWN = 48;			// AND EXPRESION
	public static final int IMG_HRZ = 33;			// AND EXPRESSION
	public static final int IMG_NOR = 18;			// AND EXPRESSION
	
	
	public static final int ACT_EXIST = 0;
	public static final int ACT_STOP = 1;
	public static final int ACT_MOVE = 2;
	public static final int ACT_ATTACK = 3;
	public static final int ACT_DAMAGE = 4;
	public static final int ACT_DIE = 5;
	
	public static final int DIR_NOR = 0;
	/**
	 * These match the Nokia DirectGraphics manipulation values: 8192 is FLIP_HORIZONTAL, 16384 is
	 * FLIP_VERTICAL and 180 is a 180 degree rotation.
	 */
	public static final int DIR_HRZ = 8192;
	public static final int DIR_VTC = 16384;
	public static final int DIR_RVS = 180;
	////////////////////////////////////////////////////////////////////////
	public static final int NONE =	-1;
	
	public static final int MM_MENU			= 0;
		/**
		 * Sub-mode codes are (main mode + 1) * 100 + index, so the hundreds digit minus one gives
		 * the owning main mode. For example, SM_MENU is 104 and SM_PLAY is 201.
		 */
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
		 * These refer to MM_GAME_MENU through the class name because it is declared further down,
		 * and a simple-name forward reference would not compile. They come to 301 and 302, the
		 * same numbers as SM_EQUIP and SM_STATUS, so one variable cannot hold both sets and tell
		 * them apart.
		 */
		public static final int EQ_SELECT1	= (BlackKnightCanvas.MM_GAME_MENU + 1) * 100 + 1;
		public static final int EQ_SELECT2	= (BlackKnightCanvas.MM_GAME_MENU + 1) * 100 + 2;
	public static final int MM_GAME_MENU = 2;
		/**
		 * The leading-zero literals 00 to 07 are octal, which gives the same values for single
		 * digits. From 8 on they must be written in decimal, since 08 would not compile.
		 */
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
	public static final int[] TQuestMission = {15, 1, 3, 10, 30, 1};
	public static final int[][] TObjImgData = {{0, 0, 15, 15}, {15, 0, 17, 17}, {32, 0, 20, 20}, {52, 0, 16, 15}, {20, 20, 33, 27}, {0, 17, 10, 10}, {10, 17, 10, 10}, {0, 27, 16, 9}, {0, 36, 8, 8}, {53, 15, 14, 14}, {53, 29, 9, 18}, {0, 49, 44, 15}, {44, 47, 21, 18}};
	public static final int[][] TCharImgData = {{0, 24, 39, 34, 24, 21, 36, 34, 45, 22, 36, 34}, {67, 24, 36, 35, 91, 16, 38, 35, 107, 22, 39, 36}, {29, 24, 42, 41, 0, 29, 31, 29, 131, 33, 32, 32}, {76, 26, 38, 37, 53, 23, 32, 31, 102, 29, 35, 35}};
	/**
	 * The last pair in each item row repeats the data pair of the matching TItemData row. Id 9
	 * carries 4194346 and 1703967, as TItemData[9] does. Both tables must change together.
	 */
	public static final int[][] TShopGoods = {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {8, 1, 2162711, 458762, 1, 0}, {9,0,4194346, 1703967, 0, 0}};
	/**
	 * Every third entry is a DirectGraphics manipulation value. 8282 is 8192 + 90, a horizontal
	 * flip combined with a 90 degree rotation.
	 */
	public static final int[][] TEffectData = {{-17, -19, 8192, 4, -38, 90, 12, -39, 16384, -31, -24, 8192}, {-21, -19, 0, -16, -38, 8282, -42, -39, 180, 2, -25, 0}, {-22, -36, 16384, -16, -42, 8282, 4, -38, 16384, -35, -32, 8192}, {-18, -38, 180, 4, -41, 90, -36, -40, 180, 3, -32, 0}};
	/**
	 * The large number pairs here also copy TItemData rows: 16056423 and 4849747 come from row 11,
	 * 11403336 and 5439582 from row 15, and 21299372 and 64 from row 20.
	 */
	public static final int[][] TQuestGoods = {
		{0, 10, 60, 5},												// Not Exist
		{9, 0, 4194346, 1703967, 1, -1},							// Quest Use
		{7, 3, 6, 2, 60, 5},										// Quest Reward
		{20, 0, 21299372, 64, -1, -1},								// Not Exist
		{1, 10, 11, 0, 16056423, 4849747, -1, -1},					// Pots...
		{60, 10, 15, 0, 11403336, 5439582, 2, -1}					// For Union...
	};
	public static final int[][] TNPCImgData = {
		{290, 180, 0, 0, 30, 39},
		{350, 250, 0, 41, 39, 40},
		{180, 220, 41, 0, 40, 60}
	};
	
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
	 * This table, ISum and TItemData each have 24 entries and are indexed by the same item number.
	 * Adding an item means extending all three.
	 */
	public static final byte[] TItmIdxImg = {0, 1, 2, 3, 4, 17, 13, 14,
												5, 6, 7, 8, 9, 5, 6, 7, 8, 9, 10, 11, 12, 10, 11, 12
										};		
	
	/**
	 * Every value is 0, 1 or 2, and each one selects a row of ISum2.
	 */
	public static final byte[] ISum = {0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 
										1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2};
	public static final byte[][] ISum2 = {
					{50, 50, 50, 50, 100},
					{30, 57, 50, 50, 100},
					{20, 38, 50, 50, 100}
	};
	
	
	/**
	 * The rows differ in length, but every length is a multiple of four, so readers must check
	 * each row's length.
	 */
	public static final int[][] TPortalData = {
		{280, 280, 2162721, 131078, 20, 80, 3735578, 1, 560, 470, 131089, 2},
		{580, 290, 131083, 0},
		{340, 180, 393223, 65539, 20, 200, 3670060, 0},
		{30, 30, 2228247, 65538, 490, 540, 327688, 4},
		{140, 540, 3670022, 5, 30, 30, 3211314, 3},
		{570, 10, 1048629, 4},
	};
	public static final short[] TResultData = {0, 0, 44, 100, 97, 136, 186, 185, 470, 252, 634, 342, 746, 465, 866, 633, 1025, 860, 1309, 1170, 1504, 1592, 1802, 2165, 2174, 2944};
	
	/**
	 * The entries are offset and length pairs laid end to end, and each offset equals the previous
	 * offset plus its length. For example, 0 + 430 = 430 and 430 + 421 = 851. Changing one length
	 * means shifting every offset after it.
	 */
	public static final int[] TMixImgChar = { 0, 430, 430, 421, 851, 415, 1266, 414, 1680, 392, 2072, 418, 2490, 462, 2952, 407, 3359, 436, 3795, 454, 4249, 382, 4631, 407, 5038, 422, 5460, 457, 5917, 438, 6355, 426, 6781, 421, 7202, 402, 7604, 432, 8036, 468, 8504, 419, 8923, 444, 9367, 463, 9830, 394, 10224, 421, 10645, 435, 11080, 439, 11519, 435, 11954, 425, 12379, 421, 12800, 402, 13202, 432, 13634, 468, 14102, 419, 14521, 444, 14965, 463, 15428, 394, 15822, 421, 16243, 435 };
	public static final int[] TMixImgMon = { 0, 283, 283, 284, 567, 288, 855, 282, 1137, 354, 1491, 340, 1831, 339, 2170, 347, 2517, 421, 2938, 405, 3343, 407, 3750, 331, 4081, 339, 4420, 375, 4795, 333, 5128, 355, 5483, 337, 5820, 335, 6155, 380, 6535, 389, 6924, 363, 7287, 387, 7674, 400, 8074, 397, 8471, 752, 9223, 730, 9953, 672, 10625, 708, 11333, 278, 11611, 278, 11889, 284, 12173, 278, 12451, 354, 12805, 340, 13145, 339, 13484, 347, 13831, 403, 14234, 388, 14622, 400, 15022, 316, 15338, 324, 15662, 360, 16022, 333, 16355, 355, 16710, 337, 17047, 335, 17382, 380, 17762, 389, 18151, 363, 18514, 387, 18901, 400, 19301, 397, 19698, 741, 20439, 715, 21154, 672, 21826, 703, 22529, 283, 22812, 284, 23096, 288, 23384, 282, 23666, 354, 24020, 340, 24360, 339, 24699, 347, 25046, 421, 25467, 405, 25872, 407, 26279, 331, 26610, 339, 26949, 375, 27324, 337, 27661, 355, 28016, 337, 28353, 339, 28692, 380, 29072, 389, 29461, 363, 29824, 387, 30211, 400, 30611, 397, 31008, 706, 31714, 678, 32392, 651, 33043, 672, 33715, 283, 33998, 284, 34282, 288, 34570, 282, 34852, 354, 35206, 340, 35546, 339, 35885, 347, 36232, 416, 36648, 403, 37051, 403, 37454, 327, 37781, 335, 38116, 370, 38486, 316, 38802, 326, 39128, 319, 39447, 315, 39762, 380, 40142, 389, 40531, 363, 40894, 387, 41281, 400, 41681, 397, 42078, 753, 42831, 724, 43555, 682, 44237, 712 };
	public static final int[][] TBarrier = {{433, 166}, {463, 181}, {173, 359}, {143, 344}, {488, 328}, {458, 343}, {139, 189}, {169, 174}};
	/**
	 * These continue the same offset and length layout, for example 7026 + 250 = 7276.
	 */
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
	/**
	 * 16 | 4, that is, TOP and LEFT.
	 */
	public static final int TOPLEFT = 20;
	public static final int CENTERCENTER = 3;		// 2 | 1
	/**
	 * 16 | 8, that is, TOP and RIGHT.
	 */
	public static final int TOPRIGHT	= 24;
	/**
	 * Screen size must be read before the tile counts, because those counts are derived from it.
	 * The game starts in the first logo sub-mode.
	 */
	public BlackKnightCanvas() {
		WIDTH = getWidth();
		HEIGHT = getHeight();
		CX = WIDTH >> 1;
		CY = HEIGHT >> 1;
		nFrame = 0;
		
		
		// For Map
		nMaxTileCntW = WIDTH / 10 + 1;
		nMaxTileCntH = HEIGHT / 10 + 1;	
		// The map is 60 by 60 tiles, the same size as pCurMap, so no more than 60 tiles can be
		// visible.
		if (nMaxTileCntW > 60) nMaxTileCntW = 60;
		if (nMaxTileCntH > 60) nMaxTileCntH = 60;
		
		// This is the highest starting tile that still keeps the visible window inside the map.
		// With 18 columns it is 42.
		nTilePosMaxX = 60 - nMaxTileCntW;
		nTilePosMaxY = 60 - nMaxTileCntH;
		bkCurColor= 0;
		
		mainMode = MM_MENU;
		subMode = SM_LOGO0;
		seq = 0;
		
		loadResource();
		loadOption();
		// loadOption must run before this line because it fills option. A higher speed setting
		// gives a shorter thread delay.
		thrdDelay = 10 + (50 - option[OPTION_SPEED] * 25);				// 60, 35, 10
		// Logo is shown for two seconds
		nxtTime = System.currentTimeMillis() + 2000;
		
	}
	
	/**
	 * This runs the same handling as when the canvas is hidden.
	 */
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
	
}
