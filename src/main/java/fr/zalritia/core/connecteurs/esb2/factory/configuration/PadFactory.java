/*
 * Overrides only delete. It logs the message and, when uuid_lm is not blank, removes the pad
 * through PadMasterService, then returns null so there is no result to dispatch.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PadFactory implements LMBFactory {


    @Override
    public LMBMessageResult delete(JSONObject json_data) {
        Log_Dev.pad.i(getClass(), "delete", json_data.toString());
        String lmbUuid = Utils.JSONUtils.getString(json_data, "uuid_lm");
        // A missing or blank uuid_lm skips the removal silently.
        if(StringUtils.isNotBlank(lmbUuid)){
            PadMasterService.getInstance().removePad(lmbUuid);
        }
        return null;
    }

}
