/*
 * MIDlet entry point: the constructor stores itself and creates one shared GameCanvas, startApp
 * shows it, pauseApp forwards to hideNotify, and destroyApp calls notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//游戏入口
public class iApp extends MIDlet {
	public static GameCanvas canvas;
	//当前MIDlet实例
	static iApp instance;

	//构造器
	public iApp() {
		instance = this;
		Display.getDisplay(this);
		//游戏画布
		canvas = new GameCanvas(this);
	}

	//暂停应用
	protected void pauseApp() {
		canvas.hideNotify();
	}

	//启动应用
	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}
	//退出应用
	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

}
