/*
 * Computes a monthly grand total for one register from the period grand-total CSV. The public
 * constructor stores month and year and runs the inherited CSV scan. The hooks here parse each
 * period label as a day, keep rows of the target month and stop at the first later month. The
 * package-private no-argument constructor skips the scan and leaves month and year at zero.
 * GrandTotalExercice uses that constructor to obtain the label prefix.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GrandTotalMensuel extends GrandTotalFromCsv {

    public final static String FILE_NAME = "Grand_Total_Mensuel";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context){
            return context.getString(R.string.nf_grand_total_mensuel);
        }
    };
    private int mois;
    private int annee;

    GrandTotalMensuel() {

    }

    public GrandTotalMensuel(int mois, int annee) {

        this.mois = mois;
        this.annee = annee;
        // Month and year are set before the scan, because its hooks compare each row against them.
        initCSVDatas();
    }

    @Override
    protected String getCalculGttFileName() {
        return "Grand_Total_Periode";
    }

    @Override
    protected boolean isConditionBreak(DateUtils.MyDate myDateFromLine) {
        // Example with mois 3: a row from month 4 of the same year, or from any later year, stops
        // the scan, while earlier months only update the perpetual totals.
        return myDateFromLine.year > annee || (myDateFromLine.year == annee && myDateFromLine.month > mois);
    }

    @Override
    protected boolean isConditionIn(DateUtils.MyDate myDateFromLine) {
        return myDateFromLine.year == annee && myDateFromLine.month == mois;
    }

    @Override
    public String getPeriodePrefix() {
        return getCodeCaisse();
    }

    @Override
    protected Date getPrecGttDateLine(String line) throws ParseException {
        // Period labels hold a prefix and an underscore before a yyyy_MM_dd part. A throwaway
        // GrandTotalPeriode supplies that prefix, and a parse error ends the scan.
        String datePart = line.replace(new GrandTotalPeriode().getPeriodePrefix() + "_", "");
        Date date = null;
        DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.FRANCE);
        date = formatter.parse(datePart);
        return date;
    }

    @Override
    public String getPeriodeName() {
        // The month is zero-padded, so mois 3 ends the name with "_03".
        return annee + "_" + String.format(Locale.getDefault(), "%02d", mois);
    }

    @Override
    public String getArchiveName() {
        return getIdPeriode();
    }

    @Override
    public void initContenu() {
        ajouterContenu(ConstantNF.ID.toString(), getIdFichier());
        ajouterContenu(ConstantNF.NUM_IDENTIFICATION.toString(), getIdPeriode());
        super.initContenu();
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

}
