/*
 * Plays chapter scripts inside the emulated game and checks how GameCanvas and GameEngine respond:
 * rows that wait for a key, a delay or moving actors, camera rows, pictures, and where each
 * chapter's ending leaves the state, level and player.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CartoonTest extends GameHost {
	GameCanvas canvas;
	GameEngine cartoon;

	@Before
	public void setUp() throws Exception {
		canvas = start();
		cartoon = canvas.cartoon;
	}

	void startChapter(int chapter) throws Exception {
		cartoon.chapter = chapter;
		canvas.setState(8);
		// One frame lets the loop run the first rows of the new chapter before a test looks.
		frames(1);
	}

	int rowType() {
		int row = cartoon.commandIndex;
		// Gives -1 once the index has run past the last row.
		return row < cartoon.commands.length ? cartoon.commands[row][0] : -1;
	}

	/** Waits, pressing no key, until the script reaches the row. */
	void runTo(int row) throws Exception {
		for (int i = 0; i < 200 && cartoon.commandIndex != row; i++)
			frames(1);
		assertEquals(row, cartoon.commandIndex);
	}

	/** Plays on, pressing fire at each dialog and picture, until the cartoon state ends. */
	void playThrough() throws Exception {
		for (int i = 0; i < 400 && canvas.state == 8; i++) {
			int type = rowType();
			// These four row types hold until a key; all others are waited out frame by frame, for
			// at most 400 steps.
			if (type == 6 || type == 18 || type == 34 || type == 22)
				press(FIRE);
			else
				frames(1);
		}
	}

	@Test
	public void newGamePlaysTheOpeningIntoLevelZero() throws Exception {
		press(FIRE);
		assertEquals(8, canvas.state);
		assertEquals(0, cartoon.chapter);
		playThrough();
		assertEquals(11, canvas.state);
		assertEquals(0, canvas.level);
		// Fire on the first menu item started chapter 0; it ends in play on level 0 with the
		// player at cell (3, 19) and a save written.
		assertEquals(3 * 16, canvas.player.posX);
		assertEquals(19 * 16, canvas.player.posY);
		assertTrue(canvas.hasSave);
	}

	@Test
	public void loadChapterReadsTheShiftedScript() {
		cartoon.loadChapter(2);
		assertEquals(8, cartoon.commands.length);
		assertArrayEquals(new int[] { 9, 40, 0, 0 }, cartoon.commands[0]);
		assertArrayEquals(new int[] { 30, 3, 40, 20 }, cartoon.commands[3]);
		assertArrayEquals(new int[] { 10, 3, 0, 0 }, cartoon.commands[7]);
		assertTrue(cartoon.loaded);
		assertEquals(0, cartoon.commandIndex);
	}

	@Test
	public void dialogsFromTheThreeFilesWaitForAKey() throws Exception {
		// Each pair is a chapter and the row of its dialog; text holds the string that row shows.
		int[][] chapterRowText = { { 0, 7 }, { 1, 4 }, { 5, 0 } };
		String[] text = { "丁丁：这是哪里", "按4或6键左右移动", "路人：小心" };
		for (int i = 0; i < 3; i++) {
			startChapter(chapterRowText[i][0]);
			runTo(chapterRowText[i][1]);
			// Ten idle frames show the dialog row holds without a key.
			frames(10);
			assertEquals(chapterRowText[i][1], cartoon.commandIndex);
			assertTrue(drawn().toString().contains(text[i]));
			press(FIRE);
			assertNotEquals(chapterRowText[i][1], cartoon.commandIndex);
			assertFalse(drawn().toString().contains(text[i]));
			playThrough();
		}
	}

	@Test
	public void delayWaitsItsFrames() throws Exception {
		startChapter(1);
		runTo(4);
		press(FIRE);
		assertEquals(5, cartoon.commandIndex);
		// Row 5 is still pending after 5 frames and finished within 8 more.
		frames(5);
		assertEquals(5, cartoon.commandIndex);
		assertTrue(cartoon.transitioning);
		frames(8);
		assertFalse(cartoon.transitioning);
		assertNotEquals(5, cartoon.commandIndex);
	}

	@Test
	public void actorRowsShowPlaceActAndWalkThePlayer() throws Exception {
		startChapter(0);
		runTo(7);
		Actor actor = canvas.actors[0];
		assertFalse(actor.hidden);
		assertEquals(120, actor.posX);
		assertEquals(288, actor.posY);
		assertEquals(2, actor.action);
		assertTrue(canvas.actors[1].hidden);
		// The script has placed the player at cell (3, 0) and left the right key released.
		assertEquals(3, canvas.player.posX / 16);
		assertEquals(0, canvas.player.posY / 16);
		assertFalse(GameCanvas.keyRight);
	}

	@Test
	public void actorsReachTheirTargetsWhileTheWaitRowHolds() throws Exception {
		startChapter(2);
		// Rows 0 to 3 already ran in the first frame; the wait row 4 holds until actor 2 stops at
		// (40, 20).
		assertEquals(4, cartoon.commandIndex);
		assertTrue(canvas.actors[2].moving);
		assertEquals(60, canvas.actors[1].posX);
		assertEquals(280, canvas.actors[1].posY);
		runTo(5);
		assertFalse(canvas.actors[2].moving);
		assertEquals(40, canvas.actors[2].posX);
		assertEquals(20, canvas.actors[2].posY);
		playThrough();

		startChapter(4);
		assertTrue(canvas.actors[3].tracked);
		runTo(3);
		assertEquals(160, canvas.actors[3].posX);
		// A tracked actor at x 160 on a 240-wide screen gives cameraX -40.
		assertEquals(GameCanvas.screenWidth / 2 - 160, canvas.cameraX);
	}

	@Test
	public void cameraRowsMoveTheView() throws Exception {
		startChapter(0);
		assertEquals(1, cartoon.commandIndex);
		assertEquals(-8, canvas.cameraX);
		assertEquals(-16, canvas.cameraY);

		startChapter(1);
		runTo(4);
		assertEquals(GameCanvas.screenWidth / 2 - 200, canvas.cameraX);
		assertEquals(GameCanvas.screenHeight / 2 - 100, canvas.cameraY);

		startChapter(3);
		assertEquals(-40, canvas.cameraX);
		assertEquals(-48, canvas.cameraY);
	}

	@Test
	public void picturesShowUntilAKey() throws Exception {
		for (int chapter : new int[] { 3, 9 }) {
			startChapter(chapter);
			runTo(chapter == 3 ? 1 : 0);
			frames(10);
			assertTrue(cartoon.cgShown);
			assertNotNull(cartoon.cgImage);
			press(LEFT_SOFT);
			assertFalse(cartoon.cgShown);
			assertNull(cartoon.cgImage);
			// Left soft dismisses the picture as fire does and moves the script past its row.
			assertTrue(cartoon.commandIndex > 1);
			playThrough();
		}
	}

	@Test
	public void everyChapterEndsWhereGameEngineSays() throws Exception {
		// chapter: state, level, player cell x, cell y after its ending; level 5 before it
		int[][] endings = { {}, { 11, 1, 2, 24 }, { 4, 6, 2, 19 }, { 11, 4, 2, 19 }, { 4, 6, 2, 19 },
				{ 2 }, { 4, 6, 2, 19 }, { 11, 13, 133, 19 }, { 4, 6, 2, 19 }, { 2 } };
		for (int chapter = 1; chapter < 10; chapter++) {
			// Starting from level 5 shows whether an ending adds one (6, via endChapter) or sets
			// its own level; single-entry rows end on the main menu and check only the state.
			canvas.level = 5;
			startChapter(chapter);
			playThrough();
			int[] end = endings[chapter];
			assertEquals("chapter " + chapter, end[0], canvas.state);
			assertEquals(chapter + 1, cartoon.chapter);
			if (end.length > 1) {
				assertEquals(end[1], canvas.level);
				assertEquals(end[2] * 16, canvas.player.posX);
				assertEquals(end[3] * 16, canvas.player.posY);
				assertEquals(1, canvas.stageEvent.value);
			}
		}
	}

	@Test
	public void anEndingOfTypeZeroMapsChapter116BackAndReturnsToPlay() throws Exception {
		cartoon.chapter = 116;
		// A one-row script of type 10 with argument 0, built by hand instead of loaded.
		cartoon.commands = new int[][] { { 10, 0, 0, 0 } };
		cartoon.commandIndex = 0;
		cartoon.loaded = true;
		cartoon.busy = true;
		canvas.state = 8;
		frames(2);
		assertEquals(2, cartoon.chapter);
		// Two frames are enough for the ending row to map chapter 116 to 2 and clear busy.
		assertTrue(canvas.state == 4 || canvas.state == 11);
		assertFalse(cartoon.busy);
	}
}
