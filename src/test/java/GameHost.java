import java.awt.Graphics2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs the real iApp in MicroEmulator, headless, and presses keys on its canvas. */
public class GameHost {
	/**
	 * These match the key codes GameCanvas.setKey handles.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final List<String> platformRequests = new ArrayList<String>();
	static Common emulator;

	/** A new emulator with an empty record store, and the game started in it. */
	static GameCanvas start() throws Exception {
		platformRequests.clear();
		emulator = new Common(new EmulatorContext() {
			DisplayComponent display = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
			// Requested URLs are recorded, not opened; returning false means the request was not
			// handled.
			public boolean platformRequest(String url) { platformRequests.add(url); return false; }
		});
		List<String> args = new ArrayList<String>();
		// The memory record store gives each start() an empty store; the 240x320 screen is what
		// MenuTest expects.
		for (String a : new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "iApp" })
			args.add(a);
		emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		return restart();
	}

	/** Starts the game again in the same emulator, so its records are kept. */
	static GameCanvas restart() throws Exception {
		// A MIDlet started anew has fresh statics; here the classes stay loaded.
		GameCanvas.musicPlayer = null;
		// A key left held by an earlier run would otherwise carry into the new one.
		GameCanvas.clearKeys();
		emulator.initMIDlet(true);
		// Two frames let the constructor and the first state update run.
		frames(2);
		return iApp.canvas;
	}

	static boolean midletEnded() {
		// The game has ended once the emulator's current MIDlet is no longer iApp.instance.
		return MIDletBridge.getCurrentMIDlet() != iApp.instance;
	}

	/** Waits n frames; the cartoon may set the frame counter back to 0. */
	static void frames(int n) throws InterruptedException {
		int last = GameCanvas.frameCounter;
		// Gives up after ten seconds, so a stalled game cannot hang the run.
		long limit = System.currentTimeMillis() + 10000;
		while (n > 0 && !midletEnded() && System.currentTimeMillis() < limit) {
			Thread.sleep(2);
			// Frames are counted by any change in the counter, not by its value, since the value
			// can drop back to 0.
			if (GameCanvas.frameCounter != last) {
				last = GameCanvas.frameCounter;
				n--;
			}
		}
	}

	/** Holds the key for two frames, as a person taps it. */
	static void press(int key) throws InterruptedException {
		iApp.canvas.keyPressed(key);
		// Held for two frames so at least one update sees it, then one frame after release.
		frames(2);
		iApp.canvas.keyReleased(key);
		frames(1);
	}

	static void press(int... keys) throws InterruptedException {
		for (int key : keys)
			press(key);
	}

	/** The strings one paint of the canvas draws. */
	static List<String> drawn() {
		final List<String> strings = new ArrayList<String>();
		// Paints into a separate 240x320 image, so strings are collected without the game's own
		// repaint.
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		Graphics2D g = (Graphics2D) image.getImage().getGraphics();
		g.setClip(0, 0, 240, 320);
		iApp.canvas.paint(new J2SEDisplayGraphics(g, image) {
			public void drawString(String s, int x, int y, int anchor) {
				strings.add(s);
				super.drawString(s, x, y, anchor);
			}
		});
		return strings;
	}
}
