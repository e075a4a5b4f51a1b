/*
 * Models a stock inventory stored as one row of the inventaires table, with its count lines in
 * inv_lines and its zones in inventaires_zones; every field lives in the inherited key-value data
 * and is addressed by the column constants. Adding or removing a line writes to the database at
 * once and then resets the cached article count. Zones load lazily and only for multizone
 * inventories. Validation runs in order: tryValidate checks that every line's quantity was
 * updated, the status and validation date are set, stocks are written in the background, and then
 * the inventory is saved and sent on the main thread before the listener is called.
 */
package fr.zalritia.core.model.inventaire;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.StringsUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LMBInventaire extends LMBMetaModelWithContent<LMBInventaireLine> implements WithLmUuid {

	/**
	 * Column names for the inventaires table; getDBModel lists them together with the uuid column,
	 * and setData and getData address fields by these keys.
	 */
	public static final String	SQL_TABLE			= "inventaires";
	public static final String	PRIMARY				= "id_inventaire";
	public static final String	CODE_BARRES			= "code_barres";
	public static final String	REF_ERP				= "ref_erp";
	public static final String	REF_EXTERNE			= "ref_externe";
	public static final String	ID_STOCK			= "id_stock";
	public static final String	LIB					= "lib";
	public static final String	NOTE				= "note";
	public static final String	MULTIZONE			= "multizone";
	public static final String	TYPE_INVENTAIRE		= "type_inventaire";
	public static final String	STATUT				= "statut";
	public static final String	ID_USER				= "id_user";
	public static final String	DATE_CREATION		= "date_creation";
	public static final String	DATE_DEBUT			= "date_debut";
	public static final String	DATE_FIN			= "date_fin";
	public static final String	DATE_VALIDATION		= "date_validation";

	/**
	 * Cache filled lazily from ID_USER by getVendeur; setVendeur replaces both this cache and the
	 * column.
	 */
	private LMBVendeur			vendeur;

	/**
	 * Null until the first getZones call; loadZones and addZone replace it.
	 */
	private List<LMBZone>		zones;

	/**
	 * Cached count of distinct articles; -1 means it has not been computed yet, so the next
	 * getNbArticles call queries the database.
	 */
	private int nbArticles = -1;

	/**
	 * Status strings stored in the STATUT column; getDisplayableSatut maps each one to a resource
	 * string, ignoring case.
	 */
	public static class Statut {
		public static final String	TODO			= "todo";
		public static final String	IN_PROGRESS		= "inprogress";
		public static final String	TO_FINALISE		= "tofinalise";
		public static final String	DONE			= "done";
		public static final String	CANCEL			= "annule";
	}

	/**
	 * The constant name is what is stored in TYPE_INVENTAIRE, through the default toString, and it
	 * is read back with valueOf in getType, so renaming a constant breaks rows that are already
	 * stored.
	 */
	public enum Type {
		INITIALISATION	(R.string.inventaire_initialisation),
		AJUSTEMENT		(R.string.inventaire_ajustement),
		PARTIEL			(R.string.inventaire_partiel),
		LIBRE			(R.string.inventaire_libre),
		COMPLET			(R.string.inventaire_complet);

		int resLib;
		Type(int resString){
			resLib = resString;
		}

		/**
		 * Resolves the label resource id held by the constant against the given context.
		 */
		public String getLib(Context c){
			return c.getString(resLib);
		}
	}

	/**
	 * Used by CREATOR to rebuild an instance from a parcel; all the reading happens in the
	 * superclass constructor.
	 */
	protected LMBInventaire(Parcel in) {
		super(in);
	}

	public LMBInventaire(LMBVendeur currentVendeur, String inventaireName, Type type){
		setData(ID_STOCK, 1);
		setData(ID_USER, currentVendeur.getKeyValue());
		setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
		setData(STATUT, Statut.TODO);
		setData(LIB, inventaireName);
		setData(TYPE_INVENTAIRE, type.toString());
		setData(MULTIZONE, 0);
	}

	/**
	 * Takes the seller currently held by VendeurHolder.
	 */
	public LMBInventaire(String inventaireName, Type type){
		this(VendeurHolder.getInstance().getCurrent(), inventaireName, type);
	}

	/**
	 * Gives an unnamed COMPLET inventory for the current seller.
	 */
	public LMBInventaire(){
		this("", Type.COMPLET);
	}

	/**
	 * Wraps a row already read from the database; no default values are set.
	 */
	public LMBInventaire(HashMap<String, Object> fromCursor) {
		super(fromCursor);
	}

	/**
	 * initStock true gives an INITIALISATION inventory and false gives an AJUSTEMENT one, each
	 * with a localized label taken from the shared context.
	 */
	public static LMBInventaire createFromArticle(boolean initStock){
		if(initStock)
			return new LMBInventaire(CommonsCore.getContext().getString(R.string.init_stock_nouvel_article), Type.INITIALISATION);
		else
			return new LMBInventaire(CommonsCore.getContext().getString(R.string.ajustement_stock_article), Type.AJUSTEMENT);
	}

	/**
	 * On the first call the seller is looked up by ID_USER; when no row matches, VENDEUR_SYSTEM is
	 * used, so the result is never null, and either one stays cached afterwards.
	 */
	public LMBVendeur getVendeur(){
		if(vendeur == null){
			vendeur = UIFront.getById(new LMBSimpleSelectById<>(LMBVendeur.class,getDataAsLong(ID_USER)));
			if(vendeur == null){
				vendeur = VendeurHolder.VENDEUR_SYSTEM;
			}
		}
		return vendeur;
	}

	/**
	 * ATTENTION, utiliser dans l'immédiat, l'inventaire n'est pas sauvegardé
	 */
	public void setVendeur(LMBVendeur vendeur){
		// Keeps the cache and the ID_USER column in step, so getVendeurID agrees with getVendeur.
		this.vendeur = vendeur;
		setData(ID_USER, vendeur.getKeyValue());
	}

	public long getVendeurID() {
		return getDataAsLong(ID_USER);
	}

	/**
	 * valueOf throws when the stored text matches no constant name.
	 */
	public Type getType(){
		return Type.valueOf(getDataAsString(TYPE_INVENTAIRE));
	}

	@Override
	public long getKeyValue() {
		return getDataAsLong(PRIMARY);
	}

	/**
	 * Left-pads the key with zeros to at least three characters before formatting, so key 7 gives
	 * "007" and key 1234 stays "1234".
	 */
	public String getDisplayableName() {
		String searchValue = Long.toString(getKeyValue());
		String leftId = searchValue;
		while(leftId.length()<3){
			leftId = "0"+leftId;
		}
        return CommonsCore.getContext().getString(R.string.inventaire_name, leftId);
	}
	public void setLib(String lib){
		setData(LIB, lib);
	}

	public String getLib(){
		return getDataAsString(LIB);
	}

	public void setNote(String note){
		setData(NOTE, note);
	}

	public String getNote(){
		return getDataAsString(NOTE);
	}

	/**
	 * Replaces the content list and recomputes the article count.
	 */
	public void setInvLines(List<LMBInventaireLine> invLines) {
		this.setContentList(invLines);
		updateInventaireDatas();
	}

	public int getIdStock(){
		return getDataAsInt(ID_STOCK);
	}

	/**
	 * Deletes each line's row before dropping the line from the list, then refreshes the count
	 * once at the end.
	 */
	public void removeLines(List<LMBInventaireLine> toDelete) {
		for(LMBInventaireLine line : toDelete){
			line.deleteRowInDatabase();
			removeLine(line);
		}
		updateInventaireDatas();
	}

	public boolean contains(LMBArticle article, long idZone){
		return contains(article.getKeyValue(), idZone);
	}
	/**
	 * Linear scan in which a line matches only when both the article key and the zone id are
	 * equal, so the same article in another zone does not count.
	 */
	public boolean contains(long idArticle, long idZone){
		for(LMBInventaireLine invLine : getContentList()){
			if(invLine.getArticle().getKeyValue() == idArticle && invLine.getIdZone() == idZone){
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by line key; a line with a negative key returns -1 without scanning.
	 */
	private int indexOf(LMBInventaireLine invLine){
		if(invLine.getKeyValue() < 0){
			return -1;
		}else{
			List<LMBInventaireLine> invLines = getContentList();
			for(int i = 0 ; i < invLines.size() ; i++){
				if(invLines.get(i).getKeyValue() == invLine.getKeyValue()){
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Matches on the article key value and the zone of the line, so a new unsaved line matches
	 * an existing line for the same article in the same zone.
	 */
	private int indexOfWithArticle(LMBInventaireLine invLine){
		List<LMBInventaireLine> invLines = getContentList();
		for(int i = 0 ; i < invLines.size() ; i++){
			if(invLines.get(i).getArticle().getKeyValue() == invLine.getArticle().getKeyValue()
					&& invLines.get(i).getIdZone() == invLine.getIdZone()){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matches are collected first and removed afterwards, so the list being scanned does not
	 * change during the loop; when nothing matches it returns early and leaves the count
	 * untouched.
	 */
	public void removeInventaireLine(LMBArticle article, long idZone) {
		List<LMBInventaireLine> toDelete = new ArrayList<>();
		List<LMBInventaireLine> invLines = getContentList();
		for(int i = 0 ; i < invLines.size() ; i++){
			LMBInventaireLine invLine = invLines.get(i);
			if(article.getKeyValue() == invLine.getArticle().getKeyValue() && invLine.getIdZone() == idZone) {
				toDelete.add(invLine);
			}
		}
		if(toDelete.isEmpty()){
			return;
		}else{
			for(LMBInventaireLine invLine: toDelete){
				removeLine(invLine);
				invLine.deleteRowInDatabase();
			}
			updateInventaireDatas();
		}
	}

	/**
	 * Merges with an existing line for the same article and zone: that line gets the new quantity
	 * through addStockInventaire, takes the new location and has its row updated. Otherwise the
	 * new line is stamped with the current time, appended and inserted. Either way the returned
	 * line is the one kept in the list.
	 */
	public LMBInventaireLine addInventaireLine(LMBInventaireLine invLineToAdd){
		// Only logs; a multizone inventory still accepts a line with no zone.
		if(isMultiZone() && invLineToAdd.getIdZone() <=0){
			Log_Dev.inventaire.d(LMBInventaire.class, "addInventaireLine", "Ajout d'une invLine avec zone null dans un inventaire MultiZone");
		}
		int existingOnSameZoneIdx = indexOfWithArticle(invLineToAdd);

		if(existingOnSameZoneIdx > -1){
			LMBInventaireLine existingLine = getLine(existingOnSameZoneIdx);
			existingLine.addStockInventaire(invLineToAdd.getQteInventaire());
			existingLine.setEmplacement(invLineToAdd.getEmplacement());
			existingLine.updateRowInDatabase();
			updateInventaireDatas();
			return existingLine;
		}
		else{
			invLineToAdd.setDateAjout(Calendar.getInstance().getTime());
			addLine(invLineToAdd);
			invLineToAdd.insertRowInDatabase();
			updateInventaireDatas();
			return invLineToAdd;
		}

	}

	public LMBInventaireLine addInventaireLine(LMBArticle article) {
		// Zone -1 stands for no zone here.
		return addInventaireLine(article, -1l);
	}

	public LMBInventaireLine addInventaireLine(LMBArticle article, BigDecimal qte) {
		// The line is created with zone -1, so it merges only with another zone-less line for the
		// same article.
		LMBInventaireLine invLine = new LMBInventaireLine(this, article, qte, -1L);
		return addInventaireLine(invLine);
	}

	public LMBInventaireLine addInventaireLine(long articleID, long idZone) {
		// The article is loaded by id before delegating, and the merge lookup reads its key.
		LMBArticle article = UIFront.getById(LMBArticle.class, articleID);
		return addInventaireLine(article, idZone);
	}

	public LMBInventaireLine addInventaireLine(LMBArticle article, long idZone) {
		if(isMultiZone() && idZone <=0){
			Log_Dev.inventaire.d(LMBInventaire.class, "addInventaireLine", "Ajout d'une invLine avec zone null dans un inventaire MultiZone");
		}
		LMBInventaireLine invarticle = new LMBInventaireLine(this, article, idZone);
		return addInventaireLine(invarticle);
	}

	public void setStatut(String statut){
		setData(STATUT, statut);
	}

	/**
	 * Any positive MULTIZONE value counts as multizone; setMultizone writes only 1 or 0.
	 */
	public boolean isMultiZone() {
		return getDataAsInt(MULTIZONE) > 0;
	}

	public void setMultizone(boolean isMultiZone){
		setData(MULTIZONE, isMultiZone?1:0);
	}

	/**
	 * The list is created once; for a single-zone inventory it stays empty and is not queried
	 * again until addZone or loadZones replaces it.
	 */
	public List<LMBZone> getZones(){
		if(zones == null){
			zones = new ArrayList<>();
			if(isMultiZone()){
				loadZones();
			}
		}
		return zones;
	}

	/**
	 * Sums the counted quantity of every line for this article across all zones and skips lines
	 * whose quantity is null; for example, 4 in one zone, 6 in another and a null line give 10.
	 */
	public BigDecimal getQteInventaireSyntheseZone(LMBArticle article) {
		BigDecimal qteTotale = BigDecimal.ZERO;
		List<LMBInventaireLine> invLines = getContentList();
		for(int i = 0 ; i < invLines.size() ; i++) {
			LMBInventaireLine invLine = invLines.get(i);
			if(article.getKeyValue() == invLine.getArticle().getKeyValue() && invLine.getQteInventaire() != null) {
				qteTotale = qteTotale.add(invLine.getQteInventaire());
			}
		}
		return qteTotale;
	}

	/**
	 * Same sum as the instance method below, but taking the inventory as a parameter; validate
	 * calls this one. For every line of the article in any zone, it adds the counted quantity of
	 * each serial entry whose number equals serial.
	 */
	private static BigDecimal getQteInventaireSerialSyntheseZone(LMBInventaire inventaire, LMBArticle article, String serial) {
		BigDecimal qtetotal = BigDecimal.ZERO;
		List<LMBInventaireLine> invLines = inventaire.getContentList();
		for(int i = 0 ; i < invLines.size() ; i++) {
			LMBInventaireLine invLine = invLines.get(i);
			if(article.getKeyValue() == invLine.getArticle().getKeyValue()) {
				for (LMBInventaireLine.LMBInventaireLineSN sn : invLine.getSerials()) {
					if (sn.getSN().equals(serial)) {
						qtetotal = qtetotal.add(sn.getQteInventaire());
					}
				}
			}
		}
		return qtetotal;
	}

	public BigDecimal getQteInventaireSerialSyntheseZone(LMBArticle article, String serial) {
		BigDecimal qtetotal = BigDecimal.ZERO;
		List<LMBInventaireLine> invLines = getContentList();
		for(int i = 0 ; i < invLines.size() ; i++) {
			LMBInventaireLine lmbInventaireLine = invLines.get(i);
			if (article.getKeyValue() == lmbInventaireLine.getArticle().getKeyValue()){
				for(LMBInventaireLine.LMBInventaireLineSN sn : lmbInventaireLine.getSerials()){
					if(sn.getSN().equals(serial)){
						qtetotal = qtetotal.add(sn.getQteInventaire());
					}
				}
			}
		}
		return qtetotal;
	}

	/**
	 * Reads the zones by inventory id with SQL built from the key, and replaces any cached list
	 * even when the inventory is not multizone.
	 */
	private void loadZones(){
		long idInv = getKeyValue();
		zones = UIFront.getListOf(LMBZone.class, "SELECT * FROM inventaires_zones WHERE id_inventaire = "+idInv);
	}

	/**
	 * An unsaved inventory is saved first so that it gets a key, and its zone list starts empty.
	 * Each zone's order is the list size at that moment, so zones added one after another get 0, 1
	 * and 2. The zone is saved when it has no key yet and saved again after the inventory is
	 * marked multizone.
	 */
	public void addZone(LMBZone lmbZone) {
		if(getKeyValue() < 0){
			save();
			zones = new ArrayList<>();
		}
		lmbZone.setInventaire(this);
		lmbZone.setOrdre(zones.size());
		if(lmbZone.getKeyValue()<0 ){
			lmbZone.save();
		}
		if(!zones.contains(lmbZone)) {
			zones.add(lmbZone);
		}
		setMultizone(true);
		lmbZone.save();
	}

	/**
	 * Reads the zones through getZones, so they are loaded first if needed.
	 */
	public LMBZone getZoneByID(long id) {
		// -1 is the no-zone id and short-circuits to null; the method also returns null when no
		// loaded zone has that key.
		if(id == -1)
			return null;

		LMBZone zone;
		for(LMBZone zoneLoop : getZones()){
			if(zoneLoop.getKeyValue() == id){
				zone = zoneLoop;
				return zone;
			}
		}
		return null;
	}

	public void setQteInventaireLine(LMBInventaireLine invLine, BigDecimal qte) {
		// A null quantity is ignored, so the line keeps its previous value and the count is not
		// refreshed.
		if(qte == null) return;
		invLine.setQteInventaire(qte);
		updateInventaireDatas();
	}

	public List<LMBInventaireLine> getInvLines(){
		return getContentList();
	}

	public String getState() {
		return getDataAsString(STATUT);
	}

	/**
	 * A stored date that cannot be parsed falls back to the current time instead of failing; the
	 * other date getters below do the same.
	 */
	public Date getCreationDate() {
		try {
			return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_CREATION));
		} catch (ParseException e) {
			return Calendar.getInstance().getTime();
		}
	}

	public Date getValidationDate() {
		try {
			return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_VALIDATION));
		} catch (ParseException e) {
			return Calendar.getInstance().getTime();
		}
	}

	public void setDateDebut(Date dateDebut){
		// Dates are written in the request format so that the getters can parse them back.
		setData(DATE_DEBUT, LMBDateFormatters.getFormatterForRequest().format(dateDebut));
	}

	public void setDateFin(Date dateFin){
		setData(DATE_FIN, LMBDateFormatters.getFormatterForRequest().format(dateFin));
	}

	public Date getDateDebut(){
		try {
			return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_DEBUT));
		} catch (ParseException e) {
			return Calendar.getInstance().getTime();
		}
	}

	public Date getDateFin(){
		try {
			return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_FIN));
		} catch (ParseException e) {
			return Calendar.getInstance().getTime();
		}
	}

	/**
	 * The stored status is passed as a regex pattern to String.matches; since the status strings
	 * hold only letters, this acts as an exact, case-sensitive comparison.
	 */
	public boolean isToDo(){
		return getState().matches(Statut.TODO);
	}

	public boolean isToFinalise(){
		return getState().matches(Statut.TO_FINALISE);
	}

	public boolean isDone(){
		return getState().matches(Statut.DONE);
	}

	public boolean isCancelled(){
		return getState().matches(Statut.CANCEL);
	}

	public boolean isInProgress(){
		return getState().matches(Statut.IN_PROGRESS);
	}

	public void setTodo(){
		setData(STATUT, Statut.TODO);
	}

	public void setInProgress(){
		setData(STATUT, Statut.IN_PROGRESS);
	}

	public void setToFinalise(){
		setData(STATUT, Statut.TO_FINALISE);
	}

	public void setDone(){
		setData(STATUT, Statut.DONE);
	}

	public void setCancel(){
		setData(STATUT, Statut.CANCEL);
	}

	public String getDisplayableStatut(Context context) {
		return getDisplayableSatut(context, getDataAsString(STATUT));
	}

	/**
	 * Case-insensitive mapping; an unknown or null status yields an empty string.
	 */
	public static String getDisplayableSatut(Context context, String statut){
		if(StringUtils.equalsIgnoreCase(statut, Statut.TODO)){
			return CommonsCore.getResourceString(context, R.string.inv_todo);
		}
		if(StringUtils.equalsIgnoreCase(statut, Statut.IN_PROGRESS)){
			return CommonsCore.getResourceString(context, R.string.in_progress);
		}
		if(StringUtils.equalsIgnoreCase(statut, Statut.TO_FINALISE)){
			return CommonsCore.getResourceString(context, R.string.inv_to_finalise);
		}
		if(StringUtils.equalsIgnoreCase(statut, Statut.DONE)){
			return CommonsCore.getResourceString(context, R.string.inv_done);
		}
		if(StringUtils.equalsIgnoreCase(statut, Statut.CANCEL)){
			return CommonsCore.getResourceString(context, R.string.inv_annule);
		}
		return "";
	}

	/**
	 * Runs validate off the main thread, then saves and sends the same inventory object and calls
	 * the listener from onPostExecute, which AsyncTask runs on the main thread.
	 */
	private static class InventaireValidationTask extends AsyncTask<Void, Void, LMBInventaire>{

		private OnUpdateEndedListener onUpdateEndedListener;
		private LMBInventaire inventaireToSave;

		public InventaireValidationTask(LMBInventaire inventaire, OnUpdateEndedListener onUpdateEndedListener){
			this.inventaireToSave = inventaire;
			this.onUpdateEndedListener = onUpdateEndedListener;
		}

		@Override
		protected LMBInventaire doInBackground(Void... voids) {
			return LMBInventaire.validate(inventaireToSave);
		}

		@Override
		protected void onPostExecute(LMBInventaire inv) {
			// Saving happens only after every stock update has finished; the listener is optional.
			inv.saveAndSend();
			if(onUpdateEndedListener != null){
				onUpdateEndedListener.onUpdateEnded();
			}
		}
	}

	public interface OnUpdateEndedListener{
		void onUpdateEnded();
	}

	/**
	 * Sauvegarde l'inventaire et met a jour le stock de chaque article
	 */
	public void validateAndUpdateStock() {
		// Runs the stock updates and the save on the calling thread, without setting the status or
		// the validation date.
		validate(this);
		saveAndSend();
	}

	public void validateAndUpdateStock(OnUpdateEndedListener onUpdateEndedListener) {

		// The status and the validation date are set before the background task starts, so the
		// record saved by the task carries both.
		setDone();
		setData(DATE_VALIDATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));

		InventaireValidationTask updateTask = new InventaireValidationTask(this, onUpdateEndedListener);
		updateTask.execute();
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getContentTableName() {
		return "inv_lines";
	}

	@Override
	public LMBInventaireLine fromJsonObject(JSONObject inv_line) {
		return new LMBInventaireLine(inv_line);
	}

	@Override
	public void onLoadedFromDatabase(){
		// After loading, recomputes the article count from the database and loads the zones,
		// whether the inventory is multizone or not.
		super.onLoadedFromDatabase();

		updateInventaireDatas();
		loadZones();
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String[] getDBModel() {
		return new String[]{PRIMARY,CODE_BARRES,REF_ERP, REF_EXTERNE,ID_STOCK, LIB,NOTE,MULTIZONE,TYPE_INVENTAIRE,STATUT,ID_USER,DATE_CREATION,DATE_DEBUT,DATE_FIN,DATE_VALIDATION, getUuidCol()};
	}

	@Override
	public String getEvtModelName() {
		return "inventaire";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Writes the lines as a parcelable array after the superclass fields, so reading must
		// follow the same order.
		dest.writeParcelableArray(getContentList().toArray(new LMBInventaireLine[getContentList().size()]), flags);
	}

	private void updateInventaireDatas(){
		// Resetting the count to -1 first forces getNbArticles to query again, so the count
		// reflects rows just inserted, updated or deleted.
		nbArticles = -1;
		nbArticles = getNbArticles();
	}

	/**
	 * Stops at the first line whose serials are inconsistent; an inventory with no lines counts as
	 * consistent.
	 */
	public boolean checkSerialsConsistency(){
		for(LMBInventaireLine invLine : getContentList()){
			if(!invLine.checkSerialsConsistency()){
				return false;
			}
		}
		return true;
	}

	/**
	 * Met a jour le stock des articles concernés par l'inventaire.
	 */
	private static LMBInventaire validate(LMBInventaire inventaire) {
		for(LMBInventaireLine invLine : inventaire.getInvLines()) {
			BigDecimal stock = invLine.getQteInventaire();
			LMBArticle article = invLine.getArticle();
			boolean needToSaveArticle = false;
			if(stock != null) {
				if(stock.compareTo(article.getStock()) != 0) {
					article.setStock(inventaire.getQteInventaireSyntheseZone(article));
					needToSaveArticle = true;
				}
				article.setActif();
			}
			for(LMBInventaireLine.LMBInventaireLineSN sn : invLine.getSerials()){
				if(sn.getQteBefore()!= sn.getQteInventaire()) {
					BigDecimal quantity = getQteInventaireSerialSyntheseZone(inventaire, article, sn.getSN());
					StocksHolder.setStockSerial(article, sn.getSN(), quantity);
					needToSaveArticle = true;
				}
			}
			QueryExecutor.update(article, needToSaveArticle);
		}
		return inventaire;
	}

	public String getNiceID() {
		return "INV-" + StringsUtils.fill(getKeyValue(), "0", 5, true);
	}

	/**
	 * Counts distinct article ids among the inv_lines rows of this inventory, defaulting to 0, so
	 * a line counts only once its row exists; the result is cached until updateInventaireDatas
	 * resets it.
	 */
	public int getNbArticles() {
		if(nbArticles < 0){
			nbArticles =  GetterUtil.getInt( QueryExecutor.rawSelectValue("SELECT COUNT(DISTINCT( id_article)) FROM inv_lines " +
					"WHERE id_inventaire = "+getKeyValue()), 0);
		}
		return nbArticles;
	}

	/**
	 * Distinct article keys in first-seen order; contains on a list makes the cost grow with the
	 * square of the number of lines.
	 */
	public List<Long> getArticlesID(){
		List<Long> articlesID = new ArrayList<>();
		List<LMBInventaireLine> lines = getInvLines();
		for(int i = 0, size = lines.size() ; i < size ; i++){
			LMBInventaireLine line = lines.get(i);
			if(!articlesID.contains(line.getArticle().getKeyValue())){
				articlesID.add(line.getArticle().getKeyValue());
			}
		}
		return articlesID;
	}

	public List<LMBInventaireLine> getInvLinesByZone(){
		return getInvLinesByZone(-1);
	}

	/**
	 * With -1 in a multizone inventory every line is returned; otherwise only lines whose zone
	 * equals idZone are returned, so -1 in a single-zone inventory returns the lines with zone -1.
	 */
	public List<LMBInventaireLine> getInvLinesByZone(long idZone){
		boolean isMultiZone = isMultiZone();
		List<LMBInventaireLine> allLines = getInvLines();
		List<LMBInventaireLine> lines = new ArrayList<>();
		for(LMBInventaireLine line : allLines) {
			if(line.getIdZone() == idZone || (idZone == -1 && isMultiZone))
				lines.add(line);
		}
		return lines;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
		return LMBUUID.ID_TYPE.ID_TYPE_INVENTAIRE;
	}

	public static final Parcelable.Creator<LMBInventaire> CREATOR = new Parcelable.Creator<LMBInventaire>() {
		@Override
		public LMBInventaire createFromParcel(Parcel in) {
			return new LMBInventaire(in);
		}

		@Override
		public LMBInventaire[] newArray(int size) {
			return new LMBInventaire[size];
		}
	};

	/**
	 * Lines whose quantity date is null are set to zero on the line itself and reported in a
	 * MissingInvLineError, together with the dated lines; in that case nothing is validated. When
	 * every line is dated, or there are no lines, the content becomes the dated lines and
	 * asynchronous validation starts, leaving result.error null.
	 */
	public InventaireValidationResult tryValidate(final OnUpdateEndedListener onUpdateEndedListener) {

		InventaireValidationResult result = new InventaireValidationResult();
		List<LMBInventaireLine> invLine = new ArrayList<>();
		List<LMBInventaireLine> errorLines = new ArrayList<>();

		if(!isEmpty()){
			for (int j = 0; j < getSize(); j++) {
				LMBInventaireLine line = getLine(j);
				if (line.getDateMajQte() == null) {
					line.setQteInventaire(BigDecimal.ZERO);
					errorLines.add(line);
				} else {
					invLine.add(line);
				}
			}

			if (!errorLines.isEmpty()) {
				InventaireValidationResult.InventaireValidationError error = new InventaireValidationResult.MissingInvLineError(errorLines, invLine);
				result.error = error;
				return result;
			}
		}

		// For an inventory with no lines this sets an empty list.
		setInvLines(invLine);
		validateAndUpdateStock(onUpdateEndedListener);

		return result;
	}

	@Override
	public LinkedHashMap<Float, HashMap<String, String>> initConversionMapsForEDI() {
		// From EDI version 7.8 the id_user column is renamed id_vendeur; the map is also kept in
		// the inherited conversionMapsForEDI field.
		conversionMapsForEDI = new LinkedHashMap<>();
		HashMap<String, String> rename_7_8 = new HashMap<>();
		rename_7_8.put(ID_USER, "id_vendeur");
		conversionMapsForEDI.put(7.8f, rename_7_8);
		return conversionMapsForEDI;
	}

	@Override
	public Map<String, Object> addParamsForEDI(float version) {
		HashMap<String, Object> add = new HashMap<>();
		// From 7.8 it adds summary fields. Both line counts are the in-memory line count, and
		// total_qte_inventaire is summed in the database over this inventory's rows. The total
		// value is fixed at "0" and zones is an empty JSON array.
		if(version >= 7.8f){
			add.put("total_valeur_ht", "0");
			add.put("date_last_maj", getDataAsString(DATE_VALIDATION));
			add.put("nb_inv_lines", String.valueOf(getInvLines().size()));
			add.put("nb_inv_lines_valide", String.valueOf(getInvLines().size()));
			add.put("zones", "[]");
			add.put("total_qte_inventaire", QueryExecutor.getSum("qte_inventaire", "FROM inv_lines WHERE id_inventaire = "+getKeyValue()));
		}
		return add;
	}

	/**
	 * Result of tryValidate; a null error means validation was started.
	 */
	public static class InventaireValidationResult{
		public abstract static class InventaireValidationError{
			public InventaireValidationErrorType type;
			public InventaireValidationError(InventaireValidationErrorType type){
				this.type = type;
			}
		}

		public static class SerialsError extends LMBInventaire.InventaireValidationResult.InventaireValidationError{
			public SerialsError() {
				super(InventaireValidationErrorType.SERIALS);
			}
		}

		/**
		 * emptyLines holds the undated lines, already set to zero, and lines holds the dated ones.
		 */
		public static class MissingInvLineError extends LMBInventaire.InventaireValidationResult.InventaireValidationError{
			public List<LMBInventaireLine> emptyLines;
			public List<LMBInventaireLine> lines;
			public MissingInvLineError(List<LMBInventaireLine> errorLines, List<LMBInventaireLine> invLines){
				super(InventaireValidationErrorType.MISSING_INV_LINE);
				this.emptyLines = errorLines;
				this.lines = invLines;
			}
		}

		public InventaireValidationError error;
	}

	public enum InventaireValidationErrorType{
		SERIALS,
		MISSING_INV_LINE;
	}

	@Override
	public int getIdRefType() {
		return 37;
	}
}
