/*
 * Base for grand totals rebuilt from an earlier grand-total CSV rather than from sales.
 * initCSVDatas opens the file named by getCalculGttFileName in the in-progress folder and finds
 * its columns by header name. It walks the rows in order, and subclass hooks turn each row label
 * into a date, decide whether to stop, and decide whether the row belongs to the period. Matching
 * rows add their per-rate amounts into mapTVAMontant and their grand total into cumulGrandTotal.
 * The perpetual totals come from the last row read before stopping. getFormattedTTCTVA turns the
 * per-rate map back into rate:amount text.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import com.opencsv.CSVReader;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.utils.DateUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class GrandTotalFromCsv extends GrandTotalNF {

    protected void initCSVDatas() {
        Log_Dev.nf.i(getClass(), "initCSVDatas");
        CSVReader csvReader = null;
        try {
            // A missing file only logs and leaves all totals at their defaults.
            csvReader = new CSVReader(new FileReader(NF_PATH_ENCOURS + "/" + getCalculGttFileName() + ".csv"));
        } catch (FileNotFoundException e) {
            Log_Dev.nf.w(getClass(), "initCSVDatas", e.getMessage());
            return;
        }
        try {
            String[] firstLine = csvReader.readNext();
            List header = Arrays.asList(firstLine);
            // Columns are found by header name, so their order in the file does not matter.
            int indexMontantTTCTVA = header.indexOf(ConstantNF.MONTANT_TTC_PAR_TVA.toString());
            int indexMontantGTTicket = header.indexOf(ConstantNF.CUMUL_GRAND_TOTAL.toString());
            int indexMontantPerpetuelReel = header.indexOf(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL.toString());
            int indexMontantPerpetuelAbs = header.indexOf(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_ABS.toString());
            int indexDateLine = header.indexOf(ConstantNF.NUM_IDENTIFICATION.toString());
            String montantPerpetuelReel = null;
            String montantPerpetuelAbs = null;
            // If any column is absent, the header and the indexes are logged and the scan ends
            // with the totals untouched.
            if (indexMontantTTCTVA == -1 || indexMontantGTTicket == -1 || indexDateLine == -1 || indexMontantPerpetuelReel == -1 || indexMontantPerpetuelAbs == -1) {
                Log_Dev.nf.w(getClass(), "initCSVDatas", "Problème index: header:" + StringUtils.join(header, ",") + " - indexs:" + StringUtils.join(new Serializable[]{indexMontantTTCTVA, indexMontantGTTicket, indexDateLine, indexMontantPerpetuelReel, indexMontantPerpetuelAbs}, ","));
                return;
            }
            String[] line = null;
            Date precGTDateLine;
            while ((line = csvReader.readNext()) != null) {
                // A label that fails to parse throws into the catch, leaving the totals as
                // accumulated up to that row.
                precGTDateLine = getPrecGttDateLine(line[indexDateLine]);
                DateUtils.MyDate myDateFromLine = new DateUtils.MyDate(precGTDateLine);
                if (!isConditionBreak(myDateFromLine)) {
                    if (isConditionIn(myDateFromLine)) {
                        putTVAMontant(line[indexMontantTTCTVA]);
                        cumulGrandTotal = cumulGrandTotal.add(new BigDecimal(line[indexMontantGTTicket]));
                    }
                    // Set for every row before the break, including rows outside the period, so
                    // the perpetual totals come from the last row up to the period's end.
                    montantPerpetuelReel = line[indexMontantPerpetuelReel];
                    montantPerpetuelAbs = line[indexMontantPerpetuelAbs];
                } else break;
            }
            // With no data rows these strings stay null, the BigDecimal constructor throws, and
            // the catch logs it, leaving the perpetual totals unchanged.
            totalPerpetuelReel = new BigDecimal(montantPerpetuelReel);
            totalPerpetuelAbs = new BigDecimal(montantPerpetuelAbs);
            closeCsvReader(csvReader);
        } catch (Exception e) {
            Log_Dev.nf.w(getClass(), "initCSVDatas", e.getMessage());
            closeCsvReader(csvReader);
        }
    }

    /**
     * Parses text such as "20:100.00|5.5:10.00" into rate and amount pairs split on '|'. Each
     * amount is added to its rate's running total, so the same rate across rows accumulates. A
     * pair without ':' is ignored, and a non-numeric amount throws.
     */
    private void putTVAMontant(String montantsTVA) {
        String[] montantsDecoupe = montantsTVA.split("\\|");
        for (String montantDecoupe : montantsDecoupe) {
            String[] tvaMontantSplit = montantDecoupe.split(":");
            if (tvaMontantSplit.length > 1) {
                String tva = tvaMontantSplit[0];
                BigDecimal montantTTC = new BigDecimal(tvaMontantSplit[1]);
                if (!mapTVAMontant.containsKey(tva)) {
                    mapTVAMontant.put(tva, montantTTC);
                } else {
                    BigDecimal montantTTCTotal = mapTVAMontant.get(tva).add(montantTTC);
                    mapTVAMontant.put(tva, montantTTCTotal);
                }
            }
        }
    }

    @Override
    public String getFormattedTTCTVA() {
        StringBuilder result = new StringBuilder();
        System.out.println("StringBuilder length:" + result.length());
        // A '|' goes only between entries, so the map {20:150, 5.5:10} gives "20:150|5.5:10" in
        // mapTVAMontant's iteration order; an empty map gives "".
        for (Map.Entry<String, BigDecimal> entry : mapTVAMontant.entrySet()) {
            if (result.length() > 0) result.append("|");
            result.append(entry.getKey());
            result.append(":");
            result.append(entry.getValue());
        }
        return result.toString();
    }

    protected abstract String getCalculGttFileName();

    protected abstract Date getPrecGttDateLine(String line) throws Exception;

    protected abstract boolean isConditionBreak(DateUtils.MyDate myDateFromLine);

    protected abstract boolean isConditionIn(DateUtils.MyDate myDateFromLine);
}
