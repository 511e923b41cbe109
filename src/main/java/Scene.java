/*
 * Shows a backdrop tiled across the screen and acts as a timed wait for the cartoon script:
 * trigger starts the wait, and update bumps cartoon.commandIndex when it runs out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//背景：显示背景图，若干帧后让动画脚本前进
public final class Scene {
	private GameCanvas canvas = null;
	private Image backdrop = null;
	private int backdropNo = -1;
	private int framesLeft = 0;
	private boolean waiting = false;

	public Scene(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void trigger(int backdrop, int frames) {
		// The script row runs every frame until it moves on, so only the first call counts.
		if (waiting)
			return;
		if (backdrop != backdropNo) {
			this.backdrop = GraphicsUtil.loadImage("/scene/" + backdrop + ".png");
			backdropNo = backdrop;
		}
		framesLeft = frames;
		waiting = true;
	}

	//每帧调用
	public final void update() {
		// Because of the post-decrement, trigger(…, 3) advances on the fourth update, after 3, 2,
		// 1, 0.
		if (waiting && framesLeft-- <= 0) {
			waiting = false;
			if (canvas.cartoon.loaded)
				canvas.cartoon.commandIndex++;
		}
	}

	//背景随镜头横向平铺
	public final void paint(Graphics g, int cameraX, int cameraY) {
		g.setColor(0xE8EAD4);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (backdrop == null)
			return;
		int w = backdrop.getWidth();
		// cameraX % w keeps the first tile within one width of the edge: with w 240 and cameraX
		// -300, tiles start at -60, then 180.
		for (int x = cameraX % w; x < GameCanvas.screenWidth; x += w)
			g.drawImage(backdrop, x, cameraY, 0);
	}
}
