/*
 * Keeps a ten-entry high-score table and two level values in a MIDP record store, one string per
 * record. The constructor opens the store and seeds it on first use. The get and set methods map a
 * table index to record numbers, and insertScore uses findPosition to shift lower entries down
 * before writing the new one. Each comparison parses scores with Integer.valueOf, so every score
 * record must hold a decimal integer.
 */
import javax.microedition.rms.RecordStore;

public class HighScores {
	private RecordStore recordStore = null;

	/* records are
	 *
	 * 1: score 0 \
	 * 2: name 0    high scores, highest to lowest
	 * 3: score 1   /
	 * 4: name 1
	 * ...
	 * 19: score 9 < lowest
	 * 20: name 9
	 * 21: highest level reached
	 * 22: level the last game ended on
	 *
	 */

	public HighScores() {
		try {
			recordStore = RecordStore.openRecordStore("Football Chix", true);
			// Seeding only an empty store keeps saved scores. The adds must stay in this order
			// because a new store numbers records 1, 2, 3 and so on as they are added.
			if (recordStore.getNumRecords() == 0) {
				addRecord("0"); // 10 scores with dummy names
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				addRecord("0");
				addRecord("No one");
				// Records 21 and 22 hold the highest level reached and the last game's level.
				addRecord("0");
				addRecord("0");
			}

		}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}

    private void addRecord(String string) {

        byte b[] = string.getBytes();

        try {
            recordStore.addRecord(b, 0, b.length);
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public void updateRecord(int recordNumber, String record) {
        byte b[] = record.getBytes();

        try {
            recordStore.setRecord(recordNumber, b, 0, b.length);
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public String readRecord(int recordNumber) {
        // A record longer than 100 bytes makes getRecord throw. On any failure len stays 0, so an
        // empty string is returned.
        byte b[] = new byte[100];

        int len = 0;
        try {
            len = recordStore.getRecord(recordNumber, b, 0);
        }
        catch (Exception e) {
            System.err.println("read record " + recordNumber + " " + e.toString());
        }
        return new String(b, 0, len);
    }

    public void closeStore() {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
    }

  public boolean qualifies(int score) {
      return (findPosition(score) != -1);
  }

  public int findPosition(int newScore) {
      // The strict comparison means a tie does not displace an entry. With scores 50, 40, 30, a
      // new 40 gets position 2.
      for (int i = 0; i < 10; i++)
	  if (newScore > Integer.valueOf(getScore(i)).intValue())
	      return i;
      return -1;
  }

   public void insertScore(String name, int newScore) {
      int position = findPosition(newScore);

      if (position == -1)  // new score not higher than any existing score
          return;

  // move down all lower entries
      for (int i = 9; i > position; i--) {
        setScore(i, Integer.valueOf(getScore(i - 1)).intValue());
        setName(i, getName(i - 1));
      }
      setScore(position, newScore);
      setName(position, name);
  }

  public byte getMaxLevel() {
    return Integer.valueOf(readRecord(21)).byteValue();
  }

  public String getScore(int entry) {
    // Entry n's score is record 2n+1 and its name is record 2n+2, so entry 9 uses records 19 and
    // 20.
    return readRecord(1 + (entry * 2));
  }

  public String getName(int entry) {
    return readRecord(2 + (entry * 2));
  }

  public void setMaxLevel(byte newLevel) {
    // The level only ever grows, since a smaller value is ignored.
    if (newLevel > getMaxLevel())
        updateRecord(21, String.valueOf(newLevel));
  }

  public void setScore(int entry, int score) {
    updateRecord(1 + (entry * 2), String.valueOf(score));
  }

  public void setName(int entry, String name) {
    updateRecord(2 + (entry * 2), name);
  }

}
