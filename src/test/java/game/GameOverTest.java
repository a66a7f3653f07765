/*
 * Ends a game by losing its last ball and checks that the game-over menu, MENU 2, takes the score.
 * It also checks that leaving that menu saves the number of freed bosses to record store slot 1.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void losingTheLastBallEndsTheGameAndSavesTheBossesFreed() throws Exception {
		GameScreen screen = GameRunner.start();
		Play play = GameRunner.startGame(screen);
		// With no lives left, the next lost ball ends the game.
		play.iLife = 0;
		play.iMaxLevel = 11; // levels 5 and 10 passed: two bosses freed
		GameRunner.press(screen, '5');
		screen.keyPressed(-3); // steer the submarine away from the ball
		GameRunner.waitFor("the last ball is lost", 20000, () -> screen.play == null && screen.menu != null);
		screen.keyReleased(-3);
		Menu menu = screen.menu;
		assertEquals(2, menu.MENU);
		assertEquals(play.iScore, menu.iScore);
		assertTrue(menu.iScore > 0);
		// Slot 1 is still 0 here, so the count is written only when select leaves the game-over
		// screen.
		assertEquals(0, new RecStore().loadInt(1));
		Thread.sleep(300); // the game-over screen shows
		GameRunner.press(screen, '5');
		assertEquals(2, new RecStore().loadInt(1));
	}
}
