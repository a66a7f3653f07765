/*
 * Checks that up, -1 or '2', raises the option and down, -2 or '8', lowers it, wrapping between 6
 * and 0.
 */
package game;

import org.junit.Test;

public class MenuTest {

	@Test
	public void upAndDownSlideToTheNextAndThePreviousOption() throws Exception {
		GameScreen screen = GameRunner.start();
		GameRunner.slide(screen, -1, 0);
		GameRunner.slide(screen, '2', 1);
		GameRunner.slide(screen, -2, 0);
		GameRunner.slide(screen, '8', 6);
		GameRunner.slide(screen, '8', 5);
	}
}
