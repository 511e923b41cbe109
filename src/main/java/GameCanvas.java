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

	//存档：第1条记录为设置，第2条为游戏
	private static final String STORE = "save";
	boolean musicOn = true;
	boolean hasSave = false;
	boolean newGame = false;
	boolean loadedGame = false;

	int level = 0;
	int money = 0;
	Item[] items = null;
	boolean[] unlocked = new boolean[6];
	SpriteAnimation itemIcons = null;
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
	int effectY = 19 * 16;
	private String dialogText = null;
	private String[] dialogLines = null;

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
		while (iApp.instance == midlet) {
			long start = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			frameCounter++;
			noMoneyTimer++;
			try {
				Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	void setState(int newState) {
		switch (newState) {
		case 2:
			state = 2;
			menu.images = new Image[4];
			for (int i = 1; i < 4; i++)
				menu.images[i] = GraphicsUtil.loadImage("/ui/menu" + i + ".png");
			menu.exitImage = GraphicsUtil.loadImage("/ui/exit.png");
			break;
		}
	}

	private void update() {
		switch (state) {
		case 2:
			menu.update();
			break;
		}
	}

	protected void paint(Graphics g) {
		GraphicsUtil.resetClip(g);
		switch (state) {
		case 2:
			menu.paint(g);
			break;
		}
	}

	protected void keyPressed(int keyCode) {
		setKey(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	//方向键与2/4/6/8，确定键与5，左右软键
	private void setKey(int keyCode, boolean down) {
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

	protected void hideNotify() {
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
			} catch (Exception e) {
			}
		}
	}

	//音乐开时循环播放第track首，关时停止
	void updateFrame(int track) {
		try {
			if (musicOn) {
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
		dialogText = text;
		dialogLines = GraphicsUtil.wrapText(text, screenWidth - 20);
	}

	//结束本章，进入下一关
	void endChapter() {
	}

	//进入第level关，玩家在格子(cellX, cellY)
	void startLevel(int level, int cellX, int cellY) {
	}

	//道具数量加一，新道具加在最后
	void addItem(int id) {
	}

	void drawHpBar(Graphics g, int x, int y) {
	}

	void drawMpBar(Graphics g, int x, int y) {
	}

	void drawMoney(Graphics g, int x, int y) {
	}

	void loadGame() {
	}

	//回主菜单前清掉游戏画面上的东西
	void clearScreen() {
	}

	void saveOptions(int record) {
		writeRecord(record, new byte[] { (byte) (musicOn ? 1 : 0) });
	}
}
