/*
 * Builds the panel that lists marketing animations for the current document and lets the user
 * apply them. `getContentLayout` inflates the layout and shows the add/show coupon buttons only
 * when their listeners were given. It also wires a selector that switches between manual and
 * automatic mode and calls `refreshList`. In manual mode, activable animations come asynchronously
 * from `CheckActiveAMProcess`, and the user toggles them in `selectAMAndCoupons`, which the apply
 * button passes to `ApplyAMProcess`. In automatic mode, ids linked to the document come from a
 * direct query and are shown read-only, with a marker on inactive lines. `getContentLayout` must
 * run before any refresh or apply, since it sets the views and the document those steps use.
 */
package fr.zalritia.commons.composantView;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.typeface.RelativeLayoutColored;
import fr.zalritia.commons.graphics.view.ScanTicketView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.AMApplicationResume;
import fr.zalritia.core.process.animationMarketing.ApplyAMProcess;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;

import java.util.List;

public class AnimationMarketingView {

    private Activity activity;

    /**
     * Current list mode; it starts as manual and is flipped by the selector on every change.
     */
    private AnimationMarketing.ActivationMode activationMode = AnimationMarketing.ActivationMode.manu;
    private View.OnClickListener onClickAddCoupon;
    private View.OnClickListener onClickShowCoupon;
    private OnAmAppliedListener onAmAppliedListener;
    /**
     * Last result from `CheckActiveAMProcess`; it supplies the groups for each animation when one
     * is selected.
     */
    private AMApplicationResume activableAms;
    /**
     * The user's manual selection of animations, with their groups and coupon codes.
     * `initSelectedAmIds` rebuilds it on every manual refresh, so earlier toggles are discarded.
     */
    private AMApplicationResume selectAMAndCoupons;

    private ViewGroup mainLayout;
    private LMDocument doc;
    private View apply;
    private View selectCoupon;

    private ListView amListviewManu, amListviewAuto;
    private BaseAdapter amAdapterManu, amAdapterAuto;
    protected Thread thread;

    public interface OnAmAppliedListener{
        void onAmApplied();
    }

    public AnimationMarketingView(Activity activity, OnAmAppliedListener onAmAppliedListener){
        // Without coupon listeners, both coupon buttons are hidden.
        this(activity, null, null, onAmAppliedListener);
    }

