/*
 * Builds a supplementary ticket from a JSON parameter object. When ApplicationTemplate.isGL() is
 * true it first adds a logo and a website line. Then come a dashed separator, the raw entries of
 * the printer_message array copied into the wrapper, an optional bold lib line and the lines
 * derived from codec_personnalisation, before the cut. The ticket has no backing object, so its
 * version and id are 0 and its type is TICKET_SUP.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketEffetWrapper extends LMBWrapper {

    /**
     * Source of every variable part of the ticket: printer_message, lib and
     * codec_personnalisation.
     */
    private final JSONObject params;

    public TicketEffetWrapper(JSONObject params) {
        this.params = params;
    }

    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(0, 0, null);
        if(ApplicationTemplate.isGL()){
            jsonWrapper.addBitmap(CommonsCore.getResourceBitmap(context, R.drawable.logo_gl_optim));
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.galeries_website), JsonWrapperReader.TextAlign.CENTER));
            jsonWrapper.jumpLine();
        }

        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        JSONArray message = GetterUtil.getJsonArray(params, "printer_message");
        // Each array entry is put into the wrapper as it stands; an entry that cannot be read as a
        // JSON object is logged and skipped, and the loop goes on with the next one.
        for (int i = 0; i < message.length(); i++) {
            try {
                jsonWrapper.put(message.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jsonWrapper.jumpLine();

        String lib = GetterUtil.getString(params, "lib");
        // The lib line is added, in bold, only when the value is not blank.
        if(StringUtils.isNotBlank(lib)){
            jsonWrapper.addLine(new ColLine(lib, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        }

        // The codec_personnalisation string is parsed into characteristics and formatted with the
        // first option set to true. The result is split on newlines, so "A\nB" prints as two
        // left-aligned lines, and a blank result prints nothing.
        List<DocLineCarac> codec = DocLineCarac.fromStr(GetterUtil.getString(params, "codec_personnalisation"));
        String carac = LMBDocLineWithCarac.getStringForOptions(true, codec);
        if(StringUtils.isNotBlank(carac)){
            for(String line : carac.split("\\n")){
                jsonWrapper.addLine(new ColLine(line, JsonWrapperReader.TextAlign.LEFT));
            }
        }

        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.TICKET_SUP;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }
}
