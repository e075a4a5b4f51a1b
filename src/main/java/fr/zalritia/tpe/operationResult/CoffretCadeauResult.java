/*
 * Holds a fixed set of string values read once from a key/value map, each under a key spelled
 * exactly like its field, and exposes them through getters. Nothing is parsed or validated: every
 * value stays the raw string from the map. Since all fields are final, the object cannot change
 * after construction.
 */
package fr.zalritia.tpe.operationResult;

import java.util.Map;

public class CoffretCadeauResult {
    private final String cAmount;
    private final String cAmount2;
    private final String cC3Error;//Num erreur
    private final String cResponseCode;//Code reponse
    private final String cticketAvailable;//Informe si des ticket sont disponible pour l'impression
    private final String cPan;
    private final String cTermNum;
    private final String cIso2;
    private final String cNumAuto;//numéro d’autorisation de la demande
    private final String cCardType;//type de la carte
    private final String cDateTrns;//Date de la transaction
    private final String cHeureTrns;//Heure de la transaction
    /**
     * Read from the upper-case key "FFU", unlike the other keys, which start with a lower-case c.
     */
    private final String FFU;

    /**
     * Each field is looked up under its own name. A key that is absent, or present with a null
     * value, leaves the field null, so callers must null-check every getter. Keys the class does
     * not know are ignored, and the map is read only here, so later changes to it do not reach the
     * object.
     */
    public CoffretCadeauResult(Map<String, String> args) {
        cAmount = args.containsKey("cAmount") ? args.get("cAmount") : null;
        cAmount2 = args.containsKey("cAmount2") ? args.get("cAmount2") : null;
        cC3Error = args.containsKey("cC3Error") ? args.get("cC3Error") : null;
        cResponseCode = args.containsKey("cResponseCode") ? args.get("cResponseCode") : null;
        cticketAvailable = args.containsKey("cticketAvailable") ? args.get("cticketAvailable") : null;
        cPan = args.containsKey("cPan") ? args.get("cPan") : null;
        cTermNum = args.containsKey("cTermNum") ? args.get("cTermNum") : null;
        cIso2 = args.containsKey("cIso2") ? args.get("cIso2") : null;
        cNumAuto = args.containsKey("cNumAuto") ? args.get("cNumAuto") : null;
        cCardType = args.containsKey("cCardType") ? args.get("cCardType") : null;
        cDateTrns = args.containsKey("cDateTrns") ? args.get("cDateTrns") : null;
        cHeureTrns = args.containsKey("cHeureTrns") ? args.get("cHeureTrns") : null;
        FFU = args.containsKey("FFU") ? args.get("FFU") : null;
    }

    public String getcAmount() {
        return cAmount;
    }

    public String getcAmount2() {
        return cAmount2;
    }

    public String getcC3Error() {
        return cC3Error;
    }

    public String getcResponseCode() {
        return cResponseCode;
    }

    /**
     * This getter capitalises the first letter of the field name, while the other getters keep the
     * c prefix in lower case.
     */
    public String getCticketAvailable() {
        return cticketAvailable;
    }

    public String getcPan() {
        return cPan;
    }

    public String getcTermNum() {
        return cTermNum;
    }

    public String getcIso2() {
        return cIso2;
    }

    public String getcNumAuto() {
        return cNumAuto;
    }

    public String getcCardType() {
        return cCardType;
    }

    public String getcDateTrns() {
        return cDateTrns;
    }

    public String getcHeureTrns() {
        return cHeureTrns;
    }

    public String getFFU() {
        return FFU;
    }
}
