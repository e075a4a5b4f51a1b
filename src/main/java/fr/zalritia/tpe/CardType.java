/*
 * Maps card kinds to an icon, a label resource and a payment code string, and turns a card code
 * plus an AID from the terminal into a CardType. getFromConcert settles most card codes directly
 * and sends the rest to cardTypeFromAID for prefix matching.
 */
package fr.zalritia.tpe;

import android.content.Context;

import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

public enum CardType {
	none			(-1,					"3030"),
    cb              (R.drawable.card_cb,				R.string.card_type_cb,                  "3030"),
    cless           (R.drawable.card_cb,				R.string.card_type_sans_contact,        "3340"),
    visa            (R.drawable.card_visa, 				R.string.card_type_visa,          		"3030"),
    mastercard      (R.drawable.card_mastercard,  		R.string.card_type_master,              "3030"),
    amex            (R.drawable.card_amex, 				R.string.card_type_ame_express,         "3000"),
    amex_cless      (R.drawable.card_amex, 				R.string.card_type_am_sans_contact,     "3000"),
    cup             (R.drawable.card_cup, 				R.string.card_type_cup,					"3020"),
    diners          (R.drawable.card_diners, 			R.string.card_type_diners,				"3060"),
    discover        (R.drawable.card_discover, 			R.string.card_type_discover,			"3060"),
    resto_demat     (R.string.card_type_resto_demat, 	""),
    resto_demat_cless(R.string.card_type_resto_demat_sans_contact, ""),
    jcb             (R.drawable.card_jcb, 				R.string.card_type_jcb,					"3210"),
    cofinoga        (R.drawable.card_cofinoga, 			R.string.card_type_cofinoga,			"3260"),
    fintrax_dcc		(R.drawable.card_cb, 				R.string.card_type_dcc,					"3040"),
    illicado 		(R.drawable.card_cb,				R.string.card_type_illicado,			"3310"),
    gax				(R.string.card_type_gax,			"????");

    /**
     * Drawable id; the two-argument constructor always sets the card_cb icon here.
     */
    private int resID;
    /**
     * Label string id, or -1 for none, which getLibelle turns into an empty string.
     */
    private int resLib;
    private String reglementID;

    CardType(int iconID, int resLibel, String reglementID){
        this.resID = iconID;
        this.resLib = resLibel;
        this.reglementID = reglementID;
    }

	/**
	 * Used by entries without their own icon: none, both resto_demat entries and gax get card_cb,
	 * and none keeps resLib -1.
	 */
	CardType(int resLibel, String reglementID){
		this(R.drawable.card_cb, resLibel, reglementID);
	}

    public int getResID(){
        return resID;
    }

    public String getLibelle(Context ctx){
		if(resLib == -1)
			return "";
        return ctx.getString(resLib);
    }

    public String getReglementID() {
        return reglementID;
    }

    /**
     * Looks up by constant name and falls back to cb instead of failing: get("visa") gives visa,
     * while get("foo") or get(null) gives cb.
     */
    public static CardType get(String id){
		CardType cardType = cb;
		try{
			cardType = CardType.valueOf(id);
        } catch (IllegalArgumentException | NullPointerException e){
			e.getMessage();
            //pas le bon type;
		}
        return cardType;
    }

    /**
     * Returns none only when both cc and aid are blank; any other input yields a card type.
     */
    public static CardType getFromConcert(String cc, String aid){
		Log_Dev.i(CardType.class, "getFromConcert", "CC : " + cc + " - AI : " + aid);
		//Si aucun flag => none
		if(Utils.isBlank(cc) && Utils.isBlank(aid)){
			return none;
		}
		// A null cc is handled like an unknown card code.
		switch (cc == null ? "" : cc){
			case "001": case "00A":
				// A0000000031010 => visa
				// A0000000041010 => mastercard
				// A0000000421010 => cb
				// A0000000651010 => jcb
				return cardTypeFromAID(aid, cb);
            // These codes map to fixed types and ignore the aid, so cc "002" gives amex whatever
            // AID comes with it.
            case "002":
                return amex;
			case "008":
				return jcb;
            case "005":
				return cofinoga;
			case "006":
				return diners;
			case "00U":
				return cup;
            case "00B":
                return cless;
            case "00D":
                return amex_cless;
			//TODO ajouter d'autre type de carte
            case "00F":
                return fintrax_dcc;
			// Unknown codes fall back to none unless the AID is known, e.g. cc "0ZZ" with aid
			// "A0000000651010" gives jcb.
			default:
                return cardTypeFromAID(aid, none);
		}
    }

    public static CardType cardTypeFromAID(String aid, CardType dft){
        // Checks run in order and the first match wins, so prefixes must not be reordered without
        // checking overlaps; a null aid gives dft.
        if (aid == null) {
            return dft;
        }
        // String.matches must match the whole AID, so ".+" needs at least one character after the
        // prefix: "A000000042" alone gives dft, while "A0000000421010" gives cb.
        if (aid.matches("A000000042.+")) {
            return CardType.cb;
        } else if (aid.matches("A00000000(4|5).+")) {
            return CardType.mastercard;
        } else if (aid.matches("A000000003.+")) {
            return CardType.visa;
        } else if (aid.matches("A000000025.+")) {
            return CardType.amex;
        } else if (aid.matches("A000000333.+")) {
            return CardType.cup;
        }else if (aid.matches("A000000(152|324).+")) {
            return CardType.discover;
        }else if (aid.matches("(A000000436|D250000012).+")) {
            return CardType.resto_demat;
        }else if (aid.matches("A000000065.+")) {
			return CardType.jcb;
		}
        return dft;
    }
}
