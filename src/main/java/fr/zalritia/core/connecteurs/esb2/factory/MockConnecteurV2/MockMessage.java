/*
 * Fills the local esb_reception_queue table with generated incoming messages, the JSON payloads
 * coming from subclasses. insertMessage asks generateMessage for a batch; generateMessage calls
 * the subclass's getMessage and getRefTypeMessage once per message and wraps each result in an
 * LMBMessage. insertCustomMessageMessage instead queues one payload supplied by the caller. The
 * protected helpers give subclasses random codes, random existing rows or ids, and the current
 * date in the request format.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.LMBMetaModel;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MockMessage {
    /**
     * Numbers the messages from the current queue row count plus one. For example, with 3 rows
     * queued and 2 requested, the ids are 4 and 5.
     */
    private List<LMBCrud> generateMessage(int nombreDeMessagesACreer) {
        List<LMBCrud> rtn = new ArrayList<>();
        // The row count stands in for the largest id. If ids in the queue are not contiguous, the
        // new ids can clash with existing ones.
        long idMax = QueryExecutor.rawSelectLong("SELECT count(*) FROM esb_reception_queue");
        for (int i = 1; i <= nombreDeMessagesACreer ; i++) {
            try {
                // The loop index, not the list size, drives the id. A skipped message therefore
                // leaves a gap: with 3 queued and i=2 failing, the ids are 4 and 6.
                rtn.add(new LMBMessage(getMessage(), getRefTypeMessage(), (i + idMax), false));
            } catch (JSONException e) {
                // A payload that throws JSONException is logged and dropped, so the list can hold
                // fewer messages than requested.
                e.printStackTrace();
            }
        }
        return rtn;
    }

    /**
     * Passes SQLite's ignore conflict mode, so generated rows whose keys already exist are skipped
     * rather than aborting the batch.
     */
    public void insertMessage(Integer nombreDeMessagesACreer) {
        QueryExecutor.insertList(generateMessage(nombreDeMessagesACreer), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Queues a single caller-built payload under this subclass's message type, using the same
     * count-plus-one id rule as generateMessage.
     */
    public void insertCustomMessageMessage(JSONObject mocked) {
        long idMax = QueryExecutor.rawSelectLong("SELECT count(*) FROM esb_reception_queue");
        QueryExecutor.insertList(Arrays.asList(new LMBCrud[]{new LMBMessage(mocked, getRefTypeMessage(), (1 + idMax), false)}), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Default code: up to 11 uppercase ASCII letters or digits.
     */
    protected String generateRandomAlphaNumeric() {
        return generateRandomAlphaNumeric(11, false);
    }

    /**
     * Keeps at most taille characters. When numerique is true, only digits are kept. Lowercase
     * letters are never kept in either mode.
     */
    protected String generateRandomAlphaNumeric(int taille, boolean  numerique) {
        byte[] array = new byte[256];
        new Random().nextBytes(array);
        // Decodes 256 random bytes as UTF-8 and filters the characters. The output length depends
        // on how many matching ASCII characters the bytes produce, so it can fall short of taille.
        String input = new String(array, Charset.forName("UTF-8"));
        StringBuffer r = new StringBuffer();
        int rtnSize = taille;

        for (int k = 0; k < input.length(); ++k) {
            char ch = input.charAt(k);

            // rtnSize counts down the characters still wanted. Once it reaches 0, later characters
            // are ignored, but the loop still runs to the end of the input.
            if(((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
                    && (rtnSize > 0) && !numerique){
                r.append(ch);
                rtnSize--;
            } else if((ch >= '0' && ch <= '9') && (rtnSize > 0) && numerique){
                r.append(ch);
                rtnSize--;
            }
        }

        return r.toString();
    }

    /**
     * Same filtering as the numeric mode of generateRandomAlphaNumeric with a length of 11. The
     * result is returned as a String of digits, not as a number.
     */
    protected String generateRandomInt(){
        byte[] array = new byte[256];
        new Random().nextBytes(array);
        String input = new String(array, Charset.forName("UTF-8"));
        StringBuffer r = new StringBuffer();
        int rtnSize = 11;

        for (int k = 0; k < input.length(); ++k) {
            char ch = input.charAt(k);

            if((ch >= '0' && ch <= '9') && (rtnSize > 0)){
                r.append(ch);
                rtnSize--;
            }
        }

        return r.toString();
    }

    @SuppressWarnings("unchecked")
    protected <T extends LMBMetaModel> T getRandomElement(Class<? extends LMBMetaModel> clazz){
        // Fetches one row of clazz through UIFront, with RANDOM() passed as the select's ordering
        // argument. Callers check the result for null before using it.
        return UIFront.get(new LMBSimpleSelect(clazz, "", 0, "RANDOM()","",1), false);
    }

    /**
     * Builds a raw query from the model's key column and table name, so clazz must have a
     * no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    protected <T extends LMBMetaModel> long getRandomId(Class<? extends LMBMetaModel> clazz){
        try {
            LMBMetaModel inst = clazz.newInstance();
            return QueryExecutor.rawSelectLong( "SELECT "+inst.getKeyName()+" FROM "+ inst.getSQLTable() +" ORDER BY RANDOM() LIMIT 1");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Returns -1 only when clazz cannot be instantiated. Callers such as generateEffets accept
        // only ids above 0.
        return -1;
    }

    public String getCurrentFormattedDate(){
        SimpleDateFormat sdf = LMBDateFormatters.getSimpleDateRequestFormatter();
        return sdf.format(new Date());
    }


    /** |-------------------------------------------------------|
     *  |------------------- A IMPLEMENTER ---------------------|
     *  |-------------------------------------------------------|
     */
    public abstract JSONObject getMessage() throws JSONException;

    /**
     * Type tag stored with every queued message. Together with getMessage, which runs once per
     * message, it is all a subclass must supply.
     */
    public abstract String getRefTypeMessage();
}
