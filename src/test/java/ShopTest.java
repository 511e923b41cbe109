/*
 * Checks the shop and the pause-menu tabs by pressing keys and searching the drawn screen text.
 * The shop test buys until the money runs out. The tab tests page through characters, skills and
 * items, and through the return, help, music and main-menu options. The music setting is checked
 * again after a restart.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ShopTest extends GameHost {
	GameCanvas canvas;

	@Before
	public void setUp() throws Exception {
		canvas = start();
		canvas.startLevel(0, 3, 19);
		frames(1);
	}

	/**
	 * Gives drawn() as a string for substring checks.
	 */
	static String text() {
		return drawn().toString();
	}

	@Test
	public void theShopSellsWhatTheMoneyCovers() throws Exception {
		canvas.money = 700;
		press(LEFT_SOFT);
		assertTrue(text().contains("随机攻击"));
		press(RIGHT);
		assertTrue(text().contains("用图钉"));
		press(FIRE);
		assertTrue(drawn().contains("是否购买该商品？"));
		press(RIGHT, LEFT_SOFT);
		// The item costs 300, so 700 drops to 400.
		assertEquals(400, canvas.money);
		assertEquals(1, canvas.items.length);
		assertEquals(2, canvas.items[0].id);
		press(FIRE, LEFT_SOFT);
		assertEquals(100, canvas.money);
		// A second purchase of the same item adds to its count rather than taking a new slot.
		assertEquals(2, canvas.items[0].count);
		press(LEFT, FIRE, FIRE);
		// With 100 left, buying the other item fails and leaves money and items as they were.
		assertTrue(drawn().contains("金钱不够"));
		assertEquals(100, canvas.money);
		assertEquals(1, canvas.items.length);
		// After 22 frames the message gives way to the purchase prompt again.
		frames(22);
		assertTrue(drawn().contains("是否购买该商品？"));
		press(RIGHT_SOFT);
		assertFalse(drawn().contains("是否购买该商品？"));
		press(LEFT);
		assertTrue(text().contains("骑上自行车"));
		press(RIGHT_SOFT);
		assertEquals(11, canvas.state);
	}

	@Test
	public void pauseCharacterAndSkillTabs() throws Exception {
		canvas.unlocked[0] = true;
		canvas.unlocked[2] = true;
		press(RIGHT_SOFT, FIRE);
		assertTrue(drawn().contains("人物介绍"));
		assertTrue(text().contains("画家笔下"));
		press(RIGHT_SOFT, RIGHT, FIRE);
		assertTrue(drawn().contains("人品说明"));
		assertTrue(text().contains("只有诚信"));
		press(RIGHT);
		assertTrue(text().contains("冷静才可"));
		press(DOWN);
		// Moving down does not show this skill's text.
		assertFalse(text().contains("树立信仰"));
		press(LEFT, UP);
		assertTrue(text().contains("只有诚信"));
	}

	@Test
	public void pauseItemsTabListsAndScrolls() throws Exception {
		press(RIGHT_SOFT, LEFT, LEFT, FIRE);
		// With no items, the tab ignores left and right and shows no item text.
		press(RIGHT, LEFT);
		assertEquals(13, canvas.state);
		assertFalse(drawn().contains("技能说明"));
		press(RIGHT_SOFT, RIGHT_SOFT);
		for (int id : new int[] { 2, 0, 3, 5 })
			canvas.addItem(id);
		press(RIGHT_SOFT, LEFT, LEFT, FIRE);
		assertTrue(drawn().contains("技能说明"));
		assertTrue(text().contains("用图钉"));
		press(RIGHT, RIGHT, RIGHT);
		assertTrue(text().contains("制造电流"));
		// Paging right past the fourth item wraps back to the first.
		press(RIGHT);
		assertTrue(text().contains("用图钉"));
	}

	@Test
	public void pauseOptionsReturnHelpMusicAndMainMenu() throws Exception {
		press(RIGHT_SOFT, LEFT, FIRE, FIRE);
		assertEquals(11, canvas.state);
		press(RIGHT_SOFT, LEFT, FIRE, RIGHT, FIRE, FIRE);
		assertTrue(text().contains("按4、6键左右移动"));
		press(RIGHT_SOFT, RIGHT, FIRE);
		assertTrue(text().contains("按5键发动攻击"));
		press(RIGHT_SOFT, RIGHT_SOFT, RIGHT, FIRE, DOWN, FIRE);
		assertFalse(canvas.musicOn);
		press(RIGHT, FIRE);
		assertEquals(2, canvas.state);
		// The music setting is still off after a restart.
		assertFalse(restart().musicOn);
	}
}
