package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {

	@Test
	public void freeingEveryFishWinsAndLoadsTheNextLevel() throws Exception {
		GameScreen screen = GameRunner.start();
		GameRunner.press(screen, '5');
		GameRunner.waitFor("the game starts", 5000, () -> screen.play != null);
		Play play = screen.play;
		for (int x = 0; x < 11; x++)
			for (int y = 0; y < 14; y++)
				play.setBrick(x, y, 0);
		GameRunner.waitFor("the fish swim out and the win screen shows", 20000,
				() -> (Boolean) GameRunner.field(play, "bWinScreen"));
		assertEquals(1, play.iLevel);
		GameRunner.waitFor("the next level loads", 10000, () -> play.iLevel == 2);
		assertEquals(2, play.iMaxLevel);
		assertEquals(false, GameRunner.field(play, "bWinScreen"));
		assertEquals(2, GameRunner.field(play, "iFishes"));
		assertEquals(3, play.bLevel[0][1]);
	}
}
