/*
 * Runs the game as a full-screen canvas whose own thread loops about every 50 ms while
 * iApp.instance is this midlet, calling update and then painting; both dispatch on the state
 * number. setState does each state's entry work before storing the number. Play (11) moves the
 * player; at the level's right end it either starts the stage's cartoon (8) or ends the chapter
 * into a 10-frame fade (4) that returns to play. In the cartoon, the GameEngine script, Scene,
 * dialogs and pictures share commandIndex, and each bumps it when its wait ends. Settings live in
 * record 1 and the game in record 2.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

//游戏画布
public final class GameCanvas extends Canvas implements Runnable {
	iApp midlet = null;
	static int screenWidth = 0;
	static int screenHeight = 0;

	//按键
	static boolean keyLeft = false;
	static boolean keyRight = false;
	static boolean keyUp = false;
	static boolean keyDown = false;
	static boolean fireKey = false;
	static boolean leftSoftKey = false;
	static boolean rightSoftKey = false;

	static int frameCounter = 0;
	static int noMoneyTimer = 0;
	static int fadeAlpha = 0;
	static boolean autoPlay = false;
	static Player musicPlayer = null;

	//状态：2 主菜单，4 载入关卡，6 新游戏，8 动画，11 游戏中，12 商店，13 暂停菜单
	int state = 0;
	MenuScreen menu = null;
	GameEngine cartoon = null;
	ShopMenuScreen shop = null;
	private int shopMode = 0;

	//存档：第1条记录为设置，第2条为游戏
	private static final String STORE = "save";
	boolean musicOn = true;
	boolean hasSave = false;
	boolean newGame = false;
	boolean loadedGame = false;

	//关卡：所有关卡一样长，玩家从格子(2, 19)起步
	static final int LEVEL_WIDTH = 150 * 16;
	private static final int START_CELL_X = 2;
	private static final int START_CELL_Y = 19;
	int level = 0;
	int money = 0;
	Item[] items = null;
	boolean[] unlocked = new boolean[6];
	SpriteAnimation itemIcons = new SpriteAnimation("/ui/item.sprite", "/ui/item.png");
	private Image digits = GraphicsUtil.loadImage("/ui/mu3.png");
	Actor player = new Actor(0);
	Actor[] actors = null;
	int actorCount = 0;
	Scene scene = null;
	StageEvent stageEvent = new StageEvent();

	//动画中
	boolean introMode = false;
	boolean attackQueued = false;
	boolean jumpQueued = false;
	boolean skillQueued = false;
	int waitTimer = 0;
	int transitionTimer = 0;
	int fadeTimer = 0;
	int cameraX = 0;
	int cameraY = 0;
	//地面的y，特效在此播放
	int effectY = START_CELL_Y * 16;
	private String dialogText = null;
	private String[] dialogLines = null;

	/**
	 * Reads the music option and whether a save exists, builds the screens and enters the menu,
	 * and only then starts the frame thread.
	 */
	public GameCanvas(iApp midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		byte[] options = readRecord(1);
		if (options != null)
			musicOn = options[0] == 1;
		hasSave = readRecord(2) != null;
		menu = new MenuScreen(this);
		cartoon = new GameEngine(this);
		scene = new Scene(this);
		setState(2);
		new Thread(this).start();
	}

	//每帧一次逻辑、一次绘制
	public void run() {
		// The loop ends once iApp.instance refers to another midlet or none.
		while (iApp.instance == midlet) {
			long start = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			frameCounter++;
			noMoneyTimer++;
			try {
				// Sleeps what is left of 50 ms, at least 1: a 12 ms frame sleeps 38, a 70 ms frame
				// sleeps 1.
				Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Each case runs entry work for the new state; states not listed only store the number.
	 */
	void setState(int newState) {
		switch (newState) {
		case 2:
			//回主菜单前先存档
			if (state > 2)
				saveGame();
			menu.images = new Image[4];
			for (int i = 1; i < 4; i++)
				menu.images[i] = GraphicsUtil.loadImage("/ui/menu" + i + ".png");
			menu.exitImage = GraphicsUtil.loadImage("/ui/exit.png");
			break;
		case 6:
			//新游戏：章节、金钱、人物等级
			cartoon.chapter = DefaultFlags.defaultFlags[0];
			money = DefaultFlags.defaultFlags[1];
			player = new Actor(0);
			player.level = DefaultFlags.defaultFlags[2];
			items = null;
			unlocked = new boolean[6];
			newGame = true;
			loadedGame = false;
			// The nested call stores state 8, so returning here keeps it from being overwritten
			// with 6.
			setState(8);
			return;
		case 8:
			//动画：每章一组id为1..8的人物，脚本显示之前隐藏
			actorCount = 8;
			actors = new Actor[actorCount];
			for (int i = 0; i < actorCount; i++) {
				actors[i] = new Actor(i + 1);
				actors[i].hidden = true;
			}
			cartoon.loadChapter(cartoon.chapter);
			cartoon.busy = true;
			break;
		case 12:
		case 13:
			// A new shop screen is made on each entry, starting on the shop page for 12 or the tab
			// page for 13.
			shopMode = newState == 12 ? ShopMenuScreen.PAGE_SHOP
					: ShopMenuScreen.PAGE_TABS;
			shop = new ShopMenuScreen(this, shopMode);
			break;
		}
		state = newState;
	}

	private void update() {
		switch (state) {
		case 2:
			menu.update();
			break;
		case 4:
			//载入关卡，黑幕渐隐
			if (fadeTimer > 0)
				fadeTimer--;
			// After endChapter both timers start at 10: the fade lightens each frame, and the
			// tenth update switches to play.
			if (--transitionTimer <= 0)
				setState(11);
			break;
		case 8:
			updateCartoon();
			break;
		case 11:
			updatePlay();
			break;
		case 12:
		case 13:
			shop.handleInput(shopMode);
			break;
		}
	}

	private void updateCartoon() {
		// A type 12 row would restart its effect each time it runs, so it waits for render to end it.
		if (!cartoon.active)
			cartoon.playCommands();
		cartoon.handleDrag();
		movePlayer();
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].moving)
				stepActor(actors[i]);
		}
		scene.update();
		// A delay row sets transitioning; the script moves on once waitTimer reaches
		// cartoon.delay.
		if (cartoon.transitioning && ++waitTimer >= cartoon.delay) {
			cartoon.transitioning = false;
			if (cartoon.loaded)
				cartoon.commandIndex++;
		}
		//对话框或图片等确定键
		if ((dialogText != null || cartoon.cgShown) && (fireKey || leftSoftKey)) {
			// Clearing the keys stops a fire key that is still held from also closing the next
			// dialog on the following frame.
			clearKeys();
			dialogText = null;
			dialogLines = null;
			cartoon.cgShown = false;
			cartoon.cgImage = null;
			if (cartoon.loaded)
				cartoon.commandIndex++;
		}
		if (autoPlay) {
			// The last tracked actor in the array wins; with none tracked, the camera follows the
			// player.
			Actor target = player;
			for (int i = 0; i < actorCount; i++) {
				if (actors[i] != null && actors[i].tracked)
					target = actors[i];
			}
			follow(target);
		}
		//结束后回到游戏（第2、4、6、8章的结尾清掉loaded，busy不变）
		if ((!cartoon.busy || !cartoon.loaded) && state == 8) {
			// The state check skips this when a script row has already left the cartoon, for
			// example for the menu.
			endChapter();
			setState(4);
		}
	}

	private void updatePlay() {
		movePlayer();
		follow(player);
		// Keys are cleared so the pause menu (13) or shop (12) does not act on the same press.
		if (rightSoftKey) {
			clearKeys();
			setState(13);
		} else if (leftSoftKey) {
			clearKeys();
			setState(12);
		} else if (player.posX >= LEVEL_WIDTH) {
			//过关：奖励200，解锁下一个人品
			money += 200;
			for (int i = 0; i < unlocked.length; i++) {
				if (!unlocked[i]) {
					unlocked[i] = true;
					break;
				}
			}
			//只有第0..9章有脚本
			if (stageEvent.value == 1 && cartoon.chapter <= 9) {
				//先回到起点，动画后存的档不在终点之后
				placePlayer(START_CELL_X, START_CELL_Y);
				// Clearing the flag lets the next arrival at the end take the ending branch
				// instead of replaying the cartoon.
				stageEvent.value = 0;
				setState(8);
			} else {
				endChapter();
				setState(4);
			}
		}
	}

	//按住的方向键移动玩家
	private void movePlayer() {
		// Holding left and right together moves nothing and leaves facing 1, since right is
		// checked second.
		if (keyLeft) {
			player.posX -= player.speedX;
			player.facing = 2;
		}
		if (keyRight) {
			player.posX += player.speedX;
			player.facing = 1;
		}
		if (keyUp)
			player.posY -= player.speedY;
		if (keyDown)
			player.posY += player.speedY;
	}

	//人物走向目标，instant的直接到达
	private void stepActor(Actor a) {
		if (a.instant) {
			a.posX = a.targetX;
			a.posY = a.targetY;
		}
		// Each axis moves at most 4 pixels a frame: x 100 to a target of 110 takes 4, 4, then 2.
		// An instant actor was just snapped, so it adds 0 and stops this frame.
		a.posX += Math.max(-4, Math.min(4, a.targetX - a.posX));
		a.posY += Math.max(-4, Math.min(4, a.targetY - a.posY));
		if (a.posX == a.targetX && a.posY == a.targetY)
			a.moving = false;
	}

	//镜头横向跟随，不超出关卡左端
	private void follow(Actor a) {
		// The offset is added to world x, so centring gives width/2 - x, capped at 0: on a 240
		// width, x 50 gives 0 and x 300 gives -180.
		cameraX = Math.min(0, screenWidth / 2 - a.posX);
	}

	//玩家放到格子(cellX, cellY)，所在行在屏幕底部
	private void placePlayer(int cellX, int cellY) {
		player.posX = cellX * 16;
		player.posY = cellY * 16;
		// With height 320 and cell row 19, posY is 304 and cameraY is 0, so the 16-pixel row sits
		// at the bottom.
		cameraY = screenHeight - 16 - player.posY;
		follow(player);
	}

	protected void paint(Graphics g) {
		GraphicsUtil.resetClip(g);
		switch (state) {
		case 2:
			menu.paint(g);
			break;
		case 4:
			paintPlay(g);
			fadeAlpha = fadeTimer * 25;
			fillAlpha(g, 0, 0, 0, screenWidth, screenHeight);
			break;
		case 8:
			scene.paint(g, cameraX, cameraY);
			for (int i = 0; i < actorCount; i++) {
				if (actors[i] != null && !actors[i].hidden)
					actors[i].paint(g, cameraX, cameraY, 0x3060C0);
			}
			player.paint(g, cameraX, cameraY, 0xC03030);
			cartoon.render(g);
			// render may narrow the clip, so it is widened again before the picture and dialog.
			GraphicsUtil.resetClip(g);
			if (cartoon.cgShown && cartoon.cgImage != null)
				g.drawImage(cartoon.cgImage, screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			if (dialogLines != null) {
				// The box grows 22 pixels per line plus 10: two lines make a 54-pixel box with a
				// 3-pixel brown border.
				int h = dialogLines.length * 22 + 10;
				g.setColor(0x7F3700);
				g.fillRect(0, screenHeight - h, screenWidth, h);
				g.setColor(0xE8EAD4);
				g.fillRect(3, screenHeight - h + 3, screenWidth - 6, h - 6);
				g.setColor(0x000000);
				for (int i = 0; i < dialogLines.length; i++)
					g.drawString(dialogLines[i], 10, screenHeight - h + 5 + i * 22, 0);
			}
			break;
		case 11:
			paintPlay(g);
			break;
		case 12:
		case 13:
			paintPlay(g);
			shop.render(g, shopMode);
			break;
		}
	}

	//游戏画面：背景、玩家、血条、魔法条、金钱
	private void paintPlay(Graphics g) {
		scene.paint(g, cameraX, cameraY);
		player.paint(g, cameraX, cameraY, 0xC03030);
		drawHpBar(g, 5, 5);
		drawMpBar(g, 5, 17);
		drawMoney(g, screenWidth - 60, 5);
	}

	protected void keyPressed(int keyCode) {
		setKey(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	//方向键与2/4/6/8，确定键与5，左右软键
	private void setKey(int keyCode, boolean down) {
		// The negative codes are the ones the test host uses for up, down, left, right, fire and
		// the two soft keys; other codes are ignored.
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			keyUp = down;
			break;
		case -2:
		case KEY_NUM8:
			keyDown = down;
			break;
		case -3:
		case KEY_NUM4:
			keyLeft = down;
			break;
		case -4:
		case KEY_NUM6:
			keyRight = down;
			break;
		case -5:
		case KEY_NUM5:
			fireKey = down;
			break;
		case -6:
			leftSoftKey = down;
			break;
		case -7:
			rightSoftKey = down;
			break;
		}
	}

	static void clearKeys() {
		keyLeft = false;
		keyRight = false;
		keyUp = false;
		keyDown = false;
		fireKey = false;
		leftSoftKey = false;
		rightSoftKey = false;
	}

	//暂停：音乐停止，游戏中打开暂停菜单
	protected void hideNotify() {
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
			} catch (Exception e) {
			}
		}
		if (state == 11)
			setState(13);
	}

	//音乐开时循环播放第track首，关时停止
	void updateMusic(int track) {
		try {
			if (musicOn) {
				// A player is built only while musicPlayer is null; later calls start or stop that
				// same player. A loop count of -1 repeats indefinitely.
				if (musicPlayer == null) {
					musicPlayer = Manager.createPlayer(getClass()
							.getResourceAsStream("/music/" + track + ".mid"),
							"audio/midi");
					musicPlayer.setLoopCount(-1);
				}
				if (musicPlayer.getState() != Player.STARTED)
					musicPlayer.start();
			} else if (musicPlayer != null
					&& musicPlayer.getState() == Player.STARTED) {
				musicPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void drawRegion(Graphics g, Image image, int x, int y, int width,
			int height, int srcX, int srcY, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, 0, x, y, anchor);
	}

	//以fadeAlpha的透明度填充矩形
	static void fillAlpha(Graphics g, int color, int x, int y, int w, int h) {
		// Every pixel gets the same ARGB word: black with fadeAlpha 250 becomes 0xFA000000, which
		// drawRGB blends with processAlpha on.
		int alpha = Math.max(0, Math.min(255, fadeAlpha));
		int[] rgb = new int[w * h];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = (alpha << 24) | (color & 0xffffff);
		g.drawRGB(rgb, 0, w, x, y, w, h, true);
	}

	//读第record条记录，没有时为null
	private byte[] readRecord(int record) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			byte[] data = null;
			// Record IDs start at 1 and are issued in order, so on an empty store the next ID is 1
			// and this returns null.
			if (record < rs.getNextRecordID())
				data = rs.getRecord(record);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//写第record条记录，之前缺的记录先补空
	private void writeRecord(int record, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			// Writing record 2 into an empty store first adds empty records 1 and 2, then
			// overwrites 2; an empty record reads back as null.
			while (rs.getNextRecordID() <= record)
				rs.addRecord(null, 0, 0);
			rs.setRecord(record, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//镜头左上角放到(x, y)
	void moveCamera(int x, int y) {
		// Camera values are offsets added to world coordinates, hence the negation: moveCamera(8,
		// 16) gives (-8, -16).
		cameraX = -x;
		cameraY = -y;
	}

	//镜头中心对准(x, y)
	void focusCamera(int x, int y) {
		cameraX = screenWidth / 2 - x;
		cameraY = screenHeight / 2 - y;
	}

	//打开对话框，同一句再调用不变
	void showDialog(String text) {
		if (text.equals(dialogText))
			return;
		// Script rows repeat each frame until they move on; the early return keeps an unchanged
		// text from being rewrapped.
		dialogText = text;
		dialogLines = GraphicsUtil.wrapText(text, screenWidth - 20);
	}

	//结束本章，进入下一关
	void endChapter() {
		// The caller sets the next state. This raises the level, returns the player to cell (2,
		// 19), rearms the stage event and starts a 10-frame fade.
		clearScreen();
		level++;
		placePlayer(START_CELL_X, START_CELL_Y);
		stageEvent.reset(stageEvent.initialValue);
		transitionTimer = 10;
		fadeTimer = 10;
	}

	//进入第level关，玩家在格子(cellX, cellY)
	void startLevel(int level, int cellX, int cellY) {
		this.level = level;
		placePlayer(cellX, cellY);
		stageEvent.reset(stageEvent.initialValue);
		saveGame();
		setState(11);
	}

	//道具数量加一，新道具加在最后
	void addItem(int id) {
		int n = items == null ? 0 : items.length;
		// Linear search by id; a repeat only raises its count. Adding 5 to [3×2] gives [3×2, 5×1].
		for (int i = 0; i < n; i++) {
			if (items[i].id == id) {
				items[i].count++;
				return;
			}
		}
		Item[] grown = new Item[n + 1];
		for (int i = 0; i < n; i++)
			grown[i] = items[i];
		grown[n] = new Item(id);
		items = grown;
	}

	void drawHpBar(Graphics g, int x, int y) {
		drawBar(g, x, y, player.hp, player.maxHp, 0xE02020);
	}

	void drawMpBar(Graphics g, int x, int y) {
		drawBar(g, x, y, player.mp, player.maxMp, 0x2040E0);
	}

	private void drawBar(Graphics g, int x, int y, int value, int max, int color) {
		g.setColor(0x000000);
		g.drawRect(x, y, 60, 8);
		g.setColor(color);
		// Fill width is 59 × value / max in integer steps: hp 50 of 100 fills 29 pixels.
		g.fillRect(x + 1, y + 1, 59 * value / max, 7);
	}

	void drawMoney(Graphics g, int x, int y) {
		GraphicsUtil.drawImageText(g, "" + money, digits, x, y);
	}

	//存档：章节、关卡、玩家格子、金钱、人物等级、道具、人品、关卡事件
	private void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The order of these writes must match loadGame's reads exactly.
			out.writeInt(cartoon.chapter);
			out.writeInt(level);
			// Stored in whole cells, so posX 2000 saves as cell 125.
			out.writeInt(player.posX / 16);
			out.writeInt(player.posY / 16);
			out.writeInt(money);
			out.writeInt(player.level);
			out.writeInt(items == null ? 0 : items.length);
			for (int i = 0; items != null && i < items.length; i++) {
				out.writeInt(items[i].id);
				out.writeInt(items[i].count);
			}
			for (int i = 0; i < unlocked.length; i++)
				out.writeBoolean(unlocked[i]);
			out.writeInt(stageEvent.value);
			writeRecord(2, bytes.toByteArray());
			hasSave = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void loadGame() {
		try {
			// With no record 2, the stream is built from null and throws; the catch leaves the
			// current values as they were.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					readRecord(2)));
			cartoon.chapter = in.readInt();
			level = in.readInt();
			int cellX = in.readInt();
			placePlayer(cellX, in.readInt());
			money = in.readInt();
			player.level = in.readInt();
			items = null;
			for (int n = in.readInt(); n > 0; n--) {
				addItem(in.readInt());
				// addItem appended the new entry last, so the saved count overwrites its starting
				// 1.
				items[items.length - 1].count = in.readInt();
			}
			for (int i = 0; i < unlocked.length; i++)
				unlocked[i] = in.readBoolean();
			stageEvent.value = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//回主菜单前清掉游戏画面上的东西
	void clearScreen() {
		shop = null;
		actors = null;
		actorCount = 0;
		dialogText = null;
		dialogLines = null;
		cartoon.cgShown = false;
		cartoon.cgImage = null;
	}

	void saveOptions(int record) {
		writeRecord(record, new byte[] { (byte) (musicOn ? 1 : 0) });
	}
}
