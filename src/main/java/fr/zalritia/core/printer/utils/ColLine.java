package fr.zalritia.core.printer.utils;

import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class servant à créer des segments (ou colonnes) de lignes à imprimer.
 * @param text texte OBLIGATOIRE à imprimer sur la ligne.
 * @param align alignement de la colonne seule (text). Cet alignement plaçant le texte dans la colonne il est possible que l'alignement ne soit pas visible si le contenu de la colonne est non vide ou long.
 * @param truncable la colonne est-elle tronquable si nécessaire ? <code>false</code> par défaut.
 * @param ratio taille relative de la colonne par rapport à la taille de la ligne (qui est totalement bornée à 100%, soit pour 1% la taille restante laissée par la/les colonnes imprimant en premier). <code>100</code> par défaut.
 */
public class ColLine {

	private static final String TEXT = "text";
	private static final String ALIGN = "align";
	private static final String RATIO = "ratio";
	private static final String ORDRE = "ordre";
	private static final String TRUNCABLE = "truncable";

	private int ordre;
	public String text;
	public JsonWrapperReader.TextAlign align;
	public float ratio;
	public boolean truncable;

	public ColLine(String text) {
		this(text, JsonWrapperReader.TextAlign.CENTER, 100);
	}
	public ColLine(char sep, boolean truncable, String... text) {
		this(StringUtils.join(text, sep), JsonWrapperReader.TextAlign.CENTER, 100, truncable);
	}

	public ColLine(String text, JsonWrapperReader.TextAlign align) {
		this(text, align, 100);
	}
	public ColLine(String text, JsonWrapperReader.TextAlign align, float ratio) {
		this(text, align, ratio, false);
	}
	public ColLine(String text, boolean truncable) {
		this(text, JsonWrapperReader.TextAlign.CENTER, 100, truncable);
	}
	public ColLine(String text, JsonWrapperReader.TextAlign align, boolean truncable) {
		this(text, align, 100, truncable);
	}
	public ColLine(String text, JsonWrapperReader.TextAlign align, float ratio, boolean truncable) {
		this.text = text;
		this.align = align;
		this.ratio = ratio;
		this.truncable = truncable;
	}

	/**
	 * Only this constructor sets ordre; all the others leave it at 0.
	 */
	public ColLine(int ordre, String text, JsonWrapperReader.TextAlign align, float ratio, boolean truncable){
		this.ordre = ordre;
		this.text = text;
		this.align = align;
		this.ratio = ratio;
		this.truncable = truncable;
	}

	/**
	 * The ordre argument is written instead of the field, so the caller decides the serialized
	 * order. A JSONException is only printed and the partially filled object is still returned.
	 */
	public JSONObject toJson(int ordre){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(ORDRE, ordre);
			jsonObject.put(TEXT, text);
			// Throws NullPointerException if align is null.
			jsonObject.put(ALIGN, align.toString());
			jsonObject.put(RATIO, ratio);
			jsonObject.put(TRUNCABLE, truncable);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Any align value other than LEFT or RIGHT falls back to CENTER. matches treats the stored
	 * text as a regular expression, which is exact equality for plain enum names.
	 */
	public static ColLine fromJson(JSONObject jsonObject){
		int ordre = GetterUtil.getInt(jsonObject,ORDRE);
		String text = GetterUtil.getString(jsonObject,TEXT);
		float ratio = GetterUtil.getFloat(jsonObject,RATIO);
		boolean truncable = GetterUtil.getBoolean(jsonObject,TRUNCABLE);
		String aligne =  GetterUtil.getString(jsonObject,ALIGN);
		JsonWrapperReader.TextAlign align = JsonWrapperReader.TextAlign.CENTER;
		// If the align key is absent and getString returns null, this line throws.
		if (aligne.matches(JsonWrapperReader.TextAlign.LEFT.toString())){
			align = JsonWrapperReader.TextAlign.LEFT;
		}else if (aligne.matches(JsonWrapperReader.TextAlign.RIGHT.toString())){
			align = JsonWrapperReader.TextAlign.RIGHT;
		}
		return new ColLine(ordre, text, align, ratio, truncable);
	}
}
