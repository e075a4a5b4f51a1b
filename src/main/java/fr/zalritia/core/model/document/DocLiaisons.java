/*
 * Records links between commercial documents as rows in per-pair database link tables. Each nested
 * class holds one table's name, its column names and a link-type code. Each exposes a static
 * method that first inserts any document still lacking a key (key value -1), so both sides have
 * real ids. It then inserts a row with those ids, the type code and the current time formatted for
 * requests. VenteVente links a return to its source sale per sale-content line, and CommandeNotes
 * can also mark links as cancelled by rewriting their type.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.utils.DocumentUtils;

import java.util.Calendar;
import java.util.List;

public class DocLiaisons {

    public static final String ID_LIAISON = "id_liaison";

    /**
     * Liaison Document <-> Document
     */
    public static class VenteVente {
        public static final int ID_LIAISON_TYPE_CONS = 1;
        public static final String SQL_TABLE = "liaisons_ventes_ventes";
        public static final String ID_VENTE_SOURCE = "id_vente_source";
        public static final String ID_VENTE_CIBLE = "id_vente_cible";
        public static final String ID_LIAISON_TYPE = "id_liaison_type";
        public static final String DATE_CREATION = "date_creation";
        public static final String ID_VENTE_CONTENU = "id_vente_contenu";

        /**
         * Links every content line id of the source sale, taken from getIdsVenteContenu.
         */
        public static void createRetourLiaisonBetween(LMBVente source, LMBVente cible) {
            createRetourLiaisonBetween(source, cible, source.getIdsVenteContenu());
        }

        /**
         * Finds the link id for a returned line: it looks up the sale the return came from, scans
         * that sale's lines for one matching the returned line, and asks DocumentUtils for the
         * link of that line. Returns -1 when the return has no source sale.
         */
        public static long getIdLiaisonFromVenteContenuRetour(LMBDocLineStandard vdet) {
            long idLiaison = -1;
            long idVenteSource = DocumentUtils.getIdVenteSourceFromIdVenteRetour(vdet.getIdDocument());
            if (idVenteSource != -1) {
                LMBVente v = (LMBVente) UIFront.getById(new LMBSimpleSelectById(LMBVente.class, idVenteSource));
                long idVenteCon = -1;
                for (LMBDocLineStandard vd : v.getContentList()) {
                    // When several lines match, the last one wins; if none match, -1 is passed on
                    // as the content id.
                    if (vd.isSameAs(vdet, true)) {
                        idVenteCon = vd.getKeyValue();
                    }
                }
                idLiaison = DocumentUtils.getIdLiaisonFromVenteContenu(idVenteCon);
            }
            return idLiaison;
        }

        /**
         * Writes one link row per id in idsLiaisons, each stored in the id_vente_contenu column;
         * an empty list writes no link but still saves unsaved documents.
         */
        public static void createRetourLiaisonBetween(LMBVente source, LMBVente cible, List<Long> idsLiaisons) {

            // Documents must be saved before linking, because the link row stores their keys; -1
            // marks a document not yet inserted.
            if (source.getKeyValue() == -1) QueryExecutor.insert(source);
            if (cible.getKeyValue() == -1) QueryExecutor.insert(cible);
            for (Long id : idsLiaisons) {
                ContentValues values = new ContentValues();
                values.put(ID_VENTE_SOURCE, source.getKeyValue());
                values.put(ID_VENTE_CIBLE, cible.getKeyValue());
                values.put(ID_LIAISON_TYPE, ID_LIAISON_TYPE_CONS);
                // Creation time is the current time when the row is written, formatted for
                // requests.
                values.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
                values.put(ID_VENTE_CONTENU, id);
                DatabaseMaster.getInstance().insert(SQL_TABLE, null, values);
            }
        }
    }

    /**
     * Liaison Document <-> Document
     */
    public static class CommandeBlc {
        public static final int ID_LIAISON_TYPE_CONS = 2;
        public static final String SQL_TABLE = "liaisons_commandes_blcs";
        public static final String ID_COMMANDE = "id_commande";
        public static final String ID_BLC = "id_blc";
        public static final String ID_LIAISON_TYPE = "id_liaison_type";
        public static final String DATE_CREATION = "date_creation";

        /**
         * Writes one link row with type 2 between the commande and the blc.
         */
        public static void createCDCBLCLiaisonBetween(LMBCommande commande, LMBBlc blc) {

            if (commande.getKeyValue() == -1) QueryExecutor.insert(commande);
            if (blc.getKeyValue() == -1) QueryExecutor.insert(blc);

            ContentValues values = new ContentValues();
            values.put(ID_COMMANDE, commande.getKeyValue());
            values.put(ID_BLC, blc.getKeyValue());
            values.put(ID_LIAISON_TYPE, ID_LIAISON_TYPE_CONS);
            values.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            DatabaseMaster.getInstance().insert(SQL_TABLE, null, values);
        }
    }

    /**
     * Liaison Document <-> Document
     */
    public static class DevisCommande {
        public static final int ID_LIAISON_TYPE_CONS = 3;
        public static final String SQL_TABLE = "liaisons_devis_commandes";
        public static final String ID_COMMANDE = "id_commande";
        public static final String ID_DEVIS = "id_devis";
        public static final String ID_LIAISON_TYPE = "id_liaison_type";
        public static final String DATE_CREATION = "date_creation";

        /**
         * Same pattern as the other link methods, with type 3; the devis is saved first, then the
         * commande, when either has no key.
         */
        public static void createDevCDCLiaisonBetween(LMBDevis devis, LMBCommande commande) {

            if (devis.getKeyValue() == -1) QueryExecutor.insert(devis);
            if (commande.getKeyValue() == -1) QueryExecutor.insert(commande);

            ContentValues values = new ContentValues();
            values.put(ID_DEVIS, devis.getKeyValue());
            values.put(ID_COMMANDE, commande.getKeyValue());
            values.put(ID_LIAISON_TYPE, ID_LIAISON_TYPE_CONS);
            values.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            DatabaseMaster.getInstance().insert(SQL_TABLE, null, values);

        }
    }


    /**
     * Liaison Document <-> Document
     */
    public static class DevisVente {
        public static final int ID_LIAISON_TYPE_CONS = 6;
        public static final String SQL_TABLE = "liaisons_devis_ventes";
        public static final String ID_VENTE = "id_vente";
        public static final String ID_DEVIS = "id_devis";
        public static final String ID_LIAISON_TYPE = "id_liaison_type";
        public static final String DATE_CREATION = "date_creation";

        /**
         * Links a devis to a vente with type 6 in its own table.
         */
        public static void createDevVenteLiaisonBetween(LMBDevis devis, LMBVente vente) {

            if (devis.getKeyValue() == -1) QueryExecutor.insert(devis);
            if (vente.getKeyValue() == -1) QueryExecutor.insert(vente);

            ContentValues values = new ContentValues();
            values.put(ID_DEVIS, devis.getKeyValue());
            values.put(ID_VENTE, vente.getKeyValue());
            values.put(ID_LIAISON_TYPE, ID_LIAISON_TYPE_CONS);
            values.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            DatabaseMaster.getInstance().insert(SQL_TABLE, null, values);

        }
    }

    /**
     * Liaison Document <-> Document
     */
    public static class CommandeVente {
        public static final int ID_LIAISON_TYPE_CONS = 4;
        public static final String SQL_TABLE = "liaisons_commandes_ventes";
        public static final String ID_COMMANDE = "id_commande";
        public static final String ID_VENTE = "id_vente";
        public static final String ID_LIAISON_TYPE = "id_liaison_type";
        public static final String DATE_CREATION = "date_creation";

        /**
         * Links a commande to a vente with type 4; like the others, it does not look for an
         * existing link before inserting.
         */
        public static void createCommandeVenteLiaisonBetween(LMBCommande cmde, LMBVente vente) {

            if (cmde.getKeyValue() == -1) QueryExecutor.insert(cmde);
            if (vente.getKeyValue() == -1) QueryExecutor.insert(vente);

            ContentValues values = new ContentValues();
            values.put(ID_COMMANDE, cmde.getKeyValue());
            values.put(ID_VENTE, vente.getKeyValue());
            values.put(ID_LIAISON_TYPE, ID_LIAISON_TYPE_CONS);
            values.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            DatabaseMaster.getInstance().insert(SQL_TABLE, null, values);

        }
    }

    /**
     * Liaison Document <-> Document
     */
    public static class CommandeNotes {
        public static final int ID_LIAISON_TYPE_CONS = 5;
        /**
         * Cancelled links keep their row and only change type from 5 to this value, in this
         * class's own table.
         */
        public static final int ID_LIAISON_TYPE_CANCEL = 6;
        public static final String SQL_TABLE = "liaisons_cdc_cdc";
        public static final String ID_CDC_SOURCE = "id_cdc_source";
        public static final String ID_CDC_CIBLE = "id_cdc_cible";
        public static final String ID_LIAISON_TYPE = "id_liaison_type";
        public static final String DATE_CREATION = "date_creation";

        /**
         * Links a source commande to a target commande with type 5.
         */
        public static void createCdcCdcLiaison(LMBCommande source, LMBCommande cible) {

            // The status is set before the insert, so a source that has no key yet is saved with
            // it; for an already saved source, this method does not write the status.
            source.setData("commande_statut", LMBCommande.CmdStatus.divisionencour);

            if (source.getKeyValue() == -1) QueryExecutor.insert(source);
            if (cible.getKeyValue() == -1) QueryExecutor.insert(cible);

            ContentValues values = new ContentValues();
            values.put(ID_CDC_SOURCE, source.getKeyValue());
            values.put(ID_CDC_CIBLE, cible.getKeyValue());
            values.put(ID_LIAISON_TYPE, ID_LIAISON_TYPE_CONS);
            values.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            DatabaseMaster.getInstance().insert(SQL_TABLE, null, values);
        }

        /**
         * Marks every link whose target is the given note as cancelled by changing its type; the
         * row is kept, and links where the note is the source are untouched.
         */
        public static void cancelNote (LMBCommande note){
            String id = note.getKeyValue() +"";

            String t = SQL_TABLE;
            String idt = ID_CDC_CIBLE;
            String ltc = ID_LIAISON_TYPE_CANCEL +"";

            // The SQL is built by concatenating the table, column names and numeric values; a note
            // with key -1 matches only rows whose target is -1.
            QueryExecutor.rawQuery("UPDATE "+t+" SET "+ID_LIAISON_TYPE+" = "+ltc+" WHERE "+idt+" = "+id);
        }
    }
}
