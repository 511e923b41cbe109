/*
 * Runs a menu in one of two modes chosen by the caller: a shop list where items are bought with
 * the canvas's money, or a four-tab screen showing the player character's stats, abilities, owned
 * items and an options page with help and music settings. The same mode value must be passed to
 * the constructor, handleInput and render, because the constructor only loads the images that mode
 * draws. handleInput reads the static key flags on GameCanvas, clears each one it uses, and moves
 * the shared state, tab, cursor, scrollOffset and optionIndex fields. render draws from those
 * fields each frame and also advances the description scroll and ends the no-money notice. Most
 * graphics are cells cut from sprite sheets with a clip rectangle and an offset draw, and the clip
 * is reset afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves one mode; the images of the other mode stay null, so switching modes needs a
 * new instance.
 */
public final class ShopMenuScreen {

    private GameCanvas canvas;

    /**
     * Shared sheet loaded in every mode from /ui/mu0.png to /ui/mu8.png; render uses index 1 as
     * the badge and price-box background, 2 as the soft-key label sheet, 3 as the glyph image for
     * numbers, 4 as the pointer, 6 as the scroll-arrow sheet, 7 as a small prefix icon and 8 as a
     * row background.
     */
    private Image[] uiImages;
    /**
     * Loaded only in shop mode: index 0 supplies the two 14-pixel header strips and index 2 the
     * item-name label sheet.
     */
    private Image[] shopImages;
    /**
     * This and the next four arrays are loaded only in tabs mode and stay null in shop mode.
     */
    private Image[] normalImages;
    private Image[] roleImages;
    private Image[] itemImages;
    private Image[] summonImages;
    private Image[] archiveImages;

    /**
     * Wrapped lines of the description now shown, rebuilt by GraphicsUtil.wrapText whenever the
     * selection changes; null means nothing to show, and the draw loops that do not check for null
     * need it set before their view is entered.
     */
    private String[] descLines;

    /**
     * Wrapped into descLines when the first tab is opened.
     */
    private String artistDesc = "画家笔下的主人公，一名身手不凡，内心纯洁善良的少年。这次被画家画到这另外一本漫画中去搞破坏。";

    /**
     * Indexed by the ability cursor on the second tab, so canvas.unlocked must not be longer than
     * these six entries.
     */
    private String[] skillDescs = {
            "只有诚信才会赢得信赖。提供能力“冲刺”。双击左、右方向键或数字4、数字6键发动“冲刺”。使用“冲刺”技能，可以快速躲避敌人的攻击。",
            "为人谦逊可以得到别人的尊重。提供能力“滑铲”。站立时双击下方向键或数字8键发动“滑铲”。使用“滑铲”技能，可以通过一些较低的通道。",
            "冷静才可把握机遇。提供能力“暴气”。按数字7键发动“暴气”。使用“暴气”技能，主角攻击威力及攻击方式都会增加。",
            "树立信仰，摆脱堕落。提供能力“下劈”。在空中按下方向键或数字8键发动“下劈”。使用“下劈”技能，主角可以快速攻击脚下的敌物，并且震开敌物。",
            "站在顶峰的永远是勤奋的人。提供能力“二段跳”。在空中按上方向键或数字2键发动“二段跳”。使用“二段跳”技能，主角可以在空中连续跳跃，达到更高的地点。",
            "宽容能够拯救一切。提供能力“生命上限提高”。主角的生命力上限提高100%。"
    };

    /**
     * Indexed by item id, both from shopItemIds in the shop and from canvas.items[...].id on the
     * items tab, so every id used must be below 7.
     */
    private String[] shopDescs = {
            "随机攻击一个画中的敌物，造成大量伤害。",
            "在地面制造一个陷阱，通过的小怪会被陷阱吞噬。",
            "用图钉将敌物钉在画面中，使其不可移动。",
            "横向斩击一条直线上的所有敌物。",
            "可以控制敌方小怪的神奇画笔。（boss无效）",
            "制造电流攻击，全屏幕内的敌物均造成伤害。",
            "骑上自行车撞击敌物。"
    };

    /**
     * Help topics paged with optionIndex in the help submenu; wrapped at width 150, wider than the
     * 120 used for the clipped description boxes, since the detail view draws from startX+20 with
     * no clip.
     */
    private String[] helpDescs = {
            "按4、6键左右移动，按2键跳跃，按1、3键左右斜跳，在高台处连续按8键，人物可以穿越脚下台阶快速下落。",
            "按5键发动攻击，可以连续打出3段攻击。暴气后可以打出5段攻击。按7键，人物进行暴气。",
            "当主角拥有某些人品美德时，可以使用特殊动作，可以帮助解决特殊障碍，具体说明在“人品”中查看。",
            "漫画家可以通过手来帮助玩家化解危机。按*,#键，左右选择可使用的道具。按0键释放当前选中的道具。注意有次数限制。"
    };

    /**
     * Mode values for the constructor, handleInput and render; any other value loads only
     * uiImages, makes handleInput do nothing and leaves render drawing just the empty panel.
     */
    static int PAGE_SHOP = 0;
    static int PAGE_TABS = 1;

