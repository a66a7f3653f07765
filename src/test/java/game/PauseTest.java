/*
 * Checks that -5 toggles pause on and off, that '3' also pauses, and that -7 while paused ends the
 * game on the game-over menu, MENU 2.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void backPausesAndResumesAndTheLeftSoftKeyQuits() throws Exception {
		GameScreen screen = GameRunner.start();
		Play play = GameRunner.startGame(screen);
		GameRunner.press(screen, -5);
		assertTrue(play.bPause);
		GameRunner.press(screen, -5);
		assertEquals(false, play.bPause);
		GameRunner.press(screen, '3');
		assertTrue(play.bPause);
		// The game closes on another thread, so the check waits for the menu to appear.
		GameRunner.press(screen, -7);
		GameRunner.waitFor("the game ends", 5000, () -> screen.play == null && screen.menu != null);
		assertEquals(2, screen.menu.MENU);
	}
}
