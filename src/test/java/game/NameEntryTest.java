/*
 * Scores a brick, quits, and types a name on the name-entry screen, MENU 7, that follows the
 * game-over screen. The table in memory and the saved record store then hold that name with the
 * game's score.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest {

	@Test
	public void aNameTypedOnTheKeyboardEntersTheTable() throws Exception {
		GameScreen screen = GameRunner.start();
		Play play = GameRunner.startGame(screen);
		RecStore rs = new RecStore();
		// No game here reaches this score, so the new entry ranks second.
		rs.addHiscore("TOP", 1000000);
		rs.save();
		GameRunner.press(screen, '5');
		GameRunner.waitFor("the ball breaks a brick", 10000, () -> play.iScore > 0);
		Menu menu = GameRunner.quitGame(screen);
		int score = menu.iScore;
		GameRunner.press(screen, '5');
		assertEquals(7, menu.MENU);
		// A, right, B, right, C, backspace, right, D: "ABD"; then down three times and right twice to the end key
		int[] keys = { '5', -4, -7, '6', '1', -5, -4, '5', -2, -2, '8', -4, '6', '5' };
		for (int key : keys)
			GameRunner.press(screen, key);
		assertEquals(3, menu.MENU);
		assertArrayEquals(new String[] { "TOP", "ABD", "AAA", "AAA" }, menu.rs.sHiscore);
		assertArrayEquals(new int[] { 1000000, score, 0, 0 }, menu.rs.iHiscore);
		// A fresh RecStore reads what was saved, so matching it shows the entry was written out.
		RecStore saved = new RecStore();
		assertArrayEquals(menu.rs.sHiscore, saved.sHiscore);
		assertArrayEquals(menu.rs.iHiscore, saved.iHiscore);
	}
}