    /**
     * Values of state besides 0, which is the browsing view (the shop list or the tab picker). In
     * the shop, STATE_CONFIRM is the purchase prompt; in tabs mode it is reused as the opened-tab
     * view, STATE_SUBMENU as an options page and STATE_DETAIL as a single help page.
     */
    private static int STATE_CONFIRM = 2;
    private static int STATE_SUBMENU = 3;
    private static int STATE_DETAIL = 4;
    private static int STATE_NO_MONEY = 5;

    private int state = 0;
    /**
     * Selected tab 0 to 3 in tabs mode; left and right wrap around.
     */
    private int tab = 0;
    /**
     * Selected row: shop row, ability index, owned item index or options row depending on the
     * view; reset to 0 when a tab is opened.
     */
    private int cursor = 0;
    /**
     * First visible row of a three-row list window; the list shows rows scrollOffset to
     * scrollOffset+2.
     */
    private int scrollOffset = 0;
    /**
     * Choice inside an options submenu: help topic 0 to 3, or music on (0) and off (1).
     */
    private int optionIndex = 0;
    private int textScroll = -30;

    /**
     * Parallel to shopPrices: shop row i sells item id shopItemIds[i] for shopPrices[i]; the id
     * also picks the text in shopDescs and the label frame drawn for the row. Example: row 1 sells
     * id 2 for 300 and shows shopDescs[2].
     */
    private int[] shopItemIds = { 0, 2, 3, 5, 6 };
    private int[] shopPrices = { 200, 300, 350, 400, 450 };

    /**
     * Loads the images for the given mode; state, cursor and scroll already start at 0, so the
     * shop branch mainly prepares the first row's description (row 0 has id 0, hence
     * shopDescs[0]).
     */
    public ShopMenuScreen(GameCanvas canvas, int mode) {
        this.canvas = canvas;

        uiImages = new Image[9];

        for (int i = 0; i < uiImages.length; i++) {
            uiImages[i] = GraphicsUtil.loadImage(PATHS_MU + i + PNG);
        }

        if (mode == PAGE_SHOP) {
            descLines = GraphicsUtil.wrapText(shopDescs[0], 120);
            state = 0;
            cursor = 0;
            scrollOffset = 0;

            shopImages = new Image[4];
            shopImages[0] = GraphicsUtil.loadImage("/ui/shop0.png");
            shopImages[1] = GraphicsUtil.loadImage("/ui/renwu2.png");
            shopImages[2] = GraphicsUtil.loadImage("/ui/zhaohuan0.png");
            shopImages[3] = GraphicsUtil.loadImage("/ui/shop1.png");
        }

        if (mode == PAGE_TABS) {
            normalImages = new Image[2];
            for (int i = 0; i < normalImages.length; i++) {
                normalImages[i] = GraphicsUtil.loadImage("/ui/normal" + i + PNG);
            }

            roleImages = new Image[4];
            for (int i = 0; i < roleImages.length; i++) {
                roleImages[i] = GraphicsUtil.loadImage("/ui/renwu" + i + PNG);
            }

            itemImages = new Image[1];
            for (int i = 0; i < itemImages.length; i++) {
                itemImages[i] = GraphicsUtil.loadImage("/ui/renpin" + i + PNG);
            }

            summonImages = new Image[1];
            for (int i = 0; i < summonImages.length; i++) {
                summonImages[i] = GraphicsUtil.loadImage("/ui/zhaohuan" + i + PNG);
            }

            archiveImages = new Image[5];
            for (int i = 0; i < archiveImages.length; i++) {
                archiveImages[i] = GraphicsUtil.loadImage("/ui/dangan" + i + PNG);
            }

            tab = 0;
        }
    }

