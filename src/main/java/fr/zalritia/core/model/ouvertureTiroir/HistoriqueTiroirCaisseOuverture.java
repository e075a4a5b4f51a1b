/*
 * Records one opening of the cash drawer as a row in a history table: the moment, the current
 * seller, the reason id and, when given, the transaction details. The column-name constants feed
 * the LMBMetaModel accessors, and getDBModel lists the stored columns other than the key.
 * enregistre fills every field itself and then calls saveAndSend, so a caller needs only a new
 * instance plus an optional reason and transaction.
 */
package fr.zalritia.core.model.ouvertureTiroir;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.printer.TransactionOuvertureCaisse;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class HistoriqueTiroirCaisseOuverture extends LMBMetaModel
{

    public static final String SQL_TABLE = "historique_tiroir_caisse_ouverture";
    public static final String PRIMARY = "id";
    public static final String DATE = "date";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String ID_MOTIF_OUVERTURE_CAISSE = "id_motif_ouverture_caisse";
    public static final String DETAILS = "details";

    @Override
    public String getSQLTable()
    {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName()
    {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName()
    {
        return "histo_tiroir_caisse_ouverture";
    }

    @Override
    public String[] getDBModel()
    {
        return new String[]{DATE, ID_VENDEUR, ID_MOTIF_OUVERTURE_CAISSE, DETAILS};
    }

    @Override
    public int getIdRefType()
    {
        return 73;
    }

    public long getIdVendeur()
    {
        return getDataAsLong(ID_VENDEUR);
    }

    public long getIdMotifOuvertureCaisse()
    {
        return getDataAsLong(ID_MOTIF_OUVERTURE_CAISSE);
    }

    public String getDetails()
    {
        return getDataAsString(DETAILS);
    }

    public void setDate(Date date)
    {
        // The date is stored as text made by the request formatter, not as a Date object.
        setData(DATE, LMBDateFormatters.getFormatterForRequest(true).format(date));
    }

    public void setIdVendeur(long idVendeur)
    {
        setData(ID_VENDEUR, idVendeur);
    }

    public void setIdMotifOuvertureCaisse(long idMotife)
    {
        setData(ID_MOTIF_OUVERTURE_CAISSE, idMotife);
    }

    public void setDetails(JSONObject details)
    {
        setData(DETAILS, details);
    }

    /**
     * Sets the date, seller and reason in that order, adds the details only when there is a
     * transaction, and then persists through saveAndSend.
     */
    public void enregistre(@Nullable MotifOuvertureTiroir motif, @Nullable TransactionOuvertureCaisse transaction)
    {
        setDate(Calendar.getInstance().getTime());
        setIdVendeur(VendeurHolder.getCurrentId());
        // With no reason, the column gets -1 instead of being left empty, so every saved row has a
        // reason value.
        setIdMotifOuvertureCaisse(motif == null ? -1L : motif.getKeyValue());
        // Without a transaction, the details column is not touched and keeps any earlier value on
        // this instance.
        if(transaction != null) {
            setDetails(transaction.getDetails());
        }
        saveAndSend();
    }
}
