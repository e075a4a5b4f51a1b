/*
 * Stores attribute/value rows tied to a sales document in am_vente_entete, built on AMDoc with
 * id_vente as the column linking each row to its document. Rows are read back by document and
 * attribute, filled by asking the document to fill its attributes, and wiped all at once. The fill
 * and wipe steps are each timed by a KPI logger.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

public class AMVenteEntete extends AMDoc {
    public static final String SQL_TABLE = "am_vente_entete";

    public static final String ID = "id";
    public static final String ID_VENTE = "id_vente";
    public static final String ATTRIBUT = "attribut";
    public static final String VALEUR = "valeur";

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Gives AMDoc the name of the column that holds the owning document's id.
     */
    @Override
    protected String getIdModelKey() {
        return ID_VENTE;
    }

    public static final Parcelable.Creator<AMVenteEntete> CREATOR = new Parcelable.Creator<AMVenteEntete>() {
        @Override
        public AMVenteEntete createFromParcel(Parcel in) {
            return new AMVenteEntete(in);
        }

        @Override
        public AMVenteEntete[] newArray(int size) {
            return new AMVenteEntete[size];
        }
    };

    /**
     * Joins the document's own table with its key bound twice: it must equal this document's key
     * value and also the row's id_vente. Only rows of this one document carrying the given
     * attribute come back, and the list is empty when there are none.
     */
    public static List<AMVenteEntete> getListFromVente(LMDocument document, Attribut attribut) {
        String sql = "SELECT amv.*  FROM am_vente_entete amv " +
                " JOIN " + document.getSQLTable() + " dc ON dc." + document.getKeyName() + " = " +
                document.getKeyValue() + " AND dc." + document.getKeyName() + " = amv." + ID_VENTE +
                " WHERE amv." + ATTRIBUT + " = '" + attribut.toString() + "'";
        return UIFront.getListOf(AMVenteEntete.class, sql);
    }

    public static void fillTable(LMDocument document) {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.FILL_TABLE);

        document.fillAttributs();
        Log_Dev.am.d(AMDocContenu.class, "cleanTable", "Table " + SQL_TABLE + " remplie avec le document : " + document.getKeyValue());

        kpi.end();
    }

    public static void cleanTable() {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.CLEAN_TABLE);

        // Deletes every row whatever its document, so it must not run while rows of another
        // document are still needed.
        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE);
        Log_Dev.am.d(AMVenteEntete.class, "cleanTable", "Table " + SQL_TABLE + " vidée");

        kpi.end();
    }

    public AMVenteEntete(Long id, Attribut attribut, Long idDoc, Object valeur) {
        super(id, attribut, idDoc, valeur);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected AMVenteEntete(Parcel in) {
        super(in);
    }
}
