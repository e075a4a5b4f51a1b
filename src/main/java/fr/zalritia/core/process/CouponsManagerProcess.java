/*
 * Processes the marketing-animation coupons of one document in sequence: burning coupons that the
 * document uses, then generating coupons that it grants. The constructor fills each step's work
 * queue from the document, and runProcess drains the steps one item at a time, chaining through
 * listener callbacks until everything is handled or the network is reported missing. When the
 * caller gets onNoInternet, it can call forceNoInternet, which marks every remaining item as
 * failed with the internet-down error and then finishes. Results are written onto each line's
 * coupon detail and saved to the local database.
 */
package fr.zalritia.core.process;

import android.database.DatabaseUtils;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMDocLine.Coupon;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CouponsManagerProcess {

    /**
     * Asks the server for one new coupon per document line whose effect type is COUPON, and stores
     * the outcome on the line under the "new_coupon" detail.
     */
    private static class GenerateCouponProcess implements CMProcess {

        private List<AMDocLine> amLines = new ArrayList<>();

        @Override
        public void initList(LMDocument doc) {
            // Must run before isEmpty or removeAndWork; until then the queue is the empty list
            // from the field initializer.
            amLines = getGeneratedCouponsLines(doc);
        }

        @Override
        public void removeAndWork(final LMDocument doc, final ManageCouponsListener listener) {
            // Takes the head of the queue before the request, so each completed callback consumes
            // exactly one line.
            final AMDocLine amLine = amLines.remove(0);
            LMBHttpRequestNew.generateAMCoupon(doc, amLine.getIdAM(), new LMBHttpRequestNew.createCouponListener() {
                @Override
                public void onNoInternet() {
                    // Puts the line back at the front, so a later runProcess retries it and
                    // tagNoInternet still marks it.
                    amLines.add(0, amLine);
                    listener.onNoInternet();
                }

                @Override
                public void onError(String error) {
                    // A server error still ends this line: an empty coupon with creation_error
                    // status and the message is saved, and the run moves on.
                    Coupon coupon = new Coupon("");
                    coupon.setStatut(Coupon.CouponStatut.creation_error);
                    coupon.setError(error);
                    amLine.addDetail("new_coupon", coupon.toJSON());
                    amLine.updateRowInDatabase();
                    listener.onDone();
                }

                @Override
                public void onSuccess(String codeCoupon) {
                    Coupon coupon = new Coupon(codeCoupon);
                    coupon.setStatut(Coupon.CouponStatut.created);
                    amLine.addDetail("new_coupon", coupon.toJSON());
                    amLine.updateRowInDatabase();
                    listener.onDone();
                }
            });
        }

        @Override
        public boolean isEmpty() {
            return amLines.isEmpty();
        }

        @Override
        public void tagNoInternet() {
            // Marks every line still queued; the queue itself is left unchanged.
            for(AMDocLine amLine : amLines){
                Coupon coupon = new Coupon("");
                coupon.setStatut(Coupon.CouponStatut.creation_error);
                coupon.setError(KEY_INTERNET_DOWN);
                amLine.addDetail("new_coupon", coupon.toJSON());
                amLine.updateRowInDatabase();
            }
        }
    }

    /**
     * Burns used coupons on the server, sending one request per distinct code rather than per
     * line.
     */
    private static class BurnCouponFactory implements CMProcess {

        HashMap<String, List<AMDocLine>> codeAndLines;

        @Override
        public void initList(LMDocument doc) {
            // Groups lines that have a burn coupon by their non-blank code; for example, lines A
            // and B with code X and line C with code Y give {X: [A, B], Y: [C]}, so only two
            // requests are made.
            codeAndLines = new HashMap<>();
            List<AMDocLine> amLines = doc.getAMLines();
            for (AMDocLine amDocLine : amLines) {
                if (amDocLine.getCouponBurn() == null) continue;
                String codeCoupon = amDocLine.getCodeCoupon();
                if (StringUtils.isNotBlank(codeCoupon)) {
                    List<AMDocLine> lines;
                    if (codeAndLines.containsKey(codeCoupon)) {
                        lines = codeAndLines.get(codeCoupon);
                    } else {
                        lines = new ArrayList<>();
                    }
                    lines.add(amDocLine);
                    codeAndLines.put(codeCoupon, lines);
                }
            }
        }

        @Override
        public void removeAndWork(final LMDocument doc, final ManageCouponsListener listener) {
            // HashMap order decides which code goes first; it is removed before the request, so
            // the callbacks update only that code's lines.
            String codeCoupon = codeAndLines.keySet().iterator().next();
            final List<AMDocLine> relatedLines = codeAndLines.remove(codeCoupon);
            LMBHttpRequestNew.burnCoupon(doc, codeCoupon, new LMBHttpRequestNew.burnCouponListener() {
                @Override
                public void onNoInternet() {
                    listener.onNoInternet();
                }

                @Override
                public void onError(String error) {
                    for (AMDocLine amDocLine : relatedLines) {
                        // The same error is copied onto every line that shares this code.
                        amDocLine.getCouponBurn().setStatut(Coupon.CouponStatut.burn_error);
                        amDocLine.getCouponBurn().setError(error);
                        amDocLine.updateRowInDatabase();
                    }
                    listener.onDone();
                }

                @Override
                public void onBurned() {
                    for (AMDocLine amDocLine : relatedLines) {
                        amDocLine.getCouponBurn().setStatut(Coupon.CouponStatut.burnt);
                        amDocLine.updateRowInDatabase();
                    }
                    listener.onDone();
                }
            });
        }

        @Override
        public boolean isEmpty() {
            return codeAndLines.isEmpty();
        }

        @Override
        public void tagNoInternet() {
            // Empties the map while marking, so later isEmpty calls return true.
            Iterator<Map.Entry<String, List<AMDocLine>>> iterator = codeAndLines.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<AMDocLine>> next = iterator.next();
                iterator.remove();
                List<AMDocLine> relatedLines = next.getValue();
                for (AMDocLine amDocLine : relatedLines) {
                    amDocLine.getCouponBurn().setStatut(Coupon.CouponStatut.burn_error);
                    amDocLine.getCouponBurn().setError(KEY_INTERNET_DOWN);
                    amDocLine.updateRowInDatabase();
                }
            }
        }
    }

    /**
     * Burns used coupons locally without any network call, by updating the condition tables that
     * hold each code.
     */
    private static class BurnMultiCouponFactory implements CMProcess {

        HashMap<String, List<AMDocLine>> codeAndLines;

        @Override
        public void initList(LMDocument doc) {
            codeAndLines = new HashMap<>();
            List<AMDocLine> amLines = doc.getAMLines();
            for (AMDocLine amDocLine : amLines) {
                if(amDocLine.getCouponBurn() != null){
                    String codeCoupon = amDocLine.getCodeCoupon();
                    // Logs every line with a burn coupon, including those whose code is blank and
                    // is therefore skipped below.
                    Log_Dev.am.d(BurnMultiCouponFactory.class, "initList", "Coupon "+codeCoupon+" trouvé");
                    if (StringUtils.isNotBlank(codeCoupon)) {
                        List<AMDocLine> lines;
                        if (codeAndLines.containsKey(codeCoupon)) {
                            lines = codeAndLines.get(codeCoupon);
                        } else {
                            lines = new ArrayList<>();
                        }
                        lines.add(amDocLine);
                        codeAndLines.put(codeCoupon, lines);
                    }
                }
            }
        }

        @Override
        public void removeAndWork(final LMDocument doc, final ManageCouponsListener listener) {
            // Handles one distinct code per call, as in BurnCouponFactory; its lines are the only
            // ones updated.
            String codeCoupon = codeAndLines.keySet().iterator().next();
            List<AMDocLine> relatedLines = codeAndLines.remove(codeCoupon);
            // Burns the coupon locally by updating the matching condition tables
            for (AMDocLine amDocLine : relatedLines){
                amDocLine.getCouponBurn().setStatut(Coupon.CouponStatut.burnt);
                amDocLine.updateRowInDatabase();
                // Looks up the condition type and id for every condition in the line's condition
                // groups; the list text "[1, 2]" becomes the SQL set "(1, 2)".
                List<HashMap<String, Object>> results = QueryExecutor.rawSelect(
                        "SELECT  amct.ref_am_condition_type, amc.id_am_condition" +
                        " FROM am_conditions_types amct" +
                        " JOIN am_conditions amc " +
                            " ON amc.id_am_condition_type = amct.id_am_condition_type" +
                        " WHERE amc.id_am_condition_groupe IN " + amDocLine.getConditionsGroupsIds().toString().replace("[", "(").replace("]", ")")
                );
                for(HashMap<String, Object> result : results){
                    String ref = GetterUtil.getString(result, "ref_am_condition_type");
                    Long idCond = GetterUtil.getLong(result, "id_am_condition");
                    // A single-use coupon is consumed by deleting its row for that condition.
                    if(ref.equals(AMConditionsEnum.COUPON.toString())){
                        Log_Dev.am.d(CouponsManagerProcess.class, "removeAndWork", "Burn du coupon "+codeCoupon+" de la condition "+idCond);
                        DatabaseMaster.getInstance().execSQL("DELETE FROM am_conditions_types_coupons WHERE code = "+DatabaseUtils.sqlEscapeString(codeCoupon)+" AND id_am_condition = " + idCond);
                    }
                    // A multi-use promo code is consumed by adding one to its usage count for that
                    // condition.
                    if(ref.equals(AMConditionsEnum.CODE_PROMO_MULTIPLE.toString())){
                        Log_Dev.am.d(CouponsManagerProcess.class, "removeAndWork", "Burn du coupon "+codeCoupon+" de la condition "+idCond);
                        DatabaseMaster.getInstance().execSQL("UPDATE am_conditions_types_codes SET nb_utilisations = nb_utilisations + 1 " +
                                " WHERE code_promo = "+DatabaseUtils.sqlEscapeString(codeCoupon)+" AND id_am_condition = " + idCond);
                    }
                }
            }
            // Called synchronously, so runProcess recurses straight into the next item; this step
            // never reports onNoInternet.
            listener.onDone();
        }

        @Override
        public boolean isEmpty() {
            return codeAndLines.isEmpty();
        }

        @Override
        public void tagNoInternet() {
            Iterator<Map.Entry<String, List<AMDocLine>>> iterator = codeAndLines.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<AMDocLine>> next = iterator.next();
                iterator.remove();
                List<AMDocLine> relatedLines = next.getValue();
                for (AMDocLine amDocLine : relatedLines) {
                    amDocLine.getCouponBurn().setStatut(Coupon.CouponStatut.burn_error);
                    amDocLine.getCouponBurn().setError(KEY_INTERNET_DOWN);
                    amDocLine.updateRowInDatabase();
                }
                // Unlike removeAndWork, this counts a use and deletes coupon rows for every
                // condition that holds the code, not only the line's own conditions.
                DatabaseMaster.getInstance().execSQL("UPDATE am_conditions_types_codes SET nb_utilisations = nb_utilisations + 1 " +
                        " WHERE code_promo = "+DatabaseUtils.sqlEscapeString(next.getKey()));
                DatabaseMaster.getInstance().execSQL("DELETE FROM am_conditions_types_coupons WHERE code = "+DatabaseUtils.sqlEscapeString(next.getKey()));
            }
        }
    }

    /**
     * Error text stored on coupons that could not be handled because the network was unavailable.
     */
    private static final String KEY_INTERNET_DOWN = "internet_down";
    private ManageCouponsListener listener;
    /**
     * Ordered steps still to run; runProcess drops each one from the front once its queue is
     * empty.
     */
    private List<CMProcess> process;

    public CouponsManagerProcess(final LMDocument doc, ManageCouponsListener listener) {
        this.listener = listener;
        process = new ArrayList<>();
        // Local burning is queued before generation, so all used codes are consumed before any new
        // coupon is requested.
        process.add(new BurnMultiCouponFactory());
        process.add(new GenerateCouponProcess());

        // Every queue is filled from the document's current lines here, before runProcess starts.
        for(CMProcess p : process){
            p.initList(doc);
        }
    }

    /**
     * Works through one item per call: it finishes a step when its queue is empty, or else starts
     * the next item and re-enters when that item reports onDone. The outer listener gets onDone
     * once, after every step is removed.
     */
    public void runProcess(final LMDocument doc) {
        if (process.isEmpty()) {
            listener.onDone();
        } else {
            final CMProcess currentProcess = process.get(0);
            if (currentProcess.isEmpty()) {
                process.remove(currentProcess);
                runProcess(doc);
            } else {
                // The wrapper turns each item's onDone into another runProcess call, while
                // onNoInternet stops the chain and goes to the outer listener.
                currentProcess.removeAndWork(doc, new ManageCouponsListener() {
                    @Override
                    public void onNoInternet() {
                        listener.onNoInternet();
                    }

                    @Override
                    public void onDone() {
                        runProcess(doc);
                    }
                });
            }
        }
    }

    /**
     * Steps that runProcess has already removed are not in the list, so only items still pending
     * are marked; onDone is then reported to end the run.
     */
    public void forceNoInternet() {
        for (CMProcess p : process) {
            p.tagNoInternet();
        }
        listener.onDone();
    }

    /**
     * Selects the rows of the document's marketing table whose effect type reference is the COUPON
     * effect and whose key column equals the document's key value. Each row is converted to JSON
     * and built into a line by the document.
     */
    public static List<AMDocLine> getGeneratedCouponsLines(LMDocument doc) {
        String querry = "SELECT * FROM " + doc.getAMTableName() + " amv";
        querry += " JOIN am_effets_types ame ON amv.id_am_effet_type = ame.id_am_effet_type";
        querry += " AND ame.ref_am_effet_type = " + DatabaseUtils.sqlEscapeString(AMEffetType.EFFETS.COUPON.name());
        querry += " WHERE " + doc.getKeyName() + " = " + doc.getKeyValue();
        List<HashMap<String, Object>> results = QueryExecutor.rawSelect(querry);

        List<AMDocLine> values = new ArrayList<>();
        for (HashMap<String, Object> result : results) {
            // Each row map is turned into JSON so that the document can build a line of its own
            // type.
            values.add(doc.createAMLine(new JSONObject(result)));
        }
        return values;
    }

    /**
     * Contract for a step: initList fills its queue, isEmpty tells whether work is left,
     * removeAndWork handles one item and reports through the listener, and tagNoInternet marks
     * whatever remains as failed.
     */
    private interface CMProcess {
        void initList(LMDocument doc);

        void removeAndWork(final LMDocument doc, final ManageCouponsListener listener);

        boolean isEmpty();

        void tagNoInternet();
    }

    /**
     * onDone reports that a single item or the whole run is finished; onNoInternet reports that a
     * network step could not reach the server.
     */
    public interface ManageCouponsListener {
        void onNoInternet();

        void onDone();
    }
}
