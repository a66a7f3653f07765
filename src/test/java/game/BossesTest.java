/*
 * Checks the boss view that select opens from menu option 2, MENU 4. With no bosses freed, a
 * second select goes back to the menu on option 2. With three freed, written to record store slot
 * 1, the view steps through them.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BossesTest {

	@Test
	public void theFreedBossesShowOneAtATime() throws Exception {
		GameScreen screen = GameRunner.start();
		GameRunner.slide(screen, '2', 0);
		GameRunner.slide(screen, '2', 1);
		GameRunner.slide(screen, '2', 2);
		GameRunner.press(screen, '5');
		assertEquals(4, screen.menu.MENU);
		GameRunner.press(screen, '5'); // none freed: back to the menu
		assertEquals(1, screen.menu.MENU);
		assertEquals(2, screen.menu.iOption);

		GameRunner.slide(screen, '8', 1);
		GameRunner.slide(screen, '8', 0);
		GameRunner.slide(screen, '8', 6);
		// The replayed game stores 3 in slot 1, and the returned menu is the one that read it, so
		// later checks use it.
		Menu menu = GameRunner.replay(screen, rs -> rs.saveInt(1, 3));
		GameRunner.slide(screen, '2', 0);
		GameRunner.slide(screen, '2', 1);
		GameRunner.slide(screen, '2', 2);
		GameRunner.press(screen, '5');
		assertEquals(4, menu.MENU);
		// Key -4 steps forward and -3 steps back, wrapping within 1 to 3. From 1, forward gives 2,
		// 3, 1, and back gives 3, 2, 1.
		int[] keys = { -4, -4, -4, -3, -3, -3 };
		int[] shown = { 2, 3, 1, 3, 2, 1 };
		for (int i = 0; i < keys.length; i++) {
			GameRunner.press(screen, keys[i]);
			assertEquals(shown[i], GameRunner.field(menu, "iShowBoss"));
			assertEquals(48, menu.I2Boss.he);
		}
		GameRunner.press(screen, -5);
		assertEquals(1, menu.MENU);
		assertEquals(2, menu.iOption);
	}
}
