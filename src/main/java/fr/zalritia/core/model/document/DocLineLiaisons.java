/*
 * Writes and deletes rows of liaison_cdc_cdc_contenu, each linking a source cdc line to a target
 * cdc line with link type 8 and a creation date. createLiaison first inserts the target line when
 * it has no key yet, so the link row always carries a real target id.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;

import java.util.Calendar;

public class DocLineLiaisons {

	public static class CdcCdcContenu {


        public static final String SQL_TABLE       = "liaison_cdc_cdc_contenu";
		public static final String DATE_CREATION = "date_creation";
		public static final String ID_CDC_CONTENU_CIBLE = "id_cdc_contenu_cible";
		public static final String ID_CDC_CONTENU_SOURCE = "id_cdc_contenu_source";
        public static final String ID_LIAISON_TYPE = "id_liaison_type";
		public static final int ID_LIAISON_TYPE_CONS = 8;

		public static void createLiaison(LMBDocLineCdc docSource,LMBDocLineCdc docCible, long idDocument){



            // A key of 0 or less means the target has not been stored. It is inserted with the
            // document id, and the returned row id becomes its key, which the link row below uses.
            if(docCible.getKeyValue()<=0) {
                ContentValues cv = docCible.getContentValues();
                cv.put(docCible.getSqlKeyNameDocument(), idDocument);
                docCible.setKeyValue(DatabaseMaster.getInstance().insert(docCible.getSqlTableName(), null, cv));
            }

            ContentValues cv = new ContentValues();
            cv.put(ID_CDC_CONTENU_SOURCE, docSource.getKeyValue());
            cv.put(ID_CDC_CONTENU_CIBLE, docCible.getKeyValue());
            cv.put(ID_LIAISON_TYPE, ID_LIAISON_TYPE_CONS);
            cv.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));

            DatabaseMaster.getInstance().insert(SQL_TABLE, null, cv);
        }

        /**
         * Removes every link in which the given line is the source; deleteFromCible does the same
         * for the target column.
         */
        public static void deleteLiaisonFromSource(long keyValue) {
            QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE + " WHERE " + ID_CDC_CONTENU_SOURCE + " = " + keyValue);
        }

        public static void deleteFromCible(long keyValue) {
            QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE + " WHERE " + ID_CDC_CONTENU_CIBLE + " = " + keyValue);
        }
    }

}
