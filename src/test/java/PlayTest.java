/*
 * Drives a started canvas through live play by simulated key input and checks its fields after
 * each step. Each test starts on level 0 at column 3, row 19 with chapter 1 set. The hold helper
 * presses a key, runs frames, releases it and runs one more frame so the release is processed.
 * Checks cover movement and the camera, paying at a level's end, the soft-key menus, and pausing
 * when the canvas is hidden.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class PlayTest extends GameHost {
	GameCanvas canvas;

	@Before
	public void setUp() throws Exception {
		canvas = start();
		// where the opening's ending leaves a new game
		canvas.cartoon.chapter = 1;
		canvas.startLevel(0, 3, 19);
		// One frame lets the new level settle before any test sends keys.
		frames(1);
	}

	void hold(int key, int frames) throws Exception {
		// The key stays down for the whole span, so movement builds up frame by frame.
		canvas.keyPressed(key);
		frames(frames);
		canvas.keyReleased(key);
		frames(1);
	}

	@Test
	public void theArrowsMoveThePlayerAndTheCameraFollows() throws Exception {
		assertEquals(11, canvas.state);
		hold(RIGHT, 40);
		// Column 3 starts at 3 * 16 = 48, so the player must have moved more than 100 pixels
		// right.
		assertTrue(canvas.player.posX > 3 * 16 + 100);
		// The camera offset keeps the player at the centre of the screen.
		assertEquals(GameCanvas.screenWidth / 2 - canvas.player.posX, canvas.cameraX);
		int x = canvas.player.posX;
		hold(GameCanvas.KEY_NUM4, 5);
		assertTrue(canvas.player.posX < x);
		assertEquals(2, canvas.player.facing);
	}

	@Test
	public void walkingPastTheEndPaysUnlocksAndPlaysTheDueChapter() throws Exception {
		// Four pixels short of the end, so two frames of walking right cross it.
		canvas.player.posX = GameCanvas.LEVEL_WIDTH - 4;
		int money = canvas.money;
		hold(RIGHT, 2);
		assertEquals(money + 200, canvas.money);
		assertTrue(canvas.unlocked[0]);
		assertFalse(canvas.unlocked[1]);
		assertEquals(8, canvas.state);
		// The chapter is not advanced while its scene plays.
		assertEquals(1, canvas.cartoon.chapter);
		assertEquals(0, canvas.stageEvent.value);
	}

	@Test
	public void walkingPastTheEndWithTheChapterDoneLoadsTheNextLevel() throws Exception {
		// With level 0 already unlocked and the stage event cleared, crossing the end loads level
		// 1 instead of playing a chapter.
		canvas.unlocked[0] = true;
		canvas.stageEvent.value = 0;
		canvas.player.posX = GameCanvas.LEVEL_WIDTH - 4;
		hold(RIGHT, 2);
		assertTrue(canvas.unlocked[1]);
		assertEquals(4, canvas.state);
		assertEquals(1, canvas.level);
		assertEquals(1, canvas.stageEvent.value);
		assertEquals(2 * 16, canvas.player.posX);
		// The fade timer counts down, and play resumes once it has run out.
		int fade = canvas.fadeTimer;
		frames(3);
		assertTrue(canvas.fadeTimer < fade);
		frames(10);
		assertEquals(11, canvas.state);
	}

	@Test
	public void softKeysOpenTheShopAndThePauseMenuAndBackReturns() throws Exception {
		press(LEFT_SOFT);
		assertEquals(12, canvas.state);
		assertTrue(drawn().contains("商品说明"));
		press(RIGHT_SOFT);
		assertEquals(11, canvas.state);
		press(RIGHT_SOFT);
		assertEquals(13, canvas.state);
		press(RIGHT_SOFT);
		assertEquals(11, canvas.state);
	}

	@Test
	public void hidingTheGameStopsTheMusicAndPauses() throws Exception {
		assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
		canvas.hideNotify();
		assertEquals(13, canvas.state);
		// Hiding the canvas stops the music, not just the game loop.
		assertNotEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
	}
}
