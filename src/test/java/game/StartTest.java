package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void introGivesWayToTheMenuOnPlay() throws Exception {
		GameScreen screen = GameRunner.start();
		assertEquals(6, screen.menu.iOption);
		assertEquals(1, screen.menu.MENU);
		assertEquals("Play", screen.menu.mu.sTrad[5]);
		assertEquals("Off", screen.menu.mu.sTrad[73]);
	}
}
