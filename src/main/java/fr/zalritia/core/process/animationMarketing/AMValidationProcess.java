/*
 * Runs the validation-time handling of a document's AM lines: each line's created coupon is queued
 * for printing, and lines whose effect type is one of effetsToManage get that effect's onValidate
 * called with the document and the line's JSON parameters. The id-to-effect map is rebuilt from
 * the am_effets_types table on every execute() call, before any line is read.
 */
package fr.zalritia.core.process.animationMarketing;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.wrappers.CouponWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AMValidationProcess {
    private static final AMEffetType.EFFETS effetsToManage[] = {AMEffetType.EFFETS.CLIENT_COMPTEUR, AMEffetType.EFFETS.AJOUT_CLIENT_LISTE};

    private HashMap<Long, AMEffetType.EFFETS> effetTypeMapped;
    private LMDocument document;
    public AMValidationProcess(LMDocument document) {
        this.document = document;
    }

    public void execute(){
        initMaps();
        List<AMDocLine> amLines = document.getAMLines();
        Log_Dev.am.d(AMValidationProcess.class, "execute", "Nombre de ligne AM : "+amLines.size());
        for (AMDocLine line : amLines){
            manageCoupon(line);
            if (effetTypeMapped.containsKey(line.getIdAMEffetType())) {
                effetTypeMapped.get(line.getIdAMEffetType()).effetApplication.onValidate(document, line.getJsonParams());
            }
        }

    }

    /**
     * Maps each managed effect's database id, looked up by its reference string, to the enum
     * value, since lines carry only the effect id.
     */
    private void initMaps() {
        effetTypeMapped = new HashMap<>();
        for(AMEffetType.EFFETS effet : effetsToManage) {
            String s = QueryExecutor.rawSelectValue("SELECT id_am_effet_type FROM am_effets_types WHERE ref_am_effet_type = "+ DatabaseUtils.sqlEscapeString(effet.toString()));
            effetTypeMapped.put(GetterUtil.getLong(s), effet);
        }
    }

    private void manageCoupon(AMDocLine line){
        AMDocLine.Coupon createdCoupon = line.getCreatedCoupon();
        // Prints only when a coupon was created and its error text is blank, so a failed coupon
        // creation prints nothing.
        if (createdCoupon != null && !StringUtils.isNotBlank(createdCoupon.getError())) {
            String code = createdCoupon.getCode();
            RCSinglePrinterManager.Queue(new CouponWrapper(code, line.getJsonParams()));
        }
    }

}
