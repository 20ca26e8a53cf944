/*
 * Keeps game progress and scores in a single record of a MIDP record store and talks to a score
 * server over HTTP. The constructor reads eleven ints back from that record. saveProgress updates
 * the fields and writes the same eleven ints in the same order, so the two lists must stay in step
 * or every later field shifts. The two server calls build a query string and fetch the body
 * through one shared request method. That method cuts the text into lines, then each line into
 * fields, and returns them as a table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Story progress and scores, kept in one record of a MIDP record store and read back when this is
 * created, and the two requests to the score server named by the score-url app property. The
 * server answers text lines of '|'-separated fields; the first line is the status, "true" or
 * "false", and a message.
 */
public final class GameState {
    /**
     * Both the constructor and saveProgress open this store with create set to true, so it is
     * created empty on first use.
     */
    private static final String STORE_NAME = "BadmintonSave";

    public MainMidlet midlet;
    public int pendingScore;
    public int savedScore;
    public int unlockedLevels;
    public int savedP1;
    public int savedP2;
    public int savedRound;
    public int savedWinsA;
    public int savedWinsB;
    public int savedDifficulty;
    /**
     * Set only by saveProgress; it is not part of the stored record, so after construction it is
     * null until the first save.
     */
    public String[][] recordTable;
    /** totals[0] is the best score, totals[1] the last one. */
    public int[] totals = new int[2];

    public GameState(MainMidlet midlet) {
        this.midlet = midlet;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // With an empty store every field keeps its default of zero; record id 1 is the one
            // addRecord first creates.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Read order is totals, pending, saved score, levels, the two players, round, the
                // two win counts, difficulty, matching the values array in saveProgress.
                totals[0] = in.readInt();
                totals[1] = in.readInt();
                pendingScore = in.readInt();
                savedScore = in.readInt();
                unlockedLevels = in.readInt();
                savedP1 = in.readInt();
                savedP2 = in.readInt();
                savedRound = in.readInt();
                savedWinsA = in.readInt();
                savedWinsB = in.readInt();
                savedDifficulty = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("load progress " + e);
        }
    }

    /**
     * The savedScore parameter shadows the field, hence the explicit this; pendingScore is not a
     * parameter and is written back unchanged.
     */
    public final void saveProgress(int score, int savedScore, int level, int p1, int p2, int round, int winsA,
                                   int winsB, int difficulty, String[][] table) {
        this.savedScore = savedScore;
        unlockedLevels = level;
        savedP1 = p1;
        savedP2 = p2;
        savedRound = round;
        savedWinsA = winsA;
        savedWinsB = winsB;
        savedDifficulty = difficulty;
        recordTable = table;
        // The last score always replaces totals[1], but totals[0] only rises: with best 120, a
        // score of 90 gives {120, 90} and then 150 gives {150, 150}.
        totals[1] = score;
        if (score > totals[0]) {
            totals[0] = score;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Eleven ints of four bytes each make a 44-byte record.
            int[] values = {totals[0], totals[1], pendingScore, savedScore, unlockedLevels, savedP1, savedP2,
                    savedRound, savedWinsA, savedWinsB, savedDifficulty};
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Overwriting record 1 when it exists keeps the store at a single record instead of
            // appending one per save.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save progress " + e);
        }
    }

    /**
     * Sends score and asks for the top count rows: {rank, name, score} after the status row.
     */
    public final String[][] fetchRecords(int score, int count) throws IOException {
        // For example, score 500 and count 10 send the query action=top&score=500&count=10.
        return request("action=top&score=" + score + "&count=" + count);
    }

    /**
     * Sends the two form values with the best score; the status row's message tells the rank.
     */
    public final String[][] submitRecord(String first, String second) throws IOException {
        // Sends the best score, totals[0], not the last one.
        return request("action=submit&name=" + encode(first) + "&city=" + encode(second) + "&score=" + totals[0]);
    }

    private String[][] request(String query) throws IOException {
        // The score-url property is the base URL, with the query appended after a question mark.
        HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("score-url") + "?" + query);
        try {
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int read;
            // Reads one byte at a time until end of stream, so the whole body is buffered before
            // any parsing.
            while ((read = in.read()) != -1) {
                body.write(read);
            }
            in.close();
            Vector rows = new Vector();
            String text = new String(body.toByteArray(), "UTF-8");
            int start = 0;
            // A body ending in a newline yields no empty last row, because the loop stops once
            // start reaches the length. A blank line in the middle still yields a row holding one
            // empty field. For example, "true|ok\n1|Ann|900\n" gives two rows.
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                rows.addElement(split(text.substring(start, end)));
                start = end + 1;
            }
            String[][] table = new String[rows.size()][];
            rows.copyInto(table);
            return table;
        } finally {
            // Runs whether reading succeeds or throws, so the connection is closed on both paths.
            connection.close();
        }
    }

    /**
     * Always returns at least one field: "1|Ann|900" gives {"1", "Ann", "900"}, "a||" gives {"a",
     * "", ""}, and an empty line gives {""}.
     */
    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        int bar;
        while ((bar = line.indexOf('|', start)) >= 0) {
            fields.addElement(line.substring(start, bar));
            start = bar + 1;
        }
        fields.addElement(line.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    /**
     * Percent-encodes every UTF-8 byte except ASCII letters and digits, so a space becomes %20 and
     * a two-byte character becomes two %XX groups.
     */
    private static String encode(String value) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so b >> 4 and b & 15 each index one of
            // the sixteen hex digits.
            int b = bytes[i] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9') {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
