/*
 * Static helpers that load images and text resources, wrap text to a pixel width with the default
 * font, draw numbers from a ten-digit strip image, and reset the clip to the screen size
 * GameCanvas measured.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//图片与文字工具
public final class GraphicsUtil {

	//读取图片
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//读取UTF-8文本的第index行（从0起）
	public static String loadText(String path, int index) {
		try {
			InputStream in = GraphicsUtil.class.getResourceAsStream(path);
			byte[] bytes = new byte[in.available()];
			int len = 0;
			while (len < bytes.length)
				len += in.read(bytes, len, bytes.length - len);
			in.close();
			String text = new String(bytes, "UTF-8");
			int start = 0;
			// Skips index newlines; trim also drops a trailing carriage return from files with
			// CRLF endings.
			for (int i = 0; i < index; i++)
				start = text.indexOf('\n', start) + 1;
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			return text.substring(start, end).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	//按宽度折行，遇'\n'也折行
	public static String[] wrapText(String text, int width) {
		Font font = Font.getDefaultFont();
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line = new StringBuffer();
				continue;
			}
			// Greedy by character: a character that would overflow starts a new line, but an empty
			// line always takes at least one character. An empty text still yields one empty line.
			if (line.length() > 0
					&& font.stringWidth(line.toString() + c) > width) {
				lines.addElement(line.toString());
				line = new StringBuffer();
			}
			line.append(c);
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	//用十格数字图画数字串
	public static void drawImageText(Graphics g, String digits, Image image,
			int x, int y) {
		// The strip holds digits 0 to 9 side by side: in a 100-pixel strip each is 10 wide, and
		// '7' is cut from x 70.
		int w = image.getWidth() / 10;
		for (int i = 0; i < digits.length(); i++)
			GameCanvas.drawRegion(g, image, x + i * w, y, w, image.getHeight(),
					(digits.charAt(i) - '0') * w, 0, 0);
	}

	//裁剪区恢复为全屏
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	//主菜单左软键提示
	public static void drawOverlay(Graphics g) {
		g.setColor(0x000000);
		g.drawString("确定", 0, GameCanvas.screenHeight - 22, 0);
	}
}
