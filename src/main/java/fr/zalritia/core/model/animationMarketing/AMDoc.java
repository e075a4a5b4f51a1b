/*
 * Models one attribute row tied to a parent record. The parent id is stored under a column that
 * each subclass names through getIdModelKey, alongside an Attribut name, an attribute id and a
 * value kept as text. The values constructor and getDBModel both use that subclass key, so a
 * subclass only has to supply the key and its table. Attribut tags each kind as line-level or
 * document-level and says whether it uses an id, and getAttributs filters the kinds by that tag.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Arrays;
import java.util.function.Predicate;

public abstract class AMDoc extends LMBMetaModel {

	public static final String VALEUR = "valeur";
	public static final String ATTRIBUT = "attribut";
	public static final String ID = "id";
	public static final String QTE = "qte";

	public AMDoc() {
	}

	/**
	 * The attribut is saved by its enum name, which getAttribut parses back with valueOf. The
	 * value goes through GetterUtil.getString, so any object is stored as a string.
	 */
	public AMDoc(Long idModelMere, Attribut attribut, Long idAttribut, Object valeur) {
		setData(getIdModelKey(), idModelMere);
		setData(ATTRIBUT, attribut.toString());
		setData(ID, idAttribut);
		setData(VALEUR, GetterUtil.getString(valeur));
	}

	@Override
	public String[] getDBModel()
	{
		return new String[]{ getIdModelKey(), ATTRIBUT, ID, VALEUR};
	}

	protected abstract String getIdModelKey();

	public Long getIdModel() {
		return getDataAsLong(getIdModelKey());
	}

	/**
	 * Attribut.valueOf throws IllegalArgumentException when the stored name matches no constant.
	 */
	public Attribut getAttribut() {
		return Attribut.valueOf(getDataAsString(ATTRIBUT));
	}

	public Long getId() {
		return getDataAsLong(ID);
	}

	public String getValeur() {
		return getDataAsString(VALEUR);
	}

	/**
	 * QTE is not in getDBModel, so it is only filled when a query selects a qte column. The value
	 * 1 is passed to GetterUtil.getInt as the default.
	 */
	public Integer getQte(){
		return GetterUtil.getInt(getDataAsString(QTE), 1);
	}

	@Override
	public String toString() {
		return getIdModelKey() + " " +  getIdModel()
				+ " attribut " + getAttribut() + " id " + getId() + " valeur " + getValeur();
	}

	enum AttributType{
		line,
		doc
	}

	public enum Attribut {
		REF_INTERNE_ARTICLE(false, AttributType.line),
		ART_CATEG(false, AttributType.line),
		MARQUE(false, AttributType.line),
		PROMOTION(false, AttributType.line),
		CARAC(true, AttributType.line),
		OPTION_PERSO(true, AttributType.line),
		CLIENT_CARAC(false, AttributType.doc);

		public boolean useId;
		AttributType attributType;

		Attribut(boolean useId, AttributType attributType){
			this.useId = useId;
			this.attributType = attributType;
		}

		public static Attribut[] getAttributs(AttributType attributType){
			return Arrays.stream(Attribut.values()).filter(new Predicate<Attribut>() {
				@Override
				public boolean test(Attribut attribut) {
					return attribut.attributType == attributType;
				}
			}).toArray(Attribut[]::new);
		}
		/**
		 * Returns six of the seven constants, every one except CLIENT_CARAC.
		 */
		public static Attribut[] getAttributsLine(){
			return getAttributs(AttributType.line);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected AMDoc(Parcel in) {
		super(in);
	}
}
