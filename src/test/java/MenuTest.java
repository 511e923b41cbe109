/*
 * Drives the main menu of a freshly started game on a 240×320 emulated screen and reads back the
 * strings one paint draws. It covers item cycling, the no-save message, help and about pages, the
 * music setting and its record, and the two ways the midlet ends.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends GameHost {
	GameCanvas canvas;

	@Before
	public void setUp() throws Exception {
		canvas = start();
	}

	@Test
	public void startsOnTheMainMenuWithTheItemOnTheBar() throws Exception {
		assertEquals(240, GameCanvas.screenWidth);
		assertEquals(320, GameCanvas.screenHeight);
		assertEquals(2, canvas.state);
		assertTrue(drawn().contains("开始游戏"));
	}

	@Test
	public void leftAndRightStepThroughTheItemsAndWrap() throws Exception {
		press(LEFT);
		assertTrue(drawn().contains("退出游戏"));
		press(RIGHT);
		assertTrue(drawn().contains("开始游戏"));
		// From the first item, six presses right reach the item one press left reached, so the
		// menu has seven items and the seventh press wraps.
		for (int i = 0; i < 6; i++)
			press(RIGHT);
		assertTrue(drawn().contains("退出游戏"));
		press(RIGHT);
		assertTrue(drawn().contains("开始游戏"));
	}

	@Test
	public void continueWithoutASaveDoesNothing() throws Exception {
		press(RIGHT);
		assertTrue(drawn().contains("没有存档"));
		press(FIRE);
		assertEquals(2, canvas.state);
		assertTrue(drawn().contains("没有存档"));
	}

	@Test
	public void helpPagesTurnAndWrap() throws Exception {
		press(RIGHT, RIGHT, FIRE);
		List<String> first = drawn();
		assertTrue(first.contains("帮助"));
		assertTrue(first.contains("翻页"));
		String firstLine = lineAfter("帮助");
		int pages = 1;
		press(LEFT_SOFT);
		// Counts pages by turning until the first line after the title repeats; the bound of 10
		// ends the loop.
		while (!lineAfter("帮助").equals(firstLine) && pages < 10) {
			pages++;
			press(LEFT_SOFT);
		}
		assertTrue(pages > 1 && pages < 10);
		press(RIGHT_SOFT);
		assertTrue(drawn().contains("帮助信息"));
	}

	static String lineAfter(String title) {
		List<String> strings = drawn();
		return strings.get(strings.indexOf(title) + 1);
	}

	@Test
	public void aboutShowsItsTextAndGoesBack() throws Exception {
		press(RIGHT, RIGHT, RIGHT, FIRE);
		List<String> about = drawn();
		assertTrue(about.contains("关于"));
		assertTrue(about.contains("55501234-100"));
		assertFalse(about.contains("翻页"));
		press(RIGHT_SOFT);
		assertTrue(drawn().contains("关于信息"));
	}

	@Test
	public void settingsSwitchTheMusic() throws Exception {
		// Three lefts from the first item reach settings; fire flips music and must stop or start
		// the shared player.
		press(LEFT, LEFT, LEFT, FIRE);
		assertTrue(drawn().contains("游戏音乐：开"));
		assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
		press(FIRE);
		assertTrue(drawn().contains("游戏音乐：关"));
		assertNotEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
		press(LEFT_SOFT);
		assertTrue(drawn().contains("游戏音乐：开"));
		assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
		press(RIGHT_SOFT);
		assertTrue(drawn().contains("游戏设置"));
		// Reopens settings and turns music off; restart keeps the in-memory records, so the new
		// canvas reads that option from record 1.
		press(FIRE, FIRE);
		assertFalse(restart().musicOn);
	}

	@Test
	public void moreGamesRequestsThePageAndEnds() throws Exception {
		press(LEFT, LEFT, FIRE);
		assertEquals(1, platformRequests.size());
		assertTrue(platformRequests.get(0).contains("wap.games.example"));
		assertTrue(midletEnded());
	}

	@Test
	public void exitAsksShowsThePictureAndEndsWithTheMusicStopped() throws Exception {
		press(LEFT, FIRE);
		assertTrue(drawn().contains("确定退出"));
		// Right, then left soft, backs out of the confirmation to the menu; fire, then right soft,
		// shows the exit picture, and one more right soft ends with the player closed.
		press(RIGHT, LEFT_SOFT);
		assertEquals(2, canvas.state);
		assertTrue(drawn().contains("退出游戏"));
		assertFalse(drawn().contains("确定退出"));
		press(FIRE, RIGHT_SOFT);
		List<String> picture = drawn();
		assertTrue(picture.contains("退出") && !picture.contains("确定退出"));
		assertFalse(midletEnded());
		press(RIGHT_SOFT);
		assertTrue(midletEnded());
		assertEquals(Player.CLOSED, GameCanvas.musicPlayer.getState());
	}
}
