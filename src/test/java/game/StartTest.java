package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

	@Test
	public void introGivesWayToTheMenuOnPlay() throws Exception {
		GameScreen screen = GameRunner.start();
		// Option 6 is Play, labelled with sTrad[5].
		assertEquals(6, screen.menu.iOption);
		assertEquals(1, screen.menu.MENU);
		assertEquals("Play", screen.menu.mu.sTrad[5]);
		assertEquals("Off", screen.menu.mu.sTrad[73]);

		// a language that trad.txt has no section for: the text load ends at the end of the file, then takes en
		game_2.sLang = "en-US";
		MultiOutPut[] mu = new MultiOutPut[1];
		Thread load = new Thread(() -> mu[0] = new MultiOutPut(128, 128, 1, 1));
		load.setDaemon(true);
		load.start();
		// Joined with a limit, so a load that never ends fails the test instead of hanging it.
		load.join(5000);
		assertFalse("the text load ends", load.isAlive());
		assertEquals("Play", mu[0].sTrad[5]);
	}
}
