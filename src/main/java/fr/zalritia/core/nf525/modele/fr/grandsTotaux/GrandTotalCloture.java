package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import fr.zalritia.core.CommonsCore;

import java.util.Date;
import java.util.Locale;

/**
 * Un grand total "de cloture" se base sur une période
 * Un grand total "de période" peut être cloturé
 */
public class GrandTotalCloture extends GrandTotalPeriode {

    public GrandTotalCloture(Date dateDeb, Date dateFin) {
        super(dateDeb, dateFin);
    }

    @Override
    public String getArchiveName() {
        // Dates are padded to two digits, for instance 2024_03_05, so names sort by date.
        String dateD = dateDebut.year + "_" + String.format(Locale.getDefault(), "%02d", dateDebut.month) + "_" + String.format(Locale.getDefault(), "%02d", dateDebut.day);
        String dateF = dateFin.year + "_" + String.format(Locale.getDefault(), "%02d", dateFin.month) + "_" + String.format(Locale.getDefault(), "%02d", dateFin.day);
        String versionRC = CommonsCore.getRoverCashVersionWithoutBuildNumber();
        // Unlike the yearly archive name, the version keeps its dots here.
        return "Cloture_" + getCodeCaisse() + "_" + dateD + "_" + dateF + "_" + versionRC;
    }
}
