/*
 * Builds the print job for a coupon as a sequence of printer entries. An optional store header
 * comes first, then a dashed separator and the message entries supplied in params. The coupon
 * number follows, both as a barcode and as centred text, and the job ends with a cut and an end
 * marker. All content goes into the inherited jsonWrapper field, which each initJsonWrapper call
 * replaces with a new JsonWrapper.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponWrapper extends LMBWrapper {

    private final String numCoupon;
    private final JSONObject params;

    public CouponWrapper(String numCoupon, JSONObject params) {
        this.numCoupon = numCoupon;
        this.params = params;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Version 0, key 0 and no content type; putting a null value removes a JSONObject key, so
        // getFinalForm then carries no content_type.
        jsonWrapper = new JsonWrapper(0, 0, null);

        // When ApplicationTemplate.isGL() holds, the store logo bitmap and the centred website
        // string open the ticket.
        if(ApplicationTemplate.isGL()){
            jsonWrapper.addBitmap(RoverCashProfiles.getMagasinLogo());
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.galeries_website), JsonWrapperReader.TextAlign.CENTER));
            jsonWrapper.jumpLine();
        }

        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        JSONArray array = GetterUtil.getJsonArray(params, "printer_message");
        for(int i = 0; i < array.length(); i++) {
            try {
                // Each entry is appended as it is and gets its ordre set, so the JSONObject inside
                // params itself gains an ordre key. An entry that is not an object throws, is
                // logged and is skipped.
                jsonWrapper.put(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jsonWrapper.jumpLine();
        jsonWrapper.addBarCode(numCoupon);
        jsonWrapper.addLine(new ColLine(numCoupon, JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.jumpLine();

        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.COUPON;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }
}
