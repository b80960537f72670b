/*
 * Keeps a three-entry high score table, highest first, in a record store named at construction.
 * The constructor either loads records 1..3 or, on an empty store, writes the defaults. addScore
 * inserts into the arrays and then rewrites all three records. Any storage exception is swallowed,
 * so the arrays keep whatever values they held when it occurred.
 */
package JalreRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores {
    public String recordName = "scores";
	public String[] names = {"AAA", "BBB", "CCC"};
    public int[] scores = {500, 300, 200};
	
    public HighScores(String name) {
        recordName = name;
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(recordName, true);
            if (r.getNumRecords() > 0) {
                // Record id is index + 1. Once any record exists, all three are assumed present,
                // because the else branch adds them in order and a new store numbers them 1, 2, 3.
                for (int ii = 0; ii < names.length; ii++) {
                    byte[] raw = r.getRecord(ii + 1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(raw, 0, raw.length);
                    DataInputStream dis = new DataInputStream(bais);
                    scores[ii] = dis.readInt();
                    // Read order, an int then a UTF string, must match the write order below.
                    names[ii] = dis.readUTF();
                }
            } else {
                for (int ii = 0; ii < names.length; ii++) {
                    // 12 is only the initial capacity; the stream grows to fit the name.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(3 * 4);
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeInt(scores[ii]);
                    dos.writeUTF(names[ii]);
                    dos.flush();
                    dos.close();
                    byte[] raw = baos.toByteArray();
                    r.addRecord(raw, 0, raw.length);
                }
            }
            
            if (r != null) {
                r.closeRecordStore();
            }
        }
        catch (Exception ex) {
        }
        
    }
    
    /**
     * Uses >=, so a score equal to an existing entry, even the lowest, qualifies.
     */
    public boolean qualifies(int score) {
        for (int ii = 0; ii < names.length; ii++) {
            if (score >= scores[ii]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The new score goes into the first slot whose score it matches or beats, so it ranks above
     * ties. For example, adding 300 to 500, 300, 200 gives 500, 300 (new), 300. Lower entries
     * shift down and the last one drops off.
     */
    public void addScore(int score, String name) {
        for (int ii = 0; ii < names.length; ii++) {
            if (score >= scores[ii]) {
                
                for (int jj = names.length - 1; jj > ii; jj--) {
                    scores[jj] = scores[jj - 1];
                    names[jj] = names[jj - 1];
                }
                
                scores[ii] = score;
                names[ii] = name;
                
                RecordStore r = null;
                try {
                r = RecordStore.openRecordStore(recordName, true);
                for (int kk = 0; kk < names.length; kk++) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(3 * 4);
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeInt(scores[kk]);
                    dos.writeUTF(names[kk]);
                    dos.flush();
                    dos.close();
                    byte[] raw = baos.toByteArray();
                    // Overwrites ids 1..3 in place instead of adding records, so the store keeps
                    // exactly three entries.
                    r.setRecord(kk + 1, raw, 0, raw.length);
                }
                if (r != null) {
                    r.closeRecordStore();
                }
                } catch (Exception ex) {
                }
                // Stops after the first insert so the score is placed once; a score that beats no
                // entry changes nothing.
                return;
            }
        }
    }
}
