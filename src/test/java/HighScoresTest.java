/*
 * Checks the score table on a fresh store: before each test the record store named "Football Chix"
 * is deleted and a new HighScores opened, and after each it is closed. The tests cover the ten
 * blank entries, how ties and inserts rank, and that the stored max level never drops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The score table's rules, on an empty record store. */
public class HighScoresTest {
	HighScores scores;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void emptyStore() throws Exception {
		RecordStore.deleteRecordStore("Football Chix");
		scores = new HighScores();
	}

	@After
	public void close() {
		scores.closeStore();
	}

	@Test
	public void anEmptyStoreGetsTenBlankEntries() throws Exception {
		for (int i = 0; i < 10; i++) {
			assertEquals("0", scores.getScore(i));
			assertEquals("No one", scores.getName(i));
		}
		assertEquals(0, scores.getMaxLevel());
		assertEquals("0", scores.readRecord(22));
		assertFalse("zero beats no one", scores.qualifies(0));
	}

	@Test
	public void aTieRanksBelowTheEntryItMatches() {
		scores.insertScore("FIRST", 500);
		scores.insertScore("SECOND", 500);
		assertEquals("FIRST", scores.getName(0));
		assertEquals("SECOND", scores.getName(1));
	}

	@Test
	public void anInsertShiftsTheLowerEntriesAndDropsTheTenth() {
		// Fills the table with 1000 down to 100; 550 then goes below P6's 600, P1 falls off, and
		// 200 only ties P2 at the bottom, so it finds no place.
		for (int i = 10; i >= 1; i--)
			scores.insertScore("P" + i, i * 100);
		scores.insertScore("NEW", 550);
		assertEquals("P6", scores.getName(4));
		assertEquals("NEW", scores.getName(5));
		assertEquals("550", scores.getScore(5));
		assertEquals("P5", scores.getName(6));
		assertEquals("P2", scores.getName(9));
		assertEquals(-1, scores.findPosition(200));
	}

	@Test
	public void theMaxLevelOnlyGrows() {
		scores.setMaxLevel((byte) 5);
		scores.setMaxLevel((byte) 3);
		assertEquals(5, scores.getMaxLevel());
	}
}
