/*
 * Base for grand totals built from documents rather than from another grand-total CSV.
 * calculTotalPerpetuel extends the perpetual totals by reading the last row of this total's own
 * CSV file and adding the current total to it. The real perpetual total adds getTotalTTC() with
 * its sign, while the absolute one adds its absolute value. getTotalTTC() must therefore already
 * be correct when this runs.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import com.opencsv.CSVReader;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.utils.GetterUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class GrandTotalFromDb extends GrandTotalNF {

    public GrandTotalFromDb() {
        super();
    }

    public GrandTotalFromDb(LMBVente document) {
        super(document);
    }

    protected void calculTotalPerpetuel() {
        Log_Dev.nf.i(getClass(), "calculTotalPerpetuel");
        CSVReader csvReader = null;
        try {
            csvReader = new CSVReader(new FileReader(NF_PATH_ENCOURS + "/" + getNomFichier() + ".csv"));
        } catch (FileNotFoundException e) {
            // With no file yet, the perpetual totals start from the current total alone; a total
            // of -12 gives real -12 and absolute 12.
            Log_Dev.nf.w(getClass(), "calculTotalPerpetuel", e.getMessage());
            totalPerpetuelAbs = getTotalTTC().abs();
            totalPerpetuelReel = getTotalTTC();
            return;
        }
        try {
            List<String> header = null;
            String[] line = null;
            String[] lastline = null;
            while ((line = csvReader.readNext()) != null) {
                // getLinesRead counts physical lines consumed, so the first record is taken as the
                // header only when it fits on one line.
                long nbLine = csvReader.getLinesRead();
                if (nbLine == 1) header = Arrays.asList(line);
                lastline = line;
            }
            // An empty file returns here without setting the perpetual totals.
            if (header == null) return;
            int indexMontantPerpetuelReel = header.indexOf(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL.toString());
            int indexMontantPerpetuelAbs = header.indexOf(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_ABS.toString());
            if (indexMontantPerpetuelReel == -1 || indexMontantPerpetuelAbs == -1) {
                Log_Dev.nf.w(getClass(), "calculTotalPerpetuel", "Problème index: header:" + StringUtils.join(header, ",") + " - indexs:" + StringUtils.join(new Serializable[]{indexMontantPerpetuelReel, indexMontantPerpetuelAbs}, ","));
                return;
            }
            // When the file holds only the header, lastline is that header row.
            BigDecimal montantPerpetuelReel = GetterUtil.getBigDecimal(lastline[indexMontantPerpetuelReel]);
            BigDecimal montantPerpetuelAbs = GetterUtil.getBigDecimal(lastline[indexMontantPerpetuelAbs]);
            // Example: a previous absolute total of 100 and real total of 80, with a current total
            // of -30, give absolute 130 and real 50.
            totalPerpetuelAbs = montantPerpetuelAbs.add(getTotalTTC().abs());
            totalPerpetuelReel = montantPerpetuelReel.add(getTotalTTC());
            closeCsvReader(csvReader);
        } catch (Exception e) {
            Log_Dev.nf.w(getClass(), "calculTotalPerpetuel", e.getMessage());
            closeCsvReader(csvReader);
        }
    }
}
