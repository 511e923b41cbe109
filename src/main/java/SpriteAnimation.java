/*
 * Reads frame width, height and count from the first line of a .sprite text and cuts frames from a
 * horizontal strip image. update plays once, then holds the last frame with finished set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//帧动画：.sprite 一行“帧宽,帧高,帧数”，图片各帧横排
public final class SpriteAnimation {
	private Image image = null;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int frameCount = 0;
	private int frame = 0;
	boolean finished = false;

	public SpriteAnimation(String spritePath, String imagePath) {
		String line = GraphicsUtil.loadText(spritePath, 0);
		int first = line.indexOf(',');
		// Expects two commas, as in "16,16,6"; the third number runs to the end of the line.
		int second = line.indexOf(',', first + 1);
		frameWidth = Integer.parseInt(line.substring(0, first).trim());
		frameHeight = Integer.parseInt(line.substring(first + 1, second).trim());
		frameCount = Integer.parseInt(line.substring(second + 1).trim());
		image = GraphicsUtil.loadImage(imagePath);
	}

	//画当前帧
	public final void draw(Graphics g, int x, int y) {
		drawIcon(frame, g, x, y);
	}

	//下一帧，最后一帧之后结束
	public final void update() {
		if (++frame >= frameCount) {
			frame = frameCount - 1;
			finished = true;
		}
	}

	//画指定的一帧
	public final void drawIcon(int frame, Graphics g, int x, int y) {
		// Frame n is cut from x = n × frameWidth.
		GameCanvas.drawRegion(g, image, x, y, frameWidth, frameHeight,
				frame * frameWidth, 0, 0);
	}
}
