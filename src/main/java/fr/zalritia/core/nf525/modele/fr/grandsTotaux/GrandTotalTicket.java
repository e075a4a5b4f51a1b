/*
 * Builds the grand total of a single sale, taking its TTC amount and TVA summaries from the sale
 * document docNF instead of from a list of sales. Its identifier is the register code joined to
 * the sale's barcode number, and the same identifier is used as its archive name. FILE_NAME names
 * the file that GrandTotalPeriode scans for ticket cumuls.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class GrandTotalTicket extends GrandTotalFromDb {

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Grand_Total_Ticket";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_grand_total_ticket);
        }
    };

    public static final String FILE_NAME = "Grand_Total_Ticket";

    public GrandTotalTicket(LMBVente vente) {
        super(vente);
        // Called after the super constructor so that docNF is available to the inherited total
        // computation.
        calculTotalPerpetuel();
    }

    public LinkedHashMap<String, TVAResume> getTvaResumes() {
        return Maths.getTvAResumeMap(docNF);
    }

    @Override
    public String getFormattedTTCTVA() {
        return SignatureNF.formatTaxes(getTvaResumes());
    }

    @Override
    public BigDecimal getTotalTTC() {
        return docNF.getMontantTTC();
    }

    @Override
    public String getPeriodePrefix() {
        return getCodeCaisse();
    }

    @Override
    public String getPeriodeName() {
        return getCodeBarreNumber();
    }

    @Override
    public String getArchiveName() {
        // Reuses getIdPeriode, so the archive name is the register code, an underscore and the
        // barcode number.
        return getIdPeriode();
    }

    @Override
    public void initContenu() {
        // Added before super.initContenu so that these two columns come first in the row.
        ajouterContenu(ConstantNF.ID.toString(), getIdFichier());
        ajouterContenu(ConstantNF.NUM_IDENTIFICATION.toString(), getIdPeriode());

        super.initContenu();
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

}
