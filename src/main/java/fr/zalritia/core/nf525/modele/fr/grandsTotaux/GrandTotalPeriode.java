/*
 * Computes the grand total of a date range. The constructor stores the two dates, loads the sales
 * whose validation date falls in the range, and then reads the ticket grand totals CSV.
 * getTotalTTC and the TVA summaries are computed from the loaded sales. calculTotalPerpetuel sums
 * the ticket cumuls dated inside the range and keeps the perpetual totals of the last line not
 * after the end date. archive copies every current CSV file that has a GDH column into a temporary
 * folder, zips that folder to getZipFileDestination and deletes it.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import com.opencsv.CSVReader;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.csv.CSVFile;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.FileUtils;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class GrandTotalPeriode extends GrandTotalFromDb {

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Grand_Total_Periode";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_grand_total_periode);
        }
    };

    public static final String FILE_NAME = "Grand_Total_Periode";

    /**
     * Stays null after the no-argument constructor; isEmpty treats null like an empty list.
     */
    private List<LMBVente> listVentesPeriode;
    protected DateUtils.MyDate dateDebut;
    protected DateUtils.MyDate dateFin;

    /**
     * Leaves the dates and the sale list unset, so the period methods that read dateDebut or
     * dateFin need them assigned first.
     */
    GrandTotalPeriode() {
        super();
    }

    /**
     * Construit le grand total à partir des ventes validées entre les deux dates.
     *
     * @param dateDebut date de debut
     * @param dateFin   date de fin
     */
    public GrandTotalPeriode(Date dateDebut, Date dateFin) {
        this.dateDebut = new DateUtils.MyDate(dateDebut);
        this.dateFin = new DateUtils.MyDate(dateFin);
        // getWhereClause reads dateDebut and dateFin, so both must be assigned above before this
        // query runs.
        listVentesPeriode = UIFront.getListOf(new LMBSimpleSelect(LMBVente.class, getWhereClause()));
        // Runs after the dates are set because the line filters isConditionBreak and isConditionIn
        // compare against them.
        calculTotalPerpetuel();
    }

    public Date getDateDebut() {
        return dateDebut.date;
    }

    public Date getDateFin() {
        return dateFin.date;
    }

    public boolean isEmpty() {
        return listVentesPeriode == null || listVentesPeriode.isEmpty();
    }

    /**
     * Parcourt le fichier des grands totaux ticket jusqu'à la fin de la période:
     * cumulGrandTotal = somme des cumuls des lignes comprises dans la période.
     * Les totaux perpétuels sont ceux de la dernière ligne lue avant la fin de la période.
     */
    @Override
    protected void calculTotalPerpetuel() {
        Log_Dev.nf.i(getClass(), "calculTotalPerpetuel");
        CSVReader reader;
        try {
            // When the ticket file does not exist yet, the method logs and returns, and every
            // total keeps its initial value of zero.
            reader = new CSVReader(new FileReader(NF_PATH_ENCOURS + "/" + getCalculGttFileName() + ".csv"));
        } catch (FileNotFoundException e) {
            Log_Dev.nf.w(getClass(), "calculTotalPerpetuel", e.getMessage());
            return;
        }
        try {
            String[] nextLine;
            // Columns are found by header name, so their order in the file does not matter.
            List<String> headerLine = Arrays.asList(reader.readNext());
            int indexMontTTCParTva = headerLine.indexOf(ConstantNF.MONTANT_TTC_PAR_TVA.toString());
            int indexGdt = headerLine.indexOf(ConstantNF.CUMUL_GRAND_TOTAL.toString());
            int indexPerpetuelReel = headerLine.indexOf(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL.toString());
            int indexPerpetuelAbs = headerLine.indexOf(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_ABS.toString());
            int indexGdh = headerLine.indexOf(ConstantNF.GDH.toString());
            // If any of the five required columns is absent, the reader is closed and no total is
            // changed.
            if (indexMontTTCParTva == -1 || indexGdt == -1 || indexGdh == -1 || indexPerpetuelReel == -1 || indexPerpetuelAbs == -1) {
                Log_Dev.nf.w(getClass(), "calculTotalPerpetuel", "Problème index: " +
                        "header:" + StringUtils.join(headerLine, ",") + " - indexs:" + StringUtils.join(new Object[]{indexMontTTCParTva, indexGdt, indexGdh, indexPerpetuelReel, indexPerpetuelAbs}, ","));
                closeCsvReader(reader);
                return;
            }
            String lastRealPerpetuel = null;
            String lastAbsPerpetuel = null;
            boolean stopCondition = false;
            // Lines are expected in ascending GDH order; reading stops at the first line dated
            // after dateFin, and no later line is read.
            while (!stopCondition && (nextLine = reader.readNext()) != null) {
                Date date = getPrecGttDateLine(nextLine[indexGdh]);
                if (isConditionBreak(new DateUtils.MyDate(date))) {
                    stopCondition = true;
                } else {
                    // For a range from the first to the last day of a month, a line from the
                    // previous month is not summed, but its perpetual totals are still recorded. A
                    // line inside the month is summed, and a line from the next month stops the
                    // loop.
                    if (isConditionIn(new DateUtils.MyDate(date))) {
                        cumulGrandTotal = cumulGrandTotal.add(new BigDecimal(nextLine[indexGdt]));
                    }
                    lastRealPerpetuel = nextLine[indexPerpetuelReel];
                    lastAbsPerpetuel = nextLine[indexPerpetuelAbs];
                }
            }
            // The perpetual totals are assigned only after the loop. If no line precedes the end
            // date, both strings are still null, the BigDecimal constructor throws, and the catch
            // below leaves them at zero.
            totalPerpetuelReel = new BigDecimal(lastRealPerpetuel);
            totalPerpetuelAbs = new BigDecimal(lastAbsPerpetuel);
            closeCsvReader(reader);
        } catch (Exception e) {
            Log_Dev.nf.w(getClass(), "calculTotalPerpetuel", e.getMessage());
            closeCsvReader(reader);
        }
    }

    private String getWhereClause() {
        // Filters the ventes table on date_validation between the two stored dates.
        DateFilter df = new DateFilter("ventes", "date_validation", dateDebut.date, dateFin.date);
        return df.generateSqlitePart();
    }

    public LinkedHashMap<String, TVAResume> getTvaResumes() {
        return Maths.getTvaResumeForListVente(listVentesPeriode);
    }

    @Override
    public String getFormattedTTCTVA() {
        return SignatureNF.formatTaxes(getTvaResumes());
    }

    /**
     * Sums the loaded sales rather than returning cumulGrandTotal, so the inherited initContenu
     * writes this sum to both MONTANT_TTC and CUMUL_GRAND_TOTAL.
     */
    @Override
    public BigDecimal getTotalTTC() {
        return Maths.getTotalTTCForListVente(listVentesPeriode);
    }

    /**
     * Reads the file named by GrandTotalTicket.FILE_NAME in the current NF folder.
     */
    private String getCalculGttFileName() {
        return GrandTotalTicket.FILE_NAME;
    }

    //<editor-fold desc="Gestion de la période">

    protected boolean isConditionBreak(DateUtils.MyDate currentDate) {
        // Strictly after the end date, so a line stamped exactly at dateFin is still processed.
        return currentDate.date.after(dateFin.date);
    }

    protected boolean isConditionIn(DateUtils.MyDate currentDate) {
        // Both bounds are inclusive: each side accepts equality through Date.equals as well as
        // strict ordering.
        boolean isStartAfterBefore = dateDebut.date.before(currentDate.date) || dateDebut.date.equals(currentDate.date);
        boolean isEndBeforeAfter = currentDate.date.before(dateFin.date) || currentDate.date.equals(dateFin.date);
        return isStartAfterBefore && isEndBeforeAfter;
    }

    @Override
    public String getPeriodePrefix() {
        return "Période " + getCodeCaisse();
    }

    @Override
    public String getPeriodeName() {
        // Uses the end date only, padding month and day to two digits, so month 3 and day 7 become
        // "_03_07".
        return dateFin.year + "_" + String.format(Locale.getDefault(), "%02d", dateFin.month) + "_" + String.format(Locale.getDefault(), "%02d", dateFin.day);
    }

    @Override
    public String getArchiveName() {
        // Gives "Periode_" plus the register code, the start date, the end date and the app
        // version, with each dot in the version replaced by a hyphen, so "a.b" becomes "a-b".
        String debut = dateDebut.year + "_" + String.format(Locale.getDefault(), "%02d", dateDebut.month) + "_" + String.format(Locale.getDefault(), "%02d", dateDebut.day);
        String fin = dateFin.year + "_" + String.format(Locale.getDefault(), "%02d", dateFin.month) + "_" + String.format(Locale.getDefault(), "%02d", dateFin.day);
        String version = CommonsCore.getRoverCashVersionWithoutBuildNumber().replaceAll("\\.", "-");
        return "Periode_" + getCodeCaisse() + "_" + debut + "_" + fin + "_" + version;
    }

    protected Date getPrecGttDateLine(String dateLine) throws ParseException {
        // A ParseException propagates to the catch in calculTotalPerpetuel and ends the scan.
        return SignatureNF.NF_DATE_FORMATER.parse(dateLine);
    }
    //</editor-fold>

    @Override
    public void initContenu() {
        // Added before super.initContenu so that ID and NUM_IDENTIFICATION are the first columns
        // of the row.
        ajouterContenu(ConstantNF.ID.toString(), getIdFichier());
        ajouterContenu(ConstantNF.NUM_IDENTIFICATION.toString(), getIdPeriode());

        super.initContenu();
    }


    /**
     * Archive au format zip les fichiers en cours qui contiennent une colonne GDH.
     */
    @Override
    public void archive() {
        createArchiveGtp(new File(NF_PATH_ENCOURS), FileUtils.createDir(NF_PATH_ENCOURS_TMP));
    }

    private void createArchiveGtp(File archiveFolder, File tmpArchiveFolder) {
        createTmpArchiveFolder(archiveFolder, tmpArchiveFolder);
        //On zip puis on supprime le dossier temporaire
        try {
            // The temporary folder is removed only after packing succeeds; if pack throws, it is
            // left in place and the error is recorded.
            ZipUtil.pack(tmpArchiveFolder, getZipFileDestination());
            FileUtils.removeFolderAndContent(tmpArchiveFolder.getPath());
        } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
            Log_Dev.nf.w(getClass(), "createArchiveGtp", e.getMessage());
        }
    }

    private void createTmpArchiveFolder(File origine, File dest) {
        for (File file : origine.listFiles()) {
            if (file.isFile()) {
                try {
                    StringBuilder content = new StringBuilder();
                    CSVFile csv = new CSVFile(file, false);
                    List<String[]> listData = csv.getContenu();
                    // The first row is taken as the header, and only files whose header contains
                    // GDH are copied; rows are rejoined with plain commas.
                    int indexGdh = Arrays.asList(listData.get(0)).indexOf(ConstantNF.GDH.toString());
                    if (indexGdh != -1) {
                        for (String[] data : listData) {
                            content.append(StringUtils.join(data, ",") + "\n");
                        }

                        FileUtils.putContent(file.getName(), content.toString(), dest.getAbsolutePath(), true);
                    }
                } catch (Exception e) {
                    Log_Dev.nf.e(getClass(), "createTmpArchiveFolder", e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }
}
