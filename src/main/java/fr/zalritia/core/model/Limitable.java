/*
 * Caps how many rows a model may hold using a licence feature value looked up by
 * getRefLimitationBDD; isAllowToCreate compares the current row count with that cap.
 */
package fr.zalritia.core.model;

import android.content.Context;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;

public interface Limitable {

    default int getMaxValue(){
	    return LMBLicencesFonctionnalites.getLicenceFonctionnalite(getRefLimitationBDD());
    }

	default boolean isAllowToCreate(){
		boolean res = false;

		boolean meta = this instanceof LMBMetaModel;

        if(!meta){
	        return false;
        }

        long count = QueryExecutor.getCountOf((LMBCrud) this);
        int max = getMaxValue();

        // A cap of 0 means unlimited. With a cap of 5, a count of 4 allows creation and a count of
        // 5 refuses it.
        if(max == 0 || count < max){
            res = true;
        }

		return res;
	}

	String getModeleName(Context ctx);

	String getRefLimitationBDD();

}
