/*
 * Checks that the hiscore table, MENU 3 from option 0, shows the record store's entries from high
 * to low. Unused rows stay AAA with 0, and select returns to option 0.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HiscoreTest {

	@Test
	public void theTableHoldsTheRecordStoresHiscores() throws Exception {
		GameScreen screen = GameRunner.start();
		Menu menu = GameRunner.replay(screen, rs -> {
			rs.addHiscore("BOB", 300);
			rs.addHiscore("AL", 900);
		});
		// After the replay the menu stands on option 6, and up wraps it to 0.
		GameRunner.slide(screen, -1, 0);
		GameRunner.press(screen, '5');
		assertEquals(3, menu.MENU);
		assertArrayEquals(new String[] { "AL", "BOB", "AAA", "AAA" }, menu.rs.sHiscore);
		assertArrayEquals(new int[] { 900, 300, 0, 0 }, menu.rs.iHiscore);
		GameRunner.press(screen, '5');
		assertEquals(1, menu.MENU);
		assertEquals(0, menu.iOption);
	}
}
