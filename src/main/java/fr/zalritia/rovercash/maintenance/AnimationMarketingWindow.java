/*
 * Builds a maintenance screen that lists the rows of animations_marketing, with active rows first,
 * and a toggle on each row that writes its actif flag straight to the database. Tapping a row
 * fills its condition and effect details from joined tables. Two buttons set actif on every row at
 * once, then install a new adapter so the list reads the table again. A separate toggle switches
 * the application template between GL and RC.
 */
package fr.zalritia.rovercash.maintenance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.maintenance.TestWindow;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.rovercash.R;

import java.util.HashMap;
import java.util.List;

public class AnimationMarketingWindow extends TestWindow{
    /**
     * Kept as a field so the bulk activate and deactivate listeners can replace its adapter; it is
     * assigned in getView, and those listeners are only reachable from buttons in that same
     * layout.
     */
    ListView listview;
    private LinearLayout mainLayout;

    public AnimationMarketingWindow(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        // Each call inflates a new layout and wires new listeners, so nothing is shared between
        // two calls.
        mainLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.animation_marketing_test_window, null, false);
        mainLayout.findViewById(R.id.active_all).setOnClickListener(selectAll);
        mainLayout.findViewById(R.id.desactive_all).setOnClickListener(unselectAll);


        listview = (ListView) mainLayout.findViewById(R.id.list_am);
        AMAdapter amAdapter = new AMAdapter();
        listview.setAdapter(amAdapter);

        // The initial state comes from the current template and is set before the listener is
        // attached, so it cannot trigger a template change.
        ToggleButonRC toggle = (ToggleButonRC) mainLayout.findViewById(R.id.mode_gl);
        toggle.setToggle(ApplicationTemplate.isGL());
        toggle.setOnToggleListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation button, boolean newValue) {
                ApplicationTemplate.setTemplate(newValue ? ApplicationTemplate.GL_TEMPLATE: ApplicationTemplate.RC_TEMPLATE);
            }
        });

        return mainLayout;
    }

    /**
     * Rows are loaded once, when the adapter is built, so building a new AMAdapter is how the list
     * picks up database changes.
     */
    private class AMAdapter extends BaseAdapter {

        /**
         * Sorting by actif DESC puts rows with actif 1 before rows with actif 0.
         */
        List<AnimationMarketing> ams = UIFront.getListOf(AnimationMarketing.class, "select * from animations_marketing order by actif DESC");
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
            // A new row is inflated on every call instead of reusing convertView, so the listeners
            // below always capture the animation at this position.
            View finalView = activity.getLayoutInflater().inflate(R.layout.animation_marketing_line, null, false);
            final AnimationMarketing am = ams.get(position);
            ((TextView)finalView.findViewById(R.id.am_lib)).setText(am.getDataAsString("lib"));
            ((TextView)finalView.findViewById(R.id.am_debut)).setText(am.getDataAsString("date_debut"));
            ((TextView)finalView.findViewById(R.id.am_fin)).setText(am.getDataAsString("date_fin"));
            ((TextView)finalView.findViewById(R.id.am_activation_mode)).setText(am.getDataAsString("activation_mode"));
            ((TextView)finalView.findViewById(R.id.am_cumulable)).setText(am.getDataAsBoolean("cumulable")+"");

            final ToggleButonRC toggle = (ToggleButonRC) finalView.findViewById(R.id.activate_am);
            // Only an actif value of exactly 1 shows as on; any other stored value shows as off.
            toggle.setToggle(am.getDataAsInt("actif") == 1);
            toggle.setOnToggleListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(ToggleButtonAnimation button, boolean newValue) {
                    // Writes 1 or 0 to the row whose id_am is this animation's key, as soon as the
                    // toggle changes.
                    QueryExecutor.rawQuery("update animations_marketing set actif =  "+(newValue? "1":"0")+" WHERE id_am = "+am.getKeyValue());
                }
            });

            // Conditions and effects are queried only when a row is tapped, and the text goes into
            // that row's own view.
            finalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView)finalView.findViewById(R.id.am_conditions)).setText(getConditionsInfo(Long.valueOf(am.getKeyValue())));
                    ((TextView)finalView.findViewById(R.id.am_effets)).setText(getEffetsInfos(Long.valueOf(am.getKeyValue())));
                }
            });
            return finalView;
        }
    }

    /**
     * Lists each condition of the animation as its group label and condition type, one per line;
     * an empty result gives an empty string. premier holds the group id of the first returned row.
     */
    private static String getConditionsInfo(Long idAm){
        String toReturn = "";
        List<HashMap<String, Object>> groups = QueryExecutor.rawSelect("select amc.id_am_condition_groupe, amct.ref_am_condition_type from am_conditions_groupes amcg join am_conditions amc " +
                "ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe join am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type " +
                "where amcg.id_am = "+idAm);
        int premier = -1;
        for(HashMap condGroupe : groups){
            if(premier < 0){
                premier = GetterUtil.getInt(condGroupe.get("id_am_condition_groupe"));
            }
            // Label is id - premier + 1. For example, with premier 10, id 10 gives 1, id 11
            // gives 2 and id 19 gives 10.
            toReturn+="Groupe "+(GetterUtil.getInt(condGroupe.get("id_am_condition_groupe")) - premier + 1) +" : "+condGroupe.get("ref_am_condition_type")+"\n";
        }
        return toReturn;
    }

    /**
     * Lists each effect of the animation as "type : params", one per line; a null column is
     * concatenated as the text "null".
     */
    private static String getEffetsInfos(Long idAm){
        String toReturn = "";
        List<HashMap<String, Object>> effets = QueryExecutor.rawSelect("select amet.ref_am_effet_type, ame.params from am_effets ame join am_effets_types amet ON ame.id_am_effet_type = amet.id_am_effet_type where ame.id_am = "+idAm);
        for(HashMap effetInfo : effets){
            toReturn+=effetInfo.get("ref_am_effet_type")+" : "+effetInfo.get("params")+"\n";
        }
        return toReturn;
    }

    /**
     * Sets every row active, then installs a fresh adapter whose initializer runs the select
     * again, so every toggle shows the new state.
     */
    private View.OnClickListener selectAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QueryExecutor.rawQuery("update animations_marketing set actif = 1");
            listview.setAdapter(new AMAdapter());
        }
    };
    /**
     * Same as selectAll but with actif set to 0 on every row.
     */
    private View.OnClickListener unselectAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QueryExecutor.rawQuery("update animations_marketing set actif = 0");
            listview.setAdapter(new AMAdapter());
        }
    };

}
