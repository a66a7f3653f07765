/*
 * Checks that select on option 4 saves the sound setting to record store slot 2 and ends the
 * MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitSavesTheSoundSettingAndEndsTheMidlet() throws Exception {
		GameScreen screen = GameRunner.start();
		assertEquals(0, new RecStore().loadInt(2));
		GameRunner.slide(screen, '2', 0);
		GameRunner.slide(screen, '2', 1);
		// Select on option 1 turns the sound off, which slot 2 holds as 1 after the exit.
		GameRunner.press(screen, '5');
		GameRunner.slide(screen, '8', 0);
		// From option 0, down wraps to 6, then goes to 5 and then 4.
		GameRunner.slide(screen, -2, 6);
		GameRunner.slide(screen, -2, 5);
		GameRunner.slide(screen, -2, 4);
		GameRunner.press(screen, '5');
		GameRunner.waitFor("the MIDlet ends", 5000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof game_2));
		assertEquals(1, new RecStore().loadInt(2));
		assertTrue(!screen.bRunning);
	}
}
