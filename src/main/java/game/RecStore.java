/*
 * Keeps a four-entry high-score table plus two strings and three ints in a record store named
 * "Fish", each value in its own record as text bytes. The constructor opens the store, seeds
 * placeholder records when it has too few, and then loads every slot into the arrays. Setters
 * change only the arrays and mark a dirty flag. save() writes back just the dirty slots, so
 * changes persist only after save() or closeRecStore().
 */
package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecStore {
	public String[] sHiscore;
	public int[] iHiscore;
	public static final int iNofHiscores = 4;
	private String[] sStrings;
	public static final int iNofStrings = 2;
	private int[] iInts;
	public static final int iNofInts = 3;
	/**
	 * Slot count is 4*2+2+3 = 13, and slot index i maps to record ID i+1.
	 */
	private static final int iNofRecs = iNofHiscores*2+iNofStrings+iNofInts;
	private static final String sName = "Fish";
	private RecordStore store;
	private boolean[] bDirty;

	public RecStore () {
		sHiscore = new String [iNofHiscores];
		iHiscore = new int [iNofHiscores];
		sStrings = new String [iNofStrings];
		iInts = new int [iNofInts];
		store = null;
		bDirty = new boolean [iNofRecs];
		for (int ii=0; ii< iNofRecs;ii++ ) bDirty[ii]=false; // Nothing to store yet
		// Systemautomatik falls 1. Start, sonst wir geladen
		try {
			// OPEN RESOURCE
			store = RecordStore.openRecordStore(sName, true);
			// nur wenn Res. noch nicht benutzt, wird die Zahl der Strings 0
			if (store.getNumRecords() < iNofRecs) {
				// NEW RESOURCE
				byte[] x = new byte[1]; x[0]='0';
				// Each seeded record holds the single character '0', which toint reads as 0.
				for (int ii=0; ii <= iNofRecs; ii++)
					store.addRecord(x, 0, 1);
				for (int ii=0; ii < iNofHiscores; ii++) {
					// Writes record IDs 1 to 4, the name records, directly without using dirty
					// flags.
					save(1+ii, "AAA"); // dummy Hiscore Namen
				}
				for (int ii = 0; ii<iNofInts; ii++) {
					saveInt(ii,0);
				}
				save(); // Dummies abspeichern, damit 1.Records entsteht
			}
		} catch (Exception e) {
			System.out.println ("RecStore Exception (cnstrctr):" +e);
		}
		// record IDs start at 1
		int ii = 1;
		// Records 1-4 hold names, 5-8 scores, 9-10 strings and 11-13 ints; save() and the dirty
		// offsets rely on this order.
		for (int jj = 0; jj < iNofHiscores; jj++)
			sHiscore[jj] = sLoad(ii++);
		for (int jj = 0; jj  < iNofHiscores; jj++)
			iHiscore[jj] = iLoad(ii++);
		for (int jj = 0; jj < iNofStrings; jj++)
			sStrings[jj] = sLoad(ii++);
		for (int jj = 0; jj < iNofInts; jj++)
			iInts[jj] = iLoad(ii++);
		save(); // dummies abspeichern
	}

	public void addHiscore(String sName, int iScore) {
		if (entersHiscore(iScore)) {
			int pos = 0;
			while (iHiscore[pos] >= iScore) pos++;
			// Shifts from the bottom up so no entry is overwritten before it moves, and the last
			// entry drops off.
			for (int ii=iNofHiscores-2; ii >= pos; ii--) {
				sHiscore[ii+1] = sHiscore[ii];        bDirty[ii+1] = true;
				iHiscore[ii+1] = iHiscore[ii];        bDirty[iNofHiscores+ii+1] = true;
			}
			sHiscore[pos] = sName;                    bDirty[pos] = true;
			iHiscore[pos] = iScore;                   bDirty[iNofHiscores+pos] = true;
		}
	}

	public void closeRecStore() {
		save();   // tu alles beliebige abspeichern
		if (store == null) return;
		try {
			store.closeRecordStore();
			store = null;
			System.gc();
		} catch (Exception e) {}
	}

	public boolean entersHiscore(int iScore) {
		// A score must beat the lowest entry strictly, so a tie does not enter.
		if (iScore > iHiscore[iNofHiscores-1]) return true;
		return false;
	}

	private int iLoad (int iSlot)     {
		return toint (sLoad(iSlot));
	}

	/**
	 * Errors such as a missing or still-open store are ignored.
	 */
	public static void kill(String sName) {
		try {
			RecordStore.deleteRecordStore(sName);
		} catch (Exception e) {}
	}

	public int loadInt(int Ikey) {
		return (iInts[Ikey]);
	}

	private String sLoad(int Skey) {
		try  {
			byte[] In;
			String sIn = "";
			In = store.getRecord(Skey);
			// An empty record reads as "0".
			if (In == null) return "0";
			for (int ii = 0; ii < In.length; ii++)
				sIn += (char)In[ii];
			return sIn;
		}
		catch (RecordStoreException e) {
			System.out.println("Exception (load): " +e+" ID="+Skey );
		}
		return null;          // soll wohl nicht vorkommen
	}

	public void save() {
		int ii = 0;
		for (int jj = 0; jj < iNofHiscores; jj++)
			if (bDirty[ii++]) save(ii, sHiscore[jj]);
		for (int jj = 0; jj < iNofHiscores; jj++)
			if (bDirty[ii++]) save(ii, "" +iHiscore[jj]);
		for (int jj = 0; jj < iNofStrings; jj++)
			if (bDirty[ii++]) save(ii, sStrings[jj]);
		for (int jj = 0; jj < iNofInts; jj++)
			if (bDirty[ii++]) save(ii, "" +iInts[jj]);
		// reset dirty flags
		for (int jj = 0; jj < iNofRecs;        jj++) bDirty[jj]=false;

	}

	private void save  (int Ikey, String data) {
		byte[] Out = data.getBytes();
		try  {
			store.setRecord(Ikey, Out, 0, Out.length);
		}
		catch (RecordStoreException e) {
			System.out.println("Exception (save): " +e+" ID="+Ikey);
		}
	}

	public void saveInt(int Ikey, int Ival) {
		iInts[Ikey] = Ival;
		// Ints follow the 8 hiscore slots and 2 strings, so key 1 marks index 11, which is record
		// 12.
		bDirty[Ikey+iNofHiscores*2+iNofStrings] = true;
	}

	public void saveString(int Skey, String Sval) {
		sStrings[Skey] = Sval;
		bDirty[Skey+iNofHiscores*2] = true;
	}

	private int toint(String sIn) {
		int Out=0;
		// Parses unsigned decimal digits, so "120" becomes 1, then 12, then 120.
		for (int ii = 0; ii < sIn.length(); ii++) {
			Out*= 10;
			Out+= sIn.charAt(ii)-'0';
		}
		return Out;
	}

}
