/*
 * Runs a vertically scrolling shooter on a 176 x 204 full-screen canvas. The constructor starts a
 * background thread that loops forever: each pass clears the per-slot draw lists, dispatches on
 * screenState to an update step, requests a repaint and sleeps, while paint dispatches on the same
 * screenState to draw. During play, updateGame reads spawn and movement bytecode from the stage's
 * d<n>.dat data, advances the objects packed into the static enemyObjs and playerObjs arrays,
 * resolves collisions through handleHits and fills the draw lists that drawBackground paints.
 * Images come from length-prefixed packs read through openStream and readImage, and music comes
 * from MIDI players. The sound setting, high scores, progress and upload identity persist in a
 * five-record RMS store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Two threads share every field: the game thread in run, and the system thread that calls paint
 * and the key handlers. updateGame, fireWeapons and keyPressed are synchronized on this canvas, so
 * a key press cannot allocate shots while a tick is walking the object arrays. paint is not
 * synchronized and reads the draw lists while the tick writes them.
 */
class GameCanvas extends FullCanvas implements Runnable {
    Midlet midlet;
    Image[] gameImages;
    Font font;
    /**
     * Number of images in each stage's own pack, indexed by stage 1-3. loadStageSet reads them
     * into gameImages from slot 139 onward, so stage 1 fills 139-151 and stage 3 fills 139-153.
     */
    private int[] stageSpriteCounts = { 0, 13, 13, 15};
    private Thread gameThread;
    private int tickCounter = 0;
    /**
     * One entry per object slot, filled by updateGame and read by drawBackground. 0 means nothing
     * to draw, 1 a normal sprite and, for players only, 2 the four-way bomb blast. run zeroes both
     * arrays at the start of every pass, so an object freed during a tick is not drawn again from
     * a stale entry.
     */
    private byte[] enemyDrawFlags = new byte[60];
    private byte[] playerDrawFlags = new byte[60];
    /**
     * Each row holds the gameImages index, then the screen x and y of the sprite's top-left
     * corner. Slot n corresponds to object index 236 - 4n, so slot 59 is index 0, the player's
     * ship.
     */
    private int[][] enemyDrawPos = new int[60][3];
    private int[][] playerDrawPos = new int[60][3];
    private boolean invincible = false;
    private byte[] mapData;
    private int screenWidth = 176;
    private int screenHeight = 204;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    /**
     * Field initializers run in textual order, so these already see screenWidth 176 and
     * screenHeight 204. respawnX = (176 - 20) >> 1 = 78, respawnY = 176, and playerMaxX = 156 and
     * playerMaxY = 184 keep the 20-pixel ship inside the screen.
     */
    protected final int respawnX = (screenWidth - 20) >> 1;
    protected final int respawnY = screenHeight - 28;
    protected final int playerMaxX = screenWidth - 20;
    protected final int playerMaxY = screenHeight - 20;
    protected int leftLabelIndex = 0;
    protected int rightLabelIndex = 0;
    protected int menuTop = 300;
    /**
     * Held-direction bits set by keyPressed and cleared by keyReleased: 1 left, 2 right, 4 up, 8
     * down. Diagonal keys set two bits at once. pauseGame clears all of them so the ship does not
     * drift after resuming.
     */
    private int moveKeys = 0;
    private int loopIndex;
    private int loopCount;
    private int frameCounter;
    private String statusText;
    private String[] labelBuffer = new String[3];
    /**
     * 0 while playing, and -1 while the pause menu, or a screen opened from it, is showing. The
     * scores, sound, help, about and error screens test for -1 to decide two things: whether to
     * draw the frozen game instead of the title art, and whether soft-right returns to the pause
     * menu rather than the title.
     */
    private int playState = 0;
    /**
     * Set to 4 by movement-script byte 254, which also ends the stage. While it is 4 or more, no
     * scheduled enemies spawn and resetStage keeps score, lives and auto-fire. resetPlayerPos
     * clears it to 0 when the next stage starts.
     */
    private int bossPhase;
    /**
     * Selects both the update step in run and the drawing in paint. 21 sound prompt, 22 logo, 23
     * title menu, 24 story, 25 level intro and loading, 7 play, 4 stage cleared, 15 pause menu, 10
     * high scores, 11 sound setting, 12 help, 13 about, 17 continue, 26 ending, 30 and 31 name and
     * phone entry, 32 input error, 33 upload reply. Codes 1, 2, 3, 5, 6 and 8 have their own
     * branches as well.
     */
    private int screenState;
    /**
     * Screen entered when stateTimer runs out in updateGame: 4 after the boss is beaten, 17 after
     * the last life is lost. setSoftKeys also reads it.
     */
    private int nextScreen;
    private int screenFlag;
    private int playerX;
    private int playerY;
    private int moveDirection;
    private int savedStage;
    private int savedUpgradeLevel;
    private int stage;
    private int upgradeLevel;
    private int score;
    private int lives;
    private int bombs;
    private int bombPhase;
    private int deathTimer;
    /**
     * Countdown in play ticks before the switch to nextScreen: 97 after the boss, 40 after game
     * over. While it is non-zero, fireWeapons does nothing.
     */
    private int stateTimer;
    /**
     * Decremented once per updateGame tick, and reset by fireWeapons to 3 for the main gun and 15
     * for missiles. With auto-fire on, the gun therefore fires on every third tick. Both may go
     * negative while nothing fires.
     */
    private int fireCooldownA;
    private int fireCooldownB;
    /**
     * Offsets into scriptData, each a big-endian 16-bit value from the data header. scriptOffset
     * comes from byte 18 (spawn script), spriteTableOffset from 20, objTableOffset from 22 (8-byte
     * object records), scriptTableOffset from 24 (the 16-bit start of each movement path) and
     * scriptBase from 26 (where movement bytecode begins).
     */
    private int scriptOffset;
    private int spriteTableOffset;
    private int objTableOffset;
    private int scriptTableOffset;
    private int scriptBase;
    /**
     * Pixels the ship sits below its resting point. resetPlayerPos sets it to 28, and updateGame
     * lowers it by one per tick while lives remain, so the ship rises into place over 28 ticks.
     * While it is non-zero, input is ignored, the ship cannot be hit and enemy scripts fire no
     * bullets. On odd values the ship is not drawn, which makes it blink.
     */
    private int diveOffset;
    private int idleTicks = 0;
    private boolean bossDefeated = false;
    /**
     * Toggled by key 5. While it is non-zero, run calls fireWeapons after every pass and
     * drawBackground adds a muzzle flash over the ship. It is cleared when the boss dies or the
     * game ends.
     */
    private int autoFire;
    /**
     * Index 0 is the main gun and index 1 the missiles; each level runs 0-3. Pickups raise it to
     * at most 3, and resetPlayerPos clears it outside the boss carry-over.
     */
    private int[] weaponLevel = { 0, 0};
    /**
     * Index 0: 0 fires type 32 shots, fanned out at levels 2 and 3; 1 fires a column of type 34 or
     * 35 beam segments. Index 1: 0 no missiles, 1 straight type 41 missiles, 2 homing type 42
     * missiles. Collecting the other kind of pickup switches the mode without raising the level.
     */
    private int[] weaponMode = { 0, 0};
    /**
     * Sixty four-int slots each, static so they outlive the canvas instance. A slot is free when
     * its word 0 is 0. resetPlayerPos places the ship directly in index 0 of playerObjs, which is
     * why allocObject's upward search starts at 4.
     */
    private static final int[] playerObjs = new int[240];
    /**
     * Word 0: bits 0-5 type, 6-11 movement path, 12-18 sprite, 19-23 timer, 24-31 script position
     * or animation state. Word 1: x and y velocity, each plus a bias of 32, in bits 10-15 and
     * 26-31. Word 2: bits 0-5 and 6-11 hit width and height in 4-pixel units, 12-16 a threshold
     * used by opcode 0xC0, 17-23 hit points, 24-27 collision class, 28-29 bonus tier, 30 hit
     * flash. Word 3: x in the low and y in the high 16 bits, in quarter pixels plus 180.
     */
    private static final int[] enemyObjs = new int[240];
    /**
     * scrollStep indexes the per-step byte at 32 + 10 x scrollStep. scrollTimer counts 0-50 ticks
     * within a step and is copied into scrollOffset, the background's downward shift in pixels.
     * scriptPos is the read cursor into the spawn script, and scriptEnded freezes the timer once
     * either the step table or the spawn script ends.
     */
    private int scrollStep;
    private int scriptPos;
    private int scrollOffset;
    /**
     * Horizontal camera offset in pixels. It is added to spawn x positions and subtracted when
     * object x is converted to the screen. resetStage sets it to 24.
     */
    private int worldOffset;
    private int scrollTimer;
    private int scriptEnded;
    /**
     * Whole stage data file: a header of 16-bit offsets, the scroll-step table, the spawn script,
     * the object records and the movement bytecode. It is read in one call into 5000 bytes, so
     * nothing past byte 4999 of the file is loaded.
     */
    byte[] scriptData = new byte[5000];
    private boolean bossBeaten = false;
    /**
     * Thirty-two headings. Entry h is the x component and entry (h + 24) & 31 the y component,
     * both between -28 and 28. Heading 0 gives (0, -28), straight up; 8 gives (28, 0), right; 16
     * gives (0, 28), down.
     */
    private static final int[] angleTable = { 0, 7, 12, 15, 19, 22, 24, 26, 28, 26, 24, 22, 19, 15, 13, 8, 0, -7, -12, -15, -19, -22, -24, -26, -28, -26, -24, -22, -19, -15, -13, -8};
    /**
     * Points for bonus tiers 0-3, selected by bits 28-29 of word 2.
     */
    private static final short[] scoreValues = { 100, 300, 500, 1000};
    /**
     * Soft-key labels and the main-menu rows. drawSoftKeys treats index 0 as "no label", so entry
     * 0 only ever appears as a menu row.
     */
    protected String[] menuLabels = {"\u5f00  \u59cb", "\u8bbe  \u7f6e", "\u9ad8  \u5206", "\u8bf4  \u660e", "\u5173  \u4e8e", "\u9000  \u51fa", "\u7ee7  \u7eed", "\u91cd\u8bd5", "\u83dc\u5355"};
    private String[] storyLines = {"\u5915\u9633\u971e\u4e91\u4e2d\uff0c\u96f7\u7535\u6218\u673a", "\u5df2\u7ecf\u80dc\u5229\u8fd4\u822a......", "\u9065\u60f3\u66fe\u7ecf\u5f81\u6218\u7684\u5c81\u6708\uff0c", "\u4e45\u7ecf\u70ae\u706b\u6d17\u793c\u3002", "\u65b0\u578b\u6218\u673a\u5b9e\u9a8c\u4e2d\uff0c\u65e0\u6570", "\u6b21\u5730\u6f14\u4e60\u3002", "\u5728\u851a\u84dd\u7684\u5929\u7a7a\u822a\u884c\uff0c", "\u624d\u6709\u8fd9\u77ed\u6682\u7684\u5b89\u9038\u3002"};
    private String[] stageDescriptions = {"\u5173\u5361\uff1a\u98ce\u5f71\u5de1\u822a\u673a\u3002", "\u88c5\u5907\uff1a\u94ec\u91d1\u52a0\u5f3a\u578b\u673a\u4f53\u3002", "\u52a8\u529b\uff1a\u5e73\u8861\u98de\u884c\u52a8\u80fd\u3002", "\u653b\u51fb\uff1a\u5206\u6563\u5f0f\u5bfc\u5f39\u3002", "\u5f31\u70b9\uff1a\u653b\u51fb\u95f4\u9694\u8f83\u957f\u3002", "\u5173\u5361\uff1a\u706b\u708e\u91cd\u578b\u6218\u8230\u3002", "\u88c5\u5907\uff1a\u94ec\u91d1\u52a0\u5f3a\u578b\u673a\u4f53\u3002", "\u52a8\u529b\uff1a\u5347\u6f5c\u52a8\u80fd\u3002", "\u653b\u51fb\uff1a\u5206\u6563\u5f0f\u5bfc\u5f39\u3002", "\u5f31\u70b9\uff1a\u79fb\u52a8\u529b\u65e0\u3002", "\u5173\u5361\uff1a\u592a\u7a7a\u91cd\u578b\u5821\u5792\u3002", "\u88c5\u5907\uff1a\u5168\u94ec\u52a0\u5f3a\u673a\u4f53\u3002", "\u52a8\u529b\uff1a\u6821\u51c6\u98de\u884c\u52a8\u80fd\u3002", "\u653b\u51fb\uff1a\u5206\u6563\u8ddf\u8e2a\u5bfc\u5f39\u3002", "\u5f31\u70b9\uff1a\u65e0\u3002 "};
    private String[] endingLines = {"\u8fd9\u4e00\u5207\u4ec5\u4ec5\u662f\u7ed3\u675f\u4e86\u4e48\uff0c", "\u851a\u84dd\u7684\u5730\u7403\uff0c", "\u5145\u6ee1\u5fe7\u90c1\u7684\u989c\u8272\uff0c", "\u5728\u6218\u4e89\u7684\u5e74\u4ee3\uff0c", "\u66f4\u8ba9\u4eba\u4e0d\u514d\u611f\u4f24\u3002", "\u592a\u7a7a\u8fd8\u662f\u5982\u6b64\u7684\u5bc2\u9759\uff0c", "\u5bb6\u56ed\u6c89\u5728\u773c\u524d\uff0c", "\u662f\u6211\u4eec\u552f\u4e00\u751f\u6d3b\u7684\u5730\u65b9\uff0c", "\u4ee5\u6148\u7965\u5305\u5bb9\u7740\u6211\u4eec\u3002", "\u832b\u832b\u84dd\u5149\uff0c", "\u53ef\u4ee5\u906e\u63a9\u4f60\u6ee1\u8eab\u7684\u4f24\u75d5\uff0c", "\u4f46\u65e0\u6cd5\u629a\u53bb\u6211\u7684\u6cea\u6c34\uff0c", "\u7a7f\u8fc7\u773c\u775b\uff0c", "\u53ef\u4ee5\u770b\u5230\u6218\u4e89\u7684\u6b8b\u57c3\u3002"};
    protected Display display;
    private int infoTimer = 0;
    /**
     * Scratch registers for the object currently being processed, shared across updateGame's two
     * loops. During a tick they hold decoded, unbiased values, and they are packed back into the
     * slot at the end. isLargeObject reads the current slot through loopIndex.
     */
    int objX;
    int objY;
    int objState;
    int objType;
    int objTimer;
    int tmpB;
    int tmpY;
    int tmpX;
    int objHitH;
    int scriptByte;
    int objVelX;
    int objVelY;
    int sinX;
    int sinY;
    int objSprite;
    int objPath;
    int scriptStart;
    int objFlag;
    int objScreenX;
    int objScreenY;
    /**
     * Draw-list slot for the object at loopIndex. It counts up from 0 as loopIndex counts down
     * from 236.
     */
    int slot;
    private boolean flashOn = false;
    private int unusedA = 0;
    private boolean selectHeld = false;
    private int menuIndex = 0;
    private int frameX = 0;
    private int frameY = 0;
    private int frameTargetX = 0;
    private int frameTargetY = 0;
    /**
     * Half-height of the clip hiding each main-menu row. At 10 only a 2-pixel band of a row shows;
     * at 0 the full 22 pixels show.
     */
    private int softKeyAnim = 9;
    private Random random = new Random();
    /**
     * Positions for the main-menu sky animation, re-randomized when frameCounter reaches 50 and
     * 110.
     */
    private int cloudDelay = 0;
    private int cloudBaseA = 0;
    private int cloudBaseB = 0;
    private int cloudUnused = 0;
    private int cloudX = screenWidth;
    private int cloudY = -100;
    /**
     * Action code that handleCommand passes to menuAction: titleOption from the title,
     * titleOptionAlt while paused. showMenu sets titleOption to 1 (new game) when the saved
     * progress is stage 1 with upgrade 0, and to 0 (resume saved stage) otherwise.
     */
    protected int titleOption = 1;
    protected int titleOptionAlt = 2;
    protected static final String[] menuNames = {"读     取", "开     始", "说     明", "高分榜", "选     项", "关     于", "结     束"};
    /**
     * Help text lines, produced once by wrapText in run. scrollLimit is their count plus one and
     * bounds scrollPos, the first visible line.
     */
    protected String[] wrappedLines;
    protected int scrollLimit;
    protected int scrollPos;
    /**
     * One byte: 0 for music on, 1 for off. It is an array because loadSaveData replaces it with
     * record 1 as read, and saveData writes it back as that record.
     */
    protected byte[] soundFlag = new byte[1];
    /**
     * One MIDI player per track file /0.mid to /4.mid. Track stage - 1 plays in each stage, track
     * 3 is switched to by spawn byte 62, and track 4 plays after the boss.
     */
    private Player[] musicPlayers = new Player[5];
    /**
     * playingSound is the track currently started, or -1 when none is. lastSoundId is the track
     * that setState(7) starts when play resumes.
     */
    protected int playingSound = -1;
    protected int lastSoundId = -1;
    /**
     * Top five scores in descending order, kept ordered by insertScore and stored as record 2.
     */
    protected int[] highScores = new int[5];
    public Image[] sprites = new Image[34];
    public Image[] uiImages = new Image[23];
    public Image[] titleImages = new Image[5];
    public Image[] logoImages = new Image[3];
    private static final short[] sizeTable = { 0, 312, 299, 299, 268, 218, 190, 200, 200, 0, 0, 0, 179, 182, 188, 188, 185, 0, 221, 221, 224, 209, 0, 0, 0, 0, 215, 164, 178, 194, 253, 199, 202, 198, 190, 191, 190, 189, 198, 186, 193, 191, 192, 192, 192, 185, 217, 307, 225, 676, 451, 596, 1725, 0, 0, 0, 278, 0, 0, 0, 504, 571, 0, 491, 510, 380, 342, 0, 946, 0, 0, 406, 361, 367, 357, 379, 363, 386, 359, 386};
    private static final short[] posTableX = { 0, 0, 1, 0, 0, 0, 1, 1, 954, 840, 394, 310, 1, 1102, 346, 0, 0, 371, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final short[] posTableY = { 0, 0, 1, 907, 0, 0, 1, 1, 333, 380, 412, 446, 361, 348, 1066, 1798, 0, 406, 0, 0, 0, 0, 0, 0, 0, 0};
    protected byte[] spareBytes = null;
    protected InputStream readStream = null;
    protected String loadingName = null;
    protected int loadingIndex = 0;
    Image bgImage = null;
    Image tempImage = null;
    protected int unusedIndex;
    public Graphics drawGraphics;
    public final int maxScreens = 25;
    /**
     * CRC-32 lookup table, built by initCrcTable on first use; crcReady marks it as built.
     */
    long[] crcTable = new long[256];
    int crcReady = 0;
    /**
     * Shared buffers for readImage and skipEntry. Each pack entry starts with five ASCII decimal
     * digits giving its byte length, which are read into lengthBuf.
     */
    byte[] chunkBuffer = null;
    int chunkLength = 0;
    byte[] lengthBuf = new byte[5];
    InputStream resourceStream;
    private int timeLimit = 1600;
    private int timeStep = 50;
    private int logoFrame;
    public int storyPage = 0;
    /**
     * Continue-screen choice and the number of continues left. continueYes is set to yes at each
     * game over; continueLives is set to 3 when a new game starts from the title and falls by one
     * per continue.
     */
    public boolean continueYes = true;
    public int continueLives = 3;
    public InputBox inputBox;
    String userId = "";
    int errorCode;
    String phoneNumber = "";
    ScoreUploader scoreUploader = new ScoreUploader();
    /**
     * x centre of the scrolling rank text in drawUploadReply, moved 2 pixels left per paint.
     */
    int textScrollX = screenWidth / 2;
    String rankText = null;
    String rankIndex = null;
    String scoreData = "";

    /**
     * Save data is loaded first, so soundFlag and the saved progress exist before anything reads
     * them. The canvas is shown and the game thread started only after initGame has loaded the
     * menu images and music.
     */
    public GameCanvas(Midlet midlet) {
        this.midlet = midlet;
        loadSaveData();
        this.display = Display.getDisplay(midlet);
        initGame();
        this.display.setCurrent(this);
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    /**
     * Called when the canvas loses the screen. It stops the music and, during active play, opens
     * the pause menu.
     */
    public void hideNotify() {
        pauseGame();
    }

    public void showNotify() {}

    /**
     * Reads as many images as each array holds (23, 5 and 3) from the common, title and logo packs
     * in turn. An IOException stops loading and leaves the remaining entries null.
     */
    private void loadMenuImages() {
        try {
            openStream("common");
            for (int i = 0; i < this.uiImages.length; i++) {
                this.uiImages[i] = readImage();
            }
            this.resourceStream.close();
            openStream("title");
            for (int i = 0; i < this.titleImages.length; i++) {
                this.titleImages[i] = readImage();
            }
            this.resourceStream.close();
            openStream("logo");
            for (int i = 0; i < this.logoImages.length; i++) {
                this.logoImages[i] = readImage();
            }
            this.resourceStream.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Load Menu Image Error=").append(e).toString());
        }
    }

    /**
     * Makes the sound prompt (21) the first screen and sets the stage to 1. It then creates the
     * 184-slot gameImages table and one player for each of the five tracks.
     */
    public void initGame() {
        this.screenFlag = 1;
        this.stage = 1;
        this.screenState = 21;
        this.font = Font.getFont(0, 0, 8);
        loadMenuImages();
        this.gameImages = new Image[184];
        for (int i = 0; i < 5; i++) {
            loadMusic(i);
        }
    }

    protected void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public void run() {
        // The help text is wrapped once, to 164 pixels, before the loop starts. scrollLimit allows
        // scrolling one line past the last.
        this.wrappedLines = wrapText(this.font, "曾经风靡世界的'雷电'&以崭新的面貌在手机&平台再度出击。从而&使广大玩家能够随时&随地的展开'雷电'大&战。&雷电游戏开局时，您&有三架雷电战机和三&枚炸弹。&破坏敌人特定飞行物，&能获得新的武器并可&以更换武器种类。红&色武器为扩散子弹所&发射的方向。蓝色武&器为将雷电战机的子&弹加强为强有力的激&光束。游戏中出现的&[M]武器是直射导弹，&获得[H]则是追踪导弹。&每关的最后都有敌人&的关底，打败关底能&进行到下一关。不断&升级雷电战机的武器&能更容易打败关底。&1.  雷电战机移动：&     方向键或数字键&      [2、4、6、8]&      [1、3、7、9]&2.  发射子弹： [0]键 &3.  数字键[5]可以开/&     关自动发射 &4.  按[*]键扔炸弹&5.  左软键：确认/菜单&6.  右软键：返回&", screenWidth - 12);
        this.scrollLimit = this.wrappedLines.length + 1;
        while (true) {
            try {
                // Each pass sleeps 20 ms before its work and 40 ms after it, so the game advances
                // at most about 16 times a second. repaint only queues the drawing; it does not
                // wait for it.
                sleep(20L);
                // Only updateGame refills the draw lists, so screens that paint the frozen game
                // behind a menu show the background without objects.
                this.tickCounter = 0;
                this.slot = 0;
                while (this.slot < 60) {
                    this.enemyDrawFlags[this.slot] = 0;
                    this.playerDrawFlags[this.slot] = 0;
                    this.slot++;
                }
                // Screens 17, 24 and 23 have empty update steps; their progress happens in
                // keyPressed.
                if (this.screenState == 17) {
                    updateContinue();
                } else if (this.screenState == 25) {
                    updateLevelIntro();
                } else if (this.screenState == 24) {
                    updateStory();
                } else if (this.screenState == 23) {
                    updateTitleMenu();
                } else if (this.screenState == 22) {
                    updateLogo();
                } else if (this.screenState == 21) {
                    updateSoundPrompt();
                } else if (this.screenState == 7) {
                    updateGame();
                } else if (this.screenState == 1) {
                    repaint();
                    sleep(30L);
                    if (this.infoTimer > 20) {
                        this.screenState = 2;
                    }
                } else if (this.screenState == 4) {
                    // Past stage 3 the ending text (screen 26) is shown. Otherwise stage becomes
                    // the saved progress, stored at once only when savedUpgradeLevel is 0.
                    this.stage++;
                    if (this.stage > 3) {
                        this.frameCounter = 1;
                        this.bossBeaten = false;
                        clearGameImages();
                        loadTitleImages();
                        this.screenState = 26;
                    } else {
                        this.savedStage = this.stage;
                        this.savedUpgradeLevel = this.upgradeLevel;
                        if (this.savedUpgradeLevel == 0) {
                            saveData();
                        }
                        this.bossBeaten = false;
                        startLevel(this.stage, this.upgradeLevel);
                    }
                } else if (this.screenState == 2) {
                    this.loopIndex = 0;
                    while (this.loopIndex < 64) {
                        this.gameImages[this.loopIndex] = null;
                        this.loopIndex++;
                    }
                    this.screenState = 3;
                    this.frameCounter = 0;
                    this.loopIndex = 0;
                    this.loopCount = 0;
                    try {
                        InputStream dataStream = getClass().getResourceAsStream(new StringBuffer().append("d").append(this.stage).append(".dat").toString());
                        dataStream.read(this.scriptData);
                        dataStream.close();
                        System.gc();
                        sleep(10L);
                        InputStream mapStream = getClass().getResourceAsStream(new StringBuffer().append("m").append(this.stage).append(".dat").toString());
                        int mapWidth = mapStream.read();
                        mapStream.skip(3L);
                        int mapHeight = mapStream.read();
                        mapStream.skip(3L);
                        this.mapData = new byte[mapWidth * mapHeight << 1];
                        mapStream.read(this.mapData);
                        mapStream.close();
                        System.gc();
                        sleep(10L);
                    } catch (Exception e) {
                    }
                    this.spriteTableOffset = readU16(20);
                } else if (this.screenState == 3) {
                    if (this.loopIndex >= 0 && this.loopIndex < 180) {
                        this.loopIndex++;
                        this.loopIndex++;
                        this.frameCounter++;
                        this.frameCounter++;
                    } else {
                        this.frameCounter = 0;
                        loadMusic(this.stage - 1);
                        this.screenState = 5;
                        if (this.nextScreen != 0) {
                            resetStage();
                            resetPlayerPos();
                        } else {
                            showMenu();
                        }
                    }
                } else if (this.screenState == 6) {
                    setState(8);
                } else if (this.screenState == 5) {
                    this.statusText = "";
                    if (this.frameX == 32 && this.frameTargetX == 216 && this.frameY == 232 && this.frameTargetY == 248) {
                        loadStageImages(this.frameCounter);
                        this.lastSoundId = this.stage - 1;
                        this.frameCounter++;
                        if (this.frameCounter == 18) {
                            setState(7);
                        }
                    }
                } else if (this.screenState != 13) {
                    if (this.screenState == 30) {
                        handleNameInput();
                    } else if (this.screenState == 31) {
                        handlePhoneInput();
                    }
                }
                repaint();
                // fireWeapons returns without firing unless play is active, so auto-fire only acts
                // in screen 7 with playState 0 and stateTimer 0.
                if (this.autoFire != 0) {
                    fireWeapons();
                }
                sleep(40L);
            } catch (Exception e2) {
                System.out.println(e2.toString());
                return;
            }
        }
    }

    /**
     * Adds the points for the object's bonus tier. Example: word 2 = 0x20000000 gives tier 2,
     * which is 500 points. The total is capped at 99,999,999, eight digits.
     */
    private void addBonusScore(int index) {
        int bonusTier = (enemyObjs[index + 2] & 0x30000000) >> 28;
        this.score += scoreValues[bonusTier];
        if (this.score > 99999999) {
            this.score = 99999999;
        }
    }

    /**
     * Scans live enemies of type below 30, which leaves out explosions (31) and enemy bullets
     * (33). It returns the heading from (x, y) to the chosen one, or -1 if there is none;
     * coordinates are unbiased quarter pixels. A candidate replaces the best only when its x
     * distance is strictly smaller and its y distance no larger. For targets at distances (100,
     * 50) and (40, 300), neither beats the other on both axes, so whichever is scanned first wins.
     */
    private int findNearestEnemy(int x, int y, int self) {
        int bestIndex = 0;
        int bestDy = 1024;
        int bestDx = 1024;
        for (int idx = 236; idx >= 0; idx -= 4) {
            if (enemyObjs[idx] != 0 && (enemyObjs[idx] & 63) < 30) {
                int enemyX = (enemyObjs[idx + 3] & 65535) - 180;
                int enemyY = ((enemyObjs[idx + 3] >> 16) & 65535) - 180;
                int dx = x - enemyX;
                if (dx < 0) {
                    dx = -dx;
                }
                if (dx < bestDx) {
                    int dy = y - enemyY;
                    if (dy < 0) {
                        dy = -dy;
                    }
                    if (dy <= bestDy) {
                        bestDx = dx;
                        bestDy = dy;
                        bestIndex = idx;
                    }
                }
            }
        }
        if (bestDx != 1024) {
            return angleBetween(x, y, (enemyObjs[bestIndex + 3] & 65535) - 180, ((enemyObjs[bestIndex + 3] >> 16) & 65535) - 180);
        }
        return -1;
    }

    /**
     * Tests the rectangle (x, y, width, height), in screen pixels, against every live enemy slot
     * whose collision class (word 2, bits 24-27) shares a bit with typeMask. Explosions and
     * objects rejected by isEnemyAllowed are skipped, and each hit costs one hit point. Returns
     * the last slot index hit, -1 for none, or 256 when the rectangle itself has left the screen.
     * With bomb set to 1, any hit is fatal except on types 13-16.
     */
    private int handleHits(int x, int y, int typeMask, int width, int height, int bomb) {
        int hitResult = -1;
        for (int enemyIndex = 236; enemyIndex >= 0; enemyIndex -= 4) {
            int typeBits;
            int objectType;
            if (enemyObjs[enemyIndex] != 0 && ((typeBits = enemyObjs[enemyIndex + 2] & 0xf000000) & typeMask) != 0
                    && (objectType = enemyObjs[enemyIndex] & 63) != 31 && isEnemyAllowed(enemyIndex)) {
                // Enemy x is converted to pixels and shifted by worldOffset so it can be compared
                // with the screen-relative rectangle. The hitbox is stored in 4-pixel units, so a
                // stored width of 5 covers 20 pixels.
                int worldX = ((enemyObjs[enemyIndex + 3] & 65535) - 180) >> 2;
                int hitWidth = (enemyObjs[enemyIndex + 2] & 63) << 2;
                int relativeScreenX = worldX - this.worldOffset;
                if (relativeScreenX + hitWidth > x && relativeScreenX < x + width) {
                    int worldY = (((enemyObjs[enemyIndex + 3] >> 16) & 65535) - 180) >> 2;
                    int hitHeight = (enemyObjs[enemyIndex + 2] & 0xfc0) >> 4;
                    if (hitHeight < 0) {
                        hitHeight = -hitHeight;
                    }
                    if (worldY + hitHeight > y && worldY < y + height) {
                        int hitFlash = 0;
                        // objectStateBits keeps bits 24-31 (script position or animation state),
                        // so a survivor resumes its script where it left off.
                        int hp = (enemyObjs[enemyIndex + 2] >> 17) & 0x7f;
                        int objectStateBits = enemyObjs[enemyIndex] & ~0xffffff;
                        if (bomb != 0 && !(objectType >= 13 && objectType <= 16)) {
                            hp = 1;
                        }
                        // During the blast phase (bombPhase 2), hp becomes 0 and then -1, so
                        // everything except type 15 dies on contact.
                        if (this.bombPhase == 2 && objectType != 15) {
                            hp = 0;
                        }
                        // Type 15 loses a point only with a probability of 50 / stage percent
                        // (integer division): 50% in stage 1, 25% in stage 2, 16% in stage 3.
                        if (objectType == 15) {
                            if (Math.abs(this.random.nextInt()) % 100 < 50 / this.stage) {
                                hp--;
                            }
                        } else {
                            hp--;
                        }
                        // At zero hit points the object is used up. Pickups apply their effect and
                        // vanish; everything else becomes an explosion after the type-specific
                        // effects below.
                        if (hp <= 0) {
                            // A type 15 at zero hit points ends the scan without being changed or
                            // reported.
                            if (objectType == 15) {
                                break;
                            }
                            if (objectType == 2) {
                                // Type 2 leaves a type 36 weapon pickup at its position, allocated
                                // in the enemy array by the upward scan.
                                allocObject(relativeScreenX + this.worldOffset << 2, worldY << 2, 36, 0, enemyObjs);
                            } else {
                                if (objectType == 36) {
                                    // Sprites 26-29 are the main-gun pickup for mode 0, and 30-33
                                    // for mode 1. Matching the current mode raises the level to at
                                    // most 3; otherwise the mode switches and the level stays.
                                    int spriteId = (enemyObjs[enemyIndex] >> 12) & 0x7f;
                                    if (spriteId < 30 && spriteId > 25) {
                                        if (this.weaponMode[0] == 0) {
                                            if (++this.weaponLevel[0] > 3) {
                                                this.weaponLevel[0] = 3;
                                            }
                                        } else {
                                            this.weaponMode[0] = 0;
                                        }
                                    } else if (spriteId < 34 && spriteId > 29) {
                                        if (this.weaponMode[0] == 1) {
                                            if (++this.weaponLevel[0] > 3) {
                                                this.weaponLevel[0] = 3;
                                            }
                                        } else {
                                            this.weaponMode[0] = 1;
                                        }
                                    }
                                    enemyObjs[enemyIndex] = 0;
                                    continue;
                                }
                                if (objectType == 38) {
                                    // Missile pickups: sprite 34 selects straight missiles, 35
                                    // homing. With no missiles yet, the mode is set and the level
                                    // becomes 1. The same kind raises the level to at most 3, and
                                    // the other kind switches the mode at the current level.
                                    int spriteId = (enemyObjs[enemyIndex] >> 12) & 0x7f;
                                    if (spriteId == 34) {
                                        if (this.weaponMode[1] == 0) {
                                            this.weaponMode[1] = 1;
                                            this.weaponLevel[1] = 1;
                                        } else if (this.weaponMode[1] == 1) {
                                            if (++this.weaponLevel[1] > 3) {
                                                this.weaponLevel[1] = 3;
                                            }
                                        } else if (this.weaponMode[1] == 2) {
                                            this.weaponMode[1] = 1;
                                        }
                                    } else if (spriteId == 35) {
                                        if (this.weaponMode[1] == 0) {
                                            this.weaponMode[1] = 2;
                                            this.weaponLevel[1] = 1;
                                        } else if (this.weaponMode[1] == 2) {
                                            if (++this.weaponLevel[1] > 3) {
                                                this.weaponLevel[1] = 3;
                                            }
                                        } else if (this.weaponMode[1] == 1) {
                                            this.weaponMode[1] = 2;
                                        }
                                    }
                                    enemyObjs[enemyIndex] = 0;
                                    continue;
                                }
                                // Type 44 is a score item: its bonus points are added and it
                                // vanishes without an explosion.
                                if (objectType == 44) {
                                    addBonusScore(enemyIndex);
                                    enemyObjs[enemyIndex] = 0;
                                    continue;
                                }
                                // Type 40 gives one extra bomb, then explodes like an enemy.
                                if (objectType == 40) {
                                    this.bombs++;
                                }
                            }
                            if (this.stage == 1 && objectType == 46) {
                                // Type 46 on stages 1-2 moves its explosion down by
                                // (hitHeight + 100) quarter-pixels.
                                enemyObjs[enemyIndex + 3] = enemyObjs[enemyIndex + 3] + ((hitHeight + 100) << 16);
                            }
                            if (this.stage == 2 && objectType == 46) {
                                enemyObjs[enemyIndex + 3] = enemyObjs[enemyIndex + 3] + ((hitHeight + 100) << 16);
                            }
                            // Objects 20 pixels or wider have their packed position moved by
                            // hitHeight - 64 and hitWidth - 64 quarter pixels before exploding.
                            // Example: a 32 by 24 object shifts 8 pixels left and 10 pixels up.
                            if (hitWidth >= 20) {
                                enemyObjs[enemyIndex + 3] = enemyObjs[enemyIndex + 3] + ((hitHeight - 64) << 16) + (hitWidth - 64);
                            }
                            // Becoming type 31 with state 0 hands the object to updateGame's
                            // explosion animation.
                            objectType = 31;
                            objectStateBits = 0;
                            hp = 0;
                        } else {
                            // A survivor gets the hit-flash bit 30 set in word 2.
                            hitFlash = 0x40000000;
                        }
                        // Word 0 keeps path, sprite and timer (bits 6-23), then gets back the
                        // state bits and the possibly new type. Word 2 keeps the bonus tier,
                        // threshold and hitbox (mask 0x3001ffff), then gets the new hit points,
                        // the flash bit and the original class.
                        enemyObjs[enemyIndex] &= 0xffffc0;
                        enemyObjs[enemyIndex] += objectStateBits + objectType;
                        enemyObjs[enemyIndex + 2] &= 0x3001ffff;
                        enemyObjs[enemyIndex + 2] += (hp << 17) + hitFlash + typeBits;
                        hitResult = enemyIndex;
                        // Only the bomb class 0xb000000 damages every overlapping object. Any
                        // other caller stops at the first hit, so one shot damages one enemy.
                        if (typeMask != 0xb000000) {
                            break;
                        }
                    }
                }
            }
        }
        // For every class except 0x7000000, a rectangle more than 10 pixels beyond the left, right
        // or top edge, or below the bottom, reports 256. The projectile loop in updateGame treats
        // that like a hit and turns the shot into a short-lived spark.
        if (typeMask != 0x7000000 && (x < -(width + 10) || x > screenWidth + 10 || y < -(height + 10) || y > screenHeight)) {
            hitResult = 256;
        }
        return hitResult;
    }

    // Slot layout: [0] state/sprite/path/type, [1] velocity, [2] flags/hp/state/hitbox, [3] packed position.
    private void initObjectSlot(int x, int y, int objType, int index, int[] objArray) {
        try {
            int worldX = x + 180;
            int worldY = y + 180;
            int recordPtr = objTableOffset + (objType << 3);
            objArray[index] = ((scriptData[recordPtr++] & 0x7f) << 12) + ((scriptData[recordPtr++] & 63) << 6) + objType;
            int hp = scriptData[recordPtr++] & 0x7f;
            int initState = scriptData[recordPtr++] & 31;
            int flags = scriptData[recordPtr++] & 255;
            int hitW = scriptData[recordPtr++] & 63;
            int hitH = scriptData[recordPtr] & 63;
            // Ordinary enemies (types below 30, other than 13-16) get one extra hit point per
            // upgrade level.
            if (hp > 0 && objType < 30 && (objType < 13 || objType > 16)) {
                hp += upgradeLevel;
            }
            objArray[index + 2] = (flags << 24) + (hp << 17) + (initState << 12) + (hitH << 6) + hitW;
            // Objects whose flags have a low nibble of 8 get worldOffset x 4 subtracted from x.
            // updateGame gives the same class an extra 64-pixel side margin before culling.
            if ((flags & 15) == 8) {
                worldX -= worldOffset << 2;
            }
            objArray[index + 1] = 0;
            objArray[index + 3] = (worldY << 16) + worldX;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("create OBJ error==").append(e).toString());
        }
    }

    /**
     * Finds a free slot (word 0 is 0), initializes it through initObjectSlot and returns its
     * index. Enemy spawns (flag non-zero) scan downward: slots 236-192 when the record's flag byte
     * has bit 3 set, which reserves 12 slots for those types, and 188-0 otherwise. Other objects
     * scan upward from 4 to 232, so enemy bullets fill enemyObjs from the bottom while spawned
     * enemies fill it from the top. With no free slot, the index where the scan stopped is
     * returned, which is 236 for the upward scan.
     */
    private int allocObject(int x, int y, int objType, int flag, int[] objArray) {
        int idx;
        int stop;
        int start;
        if (flag != 0) {
            start = 236;
            stop = 192;
            if ((scriptData[objTableOffset + (objType << 3) + 4] & 8) == 0) {
                start = 188;
                stop = 0;
            }
            idx = start;
            while (idx >= stop) {
                if (objArray[idx] == 0) {
                    initObjectSlot(x, y, objType, idx, objArray);
                    return idx;
                }
                idx -= 4;
            }
        } else {
            idx = 4;
            while (objArray.length - 4 > idx) {
                if (objArray[idx] == 0) {
                    initObjectSlot(x, y, objType, idx, objArray);
                    return idx;
                }
                idx += 4;
            }
        }
        return idx;
    }

    /**
     * Spawns the shots for the current weapons while play runs and no stage-end or game-over
     * countdown is active. Each shot is allocated in playerObjs and then given a velocity in word
     * 1. Player velocity decodes as x = bits 10-15 minus 32 and y = bits 26-31 plus 20, moving
     * upward. Example: 0xf0008000 gives x 0 and y 60 + 20 = 80 quarter pixels, which is 20 pixels
     * per tick straight up.
     */
    private synchronized void fireWeapons() {
        int idx;
        if ((this.stateTimer == 0) && (this.screenState == 7) && (this.playState == 0)) {
            if (this.fireCooldownA <= 0) {
                this.fireCooldownA = 3;
                // Mode 0 fires one shot at level 0, two side by side at level 1, three at level 2
                // and five at level 3, with the outer shots angled. 0xc0004000 decodes to x -16
                // and y 68, 0xc000c000 to x +16, and 0x70002000 to x -24 with y 48.
                if (this.weaponMode[0] == 0) {
                    if (this.weaponLevel[0] == 0) {
                        idx = allocObject(this.playerX + 5 + this.worldOffset << 2, this.playerY << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] |= 0xf0008000;
                        playerObjs[idx + 0] |= 0x9000;
                    } else if (this.weaponLevel[0] == 1) {
                        idx = allocObject(this.playerX + this.worldOffset << 2, this.playerY + 2 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] = 0;
                        playerObjs[idx + 1] |= 0xf0008000;
                        playerObjs[idx + 0] |= 0x9000;
                        idx = allocObject(this.playerX + 8 + this.worldOffset << 2, this.playerY + 2 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] = 0;
                        playerObjs[idx + 1] |= 0xf0008000;
                        playerObjs[idx + 0] |= 0x9000;
                    } else if (this.weaponLevel[0] == 2) {
                        idx = allocObject(this.playerX + 4 + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] = 0;
                        playerObjs[idx + 1] |= 0xf0008000;
                        playerObjs[idx + 0] |= 0xc000;
                        idx = allocObject(this.playerX + 2 + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] = 0;
                        playerObjs[idx + 1] |= 0xc0004000;
                        // Clearing bits 12-18 and then setting 0xb000, 0xd000, 0xe000 or 0x10000
                        // picks sprite 11, 13, 14 or 16 for an angled shot. The straight shots
                        // only OR extra bits into the record's own sprite.
                        playerObjs[idx + 0] &= ~0x7f000;
                        playerObjs[idx + 0] |= 0xb000;
                        idx = allocObject(this.playerX + 8 + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] |= 0xc000c000;
                        playerObjs[idx + 0] &= ~0x7f000;
                        playerObjs[idx + 0] |= 0xd000;
                    } else if (this.weaponLevel[0] == 3) {
                        idx = allocObject(this.playerX + 4 + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] |= 0xf0008000;
                        playerObjs[idx + 0] |= 0xc000;
                        idx = allocObject(this.playerX + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] |= 0xc0004000;
                        playerObjs[idx + 0] &= ~0x7f000;
                        playerObjs[idx + 0] |= 0xb000;
                        idx = allocObject(this.playerX + 8 + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] |= 0xc000c000;
                        playerObjs[idx + 0] &= ~0x7f000;
                        playerObjs[idx + 0] |= 0xd000;
                        idx = allocObject(this.playerX - 4 + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x70002000;
                        playerObjs[idx + 0] &= ~0x7f000;
                        playerObjs[idx + 0] |= 0xe000;
                        idx = allocObject(this.playerX + 12 + this.worldOffset << 2, this.playerY + 4 << 2, 32, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x7000e000;
                        playerObjs[idx + 0] &= ~0x7f000;
                        playerObjs[idx + 0] |= 0x10000;
                    }
                } else if (this.weaponLevel[0] == 0) {
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 10 << 2, 34, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                } else if (this.weaponLevel[0] == 1) {
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 5 << 2, 34, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 10 - 5 << 2, 34, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 20 - 5 << 2, 34, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                } else if (this.weaponLevel[0] == 2) {
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 5 << 2, 35, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    playerObjs[idx + 0] += 4096;
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 5 - 10 << 2, 35, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    playerObjs[idx + 0] += 4096;
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 20 - 5 << 2, 35, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    playerObjs[idx + 0] += 4096;
                } else if (this.weaponLevel[0] == 3) {
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 5 << 2, 35, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    playerObjs[idx + 0] += 8192;
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 10 - 5 << 2, 35, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    playerObjs[idx + 0] += 8192;
                    idx = allocObject(this.playerX + 1 + 3 + this.worldOffset << 2, this.playerY + 1 - 20 - 5 << 2, 35, 0, playerObjs);
                    playerObjs[idx + 1] |= 0xf0008000;
                    playerObjs[idx + 0] += 8192;
                }
            }
            // Missiles fire every 15 ticks. A centre missile decodes from 0x40008000 to x 0 and y
            // 16 + 20 = 36. The side missiles, launched 9 or 12 pixels out, drift inward at 4 or 8
            // quarter pixels per tick; for example, 0x4000a000 gives 40 - 32 = +8.
            if (this.fireCooldownB <= 0) {
                this.fireCooldownB = 15;
                if (this.weaponMode[1] == 1) {
                    if (this.weaponLevel[1] == 1) {
                        idx = allocObject(this.playerX + 8 + this.worldOffset << 2, this.playerY + 4 << 2, 41, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x40008000;
                    } else if (this.weaponLevel[1] == 2) {
                        idx = allocObject(this.playerX + 8 + 9 + this.worldOffset << 2, this.playerY + 4 << 2, 41, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x40007000;
                        idx = allocObject(this.playerX + 8 - 9 + this.worldOffset << 2, this.playerY + 4 << 2, 41, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x40009000;
                    } else if (this.weaponLevel[1] == 3) {
                        idx = allocObject(this.playerX + 8 + this.worldOffset << 2, this.playerY + 4 << 2, 41, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x40008000;
                        idx = allocObject(this.playerX + 8 + 12 + this.worldOffset << 2, this.playerY + 4 << 2, 41, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x40006000;
                        idx = allocObject(this.playerX + 8 - 12 + this.worldOffset << 2, this.playerY + 4 << 2, 41, 0, playerObjs);
                        playerObjs[idx + 1] |= 0x4000a000;
                    }
                }
                // Homing missiles get no velocity here; updateGame steers them by the heading kept
                // in their timer field.
                if (this.weaponMode[1] == 2) {
                    if (this.weaponLevel[1] == 1) {
                        allocObject(this.playerX + 8 + this.worldOffset << 2, this.playerY + 4 << 2, 42, 0, playerObjs);
                    } else if (this.weaponLevel[1] == 2) {
                        idx = allocObject(this.playerX + 8 - 9 + this.worldOffset << 2, this.playerY + 4 << 2, 42, 0, playerObjs);
                        // 0xe00000 sets the timer (heading) field to 28, up-left. 0x200000
                        // sets it to 4, up-right.
                        playerObjs[idx + 0] += 0xe00000;
                        idx = allocObject(this.playerX + 8 + 9 + this.worldOffset << 2, this.playerY + 4 << 2, 42, 0, playerObjs);
                        playerObjs[idx + 0] += 0x200000;
                    } else if (this.weaponLevel[1] == 3) {
                        allocObject(this.playerX + 5 + this.worldOffset << 2, this.playerY + 4 << 2, 42, 0, playerObjs);
                        idx = allocObject(this.playerX + 5 - 10 + this.worldOffset << 2, this.playerY + 4 << 2, 42, 0, playerObjs);
                        playerObjs[idx + 0] += 0xe00000;
                        idx = allocObject(this.playerX + 5 + 10 + this.worldOffset << 2, this.playerY + 4 << 2, 42, 0, playerObjs);
                        playerObjs[idx + 0] += 0x200000;
                    }
                }
            }
        }
    }

    /**
     * Clears a 240 x 320 area, larger than the 176 x 204 used elsewhere, then draws the screen
     * selected by screenState. Soft-key labels are added for every screen code above 7.
     */
    public void paint(Graphics g) {
        g.setFont(this.font);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.screenState == 26) {
            drawEnding(g);
        } else if (this.screenState == 17) {
            drawContinue(g);
        } else if (this.screenState == 25) {
            drawLevelIntro(g);
        } else if (this.screenState == 24) {
            drawStory(g);
        } else if (this.screenState == 23) {
            drawTitleMenu(g);
        } else if (this.screenState == 22) {
            drawLogo(g);
        } else if (this.screenState == 21) {
            drawSoundPrompt(g);
        } else if (this.screenState == 7) {
            if (this.playState == 0) {
                drawBackground(g);
                drawHud(g);
            }
        } else if (this.screenState == 5) {
            // Screen 5 slides the frame held in frameX..frameTargetY by 8 pixels per paint: first
            // horizontally to 32-216, then vertically to 232-248. run waits for this end position
            // before loading. The slide starts from whatever rectangle drawFrame stored last.
            int i = 0;
            while (i < 4) {
                g.drawImage(this.sprites[29 + i], 0, 80 * i, 0);
                i++;
            }
            g.drawImage(this.sprites[17], this.screenWidth / 2, 0, 17);
            drawFrame(g, this.frameX, this.frameY, this.frameTargetX - this.frameX, this.frameTargetY - this.frameY);
            if (this.frameX > 32) {
                this.frameX -= 8;
            } else if (this.frameX < 32) {
                this.frameX += 8;
            }
            if (this.frameTargetX > 216) {
                this.frameTargetX -= 8;
            } else if (this.frameTargetX < 216) {
                this.frameTargetX += 8;
            }
            if ((this.frameX == 32) && (this.frameTargetX == 216)) {
                if (this.frameY > 232) {
                    this.frameY -= 8;
                } else if (this.frameY < 232) {
                    this.frameY += 8;
                }
                if (this.frameTargetY > 248) {
                    this.frameTargetY -= 8;
                } else if (this.frameTargetY < 248) {
                    this.frameTargetY += 8;
                }
            }
            if ((this.frameX == 32)
                    && (this.frameTargetX == 216)
                    && (this.frameY == 232)
                    && (this.frameTargetY == 248)) {
                // Once the frame has settled, a bar of 5-pixel blocks grows by one block for each
                // 10 steps of frameCounter beyond 10.
                int step = 0;
                g.setColor(100, 100, 255);
                while (step < this.frameCounter - 10) {
                    step++;
                    if (step % 10 == 0) {
                        g.fillRect(30 + step, 237, 5, 10);
                    }
                }
            }
        } else if (this.screenState == 3) {
            // Screen 3 steps through sprite frames in groups of 5 counts, each branch mapping the
            // count to an index. Example: count 50 falls in the below-60 branch and draws sprite
            // 13 - 10 = 3.
            int frame = this.frameCounter;
            clearScreen(g, 16777215);
            g.setFont(this.font);
            g.setColor(255, 255, 255);
            int i = 0;
            while (i < 4) {
                g.drawImage(this.sprites[29 + i], 0, 80 * i, 0);
                i++;
            }
            if (frame < 200) {
                drawFrame(g, 40, 160, 160, 136);
            }
            if (frame < 25) {
                g.drawImage(this.sprites[2 + (frame / 5)], this.screenWidth / 2 + 1, 180, 17);
            } else if (frame < 35) {
                g.drawImage(this.sprites[6], this.screenWidth / 2 + 1, 180, 17);
            } else if (frame < 60) {
                g.drawImage(this.sprites[13 - (frame / 5)], this.screenWidth / 2 + 1, 180, 17);
            } else if (frame < 85) {
                g.drawImage(this.sprites[(frame / 5) - 5], (this.screenWidth / 2) - 4, 180, 17);
            } else if (frame < 95) {
                g.drawImage(this.sprites[11], (this.screenWidth / 2) - 4, 180, 17);
            } else if (frame < 120) {
                g.drawImage(this.sprites[30 - (frame / 5)], (this.screenWidth / 2) - 4, 180, 17);
            } else if (frame < 145) {
                g.drawImage(this.sprites[(frame / 5) - 12], this.screenWidth / 2 + 1, 207, 17);
            } else if (frame < 155) {
                g.drawImage(this.sprites[16], this.screenWidth / 2 + 1, 207, 17);
            } else if (frame < 180) {
                g.drawImage(this.sprites[47 - (frame / 5)], this.screenWidth / 2 + 1, 207, 17);
            }
        } else if (this.screenState == 8) {
            g.setFont(this.font);
            drawMainMenu(g);
        } else if (this.screenState == 15) {
            drawPauseMenu(g);
        } else if (this.screenState == 10) {
            drawScores(g);
        } else if (this.screenState == 13) {
            drawAbout(g);
        } else if (this.screenState == 11) {
            drawSound(g);
        } else if (this.screenState == 12) {
            drawHelpText(g);
        } else if (this.screenState == 1 || this.screenState == 2) {
            // Screens 1 and 2 draw the music question. An infoTimer of 16 or more means a choice
            // was confirmed: the cursor switches to sprites[1] and infoTimer counts up each paint
            // for run to test.
            clearScreen(g, 16777215);
            g.setFont(this.font);
            g.setColor(255, 255, 255);
            int i = 0;
            while (i < 4) {
                g.drawImage(this.sprites[29 + i], 0, 80 * i, 0);
                i++;
            }
            drawFrame(g, 40, 160, 160, 120);
            drawOutlinedText(g, "是否开启音乐", this.screenWidth / 2, 200 + (this.font.getHeight() / 2), 33, 7860, 16777215);
            if (this.infoTimer >= 16) {
                if (this.soundFlag[0] == 0) {
                    g.drawImage(this.sprites[1], this.screenWidth / 2, 230, 3);
                    drawOutlinedText(g, "是", this.screenWidth / 2, 230 + (this.font.getHeight() / 2), 33, 19568, 16777215);
                    drawOutlinedText(g, "否", this.screenWidth / 2, 260 + (this.font.getHeight() / 2), 33, 7860, 16777215);
                } else {
                    g.drawImage(this.sprites[1], this.screenWidth / 2, 260, 3);
                    drawOutlinedText(g, "是", this.screenWidth / 2, 230 + (this.font.getHeight() / 2), 33, 7860, 16777215);
                    drawOutlinedText(g, "否", this.screenWidth / 2, 260 + (this.font.getHeight() / 2), 33, 19568, 16777215);
                }
                this.infoTimer++;
            } else if (this.soundFlag[0] == 0) {
                g.drawImage(this.sprites[0], this.screenWidth / 2, 230, 3);
                drawOutlinedText(g, "是", this.screenWidth / 2, 230 + (this.font.getHeight() / 2), 33, 19568, 16777215);
                drawOutlinedText(g, "否", this.screenWidth / 2, 260 + (this.font.getHeight() / 2), 33, 7860, 16777215);
            } else {
                g.drawImage(this.sprites[0], this.screenWidth / 2, 260, 3);
                drawOutlinedText(g, "是", this.screenWidth / 2, 230 + (this.font.getHeight() / 2), 33, 7860, 16777215);
                drawOutlinedText(g, "否", this.screenWidth / 2, 260 + (this.font.getHeight() / 2), 33, 19568, 16777215);
            }
        } else if (this.screenState == 33) {
            drawUploadResult(g);
        } else if (this.screenState == 32) {
            drawInputError(g);
        }
        if (this.screenState > 7) {
            drawSoftKeys(g, 0);
        }
    }

    /**
     * Big-endian unsigned 16-bit value at pos. Example: bytes 0x01 0x2C give 300.
     */
    private int readU16(int pos) {
        return ((this.scriptData[pos] << 8) & 65280) + (this.scriptData[pos + 1] & 255);
    }

    /**
     * Bombs and weapons reset unless bossPhase is 4 or more with bossBeaten false. In that case
     * only bossPhase is cleared and the weapons carry over.
     */
    private void resetPlayerPos() {
        // The ship goes to x 78, 28 pixels below its resting y of 176, as type 30 in playerObjs
        // index 0; updateGame then lifts it into place.
        this.playerX = this.respawnX;
        this.diveOffset = 28;
        this.playerY = this.respawnY + this.diveOffset;
        initObjectSlot(this.playerX << 2, this.playerY << 2, 30, 0, playerObjs);
        if (this.bossPhase < 4 || this.bossBeaten) {
            this.bombs = 3;
            int i = 0;
            while (i < 2) {
                this.weaponLevel[i] = 0;
                this.weaponMode[i] = 0;
                i++;
            }
            return;
        }
        this.bossPhase = 0;
    }

    /**
     * Prepares object and scroll state for the loaded stage data, so the header offsets must
     * already be in scriptData. Score, lives and auto-fire are reset only for a fresh game, when
     * bossPhase is 0.
     */
    private void resetStage() {
        if (this.bossPhase == 0) {
            this.score = 0;
            this.lives = 3;
            this.autoFire = 0;
            this.bombPhase = 0;
        }
        this.bombPhase = 0;
        this.deathTimer = 0;
        this.stateTimer = 0;
        this.nextScreen = 0;
        this.fireCooldownA = 0;
        this.fireCooldownB = 0;
        this.scriptEnded = 0;
        this.scrollTimer = 0;
        this.scrollOffset = 0;
        this.worldOffset = 24;
        this.scriptOffset = readU16(18);
        this.objTableOffset = readU16(22);
        this.scriptTableOffset = readU16(24);
        this.scriptBase = readU16(26);
        this.scrollStep = 10;
        this.scriptPos = 0;
        // Moves scriptPos to the first 255 separator at or after position 10, the starting
        // scrollStep. The spawn reader pre-increments, so reading begins just past the separator.
        while (((this.scriptData[this.scriptPos + this.scriptOffset] & 255) != 255) || (this.scrollStep > this.scriptPos)) {
            this.scriptPos++;
        }
        // Clearing word 0 of each slot is enough to free it, because every scan tests only that
        // word.
        this.loopIndex = 236;
        while (this.loopIndex >= 0) {
            enemyObjs[this.loopIndex] = 0;
            this.loopIndex -= 4;
        }
        this.loopIndex = 236;
        while (this.loopIndex >= 0) {
            playerObjs[this.loopIndex] = 0;
            this.loopIndex -= 4;
        }
        this.loopIndex = 0;
        while (this.loopIndex >= 60) {
            this.playerDrawFlags[this.loopIndex] = 0;
            this.enemyDrawFlags[this.loopIndex] = 0;
            this.loopIndex++;
        }
        this.loopIndex = 0;
        while (this.loopIndex >= 60) {
            this.playerDrawPos[this.loopIndex][0] = 0;
            this.enemyDrawPos[this.loopIndex][0] = 0;
            this.loopIndex++;
        }
    }

    /**
     * Maps the direction from (fromX, fromY) to (toX, toY) onto 32 headings. It compares |dy / dx|
     * x 256 against fixed steps, then mirrors the result by quadrant. Example: from (100, 100) to
     * (140, 60), dx = -40 and dy = 40, so the slope of 256 lies in (224, 320] and gives 4. With dx
     * < 0 and dy >= 0 it stays 4, halfway between up and right.
     */
    private int angleBetween(int fromX, int fromY, int toX, int toY) {
        int heading;
        // The result is a heading from 0 to 31: 0 up, 8 right, 16 down, 24 left.
        int dx = fromX - toX;
        int dy = fromY - toY;
        if (dx == 0) {
            heading = dy < 0 ? 16 : 0;
        } else {
            // A slope above 1200, steeper than about 4.7 to 1, counts as vertical.
            int slope = (dy * 256) / dx;
            if (slope < 0) {
                slope = -slope;
            }
            if (slope > 1200) {
                heading = 0;
            } else if (slope > 640) {
                heading = 1;
            } else if (slope > 448) {
                heading = 2;
            } else if (slope > 320) {
                heading = 3;
            } else if (slope > 224) {
                heading = 4;
            } else if (slope > 160) {
                heading = 5;
            } else if (slope > 96) {
                heading = 6;
            } else if (slope > 32) {
                heading = 7;
            } else {
                heading = 8;
            }
            if (dx < 0) {
                if (dy < 0) {
                    heading = 16 - heading;
                }
            } else if (dy < 0) {
                heading += 16;
            } else {
                heading = 32 - heading;
            }
        }
        return heading & 31;
    }

    /**
     * Returns to the title menu with play cleared and both weapons reset. Score and lives stay
     * until resetStage runs.
     */
    private void resetGame() {
        this.playState = 0;
        this.bossPhase = 0;
        this.screenState = 23;
        int i = 0;
        while (i < 2) {
            this.weaponLevel[i] = 0;
            this.weaponMode[i] = 0;
            i++;
        }
    }

    // Keys fire and drop bombs into the object arrays, so they wait for the game tick to end.
    protected synchronized void keyPressed(int keyCode) {
        int key = mapKeyCode(keyCode);
        // The ending shows three pages, frameCounter 1-3. The fourth FIRE returns to the title and
        // presets the frame rectangle to 80-160 by 160-296, the rectangle drawMainMenu slides
        // toward.
        if (this.screenState == 26) {
            if (key == FIRE) {
                if (this.frameCounter < 3) {
                    this.frameCounter++;
                } else {
                    showMenu();
                    this.stage = 1;
                    this.frameY = 160;
                    this.frameTargetY = 296;
                    this.frameX = 80;
                    this.frameTargetX = 160;
                }
            }
        } else if (this.screenState == 17) {
            // With no continues left, any key returns to the title. Otherwise left and right
            // choose yes or no. Yes resets the stage through resetStage and resetPlayerPos, spends
            // one continue and resumes play with its music.
            if (this.continueLives == 0) {
                showMenu();
                this.stage = 1;
                this.continueLives = 3;
                this.frameY = 160;
                this.frameTargetY = 296;
                this.frameX = 80;
                this.frameTargetX = 160;
            } else if (key == LEFT) {
                this.continueYes = true;
            } else if (key == RIGHT) {
                this.continueYes = false;
            } else if ((key == FIRE) || (key == KEY_SOFT_LEFT)) {
                if (this.continueYes) {
                    resetStage();
                    resetPlayerPos();
                    this.continueLives--;
                    setState(7);
                } else {
                    showMenu();
                    this.stage = 1;
                    this.frameY = 160;
                    this.frameTargetY = 296;
                    this.frameX = 80;
                    this.frameTargetX = 160;
                }
            }
        } else if (this.screenState == 32) {
            if (key == KEY_SOFT_RIGHT) {
                this.screenState = 10;
            }
        } else if (this.screenState == 33) {
            if (key == KEY_SOFT_RIGHT) {
                this.screenState = 10;
            }
        } else if (this.screenState == 10) {
            // Soft-left on the score table uploads the top score. If a user id and phone number
            // are stored, the text id|score|phone goes straight to scoreUploader. Otherwise an
            // InputBox for the name opens and the state moves to 30, where run polls it.
            if (key == KEY_SOFT_LEFT && this.playState != -1) {
                System.out.println("高分状态");
                if (!"".equals(this.userId) && !"".equals(this.phoneNumber)) {
                    System.out.println("拥有用户信息直接上传成绩");
                    this.scoreUploader.upload(new StringBuffer().append(this.userId).append("|").append(this.highScores[0]).append("|").append(this.phoneNumber).toString());
                    this.display.setCurrent(this);
                    setState(33);
                    return;
                }
                System.out.println("输入用户名");
                this.inputBox = new InputBox(this.display, this, "输入用户名", "", 4, 0);
                System.out.println("111");
                this.display.setCurrent(this.inputBox);
                System.out.println("22");
                this.screenState = 30;
                return;
            }
            if (key == KEY_SOFT_RIGHT) {
                if (this.playState == -1) {
                    showPauseMenu();
                } else {
                    showMenu();
                }
            }
        } else if (this.screenState == 24) {
            // Each FIRE turns a story page. After the fourth, the scenario images are released and
            // the loading picture takes sprites[0] before the level intro.
            if (key == FIRE) {
                this.storyPage++;
                if (this.storyPage == 4) {
                    releaseScenarioImages();
                    loadLoadingImage();
                    startLevel(1, 0);
                }
            }
        } else if (this.screenState == 23) {
            // Title menu rows wrap between 0 and 5. Rows 1-4 map to menuAction codes 4, 3, 2 and
            // 5, so the row order differs from the action numbering.
            if (key == UP) {
                System.out.println("111");
                if (this.menuIndex > 0) {
                    this.menuIndex--;
                } else {
                    this.menuIndex = 5;
                }
            } else if (key == DOWN) {
                if (this.menuIndex < 5) {
                    this.menuIndex++;
                } else {
                    this.menuIndex = 0;
                }
            } else if ((key == FIRE) || (key == KEY_SOFT_LEFT)) {
                switch (this.menuIndex) {
                    // A new game goes through the story screen. The title images are dropped first
                    // to make room for the nine scenario images.
                    case 0:
                        releaseTitleImages();
                        this.stage = 1;
                        this.continueLives = 3;
                        this.screenState = 24;
                        loadScenarioImages();
                        break;
                    case 1:
                        menuAction(4);
                        break;
                    case 2:
                        menuAction(3);
                        break;
                    case 3:
                        menuAction(2);
                        break;
                    case 4:
                        menuAction(5);
                        break;
                    case 5:
                        exitApp();
                        break;
                    default:
                        break;
                }
            }
        } else if (this.screenState == 21) {
            // Up picks music on (0) and down picks off (1). Confirming only starts infoTimer; the
            // screen changes a few paints later.
            if ((key == KEY_SOFT_LEFT) || (key == FIRE)) {
                this.infoTimer = 1;
            } else if (key == UP) {
                this.soundFlag[0] = 0;
            } else if (key == DOWN) {
                this.soundFlag[0] = 1;
            }
        } else if (this.screenState == 1) {
            if ((key == KEY_SOFT_LEFT) || (key == FIRE)) {
                this.infoTimer = 17;
            } else if (key == UP) {
                this.soundFlag[0] = 0;
            } else if (key == DOWN) {
                this.soundFlag[0] = 1;
            }
        } else if (this.screenState == 7) {
            // In play, direction keys set moveKeys bits that stay until keyReleased clears them;
            // updateGame does the actual movement. Soft-right does nothing during play.
            switch (key) {
                case KEY_SOFT_RIGHT:
                    return;
                case KEY_SOFT_LEFT:
                    if ((this.screenState == 7) && (this.playState == 0)) {
                        this.playState = -1;
                        this.titleOptionAlt = 2;
                    }
                    stopMusic();
                    showPauseMenu();
                    return;
                case UP:
                    this.moveKeys |= 4;
                    return;
                case LEFT:
                    System.out.println("LEFT");
                    this.moveKeys |= 1;
                    return;
                case RIGHT:
                    this.moveKeys |= 2;
                    return;
                case DOWN:
                    this.moveKeys |= 8;
                    return;
                // 15 is what mapKeyCode returns for key 0. Each press fires one volley, subject to
                // the cooldowns.
                case 15:
                    fireWeapons();
                    return;
                case KEY_NUM1:
                    this.moveKeys |= 1;
                    this.moveKeys |= 4;
                    return;
                case KEY_NUM3:
                    this.moveKeys |= 2;
                    this.moveKeys |= 4;
                    return;
                case KEY_NUM7:
                    this.moveKeys |= 1;
                    this.moveKeys |= 8;
                    return;
                case KEY_NUM9:
                    this.moveKeys |= 2;
                    this.moveKeys |= 8;
                    return;
                default:
                    // Key 5 maps to FIRE, which has no case here, so the raw KEY_NUM5 is checked
                    // to toggle auto-fire. KEY_STAR drops a bomb.
                    if (keyCode == KEY_NUM5) {
                        this.autoFire ^= 1;
                        return;
                    }
                    if (keyCode == KEY_STAR) {
                        // Only one bomb can be active at a time; bombPhase returns to 0 when it
                        // ends.
                        if ((this.bombs > 0) && (this.bombPhase == 0)) {
                            this.bombPhase = 1;
                            this.bombs--;
                            playerObjs[allocObject(this.playerX + 8 + this.worldOffset << 2, this.playerY + 4 << 2, 43, 0, playerObjs) + 1] |= 0x40008000;
                        }
                        return;
                    }
                    return;
            }
        } else if (this.screenState == 15) {
            // In the pause menu, rows 1-4 share the title's action mapping, row 0 resumes, and row
            // 5 goes through menuAction(6), which saves and returns to the title. Soft-right also
            // resumes.
            if (key == UP) {
                if (this.menuIndex > 0) {
                    this.menuIndex--;
                } else {
                    this.menuIndex = 5;
                }
            } else if (key == DOWN) {
                if (this.menuIndex < 5) {
                    this.menuIndex++;
                } else {
                    this.menuIndex = 0;
                }
            } else if (key == KEY_SOFT_RIGHT) {
                this.playState = 0;
                setState(7);
            }
            if ((key == FIRE) || (key == KEY_SOFT_LEFT)) {
                this.softKeyAnim = 10;
                switch (this.menuIndex) {
                    case 0:
                        this.playState = 0;
                        setState(7);
                        return;
                    case 1:
                        menuAction(4);
                        return;
                    case 2:
                        menuAction(3);
                        return;
                    case 3:
                        menuAction(2);
                        return;
                    case 4:
                        menuAction(5);
                        return;
                    case 5:
                        menuAction(6);
                        return;
                    default:
                        return;
                }
            }
        } else if (this.screenState != 10 && this.screenState != 11 && this.screenState != 13) {
            // Help scrolls 5 lines per press, and scrollPos stays between 0 and scrollLimit - 5.
            // Example: 41 lines give scrollLimit 42, so the last possible first line is 37.
            if (this.screenState == 12) {
                if (key == UP) {
                    this.scrollPos -= 5;
                    if (this.scrollPos < 0) {
                        this.scrollPos = 0;
                    }
                } else if (key == DOWN) {
                    this.scrollPos += 5;
                    if (this.scrollPos > this.scrollLimit - 5) {
                        this.scrollPos = this.scrollLimit - 5;
                    }
                } else if (key == KEY_SOFT_RIGHT) {
                    if (this.playState == -1) {
                        showPauseMenu();
                    } else {
                        showMenu();
                    }
                }
            }
        } else {
            // Screens 11 and 13 reach this branch. On 11, FIRE flips the sound flag in memory
            // only, and it is stored the next time saveData runs. Soft-right returns to the pause
            // menu or the title.
            if (this.screenState == 11) {
                if (key == FIRE || key == KEY_SOFT_LEFT) {
                    if (this.soundFlag[0] == 0) {
                        this.soundFlag[0] = 1;
                    } else {
                        this.soundFlag[0] = 0;
                    }
                }
            }
            if (key == KEY_SOFT_RIGHT) {
                if (this.playState == -1) {
                    showPauseMenu();
                } else {
                    showMenu();
                }
            }
        }
    }

    protected void keyRepeated(int keyCode) {}

    /**
     * Clears the bits that keyPressed set for the same key. A mask such as 0xfb keeps every bit
     * except 4 (up).
     */
    protected void keyReleased(int keyCode) {
        switch (mapKeyCode(keyCode)) {
            case UP:
                this.moveKeys &= 0xfb;
                return;
            case LEFT:
                this.moveKeys &= 0xfe;
                return;
            case RIGHT:
                this.moveKeys &= 0xfd;
                return;
            case DOWN:
                this.moveKeys &= 0xf7;
                return;
            case KEY_NUM1:
                this.moveKeys &= 0xfe;
                this.moveKeys &= 0xfb;
                return;
            case KEY_NUM3:
                this.moveKeys &= 0xfd;
                this.moveKeys &= 0xfb;
                return;
            case KEY_NUM7:
                this.moveKeys &= 0xfe;
                this.moveKeys &= 0xf7;
                return;
            case KEY_NUM9:
                this.moveKeys &= 0xfd;
                this.moveKeys &= 0xf7;
                return;
            default:
                return;
        }
    }

    /**
     * Number keys 2, 4, 6 and 8 become directions, 5 becomes FIRE and 0 becomes 15. Diagonal keys
     * keep their raw codes so keyPressed can set two direction bits. 15 lies outside the MIDP
     * game-action codes 1-12, so it cannot clash with one. All other keys go through
     * getGameAction.
     */
    private int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                return KEY_SOFT_RIGHT;
            case KEY_SOFT_LEFT:
                return KEY_SOFT_LEFT;
            case KEY_NUM0:
                return 15;
            case KEY_NUM1:
                return KEY_NUM1;
            case KEY_NUM2:
                return UP;
            case KEY_NUM3:
                return KEY_NUM3;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM5:
                return FIRE;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM7:
                return KEY_NUM7;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM9:
                return KEY_NUM9;
            default:
                return getGameAction(keyCode);
        }
    }

    /**
     * Records the current score in the table and saves everything before ending the MIDlet.
     */
    protected void exitApp() {
        insertScore();
        saveData();
        this.midlet.notifyDestroyed();
    }

    /**
     * Music stops on any screen. Only active play switches to the pause menu, with held directions
     * released.
     */
    protected void pauseGame() {
        stopMusic();
        if (this.screenState == 7 && this.playState == 0) {
            this.moveKeys = 0;
            this.softKeyAnim = 10;
            this.playState = -1;
            showPauseMenu();
        }
    }

    /**
     * Frees the stage images if present, reloads the title images if they were released, and
     * finishes in resetGame, which sets the title screen 23.
     */
    protected void showMenu() {
        this.scrollStep = 10;
        this.selectHeld = false;
        this.worldOffset = 36;
        this.titleOption = (this.savedStage == 1 && this.savedUpgradeLevel == 0) ? 1 : 0;
        this.titleOptionAlt = 2;
        if (this.gameImages[0] != null) {
            clearGameImages();
        }
        System.gc();
        if (this.titleImages[0] == null) {
            loadTitleImages();
        }
        resetGame();
        repaint();
    }

    /**
     * Screen 8's menu. frameCounter drives a sky loop: random placement is chosen at 50 and 110,
     * clouds fall diagonally from 51 to 109, sprite 33 rises from 111 to 199, and 200 jumps back
     * to 45. The frame slides 8 pixels per paint toward 80-160 by 160-296 before the rows appear.
     */
    protected void drawMainMenu(Graphics g) {
        g.setFont(this.font);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int i = 0;
        while (i < 4) {
            g.drawImage(this.sprites[29 + i], 0, 80 * i, 0);
            i++;
        }
        if (this.frameCounter == 50) {
            // cloudX lands between 150 and 237: 150 plus half of a value below 176.
            this.cloudX = 150 + ((Math.abs(this.random.nextInt()) % this.screenWidth) / 2);
            this.cloudY = -100;
            this.cloudDelay = Math.abs(this.random.nextInt()) % 50;
            this.cloudBaseA = 50 + (Math.abs(this.random.nextInt()) % 50);
            this.cloudBaseB = 100 + (Math.abs(this.random.nextInt()) % 50);
        } else if (this.frameCounter > 50 && this.frameCounter < 110) {
            g.drawImage(this.sprites[20], this.cloudX - this.cloudBaseA, this.cloudY + this.cloudBaseA, 0);
            g.drawImage(this.sprites[21], this.cloudX, this.cloudY - this.cloudBaseB, 0);
            g.drawImage(this.sprites[18], this.cloudX, this.cloudY, 0);
            g.drawImage(this.sprites[19], this.cloudX - this.cloudBaseA, this.cloudY - this.cloudDelay, 0);
            this.cloudX -= 3;
            this.cloudY += 9;
        } else if (this.frameCounter == 110) {
            this.cloudX = ((Math.abs(this.random.nextInt()) % this.screenWidth) / 4) - 100;
            this.cloudY = this.screenHeight;
        } else if (this.frameCounter < 200) {
            this.cloudX += 3;
            this.cloudY -= 9;
            g.drawImage(this.sprites[33], this.cloudX, this.cloudY, 0);
        } else if (this.frameCounter == 200) {
            this.frameCounter = 45;
        }
        drawFrame(g, this.frameX, this.frameY, this.frameTargetX - this.frameX, this.frameTargetY - this.frameY);
        drawEmpty(g, this.frameCounter, this.screenWidth / 2, 0);
        if (this.frameX > 80) {
            this.frameX -= 8;
        } else if (this.frameX < 80) {
            this.frameX += 8;
        }
        if (this.frameTargetX > 160) {
            this.frameTargetX -= 8;
        } else if (this.frameTargetX < 160) {
            this.frameTargetX += 8;
        }
        if ((this.frameX == 80) && (this.frameTargetX == 160)) {
            if (this.frameY > 160) {
                this.frameY -= 8;
            } else if (this.frameY < 160) {
                this.frameY += 8;
            }
            if (this.frameTargetY > 296) {
                this.frameTargetY -= 8;
            } else if (this.frameTargetY < 296) {
                this.frameTargetY += 8;
            }
        }
        // Once the frame has settled, softKeyAnim opens the rows. Each row is clipped to a band 22
        // - 2 x softKeyAnim pixels high, centred on its label, so 2 pixels show at 10 and all 22
        // at 0. While selectHeld is set, the band closes again, and at 10 keyPressed(KEY_NUM5) is
        // called.
        if ((this.frameY == 160) && (this.frameTargetY == 296) && (this.frameX == 80) && (this.frameTargetX == 160)) {
            if (this.softKeyAnim > 0 && !this.selectHeld) {
                this.softKeyAnim--;
            } else if (this.selectHeld && this.softKeyAnim < 10) {
                this.softKeyAnim++;
            } else if (this.selectHeld && this.softKeyAnim == 10) {
                keyPressed(KEY_NUM5);
            }
            int i2 = 0;
            while (i2 < 6) {
                g.setClip(80, (170 + (23 * i2)) - 10 + this.softKeyAnim, 90, 22 - (this.softKeyAnim << 1));
                if (this.menuIndex == i2) {
                    g.drawImage(this.sprites[1], this.screenWidth / 2, 170 + (23 * i2), 3);
                    drawOutlinedText(g, this.menuLabels[i2], this.screenWidth / 2, 170 + (23 * i2) + (this.font.getHeight() / 2), 33, 19568, 16777215);
                } else {
                    drawOutlinedText(g, this.menuLabels[i2], this.screenWidth / 2, 170 + (23 * i2) + (this.font.getHeight() / 2), 33, 7860, 16777215);
                }
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                i2++;
            }
        }
    }

    protected void showPauseMenu() {
        this.selectHeld = false;
        setState(15);
        this.frameCounter = 0;
    }

    /**
     * Action codes: 0 resume the saved stage, 1 new game, 2 help, 3 scores, 4 sound, 5 about, 6
     * quit. From the pause menu, quit saves the score and returns to the title instead of exiting.
     */
    protected void menuAction(int action) {
        switch (action) {
            case 0:
                startLevel(this.savedStage, this.savedUpgradeLevel);
                return;
            case 1:
                startLevel(1, 0);
                return;
            case 2:
                showHelp();
                return;
            case 3:
                showScores();
                return;
            case 4:
                showSound();
                return;
            case 5:
                showAbout();
                return;
            case 6:
                if (this.playState == -1) {
                    insertScore();
                    saveData();
                    showMenu();
                    return;
                }
                exitApp();
                return;
            default:
                return;
        }
    }

    /**
     * Shows the level intro (screen 25) from frameCounter 0. There, updateLevelIntro loads the
     * current stage's images one segment per pass, and the loading picture is reloaded into
     * sprites[0].
     */
    protected void startLevel(int newStage, int newLevel) {
        this.frameCounter = 0;
        loadLoadingImage();
        this.screenState = 25;
        this.lastSoundId = this.stage - 1;
    }

    /**
     * Draws the frozen game and six image rows 16 pixels apart. The selected row gets the
     * highlight uiImages[1] and its highlighted label. Row 0 uses images 15 and 22; the other rows
     * use the same 9 + i and 16 + i as the title menu.
     */
    protected void drawPauseMenu(Graphics g) {
        g.setFont(this.font);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        drawBackground(g);
        drawFrame(g, 50, 50, 76, 90);
        int i = 0;
        while (i < 6) {
            if (this.menuIndex == i) {
                g.drawImage(this.uiImages[1], this.screenWidth / 2, 55 + (16 * i), 3);
                if (i == 0) {
                    g.drawImage(this.uiImages[22], this.screenWidth / 2, 55 + (16 * i), 3);
                } else {
                    g.drawImage(this.uiImages[16 + i], this.screenWidth / 2, 55 + (16 * i), 3);
                }
            } else {
                if (i == 0) {
                    g.drawImage(this.uiImages[15], this.screenWidth / 2, 55 + (16 * i), 3);
                } else {
                    g.drawImage(this.uiImages[9 + i], this.screenWidth / 2, 55 + (16 * i), 3);
                }
            }
            i++;
        }
    }

    protected void showScores() {
        setState(10);
    }

    /**
     * Five scores 20 pixels apart, over the title art or, while paused, over the frozen game. The
     * upload hint appears only outside pause, matching keyPressed, which only uploads then.
     */
    protected void drawScores(Graphics g) {
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.playState != -1) {
            int i = 0;
            while (i < 4) {
                g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
                i++;
            }
            g.drawImage(this.titleImages[0], this.screenWidth / 2, 0, 17);
        } else {
            drawBackground(g);
        }
        drawFrame(g, 10, 105, 156, 90);
        if (this.playState != -1) {
            drawOutlinedText(g, "点击左键上传成绩", this.screenWidth / 2, 80, 17, 7860, 16777215);
        }
        int i2 = 0;
        while (i2 < 5) {
            drawOutlinedText(g, new StringBuffer().append(i2 + 1).append(". ").append(this.highScores[i2]).toString(), 20, 105 + (i2 * 20), 20, 7860, 16777215);
            i2++;
        }
    }

    protected void showSound() {
        setState(11);
    }

    protected void drawSound(Graphics g) {
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.playState != -1) {
            int i = 0;
            while (i < 4) {
                g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
                i++;
            }
            g.drawImage(this.titleImages[0], this.screenWidth / 2, 0, 17);
        } else {
            drawBackground(g);
        }
        drawFrame(g, 10, 105, 156, 90);
        drawOutlinedText(g, this.soundFlag[0] == 0 ? "声音 : 开" : "声音 : 关", this.screenWidth / 2, 150, 17, 7860, 16777215);
    }

    protected void showHelp() {
        this.scrollPos = 0;
        setState(12);
    }

    /**
     * Shows up to five lines from scrollPos inside the frame, with a gauge whose thumb covers
     * lines scrollPos to scrollPos + 6 out of scrollLimit.
     */
    private void drawHelpText(Graphics g) {
        int i = this.scrollPos * (this.font.getHeight() + 1);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.playState != -1) {
            int i2 = 0;
            while (i2 < 4) {
                g.drawImage(this.titleImages[1 + i2], 0, 52 * i2, 0);
                i2++;
            }
            g.drawImage(this.titleImages[0], this.screenWidth / 2, 0, 17);
        } else {
            drawBackground(g);
        }
        drawFrame(g, 10, 105, 156, 90);
        g.setFont(this.font);
        g.setColor(16777215);
        drawGauge(g, 80, 8, this.scrollPos, this.scrollPos + 6, this.scrollLimit, 0, 12632256, 255);
        g.setColor(16777215);
        drawTextList(g, 100, this.menuTop - 18, this.font, this.wrappedLines, this.scrollPos, 20);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    // '&' forces a line break; lines that are too wide are split and end with '-'.
    public static String[] wrapText(Font font, String text, int width) {
        int textLength = text.length();
        // The array starts at three times the number of full widths the text spans, with a minimum
        // of 5, and doubles whenever it fills. Example: text 2000 pixels wide at width 164 starts
        // with 12 x 3 = 36 entries.
        int capacity = (font.stringWidth(text) / width) * 3;
        if (capacity < 5) {
            capacity = 5;
        }
        String[] lines = new String[capacity];
        int forceBreak = 0;
        int lineCount = 0;
        int breakPos = 0;
        int nextBreak = 0;
        int lineStart = 0;
        int ampPos = text.indexOf('&');
        if (-1 == ampPos) {
            ampPos = textLength;
        }
        // breakPos steps from one space to the next, and nextBreak looks one word ahead, stopping
        // early at an '&'. A line is emitted when a forced break is reached or the text up to
        // nextBreak would not fit. When no '&' remains, ampPos becomes textLength, so the end of
        // the text also counts as a forced break and flushes the last line. Example with a wide
        // limit: "ab cd&ef" gives "ab cd" when the '&' is reached, then "ef" at the end.
        do {
            breakPos = text.indexOf(' ', breakPos + 1);
            if (-1 == breakPos) {
                breakPos = textLength;
            } else {
                nextBreak = text.indexOf(' ', breakPos + 1);
                if (-1 == nextBreak) {
                    nextBreak = textLength;
                }
                if (ampPos != textLength) {
                    int nextAmp = text.indexOf('&', breakPos + 1);
                    if (nextAmp < nextBreak) {
                        nextBreak = nextAmp;
                    }
                }
            }
            if (ampPos <= breakPos) {
                forceBreak = 1;
                breakPos = ampPos;
                ampPos = text.indexOf('&', ampPos + 1);
                if (-1 == ampPos) {
                    ampPos = textLength;
                }
            }
            if ((1 == forceBreak) || (width < font.substringWidth(text, lineStart, nextBreak - lineStart))) {
                forceBreak = 0;
                // A segment that is still too wide, as with text that has no spaces, is cut back
                // one character at a time until it fits in width - 10, then gets a trailing '-'.
                // The next line starts at the first character not shown.
                if (width < font.substringWidth(text, lineStart, breakPos - lineStart)) {
                    do {
                        breakPos--;
                    } while ((width - 10) < font.substringWidth(text, lineStart, breakPos - lineStart));
                    lines[lineCount] = new StringBuffer().append(text.substring(lineStart, breakPos)).append("-").toString();
                    breakPos--;
                } else {
                    lines[lineCount] = text.substring(lineStart, breakPos);
                }
                lineCount++;
                if (lineCount >= capacity) {
                    String[] oldLines = new String[capacity];
                    System.arraycopy(lines, 0, oldLines, 0, capacity);
                    capacity <<= 1;
                    lines = new String[capacity];
                    System.arraycopy(oldLines, 0, lines, 0, oldLines.length);
                }
                breakPos++;
                lineStart = breakPos;
            }
        } while (breakPos < textLength);
        String[] result = new String[lineCount];
        System.arraycopy(lines, 0, result, 0, lineCount);
        return result;
    }

    public void drawTextList(Graphics g, int y, int unused, Font font, String[] lines, int firstLine, int anchor) {
        int line = 0;
        while (line < 5) {
            // Up to 5 lines are drawn from firstLine on, 20 px apart.
            if ((line + firstLine) < lines.length) {
                drawOutlinedText(g, lines[line + firstLine], 10, y + (20 * line), anchor, 7860, 16777215);
            }
            line++;
        }
    }

    private void drawGauge(Graphics g, int height, int width, int firstLine, int lastLine, int lineCount, int frameColor, int trackColor, int thumbColor) {
        // The thumb spans lines firstLine to min(lastLine, lineCount), scaled to the gauge height.
        // Example: height 80, line 10 of 41 with lastLine = 16 gives 19 to 31.
        int thumbTop = (height * firstLine) / lineCount;
        int thumbEnd = lastLine;
        if (thumbEnd > lineCount) {
            thumbEnd = lineCount;
        }
        g.setColor(frameColor);
        g.fillRect((this.screenWidth - width) - 5, 110, width, height);
        g.setColor(trackColor);
        g.fillRect((this.screenWidth + 1) - width - 5, 111, width - 2, height - 2);
        g.setColor(thumbColor);
        g.fillRect((this.screenWidth + 1) - width - 5, 110 + thumbTop + 1, width - 2, ((height * thumbEnd) / lineCount) - thumbTop);
    }

    protected void showAbout() {
        setState(13);
    }

    protected void drawAbout(Graphics g) {
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.playState != -1) {
            int i = 0;
            while (i < 4) {
                g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
                i++;
            }
            g.drawImage(this.titleImages[0], this.screenWidth / 2, 0, 17);
        } else {
            drawBackground(g);
        }
        drawFrame(g, 10, 105, 156, 90);
        g.setColor(16711680);
        int top = 100;
        drawOutlinedText(g, "电话：010-55550100", this.screenWidth / 2, 25 + top, 17, 7860, 16777215);
        drawOutlinedText(g, "邮件：service@mail.example", this.screenWidth / 2, 50 + top, 17, 7860, 16777215);
        drawOutlinedText(g, "主页：www.game.example", this.screenWidth / 2, 75 + top, 17, 7860, 16777215);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Builds a fresh player for /track.mid. A new one is needed after each stop, because stopMusic
     * closes the player.
     */
    protected void loadMusic(int track) {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(new StringBuffer().append("/").append(track).append(".mid").toString());
            // The player this one replaces is released first.
            if (this.musicPlayers[track] != null) {
                this.musicPlayers[track].close();
            }
            this.musicPlayers[track] = Manager.createPlayer(resourceAsStream, "audio/midi");
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("load sound = ").append(e).toString());
        }
    }

    /**
     * Acts only with music on. A different track first stops the current one and builds a fresh
     * player. Then, if nothing is playing, the track loops 200 times and is recorded as playing.
     * Asking for the track already playing changes nothing.
     */
    protected void playMusic(int track) {
        if (this.soundFlag[0] == 0) {
            try {
                if (this.playingSound != track) {
                    stopMusic();
                    loadMusic(track);
                }
                if (this.playingSound == -1) {
                    this.musicPlayers[track].setLoopCount(200);
                    this.musicPlayers[track].start();
                    this.playingSound = track;
                    this.lastSoundId = track;
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("play sound : ").append(e).toString());
            }
        }
    }

    /**
     * Stops and closes the playing track. With music off (flag 1), playMusic starts nothing, so
     * there is nothing to stop. playingSound returns to -1 only when the stop and close succeed.
     */
    protected void stopMusic() {
        if (this.soundFlag[0] != 1 && this.playingSound != -1) {
            try {
                this.musicPlayers[this.playingSound].stop();
                this.musicPlayers[this.playingSound].close();
                this.playingSound = -1;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Opens or creates the record store. A fresh store gets the five default records and default
     * fields; otherwise the records are decoded. Either way the progress fields are clamped
     * afterwards. A RecordStoreException leaves whatever values the fields already had.
     */
    protected void loadSaveData() {
        try {
            byte[] buffer = new byte[20];
            RecordStore store = RecordStore.openRecordStore("c2sraiden", true);
            System.out.println(new StringBuffer().append("rs.getNumRecords()==").append(store.getNumRecords()).toString());
            // On first run, records 1-5 are created in order: sound flag (1 byte), five scores (20
            // bytes), stage and upgrade level (8 bytes), user id and phone number (UTF-8).
            if (store.getNumRecords() < 1) {
                this.soundFlag[0] = 0;
                this.userId = "";
                this.phoneNumber = "";
                for (int i = buffer.length - 1; i >= 0; i--) {
                    buffer[i] = 0;
                }
                store.addRecord(this.soundFlag, 0, this.soundFlag.length);
                store.addRecord(buffer, 0, buffer.length);
                store.addRecord(buffer, 0, 8);
                try {
                    store.addRecord(this.userId.getBytes("UTF-8"), 0, this.userId.getBytes("UTF-8").length);
                    store.addRecord(this.phoneNumber.getBytes("UTF-8"), 0, this.phoneNumber.getBytes("UTF-8").length);
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                }
                for (int i = 0; i < 5; i++) {
                    this.highScores[i] = 0;
                }
                this.savedStage = 1;
                this.savedUpgradeLevel = 0;
            } else {
                this.soundFlag = store.getRecord(1);
                byte[] scoreBytes = store.getRecord(2);
                for (int i = 0; i < 5; i++) {
                    this.highScores[i] = readInt(scoreBytes, i);
                }
                byte[] progressBytes = store.getRecord(3);
                // Record 3 holds two big-endian ints: the stage in bytes 0-3 and the upgrade level
                // in bytes 4-7.
                this.savedStage = readInt(progressBytes, 0);
                this.savedUpgradeLevel = readInt(progressBytes, 1);
                try {
                    if (store.getRecord(4) != null) {
                        this.userId = new String(store.getRecord(4), "UTF-8");
                        System.out.println(new StringBuffer().append("g_strUserID==").append(this.userId).toString());
                    }
                    if (store.getRecord(5) != null) {
                        this.phoneNumber = new String(store.getRecord(5), "UTF-8");
                        System.out.println(new StringBuffer().append("g_strPhoneID==").append(this.phoneNumber).toString());
                    }
                } catch (Exception e) {
                }
            }
            store.closeRecordStore();
            // Out-of-range saved progress falls back to stage 1, upgrade level 0.
            if (this.savedStage < 1 || this.savedStage > 3) {
                this.savedStage = 1;
            }
            if (this.savedUpgradeLevel < 0 || this.savedUpgradeLevel >= 5) {
                this.savedUpgradeLevel = 0;
            }
        } catch (RecordStoreException e) {
            System.out.println(new StringBuffer().append("record").append(e).toString());
        }
    }

    /**
     * Inserts score at the first rank it strictly beats and shifts the lower ranks down, dropping
     * the fifth. Example: [900, 500, 300, 200, 100] with 400 becomes [900, 500, 400, 300, 200]. A
     * tie ranks below the existing entry. After an insertion score is zeroed, so a repeated call
     * cannot add it twice.
     */
    protected void insertScore() {
        int inserted = 0;
        for (int rank = 0; rank < 5; rank++) {
            if (this.highScores[rank] < this.score) {
                if (4 != rank) {
                    int[] shifted = new int[4 - rank];
                    System.arraycopy(this.highScores, rank, shifted, 0, shifted.length);
                    System.arraycopy(shifted, 0, this.highScores, rank + 1, shifted.length);
                }
                this.highScores[rank] = this.score;
                inserted = 1;
                break;
            }
        }
        if (inserted != 0) {
            this.score = 0;
        }
    }

    /**
     * Overwrites records 1-5 in place, so the store must already hold the five records
     * loadSaveData creates. It is opened without creating.
     */
    protected void saveData() {
        RecordStore store = null;
        try {
            byte[] buffer = new byte[20];
            store = RecordStore.openRecordStore("c2sraiden", false);
            store.setRecord(1, this.soundFlag, 0, this.soundFlag.length);
            for (int i = 0; i < 5; i++) {
                writeInt(buffer, this.highScores[i], i);
            }
            store.setRecord(2, buffer, 0, buffer.length);
            // The buffer is reused: savedStage goes in bytes 0-3 and savedUpgradeLevel in bytes
            // 4-7, and only those 8 bytes are written.
            writeInt(buffer, this.savedStage, 0);
            writeInt(buffer, this.savedUpgradeLevel, 1);
            store.setRecord(3, buffer, 0, 8);
            System.out.println(new StringBuffer().append("save_g_strUserID==").append(this.userId).toString());
            store.setRecord(4, this.userId.getBytes("UTF-8"), 0, this.userId.getBytes("UTF-8").length);
            System.out.println(new StringBuffer().append("save_g_strPhoneID==").append(this.phoneNumber).toString());
            store.setRecord(5, this.phoneNumber.getBytes("UTF-8"), 0, this.phoneNumber.getBytes("UTF-8").length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("save record").append(e).toString());
            // A failed write still closes the store.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e2) {
            }
        }
    }

    /**
     * Big-endian int at byte offset idx x 4; writeInt is its inverse.
     */
    protected int readInt(byte[] buffer, int idx) {
        return ((buffer[(idx << 2) + 0] & 255) << 24) | ((buffer[(idx << 2) + 1] & 255) << 16) | ((buffer[(idx << 2) + 2] & 255) << 8) | (buffer[(idx << 2) + 3] & 255);
    }

    /**
     * Example: value 1000 at idx 1 writes bytes 4-7 as 0, 0, 3, -24 (0xE8 as a signed byte).
     */
    protected void writeInt(byte[] buffer, int value, int idx) {
        buffer[(idx << 2) + 0] = (byte) ((value >>> 24) & 255);
        buffer[(idx << 2) + 1] = (byte) ((value >>> 16) & 255);
        buffer[(idx << 2) + 2] = (byte) ((value >>> 8) & 255);
        buffer[(idx << 2) + 3] = (byte) (value & 255);
    }

    protected void clearScreen(Graphics g, int color) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Labels are menuLabels entries, and index 0 means no label. Anchors 36 and 40 are BOTTOM|LEFT
     * and BOTTOM|RIGHT, 2 pixels in from the bottom corners.
     */
    private void drawSoftKeys(Graphics g, int color) {
        g.setColor(16777215);
        g.setFont(this.font);
        if (this.leftLabelIndex != 0) {
            g.drawString(this.menuLabels[this.leftLabelIndex], 2, this.screenHeight - 1, 36);
        }
        if (this.rightLabelIndex != 0) {
            g.drawString(this.menuLabels[this.rightLabelIndex], this.screenWidth - 2, this.screenHeight - 1, 40);
        }
    }

    /**
     * Entering play (7) starts music for lastSoundId; every other state only sets screenState.
     */
    protected void setState(int state) {
        this.screenState = state;
        switch (state) {
            case 7:
                if (this.lastSoundId >= 0 && this.lastSoundId <= 5) {
                    playMusic(this.lastSoundId);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Command codes: 2 new game; 1 and 10 pause; 3 the default action from titleOption on the
     * title or titleOptionAlt while paused; 5 back (resume when paused, otherwise title); 4 toggle
     * and save the sound flag; 9 back to the pause menu or exit.
     */
    public void handleCommand(int command) {
        if (command == 2) {
            startLevel(1, 0);
        } else if (command == 1 || command == 10) {
            if ((this.screenState == 7) && (this.playState == 0)) {
                this.playState = -1;
                this.titleOptionAlt = 2;
            }
            stopMusic();
            showPauseMenu();
        } else if (command == 3) {
            menuAction(this.playState == -1 ? this.titleOptionAlt : this.titleOption);
        } else if (command == 5) {
            if (this.playState == -1) {
                this.playState = 0;
                setState(7);
            } else {
                showMenu();
            }
        } else if (command == 4) {
            this.soundFlag[0] = (byte) (1 - this.soundFlag[0]);
            saveData();
        } else if (command == 9) {
            if (this.playState == -1) {
                showPauseMenu();
            } else {
                exitApp();
            }
        }
    }

    /**
     * Chooses the soft-key label pair for a screen code. During play, no labels show while a stage
     * end (nextScreen 4) or screen 6 is pending.
     */
    public void setSoftKeys(int state) {
        switch (state) {
            case 2:
                setSoftKeyLabels(0, 0);
                return;
            case 4:
            case 5:
                setSoftKeyLabels(0, 0);
                return;
            case 7:
                if (this.nextScreen == 4) {
                    setSoftKeyLabels(0, 0);
                    return;
                } else if (this.nextScreen == 6 && state == 7) {
                    setSoftKeyLabels(0, 0);
                    return;
                } else {
                    setSoftKeyLabels(0, 10);
                    return;
                }
            case 8:
                setSoftKeyLabels(2, 1);
                return;
            case 10:
            case 12:
            case 13:
                setSoftKeyLabels(0, 5);
                return;
            case 11:
                setSoftKeyLabels(4, 5);
                return;
            case 15:
                setSoftKeyLabels(3, 5);
                return;
            case 17:
                setSoftKeyLabels(0, 0);
                return;
            default:
                return;
        }
    }

    public void setSoftKeyLabels(int left, int right) {
        this.leftLabelIndex = left;
        this.rightLabelIndex = right;
    }

    /**
     * Decodes bytes offset to offset + length of common.dat, reading at most the file's first 4100
     * bytes. Any failure leaves sprites[index] unchanged.
     */
    protected void loadCommonImage(int index, int offset, int length) {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream("common.dat");
            byte[] buffer = new byte[4100];
            resourceAsStream.read(buffer);
            this.sprites[index] = Image.createImage(buffer, offset, length);
            resourceAsStream.close();
        } catch (Exception exception) {
        }
    }

    public void releaseImage(int index) {
        if (this.sprites[index] != null) {
            this.sprites[index] = null;
            System.gc();
            sleep(15L);
        }
    }

    private void loadStageSet(int segment, String name) {
        // Each segment loads image slots segment x 10 to segment x 10 + 9. Slot 0 reloads the
        // background.
        // Slots 65-133 come in order from pack p11 and slots from 139 from the stage's own pack.
        // Segments must be loaded in increasing order with none skipped, because each pack is read
        // sequentially.
        for (int slot = segment * 10; slot < (segment * 10) + 10; slot++) {
            try {
                // Slot 0 first empties the whole gameImages table, so images from any earlier
                // segment are lost.
                if (slot == 0) {
                    this.bgImage = null;
                    clearGameImages();
                    this.loadingIndex = 0;
                    this.bgImage = Image.createImage(new StringBuffer().append("/p").append(this.stage).append("0.png").toString());
                }
                this.loadingName = name;
                // Slots 64 and 134-138 are never filled. A gameImages index is 64 plus the sprite
                // number, so sprite 1 is slot 65.
                if (slot >= 64) {
                    System.gc();
                    if (this.stage == 1) {
                        if (slot > 138) {
                            if (slot == 139) {
                                openStream("p12");
                            }
                            if (slot < 138 + this.stageSpriteCounts[this.stage] + 1) {
                                this.gameImages[slot] = readImage();
                            }
                        } else if (slot > 64 && slot <= 133) {
                            if (slot == 65) {
                                openStream("p11");
                            }
                            this.gameImages[slot] = readImage();
                        }
                    } else if (this.stage == 2) {
                        if (slot > 138) {
                            if (slot == 139) {
                                openStream("p22");
                            }
                            if (slot < 138 + this.stageSpriteCounts[this.stage] + 1) {
                                this.gameImages[slot] = readImage();
                            }
                        } else if (slot > 64 && slot <= 133) {
                            if (slot == 65) {
                                openStream("p11");
                            }
                            this.gameImages[slot] = readImage();
                        }
                    } else if (this.stage == 3) {
                        if (slot > 138) {
                            if (slot == 139) {
                                openStream("p32");
                            }
                            if (slot < 138 + this.stageSpriteCounts[this.stage] + 1) {
                                this.gameImages[slot] = readImage();
                            }
                        } else if (slot > 64 && slot <= 133) {
                            if (slot == 65) {
                                openStream("p11");
                            }
                            this.gameImages[slot] = readImage();
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Exception = ").append(e).append(" , img_index = ").append(slot).toString());
            }
        }
    }

    /**
     * Returns channel 0 (red), 1 (green) or 2 (blue) of 0xRRGGBB as a byte; values over 127 come
     * back negative as Java bytes.
     */
    public byte colorChannel(int rgb, int channel) {
        switch (channel) {
            case 0:
                return (byte) ((rgb & 16711680) >> 16);
            case 1:
                return (byte) ((rgb & 65280) >> 8);
            case 2:
                return (byte) (rgb & 255);
            default:
                return 0;
        }
    }

    // Recolours the PNG palette (PLTE chunk) to a grey tone and rewrites its CRC.
    public void createGreySprite(byte[] data, int pos, int size, int slot) {
        byte[] buf = new byte[size];
        int lastIndex = size - 1;
        System.arraycopy(data, pos, buf, 0, size);
        // Byte 25 is the PNG colour type in the IHDR chunk. 3 means palette-based; other images
        // are left alone and nothing is stored.
        if (buf[25] == 3) {
            int loc = 0;
            int i = 25;
            while (i < buf.length) {
                // loc lands on the chunk's type field. loc + 4 is therefore the first palette
                // entry, and the byte at loc - 1 is the low byte of the chunk length.
                if (buf[i] == 80 && buf[i + 1] == 76 && buf[i + 2] == 84 && buf[i + 3] == 69) {
                    loc = i;
                    break;
                }
                i++;
            }
            buf[loc + 4] = -8;
            buf[loc + 5] = -65;
            buf[loc + 6] = 36;
            // rgbPal copies the type and data, which are exactly the bytes a PNG chunk CRC covers.
            int paletteLength = 4 + buf[loc - 1];
            byte[] rgbPal = new byte[paletteLength];
            for (int k = 0; k < rgbPal.length; k++) {
                rgbPal[k] = buf[loc + k];
            }
            int maxLoc = 0;
            int maxVal = 0;
            int[] channels = new int[3];
            int val = 0;
            int j = loc + 4;
            while (j < loc + paletteLength) {
                for (int m = 0; m < 3; m++) {
                    // Signed bytes are turned into 0-255: 127 + b + 129 = b + 256.
                    if (buf[j + m] < 0) {
                        channels[m] = 127 + buf[j + m] + 129;
                    } else {
                        channels[m] = buf[j + m];
                    }
                }
                // An entry with one strictly largest channel becomes a grey of that channel plus
                // 50, capped at 255. Examples: (200, 40, 10) becomes (250, 250, 250), and (230,
                // 20, 0) becomes (255, 255, 255).
                if ((channels[val] > channels[val + 1]) && (channels[val] > channels[val + 2])) {
                    maxVal = channels[val];
                    maxLoc = j - loc;
                } else if ((channels[val + 1] > channels[val]) && (channels[val + 1] > channels[val + 2])) {
                    maxVal = channels[val + 1];
                    maxLoc = j - loc;
                } else if ((channels[val + 2] > channels[val]) && (channels[val + 2] > channels[val + 1])) {
                    maxVal = channels[val + 2];
                    maxLoc = j - loc;
                }
                int bright = maxVal + 50 > 255 ? 255 : maxVal + 50;
                maxVal = (bright & 255) << 16 | (bright & 255) << 8 | (bright & 255);
                rgbPal[maxLoc] = colorChannel(maxVal, 0);
                rgbPal[maxLoc + 1] = colorChannel(maxVal, 1);
                rgbPal[maxLoc + 2] = colorChannel(maxVal, 2);
                buf[loc + maxLoc] = colorChannel(maxVal, 0);
                buf[loc + maxLoc + 1] = colorChannel(maxVal, 1);
                buf[loc + maxLoc + 2] = colorChannel(maxVal, 2);
                j += 3;
            }
            // The new CRC is written big-endian right after the palette data, where the chunk's
            // CRC field lies.
            int crcPos = loc + paletteLength;
            long crc = crc32(rgbPal, rgbPal.length);
            buf[crcPos] = (byte) ((crc & ~0xffffffL) >> 24);
            buf[crcPos + 1] = (byte) ((crc & 16711680L) >> 16);
            buf[crcPos + 2] = (byte) ((crc & 65280L) >> 8);
            buf[crcPos + 3] = (byte) (crc & 255L);
            try {
                this.gameImages[slot] = Image.createImage(buf, 0, lastIndex + 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Standard CRC-32 as PNG uses it: start with all ones, run the table over the bytes, then
     * invert the result.
     */
    public long crc32(byte[] buf, int size) {
        long crc = 4294967295L;
        crc = crc32Update(crc, buf, size);
        return crc ^ 4294967295L;
    }

    /**
     * Builds the 256-entry table for the reflected polynomial 0xEDB88320 by shifting each byte
     * value through 8 steps.
     */
    public void initCrcTable() {
        long c;
        for (int n = 0; n < 256; n++) {
            c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1L) != 0) {
                    c = 0xedb88320L ^ (c >> 1);
                } else {
                    c >>= 1;
                }
            }
            this.crcTable[n] = c;
        }
        this.crcReady = 1;
    }

    public long crc32Update(long crc, byte[] buf, int size) {
        long c = crc;
        if (this.crcReady == 0) {
            initCrcTable();
        }
        for (int n = 0; n < size; n++) {
            // The XOR sign-extends the byte, but & 255 keeps the table index within 0-255.
            c = this.crcTable[(int) (c ^ buf[n]) & 255] ^ (c >> 8);
        }
        return c;
    }

    public void openStream(String name) {
        // The stream left open by the previous pack, as the stage packs are, is closed here.
        try {
            if (this.resourceStream != null) {
                this.resourceStream.close();
            }
        } catch (IOException e) {
        }
        // A missing resource leaves resourceStream null, and the next read from it fails.
        this.resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".dat").toString());
    }

    /**
     * Skips one pack entry using the same five-digit length header that readImage reads.
     */
    public void skipEntry() {
        try {
            this.resourceStream.read(this.lengthBuf);
            this.chunkLength = Integer.parseInt(new String(this.lengthBuf));
            this.resourceStream.skip(this.chunkLength);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Reads one pack entry: five ASCII digits, for example "01234" for 1234 bytes, then that many
     * PNG bytes, decoded as an image. Any failure is rethrown through rethrow with its original
     * type, so a caller's catch for IOException still matches an IOException raised here.
     */
    public Image readImage() {
        try {
            // readFully, as one read() may return only part of the entry.
            DataInputStream entry = new DataInputStream(this.resourceStream);
            entry.readFully(this.lengthBuf);
            this.chunkLength = Integer.parseInt(new String(this.lengthBuf));
            this.chunkBuffer = new byte[this.chunkLength];
            entry.readFully(this.chunkBuffer);
            return Image.createImage(this.chunkBuffer, 0, this.chunkLength);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private int unsignedByte(byte value) {
        if (value < 0) {
            return value + 256;
        }
        return value;
    }

    /**
     * Reads a packed 16-bit coordinate as signed, so positions above or left of the world origin
     * come back negative. Example: 65436 gives -100, while 32768 itself stays positive.
     */
    private int signed16(int val) {
        if (val > 32768) {
            return val - 65536;
        }
        return val;
    }

    /**
     * Draws the whole image with a Nokia DirectGraphics flip or rotation; only img, the
     * destination, the anchor and the manipulation are used.
     */
    public static void drawImageRotated(Graphics g, Image img, int srcX, int srcY, int srcWidth, int srcHeight, int manipulation, int destX, int destY, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(img, destX, destY, anchor, manipulation);
    }

    /**
     * Four copies offset one pixel left, up, down and right in outlineColor form a border, and the
     * text in textColor is drawn on top.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Besides drawing, stores the rectangle in frameX, frameY, frameTargetX and frameTargetY; the
     * sliding frames in paint's screen 5 and in drawMainMenu start from whatever rectangle was
     * drawn last. The area plus an 8-pixel margin is tiled with uiImages[8] every 9 pixels. Edge
     * pieces 6 and 7 and corners 2, 3, 5 and 4 then go around it.
     */
    private void drawFrame(Graphics g, int frameX, int frameY, int frameWidth, int frameHeight) {
        this.frameX = frameX;
        this.frameY = frameY;
        this.frameTargetX = frameX + frameWidth;
        this.frameTargetY = frameY + frameHeight;
        g.setClip(frameX - 8, frameY - 8, frameWidth + 16, frameHeight + 16);
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        for (int x = 0; x <= this.screenWidth; x += 9) {
            for (int y = 0; y <= this.screenHeight; y += 9) {
                g.drawImage(this.uiImages[8], x, y, 20);
            }
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        for (int i = frameX + 9; i < frameX + frameWidth; i += 9) {
            g.drawImage(this.uiImages[6], i, frameY - 9, 3);
            g.drawImage(this.uiImages[6], i, frameY + frameHeight + 8, 3);
        }
        for (int i2 = frameY; i2 < frameY + frameHeight; i2 += 9) {
            g.drawImage(this.uiImages[7], frameX - 9, i2, 3);
            g.drawImage(this.uiImages[7], frameX + frameWidth + 8, i2, 3);
        }
        g.drawImage(this.uiImages[2], frameX, frameY, 3);
        g.drawImage(this.uiImages[3], frameX + frameWidth, frameY, 3);
        g.drawImage(this.uiImages[5], frameX, frameY + frameHeight, 3);
        g.drawImage(this.uiImages[4], frameX + frameWidth, frameY + frameHeight, 3);
    }

    private void drawEmpty(Graphics g, int x, int y, int anchor) {
    }

    /**
     * Segment 0 also reloads the stage data. Segments 18 and above load nothing, which lets
     * updateLevelIntro keep counting to 22.
     */
    private void loadStageImages(int stageSegment) {
        if (stageSegment == 0) {
            loadStageData();
        }
        if (stageSegment >= 0 && stageSegment < 18) {
            String loaderMessage = "";
            if (stageSegment < 64) {
                loaderMessage = new StringBuffer().append("p").append(this.stage).append("0").toString();
            }
            loadStageSet(stageSegment, loaderMessage);
        }
    }

    /**
     * Tiles bgImage four times, starting one image height above the top and shifted down by
     * scrollOffset. Enemies are painted next and player objects last, so shots and the ship lie on
     * top. Empty image slots are skipped, and any exception abandons the rest of the frame.
     */
    private void drawBackground(Graphics g) {
        try {
            int bgI = -1;
            while (bgI < 3) {
                g.drawImage(this.bgImage, 0, (bgI * this.bgImage.getHeight()) + this.scrollOffset, 0);
                bgI++;
            }
            System.out.println(new StringBuffer().append("scr_offy==").append(this.scrollOffset).toString());
            // A local cursor: paint runs beside the game thread, whose loops use the slot field.
            int slot = 0;
            while (slot < 60) {
                if ((this.enemyDrawFlags[slot] == 1) && (this.gameImages[this.enemyDrawPos[slot][0]] != null)) {
                    g.drawImage(this.gameImages[this.enemyDrawPos[slot][0]], this.enemyDrawPos[slot][1], this.enemyDrawPos[slot][2], 0);
                }
                slot++;
            }
            slot = 0;
            while (slot < 60) {
                if ((this.playerDrawFlags[slot] == 1) && (this.gameImages[this.playerDrawPos[slot][0]] != null)) {
                    // Slot 59 is playerObjs index 0, the ship. With auto-fire on, a flash is drawn
                    // above it: image 84 on every other paint for the mode 0 gun, otherwise images
                    // 88 and 89 in turn.
                    if ((this.autoFire == 1) && (this.weaponMode[0] == 0) && (slot == 59) && (this.screenState == 7)) {
                        if (this.flashOn) {
                            this.flashOn = false;
                        } else {
                            g.drawImage(this.gameImages[84], this.playerDrawPos[59][1] + 1, this.playerDrawPos[59][2] - 5, 0);
                            this.flashOn = true;
                        }
                    } else if ((this.autoFire == 1) && (slot == 59) && (this.screenState == 7)) {
                        if (this.flashOn) {
                            g.drawImage(this.gameImages[88], this.playerDrawPos[59][1], this.playerDrawPos[59][2] - 10, 0);
                            this.flashOn = false;
                        } else {
                            g.drawImage(this.gameImages[89], this.playerDrawPos[59][1], this.playerDrawPos[59][2] - 10, 0);
                            this.flashOn = true;
                        }
                    }
                    g.drawImage(this.gameImages[this.playerDrawPos[slot][0]], this.playerDrawPos[slot][1], this.playerDrawPos[slot][2], 0);
                }
                // Flag 2 builds a four-way blast from one image: plain, flipped horizontally,
                // flipped vertically and rotated 180 degrees.
                if ((this.playerDrawFlags[slot] == 2) && (this.gameImages[this.playerDrawPos[slot][0]] != null)) {
                    g.drawImage(this.gameImages[this.playerDrawPos[slot][0]], this.playerDrawPos[slot][1] + 20 + 30, this.playerDrawPos[slot][2], 0);
                    drawImageRotated(g, this.gameImages[this.playerDrawPos[slot][0]], 0, 0, this.gameImages[this.playerDrawPos[slot][0]].getWidth(), this.gameImages[this.playerDrawPos[slot][0]].getHeight(), DirectGraphics.FLIP_HORIZONTAL, this.playerDrawPos[slot][1] + 90 + 30, this.playerDrawPos[slot][2], 0);
                    drawImageRotated(g, this.gameImages[this.playerDrawPos[slot][0]], 0, 0, this.gameImages[this.playerDrawPos[slot][0]].getWidth(), this.gameImages[this.playerDrawPos[slot][0]].getHeight(), DirectGraphics.FLIP_VERTICAL, this.playerDrawPos[slot][1] + 50, this.playerDrawPos[slot][2] + 70, 0);
                    drawImageRotated(g, this.gameImages[this.playerDrawPos[slot][0]], 0, 0, this.gameImages[this.playerDrawPos[slot][0]].getWidth(), this.gameImages[this.playerDrawPos[slot][0]].getHeight(), DirectGraphics.ROTATE_180, this.playerDrawPos[slot][1] + 90 + 30, this.playerDrawPos[slot][2] + 70, 0);
                }
                slot++;
            }
        } catch (Exception e) {
            System.out.println("drawObJ ERROR");
        }
    }

    /**
     * Reloads the stage's script data into a fresh 5000-byte buffer, then its map. The map's width
     * and height are single bytes, each followed by 3 skipped bytes, and it holds 2 bytes per
     * cell; example: width 11 and height 200 give 4400 bytes. All five header offsets are read
     * last. Read failures are swallowed, and the offsets come from whatever scriptData then holds.
     */
    public void loadStageData() {
        try {
            this.scriptData = null;
            this.scriptData = new byte[5000];
            InputStream dataStream = getClass().getResourceAsStream(new StringBuffer().append("d").append(this.stage).append(".dat").toString());
            dataStream.read(this.scriptData);
            dataStream.close();
            System.gc();
            sleep(10L);
            InputStream mapStream = getClass().getResourceAsStream(new StringBuffer().append("m").append(this.stage).append(".dat").toString());
            int mapWidth = mapStream.read();
            mapStream.skip(3L);
            int mapHeight = mapStream.read();
            mapStream.skip(3L);
            this.mapData = new byte[mapWidth * mapHeight << 1];
            mapStream.read(this.mapData);
            mapStream.close();
            System.gc();
            sleep(10L);
        } catch (Exception e) {
        }
        this.spriteTableOffset = readU16(20);
        this.scriptOffset = readU16(18);
        this.objTableOffset = readU16(22);
        this.scriptTableOffset = readU16(24);
        this.scriptBase = readU16(26);
    }

    /**
     * Reads the slot at the shared loopIndex, so it only makes sense inside updateGame's enemy
     * loop. Large means a stored hit width or height of 5 or more, that is 20 pixels.
     */
    public boolean isLargeObject() {
        if (this.stage != 1 && this.stage != 2 && this.stage != 3) {
            return false;
        }
        if ((enemyObjs[this.loopIndex + 2] & 63) >= 5) {
            return true;
        }
        if (((enemyObjs[this.loopIndex + 2] >> 6) & 63) >= 5) {
            return true;
        }
        return false;
    }

    /**
     * In stage 1, objects with sprite 84 are never hit.
     */
    public boolean isEnemyAllowed(int obj) {
        if (this.stage == 1 && ((enemyObjs[obj] >> 12) & 0x7f) == 84) {
            return false;
        }
        return true;
    }

    /**
     * One play tick. It moves the ship from moveKeys, advances scrolling and spawns the enemies
     * scheduled for the current step, and runs each enemy's movement script. It then moves player
     * shots and resolves their hits, and handles death and respawn. When stateTimer expires, it
     * saves and switches to nextScreen.
     */
    public synchronized void updateGame() {
        this.fireCooldownA--;
        this.fireCooldownB--;
        if (this.playState == 0) {
            int soundId = this.lastSoundId;
            this.moveDirection = 0;
            // While diveOffset is non-zero, the ship is lowered by it and input is ignored. After
            // game over, lives is 0, so diveOffset stays at 28.
            if (this.diveOffset != 0) {
                if (this.lives != 0) {
                    this.diveOffset--;
                }
                this.playerY = this.respawnY + this.diveOffset;
            } else if (this.deathTimer == 0 && this.moveKeys != 0) {
                // Movement is 4 pixels per tick. Left takes priority over right and up over down,
                // and the position is clamped to 0-156 by 0-184.
                if ((this.moveKeys & 1) != 0) {
                    this.playerX -= 4;
                    if (this.playerX < 0) {
                        this.playerX = 0;
                    }
                    if (this.worldOffset > 60) {
                        this.worldOffset = 60;
                    }
                    this.moveDirection = 1;
                } else if ((this.moveKeys & 2) != 0) {
                    this.playerX += 4;
                    if (this.playerX > this.playerMaxX) {
                        this.playerX = this.playerMaxX;
                    }
                    if (this.worldOffset > 60) {
                        this.worldOffset = 60;
                    }
                    this.moveDirection = 2;
                }
                if ((this.moveKeys & 4) != 0) {
                    this.playerY -= 4;
                    if (this.playerY < 0) {
                        this.playerY = 0;
                    }
                } else if ((this.moveKeys & 8) != 0) {
                    this.playerY += 4;
                    if (this.playerY > this.playerMaxY) {
                        this.playerY = this.playerMaxY;
                    }
                }
            }
            // This reads a per-step table at offset 32 with a stride of 10. Since scrollStep
            // starts at 10, the first entry is byte 132. A value of 255 stops the scrolling.
            this.objState = this.scriptData[(this.scrollStep * 10) + 32] & 255;
            this.objY = this.objState & 192;
            // The timer freezes once the script has ended; scrollOffset follows it only while the
            // step byte is not 255.
            if (this.scriptEnded == 0) {
                this.scrollTimer++;
            }
            if (this.objState != 255) {
                this.scrollOffset = this.scrollTimer;
            } else {
                this.scriptEnded = 1;
            }
            // Every 51 ticks the step advances and the next batch of spawn records is read.
            if (this.scrollTimer > 50) {
                this.scrollTimer = 0;
                if (this.scriptEnded == 0) {
                    this.scrollOffset = this.scrollTimer;
                    this.scrollStep++;
                }
                // Spawn the enemies scheduled for this scroll step.
                while (true) {
                    try {
                        while (true) {
                            // Spawn records: 255 ends this step's batch. 0 ends the script for
                            // good, with scriptPos backing up so later steps stop on it again. 61
                            // is skipped, and 62 switches to track 3. Any other byte b spawns type
                            // b & 63, needing upgrade level (b >> 6) & 3, with y + 200 and x taken
                            // from the next two bytes.
                            this.loopIndex = this.scriptData[++this.scriptPos + this.scriptOffset] & 255;
                            int currentStage = this.stage;
                            if (this.loopIndex == 255) {
                                break;
                            }
                            if (this.loopIndex == 0) {
                                this.scriptEnded = 1;
                                this.scriptPos--;
                                break;
                            }
                            if (this.loopIndex != 61) {
                                if (this.loopIndex == 62) {
                                    playMusic(3);
                                    this.lastSoundId = 3;
                                    continue;
                                }
                                // Example with worldOffset 24: bytes 0x45, 100, 80 spawn type 5,
                                // which needs upgrade 1, at x (80 + 24) x 4 = 416 and y (100 -
                                // 200) x 4 = -400 quarter pixels. The spawn happens only if
                                // upgradeLevel is at least 1 and bossPhase is below 4.
                                this.objY = (unsignedByte(this.scriptData[++this.scriptPos + this.scriptOffset]) & 65535) - 200;
                                this.objX = unsignedByte(this.scriptData[++this.scriptPos + this.scriptOffset]) & 65535;
                                if (this.bossPhase < 4 && ((this.loopIndex >> 6) & 3) <= this.upgradeLevel) {
                                    allocObject(this.objX + this.worldOffset << 2, this.objY << 2, this.loopIndex & 63, 1, enemyObjs);
                                    System.out.println(new StringBuffer().append("create_obj==").append(this.loopIndex & 63).toString());
                                }
                            }
                        }
                        break;
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("get Enemy birth error").append(e).toString());
                    }
                }
            }
            try {
                // In the enemy loop, each live slot is decoded, advanced and packed back, or
                // freed.
                this.loopIndex = 236;
                this.slot = 0;
                while (this.loopIndex >= 0) {
                    enemyStep: {
                        if (enemyObjs[this.loopIndex] != 0) {
                            // Positions are unbiased and signed. Velocities lose their +32 bias,
                            // giving -32 to 31 quarter pixels per tick.
                            this.objX = signed16(enemyObjs[this.loopIndex + 3] & 65535) - 180;
                            this.objY = signed16((enemyObjs[this.loopIndex + 3] >> 16) & 65535) - 180;
                            this.objState = (enemyObjs[this.loopIndex] >> 24) & 255;
                            this.objTimer = (enemyObjs[this.loopIndex] >> 19) & 31;
                            this.objType = enemyObjs[this.loopIndex] & 63;
                            this.objSprite = (enemyObjs[this.loopIndex] >> 12) & 0x7f;
                            this.objPath = (enemyObjs[this.loopIndex] >> 6) & 63;
                            this.objVelX = ((enemyObjs[this.loopIndex + 1] >> 10) & 63) - 32;
                            this.objVelY = ((enemyObjs[this.loopIndex + 1] >> 26) & 63) - 32;
                            this.objFlag = 0;
                            // Large explosions run sprite 56 for states 0-2, then 57-60 for two
                            // states each, and vanish at state 11. Small ones show sprite 53, then
                            // 54, and vanish at state 2. Their bonus points are paid only when
                            // they vanish.
                            if (this.objType == 31) {
                                if (isLargeObject()) {
                                    if (this.objState > 10) {
                                        addBonusScore(this.loopIndex);
                                        enemyObjs[this.loopIndex] = 0;
                                        break enemyStep;
                                    }
                                    if (this.objState > 8) {
                                        this.objSprite = 60;
                                    } else if (this.objState > 6) {
                                        this.objSprite = 59;
                                    } else if (this.objState > 4) {
                                        this.objSprite = 58;
                                    } else if (this.objState > 2) {
                                        this.objSprite = 57;
                                    } else {
                                        this.objSprite = 56;
                                    }
                                } else {
                                    if (this.objState > 1) {
                                        addBonusScore(this.loopIndex);
                                        enemyObjs[this.loopIndex] = 0;
                                        break enemyStep;
                                    }
                                    if (this.objState == 1) {
                                        this.objSprite = 54;
                                    } else {
                                        this.objSprite = 53;
                                    }
                                }
                                this.objState++;
                            } else if (this.objTimer == 0) {
                                // Run the movement script of this enemy.
                                this.scriptStart = ((this.scriptData[(this.objPath << 1) + this.scriptTableOffset] & 255) << 8) + (this.scriptData[(this.objPath << 1) + this.scriptTableOffset + 1] & 255);
                                while (true) {
                                    // Bytes below 0x80 are single moves and end the tick: bits 0-3
                                    // mean down, up, right and left, and bits 4-6 give a speed of
                                    // 1-8, applied below. Bytes 0x80 and above are commands,
                                    // chosen by the high nibble.
                                    this.scriptByte = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                    this.objState++;
                                    // 255 ends the script, and the object is removed after the
                                    // loop. The exceptions are types 21-24 and stage 1's type 11.
                                    // For these, objState steps back two, so on alternate ticks
                                    // they re-run the byte before the 255 and move down one pixel.
                                    if (this.scriptByte == 255) {
                                        if ((this.objType < 21 || this.objType > 24) && (this.objType != 11 || this.stage != 1)) {
                                            System.out.println("cancel");
                                            break;
                                        }
                                        this.objState -= 2;
                                        this.scriptByte = 1;
                                    } else if (this.scriptByte == 254) {
                                        this.objState++;
                                        this.bossPhase = 4;
                                        if (this.bossPhase >= 4 && this.lives != 0) {
                                            this.bossBeaten = true;
                                            playMusic(4);
                                            this.lastSoundId = 4;
                                            handleHits(-40, -44, 0xb000000, this.screenWidth + 80, this.screenHeight + 44, 1);
                                            this.score += 10000;
                                            this.stateTimer = 97;
                                            this.autoFire = 0;
                                            this.nextScreen = 4;
                                            setState(7);
                                            break;
                                        }
                                    }
                                    if ((this.scriptByte & 128) == 0) {
                                        break;
                                    }
                                    this.tmpB = this.scriptByte & 15;
                                    // 0xBn waits n x 4 ticks while drifting. The next byte holds
                                    // direction bits and speed like a move byte, giving a velocity
                                    // of speed x 4. Example: 0xB3 followed by 0x25 drifts down and
                                    // right at 12 quarter pixels per tick for 12 ticks.
                                    if ((this.scriptByte & 240) == 176) {
                                        this.objTimer = this.tmpB << 2;
                                        this.scriptByte = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                        this.objState++;
                                        this.tmpB = ((this.scriptByte >> 4) & 7) + 1;
                                        this.objVelY = 0;
                                        this.objVelX = 0;
                                        if ((this.scriptByte & 1) != 0) {
                                            this.objVelY += this.tmpB << 2;
                                        }
                                        if ((this.scriptByte & 2) != 0) {
                                            this.objVelY -= this.tmpB << 2;
                                        }
                                        if ((this.scriptByte & 4) != 0) {
                                            this.objVelX += this.tmpB << 2;
                                        }
                                        if ((this.scriptByte & 8) != 0) {
                                            this.objVelX -= this.tmpB << 2;
                                        }
                                        break;
                                    }
                                    // 0xA0 jumps: the next byte becomes the new program counter.
                                    if ((this.scriptByte & 240) == 160) {
                                        this.objState = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                        continue;
                                    }
                                    // 0x90 spawns a child object. The next three bytes give its
                                    // type (low 6 bits), a signed y offset and a signed x offset
                                    // in pixels; worldOffset is added to the x offset before it is
                                    // scaled to quarter pixels. A type 44 child has its collision
                                    // class replaced by 1.
                                    if ((this.scriptByte & 240) == 144) {
                                        this.scriptByte = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                        this.objState++;
                                        this.objScreenX = this.scriptByte;
                                        this.objScreenX &= 63;
                                        this.tmpX = this.scriptData[this.objState + this.scriptBase + this.scriptStart];
                                        this.objState++;
                                        this.tmpY = this.scriptData[this.objState + this.scriptBase + this.scriptStart] + this.worldOffset;
                                        this.objState++;
                                        this.objScreenY = allocObject(this.objX + (this.tmpY << 2), this.objY + (this.tmpX << 2), this.objScreenX, 1, enemyObjs);
                                        if (this.objScreenX == 44) {
                                            enemyObjs[this.objScreenY + 2] &= 0xf0ffffff;
                                            enemyObjs[this.objScreenY + 2] += 16777216;
                                        }
                                        continue;
                                    }
                                    // 0xC0 tests damage. While hit points exceed twice the
                                    // threshold field, the operand byte is skipped and execution
                                    // continues. Otherwise the operand becomes the new path and
                                    // also selects the record whose hit points, threshold and
                                    // class are loaded, and the script restarts at position 0.
                                    // Example: with threshold 5, 12 hit points skip the switch,
                                    // and 10 or fewer trigger it. The tick then ends with this
                                    // byte's low bits applied as a move.
                                    if ((this.scriptByte & 240) == 192) {
                                        this.objScreenX = (enemyObjs[this.loopIndex + 2] >> 17) & 0x7f;
                                        this.objScreenY = (enemyObjs[this.loopIndex + 2] >> 11) & 0x3e;
                                        if (this.objScreenY < this.objScreenX) {
                                            this.objState++;
                                            continue;
                                        }
                                        this.objPath = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                        this.objState = 0;
                                        this.objTimer = 0;
                                        this.tmpB = this.objTableOffset + (this.objPath << 3);
                                        this.objScreenX = this.scriptData[this.tmpB + 2] & 0x7f;
                                        this.objScreenY = this.scriptData[this.tmpB + 3] & 15;
                                        this.tmpB = this.scriptData[this.tmpB + 4] & 15;
                                        enemyObjs[this.loopIndex + 2] &= 0xf0000fff;
                                        enemyObjs[this.loopIndex + 2] += (this.tmpB << 24) + (this.objScreenX << 17) + (this.objScreenY << 12);
                                    } else {
                                        // 0xD0 sets the sprite from the next byte and continues.
                                        if ((this.scriptByte & 240) == 208) {
                                            this.objSprite = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                            this.objState++;
                                            continue;
                                        }
                                        if ((this.scriptByte & 240) != 224) {
                                            // Fire a bullet, optionally aimed at the player.
                                            this.tmpB = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                            this.objState++;
                                            if ((this.tmpB & 128) != 0) {
                                                this.tmpB = this.tmpB - 144 + angleBetween(this.objX >> 2, this.objY >> 2, this.playerX + 16, this.playerY + 16) & 31;
                                                this.sinX = angleTable[this.tmpB];
                                                this.sinY = angleTable[this.tmpB + 24 & 31];
                                            } else {
                                                this.sinX = angleTable[this.tmpB];
                                                this.sinY = angleTable[this.tmpB + 24 & 31];
                                            }
                                            this.sinX += 32;
                                            this.sinY += 32;
                                            this.tmpY = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                            this.objState++;
                                            this.tmpX = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                            this.objState++;
                                            if (this.diveOffset == 0) {
                                                this.tmpB = allocObject(this.objX + (this.tmpY << 2), this.objY + (this.tmpX << 2), 33, 0, enemyObjs);
                                                // A full array gives 236, the slot past the
                                                // upward range, which may hold a live enemy.
                                                if (this.tmpB != 236) {
                                                    // Bullets start with timer 31 (0xf80000 is 31 << 19)
                                                    // and a velocity packed with the +32 bias.
                                                    enemyObjs[this.tmpB] += 0xf80000;
                                                    enemyObjs[this.tmpB + 1] = (this.sinY << 26) + (this.sinX << 10);
                                                }
                                            }
                                            continue;
                                        }
                                        // 0xE0 also drifts, for the next byte x 4 ticks, at an
                                        // angleTable velocity aimed at the player's position.
                                        this.tmpB = this.scriptData[this.objState + this.scriptBase + this.scriptStart] & 255;
                                        this.objState++;
                                        this.objTimer = this.tmpB << 2;
                                        this.tmpB = angleBetween(this.objX >> 2, this.objY >> 2, this.playerX, this.playerY);
                                        this.objVelX = angleTable[this.tmpB];
                                        this.objVelY = angleTable[this.tmpB + 24 & 31];
                                    }
                                    break;
                                }
                                // After the loop, a 254, or a 255 that did not loop, removes the
                                // object.
                                if ((this.scriptByte & 0xfe) == 254 && (this.objType < 21 || this.objType > 24) && (this.objType != 11 || this.stage != 1)) {
                                    enemyObjs[this.loopIndex] = 0;
                                    break enemyStep;
                                }
                                // Applies the move byte: (bits 4-6 + 1) x 4 quarter pixels along
                                // each direction bit that is set. Example: 0x31 moves down 16
                                // quarter pixels, 4 pixels.
                                this.tmpX = ((this.scriptByte >> 4) & 7) + 1;
                                if ((this.scriptByte & 1) != 0) {
                                    this.objY += this.tmpX << 2;
                                }
                                if ((this.scriptByte & 2) != 0) {
                                    this.objY -= this.tmpX << 2;
                                }
                                if ((this.scriptByte & 4) != 0) {
                                    this.objX += this.tmpX << 2;
                                }
                                if ((this.scriptByte & 8) != 0) {
                                    this.objX -= this.tmpX << 2;
                                }
                            } else {
                                // While a timer runs, the object drifts by its velocity. A type 33
                                // bullet draws sprite + 1 on its first tick (timer 31) and
                                // afterwards its timer stops at 1, so it keeps drifting until
                                // culled.
                                if (this.objType == 33 && this.objTimer == 31) {
                                    this.objFlag = 1;
                                }
                                this.objX += this.objVelX;
                                this.objY += this.objVelY;
                                if (this.objType != 33 || this.objTimer > 1) {
                                    this.objTimer--;
                                }
                            }
                            this.objScreenX = this.objX >> 2;
                            this.objScreenY = this.objY >> 2;
                            this.objScreenX -= this.worldOffset;
                            // An object is freed when it is more than twice its hit height plus 64
                            // pixels above the top, below the bottom, or beyond either side by
                            // twice its hit width; class 8 gets 64 more pixels at each side.
                            // Example: a hit height of 6 is kept down to y = -76.
                            if (this.objScreenY >= -(((enemyObjs[this.loopIndex + 2] >> 5) & 0x7e) + 64) && this.objScreenY <= this.screenHeight) {
                                if ((enemyObjs[this.loopIndex + 2] & 0xf000000) == 0x8000000) {
                                    if (this.objScreenX < -(((enemyObjs[this.loopIndex + 2] << 1) & 127) + 64) || this.objScreenX > this.screenWidth + 64) {
                                        enemyObjs[this.loopIndex] = 0;
                                        break enemyStep;
                                    }
                                } else if (this.objScreenX < -((enemyObjs[this.loopIndex + 2] << 1) & 127) || this.objScreenX > this.screenWidth) {
                                    enemyObjs[this.loopIndex] = 0;
                                    break enemyStep;
                                }
                                this.enemyDrawFlags[this.slot] = 1;
                                this.enemyDrawPos[this.slot][0] = 64 + this.objSprite + this.objFlag;
                                this.enemyDrawPos[this.slot][1] = this.objScreenX;
                                this.enemyDrawPos[this.slot][2] = this.objScreenY;
                                // Re-bias and pack. Example: objX 400 is stored as 580 in the low
                                // half, and a velocity of -4 is stored as 28.
                                this.objX += 180;
                                this.objY += 180;
                                this.objVelX += 32;
                                this.objVelY += 32;
                                enemyObjs[this.loopIndex] = (this.objState << 24) + (this.objTimer << 19) + (this.objSprite << 12) + (this.objPath << 6) + this.objType;
                                enemyObjs[this.loopIndex + 1] = (this.objVelY << 26) + (this.objVelX << 10);
                                enemyObjs[this.loopIndex + 3] = (this.objY << 16) + this.objX;
                            } else {
                                enemyObjs[this.loopIndex] = 0;
                            }
                        }
                    }
                    this.loopIndex -= 4;
                    this.slot++;
                }
                this.loopIndex = 236;
                this.slot = 0;
                // The player loop covers the ship, shots, missiles, bombs and sparks in
                // playerObjs.
                while (this.loopIndex >= 0) {
                    playerStep: {
                        if (playerObjs[this.loopIndex] != 0) {
                            this.objX = (playerObjs[this.loopIndex + 3] & 65535) - 180;
                            this.objY = ((playerObjs[this.loopIndex + 3] >> 16) & 65535) - 180;
                            this.objType = playerObjs[this.loopIndex] & 63;
                            this.objState = (playerObjs[this.loopIndex] >> 24) & 255;
                            this.objTimer = (playerObjs[this.loopIndex] >> 19) & 31;
                            this.objVelX = ((playerObjs[this.loopIndex + 1] >> 10) & 63) - 32;
                            // Player y speed decodes as bits 26-31 plus 20, unlike the enemies'
                            // minus 32, so the shot types that use it always move upward.
                            this.objVelY = ((playerObjs[this.loopIndex + 1] >> 26) & 63) + 20;
                            this.objSprite = (playerObjs[this.loopIndex] >> 12) & 0x7f;
                            this.objScreenX = this.objX;
                            this.objScreenY = this.objY;
                            // Default hitbox: twice the stored width and height, at an 8-pixel
                            // inset. The ship uses 6 x 6 at 10 pixels.
                            this.tmpX = (playerObjs[this.loopIndex + 2] & 63) << 1;
                            this.objHitH = (playerObjs[this.loopIndex + 2] & 4032) >> 5;
                            this.tmpY = 8;
                            this.tmpB = 8;
                            // Sparks: type 60, left after a beam hit, shows sprite 68 then 69;
                            // type 31, left after other hits, shows 66 then 67. Both vanish after
                            // five ticks.
                            if (this.objType == 60) {
                                if (this.objState > 4) {
                                    playerObjs[this.loopIndex] = 0;
                                    break playerStep;
                                }
                                if (this.objState < 2) {
                                    this.objSprite = 68;
                                } else {
                                    this.objSprite = 69;
                                }
                                this.objState++;
                            } else if (this.objType == 31) {
                                if (this.objState > 4) {
                                    playerObjs[this.loopIndex] = 0;
                                    break playerStep;
                                }
                                if (this.objState < 2) {
                                    this.objSprite = 66;
                                } else {
                                    this.objSprite = 67;
                                }
                                this.objState++;
                            } else if (this.objType == 30) {
                                this.objX = this.playerX << 2;
                                this.objY = this.playerY << 2;
                                this.objSprite += this.moveDirection;
                                if ((this.diveOffset & 1) != 0) {
                                    break playerStep;
                                }
                                this.tmpY = 10;
                                this.tmpB = 10;
                                this.objHitH = 6;
                                this.tmpX = 6;
                            } else if (this.objType == 32) {
                                this.objX += this.objVelX;
                                this.objY -= this.objVelY;
                                this.objScreenX -= this.worldOffset << 2;
                            } else if (this.objType != 34 && this.objType != 35) {
                                if (this.objType == 41) {
                                    this.objX += this.objVelX;
                                    this.objY = this.objY - this.objVelY - this.objTimer;
                                    this.objTimer += 2;
                                    if (this.objTimer > 31) {
                                        this.objTimer = 31;
                                    }
                                    this.objScreenX -= this.worldOffset << 2;
                                } else if (this.objType == 42) {
                                    // Homing missile: turn toward the nearest enemy.
                                    this.scriptByte = findNearestEnemy(this.objX, this.objY, this.loopIndex);
                                    // The timer field holds the missile's heading. With no target,
                                    // headings above 16 turn up through 31 to 0 and the others
                                    // turn down to 0, so the missile settles pointing up. With a
                                    // target, it turns one step per tick, the shorter way round.
                                    // The sprite (37-52) follows the heading, and the missile
                                    // moves twice the angleTable step.
                                    if (this.scriptByte < 0) {
                                        this.scriptByte = 0;
                                        if (this.objTimer > 16) {
                                            if (++this.objTimer > 31) {
                                                this.objTimer = 0;
                                            }
                                        } else if (--this.objTimer < 0) {
                                            this.objTimer = 0;
                                        }
                                    } else if (this.scriptByte > 16) {
                                        if (this.objTimer < this.scriptByte && this.objTimer > this.scriptByte - 16) {
                                            if (++this.objTimer > 31) {
                                                this.objTimer = 0;
                                            }
                                        } else if (--this.objTimer < 0) {
                                            this.objTimer = 31;
                                        }
                                    } else if (this.objTimer > this.scriptByte && this.objTimer < this.scriptByte + 16) {
                                        if (--this.objTimer < 0) {
                                            this.objTimer = 31;
                                        }
                                    } else if (++this.objTimer > 31) {
                                        this.objTimer = 0;
                                    }
                                    this.objSprite = (((this.objTimer + 1) & 31) >> 1) + 37;
                                    this.objX += angleTable[this.objTimer] << 1;
                                    this.objY += angleTable[(this.objTimer + 24) & 31] << 1;
                                    this.objScreenX -= this.worldOffset << 2;
                                } else if (this.objType == 43) {
                                    // A bomb rises 15 quarter-pixels per tick for 11 ticks, then
                                    // shows blast frames 61-64 until tick 26. From tick 12 on,
                                    // bombPhase 2 makes every hit lethal.
                                    this.objTimer++;
                                    if (this.objTimer > 26) {
                                        this.bombPhase = 0;
                                        playerObjs[this.loopIndex] = 0;
                                        break playerStep;
                                    }
                                    if (this.objTimer > 23) {
                                        this.objSprite = 64;
                                        // During the blast, the drawing position sits 120 pixels
                                        // left of and 110 pixels above the bomb (480 and 440
                                        // quarter pixels).
                                        this.objScreenX -= 480;
                                        this.objScreenY -= 440;
                                    } else if (this.objTimer > 20) {
                                        this.objSprite = 63;
                                        this.objScreenX -= 480;
                                        this.objScreenY -= 440;
                                    } else if (this.objTimer > 17) {
                                        this.objSprite = 62;
                                        this.objScreenX -= 480;
                                        this.objScreenY -= 440;
                                    } else if (this.objTimer > 14) {
                                        this.objSprite = 62;
                                        this.objScreenX -= 480;
                                        this.objScreenY -= 440;
                                    } else if (this.objTimer > 11) {
                                        this.objSprite = 61;
                                        this.objScreenX -= 480;
                                        this.objScreenY -= 440;
                                        this.bombPhase = 2;
                                    } else {
                                        this.objX += this.objVelX;
                                        this.objY -= 15;
                                    }
                                    this.objScreenX -= this.worldOffset << 2;
                                }
                            } else {
                                this.objX += this.objVelX;
                                this.objY -= this.objVelY;
                                this.objScreenX -= this.worldOffset << 2;
                            }
                            this.objScreenX >>= 2;
                            this.objScreenY >>= 2;
                            // Collision is skipped while the ship is dying, while it is still
                            // rising, and for sparks.
                            if (this.deathTimer == 0 && !(this.objType == 30 && this.diveOffset != 0) && this.objType != 31 && this.objType != 60) {
                                this.scriptByte = playerObjs[this.loopIndex + 2] & 0xf000000;
                                // Class 0xb000000 objects do damage only while bombPhase is 2,
                                // over a 240-pixel square around them, and are never converted
                                // themselves.
                                if (this.scriptByte == 0xb000000) {
                                    if (this.bombPhase == 2) {
                                        handleHits((this.objX >> 2) - 120, (this.objY >> 2) - 120, this.scriptByte, 240, 240, 0);
                                    }
                                } else {
                                    // Shots are tested with their own class as the mask. Any
                                    // result of 0 or more, including the 256 reported for leaving
                                    // the screen, turns the shot into a spark: type 60 for beam
                                    // segments, 31 otherwise. The spark is moved 50 quarter pixels
                                    // down and 80 or 90 to the left.
                                    this.scriptByte = handleHits(this.objScreenX + this.tmpB, this.objScreenY + this.tmpY, this.scriptByte, this.tmpX, this.objHitH, 0);
                                    if (this.scriptByte >= 0) {
                                        if (this.objType != 30) {
                                            playerObjs[this.loopIndex] &= 0xffffc0;
                                            playerObjs[this.loopIndex + 2] &= 0x3001ffff;
                                            if (this.objType != 34 && this.objType != 35) {
                                                playerObjs[this.loopIndex] += 31;
                                                playerObjs[this.loopIndex + 3] = playerObjs[this.loopIndex + 3] + 3276800 - 80;
                                            } else {
                                                playerObjs[this.loopIndex] += 60;
                                                playerObjs[this.loopIndex + 3] = playerObjs[this.loopIndex + 3] + 3276800 - 90;
                                            }
                                            this.objState = 0;
                                            break playerStep;
                                        }
                                        // For the ship, a hit starts the death sequence unless it
                                        // is invincible or the boss is already beaten.
                                        if (!this.invincible && !this.bossBeaten) {
                                            this.deathTimer = 1;
                                        }
                                    }
                                }
                            }
                            // Death runs five ticks on sprites 57, then 56, and then a life is
                            // lost. At zero lives the ship is removed and a 40-tick countdown
                            // leads to the continue screen. Otherwise, if the gun had been
                            // upgraded, a weapon pickup drops where the ship was, and
                            // resetPlayerPos respawns the ship with weapons cleared and 3 bombs.
                            if (this.deathTimer != 0 && this.objType == 30) {
                                if (this.deathTimer < 4) {
                                    playerObjs[this.loopIndex + 3] = playerObjs[this.loopIndex + 3] - 19660800 - 300;
                                    this.objSprite = 57;
                                } else if (this.deathTimer < 10) {
                                    this.objSprite = 56;
                                }
                                if (++this.deathTimer >= 6) {
                                    this.deathTimer = 0;
                                    this.lives--;
                                    if (this.lives <= 0) {
                                        this.bombs = 0;
                                        this.lives = 0;
                                        this.diveOffset = 28;
                                        this.statusText = "结   束";
                                        this.stateTimer = 40;
                                        this.continueYes = true;
                                        this.frameCounter = 0;
                                        this.nextScreen = 17;
                                        stopMusic();
                                        playerObjs[this.loopIndex] = 0;
                                        this.autoFire = 0;
                                        break playerStep;
                                    }
                                    if (this.weaponLevel[0] != 0) {
                                        allocObject(this.objX, this.objY, 36, 0, enemyObjs);
                                    }
                                    resetPlayerPos();
                                    break playerStep;
                                }
                            }
                            // Sprites 61-64, the bomb blast, are flagged 2 for the four-way
                            // drawing.
                            this.playerDrawFlags[this.slot] = 1;
                            if (this.objSprite > 60 && this.objSprite < 65) {
                                this.playerDrawFlags[this.slot] = 2;
                            }
                            this.playerDrawPos[this.slot][0] = 64 + this.objSprite;
                            this.playerDrawPos[this.slot][1] = this.objScreenX;
                            this.playerDrawPos[this.slot][2] = this.objScreenY;
                            this.objX += 180;
                            this.objY += 180;
                            this.objVelX += 32;
                            // Only state and timer are written back into word 0. The sprite chosen
                            // this tick is not stored, so next tick starts again from the record's
                            // sprite. Word 1 keeps only the two velocity fields.
                            playerObjs[this.loopIndex] &= 0x7ffff;
                            playerObjs[this.loopIndex] |= (this.objState << 24) + (this.objTimer << 19);
                            playerObjs[this.loopIndex + 1] &= 0xfc00fc00;
                            playerObjs[this.loopIndex + 3] = (this.objY << 16) + this.objX;
                        }
                    }
                    this.loopIndex -= 4;
                    this.slot++;
                }
            } catch (Exception e) {
                System.out.println("run enemy&player error");
            }
            // When the countdown ends, the music stops. Game over records the score, while a stage
            // clear records it only after stage 3. Everything is then saved and nextScreen takes
            // over.
            if (this.stateTimer != 0) {
                this.stateTimer--;
                if (this.stateTimer == 0) {
                    stopMusic();
                    if (this.nextScreen == 4) {
                        if (this.stage == 3) {
                            insertScore();
                            // Finishing stage 3 resets the saved upgrade level to 0.
                            this.savedUpgradeLevel = 0;
                        }
                    } else {
                        insertScore();
                    }
                    saveData();
                    this.screenState = this.nextScreen;
                }
            }
        }
    }

    /**
     * The score goes at the top left, one icon per spare life leftward from the right edge, and
     * one icon per bomb along the bottom. Example: 3 lives draw 2 icons, at x 161 and 146.
     */
    public void drawHud(Graphics g) {
        g.setColor(255, 255, 255);
        g.drawString(new StringBuffer().append("").append(this.score).toString(), 8, 4, 0);
        g.setFont(this.font);
        // A local counter: paint runs beside the game thread, whose loops use loopIndex.
        int i = 1;
        while (i < this.lives) {
            g.drawImage(this.gameImages[68], this.screenWidth - (i * 15), 6, 0);
            i++;
        }
        i = 0;
        while (i < this.bombs) {
            g.drawImage(this.gameImages[69], (i * 15) + 1, this.screenHeight - 18, 0);
            i++;
        }
    }

    /**
     * Before confirmation, uiImages[1] marks the choice, and afterwards uiImages[0]. The chosen
     * word uses the brighter outline colour.
     */
    public void drawSoundPrompt(Graphics g) {
        clearScreen(g, 0);
        g.setFont(this.font);
        g.setColor(255, 255, 255);
        int i = 0;
        while (i < 4) {
            g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
            i++;
        }
        drawFrame(g, 15, 120, 146, 78);
        drawOutlinedText(g, "是否开启音乐", this.screenWidth / 2, 135 + (this.font.getHeight() / 2), 33, 7860, 16777215);
        // infoTimer turns positive after a choice is made and then counts frames. updateSoundPrompt
        // moves on once it passes 3.
        if (this.infoTimer >= 1) {
            if (this.soundFlag[0] == 0) {
                g.drawImage(this.uiImages[0], this.screenWidth / 2, 160, 3);
                drawOutlinedText(g, "是", this.screenWidth / 2, 160 + (this.font.getHeight() / 2), 33, 19568, 16777215);
                drawOutlinedText(g, "否", this.screenWidth / 2, 180 + (this.font.getHeight() / 2), 33, 7860, 16777215);
            } else {
                g.drawImage(this.uiImages[0], this.screenWidth / 2, 180, 3);
                drawOutlinedText(g, "是", this.screenWidth / 2, 160 + (this.font.getHeight() / 2), 33, 7860, 16777215);
                drawOutlinedText(g, "否", this.screenWidth / 2, 180 + (this.font.getHeight() / 2), 33, 19568, 16777215);
            }
            this.infoTimer++;
        } else if (this.soundFlag[0] == 0) {
            g.drawImage(this.uiImages[1], this.screenWidth / 2, 160, 3);
            drawOutlinedText(g, "是", this.screenWidth / 2, 160 + (this.font.getHeight() / 2), 33, 19568, 16777215);
            drawOutlinedText(g, "否", this.screenWidth / 2, 180 + (this.font.getHeight() / 2), 33, 7860, 16777215);
        } else {
            g.drawImage(this.uiImages[1], this.screenWidth / 2, 180, 3);
            drawOutlinedText(g, "是", this.screenWidth / 2, 160 + (this.font.getHeight() / 2), 33, 7860, 16777215);
            drawOutlinedText(g, "否", this.screenWidth / 2, 180 + (this.font.getHeight() / 2), 33, 19568, 16777215);
        }
    }

    public void updateSoundPrompt() {
        if (this.infoTimer > 3) {
            this.screenState = 22;
        }
        repaint();
    }

    public void drawLogo(Graphics g) {
        this.logoFrame = this.frameCounter;
        clearScreen(g, 0);
        g.setFont(this.font);
        g.setColor(255, 255, 255);
        int i = 0;
        while (i < 4) {
            g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
            i++;
        }
        if (this.logoFrame < 200) {
            drawFrame(g, 15, 120, 146, 78);
        }
        // Logo image 0 shows for counts 0-24, image 1 for 25-84 and image 2 for 85-139.
        // updateLogo steps the count by 2 up to 140.
        if (this.logoFrame < 25) {
            g.drawImage(this.logoImages[0], (this.screenWidth / 2) + 1, 125, 17);
        } else if (this.logoFrame < 85) {
            g.drawImage(this.logoImages[1], (this.screenWidth / 2) + 1, 125, 17);
        } else if (this.logoFrame < 140) {
            g.drawImage(this.logoImages[2], (this.screenWidth / 2) + 1, 125, 17);
        }
    }

    /**
     * Once the count reaches 140, screen 5 is set. While nextScreen is 0, as it is before any
     * play, the logo images are released and showMenu replaces screen 5 with the title menu.
     */
    public void updateLogo() {
        if (this.frameCounter < 140) {
            this.frameCounter += 2;
            return;
        }
        this.frameCounter = 0;
        loadMusic(this.stage - 1);
        this.screenState = 5;
        if (this.nextScreen != 0) {
            resetStage();
            resetPlayerPos();
            return;
        }
        releaseLogoImages();
        showMenu();
    }

    public void updateTitleMenu() {
    }

    /**
     * Rows are images 16 pixels apart from y 110: uiImages[9 + n] normally, or the highlight
     * uiImages[1] with uiImages[16 + n] when selected.
     */
    public void drawTitleMenu(Graphics g) {
        g.setFont(this.font);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int i = 0;
        while (i < 4) {
            g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
            i++;
        }
        drawFrame(g, 50, 105, 76, 90);
        g.drawImage(this.titleImages[0], this.screenWidth / 2, 0, 17);
        int n = 0;
        while (n < 6) {
            if (this.menuIndex == n) {
                g.drawImage(this.uiImages[1], this.screenWidth / 2, 110 + (16 * n), 3);
                g.drawImage(this.uiImages[16 + n], this.screenWidth / 2, 110 + (16 * n), 3);
            } else {
                g.drawImage(this.uiImages[9 + n], this.screenWidth / 2, 110 + (16 * n), 3);
            }
            n++;
        }
    }

    /**
     * Page p shows scenario images 2p and 2p + 1, stacked at y 0 and 73, above the text panel
     * image 8, with storyLines 2p and 2p + 1.
     */
    public void drawStory(Graphics g) {
        clearScreen(g, 0);
        g.setFont(this.font);
        int i = 0;
        while (i < 2) {
            g.drawImage(this.sprites[i + (this.storyPage << 1)], 0, 73 * i, 20);
            i++;
        }
        g.drawImage(this.sprites[8], 0, 146, 20);
        if (this.storyPage == 0) {
            drawOutlinedText(g, this.storyLines[0], 10, 160, 20, 7860, 16777215);
            drawOutlinedText(g, this.storyLines[1], 10, 180, 20, 7860, 16777215);
        } else if (this.storyPage == 1) {
            drawOutlinedText(g, this.storyLines[2], 10, 160, 20, 7860, 16777215);
            drawOutlinedText(g, this.storyLines[3], 10, 180, 20, 7860, 16777215);
        } else if (this.storyPage == 2) {
            drawOutlinedText(g, this.storyLines[4], 10, 160, 20, 7860, 16777215);
            drawOutlinedText(g, this.storyLines[5], 10, 180, 20, 7860, 16777215);
        } else if (this.storyPage == 3) {
            drawOutlinedText(g, this.storyLines[6], 10, 160, 20, 7860, 16777215);
            drawOutlinedText(g, this.storyLines[7], 10, 180, 20, 7860, 16777215);
        }
    }

    public void updateStory() {
    }

    public void loadTitleImages() {
        try {
            openStream("title");
            int i = 0;
            while (i < this.titleImages.length) {
                this.titleImages[i] = readImage();
                i++;
            }
            this.resourceStream.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Load title Image Error=").append(e).toString());
        }
    }

    public void releaseTitleImages() {
        int i = 0;
        while (i < this.titleImages.length) {
            this.titleImages[i] = null;
            i++;
        }
    }

    /**
     * Reads nine images from the scenario pack into sprites 0-8 and restarts the story at page 0.
     */
    public void loadScenarioImages() {
        try {
            this.storyPage = 0;
            openStream("scenario");
            int m = 0;
            while (m < 9) {
                this.sprites[m] = readImage();
                m++;
            }
            this.resourceStream.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("startReady Image Load Error!  ").append(e).toString());
        }
    }

    public void releaseScenarioImages() {
        int i = 0;
        while (i < 9) {
            this.sprites[i] = null;
            i++;
        }
    }

    /**
     * sprites[0] also holds the first scenario image, and keyPressed releases the scenario images
     * before loading this picture.
     */
    public void loadLoadingImage() {
        try {
            this.sprites[0] = Image.createImage("/loading.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows five description lines for the current stage, the loading picture, and a bar that
     * grows 9 pixels per pass, 162 pixels after segment 17.
     */
    public void drawLevelIntro(Graphics g) {
        clearScreen(g, 0);
        if (this.stage == 1) {
            drawOutlinedText(g, this.stageDescriptions[0], 10, 10, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[1], 10, 30, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[2], 10, 50, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[3], 10, 70, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[4], 10, 90, 20, 7860, 16777215);
        } else if (this.stage == 2) {
            drawOutlinedText(g, this.stageDescriptions[5], 10, 10, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[6], 10, 30, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[7], 10, 50, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[8], 10, 70, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[9], 10, 90, 20, 7860, 16777215);
        } else if (this.stage == 3) {
            drawOutlinedText(g, this.stageDescriptions[10], 10, 10, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[11], 10, 30, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[12], 10, 50, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[13], 10, 70, 20, 7860, 16777215);
            drawOutlinedText(g, this.stageDescriptions[14], 10, 90, 20, 7860, 16777215);
        }
        g.drawImage(this.sprites[0], 0, 124, 20);
        g.setColor(7860);
        g.fillRect(0, 169, 9 * this.frameCounter, 12);
    }

    public void releaseAllImages() {
        int i = 0;
        while (i < 9) {
            this.sprites[i] = null;
            i++;
        }
    }

    /**
     * Loads segment frameCounter on each pass, and counts 18-21 load nothing. At 22 the stage
     * state is reset, the ship is placed, and play begins with the stage's music.
     */
    public void updateLevelIntro() {
        loadStageImages(this.frameCounter);
        this.lastSoundId = this.stage - 1;
        if (this.frameCounter == 22) {
            resetStage();
            resetPlayerPos();
            setState(7);
            return;
        }
        this.frameCounter++;
    }

    /**
     * Over the frozen game, asks whether to continue while continues remain. The cursor animates
     * through gameImages 90-97, one frame per paint, beside yes or no. Each paint also sleeps 30
     * ms on the painting thread.
     */
    public void drawContinue(Graphics g) {
        drawBackground(g);
        if (this.continueLives > 0) {
            drawFrame(g, 18, 60, 140, 60);
            drawOutlinedText(g, "是否继续游戏？", this.screenWidth / 2, 70, 17, 19568, 16777215);
            drawOutlinedText(g, "是", (this.screenWidth / 2) - 40, 100, 17, 19568, 16777215);
            drawOutlinedText(g, "否", (this.screenWidth / 2) + 40, 100, 17, 19568, 16777215);
            if (this.continueYes) {
                g.drawImage(this.gameImages[90 + this.frameCounter], (this.screenWidth / 2) - 60, 100, 17);
            } else {
                g.drawImage(this.gameImages[90 + this.frameCounter], (this.screenWidth / 2) + 20, 100, 17);
            }
            if (this.frameCounter < 7) {
                this.frameCounter++;
            } else {
                this.frameCounter = 0;
            }
            sleep(30L);
        } else {
            drawFrame(g, 18, 60, 140, 60);
            drawOutlinedText(g, "游戏结束", this.screenWidth / 2, 90, 17, 19568, 16777215);
        }
    }

    public void updateContinue() {
    }

    /**
     * Shows ending page frameCounter 1-3, with five, five and four lines; keyPressed advances the
     * page.
     */
    public void drawEnding(Graphics g) {
        clearScreen(g, 0);
        int i = 0;
        while (i < 4) {
            g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
            i++;
        }
        if (this.frameCounter == 1) {
            drawOutlinedText(g, this.endingLines[0], 15, 40, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[1], 15, 60, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[2], 15, 80, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[3], 15, 100, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[4], 15, 120, 20, 7860, 16777215);
        } else if (this.frameCounter == 2) {
            drawOutlinedText(g, this.endingLines[5], 15, 40, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[6], 15, 60, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[7], 15, 80, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[8], 15, 100, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[9], 15, 120, 20, 7860, 16777215);
        } else if (this.frameCounter == 3) {
            drawOutlinedText(g, this.endingLines[10], 15, 40, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[11], 15, 60, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[12], 15, 80, 20, 7860, 16777215);
            drawOutlinedText(g, this.endingLines[13], 15, 100, 20, 7860, 16777215);
        }
    }

    public void clearGameImages() {
        int i = 0;
        while (i < this.gameImages.length) {
            this.gameImages[i] = null;
            i++;
        }
    }

    public void releaseLogoImages() {
        int i = 0;
        while (i < this.logoImages.length) {
            this.logoImages[i] = null;
            i++;
        }
    }

    /**
     * Polls the name InputBox. Status 3 returns to the score table, and status 4 takes its text.
     * An empty name shows error 1. Otherwise, when no phone number is stored, a second InputBox
     * for the number opens and screen 31 takes over.
     */
    public void handleNameInput() {
        if (this.inputBox.status == 3) {
            setState(10);
            this.display.setCurrent(this);
            return;
        }
        if (this.inputBox.status == 4) {
            this.userId = this.inputBox.text;
            if (this.userId.length() == 0) {
                this.userId = "";
                this.errorCode = 1;
                setState(32);
                this.display.setCurrent(this);
                return;
            }
            if ("".equals(this.phoneNumber)) {
                this.inputBox = new InputBox(this.display, this, "输入手机号", "", 11, 1);
                this.display.setCurrent(this.inputBox);
                setState(31);
            }
        }
    }

    /**
     * Status 3 returns to the score table. On status 4, the number must be 11 characters long and
     * start with one of seven accepted three-digit prefixes; a failure clears it and shows error 2
     * or 3. An accepted number is saved together with the name, the text id|score|phone for the
     * top score goes to scoreUploader, and the reply screen 33 opens.
     */
    public void handlePhoneInput() {
        if (this.inputBox.status != 3) {
            if (this.inputBox.status == 4) {
                this.phoneNumber = this.inputBox.text;
                if (this.phoneNumber.length() != 11) {
                    this.errorCode = 2;
                    this.phoneNumber = "";
                    setState(32);
                    this.display.setCurrent(this);
                } else if (this.inputBox.text.substring(0, 3).equals("135") || this.inputBox.text.substring(0, 3).equals("136") || this.inputBox.text.substring(0, 3).equals("137") || this.inputBox.text.substring(0, 3).equals("138") || this.inputBox.text.substring(0, 3).equals("139") || this.inputBox.text.substring(0, 3).equals("158") || this.inputBox.text.substring(0, 3).equals("134")) {
                    setState(10);
                    saveData();
                    this.scoreUploader.upload(new StringBuffer().append(this.userId).append("|").append(this.highScores[0]).append("|").append(this.phoneNumber).toString());
                    this.display.setCurrent(this);
                    this.inputBox = null;
                    setState(33);
                } else {
                    this.phoneNumber = "";
                    this.errorCode = 3;
                    setState(32);
                    this.display.setCurrent(this);
                }
                this.display.setCurrent(this);
            }
            return;
        }
        setState(10);
        this.display.setCurrent(this);
    }

    /**
     * errorCode values 1-3 come from the input handlers; soft-right returns to the score table.
     */
    public void drawInputError(Graphics g) {
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.playState != -1) {
            int i = 0;
            while (i < 4) {
                g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
                i++;
            }
            g.drawImage(this.titleImages[0], this.screenWidth / 2, 0, 17);
        } else {
            drawBackground(g);
        }
        drawFrame(g, 10, 105, 156, 90);
        switch (this.errorCode) {
            case 1:
                drawOutlinedText(g, "用户名不能为空", this.screenWidth / 2, 130, 17, 7860, 16777215);
                return;
            case 2:
                drawOutlinedText(g, "电话号码位数不足", this.screenWidth / 2, 130, 17, 7860, 16777215);
                return;
            case 3:
                drawOutlinedText(g, "只支持移动用户", this.screenWidth / 2, 130, 17, 7860, 16777215);
                drawOutlinedText(g, "请重新输入", this.screenWidth / 2, 150, 17, 7860, 16777215);
                return;
            case 4:
                drawOutlinedText(g, "电话号码不能为空", this.screenWidth / 2, 130, 17, 7860, 16777215);
                return;
            default:
                return;
        }
    }

    public void drawUploadResult(Graphics g) {
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.playState != -1) {
            int i = 0;
            while (i < 4) {
                g.drawImage(this.titleImages[1 + i], 0, 52 * i, 0);
                i++;
            }
        } else {
            drawBackground(g);
        }
        drawFrame(g, 10, 105, 156, 90);
        g.setColor(16711680);
        drawUploadReply(g, 20, 105);
    }

    /**
     * Until the uploader has a response, a waiting message shows. "~", "01" and "02" show a
     * two-line failure message, and "03" a three-line message. Any other reply is read as three
     * %-separated parts, kept in scoreData, rankText and rankIndex.
     */
    public void drawUploadReply(Graphics g, int xPos, int yPos) {
        if (this.scoreUploader.response == null) {
            g.drawString("数据加载中", xPos, yPos, 0);
        } else if (this.scoreUploader.response.equals("~") || this.scoreUploader.response.equals("01") || this.scoreUploader.response.equals("02")) {
            g.drawString("网络故障，请", xPos, yPos, 0);
            g.drawString("您稍后再试", xPos, yPos + 20, 0);
        } else if (this.scoreUploader.response.equals("03")) {
            g.setColor(16711680);
            g.drawString("恭喜您，您是", xPos, yPos, 0);
            g.drawString("第一个上传该", xPos, yPos + 20, 0);
            g.drawString("成绩的用户。", xPos, yPos + 40, 0);
        } else {
            int i = 1;
            // charArray is taken from scoreData before it is reassigned below, so it holds the
            // first part of the reply as stored by the previous paint. '|' and '#' move to the
            // next field (up to field 10), '#' also starts a new row, '&' jumps to field 10 and
            // '%' to field 11. Example: "AAA|900#BBB|800" gives fields AAA, 900, BBB and 800 in
            // two rows, printed as "1. AAA: 900" and "2. BBB: 800".
            char[] charArray = this.scoreData.toCharArray();
            String[] stringArray = new String[12];
            for (int j = 0; j < 12; j++) {
                stringArray[j] = "";
            }
            int k = 0;
            this.scoreData = this.scoreUploader.response;
            int symbolIndex = this.scoreData.indexOf("%");
            this.scoreData = this.scoreUploader.response.substring(0, symbolIndex);
            String newRankData = this.scoreUploader.response.substring(symbolIndex + 1);
            int secondSymbolIndex = newRankData.indexOf("%");
            this.rankIndex = newRankData.substring(secondSymbolIndex + 1);
            this.rankText = newRankData.substring(0, secondSymbolIndex);
            int l = 0;
            while (l < charArray.length) {
                if (charArray[l] == '|' || charArray[l] == '#') {
                    if (k < 10) {
                        k++;
                    }
                    if (charArray[l] == '#') {
                        i++;
                    }
                } else if (charArray[l] == '&') {
                    k = 10;
                } else if (charArray[l] == '%') {
                    k = 11;
                } else {
                    stringArray[k] = new StringBuffer().append(stringArray[k]).append(charArray[l]).toString();
                }
                l++;
            }
            if (this.rankText != null) {
                // The rank text scrolls left 2 pixels per paint. Once its centre is more than half
                // its width past the left edge, it re-enters from the right.
                this.textScrollX -= 2;
                drawOutlinedText(g, this.rankText, this.textScrollX, 80, 17, 7860, 16777215);
                if (this.textScrollX < (-this.font.stringWidth(this.rankText)) / 2) {
                    this.textScrollX = this.screenWidth + (this.font.stringWidth(this.rankText) / 2);
                }
            }
            drawOutlinedText(g, new StringBuffer().append("您排在第").append(this.rankIndex).append("位").toString(), this.screenWidth / 2, 50, 17, 7860, 16777215);
            if (this.scoreData.equals("03")) {
                g.setColor(16711680);
                drawOutlinedText(g, "恭喜您，您是", xPos, yPos, 0, 7860, 16777215);
                drawOutlinedText(g, "第一个上传该", xPos, yPos + 20, 0, 7860, 16777215);
                drawOutlinedText(g, "成绩的用户。", xPos, yPos + 40, 0, 7860, 16777215);
                return;
            }
            int m = 0;
            while (m < i) {
                if (stringArray[m << 1] != null && stringArray[(m << 1) + 1] != null) {
                    drawOutlinedText(g, new StringBuffer().append(m + 1).append(". ").append(stringArray[m << 1]).append(": ").append(stringArray[(m << 1) + 1]).toString(), 20, yPos + (m * 20), 20, 7860, 16777215);
                }
                m++;
            }
        }
    }

    /**
     * Throws any Throwable without a throws clause. T is inferred as an unchecked type at each
     * call and the cast is erased, so the original exception propagates unchanged. Callers write
     * throw rethrow(th) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
