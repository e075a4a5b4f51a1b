/*
 * Builds application-scoped identifiers and resolves the identifier of an object. generate
 * concatenates the app id, VERSION_UUID, the terminal id zero-padded to seven digits, a type code
 * and a random UUID with its hyphens removed. The static lmbUuid must be set to one of the nested
 * subclasses before hardGenerateUUID or getApplicationId run, since both call through it.
 * generateUUID reuses an identifier already in the object's data or database, and creates and
 * saves a new one only when both are blank.
 */
package fr.zalritia.core;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.WithLmUuid;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class LMBUUID {

    public static final String VERSION_UUID = "1";
    public static LMBUUID lmbUuid;

    /**
     * Codes are three characters long. ID_TYPE_TABLE and ID_TYPE_INVENTAIRE both carry "120", so
     * the type code inside an identifier cannot tell those two apart.
     */
    public enum ID_TYPE {

        ID_TYPE_VENTE("001"),
        ID_TYPE_AVOIR("002"),
        ID_TYPE_ARTICLE("003"),
        ID_TYPE_COMMANDE("004"),
        ID_TYPE_BLC("005"),
        ID_TYPE_RGM("006"),
        ID_TYPE_TARIF_GRILLE("007"),


        ID_TYPE_CATEG_ARTICLE("030"),
        ID_TYPE_CATEG_CLIENT("031"),
        ID_TYPE_CLIENT("032"),
        ID_TYPE_CARACTERISTIQUE("033"),
        ID_TYPE_DEVIS("034"),
        ID_TYPE_FACTURE("019"),

        ID_TYPE_IMPRIMANTES("043"),
        ID_TYPE_TPE("044"),
        ID_TYPE_TIROIR_CAISSE("045"),
        ID_TYPE_POLE_PERIPHERIQUE("046"),
        ID_TYPE_MONNAYEUR("047"),
        ID_TYPE_ARTICLE_PHOTO("121"),

        ID_TYPE_VENTE_LINE("101"),
        ID_TYPE_COMMANDE_LINE("102"),
        ID_TYPE_DEVIS_LINE("103"),
        ID_TYPE_BLC_LINE("104"),
        ID_TYPE_FACTURE_LINE("126"),

        ID_TYPE_CAISSE_MOVE("117"),
        ID_TYPE_CAISSE_APPORT("118"),
        ID_TYPE_CAISSE_PRELEVEMENT("119"),
        ID_TYPE_CAISSE_CONTROLE("124"),
        ID_TYPE_TABLE("120"),
        ID_TYPE_INVENTAIRE("120"),

        ID_TYPE_PIECE("122"),

        ID_TYPE_ACTION_LMB("123")

	;

		private String id;
		ID_TYPE(String id) {
			this.id = id;
          }
		public String getID() {
			return this.id;
		}
	};

    protected abstract String getAppId();

    public String generate(String idTypeObj){
        String s = "";
        StringBuilder sb = new StringBuilder();
        sb.append(getAppId());
        sb.append(VERSION_UUID);

        // %07d needs an integer value, otherwise String.format throws
        // IllegalFormatConversionException; terminal 42 becomes "0000042". The locale passed in
        // decides which digit characters are used.
        String idTerm = String.format(RoverCashLanguage.getCurrentLocale(), "%07d",
                MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL));
        sb.append(idTerm);
        sb.append(idTypeObj);

        UUID uid = UUID.randomUUID();
        // UUID.toString gives 36 characters including four hyphens, and removing them leaves 32
        // hex digits. With RCUUID, terminal 42 and type "001", the result is "2" + "1" + "0000042"
        // + "001" + 32 hex digits, 44 characters in all.
        String sUid = StringUtils.replace(uid.toString(), "-", "");

        sb.append(sUid);
        s = sb.toString();
        return s;
    }

    public static String generateUUID(WithLmUuid withLmUuid) {
        String lmUuid = withLmUuid.getLmUuidFromData();
        // isBlank treats null, empty and whitespace-only values alike, so any of them falls
        // through to the database lookup and then to generation.
        if(StringUtils.isBlank(lmUuid)){
            lmUuid = withLmUuid.getLmUuidFromDB();
            if(StringUtils.isBlank(lmUuid)){
                lmUuid = hardGenerateUUID(withLmUuid);
            }
        }
        return lmUuid;
    }

    /**
     * Unlike generateUUID, this always creates a new identifier and passes it to saveLmUuidToDB
     * without checking for an existing one.
     */
    public static String hardGenerateUUID(WithLmUuid withLmUuid) {
        LMBUUID.ID_TYPE type = withLmUuid.getTypeObjectIdForLmUuid();
        String lmUuid = lmbUuid.generate(type.getID());
        withLmUuid.saveLmUuidToDB(lmUuid);
        return lmUuid;
    }

    public static String getApplicationId(){
	    return lmbUuid.getAppId();
    }

    public static class RCUUID extends LMBUUID {

        @Override
        protected String getAppId() {
            return "2";
        }

    }

    public static class AKUUID extends LMBUUID {

        @Override
        protected String getAppId() {
            return "3";
        }

    }

    /**
     * AKBORNEUUID and RCBORNEUUID both return "?", so their identifiers share the same first
     * character.
     */
    public static class AKBORNEUUID extends LMBUUID {

        @Override
        protected String getAppId() {
            return "?";
        }

    }

    public static class RCBORNEUUID extends LMBUUID {

        @Override
        protected String getAppId() {
            return "?";
        }

    }
}
