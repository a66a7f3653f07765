/*
 * Empties level 1 of bricks and checks that the fish leave and the win screen shows. After it,
 * level 2 loads with iMaxLevel 2 and its own layout.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {

	@Test
	public void freeingEveryFishWinsAndLoadsTheNextLevel() throws Exception {
		GameScreen screen = GameRunner.start();
		Play play = GameRunner.startGame(screen);
		// Setting all 11 by 14 cells to 0 leaves no brick to hold the fish in.
		for (int x = 0; x < 11; x++)
			for (int y = 0; y < 14; y++)
				play.setBrick(x, y, 0);
		GameRunner.waitFor("the fish swim out and the win screen shows", 20000,
				() -> (Boolean) GameRunner.field(play, "bWinScreen"));
		assertEquals(1, play.iLevel);
		GameRunner.waitFor("the win screen ends", 10000, () -> play.iLevel == 2);
		// This short sleep lets the level load finish after iLevel turns 2.
		Thread.sleep(200); // the next level loads
		assertEquals(2, play.iMaxLevel);
		assertEquals(false, GameRunner.field(play, "bWinScreen"));
		assertEquals(2, GameRunner.field(play, "iFishes"));
		assertEquals(3, play.bLevel[0][1]);
	}
}
