/*
 * Abstract base for the NF grand total records, which turns one total into a single signed row.
 * Subclasses supply the TTC amount, the formatted TTC-per-TVA string, the period prefix and name,
 * and the archive name, and may override the totals. initContenu fills one insertion-ordered map
 * with the amounts, the perpetual totals and the GDH. It installs a SignatureGrandsTotaux signer
 * before handing that map to manageSignature and then ajouterLigne. Subclasses put their own
 * identifier columns first by calling ajouterContenu before calling super.initContenu.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import com.opencsv.CSVReader;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureGrandsTotaux;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.StringsUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GrandTotalNF extends ModelNF {

    /**
     * Supplies the label key and the localized display label for the grand totals group;
     * GrandTotalPeriode and GrandTotalTicket declare their own ITEM, which hides this one.
     */
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Grands_Totaux";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_grands_totaux);
        }
    };
    private static final String TYPE_OP = "Grand Total";

    protected Map<String, BigDecimal> mapTVAMontant = new LinkedHashMap<>();
    protected BigDecimal cumulGrandTotal = BigDecimal.ZERO;
    protected BigDecimal totalPerpetuelReel = BigDecimal.ZERO;
    protected BigDecimal totalPerpetuelAbs = BigDecimal.ZERO;

    /**
     * Insertion order here is the column order of the written row; a repeated key keeps its first
     * position and only its value is replaced.
     */
    private LinkedHashMap<String, Object> uneLigne = new LinkedHashMap<>();

    GrandTotalNF() {
        super();
    }

    GrandTotalNF(LMBVente vente) {
        super(vente);
    }

    /**
     * Swallows the IOException so error paths that already handle another exception can close the
     * reader without a nested try.
     */
    protected void closeCsvReader(CSVReader reader) {
        try {
            reader.close();
        } catch (IOException e) {
            // Nothing to do
        }
    }

    /**
     * Default that returns the accumulated cumulGrandTotal; both subclasses override it.
     */
    public BigDecimal getTotalTTC() {
        return cumulGrandTotal;
    }

    public abstract String getFormattedTTCTVA();

    /**
     * Joins prefix and name with an underscore, so a prefix "C1" and a name "000123" give
     * "C1_000123".
     */
    public String getIdPeriode() {
        return getPeriodePrefix() + "_" + getPeriodeName();
    }

    protected abstract String getPeriodePrefix();

    protected abstract String getPeriodeName();

    @Override
    public void initContenu() {
        // Read once so the formatted MONTANT_TTC column and the raw CUMUL_GRAND_TOTAL column carry
        // the same amount.
        BigDecimal totalTTC = getTotalTTC();
        // The signer is set before the row reaches manageSignature below.
        setSignatureNF(new SignatureGrandsTotaux(this));
        ajouterContenu(ConstantNF.MONTANT_TTC_PAR_TVA.toString(), getFormattedTTCTVA());
        ajouterContenu(ConstantNF.MONTANT_TTC.toString(), StringsUtils.formatBigDecimalToStringNF(totalTTC));
        ajouterContenu(ConstantNF.CUMUL_GRAND_TOTAL.toString(), totalTTC);
        ajouterContenu(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL.toString(), getTotalPerpetuelReel());
        ajouterContenu(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_ABS.toString(), getTotalPerpetuelAbs());
        ajouterContenu(ConstantNF.GDH.toString(), getGDH());
        manageSignature(uneLigne);
        ajouterLigne(uneLigne);
    }

    protected void ajouterContenu(String key, Object value) {
        uneLigne.put(key, value);
    }

    public BigDecimal getTotalPerpetuelAbs() {
        return totalPerpetuelAbs;
    }

    public BigDecimal getTotalPerpetuelReel() {
        return totalPerpetuelReel;
    }

    @Override
    public String getTypeOperation() {
        return TYPE_OP;
    }

    /**
     * Creates the archive directory when it is missing, then builds the path "Archive_Exported_"
     * plus getArchiveName() plus ".zip" inside it.
     */
    public File getZipFileDestination() {
        String dirPath = NF_PATH_ARCHIVE;
        String fileName = "Archive_Exported_" + getArchiveName() + ".zip";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return FileUtils.createFile(dirPath + "/" + fileName, false);
    }

    /**
     * Does nothing here; GrandTotalPeriode overrides it to build the zip.
     */
    public void archive() {

    }

    public abstract String getArchiveName();

}
