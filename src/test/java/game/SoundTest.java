/*
 * Checks that select on option 1 stops the first pMidi player and clears useMusic, and that -7
 * starts it again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

	@Test
	public void theSoundItemStopsAndStartsTheMenuMusic() throws Exception {
		GameScreen screen = GameRunner.start();
		Player music = ((Player[]) GameRunner.field(screen.mu, "pMidi"))[0];
		assertEquals(Player.STARTED, music.getState());
		// From option 6, up wraps to 0 and then to 1.
		GameRunner.slide(screen, -1, 0);
		GameRunner.slide(screen, '2', 1);
		GameRunner.press(screen, '5');
		assertTrue(music.getState() != Player.STARTED);
		assertEquals(false, screen.mu.useMusic);
		GameRunner.press(screen, -7);
		assertEquals(Player.STARTED, music.getState());
		assertTrue(screen.mu.useMusic);
	}
}
