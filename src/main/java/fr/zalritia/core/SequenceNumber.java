/*
 * Hands out a running number per day for saved objects and stores it in the sequences table. On
 * the first save, or when the day changes, refresh counts today's rows across the configured model
 * tables. refreshOffSet then adds an offset taken from a JSON variable when that offset's stored
 * date is today. Each save increments the number and inserts an (object label, id, number) row,
 * which getNumber reads back. MODE_VENTE is the instance used for sales.
 */
package fr.zalritia.core;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SequenceNumber {

	private static final String SQL_TABLE = "spec_gl_xretail_sequences";
	private static final String OBJECT = "object";
	private static final String ID_OBJECT = "id_object";
	public static final String SEQUENCE_NUMBER = "sequence_number";
	private static final String NB_VENTE = "nb_ventes";
	private static final String DATE_INIT = "date_init";

	/**
	 * The instance only supplies the table, date field and label used for counting and for the
	 * inserted rows.
	 */
	private static final HasSequenceNumber[] sequencesModelsVente = new HasSequenceNumber[]{new LMBVente()};
	/**
	 * The INIT_NB_VENTE_JOURNEE JSON variable holds the offset under nb_ventes and its date under
	 * date_init.
	 */
	public static SequenceNumber MODE_VENTE = new SequenceNumber(sequencesModelsVente, RoverCashVariableInstance.INIT_NB_VENTE_JOURNEE, NB_VENTE, DATE_INIT);


	public HasSequenceNumber[] sequenceNumbers;
	private RoverCashVariable<JSONObject> roverCashVariable;
	private String keyOffSet;
	private String keyDate;
	private Date today;
	/**
	 * -1 means no count has been made yet, which forces refresh on the first onSaved.
	 */
	private int sequenceNumber;
	/**
	 * Cleared by each refresh so the offset is added again after a recount; set true only when the
	 * stored date equals today.
	 */
	private boolean hasOffSet;


	SequenceNumber(HasSequenceNumber[] sequenceNumberArray, RoverCashVariable<JSONObject> roverCashVariable, String keyOffSet, String keyDate){
		this.sequenceNumbers = sequenceNumberArray;
		this.roverCashVariable = roverCashVariable;
		this.keyOffSet = keyOffSet;
		this.keyDate = keyDate;
		today = new Date();
		sequenceNumber = -1;
		hasOffSet = false;
	}

	public HasSequenceNumber[] getSequenceNumbers() {
		return sequenceNumbers;
	}

	public Date getToday() {
		return today;
	}

	public void setToday(Date today) {
		this.today = today;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void incSequenceNumber(){
		sequenceNumber++;
	}

	public boolean hasOffSet() {
		return hasOffSet;
	}

	public void setHasOffSet(boolean hasOffSet) {
		this.hasOffSet = hasOffSet;
	}

	public RoverCashVariable<JSONObject> getRoverCashVariable() {
		return roverCashVariable;
	}

	public String getKeyOffSet() {
		return keyOffSet;
	}

	public String getKeyDate() {
		return keyDate;
	}

	/**
	 * Example: with 3 sales already saved today and a stored offset of 10 dated today, the first
	 * call counts 3, adds 10 and increments, then inserts and returns 14; the next call skips both
	 * steps and returns 15. idItem is concatenated as is, so null is written as the text null.
	 */
	public int onSaved(SequenceNumber.HasSequenceNumber itemToSave, Long idItem){

		// Recounts on the first use and on every change of day.
		if(sequenceNumber < 0 || updateDate()){
			refresh();
		}
		// If no offset was found, this runs again on every save and adds 0 each time.
		if(!hasOffSet()){
			refreshOffSet();
		}
		incSequenceNumber();

		// Only the object label goes through sqlEscapeString; the id and the number are inserted
		// as plain numbers.
		QueryExecutor.rawQuery("INSERT INTO "+SequenceNumber.SQL_TABLE+"("+SequenceNumber.OBJECT+","+SequenceNumber.ID_OBJECT+", "+SequenceNumber.SEQUENCE_NUMBER+") " +
				"values ("+ DatabaseUtils.sqlEscapeString(itemToSave.getObjectLib())+", "+idItem+","+sequenceNumber+")");

		if(Log_Dev.sequenceNumber.d()) {
			Log_Dev.sequenceNumber.d(getClass(), "onSaved", itemToSave.getObjectLib() + " number = " + sequenceNumber);
		}

		return sequenceNumber;
	}

	/*  CORE  */

	public static int getNumber(SequenceNumber.HasSequenceNumber number, Long idObject) {
		int valueQuery = QueryExecutor.rawSelectInt("SELECT " + SEQUENCE_NUMBER + " FROM " + SQL_TABLE + " WHERE " + ID_OBJECT + " = " + idObject + " AND " + OBJECT + " = " + DatabaseUtils.sqlEscapeString(number.getObjectLib()));
		Log_Dev.sequenceNumber.d(SequenceNumber.class, "getNumber", "Numero de sequence pour " + number.getObjectLib() + " = " + valueQuery);
		return valueQuery;
	}



	/*  INTERNE  */

	private boolean updateDate(){
		// Compares only the day of the year, not the year.
		Calendar oldOne = Calendar.getInstance();
		oldOne.setTime(today);
		Calendar newOne = Calendar.getInstance();
		return oldOne.get(Calendar.DAY_OF_YEAR) != newOne.get(Calendar.DAY_OF_YEAR);
	}

	private void refresh() {
		setToday(Calendar.getInstance().getTime());
		// Rows are counted when their date field is strictly later than the start of today.
		Date beginDate = DateUtils.getDateAtFirstHourOfDay(today);

		this.sequenceNumber = 0;

		for (HasSequenceNumber number : sequenceNumbers) {
			String condition = " Datetime(" + number.getDatefield() + ") > Datetime(" + DatabaseUtils.sqlEscapeString(LMBDateFormatters.getFormatterForRequest().format(beginDate)) + ")" ;
			condition += " AND " + number.getDatefield() + " IS NOT NULL";
			// Cash drawer moves are counted only for the apport and prelevement move types.
			if(number instanceof TiroirCaisseMove){
				condition += " AND (";
				condition += "id_tiroir_caisse_move_type = "+TiroirCaisseMoveType.MOUVEMENT_TYPE.apport.getId();
				condition += " OR id_tiroir_caisse_move_type = "+TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement.getId();
				condition += ")";
			}
			// Casts each entry to LMBMetaModel to get its table, so every entry must be one.
			int valueQuery = QueryExecutor.rawSelectInt("SELECT count(*) FROM " + ((LMBMetaModel) number).getSQLTable() +" WHERE "+condition);
			sequenceNumber += valueQuery;

			Log_Dev.sequenceNumber.d(SequenceNumber.class, "refresh", "Nombre de " + number.getObjectLib() + " = " + valueQuery);
		}


		Log_Dev.sequenceNumber.d(SequenceNumber.class, "refresh", "SequenceNumber de "+keyOffSet+" = " + sequenceNumber);

		setHasOffSet(false);
	}

	private void refreshOffSet() {
		int offSet = 0;

		JSONObject varValue = MappingManager.getInstance().getVariableValue(roverCashVariable);

		if(varValue != null) {
			try {
				String date = varValue.getString(keyDate);
				// Today's date is formatted with the simple request formatter and compared as
				// text, so the stored date must use the same format.
				String dateNow = LMBDateFormatters.getSimpleDateRequestFormatter().format(new Date());
				if(StringUtils.equals(date, dateNow)) {
					offSet = varValue.getInt(keyOffSet);
					Log_Dev.sequenceNumber.d(SequenceNumber.class, "refreshOffSet", "Offset trouve pour " + roverCashVariable.getKey() + " : " + offSet);
					setHasOffSet(true);
				}else{
					Log_Dev.sequenceNumber.d(SequenceNumber.class, "refreshOffSet", "Offset trouve pour " + roverCashVariable.getKey() + " mais la date ne correspond pas");
				}
			} catch (JSONException e) {
				// A missing key leaves the offset at 0 and hasOffSet false.
				Log_Dev.sequenceNumber.d(SequenceNumber.class, "refreshOffSet", "Offset non trouve pour " + roverCashVariable.getKey() + " : " + offSet);
				e.printStackTrace();
			}

		}else{
			Log_Dev.sequenceNumber.w(SequenceNumber.class, "refreshOffSet", "Variable RoverCash " + roverCashVariable.getKey() + " non trouvee");
		}
		// Adds 0 when the variable is absent, its date is not today, or a key is missing.
		sequenceNumber += offSet;
	}

	public interface HasSequenceNumber{
		SequenceNumber getSequenceNumberMode();

		String getDatefield();

		String getObjectLib();

	}

}
