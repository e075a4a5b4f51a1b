/*
 * Builds the GL sale barcode by concatenating the till's internal reference, a year part, the
 * zero-padded day of the year, the day's transaction number and the store's Cylande card
 * reference. It also extracts the numeric middle of a code, given the document prefix.
 */
package fr.zalritia.core.model.codeBarre;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.MagasinCarac;
import fr.zalritia.core.model.document.LMBVente;

import java.util.Calendar;
import java.util.Locale;

/**
 * Gestion du code barre dans le cas d'un paramétrage GL
 */

public class GLCodeBarre {

    /**
     * Générarion du code barre GL
     * @return code_barre généré
     */

    public static String generateCodeBarre(long idVente){

        String lastTwoDigitsOfYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        lastTwoDigitsOfYear = lastTwoDigitsOfYear.substring(3);
        int quantiemeDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The transaction number is whatever the sale sequence mode's onSaved returns for idVente.
        int numberTransactionDayReference = new LMBVente().getSequenceNumberMode().onSaved(new LMBVente(),idVente);
        String referenceCarteCylande = MagasinCarac.getRefCylande();

        // The day and the transaction number are padded to three digits, so day 45 gives "045"; a
        // transaction number above 999 stays longer.
        String quantiemeDayOfYearGL = String.format(Locale.FRANCE, "%03d", quantiemeDayOfYear);
        String numberTransactionDayReferenceGL = String.format(Locale.FRANCE, "%03d", numberTransactionDayReference);
        String referenceInterne = RoverCashVariableInstance.CAISSE_REF_INTERNE.get();

        String codeBarre = referenceInterne + lastTwoDigitsOfYear + quantiemeDayOfYearGL + numberTransactionDayReferenceGL + referenceCarteCylande;

        Log_Dev.vente.d(GLCodeBarre.class, "generateCodeBarre", "Generation du code barre GL : "+ codeBarre);

        return codeBarre;
    }


    public static String getCodeBarreNumber(String codeDocument, String barCode){
        String codeBarreNumber = "";
        try{
            // Drops the prefix and the last two characters, so prefix "VT" with "VT1234567" gives
            // "12345". A null or too-short input falls into the catch and yields "".
            codeBarreNumber = barCode.substring(codeDocument.length(), barCode.length()-2);
        }
        catch (Exception e){
            codeBarreNumber = "";
        }
        return codeBarreNumber;
    }
}
