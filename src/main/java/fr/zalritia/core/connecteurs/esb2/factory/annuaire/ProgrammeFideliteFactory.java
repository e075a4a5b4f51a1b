/*
 * Converts fidelity programme messages into results for the caller. A delete runs a raw DELETE
 * that removes every fidelity account of the programme before the result is returned, so the
 * accounts are gone even before the caller handles the DELETED result, which carries only the
 * programme key.
 */
package fr.zalritia.core.connecteurs.esb2.factory.annuaire;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class ProgrammeFideliteFactory implements LMBFactory<LMBFideliteProgramme> {
    @Override
    public LMBMessageResult update(JSONObject json) {
        LMBFideliteProgramme programme = new LMBFideliteProgramme();
        programme.setDatas(FactoryUtils.jsonToMap(json));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, programme);
    }

    public LMBMessageResult delete(final JSONObject json) {
        LMBFideliteProgramme programme = new LMBFideliteProgramme();
        programme.setKeyValue(GetterUtil.getLong(json, "id_fid_programme"));
        String rawQuery = "DELETE FROM fidelite_comptes WHERE id_fid_programme = " + GetterUtil.getLong(json, "id_fid_programme");
        QueryExecutor.rawQuery(rawQuery);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, programme);
    }
}
