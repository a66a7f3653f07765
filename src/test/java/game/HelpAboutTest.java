/*
 * Checks that the option 5 and option 3 screens page through on each select and then return to the
 * menu.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpAboutTest {

	/**
	 * Select opens MENU page, and each further select moves iMini on by one, from 0. After count
	 * pages, the menu, MENU 1, returns.
	 */
	private static void pages(GameScreen screen, int page, int count) throws InterruptedException {
		GameRunner.press(screen, '5');
		for (int i = 0; i < count; i++) {
			assertEquals(page, screen.menu.MENU);
			assertEquals(i, GameRunner.field(screen.menu, "iMini"));
			GameRunner.press(screen, '5');
		}
		assertEquals(1, screen.menu.MENU);
	}

	@Test
	public void selectGoesThroughTheirPagesAndBack() throws Exception {
		GameScreen screen = GameRunner.start();
		// Option 5 has three pages in MENU 6, and option 3 has four pages in MENU 5.
		GameRunner.slide(screen, '8', 5);
		pages(screen, 6, 3);
		GameRunner.slide(screen, '8', 4);
		GameRunner.slide(screen, '8', 3);
		pages(screen, 5, 4);
		assertEquals(3, screen.menu.iOption);
	}
}
