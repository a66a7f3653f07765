/*
 * With two bosses freed in record store slot 1, select on Play opens a start-level choice, MENU 8.
 * A game started from level choice 10 begins at level 11.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartLevelTest {

	@Test
	public void playAsksForTheStartLevelOnceBossesAreFreed() throws Exception {
		GameScreen screen = GameRunner.start();
		Menu menu = GameRunner.replay(screen, rs -> rs.saveInt(1, 2));
		assertEquals(6, menu.iOption);
		GameRunner.press(screen, '5');
		assertEquals(8, menu.MENU);
		// Keys -4 and '6' step up and -3 and '4' step down through 0, 5 and 10, wrapping. From 0,
		// up gives 5, 10, 0.
		int[] keys = { -4, '6', -4, -3, '4', -3, '4' };
		int[] level = { 5, 10, 0, 10, 5, 0, 10 };
		for (int i = 0; i < keys.length; i++) {
			GameRunner.press(screen, keys[i]);
			assertEquals(level[i], menu.iStartLevel);
		}
		Play play = GameRunner.startGame(screen);
		// A start level of 10 gives level 11, whose layout differs from level 1's.
		assertEquals(11, play.iLevel);
		assertEquals(2, GameRunner.field(play, "iFishes"));
		assertEquals(1, play.bLevel[0][1]);
	}
}
