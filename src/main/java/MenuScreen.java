/*
 * Runs the game's main menu: update() reads the static key flags on GameCanvas each frame, moves
 * the selection and switches between the main list, help, about and music sub-screens, and
 * paint(g) draws whatever those same fields select. The two methods share selectedItem, state,
 * exitState and the wrapped text pages, so paint only reflects what update last set. Choices hand
 * control back to the canvas through setState, loadGame, saveOptions or the midlet. images and
 * exitImage are not assigned here and must be filled before paint runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//菜单画面
public final class MenuScreen {
	//游戏画布
	GameCanvas canvas = null;

	//一页显示的行数
	private int linesPerPage = GameCanvas.screenHeight / 22 - 3;

	//判断是否还有多页
	private boolean helpHasMorePages = false;
	/**
	 * True when the wrapped text needs more than one page; it enables left-soft-key paging and the
	 * "翻页" label.
	 */
	private boolean aboutHasMorePages = false;

	//当前显示的页数
	private int aboutPage = 0;
	/**
	 * Zero-based page index, which wraps back to 0 after the last page.
	 */
	private int helpPage = 0;

	//文本
	private String[] helpLines = null;
	/**
	 * Null until the item is first chosen, which is why paint checks for null.
	 */
	private String[] aboutLines = null;

	//菜单图片
	Image[] images = null;
	//退出时的图片
	Image exitImage = null;

	//选择项位置
	private int selectedItem = 0;
	/**
	 * exitState is painted after every sub-screen, so an exit prompt covers whatever state shows.
	 */
	private int state = 0;
	//状态解释：
	//0:主菜单
	//1:帮助
	//2:关于
	//3:游戏设置

	int extraCounter = 0;

	//退出状态解释：
	//0:未退出
	//1:确认退出提示
	//2:退出画面
	int exitState = 0;

	//构造器
	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
		state = 0;
		extraCounter = 0;
		exitState = 0;
	}


	//菜单画面的逻辑更新
	public final void update() {
		// Runs every frame, whatever the sub-screen, before any key is handled.
		canvas.updateMusic(0);
		switch (state) {
			case 0:
				//按右软键
				if (GameCanvas.rightSoftKey) {
					GameCanvas.clearKeys();
					
					//在退出画面再按一次则退出程序
					if (exitState == 2) {		
						try {
							canvas.midlet.destroyApp(false);
						} catch (Exception e) {
						}
					}
					// The check for 2 comes first so that one press only moves 1 to 2; in the
					// other order the same press would also quit.
					if (exitState == 1) {
						exitState = 2;
					}
				}
				
				//左右键切换选择项
				if (exitState == 0 && GameCanvas.keyLeft) {
					GameCanvas.clearKeys();
					// Selection is frozen while an exit screen is up; stepping below 0 wraps to
					// the last item (index 6).
					selectedItem--;
					if (selectedItem < 0)
						selectedItem = MenuText.mainMenuItems.length - 1;
				}
				if (exitState == 0 && GameCanvas.keyRight) {
					GameCanvas.clearKeys();
					selectedItem++;
					if (selectedItem > MenuText.mainMenuItems.length - 1)
						selectedItem = 0;
				}
				//确认选择
				if (GameCanvas.fireKey || GameCanvas.leftSoftKey) {
					GameCanvas.clearKeys();
					// While exitState is non-zero, selectedItem can only be 6, because exitState
					// leaves 0 only through case 6 and left/right are then ignored.
					switch (selectedItem) {
						case 0:
							//开始游戏
							canvas.setState(6);

							break;
						case 1:
							//继续游戏/游戏存档
							if (canvas.hasSave) {
								// With no save this item does nothing, and paint relabels it
								// "没有存档".
								canvas.newGame = false;
								canvas.loadedGame = true;
								canvas.loadGame();
								// After loading, these four levels also reset stageEvent to its
								// initial value.
								if (canvas.level == 3 || canvas.level == 7 || canvas.level == 12
										|| canvas.level == 18) {
									canvas.stageEvent.reset(canvas.stageEvent.initialValue);
								}
								// Both timers are set before setState(4) so the next state starts
								// with them.
								canvas.transitionTimer = 10;
								canvas.fadeTimer = 10;
								canvas.setState(4);
							}
							break;
						case 2:
							state = 1;
							//帮助信息
							helpHasMorePages = false;
							helpPage = 0;
							// Text is re-wrapped on every entry, to the screen width minus 48 px.
							helpLines = GraphicsUtil
									.wrapText(
											"按4或6键左右移动，按2键跳跃，按1或3键左右斜跳，在高台处连续按8键，人物可以穿越脚下台阶快速下落。\n按5键发动攻击，可以连续打出3段攻击。暴气后可以打出5段攻击。按7键，人物进行暴气。\n当主角拥有某些人品美德时，可以使用特殊动作，可以帮助解决特殊障碍，具体说明在“人品”中查看。\n漫画家可以通过手来帮助玩家化解危机。按*,#键，左右选择可使用的道具。按0键释放当前选中的道具。注意有次数限制。",
											GameCanvas.screenWidth - 48);

							//校验是否有多页
							if ((helpLines.length - 1) / linesPerPage > 0)
								helpHasMorePages = true;
							else
								helpHasMorePages = false;

							break;
						case 3:
							state = 2;
							//关于信息
							aboutHasMorePages = false;
							aboutLines = GraphicsUtil
									.wrapText(
											"产品名称：动漫英雄-黑暗拯救\n开发商：示例游戏工作室\n电话:\n55501234-100\n邮箱:\nsupport@studio.example",
											GameCanvas.screenWidth - 48);

							//校验是否有多页
							if ((aboutLines.length - 1) / linesPerPage > 0) {
								aboutHasMorePages = true;
								// The page is reset in both branches, so about always reopens on
								// page 0.
								aboutPage = 0;
							} else {
								aboutHasMorePages = false;
								aboutPage = 0;
							}

							break;
						case 4:
							//游戏设置
							state = 3;
							break;
						case 5:
							//更多游戏
							try {
								// Opens the request and then ends the app; any exception is
								// swallowed and the menu stays.
								canvas.midlet.platformRequest("http://wap.games.example/?from=game");
								canvas.midlet.destroyApp(false);
							} catch (Exception e) {
							}
							break;
						// Exit trace: fire on item 6 sets 1; left soft ("否") sets it back to 0,
						// and right soft sets 2; then left soft ("确定") takes the branch below, and
						// right soft ("退出") calls destroyApp directly.
						case 6:
							//退出游戏
							if (exitState == 0)
								exitState = 1;
							else if (exitState == 1)
								exitState = 0;
							else if (exitState == 2) {
								try {
									//音乐开着时先停止播放
									if (canvas.musicOn) {
										GameCanvas.musicPlayer.stop();
										GameCanvas.musicPlayer.deallocate();
										GameCanvas.musicPlayer.close();
									}

									canvas.midlet.platformRequest("http://wap.games.example/?from=game");
									canvas.midlet.destroyApp(false);
								} catch (Exception e) {
								}
							}
					}

				}
				break;
			case 1:
				if (helpHasMorePages && GameCanvas.leftSoftKey) {
					GameCanvas.clearKeys();
					// The last page index is (length - 1) / linesPerPage: 25 lines at 11 per page
					// gives pages 0, 1, 2, then back to 0.
					if (++helpPage > (helpLines.length - 1) / linesPerPage) {
						helpPage = 0;
					}
				}
				if (GameCanvas.rightSoftKey) {
					GameCanvas.clearKeys();
					// Returns to the main list; the help text is rebuilt the next time help is
					// chosen.
					state = 0;
				}
				break;
			case 2:
				if (aboutHasMorePages && GameCanvas.leftSoftKey) {
					GameCanvas.clearKeys();
					if (++aboutPage > (aboutLines.length - 1) / linesPerPage) {
						aboutPage = 0;
					}
				}
				if (GameCanvas.rightSoftKey) {
					GameCanvas.clearKeys();
					state = 0;
				}
				break;
			case 3:
				//游戏设置
				if (GameCanvas.rightSoftKey) {
					GameCanvas.clearKeys();
					state = 0;
				}
				if (GameCanvas.leftSoftKey || GameCanvas.fireKey) {
					GameCanvas.clearKeys();
					// This flips the flag and saves it, and does not touch the player here.
					if (canvas.musicOn) {
						canvas.musicOn = false;
					} else {
						canvas.musicOn = true;
					}
					// The new setting is saved right after each toggle.
					canvas.saveOptions(1);
				}
				break;
		}
	}

	//菜单的绘制
	public final void paint(Graphics g) {
		//画背景
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Menu background, drawn centred over the black fill.
		g.drawImage(images[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
				Graphics.HCENTER | Graphics.VCENTER);
		int bottomY = GameCanvas.screenHeight - 60;
		//画选择条
		g.drawImage(images[3], GameCanvas.screenWidth >> 1, bottomY, Graphics.HCENTER
				| Graphics.VCENTER);
		//在选择条两侧画images[2]的左右两半
		GameCanvas.drawRegion(g, images[2], (GameCanvas.screenWidth - images[3]
				.getWidth()) / 2 - 13, bottomY - 7 - 15, 13,
				11, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Each pair draws images[2] with the 0 argument just left of the bar and with 13 just
		// right of it; the second pair sits 3 px further out. With a 240 px screen and a 100 px
		// bar, x is 57 and 170, then 54 and 173.
		GameCanvas.drawRegion(g, images[2], (GameCanvas.screenWidth + images[3]
				.getWidth()) / 2, bottomY - 7 - 15, 13,
				11, 13, 0, Graphics.TOP | Graphics.LEFT);
		GameCanvas.drawRegion(g, images[2], (GameCanvas.screenWidth - images[3]
				.getWidth()) / 2 - 13 - 3, bottomY - 7 - 15, 13,
				11, 0, 0, Graphics.TOP | Graphics.LEFT);
		GameCanvas.drawRegion(g, images[2], (GameCanvas.screenWidth + images[3]
				.getWidth()) / 2 + 3, bottomY - 7 - 15, 13,
				11, 13, 0, Graphics.TOP | Graphics.LEFT);

		// Drawn after the bar and before the item text, so the text sits above it.
		GraphicsUtil.drawOverlay(g);

		if (!canvas.hasSave) {
			// Writes into the shared static array on every paint, so the label for item 1 always
			// follows hasSave.
			MenuText.mainMenuItems[1] = "没有存档";
		} else
			MenuText.mainMenuItems[1] = "继续游戏";

		//画当前选择项
		g.setColor(0x000000);
		// Only the selected item is shown, 88 px above the bottom edge.
		g.drawString(MenuText.mainMenuItems[selectedItem], GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight - 68 - 20, Graphics.TOP | Graphics.HCENTER);

		if (selectedItem == 5) {
			// Item 5 is drawn a second time in red at the same spot.
			g.setColor(0xff0000);
			g.drawString(MenuText.mainMenuItems[selectedItem], GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight - 68 - 20, Graphics.TOP | Graphics.HCENTER);
		}
		//画帮助信息
		if (state == 1) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0xffffff);
			g.drawString("帮助", GameCanvas.screenWidth >> 1, 10, Graphics.TOP
					| Graphics.HCENTER);
			if (helpLines != null) {
				if (helpPage < helpLines.length / linesPerPage) {
					for (int i = helpPage * linesPerPage; i < helpPage
							* linesPerPage + linesPerPage; i++)
						g.drawString(helpLines[i],
								16,
								32
										+ (i - helpPage * linesPerPage)
										* 22,
								0);
				} else {
					for (int i = helpPage * linesPerPage; i < helpPage
							* linesPerPage + helpLines.length % linesPerPage; i++)
						g.drawString(helpLines[i],
								16,
								32
										+ (i - helpPage * linesPerPage)
										* 22,
								0);
				}
			}
			//画翻页

			if (helpHasMorePages) {
				g.setColor(0xffffff);
				// Shown only when paging is enabled, matching the left-soft-key handler.
				g.drawString("翻页", 0, GameCanvas.screenHeight - 22, 0);
			}
			//画返回
			g.setColor(0xffffff);
			g.drawString("返回", GameCanvas.screenWidth,
					GameCanvas.screenHeight - 22, Graphics.TOP | Graphics.RIGHT);

		}
		//关于
		if (state == 2) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0xffffff);
			g.drawString("关于", GameCanvas.screenWidth >> 1, 10, Graphics.TOP
					| Graphics.HCENTER);
			if (aboutLines != null) {
				// Works like the help pages, but each loop tests the page condition inside, so
				// only one of the two loops draws.
				for (int i = aboutPage * linesPerPage; i < aboutPage
						* linesPerPage + linesPerPage; i++) {
					if (aboutPage < aboutLines.length / linesPerPage)
						g.drawString(aboutLines[i], 16,
								32 + (i - aboutPage * linesPerPage)
										* 22,
								0);
				}
				for (int i = aboutPage * linesPerPage; i < aboutPage
						* linesPerPage + aboutLines.length % linesPerPage; i++) {
					if (aboutPage >= aboutLines.length / linesPerPage)
						g.drawString(aboutLines[i], 16,
								32 + (i - aboutPage * linesPerPage)
										* 22,
								0);
				}
			}
			//画翻页

			if (aboutHasMorePages) {
				g.setColor(0xffffff);
				g.drawString("翻页", 0, GameCanvas.screenHeight - 22, 0);
			}
			//画返回
			g.setColor(0xffffff);
			g.drawString("返回", GameCanvas.screenWidth,
					GameCanvas.screenHeight - 22, Graphics.TOP
							| Graphics.RIGHT);

		}
		//音乐设置
		if (state == 3) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0xffffff);
			if (canvas.musicOn) {
				g.drawString("游戏音乐：开", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 11,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString("游戏音乐：关", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 11,
						Graphics.TOP | Graphics.HCENTER);
			}

			g.setColor(0xffffff);
			g.drawString("返回", GameCanvas.screenWidth,
					GameCanvas.screenHeight - 22, Graphics.TOP
							| Graphics.RIGHT);
			if (canvas.musicOn) {
				// The left label names what the left soft key will do next.
				g.drawString("关闭", 0, GameCanvas.screenHeight - 22, 0);
			} else {
				g.drawString("打开", 0, GameCanvas.screenHeight - 22, 0);
			}

		}
		//退出选择 0 1
		if (exitState > 0) {
			//绘制确认退出
			//绘制退出画面
			int exitPage = exitState - 1;

			// Covers any sub-screen, since it is drawn last; exitPage is exitState - 1.
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (exitPage == 0) {
				g.setColor(0xffffff);
				g.drawString("确定退出", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 11,
						Graphics.TOP | Graphics.HCENTER);

				g.setColor(0xff0000);
				// "否" on the left matches the left-soft-key cancel, and "是" on the right matches
				// the right-soft-key step to 2.
				g.drawString("否", 0, GameCanvas.screenHeight - 22, 0);
				g.setColor(0x00ff00);
				g.drawString("是", GameCanvas.screenWidth - 20,
						GameCanvas.screenHeight - 22, 0);
			}
			if (exitPage == 1) {
				// Centred vertically by pulling its top up by half of its height.
				g.drawImage(exitImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2
						- exitImage.getHeight() / 2, Graphics.TOP
						| Graphics.HCENTER);

				g.setColor(0x00ff00);
				g.drawString("确定", 0, GameCanvas.screenHeight - 22, 0);
				g.setColor(0xff0000);
				g.drawString("退出", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 22, 0);
			}

		}
	}
}
