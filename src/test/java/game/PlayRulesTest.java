package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

public class PlayRulesTest {

	/** A bonus of the given type falls onto the submarine, which stands at the left wall. */
	private static void catchBonus(Play play, int type) {
		Array.set(GameRunner.field(play, "bBonusRunning"), 0, true);
		Array.set(GameRunner.field(play, "iBonusType"), 0, type);
		Array.set(GameRunner.field(play, "iBonusx"), 0, 0);
		// y is fixed point with 8 fraction bits: 96 << 8 is 24576, row 96.
		Array.set(GameRunner.field(play, "iBonusyFix"), 0, 96 << 8);
		// One step of the brick animations moves the bonus onto the submarine and catches it.
		play.runBrickAnims();
		assertEquals(false, Array.get(GameRunner.field(play, "bBonusRunning"), 0));
	}

	@Test
	public void bonusesAndBricksFollowTheirRules() throws Exception {
		GameScreen screen = GameRunner.start();
		// a game of its own, run by this thread alone, beside the menu
		Play play = new Play(1, 128, 128, screen.mu, true, screen);

		int lives = play.iLife;
		catchBonus(play, 7);
		assertEquals("extra life", lives + 1, play.iLife);
		// Type 1 makes the submarine size 2.
		catchBonus(play, 1);
		assertEquals("larger submarine", 2, GameRunner.field(play, "iSubSize"));
		// Type 8 turns the one ball into three.
		catchBonus(play, 8);
		assertEquals("split ball", 3, GameRunner.field(play, "iNofBalls"));

		// in row 13 of level 1 the water holds no brick: type t takes t - 2 hits from 4 to 6, one below
		for (int type = 2; type <= 6; type++) {
			// Type 4 takes 2 hits, 5 takes 3, 6 takes 4; types 2 and 3 break at once.
			int hits = type >= 4 ? type - 2 : 1;
			play.setBrick(type, 13, type);
			for (int i = 1; i < hits; i++) {
				play.eraseBrick(type, 13);
				// Until its last hit a brick keeps its type.
				assertEquals("type " + type + " after hit " + i, type, play.getBrick(type, 13));
			}
			int score = play.iScore;
			play.eraseBrick(type, 13);
			assertEquals("type " + type + " breaks", 0, play.getBrick(type, 13));
			// Only the breaking hit is checked to score.
			assertTrue(play.iScore > score);
		}
	}
}
