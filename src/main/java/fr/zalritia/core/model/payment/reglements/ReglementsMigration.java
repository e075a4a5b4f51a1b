/*
 * Turns an old payment reference string of the form direction_abbreviation into a ReglementType.
 * It does this by querying the database on the mapped abbreviation and the direction.
 */
package fr.zalritia.core.model.payment.reglements;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.payment.ReglementType;

public class ReglementsMigration {

    public static ReglementType get(String codeRef){
        String[] data = codeRef.split("_");
        // Codes with fewer than two parts return null, and any parts after the second are ignored.
        if(data.length >= 2){
            ReglementType.Direction direction = ReglementType.Direction.sortant;
            String dirStr = data[0];
            String refAbrev = data[1];
            // Only a first part of exactly "E" gives entrant; any other value leaves the default
            // of sortant.
            if(dirStr.matches("E")){
                direction  = ReglementType.Direction.entrant;
            }
            refAbrev = getAbrev(refAbrev, direction);

            // single quotes are doubled so the value stays inside the SQL literal
            return (ReglementType) UIFront.get(new LMBSimpleSelect(ReglementType.class, "abrev like '" + refAbrev.replace("'", "''") + "' AND direction like '" + direction.toString() + "'"), false);
        }
        return null;
    }

    private static String getAbrev(String refAbrev, ReglementType.Direction direction) {
        // Example: "E_CHE" looks up CHQ with entrant, and "S_AVC" looks up CAVC with sortant. An
        // abbreviation not listed here is used unchanged.
        switch (refAbrev){
            case "AVC" : refAbrev = (direction == ReglementType.Direction.sortant ? "CAVC" : "UAVC");break;
            case "CC" : refAbrev = "CC";break;
            case "CHE" : refAbrev = "CHQ";break;
            case "ESP" : refAbrev = "ESP";break;
            case "VR" : refAbrev = "VIR";break;
            case "CHC" : refAbrev = "KDO";break;
            case "CB" : refAbrev = "CB";break;
            case "FID" : refAbrev = "FID";break;
            case "TR" : refAbrev = "TR";break;
        }
        return refAbrev;
    }
}
