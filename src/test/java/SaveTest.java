/*
 * Checks that a game saved from the pause menu is restored by continue after a restart. The
 * restored fields are level, chapter, money, items, unlocked levels, player level, stage event and
 * position. The second test saves after the last chapter. It checks that continue starts that
 * level from its opening column and pays each later level end once.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest extends GameHost {

	@Test
	public void continueLoadsTheGameSavedBeforeARestart() throws Exception {
		// on level 3 loading puts the stage event back to 1, elsewhere it keeps what was saved
		int[][] levelAndEvent = { { 2, 0 }, { 3, 1 } };
		for (int[] expected : levelAndEvent) {
			GameCanvas canvas = start();
			press(RIGHT);
			// Before any save, the title screen shows that there is no save.
			assertTrue(drawn().contains("没有存档"));
			canvas.cartoon.chapter = 4;
			canvas.startLevel(expected[0], 5, 19);
			canvas.money = 650;
			canvas.addItem(3);
			canvas.addItem(3);
			canvas.unlocked[2] = true;
			canvas.player.level = 2;
			canvas.stageEvent.value = 0;
			// This key sequence goes from the pause menu through saving to state 2.
			press(RIGHT_SOFT, LEFT, FIRE, LEFT, FIRE);
			assertEquals(2, canvas.state);

			canvas = restart();
			press(RIGHT);
			assertTrue(drawn().contains("继续游戏"));
			press(FIRE);
			// Continue loads through state 4, which lasts up to 12 frames.
			assertEquals(4, canvas.state);
			assertEquals(expected[0], canvas.level);
			assertEquals(4, canvas.cartoon.chapter);
			assertEquals(650, canvas.money);
			assertEquals(1, canvas.items.length);
			assertEquals(3, canvas.items[0].id);
			assertEquals(2, canvas.items[0].count);
			assertTrue(canvas.unlocked[2] && !canvas.unlocked[1]);
			assertEquals(2, canvas.player.level);
			assertEquals(expected[1], canvas.stageEvent.value);
			frames(12);
			assertEquals(11, canvas.state);
			// The player returns to the column and row given to startLevel.
			assertEquals(5 * 16, canvas.player.posX);
			assertEquals(19 * 16, canvas.player.posY);
		}
	}

	@Test
	public void aGameSavedAfterTheLastChapterContinuesFromTheStartWithNoChapterLeft() throws Exception {
		GameCanvas canvas = start();
		canvas.cartoon.chapter = 9;
		canvas.startLevel(5, 140, 19);
		canvas.money = 1000;
		canvas.player.posX = GameCanvas.LEVEL_WIDTH - 4;
		press(RIGHT);
		// Fire is pressed until the scene after the level end ends, with 400 presses as the limit.
		for (int i = 0; i < 400 && canvas.state == 8; i++)
			press(FIRE);
		assertEquals(2, canvas.state);

		canvas = restart();
		press(RIGHT, FIRE);
		frames(12);
		assertEquals(11, canvas.state);
		// The level restarts at column 2, not at the end where it was saved.
		assertEquals(2 * 16, canvas.player.posX);
		// The level-end payment of 200 on top of 1000 was kept in the save.
		assertEquals(1200, canvas.money);
		assertFalse(canvas.unlocked[1]);
		// two level ends with chapter 10 due: paid once each, the next level loads each time
		for (int level = 6; level < 8; level++) {
			canvas.player.posX = GameCanvas.LEVEL_WIDTH - 4;
			press(RIGHT);
			frames(12);
			assertEquals(11, canvas.state);
			assertEquals(level, canvas.level);
		}
		// 1200 plus two more payments of 200 gives 1600.
		assertEquals(1600, canvas.money);
	}
}
