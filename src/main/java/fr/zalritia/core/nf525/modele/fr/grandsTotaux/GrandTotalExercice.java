/*
 * Computes the yearly grand total for one register from the monthly grand-total CSV in the
 * in-progress folder. The constructor stores the year and immediately runs the inherited CSV scan.
 * The hooks here parse each month label, keep rows of the target year and stop at the first later
 * year. The reported total is the absolute perpetual total rather than the summed year amounts.
 * archive() zips the whole in-progress folder, then deletes every file except grand-total and JET
 * files.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.Utils;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GrandTotalExercice extends GrandTotalFromCsv {

    public final static String FILE_NAME = "Grand_Total_Exercice";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context){
            return context.getString(R.string.nf_grand_total_exercice);
        }
    };
    private int annee;
    private List<LMBVente> listVentesAnnuel;

    public GrandTotalExercice() {
        // Defaults to the current year from DateUtils.
        this(DateUtils.getCurrentYear());
    }

    public GrandTotalExercice(int annee) {
        this.annee = annee;
        // The year must be assigned before the scan, because the year hooks compare rows against
        // it.
        initCSVDatas();
    }

    public int getAnnee() {
        return annee;
    }

    @Override
    protected String getCalculGttFileName() {
        // The year is built from monthly totals, so the source file is the monthly grand-total
        // CSV.
        return GrandTotalMensuel.FILE_NAME;
    }

    @Override
    protected Date getPrecGttDateLine(String line) throws Exception {
        // A throwaway monthly total built with its package-private constructor supplies the
        // prefix, which is the register code. Removing it and the underscore leaves a year_month
        // part. A ParseException propagates and ends the scan in initCSVDatas.
        String datePart = line.replace(new GrandTotalMensuel().getPeriodePrefix() + "_", "");
        Date date;
        DateFormat formatter = new SimpleDateFormat("yyyy_MM", Locale.FRANCE);
        date = formatter.parse(datePart);
        return date;
    }

    @Override
    protected boolean isConditionBreak(DateUtils.MyDate myDateFromLine) {
        // Rows are read in file order, so the first row of a later year stops the scan; rows from
        // earlier years are skipped but still update the perpetual totals.
        return myDateFromLine.year > annee;
    }

    @Override
    protected boolean isConditionIn(DateUtils.MyDate myDateFromLine) {
        return myDateFromLine.year == annee;
    }

    @Override
    public void initContenu() {
        // These identification fields are added first, then the inherited content.
        ajouterContenu(ConstantNF.ID.toString(), getIdFichier());
        ajouterContenu(ConstantNF.NUM_IDENTIFICATION.toString(), getIdPeriode());
        ajouterContenu(ConstantNF.CODE_EVENEMENT.toString(), NFEvenement.CLOTURE_EXERCICE.getCode());
        super.initContenu();
    }

    @Override
    public BigDecimal getTotalTTC() {
        // Returns the absolute perpetual total taken from the last scanned row, not the year's sum
        // held in cumulGrandTotal.
        return getTotalPerpetuelAbs();
    }

    @Override
    public String getPeriodePrefix() {
        return "Exercice " + getCodeCaisse();
    }

    @Override
    public String getPeriodeName() {
        return annee + "";
    }

    @Override
    public String getArchiveName() {
        // Every '.' in the version string becomes '-'.
        String versionRC = CommonsCore.getRoverCashVersionWithoutBuildNumber().replaceAll("\\.", "-");
        return "Exercice_" + getCodeCaisse() + "_" + annee + "_" + versionRC;
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

    @Override
    public void archive() {
        // A missing folder logs and returns without zipping; an empty folder only logs and is
        // still packed.
        File dirNFTicket = new File(NF_PATH_ENCOURS);
        //On archive dans un .zip tout ce qu'il y a dans le dossier en cours (à priori le Jet et le Grand Total)
        if (dirNFTicket.exists() && dirNFTicket.isDirectory()) {
            String[] files = dirNFTicket.list();
            if (files != null && files.length > 0) {
                Log_Dev.nf.w(getClass(), "archive", Utils.dumpFolder(dirNFTicket));
            } else Log_Dev.nf.w(getClass(), "archive", "Aucun fichier dans le dossier '" + NF_PATH_ENCOURS + "'");
        } else {
            Log_Dev.nf.w(getClass(), "archive", "Le dossier '" + NF_PATH_ENCOURS + "' n'existe pas.");
            return;
        }
        // Everything is zipped before cleanup, so the archive keeps the files deleted next.
        ZipUtil.pack(dirNFTicket, getZipFileDestination());
        for (File tmp : dirNFTicket.listFiles()) {
            // Matching is by substring, so any file whose name contains one of these markers stays
            // for later periods and all others are deleted.
            if (!tmp.getName().contains("Grand_Total_Ticket") &&
                    !tmp.getName().contains("Grand_Total_Periode") &&
                    !tmp.getName().contains(GrandTotalMensuel.FILE_NAME) &&
                    !tmp.getName().contains(GrandTotalExercice.FILE_NAME) &&
                    !tmp.getName().contains("JET")) {
                tmp.delete();
            }
        }
    }
}
