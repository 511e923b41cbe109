/*
 * Runs scripted cutscenes. loadChapter parses a chapter's command table from a resource.
 * playCommands then executes the row at commandIndex. render and handleDrag carry out the effects
 * and scripted walks that some rows start. Rows that finish at once advance commandIndex
 * themselves, so several can run in one playCommands call, while waiting rows leave it for
 * endEffect, handleDrag or their own retry. Every advance except row code 25 is gated by the
 * loaded flag, and most state it changes lives on the shared GameCanvas, its player and its
 * actors.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
	GameCanvas engine = null;
	/**
	 * Chapter of the loaded script; row code 10 also advances it and picks what follows.
	 */
	int chapter = 0;
	/**
	 * Frames drawn by the current timed render effect; zeroed when code 12 starts an effect.
	 */
	private int frameCount = 0;
	/**
	 * True while a render effect started by code 12 runs; render draws nothing when false.
	 */
	boolean active = false;
	Image cgImage = null;

	/**
	 * While false, no command advances commandIndex except code 25.
	 */
	boolean loaded = false;
	int commandIndex = 0;
	boolean busy = false;
	/**
	 * One row per command, four ints each: opcode, then up to three arguments; arguments a row
	 * omits stay 0.
	 */
	int[][] commands = null;
	private boolean dragging = false;
	private int dragTargetX = 0;
	private int dragTargetY = 0;
	boolean transitioning = false;
	int delay = 0;
	boolean speaking = false;
	boolean cgShown = false;
	private SpriteAnimation animation = null;
	/**
	 * Wrapped text cached across frames, shared by text styles 2 and 3 and cleared by endEffect so
	 * the next text effect rewraps.
	 */
	private String[] wrappedLines = null;
	/**
	 * Effect style and its x and y offsets, copied from the code 12 row.
	 */
	private int[] drawArgs = { 0, 0, 0 };
	/**
	 * Cell size in pixels for scripted walks: positions are compared as pos / 16, so x 100 and x
	 * 110 both fall in cell 6.
	 */
	private int gridSize = 16;

	public GameEngine(GameCanvas engine) {
		this.engine = engine;
	}

	/**
	 * Clears input, player combat flags and actor motion, then parses the script; loaded ends true
	 * with commandIndex 0 even when reading throws.
	 */
	public final void loadChapter(int chapterNo) {
		this.chapter = chapterNo;
		GameCanvas.clearKeys();
		engine.introMode = false;
		if (engine.player != null) {
			engine.player.attacking = false;
			engine.player.attackFrame = 0;
			engine.player.comboCount = 0;
			engine.player.hurt = false;
			engine.attackQueued = false;
			engine.jumpQueued = false;
			engine.skillQueued = false;
		}
		// Intro mode is on only for chapter 0; it was cleared above for every other chapter.
		if (this.chapter == 0)
			engine.introMode = true;
		for (int i = 0; i < engine.actorCount; i++) {
			if (engine.actors[i] != null) {
				engine.actors[i].startX = 0;
				engine.actors[i].instant = false;
				engine.actors[i].targetX = 0;
				engine.actors[i].targetY = 0;
				engine.actors[i].moving = false;
				engine.actors[i].tracked = false;
			}
		}

		// Keeps any advance requested during parsing from counting.
		loaded = false;
		commandIndex = 0;

		try {

			StringBuffer stringBuffer = new StringBuffer();
			// After each handled marker or character, bytes becomes a fresh zero byte, so the
			// later checks in the same pass see nothing and the character is used once.
			byte[] bytes = new byte[1];
			boolean isNumeric = false;
			boolean isLimitNumber = false;
			boolean isCommandData = false;
			int dataLength = 0;
			int width = 0;
			int height = 0;
			
			InputStream inputStream = this.getClass().getResourceAsStream(
					"/cartoon/cartoon" + chapterNo + "_data");

			// Each byte is stored shifted by 10
			int len = inputStream.available();
			// Decoded, the data reads <count> then rows opened by ~, split by commas and closed by
			// |; for example <2>~0,5,6|~10,1| gives rows {0,5,6,0} and {10,1,0,0}.
			for (int i = 0; i < len; i++) {
				inputStream.read(bytes);
				bytes[0] -= 10;
				String ch = new String(bytes);
				// > closes the count read since <, sizes commands and switches to row parsing; an
				// unparsable count is printed and dataLength keeps its previous value.
				if (ch.equals(">")) {
					isNumeric = false;
					isLimitNumber = true;
					try {
						dataLength = Integer.parseInt(stringBuffer.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					commands = new int[dataLength][4];
					stringBuffer = new StringBuffer();
					bytes = new byte[1];

				}
				// Between < and >, each character joins the count digits; > clears isNumeric
				// first, so it is never appended.
				if (isNumeric) {
					stringBuffer.append(new String(bytes));
					bytes = new byte[1];
				}

				if (new String(bytes).equals("<")) {
					isNumeric = true;
					stringBuffer = new StringBuffer();
					bytes = new byte[1];
				}

				// Row parsing, reached only after the count has sized commands.
				if (isLimitNumber) {
					ch = new String(bytes);
					// | stores the row's last value at the current column and moves to the next
					// row.
					if (ch.equals("|")) {
						isCommandData = false;
						commands[height][width] = Integer
								.parseInt(stringBuffer.toString());
						stringBuffer = new StringBuffer();

						width = 0;

						// Once dataLength rows are filled, the read stops and any remaining bytes
						// are ignored.
						if (height >= dataLength - 1)
							break;
						height++;

					}

					if (isCommandData) {
						if (ch.equals(",")) {
							// 进入command数组
							commands[height][width++] = Integer
									.parseInt(stringBuffer.toString());
							stringBuffer = new StringBuffer();
						} else {
							stringBuffer.append(new String(bytes));
						}
					}
					// ~ is checked after the data step, so the ~ itself is never appended to a
					// value.
					if (ch.equals("~")) {
						isCommandData = true;
						width = 0;
						stringBuffer = new StringBuffer();
					}

					bytes = new byte[1];
				}
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// 初始化错误
		}
		loaded = true;
		busy = false;
		commandIndex = 0;
	}

	/**
	 * Scans every row but acts only on the one at commandIndex; a row that advances the index lets
	 * the next row run in the same call, so rows coded 4, 5 and 8 in sequence all run at once and
	 * the chain stops at the first row that waits.
	 */
	public final void playCommands() {
		for (int k = 0; k < commands.length; k++) {
			if (commandIndex != k)
				continue;
			switch (commands[k][0]) {
			// Codes 0 and 24 only fire the scene trigger and do not advance the index here.
			case 0:
				engine.scene.trigger(commands[k][1], commands[k][2]);
				break;
			// Starts a scripted walk once; the dragging flag ignores repeat calls, and handleDrag
			// advances the index when the target cell is reached.
			case 2:
				if (!dragging) {
					dragging = true;
					dragTargetX = commands[k][1] / gridSize;
					dragTargetY = commands[k][2] / gridSize;
					engine.player.speedX = engine.player.baseSpeedX;
					engine.player.speedY = engine.player.baseSpeedY;
					GameCanvas.autoPlay = true;
				}
				break;
			// Starts a timed wait once, zeroing the canvas waitTimer; this row does not advance
			// the index itself.
			case 3:
				if (!transitioning) {
					transitioning = true;
					delay = commands[k][1];
					engine.waitTimer = 0;
				}
				break;
			// Zeroes camera and player position and velocity, then moves the camera by the row's
			// arguments and leaves autoplay.
			case 4:
				engine.cameraY = 0;
				engine.cameraX = 0;
				engine.player.posX = 0;
				engine.player.posY = 0;
				engine.player.velocityX = 0;
				engine.player.velocityY = 0;
				engine.moveCamera(commands[k][1], commands[k][2]);
				GameCanvas.autoPlay = false;
				engine.player.facing = 1;
				if (loaded)
					commandIndex++;

				break;
			// Sets the action on every actor whose id matches.
			case 5:
				for (int j = 0; j < engine.actorCount; j++) {
					if (engine.actors[j] != null && engine.actors[j].id == commands[k][1])
						engine.actors[j].setAction(commands[k][2]);
				}
				if (loaded)
					commandIndex++;

				break;
			// -2 means no dialog; in either case this row does not advance the index.
			case 6:
				speaking = false;
				if (commands[k][1] != -2)
					engine.showDialog(GraphicsUtil.loadText("/say/ts.say", commands[k][1]));
				break;
			// Code 7 starts an instant move and code 30 a normal one.
			case 7:
				startActorMotion(commands[k][1], commands[k][2], commands[k][3],
						true);
				break;
			// Argument 1 shows and 0 hides; other values change nothing but the row still
			// advances.
			case 8:
				for (int i = 0; i < engine.actorCount; i++) {
					if (engine.actors[i] != null
							&& engine.actors[i].id == commands[k][1]) {
						if (commands[k][2] == 1)
							engine.actors[i].hidden = false;
						if (commands[k][2] == 0)
							engine.actors[i].hidden = true;
					}
				}
				if (loaded)
					commandIndex++;

				break;
			case 9:
				// 背景向上滚动到最下面
				engine.cameraX = -commands[k][1];
				// The vertical offset is fixed at -48; only argument 1 is read.
				engine.cameraY = -48;
				if (loaded)
					commandIndex++;

				break;
			// Ends the script. Type 0 restarts at row 0, mapping chapter 116 back to 2. Type 1
			// ends the chapter and enters state 4 on the next chapter. Type 3 moves on by chapter
			// number. With loaded cleared, no later advance counts until loadChapter runs again.
			// Setting commandIndex to 0 stops the rest of this scan.
			case 10:
				int type = commands[k][1];
				speaking = false;
				cgImage = null;
				frameCount = 0;
				active = false;
				if (type == 0) {
					loaded = false;

					GameCanvas.autoPlay = false;
					commandIndex = 0;

					if (chapter == 116) {
						chapter = 2;
					}
				} else if (type == 1) {
					engine.endChapter();
					loaded = false;
					GameCanvas.autoPlay = false;
					commandIndex = 0;
					chapter++;
					engine.setState(4);
				} else if (type == 3) {
					loaded = false;
					GameCanvas.autoPlay = false;
					commandIndex = 0;
					if (chapter == 0) {
						chapter++;
						engine.startLevel(0, 3, 19);
						break;
					} else if (chapter == 1) {
						chapter++;
						engine.startLevel(1, 2, 24);
						break;
					} else if (chapter == 2 || chapter == 4 || chapter == 6
							|| chapter == 8) {
						chapter++;
						break;
					} else if (chapter == 3) {
						chapter++;
						engine.startLevel(4, 2, 19);
						break;
					} else if (chapter == 5) {
						chapter++;
						engine.menu = new MenuScreen(engine);
						engine.setState(2);
						break;
					} else if (chapter == 7) {
						chapter++;
						engine.startLevel(13, 133, 19);
						break;
					} else if (chapter == 9) {
						chapter++;
						engine.menu = new MenuScreen(engine);
						engine.setState(2);
						break;
					}
				}
				busy = false;
				break;
			// Places every matching actor at arguments 2 and 3.
			case 11:
				for (int j = 0; j < engine.actorCount; j++) {
					if (engine.actors[j] != null
							&& engine.actors[j].id == commands[k][1]) {
						engine.actors[j].posX = commands[k][2];
						engine.actors[j].posY = commands[k][3];
					}
				}
				if (loaded)
					commandIndex++;

				break;
			// Starts a render effect. Fade styles 10 and 16 begin opaque and count down; 13 begins
			// clear and counts up. The row waits until render calls endEffect.
			case 12:
				int style = commands[k][1];
				if (style == 10 || style == 16) {
					GameCanvas.fadeAlpha = 255;
				}
				if (style == 13) {
					GameCanvas.fadeAlpha = 0;
				}
				active = true;
				frameCount = 0;
				drawArgs[0] = style;
				drawArgs[1] = commands[k][2];
				drawArgs[2] = commands[k][3];
				animation = null;
				break;
			// A row that only advances.
			case 16:
				if (loaded)
					commandIndex++;

				break;
			case 17: {
				advanceCommand();
				engine.introMode = false;
			}
				break;
			// Focuses on marker actor 1 and shows help text; this row does not advance the index.
			case 18: {
				seekToMarker(1);
				speaking = true;
				engine.showDialog(GraphicsUtil.loadText("/say/help.say",
						commands[k][1]));
			}
				break;
			// seekToMarker leaves facing at 2; this row turns it back to 1.
			case 19:
				seekToMarker(commands[k][1]);
				engine.player.facing = 1;
				if (loaded)
					commandIndex++;

				break;
			// Like startActorMotion but marks the actor tracked and never instant; a moving actor
			// is skipped, so the row repeats on later calls until that actor is idle.
			case 20:
				int moveX = commands[k][2];
				int moveY = commands[k][3];
				for (int j = 0; j < engine.actorCount; j++) {
					if (engine.actors[j] != null
							&& engine.actors[j].id == commands[k][1]
							&& !engine.actors[j].moving) {
						engine.actors[j].tracked = true;
						engine.actors[j].startX = engine.actors[j].posX;
						engine.actors[j].instant = false;
						GameCanvas.autoPlay = true;
						engine.actors[j].targetX = moveX;
						engine.actors[j].targetY = moveY;
						engine.actors[j].moving = true;
						if (loaded)
							commandIndex++;

					}
				}

				break;
			// Only chapters 3 and 9 load a picture; others still set cgShown with cgImage
			// unchanged, and the row does not advance.
			case 22:
				if (chapter == 3) {
					GameCanvas.fadeAlpha = 255;
					cgImage = GraphicsUtil.loadImage("/cg/cg4.png");
				}
				if (chapter == 9) {
					GameCanvas.fadeAlpha = 255;
					cgImage = GraphicsUtil.loadImage("/cg/cg5.png");
				}

				cgShown = true;

				break;
			case 23:
				cgShown = false;
				if (loaded) {
					commandIndex++;
					GameCanvas.frameCounter = 0;
				}
				break;
			case 24:
				engine.scene.trigger(commands[k][1], commands[k][2]);
				break;
			// Waits until no actor is moving; unlike other rows, this advances even when loaded is
			// false.
			case 25: {
				boolean isMoving = false;
				for (int i = 0; i < engine.actorCount; i++) {
					if (engine.actors[i] != null && engine.actors[i].moving)
						isMoving = true;
				}
				if (!isMoving) {
					commandIndex++;
				}
				break;
			}
			case 30:
				startActorMotion(commands[k][1], commands[k][2], commands[k][3],
						false);
				break;
			case 33:
				advanceCommand();
				break;
			case 34:
				speaking = true;
				System.out.println("commands[k][1]: " + commands[k][1]);
				System.out.println("str: "
						+ GraphicsUtil.loadText("/say/rw.say", commands[k][1])
								.length());
				engine.showDialog(GraphicsUtil.loadText("/say/rw.say", commands[k][1]));
				break;
			// Unlisted codes such as 1 or 21 do nothing and leave the index, so the script stays
			// on that row.
			default:
				break;
			}
		}

	}

	/**
	 * Zeroes camera and player, then focuses on the last actor whose id matches, or on (0, 0) with
	 * no match.
	 */
	private void seekToMarker(int markerId) {
		int focusX = 0;
		int focusY = 0;
		engine.cameraY = 0;
		engine.cameraX = 0;
		engine.player.posX = 0;
		engine.player.posY = 0;
		engine.player.velocityX = 0;
		engine.player.velocityY = 0;
		for (int i = 0; i < engine.actorCount; i++) {
			if (engine.actors[i] != null
					&& engine.actors[i].id == markerId) {
				focusX = engine.actors[i].posX;
				focusY = engine.actors[i].posY;
			}
		}
		engine.focusCamera(focusX, focusY);
		GameCanvas.autoPlay = false;
		engine.player.facing = 2;
	}

	private void advanceCommand() {
		if (loaded) {
			commandIndex++;
		}
	}

	/**
	 * Draws one step of the effect chosen by the latest code 12 row; a finished style calls
	 * endEffect, which clears active and advances the script.
	 */
	public final void render(Graphics g) {
		if (!active)
			return;

		int style = drawArgs[0];

		GraphicsUtil.resetClip(g);

		switch (style) {
		// The sprite is created on the first frame and dropped when it finishes, so the next
		// effect loads it again.
		case 0:
			if (animation == null)
				animation = new SpriteAnimation("/hand/hands.sprite",
						"/hand/hands.png");
			animation.draw(g, engine.cameraX + drawArgs[1], engine.cameraY
					+ drawArgs[2]);
			animation.update();
			if (animation.finished) {
				endEffect();
				animation = null;
			}
			break;
		case 1:
			if (animation == null)
				animation = new SpriteAnimation("/spr/qusan.sprite",
						"/spr/qusan.png");
			// Flashes white on even canvas frames behind a sprite at fixed x offset 220 and the
			// canvas effectY.
			if (GameCanvas.frameCounter % 2 == 0) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			animation.draw(g, engine.cameraX + 220, engine.cameraY
					+ engine.effectY);
			animation.update();
			if (animation.finished) {
				endEffect();
				animation = null;
			}
			break;
		case 2:
			String info = "丁丁在寻找美美的过程中遇到了漫画中的各种角色，丁丁在净化他们的同时，不但获得了不同的能力，也领悟到了各种人生哲理。最后是否能够阻止恶魔的阴谋救出美美？";
			// Wrapped once and reused each frame until endEffect clears the cache.
			if (wrappedLines == null)
				wrappedLines = GraphicsUtil
						.wrapText(info, GameCanvas.screenWidth - 40);
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// 白色
			g.setColor(255, 255, 255);
			for (int k = 0; k < wrappedLines.length; k++)
				g.drawString(wrappedLines[k], GameCanvas.screenWidth / 2, 20 + k
						* 22, Graphics.TOP | Graphics.HCENTER);
			// Ends on the 41st frame, the first count above 40.
			frameCount++;
			if (frameCount > 40)
				endEffect();

			break;
		case 3:
			String text = "敬请关注《涂鸦英雄》下部";

			if (wrappedLines == null)
				wrappedLines = GraphicsUtil.wrapText(text,
						GameCanvas.screenWidth - 40);
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// 白色
			g.setColor(255, 255, 255);
			for (int k = 0; k < wrappedLines.length; k++)
				g.drawString(wrappedLines[k], GameCanvas.screenWidth / 2, 60 + k
						* 22, Graphics.TOP | Graphics.HCENTER);
			frameCount++;
			// Ends on the 21st frame.
			if (frameCount > 20)
				endEffect();
			break;
		// Styles 4, 9, 14 and 19 end on their first frame.
		case 4:
			endEffect();
			break;
		case 5:
			// Alternates black and white each frame and ends on the 11th.
			if (frameCount % 2 == 0)
				g.setColor(0);
			else
				g.setColor(0xffffff);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			frameCount++;
			if (frameCount > 10)
				endEffect();
			break;
		case 7:
			if (animation == null)
				animation = new SpriteAnimation("/spr/flash.sprite",
						"/spr/flash.png");
			animation.draw(g, engine.cameraX + drawArgs[1], engine.cameraY
					+ drawArgs[2]);
			animation.update();
			if (animation.finished) {
				endEffect();
				animation = null;
			}
			break;
		case 9:
			endEffect();
			break;
		case 10:
			GameCanvas.fillAlpha(g, 0, 0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			// From 255, the alpha falls by 10 per frame and reaches -5 on the 26th frame, ending
			// the effect.
			GameCanvas.fadeAlpha -= 10;
			if (GameCanvas.fadeAlpha <= 0)
				endEffect();
			break;
		case 13:
			GameCanvas.fillAlpha(g, 0, 0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			// From 0, it climbs to 260 on the 26th frame.
			GameCanvas.fadeAlpha += 10;
			if (GameCanvas.fadeAlpha >= 255)
				endEffect();
			break;
		case 14:
			endEffect();
			break;
		case 16: // 白闪
			GameCanvas.fillAlpha(g, 0xffffff, 0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			// Same count as style 10, with white fill.
			GameCanvas.fadeAlpha -= 10;
			if (GameCanvas.fadeAlpha <= 0)
				endEffect();
			break;
		// Styles 17 and 18, and any unlisted style, draw nothing and never end themselves, so
		// active stays true.
		case 17:
			break;
		case 18:
			break;
		case 19:
			endEffect();
			break;
		}
	}

	/**
	 * frameCount is zeroed only when loaded, though code 12 zeroes it again for the next effect.
	 */
	private void endEffect() {
		active = false;
		wrappedLines = null;
		if (loaded) {
			commandIndex++;
			frameCount = 0;
		}
	}

	/**
	 * Starts a move for each idle actor with this id and advances once per such actor; if none is
	 * idle, the row repeats on later calls.
	 */
	private void startActorMotion(int actorId, int x, int y, boolean instant) {
		for (int i = 0; i < engine.actorCount; i++) {
			if (engine.actors[i] != null && engine.actors[i].id == actorId
					&& !engine.actors[i].moving) {
				engine.actors[i].tracked = false;
				engine.actors[i].startX = engine.actors[i].posX;
				engine.actors[i].instant = instant;
				GameCanvas.autoPlay = true;
				engine.actors[i].targetX = x;
				engine.actors[i].targetY = y;
				engine.actors[i].moving = true;
				if (loaded) {
					commandIndex++;
				}
			}
		}
	}

	/**
	 * Steers the player one axis at a time, horizontal first. Up or down is pressed only once the
	 * cell columns match. When both axes match, keys are released, speed is restored and the
	 * script advances. For a target x of 100 (cell 6), a player at x 80 (cell 5) gets keyRight.
	 */
	public final void handleDrag() {
		if (dragging) {
			if (dragTargetX > engine.player.posX / gridSize) {// player在左边
				GameCanvas.keyRight = true;
			} else if (dragTargetX < engine.player.posX / gridSize) {// player在右边
				GameCanvas.keyLeft = true;
			} else {// 原地不动
				GameCanvas.keyRight = false;
				GameCanvas.keyLeft = false;
				if (dragTargetY > engine.player.posY / gridSize) {// player在上面
					GameCanvas.keyDown = true;
				} else if (dragTargetY < engine.player.posY / gridSize) {// player在下面
					GameCanvas.keyUp = true;
				} else {// 原地不动
					GameCanvas.clearKeys();
					dragging = false;
					dragTargetX = 0;
					dragTargetY = 0;
					engine.player.speedX = engine.player.baseSpeedX;
					engine.player.speedY = engine.player.baseSpeedY;
					if (loaded) {
						commandIndex++;
					}

				}
			}
		}
	}

}
