/*
 * Holds one figure's place, walking target and display flags for cartoons, plus the player's
 * speeds, facing, combat flags and hp/mp. GameCanvas moves it, and paint draws it as a plain
 * rectangle.
 */
import javax.microedition.lcdui.Graphics;

//角色：玩家与动画中的人物（无美术，画成方块）
public final class Actor {
	int id = 0;
	int posX = 0;
	int posY = 0;
	int startX = 0;
	int targetX = 0;
	int targetY = 0;
	boolean moving = false;
	boolean tracked = false;
	boolean instant = false;
	boolean hidden = false;
	int action = 0;

	//玩家
	int speedX = 4;
	int speedY = 4;
	int baseSpeedX = 4;
	int baseSpeedY = 4;
	int velocityX = 0;
	int velocityY = 0;
	int facing = 1;
	boolean attacking = false;
	int attackFrame = 0;
	int comboCount = 0;
	boolean hurt = false;
	int level = 1;
	int hp = 100;
	int maxHp = 100;
	int mp = 50;
	int maxMp = 50;

	public Actor(int id) {
		this.id = id;
	}

	//显示的动作
	public final void setAction(int action) {
		this.action = action;
	}

	//画成16x32的方块，脚在posY所在格的底部
	public final void paint(Graphics g, int cameraX, int cameraY, int color) {
		g.setColor(color);
		// E.g. posY 304 with cameraY 0 fills y 288 to 320.
		g.fillRect(cameraX + posX, cameraY + posY - 16, 16, 32);
	}
}
