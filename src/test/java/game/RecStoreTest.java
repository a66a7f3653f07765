/*
 * Checks the four-row hiscore table: it stays sorted from high to low, and a score must beat the
 * lowest to enter. A tie goes below the equal score, and saving keeps the order.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecStoreTest {

	@Test
	public void theHiscoreTableStaysInOrderAndDropsTheLowest() throws Exception {
		// The record store works only once the emulator is running.
		GameRunner.start();
		RecStore rs = new RecStore();
		rs.addHiscore("B", 50);
		rs.addHiscore("C", 70);
		rs.addHiscore("D", 60);
		rs.addHiscore("E", 10);
		assertArrayEquals(new String[] { "C", "D", "B", "E" }, rs.sHiscore);
		// E holds 10 in last place, so 10 does not enter but 11 does.
		assertFalse(rs.entersHiscore(10));
		assertTrue(rs.entersHiscore(11));
		rs.addHiscore("F", 10);
		// G ties D at 60, goes below it, and pushes E out.
		rs.addHiscore("G", 60);
		assertArrayEquals(new String[] { "C", "D", "G", "B" }, rs.sHiscore);
		assertArrayEquals(new int[] { 70, 60, 60, 50 }, rs.iHiscore);
		rs.save();
		assertArrayEquals(rs.sHiscore, new RecStore().sHiscore);
	}
}
