/*
 * Base of every NF signature. Each subclass adds its values in a fixed order through
 * ajouterContenus. This class then appends a report flag and the previous signature, joins
 * everything with commas and signs the text with SignatureUtils. The signature is computed on the
 * first getSignatureFormatted call and then cached. Static helpers give the matching column names
 * for a file type and format per-VAT totals.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.utils.StringsUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class SignatureNF {

    /**
     * Report flag: "O" when a previous signature exists, "N" otherwise.
     */
    public static final String reportLastSignatureOui = "O";
    public static final String reportLastSignatureNon = "N";
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Pattern gives a 14-digit timestamp, from year down to seconds.
     */
    public static final SimpleDateFormat NF_DATE_FORMATER = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    private List<String> stringBuilder;
    private String formattedDate;
    private String codeCaisse;
    private long codeOperateur;
    private String lastSignature;
    private String signatureFormatted;

    public String getSignatureFormatted() {
        // A blank cached value triggers generation; after that the stored signature is returned
        // without being recomputed.
        if (StringUtils.isBlank(signatureFormatted)) generateSignature();
        return signatureFormatted;
    }

    private long numDoc;

    SignatureNF(LMBVendeur currentVendeur, String formattedDate, String lastSignature) {
        this.stringBuilder = new ArrayList<>();
        this.formattedDate = "";
        this.codeCaisse = ModelNF.templateCodeCaisse();
        // With no vendor the operator code is -1.
        this.codeOperateur = currentVendeur == null ? -1 : currentVendeur.getKeyValue();
        this.formattedDate = formattedDate;
        this.lastSignature = lastSignature;
    }

    SignatureNF(LMBVendeur currentVendeur, long id, String formattedDate, String lastSignature) {
        this(currentVendeur, formattedDate, lastSignature);
        this.numDoc = id;
    }

    private void generateSignature() {
        initContenuASigner();
        signatureFormatted = SignatureUtils.signerContenu(StringUtils.join(stringBuilder, ","));
    }

    @Override
    public String toString() {
        return signatureFormatted;
    }

    private void initContenuASigner() {
        ajouterContenus();
        // A null or blank previous signature gives flag "N"; defaultString then turns a null into
        // an empty last field.
        if (StringUtils.isBlank(lastSignature)) {
            ajouterContenu(reportLastSignatureNon);
        } else {
            ajouterContenu(reportLastSignatureOui);
        }
        ajouterContenu(StringUtils.defaultString(lastSignature));
    }

    protected void ajouterContenu(Object contenu) {
        // Values are joined with commas before signing, so a comma inside a value would shift the
        // fields. That case is only logged, and the value is still added.
        String val = contenu.toString();
        if(val.contains(",")) {
            Log_Dev.nf.w(getClass(), "ajouterContenu", "ATTENTION [VIRGULE] DANS LA SIGNATURE : " + val);
            Exception e = new RuntimeException("NF : [VIRGULE] DANS LA SIGNATURE : "+val);
        }
        stringBuilder.add(val);
    }

    protected abstract void ajouterContenus();

    /**
     * Builds "rate:ttc" pairs joined by "|" and skips rates whose TTC is zero; a null map gives an
     * empty string. Each entry is removed from the passed map as it is read, so the caller's map
     * ends empty. Pair order follows HashMap iteration.
     */
    public static String formatTaxes(HashMap<String, TVAResume> totauxParTVA) {
        String format = "";
        List<String> cmp = new ArrayList<>();
        if (totauxParTVA != null) {
            for (Iterator<Map.Entry<String, TVAResume>> it = totauxParTVA.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, TVAResume> totalParTVA = it.next();
                TVAResume value = totalParTVA.getValue();
                it.remove();
                if (value.getTtc().compareTo(BigDecimal.ZERO) != 0) {
                    cmp.add(StringsUtils.formatBigDecimalToStringNF(value.getTva().getTvaValue()) + ":" + StringsUtils.formatBigDecimalToStringNF(value.getTtc()));
                }
            }
        }
        format = StringUtils.join(cmp, "|");
        return format;
    }



    public long getId() {
        return numDoc;
    }

    public long getCodeOperateur() {
        return codeOperateur;
    }

    public String getCodeCaisse() {
        return codeCaisse;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    /**
     * Maps a file name to the column names of its signed values, and the grand-total names share
     * one layout; an unknown name returns null. Each helper builds a new list, so appending the
     * flag and previous-signature columns mirrors initContenuASigner without affecting later
     * calls.
     */
    public static List<String> getCompositionSignature(String typeSignataire) {
        List<String> cpsSign = null;
        switch (typeSignataire){
            case "NoteNF":
            case "TicketNF":
                cpsSign = SignatureTicket.getCompositionSignature();
                break;
            case "ArchiveNF":
                cpsSign = SignatureArchive.getCompositionSignature();
                break;
            case "JET":
                cpsSign = SignatureJet.getCompositionSignature();
                break;
            case "Duplicata":
                cpsSign = SignatureDuplicata.getCompositionSignature();
                break;
            case "Grand_Total_Periode":
            case "Grand_Total_Ticket":
            case "Grand_Total_Mensuel":
            case "Grand_Total_Exercice":
                cpsSign = SignatureGrandsTotaux.getCompositionSignature();
                break;
        }
        if(cpsSign != null) {
            cpsSign.add(ConstantNF.REPORT_SIGNATURE.toString());
            cpsSign.add(ConstantNF.SIGNATURE_PRECEDENTE.toString());
        }
        return cpsSign;
    }

    /**
     * Same as getCompositionSignature, with the signature column added last.
     */
    public static List<String> getNomContenu(String typeSignataire) {
        List<String> nomsContenus = getCompositionSignature(typeSignataire);
        if(nomsContenus == null) return null;
        nomsContenus.add(ConstantNF.SIGNATURE.toString());
        return nomsContenus;
    }
}
