/*
 * Starts a game and checks level 1's layout, that the submarine steers both ways, and that the
 * ball breaks a brick.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	@Test
	public void playStartsLevelOneAndTheBallBreaksABrick() throws Exception {
		GameScreen screen = GameRunner.start();
		Play play = GameRunner.startGame(screen);
		assertEquals(1, play.iLevel);
		// level 1 of clu.clu: a band of bricks in rows 1 to 4, a bonus row in row 3, two fish
		assertEquals(2, play.bLevel[0][1]);
		assertEquals(1, play.bLevel[5][3]);
		assertEquals(0, play.bLevel[5][5]);
		assertEquals(2, GameRunner.field(play, "iFishes"));

		// The position is read before and after each press: -3 must lower iSubXPos and '6' must
		// raise it.
		int x = (Integer) GameRunner.field(play, "iSubXPos");
		GameRunner.press(screen, -3);
		int left = (Integer) GameRunner.field(play, "iSubXPos");
		assertTrue("left moves the submarine left", left < x);
		GameRunner.press(screen, '6');
		assertTrue("right moves the submarine right", (Integer) GameRunner.field(play, "iSubXPos") > left);

		assertEquals(0, play.iScore);
		// After select, the ball gets up to 10 seconds to break a brick and raise the score above
		// 0.
		GameRunner.press(screen, '5');
		GameRunner.waitFor("the ball breaks a brick", 10000, () -> play.iScore > 0);
	}
}
