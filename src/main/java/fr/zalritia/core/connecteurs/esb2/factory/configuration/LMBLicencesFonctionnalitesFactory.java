/*
 * Writes licence-feature rows straight into the "licences_fonctionnalites" table for both create
 * and update messages, which run identical code. Each one fills an LMBLicencesFonctionnalites from
 * JsonUtils.jsonToMap, inserts its content values, and then calls Fonctionnalites.clear with the
 * row's "ref_licence_fonctionnalite". Both methods return null, so no result object is passed on
 * for this type.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONObject;

public class LMBLicencesFonctionnalitesFactory implements LMBFactory<LMBLicencesFonctionnalites>{

    @Override
    public LMBMessageResult create(JSONObject variablesJson) {
        LMBLicencesFonctionnalites licencesFonctionnalites = new LMBLicencesFonctionnalites();
        licencesFonctionnalites.setDatas(JsonUtils.jsonToMap(variablesJson));
        // The final argument 5 is passed unchanged to DatabaseMaster.insert, and the update method
        // uses the same value.
        DatabaseMaster.getInstance().insert("licences_fonctionnalites", null, licencesFonctionnalites.getContentValues(), 5);
        // clear runs after the insert and is given the reference read back from the object that
        // was just written.
        Fonctionnalites.clear(licencesFonctionnalites.getDataAsString("ref_licence_fonctionnalite"));
        return null;
    }

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        LMBLicencesFonctionnalites licencesFonctionnalites = new LMBLicencesFonctionnalites();
        licencesFonctionnalites.setDatas(JsonUtils.jsonToMap(variablesJson));
        DatabaseMaster.getInstance().insert("licences_fonctionnalites", null, licencesFonctionnalites.getContentValues(), 5);
        Fonctionnalites.clear(licencesFonctionnalites.getDataAsString("ref_licence_fonctionnalite"));
        return null;
    }
}