    public AnimationMarketingView(Activity activity, View.OnClickListener onClickAddCoupon, View.OnClickListener onClickShowCoupon, OnAmAppliedListener onAmAppliedListener){
        this.activity = activity;
        this.onClickAddCoupon = onClickAddCoupon;
        this.onClickShowCoupon = onClickShowCoupon;
        this.onAmAppliedListener = onAmAppliedListener;
        activableAms = new AMApplicationResume();
        selectAMAndCoupons = new AMApplicationResume();
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup group){

        mainLayout = (ViewGroup)inflater.inflate(R.layout.layout_animation_marketing, group, false);

        if(onClickAddCoupon != null) {
            mainLayout.findViewById(R.id.img_add_coupon).setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.img_add_coupon).setOnClickListener(onClickAddCoupon);
        } else {
            mainLayout.findViewById(R.id.img_add_coupon).setVisibility(View.GONE);
        }
        if(onClickShowCoupon != null) {
            mainLayout.findViewById(R.id.img_show_coupon).setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.img_show_coupon).setOnClickListener(onClickShowCoupon);
        } else {
            mainLayout.findViewById(R.id.img_show_coupon).setVisibility(View.GONE);
        }

        apply = mainLayout.findViewById(R.id.phone_animation_marketing_apply);
        apply.setOnClickListener(onClickApplyAm);

        selectCoupon = (mainLayout.findViewById(R.id.am_select_coupon_layout));

        // With no current document, `doc` and the list views stay null; the selector callback
        // checks `doc` before refreshing.
        if(!DocHolder.getInstance().isNull()){
            this.doc = DocHolder.getInstance().getCurrentDoc();
            amListviewManu = (ListView)mainLayout.findViewById(R.id.phone_am_list_manu);
            amListviewAuto = (ListView)mainLayout.findViewById(R.id.phone_am_list_auto);

            refreshList();
        }

        HorizontalSelectorCompoundView selector = (HorizontalSelectorCompoundView) mainLayout.findViewById(R.id.select_am_type);
        selector.setOnSelectorChangedListener(new HorizontalSelectorCompoundView.OnSelectorChangedListener() {
            @Override
            public void onChanged(boolean select, boolean just_clicked) {
                // `select` true maps to manual mode and false to automatic mode.
                activationMode = select ? AnimationMarketing.ActivationMode.manu : AnimationMarketing.ActivationMode.auto;
                if(doc != null) refreshList();
            }
        });

        selector.selectLeftSelector();

        return mainLayout;
    }

    /**
     * The apply button, the coupon area and its separator only make sense in manual mode, so they
     * are hidden in automatic mode.
     */
    private void refreshList(){
        apply.setVisibility(activationMode == AnimationMarketing.ActivationMode.manu ? View.VISIBLE :View.GONE);
        selectCoupon.setVisibility(activationMode == AnimationMarketing.ActivationMode.manu ? View.VISIBLE :View.GONE);
        mainLayout.findViewById(R.id.separator_select_coupon).setVisibility(activationMode == AnimationMarketing.ActivationMode.manu ? View.VISIBLE :View.GONE);
        if(activationMode == AnimationMarketing.ActivationMode.manu) {

            amListviewManu.setVisibility(View.VISIBLE);
            amListviewAuto.setVisibility(View.GONE);

            CheckActiveAMProcess.GetAnimationsListener listener = new CheckActiveAMProcess.GetAnimationsListener() {
                @Override
                public void activeAnimations(AMApplicationResume activables) {
                    // The result arrives asynchronously; if the user has since switched to
                    // automatic mode, it is dropped so it cannot overwrite the automatic list.
                    if (activationMode != AnimationMarketing.ActivationMode.manu) {
                        return;
                    }
                    activableAms = activables;
                    // Preselection is computed before the adapter is built, so `getView` draws
                    // already-applied animations at full opacity.
                    initSelectedAmIds();
                    if (activableAms.isEmpty()) {
                        mainLayout.findViewById(R.id.phone_am_no_result).setVisibility(View.VISIBLE);
                        mainLayout.findViewById(R.id.phone_am_content_container).setVisibility(View.GONE);
                    } else {
                        mainLayout.findViewById(R.id.phone_am_no_result).setVisibility(View.GONE);
                        mainLayout.findViewById(R.id.phone_am_content_container).setVisibility(View.VISIBLE);
                        amAdapterManu = new AMAdapter(activableAms.getIdAms());
                        amListviewManu.setAdapter(amAdapterManu);
                    }
                }
            };
            (new CheckActiveAMProcess(doc, activationMode, null, listener)).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        } else {
            amListviewManu.setVisibility(View.GONE);
            amListviewAuto.setVisibility(View.VISIBLE);
            // Joins the animations with the document's animation-line table on this document's
            // key, for example `amLine.<key> = 12`, and keeps only those whose activation mode is
            // automatic. `getKeyValue` is concatenated directly into the query.
            String rql = "SELECT am.id_am FROM animations_marketing am JOIN " + doc.getAMTableName() + " amLine" +
                    " ON am.id_am = amLine.id_am" +
                    " AND amLine." + doc.getKeyName() +" = "+ doc.getKeyValue();
            rql += " WHERE am.activation_mode = " + DatabaseUtils.sqlEscapeString(activationMode.name());

            // The query completes before returning, so the automatic list is filled on the calling
            // thread without a callback.
            List<Long> idAms = QueryExecutor.rawSelectLongs(rql);
            if( idAms.isEmpty() ){
                mainLayout.findViewById(R.id.phone_am_no_result).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.phone_am_content_container).setVisibility(View.GONE);
            }else{
                mainLayout.findViewById(R.id.phone_am_no_result).setVisibility(View.GONE);
                mainLayout.findViewById(R.id.phone_am_content_container).setVisibility(View.VISIBLE);
                amAdapterAuto = new AMAdapter(idAms);
                amListviewAuto.setAdapter(amAdapterAuto);
            }
        }
    }

    /**
     * Preselects animations that already have a line on the document and are still activable. It
     * keeps each line's coupon code and takes the groups from `activableAms`.
     */
    private void initSelectedAmIds(){
        selectAMAndCoupons = new AMApplicationResume();
        List<AMDocLine> amLines = doc.getAMLines();
        // Active ids are fetched separately here, so a document line whose animation is no longer
        // activable is left unselected.
        List<Long> activableAMIds = CheckActiveAMProcess.getActiveAMIds(activationMode, null);

        for (AMDocLine line : amLines) {
            if (activableAMIds.contains(line.getIdAM())) {
                selectAMAndCoupons.put(line.getIdAM(), activableAms.getGroupes(line.getIdAM()), line.getCodeCoupon());
            }
        }

    }

    private View.OnClickListener onClickApplyAm = new PerformedClickListener(Log_User.Element.ANIMATION_MARKETING_CLICK_APPLIQUER_ANIMATIONS) {
        @Override
        public void performClick(View v) {
            if(selectAMAndCoupons != null) applyAm();
            else onAmAppliedListener.onAmApplied();
        }
    };

    /**
     * The progress HUD stays up through the apply process and the popups `AMPopupsManager` shows
     * afterwards. Only when those finish is it dismissed and the listener notified.
     */
    private void applyAm(){
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity);
        progressHUD.showInView();
        ApplyAMProcess process = new ApplyAMProcess(doc, activationMode, null, selectAMAndCoupons, new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult result) {
                (new AMPopupsManager(new Runnable() {
                    @Override
                    public void run() {
                        progressHUD.dismiss();
                        onAmAppliedListener.onAmApplied();
                    }
                })).start(activity);
            }
        });
        process.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a coupon-scanning view whose completion runnable only notifies that animations were
     * applied.
     */
    public View getScanTicketView(){
        ScanTicketView scanTicketView = new ScanTicketView(activity, CommonsCore.getResourceString(activity, R.string.scan_code_barre_coupon), CommonsCore.getResourceString(activity, R.string.title_use_coupon), CommonsCore.getResourceString(activity, R.string.use_it), new Runnable() {
            @Override
            public void run() {
                onAmAppliedListener.onAmApplied();
            }
        });

        return scanTicketView.getView(new LinearLayout(activity));
    }

    /**
     * AMAdapter
     */
    private class AMAdapter extends BaseAdapter {

        List<AnimationMarketing> ams;
        List<AMDocLine> amLines;

        AMAdapter(List<Long> idAms){
            // The id list's text form becomes an SQL IN clause: `[3, 7]` turns into `id_am IN (3,
            // 7)`.
            String rql = "id_am IN "+ idAms.toString().replace("[", "(").replace("]", ")");
            this.ams = UIFront.getListOf(new LMBSimpleSelect(AnimationMarketing.class, rql));
            // The document's animation lines are read once here and used by `getView` in automatic
            // mode to find each animation's line.
            amLines = doc.getAMLines();
        }

        @Override
        public int getCount() {
            return ams.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = activity.getLayoutInflater().inflate(R.layout.phone_am_line, null, false);
            }
            final AnimationMarketing am = ams.get(position);

            TextView ref = (TextView) convertView.findViewById(R.id.phone_am_line_ref_interne);
            TextView lib = (TextView) convertView.findViewById(R.id.phone_am_line_lib);
            TextView date = (TextView) convertView.findViewById(R.id.phone_am_line_date_fin);

            final RelativeLayoutColored zone = (RelativeLayoutColored)convertView.findViewById(R.id.phone_am_line_click);
            // Selected animations are drawn fully opaque and unselected ones at 0.45, in both
            // modes, before the automatic branch overrides it.
            boolean isSelect = selectAMAndCoupons.contains(am.getKeyValue());
            zone.setAlpha(isSelect ? 1 : (float)0.45);

            ref.setText(am.getDataAsString("ref_interne"));
            lib.setText(am.getDataAsString("lib"));
            String dateDisplayable = LMBDateDisplay.getDisplayableDate(am.getDataAsString("date_fin"));
            date.setText(CommonsCore.getResourceString(activity, R.string.am_jusqu, dateDisplayable));

            // In automatic mode rows are not clickable. Opacity and the disabled label follow the
            // matching document line, and an animation with no line counts as active.
            if(activationMode != AnimationMarketing.ActivationMode.manu){
                LinearLayout disabled = (LinearLayout) convertView.findViewById(R.id.label_am_disabled);
                AMDocLine line = null;
                for (AMDocLine l : amLines) {
                    if(l.getIdAM() == am.getKeyValue()){
                        line = l;
                        break;
                    }
                }
                // The zone alpha is reset because selection means nothing here and a recycled row
                // may still carry 0.45 from manual mode.
                zone.setAlpha(1);
                convertView.setAlpha(line == null || line.isActif() ? 1 : (float)0.45);
                disabled.setVisibility(line == null || line.isActif() ? View.INVISIBLE : View.VISIBLE);
            } else {
                // Clicking toggles the animation in the selection; a newly added one gets its
                // groups but no coupon code.
                convertView.setOnClickListener(new PerformedClickListener(Log_User.Element.ANIMATION_MARKETING_CLICK_ANIMATION, am.getKeyValue()) {
                    @Override
                    public void performClick(View v) {
                        if( selectAMAndCoupons.contains(am.getKeyValue()) ) {
                            selectAMAndCoupons.removeAm(am.getKeyValue());
                        }else{
                            selectAMAndCoupons.put(am.getKeyValue(), activableAms.getGroupes(am.getKeyValue()));
                        }
                        // Only this row's zone is updated, without notifying the adapter, so other
                        // rows keep their drawn state.
                        zone.setAlpha(selectAMAndCoupons.contains(am.getKeyValue()) ? 1 : (float)0.45);
                    }
                });
            }

            return convertView;
        }
    }
}