    /**
     * Processes one frame of input for the given mode. Checks run in order, so a state change made
     * early is seen by later checks in the same call; for example, select in the shop list sets
     * STATE_CONFIRM, which stops the list-movement checks below from running.
     */
    public final void handleInput(int mode) {
        if (mode == PAGE_SHOP) {
            if (GameCanvas.rightSoftKey) {
                GameCanvas.clearKeys();
                // From the list, back leaves the screen through canvas.setState(11).
                if (state == 0) {
                    canvas.setState(11);
                }

                // Back leaves the purchase prompt without buying.
                if (state == STATE_CONFIRM) {
                    state = 0;
                }
            }

            if (GameCanvas.leftSoftKey || GameCanvas.fireKey) {
                GameCanvas.clearKeys();
                if (state == STATE_CONFIRM) {
                    // Buying deducts the row's price, adds shopItemIds[cursor] to the canvas and
                    // returns to the list. Example: 320 money on row 1 leaves 20 and adds id 2;
                    // with 250 money the prompt changes to the no-money notice instead.
                    if (canvas.money >= shopPrices[cursor]) {
                        canvas.money -= shopPrices[cursor];
                        canvas.addItem(shopItemIds[cursor]);
                        state = 0;
                        return;
                    } else {
                        // Restarting noMoneyTimer lets render switch back to the prompt once it
                        // exceeds 20; while in this state no branch here reacts to keys.
                        state = STATE_NO_MONEY;
                        GameCanvas.noMoneyTimer = 0;
                        return;
                    }
                } else if (state == 0) {
                    state = STATE_CONFIRM;
                }
            }

            // Moving right past the third row scrolls the window, and wrapping resets both. Trace
            // with 5 rows: cursor 2 to 3 sets scrollOffset 1, 3 to 4 sets 2, and 4 to 5 pushes
            // scrollOffset to 3, over the limit of 2, so it returns to 0 and cursor wraps to 0.
            if (state == 0 && GameCanvas.keyRight) {
                GameCanvas.clearKeys();
                cursor++;

                if (cursor > 2) {
                    scrollOffset++;
                }

                if (scrollOffset > shopItemIds.length - 1 - 2) {
                    scrollOffset = 0;
                }

                if (cursor > shopItemIds.length - 1) {
                    cursor = 0;
                }

                descLines = GraphicsUtil.wrapText(shopDescs[shopItemIds[cursor]], 120);
                textScroll = -30;
            }

            // Moving left pulls the window up whenever it is scrolled, and wrapping from row 0
            // jumps to the last row with the window at its bottom (cursor 4, scrollOffset 2).
            if (state == 0 && GameCanvas.keyLeft) {
                GameCanvas.clearKeys();
                cursor--;

                if (scrollOffset > 0) {
                    scrollOffset--;
                }

                if (cursor < 0) {
                    cursor = shopItemIds.length - 1;
                    scrollOffset = shopItemIds.length - 1 - 2;
                }

                descLines = GraphicsUtil.wrapText(shopDescs[shopItemIds[cursor]], 120);
                textScroll = -30;
            }
        }

        if (mode == PAGE_TABS) {
            // Tab picker: select opens the current tab as STATE_CONFIRM with a fresh cursor and
            // window and loads the first text that tab shows; tab 3 has no description, and tab 2
            // keeps the old lines when canvas.items is null.
            if (state == 0) {
                if (GameCanvas.rightSoftKey) {
                    GameCanvas.clearKeys();
                    canvas.setState(11);
                }

                if (GameCanvas.leftSoftKey || GameCanvas.fireKey) {
                    GameCanvas.clearKeys();
                    state = STATE_CONFIRM;
                    cursor = 0;
                    scrollOffset = 0;

                    if (tab == 0) {
                        descLines = GraphicsUtil.wrapText(artistDesc, 120);
                    }
                    if (tab == 1) {
                        descLines = GraphicsUtil.wrapText(skillDescs[0], 120);
                    }
                    if (tab == 2 && canvas.items != null) {
                        // Needs at least one owned item, since the first item's id picks the text.
                        descLines = GraphicsUtil.wrapText(shopDescs[canvas.items[0].id], 120);
                    }
                }

                // Left and right cycle the four tabs and restart the text scroll.
                if (GameCanvas.keyRight) {
                    GameCanvas.clearKeys();
                    tab++;
                    if (tab > 3) {
                        tab = 0;
                    }
                    textScroll = -30;
                }

                if (GameCanvas.keyLeft) {
                    GameCanvas.clearKeys();
                    tab--;
                    if (tab < 0) {
                        tab = 3;
                    }
                    textScroll = -30;
                }
            }

            // Back from a help page returns to the help topic list. descLines is cleared because
            // the render for the submenu does not use it.
            if (state == STATE_DETAIL && GameCanvas.rightSoftKey) {
                GameCanvas.clearKeys();
                descLines = null;
                state = STATE_SUBMENU;
            }

            // Options submenu, entered from tab 3 with cursor 1 (help topics) or cursor 2 (music);
            // back returns to the options list in STATE_CONFIRM.
            if (state == STATE_SUBMENU) {
                if (GameCanvas.rightSoftKey) {
                    GameCanvas.clearKeys();
                    descLines = null;
                    state = STATE_CONFIRM;
                }

                if (GameCanvas.leftSoftKey || GameCanvas.fireKey) {
                    GameCanvas.clearKeys();

                    // The help row opens the chosen topic as STATE_DETAIL.
                    if (cursor == 1) {
                        state = STATE_DETAIL;
                        descLines = GraphicsUtil.wrapText(helpDescs[optionIndex], 150);
                        textScroll = -30;
                    }

                    // Submenu cursor 2 is the on/off choice. Row 0 turns the music on and row 1
                    // turns it off. The choice is saved, then the screen goes back to the option
                    // list.
                    if (cursor == 2) {
                        if (optionIndex == 0) {
                            canvas.musicOn = true;
                        }
                        if (optionIndex == 1) {
                            canvas.musicOn = false;
                        }

                        canvas.saveOptions(1);
                        descLines = null;
                        state = STATE_CONFIRM;
                    }
                }

                // Help topics page sideways and wrap over the four entries of helpDescs.
                if (cursor == 1) {
                    if (GameCanvas.keyRight) {
                        GameCanvas.clearKeys();
                        optionIndex++;
                        if (optionIndex > helpDescs.length - 1) {
                            optionIndex = 0;
                        }
                    }

                    if (GameCanvas.keyLeft) {
                        GameCanvas.clearKeys();
                        optionIndex--;
                        if (optionIndex < 0) {
                            optionIndex = helpDescs.length - 1;
                        }
                    }
                }

                // The music choice has two rows, so up and down just toggle optionIndex between 0
                // and 1.
                if (cursor == 2) {
                    if (GameCanvas.keyUp) {
                        GameCanvas.clearKeys();
                        optionIndex--;
                        if (optionIndex < 0) {
                            optionIndex = 1;
                        }
                    }

                    if (GameCanvas.keyDown) {
                        GameCanvas.clearKeys();
                        optionIndex++;
                        if (optionIndex > 1) {
                            optionIndex = 0;
                        }
                    }
                }
            }

            // Opened-tab view. Back returns to the tab picker and drops the description; select
            // only acts on tab 3, the options list.
            if (state == STATE_CONFIRM) {
                if (GameCanvas.rightSoftKey) {
                    GameCanvas.clearKeys();
                    state = 0;
                    descLines = null;
                }

                if (GameCanvas.leftSoftKey || GameCanvas.fireKey) {
                    GameCanvas.clearKeys();

                    if (tab == 3) {
                        // Options rows: 0 calls canvas.setState(11), as back does from the picker;
                        // 1 and 2 open their submenu at its first choice; 3 clears the screen,
                        // puts a new MenuScreen on the canvas and switches to state 2.
                        if (cursor == 0) {
                            canvas.setState(11);
                        }
                        if (cursor == 1) {
                            state = STATE_SUBMENU;
                            optionIndex = 0;
                        }
                        if (cursor == 2) {
                            state = STATE_SUBMENU;
                            optionIndex = 0;
                        }
                        if (cursor == 3) {
                            canvas.clearScreen();
                            canvas.menu = new MenuScreen(canvas);
                            canvas.setState(2);
                        }
                    }
                }

                // In the ability grid as render draws it, index i sits in column i % 2 and row i /
                // 2, so right and left step by 2 (same column, next or previous row) and up and
                // down step by 1. Example with 6 entries: cursor 4 plus 2 gives 6, past 5, so it
                // wraps to 0; cursor 1 minus 2 gives -1, so it wraps to 5.
                if (tab == 1) {
                    if (GameCanvas.keyRight) {
                        GameCanvas.clearKeys();
                        cursor = cursor + 2;
                        if (cursor > canvas.unlocked.length - 1) {
                            cursor = 0;
                        }
                        descLines = GraphicsUtil.wrapText(skillDescs[cursor], 120);
                        textScroll = -30;
                    }

                    if (GameCanvas.keyLeft) {
                        GameCanvas.clearKeys();
                        cursor = cursor - 2;
                        if (cursor < 0) {
                            cursor = canvas.unlocked.length - 1;
                        }
                        descLines = GraphicsUtil.wrapText(skillDescs[cursor], 120);
                        textScroll = -30;
                    }

                    if (GameCanvas.keyUp) {
                        GameCanvas.clearKeys();
                        cursor--;
                        if (cursor < 0) {
                            cursor = canvas.unlocked.length - 1;
                        }
                        descLines = GraphicsUtil.wrapText(skillDescs[cursor], 120);
                        textScroll = -30;
                    }

                    if (GameCanvas.keyDown) {
                        GameCanvas.clearKeys();
                        cursor++;
                        if (cursor > canvas.unlocked.length - 1) {
                            cursor = 0;
                        }
                        descLines = GraphicsUtil.wrapText(skillDescs[cursor], 120);
                        textScroll = -30;
                    }
                }

                // Owned-item list with the same three-row window logic as the shop, sized by
                // canvas.items. With 3 or fewer items the limit length-3 is 0 or below, so any
                // scroll is reset to 0 on the same key press.
                if (tab == 2 && canvas.items != null) {
                    if (GameCanvas.keyRight) {
                        GameCanvas.clearKeys();
                        cursor++;
                        if (cursor > 2) {
                            scrollOffset++;
                        }
                        if (scrollOffset > canvas.items.length - 1 - 2) {
                            scrollOffset = 0;
                        }
                        if (cursor > canvas.items.length - 1) {
                            cursor = 0;
                        }
                        descLines = GraphicsUtil.wrapText(shopDescs[canvas.items[cursor].id], 120);
                        textScroll = -30;
                    }

                    if (GameCanvas.keyLeft) {
                        GameCanvas.clearKeys();
                        cursor--;
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                        // Wrapping to the last item moves the window only when there are more than
                        // three items: 5 items give cursor 4 and scrollOffset 2, while 2 items
                        // give cursor 1 with scrollOffset left at 0.
                        if (cursor < 0) {
                            cursor = canvas.items.length - 1;

                            if (canvas.items.length > 3) {
                                scrollOffset = canvas.items.length - 1 - 2;
                            }
                        }
                        descLines = GraphicsUtil.wrapText(shopDescs[canvas.items[cursor].id], 120);
                        textScroll = -30;
                    }
                }

                // Four options rows, wrapping from 3 to 0 and back.
                if (tab == 3) {
                    if (GameCanvas.keyRight) {
                        GameCanvas.clearKeys();
                        cursor++;
                        if (cursor > 3) {
                            cursor = 0;
                        }
                    }

                    if (GameCanvas.keyLeft) {
                        GameCanvas.clearKeys();
                        cursor--;
                        if (cursor < 0) {
                            cursor = 3;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cuts one 22 by 25 cell out of the arrow sheet uiImages[6]: frame picks the column (render
     * passes 0 for the upper arrow and 1 for the lower), active shows the top row and inactive
     * shifts the sheet up 25 to show the second row.
     */
    private void drawScrollArrow(Graphics g, int x, int y, int frame, boolean active) {
        g.setClip(x, y, 22, 25);
        if (active) {
            g.drawImage(uiImages[6], x - frame * 22, y, 0);
        } else {
            g.drawImage(uiImages[6], x - frame * 22, y - 25, 0);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * Draws the badge background, then one 27 by 14 half of the label sheet uiImages[2]: mode 0
     * shows the left half, and mode 1 shifts the sheet 27 left to show the right half. render puts
     * mode 0 at the bottom-left and mode 1 at the bottom-right of the panel.
     */
    private void drawBadge(Graphics g, int x, int y, int mode) {
        g.drawImage(uiImages[1], x, y, 0);

        if (mode == 0) {
            g.setClip(x + 9, y + 3, 27, 14);
            g.drawImage(uiImages[2], x + 9, y + 3, 0);
            GraphicsUtil.resetClip(g);
        }

        if (mode == 1) {
            g.setClip(x + 9, y + 3, 27, 14);
            g.drawImage(uiImages[2], x + 9 - 27, y + 3, 0);
            GraphicsUtil.resetClip(g);
        }
    }

    /**
     * Cells are 17 wide and 35 tall in normalImages[0]; frame selects the row, active shows the
     * left column and inactive the one to its right.
     */
    private void drawTabIcon(Graphics g, int x, int y, int frame, boolean active) {
        g.setClip(x, y, 17, 35);
        if (active) {
            g.drawImage(normalImages[0], x, y - frame * 35, 0);
        } else {
            g.drawImage(normalImages[0], x - 17, y - frame * 35, 0);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * Here active shows the lower 14-pixel row and inactive the upper one, the reverse of the
     * label helpers below; frame picks the 28-pixel column.
     */
    private void drawItemSlot(Graphics g, int x, int y, int frame, boolean active) {
        g.setClip(x, y, 28, 14);
        if (active) {
            g.drawImage(itemImages[0], x - frame * 28, y - 14, 0);
        } else {
            g.drawImage(itemImages[0], x - frame * 28, y, 0);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * Same layout as drawItemSlot but 27 pixels wide, on archiveImages[3].
     */
    private void drawArchiveMarker(Graphics g, int x, int y, int frame, boolean active) {
        g.setClip(x, y, 27, 14);
        if (active) {
            g.drawImage(archiveImages[3], x - frame * 27, y - 14, 0);
        } else {
            g.drawImage(archiveImages[3], x - frame * 27, y, 0);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * Label sheets hold one 14-pixel row per frame, with the active look in the left column and
     * the inactive look in the column to its right; this helper uses 42-pixel columns.
     */
    private static void drawImageLabel(Graphics g, Image image, int x, int y, int frame, boolean active) {
        g.setClip(x, y, 42, 14);
        if (active) {
            g.drawImage(image, x, y - frame * 14, 0);
        } else {
            g.drawImage(image, x - 42, y - frame * 14, 0);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * 70-pixel variant, used for the options list.
     */
    private static void drawWideLabel(Graphics g, Image image, int x, int y, int frame, boolean active) {
        g.setClip(x, y, 70, 14);
        if (active) {
            g.drawImage(image, x, y - frame * 14, 0);
        } else {
            g.drawImage(image, x - 70, y - frame * 14, 0);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * 56-pixel variant, used for the help topic list.
     */
    private static void drawNarrowLabel(Graphics g, Image image, int x, int y, int frame, boolean active) {
        g.setClip(x, y, 56, 14);
        if (active) {
            g.drawImage(image, x, y - frame * 14, 0);
        } else {
            g.drawImage(image, x - 56, y - frame * 14, 0);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * Fills a rectangle inset by x and y on each side of the screen, then a second one inset 3
     * more pixels, leaving a 3-pixel border in the first colour.
     */
    private void drawPanel(Graphics g, int x, int y) {
        g.setColor(0x7F3700);
        g.fillRect(x, y, GameCanvas.screenWidth - x * 2, GameCanvas.screenHeight - y * 2);
        g.setColor(0xE8EAD4);
        g.fillRect(x + 3, y + 3, GameCanvas.screenWidth - x * 2 - 6, GameCanvas.screenHeight - y * 2 - 6);
    }

    /**
     * Draws one frame for the given mode inside a 190 by 257 panel centred on the screen; on a 240
     * by 320 screen startX is 25 and startY 31. render also changes state: it advances textScroll
     * in views that show scrolling text and ends the no-money notice.
     */
    public final void render(Graphics g, int mode) {
        int startX = (GameCanvas.screenWidth - 190) / 2;
        int startY = (GameCanvas.screenHeight - 257) / 2;

        drawPanel(g, startX, startY);

        if (mode == PAGE_SHOP) {
            drawBadge(g, startX + 13, startY + 220, 0);
            drawBadge(g, startX + 128, startY + 220, 1);

            // Both header strips come from shopImages[0]: the left one shows its first 14-pixel
            // row, and the right one is drawn 14 higher to show the second.
            g.setClip(startX + 45, startY + 25, shopImages[0].getWidth(), 14);
            g.drawImage(shopImages[0], startX + 45, startY + 25, 0);
            GraphicsUtil.resetClip(g);

            g.setClip(startX + 115, startY + 25, shopImages[0].getWidth(), 14);
            g.drawImage(shopImages[0], startX + 115, startY + 25 - 14, 0);
            GraphicsUtil.resetClip(g);

            canvas.drawMoney(g, startX + 13 + 57, startY + 225);

            // Draws the three visible rows from scrollOffset, 30 pixels apart; each row's label
            // frame is its item id, highlighted on the cursor row.
            for (int i = scrollOffset; i < 3 + scrollOffset; i++) {
                g.drawImage(uiImages[8], startX + 30, startY + 40 + (i - scrollOffset) * 30 + 4, 0);
                drawImageLabel(g, shopImages[2], startX + 30 + 18, startY + 40 + (i - scrollOffset) * 30 + 4 + 2, shopItemIds[i], cursor == i);
                g.drawImage(uiImages[1], startX + 30 + 77, startY + 40 + (i - scrollOffset) * 30 + 4, 0);
                GraphicsUtil.drawImageText(g, "" + shopPrices[i], uiImages[3], startX + 30 + 77 + 15, startY + 40 + (i - scrollOffset) * 30 + 4 + 5);
            }

            // The pointer sits at the cursor's place within the window, (cursor - scrollOffset) *
            // 30 below the first row.
            g.drawImage(uiImages[4], startX + 30 - 20, startY + 40 + 5 + (cursor - scrollOffset) * 30, 0);

            // The upper arrow lights when the window is scrolled, the lower one while the cursor
            // is not on the last row.
            drawScrollArrow(g, startX + 160, startY + 40 + 4, 0, scrollOffset != 0);
            drawScrollArrow(g, startX + 160, startY + 40 + 90 - 25, 1, cursor != shopItemIds.length - 1);

            g.setColor(0x000000);
            g.drawString("商品说明", startX + 97, startY + 130 + 10, Graphics.TOP | Graphics.HCENTER);
            g.drawLine(startX + 45, startY + 152 + 10, startX + 153, startY + 152 + 10);

            // The description clip is 44 pixels tall, exactly two 22-pixel lines; it stays set
            // until the overlays below reset it.
            g.setClip(startX + 31, startY + 157 + 10, 133, 44);
            for (int i = 0; i < descLines.length; i++) {
                g.drawString(descLines[i], startX + 35, startY + 160 + 10 + i * 22 - textScroll, 0);
            }

            // Text scrolls only while browsing, so it holds still behind the prompts. It wraps
            // once it has moved past all lines: 3 lines restart after textScroll exceeds 66.
            if (state == 0) {
                textScroll++;
                if (textScroll > descLines.length * 22) {
                    textScroll = -30;
                }
            }

            if (state == STATE_CONFIRM) {
                // The clip must be reset first, otherwise the overlay panel would only be painted
                // inside the description box.
                GraphicsUtil.resetClip(g);
                drawPanel(g, startX, startY);
                g.setColor(0x000000);
                g.drawString("是否购买该商品？", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 29 + 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString("是", GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2 - 29 + 10 + 22, 0);
                g.drawString("否", GameCanvas.screenWidth / 2 + 50, GameCanvas.screenHeight / 2 - 29 + 10 + 22, 0);
            }

            if (state == STATE_NO_MONEY) {
                GraphicsUtil.resetClip(g);
                drawPanel(g, startX, startY);
                g.setColor(0x000000);
                g.drawString("金钱不够", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 29 + 10, Graphics.TOP | Graphics.HCENTER);

                // handleInput sets noMoneyTimer to 0 on entry; once it exceeds 20 the notice goes
                // back to the purchase prompt.
                if (GameCanvas.noMoneyTimer > 20) {
                    state = STATE_CONFIRM;
                }
            }
        }

        if (mode == PAGE_TABS) {
            // Tab strip to the right of the panel, one icon per tab 54 pixels apart, with the icon
            // frame equal to the tab index.
            g.drawImage(normalImages[1], startX + 190, startY + 20, 0);
            drawTabIcon(g, startX + 190 + 3, startY + 20 + 3, 0, tab == 0);

            g.drawImage(normalImages[1], startX + 190, startY + 20 + 54, 0);
            drawTabIcon(g, startX + 190 + 3, startY + 20 + 54 + 3, 1, tab == 1);

            g.drawImage(normalImages[1], startX + 190, startY + 20 + 108, 0);
            drawTabIcon(g, startX + 190 + 3, startY + 20 + 108 + 3, 2, tab == 2);

            g.drawImage(normalImages[1], startX + 190, startY + 20 + 162, 0);
            drawTabIcon(g, startX + 190 + 3, startY + 20 + 162 + 3, 3, tab == 3);

            // The picker repaints the panel in a different inner colour over the default one, then
            // shows both soft-key badges.
            if (state == 0) {
                g.setColor(0x7F3700);
                g.fillRect(startX, startY, GameCanvas.screenWidth - startX * 2, GameCanvas.screenHeight - startY * 2);
                g.setColor(0xF77B00);
                g.fillRect(startX + 3, startY + 3, GameCanvas.screenWidth - startX * 2 - 6, GameCanvas.screenHeight - startY * 2 - 6);
                drawBadge(g, startX + 13, startY + 220, 0);
                drawBadge(g, startX + 128, startY + 220, 1);
            }

            // Help page text is drawn from startY+30 with no clip and no scroll.
            if (state == STATE_DETAIL) {
                drawBadge(g, startX + 128, startY + 220, 1);

                if (descLines != null) {
                    g.setColor(0x000000);
                    for (int i = 0; i < descLines.length; i++) {
                        g.drawString(descLines[i], startX + 20, startY + 30 + i * 22, 0);
                    }
                }
            }

            if (state == STATE_SUBMENU) {
                if (cursor == 1) {
                    drawBadge(g, startX + 13, startY + 220, 0);
                    drawBadge(g, startX + 128, startY + 220, 1);

                    g.drawImage(uiImages[8], startX + 60, startY + 40, 0);
                    g.drawImage(uiImages[8], startX + 60, startY + 40 + 30, 0);
                    g.drawImage(uiImages[8], startX + 60, startY + 40 + 60, 0);
                    g.drawImage(uiImages[8], startX + 60, startY + 40 + 90, 0);

                    // The pointer follows optionIndex down the four 30-pixel rows; the last row
                    // uses label frame 4 rather than 3.
                    g.drawImage(uiImages[4], startX + 60 - 12 - 20, startY + 40 + optionIndex * 30, 0);

                    drawNarrowLabel(g, archiveImages[2], startX + 60 + 9, startY + 40 + 3, 0, optionIndex == 0);
                    drawNarrowLabel(g, archiveImages[2], startX + 60 + 9, startY + 40 + 3 + 30, 1, optionIndex == 1);
                    drawNarrowLabel(g, archiveImages[2], startX + 60 + 9, startY + 40 + 3 + 60, 2, optionIndex == 2);
                    drawNarrowLabel(g, archiveImages[2], startX + 60 + 9, startY + 40 + 3 + 90, 4, optionIndex == 3);
                }

                if (cursor == 2) {
                    drawBadge(g, startX + 13, startY + 220, 0);
                    drawBadge(g, startX + 128, startY + 220, 1);

                    g.drawImage(uiImages[8], startX + 60, startY + 40 + 30, 0);
                    g.drawImage(archiveImages[4], startX + 60 + 9, startY + 40 + 30 + 3, 0);

                    // x positions of the two music choices; optionIndex 0 or 1 indexes this array
                    // and picks the marker that is highlighted.
                    int[] centers = { startX + 30, startX + 110 };

                    g.drawImage(uiImages[1], centers[0], startY + 120, 0);
                    g.drawImage(uiImages[1], centers[1], startY + 120, 0);

                    g.drawImage(uiImages[4], centers[optionIndex] - 20, startY + 120, 0);

                    drawArchiveMarker(g, centers[0] + 9, startY + 120 + 3, 0, optionIndex == 0);
                    drawArchiveMarker(g, centers[1] + 9, startY + 120 + 3, 1, optionIndex == 1);
                }
            }

            // Opened-tab view; only the right badge is drawn, except on tab 3, which adds the left
            // one.
            if (state == STATE_CONFIRM) {
                drawBadge(g, startX + 128, startY + 220, 1);

                if (tab == 0) {
                    g.setColor(0x000000);
                    g.drawString("丁丁", startX + 42, startY + 35, 0);

                    g.drawImage(roleImages[3], startX + 42, startY + 60, 0);
                    g.drawImage(uiImages[7], startX + 42 + 24, startY + 60 + 3, 0);
                    // The level number is drawn with drawImageText after the uiImages[7] prefix
                    // icon.
                    GraphicsUtil.drawImageText(g, "" + canvas.player.level, uiImages[3], startX + 42 + 30, startY + 60 + 3);

                    canvas.drawHpBar(g, startX + 42, startY + 80);
                    canvas.drawMpBar(g, startX + 42, startY + 80 + 18);

                    g.setColor(0x000000);
                    g.drawString("人物介绍", startX + 97, startY + 130, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(startX + 45, startY + 152, startX + 153, startY + 152);

                    g.setClip(startX + 31, startY + 157, 133, 44);
                    // This view advances textScroll every frame it is shown, as do the other tabs
                    // below that show a description.
                    if (descLines != null) {
                        for (int i = 0; i < descLines.length; i++) {
                            g.drawString(descLines[i], startX + 35, startY + 160 + i * 22 - textScroll, 0);
                        }

                        textScroll++;
                        if (textScroll > descLines.length * 22) {
                            textScroll = -30;
                        }
                    }
                }

                if (tab == 1) {
                    int[] iconX = { 30, 110 };
                    int[] iconY = { 30, 60, 90 };

                    // Ability grid over canvas.unlocked: two columns at x offsets 30 and 110 and
                    // rows at 30, 60 and 90, so at most six entries fit. Locked entries show a
                    // line across the box instead of a label.
                    for (int i = 0; i < canvas.unlocked.length; i++) {
                        g.drawImage(uiImages[1], startX + iconX[i % 2], startY + iconY[i / 2], 0);

                        if (canvas.unlocked[i]) {
                            drawItemSlot(g, startX + iconX[i % 2] + 9, startY + iconY[i / 2] + 2, i, false);
                        } else {
                            g.setColor(0x000000);
                            g.drawLine(startX + iconX[i % 2] + 5, startY + iconY[i / 2] + 9, startX + iconX[i % 2] + 40, startY + iconY[i / 2] + 9);
                        }
                    }

                    // The selected unlocked ability is drawn again in its active look over the
                    // inactive one.
                    if (canvas.unlocked[cursor]) {
                        drawItemSlot(g, startX + iconX[cursor % 2] + 9, startY + iconY[cursor / 2] + 2, cursor, true);
                    }

                    g.drawImage(uiImages[4], startX + iconX[cursor % 2] - 21, startY + iconY[cursor / 2] + 2, 0);

                    g.setColor(0x000000);
                    g.drawString("人品说明", startX + 97, startY + 130, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(startX + 45, startY + 152, startX + 153, startY + 152);

                    g.setClip(startX + 31, startY + 157, 133, 44);
                    // Locked abilities hide their text, yet textScroll keeps cycling because
                    // descLines was set anyway.
                    if (canvas.unlocked[cursor]) {
                        for (int i = 0; i < descLines.length; i++) {
                            g.drawString(descLines[i], startX + 35, startY + 160 + i * 22 - textScroll, 0);
                        }
                    }

                    textScroll++;
                    if (textScroll > descLines.length * 22) {
                        textScroll = -30;
                    }
                }

                if (tab == 2 && canvas.items != null) {
                    // Three or more items use the three-row window, 35 pixels apart; fewer items
                    // are drawn in full with scrollOffset at 0. Each row shows the item's icon,
                    // its count and its name label picked by id.
                    if (canvas.items.length >= 3) {
                        for (int i = scrollOffset; i < 3 + scrollOffset; i++) {
                            g.drawImage(uiImages[8], startX + 30 + 20, startY + 30 + (i - scrollOffset) * 35 + 4, 0);
                            canvas.itemIcons.drawIcon(canvas.items[i].id, g, startX + 30, startY + 30 + (i - scrollOffset) * 35);
                            g.drawImage(uiImages[7], startX + 30 + 20 + 78, startY + 30 + (i - scrollOffset) * 35 + 4 + 10, 0);
                            GraphicsUtil.drawImageText(g, "" + canvas.items[i].count, uiImages[3], startX + 30 + 20 + 78 + 7, startY + 30 + (i - scrollOffset) * 35 + 4 + 10);
                            drawImageLabel(g, summonImages[0], startX + 30 + 20 + 18, startY + 30 + (i - scrollOffset) * 35 + 4 + 2, canvas.items[i].id, cursor == i);
                        }
                    } else {
                        for (int i = 0; i < canvas.items.length; i++) {
                            g.drawImage(uiImages[8], startX + 30 + 20, startY + 30 + (i - scrollOffset) * 35 + 4, 0);
                            canvas.itemIcons.drawIcon(canvas.items[i].id, g, startX + 30, startY + 30 + (i - scrollOffset) * 35);
                            g.drawImage(uiImages[7], startX + 30 + 20 + 78, startY + 30 + (i - scrollOffset) * 35 + 4 + 10, 0);
                            GraphicsUtil.drawImageText(g, "" + canvas.items[i].count, uiImages[3], startX + 30 + 20 + 78 + 7, startY + 30 + (i - scrollOffset) * 35 + 4 + 10);
                            drawImageLabel(g, summonImages[0], startX + 30 + 20 + 18, startY + 30 + (i - scrollOffset) * 35 + 4 + 2, canvas.items[i].id, cursor == i);
                        }
                    }

                    g.drawImage(uiImages[4], startX + 30 - 20, startY + 35 + (cursor - scrollOffset) * 35, 0);

                    drawScrollArrow(g, startX + 155, startY + 30, 0, scrollOffset != 0);
                    // The lower arrow lights only with more than three items and the cursor not on
                    // the last one.
                    drawScrollArrow(g, startX + 155, startY + 30 + 105 - 25, 1, cursor != canvas.items.length - 1 && canvas.items.length > 3);

                    g.setColor(0x000000);
                    g.drawString("技能说明", startX + 97, startY + 130 + 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(startX + 45, startY + 152 + 10, startX + 153, startY + 152 + 10);

                    g.setClip(startX + 31, startY + 157 + 10, 133, 44);
                    for (int i = 0; i < descLines.length; i++) {
                        g.drawString(descLines[i], startX + 35, startY + 160 + 10 + i * 22 - textScroll, 0);
                    }

                    textScroll++;
                    if (textScroll > descLines.length * 22) {
                        textScroll = -30;
                    }
                }

                // Options list of four rows 35 pixels apart; the fourth uses archiveImages[1] as
                // its background and label frame 4.
                if (tab == 3) {
                    drawBadge(g, startX + 13, startY + 220, 0);

                    g.drawImage(uiImages[8], startX + 60, startY + 40, 0);
                    g.drawImage(uiImages[8], startX + 60, startY + 40 + 35, 0);
                    g.drawImage(uiImages[8], startX + 60, startY + 40 + 70, 0);
                    g.drawImage(archiveImages[1], startX + 60 - 12, startY + 40 + 105, 0);

                    g.drawImage(uiImages[4], startX + 60 - 12 - 20, startY + 40 + cursor * 35, 0);

                    drawWideLabel(g, archiveImages[0], startX + 60 + 2, startY + 40 + 3, 0, cursor == 0);
                    drawWideLabel(g, archiveImages[0], startX + 60 + 2, startY + 40 + 3 + 35, 1, cursor == 1);
                    drawWideLabel(g, archiveImages[0], startX + 60 + 2, startY + 40 + 3 + 70, 2, cursor == 2);
                    drawWideLabel(g, archiveImages[0], startX + 60 + 2, startY + 40 + 3 + 105, 4, cursor == 3);
                }
            }
        }
    }

    /**
     * Prefix and extension of the numbered uiImages files, e.g. index 3 loads /ui/mu3.png; the
     * extension is also used for the tab-mode sheets.
     */
    private static final String PATHS_MU = "/ui/mu";
    private static final String PNG = ".png";
}
