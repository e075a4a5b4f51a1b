/*
 * Keeps per-content-line attribute rows in am_vente_contenu, keyed by id_vente_contenu, and reads
 * them back joined to a document's content table. Table and column names come from the LMDocument
 * passed in, so one query form serves any document that exposes those keys. cleanTable empties the
 * table, fillTable asks each line of the document to write its attribute rows, and removeLine
 * drops the rows of one content line. The first two are timed by a Log_Kpi that is started before
 * the work and ended after it.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

public class AMDocContenu extends AMDoc {

	public static final String SQL_TABLE = "am_vente_contenu";
	public static final String ID_VENTE_CONTENU = "id_vente_contenu";
	public static final String QTE = "qte";

	//<editor-fold desc="TABLE">
	public AMDocContenu() {}
	public AMDocContenu(Long idModelMere, Attribut attribut, Long idAttribut, Object valeur) {
		super(idModelMere, attribut, idAttribut, valeur);
	}


	@Override
	protected String getIdModelKey() {
		return ID_VENTE_CONTENU;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public Integer getQte() {
		return GetterUtil.getInt(getDataAsString(QTE), 1);
	}

	/**
	 * The join keeps only content rows of this document whose qte is above zero, and the WHERE
	 * clause keeps one attribute kind; for MARQUE the filter reads amvc.attribut = 'MARQUE'.
	 * Selecting dc.qte fills the QTE field that getQte reads, with 1 as the fallback.
	 */
	public static List<AMDocContenu> getListFromVente(LMDocument document, Attribut attr){
		String tableContenu = document.getContentTableName();
		String primary = document.getKeyName();
		long idDoc = document.getKeyValue();
		String contenuKey = document.getContentKeyName();
		String attrStr = attr.toString();

		String query = "SELECT amvc.*, dc.qte FROM "+SQL_TABLE+" amvc  JOIN "+tableContenu+" dc ON dc."+primary+" = "+idDoc+" AND dc."+contenuKey +" = amvc."+ID_VENTE_CONTENU +" AND dc.qte > 0 WHERE amvc."+ATTRIBUT+" = '"+attrStr+"'";
		return UIFront.getListOf(AMDocContenu.class, query);
	}

	/**
	 * Same join without the qte > 0 condition or an attribute filter, so it returns every
	 * attribute row of every content line of the document.
	 */
	public static List<AMDocContenu> getListFromVente(LMDocument document){
		String tableContenu = document.getContentTableName();
		String primary = document.getKeyName();
		long idDoc = document.getKeyValue();
		String contenuKey = document.getContentKeyName();

		String query = "SELECT amvc.*, qte FROM "+SQL_TABLE+" amvc  JOIN "+tableContenu+" dc ON dc."+primary+" = "+idDoc+" AND dc."+contenuKey +" = amvc."+ID_VENTE_CONTENU;
		return UIFront.getListOf(AMDocContenu.class, query);
	}

	public static void cleanTable() {
		Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.CLEAN_TABLE);
		QueryExecutor.rawQuery("DELETE FROM "+SQL_TABLE);
		Log_Dev.am.d(AMDocContenu.class, "cleanTable", "Table am_doc_contenu vidée");
		kpi.end();
	}
	/**
	 * What each line writes is decided by fillTableAttribut; this method only walks the list
	 * returned by getContentListCopy and logs the document key.
	 */
	public static void fillTable(LMDocument document){
		Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.FILL_TABLE);
		List<LMBDocLineStandard> lines = document.getContentListCopy();
		for (LMBDocLineStandard line : lines){
			line.fillTableAttribut();
		}
		Log_Dev.am.d(AMDocContenu.class, "cleanTable", "Table am_doc_contenu remplie avec le document : " + document.getKeyValue());
		kpi.end();
	}
	/**
	 * Deletes every attribute row of that single content line, whatever its Attribut.
	 */
	public static void removeLine(long idDocContenu) {
		QueryExecutor.rawQuery("DELETE FROM "+SQL_TABLE+" WHERE "+ID_VENTE_CONTENU+" = "+idDocContenu);
	}

	//</editor-fold>

	//<editor-fold desc="CREATOR">
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
	/**
	 * writeToParcel adds nothing beyond super, so this constructor reads only what the parent
	 * wrote.
	 */
	protected AMDocContenu(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<AMDocContenu> CREATOR = new Parcelable.Creator<AMDocContenu>() {
		@Override
		public AMDocContenu createFromParcel(Parcel in) {
			return new AMDocContenu(in);
		}

		@Override
		public AMDocContenu[] newArray(int size) {
			return new AMDocContenu[size];
		}
	};
	//</editor-fold>
}
