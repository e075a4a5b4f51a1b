/*
 * Shows a modal dialog that lists the categories loaded through UIFront with one checkbox each,
 * indented by depth, and hands the ticked ids to a listener when the user validates. Call
 * setSelectedIds before show(), because show() copies that list. The copy, selectedIds, is shared
 * by the header checkbox, the row listeners and the validate button. Bulk actions replace the list
 * and attach a new adapter so that every row redraws from it. Single ticks are limited to ten ids.
 */
package fr.zalritia.commons.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PopupSelectMultiCategs {

    private ListView categListView;

    private AlertDialog alertDialog = null;
    private final Context context;
    private final String title;
    private LayoutInflater inflater;
    private List<LMBCategArticle> childrenCategs;
    private List<Long> selectedIds;
    /**
     * The default listener does nothing, so without setOnPopupValidated the validate button only
     * closes the dialog.
     */
    private onPopupValidatedListener onPopupValidated = (_ids) -> {
    };

    private CustomCheckbox checkBoxSelectAll;

    public PopupSelectMultiCategs(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void setOnPopupValidated(onPopupValidatedListener onPopupValidated) {
        this.onPopupValidated = onPopupValidated;
    }

    /**
     * A null list makes show() throw when it copies the list with new ArrayList<>(selectedIds).
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Runs on every show(), so the list reflects the categories at opening time, ordered by
     * ordre_general.
     */
    private void getListOfCategs(){
        LMBSimpleSelect simpleSelect = new LMBSimpleSelect(LMBCategArticle.class);
        simpleSelect.setOrderByClause("ordre_general ASC");
        childrenCategs = UIFront.getListOf(simpleSelect);
    }

    public void show() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popup_select_multi_categs, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(layout, 0, 0, 0, 0);
        View close = layout.findViewById(R.id.cross);
        TextView labelTitle = layout.findViewById(R.id.popup_title);
        checkBoxSelectAll = layout.findViewById(R.id.checkbox_select_all);
        Button valider = layout.findViewById(R.id.yes_button);

        getListOfCategs();

        if (StringUtils.isNotBlank(title)) {
            labelTitle.setText(title);
        }

        categListView = layout.findViewById(R.id.list);

        // With more than ten rows the list gets a fixed height of 500 pixels and scrolls; with ten
        // or fewer it keeps its layout height.
        if(childrenCategs.size() > 10){
            ViewGroup.LayoutParams params = categListView.getLayoutParams();
            params.height = 500;
            categListView.setLayoutParams(params);
        }
        // Working on a copy keeps row toggles from changing the caller's list before validation.
        selectedIds = new ArrayList<>(selectedIds);
        // The header shows whether anything is preselected, not whether every category is ticked.
        if(selectedIds.size() == 0) {
            checkBoxSelectAll.setChecked(false);
            checkBoxSelectAll.setText(context.getResources().getString(R.string.check_all_categs));
        }else{
            checkBoxSelectAll.setChecked(true);
            checkBoxSelectAll.setText(context.getResources().getString(R.string.check_no_categs));
        }

        // Branches on the header's checked state as read after the click.
        checkBoxSelectAll.setOnClickListener(v -> {
            if(checkBoxSelectAll.isChecked()){
                checkBoxSelectAll.setChecked(true);
                checkboxSelectTenFirstCateg();
            }else{
                checkBoxSelectAll.setChecked(false);
                checkboxUnselectAllCategs();
            }
        });
        if (StringUtils.isNotBlank("")) {
            valider.setText("");
        }
        categListView.setAdapter(new ElementListAdapter());

        close.setOnClickListener(v -> alertDialog.dismiss());
        valider.setOnClickListener(v -> {
            // Hands over the current list, a copy of the caller's list unless a bulk action
            // replaced it.
            onPopupValidated.onPopupValidated(selectedIds);
            alertDialog.dismiss();
        });

        // The dialog closes only through the cross or the validate button, never by back press or
        // an outside tap.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * A fresh empty list plus a new adapter makes every visible row redraw unticked.
     */
    private void checkboxUnselectAllCategs(){
        checkBoxSelectAll.setText(context.getResources().getString(R.string.check_all_categs));
        selectedIds = new ArrayList<>();
        categListView.setAdapter(new ElementListAdapter());
    }

    // Selects only the first ten top-level categories
    private void checkboxSelectTenFirstCateg(){
        checkBoxSelectAll.setText(context.getResources().getString(R.string.check_no_categs));
        // Only depth-0 categories are chosen, at most ten, which matches the ten-id limit on
        // single ticks; child categories stay unticked.
        List<HashMap<String, Object>> letList = QueryExecutor.rawSelect("SELECT id_catalogue_categorie AS id FROM catalogue_categories WHERE profondeur = 0 ORDER BY ordre_general ASC LIMIT 10");
        selectedIds = new ArrayList<>();
        for (HashMap<String, Object> l : letList){
            // Each row map is wrapped in a JSONObject so that GetterUtil.getLong can read the "id"
            // alias.
            JSONObject jsonObject = new JSONObject(l);
            long last_line_fisrt_level = GetterUtil.getLong(jsonObject, "id");
            selectedIds.add(last_line_fisrt_level);
        }
        categListView.setAdapter(new ElementListAdapter());
    }

    /**
     * Each row's tick comes from selectedIds at bind time, so replacing the list and resetting the
     * adapter is enough to resync the rows.
     */
    private class ElementListAdapter extends BaseAdapter {

        private class CategHolder{
            CustomCheckbox box;
        }

        @Override
        public int getCount() {
            return childrenCategs.size();
        }

        @Override
        public Object getItem(int position) {
            return childrenCategs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return childrenCategs.get(position).getKeyValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategHolder holder;
            // Recycled rows carry their holder in the tag, so inflation happens only when there is
            // no tagged view.
            if (convertView != null && convertView.getTag() != null) {
                holder = (CategHolder) convertView.getTag();
            } else {
                final View v = inflater.inflate(R.layout.multi_choice_popup_line, parent, false);
                holder = new CategHolder();
                holder.box = v.findViewById(R.id.checkbox);
                convertView = v;
                convertView.setTag(holder);
            }

            // Indents 30 pixels per depth level: a category at depth 2 gets 60 pixels of left
            // padding.
            holder.box.setPadding(childrenCategs.get(position).getDataAsInt("profondeur") * 30, 0, 0, 0);
            final LMBMetaModel metaModel = childrenCategs.get(position);
            holder.box.setText(metaModel.toString());
            if(selectedIds.contains(metaModel.getKeyValue()))holder.box.setChecked(true);
            else holder.box.setChecked(false);

            // The lambda needs an effectively final reference, and holder is assigned in two
            // branches.
            CategHolder finalHolder = holder;
            holder.box.setOnClickListener(v -> {
                long id = metaModel.getKeyValue();
                if(finalHolder.box.isChecked()){
                    finalHolder.box.setChecked(true);
                    // The first tick on an empty list switches the header to its checked state
                    // before the id is added.
                    if(selectedIds.size() == 0) {
                        checkBoxSelectAll.setChecked(true);
                        checkBoxSelectAll.setText(context.getResources().getString(R.string.check_no_categs));
                    }else if(selectedIds.size() == 10){
                        finalHolder.box.setCheckWithNoListener(false);
                        Toast.makeText(context, context.getResources().getString(R.string.stat_activity_max), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedIds.add(id);
                }else{
                    finalHolder.box.setChecked(false);
                    // Unticking the last remaining id resets the header to unchecked.
                    if(selectedIds.size() == 1){
                        checkBoxSelectAll.setChecked(false);
                        checkBoxSelectAll.setText(context.getResources().getString(R.string.check_all_categs));
                    }
                    // Boxing to Long makes Java call remove(Object) rather than remove(int index),
                    // so the id is removed by value.
                    selectedIds.remove(Long.valueOf(id));
                }
            });
            return convertView;
        }
    }

    /**
     * Receives the working copy of the ticked ids when the validate button is pressed.
     */
    public interface onPopupValidatedListener {
        void onPopupValidated(List<Long> selectedIds);
    }
}
