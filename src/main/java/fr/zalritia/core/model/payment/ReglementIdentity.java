/*
 * Identity of the person behind a payment: surname, first name, a first and an optional second
 * passport number with their dates, a country and a scanned document. toJson writes each field
 * under a fixed key, with dates made by the request formatter, the country as its key value and
 * the scan as nested JSON. fromJson reads the same keys back, looks up the country by id through
 * UIFront and parses the dates with the same formatter, so the two methods match key for key.
 */
package fr.zalritia.core.model.payment;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReglementIdentity
{

    private static final String NOM = "nom";
    private static final String PRENOM = "prenom";
    private static final String NUM_PASSEPORT = "num_passeport";
    private static final String DATE_PASSEPORT = "date_passeport";
    private static final String NUM_PASSEPORT2 = "num_passeport2";
    private static final String DATE_PASSEPORT2 = "date_passeport2";
    private static final String PIECE_PASSEPORT = "piece_passeport";
    private static final String PAYS_ID = "pays";

    private String nom;
    private String prenom;
    private String numPassport;
    private String numPassport2;
    private Date datePassport;
    private Date datePassport2;
    private LMBPays pays;
    private PieceIdentity pieceIdentity;

    public ReglementIdentity(){}

    /**
     * The arguments go in the order number then date for each passport, which differs from the
     * order the fields are assigned in.
     */
    public ReglementIdentity(String nom, String prenom, String numPassport, Date datePassport, String numPassport2, Date datePassport2, LMBPays pays, PieceIdentity pieceIdentity){
        this.nom = nom;
        this.prenom = prenom;
        this.numPassport = numPassport;
        this.numPassport2 = numPassport2;
        this.datePassport = datePassport;
        this.datePassport2 = datePassport2;
        this.pays = pays;
        this.pieceIdentity = pieceIdentity;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public void setNumPassport(String numPassport) {
        this.numPassport = numPassport;
    }

    public void setNumPassport2(String numPassport2) {
        this.numPassport2 = numPassport2;
    }

    public void setDatePassport(Date datePassport) {
        this.datePassport = datePassport;
    }

    public void setDatePassport2(Date datePassport2) {
        this.datePassport2 = datePassport2;
    }

    public void setPays(LMBPays pays) {
        this.pays = pays;
    }

    public void setPieceIdentity(PieceIdentity pieceIdentity) {
        this.pieceIdentity = pieceIdentity;
    }

    public boolean isRenforce(){
        // Returns false if numPassport2 was never set. Any non-empty second number, even whitespace,
        // counts as reinforced.
        return numPassport2 != null && !numPassport2.isEmpty();
    }

    public JSONObject toJson(){

        JSONObject json = new JSONObject();

        try {

            // org.json removes a key when put is given null, so null fields are left out of the
            // output rather than written as null.
            json.put(NOM, this.nom);
            json.put(PRENOM, this.prenom);

            json.put(NUM_PASSEPORT, this.numPassport);
            SimpleDateFormat yearFormat = LMBDateFormatters.getFormatterForRequest();
            // getTime() gives epoch milliseconds, and DateFormat.format(Object) accepts that
            // Number as a date.
            json.put(DATE_PASSEPORT, this.datePassport == null ? null : yearFormat.format(this.datePassport.getTime()));

            json.put(NUM_PASSEPORT2, this.numPassport2);
            json.put(DATE_PASSEPORT2, this.datePassport2 == null ? null : yearFormat.format(this.datePassport2.getTime()));

            // Only the country key value is written, not the country object, and fromJson has to
            // look the country up again.
            json.put(PAYS_ID, this.pays != null ? this.pays.getKeyValue() : null);

            // A missing scan is written as an empty string, not as an object. fromJson then gets a
            // JSONException from getJSONObject and keeps the scan as null.
            json.put(PIECE_PASSEPORT, this.pieceIdentity == null ? "" : this.pieceIdentity.toJson());

        } catch (JSONException e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds a new instance and never returns null. Each part that cannot be read is left null
     * while the rest are kept.
     */
    public static ReglementIdentity fromJson(JSONObject json){

        String nom = GetterUtil.getString(json, NOM);
        String prenom = GetterUtil.getString(json, PRENOM);

        String numPassport = GetterUtil.getString(json, NUM_PASSEPORT);
        String datePassport = GetterUtil.getString(json, DATE_PASSEPORT);

        String numPassport2 = GetterUtil.getString(json, NUM_PASSEPORT2);
        String datePassport2 = GetterUtil.getString(json, DATE_PASSEPORT2);

        // Makes a database lookup on every call, using the id read from the pays key.
        LMBPays pays = UIFront.getById(new LMBSimpleSelectById<>(LMBPays.class, GetterUtil.getLong(json, PAYS_ID)));
        PieceIdentity pieceIdentity = null;

        try {
            pieceIdentity = new PieceIdentity(json.getJSONObject(PIECE_PASSEPORT));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the same formatter as toJson, so a date written there parses back to the same value
        // at that formatter's precision.
        SimpleDateFormat yearFormat = LMBDateFormatters.getFormatterForRequest();
        Date datePass = null;
        Date datePass2 = null;

        // One try covers both dates. If the first date fails to parse, the second is not attempted
        // and stays null even when it is valid.
        try
        {
            if(datePassport != null) {
                datePass = yearFormat.parse(datePassport);
            }
            if(datePassport2 != null) {
                datePass2 = yearFormat.parse(datePassport2);
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return new ReglementIdentity(nom, prenom, numPassport, datePass, numPassport2, datePass2, pays, pieceIdentity);
    }
}
