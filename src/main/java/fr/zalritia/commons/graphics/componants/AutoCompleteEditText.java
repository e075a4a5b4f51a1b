/*
 * Builds a searchable, multi-select list over one database table. getView inflates a search box, a
 * clear button and a RecyclerView, and each edit restarts a 500 ms timer whose expiry runs search
 * on the UI thread. search builds a raw SELECT with LIKE filters on the display columns, runs it
 * in an RCAsyncTask, and installs a fresh MyRecyclerViewAdapter holding the rows. That adapter
 * formats each row from messageToDisplay, toggles row ids in a capped selection list on click and
 * reports that list to OnListSelectedListener. getView must run before any text change or clear
 * click, since both use the views it finds.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class AutoCompleteEditText<Element extends LMBMetaModel> {
    private Activity activity;
    private Element element;
    private String tableName;
    private String messageToDisplay;
    private String messageNoResult;
    /**
     * Indexed in parallel with keysToDisplay: entry j replaces the display format for a row whose
     * column j is blank. It therefore needs at least as many entries as keysToDisplay once any
     * column comes back blank.
     */
    private List<String> messageToDisplayKeyEmpty;
    private List<String> keysToDisplay;
    private String otherWhereClause;
    /**
     * Used as the SQL LIMIT; verifGoodDatas raises it to at least 1.
     */
    private int nbrMaxToShow;
    /**
     * Largest number of ids kept selected at once; verifGoodDatas raises it to at least 1.
     */
    private int nbrMaxSelected;

    /**
     * Replaced on every keystroke, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private OnListSelectedListener onListSelectedListener;

    private EditText txtSearch;
    private View imgClearSearch;
    private View layout_2;
    private RecyclerView listElement;
    private MyRecyclerViewAdapter myRecyclerViewAdapter;

    public AutoCompleteEditText(Activity activity, String tableName, String messageToDisplay, String messageNoResult, List<String> keysToDisplay, List<String> messageToDisplayKeyEmpty, String otherWhereClause, int nbrMaxToShow, int nbrMaxSelected, Element element, OnListSelectedListener onListSelectedListener) {
        this.activity = activity;
        this.tableName = tableName;
        this.messageToDisplay = messageToDisplay;
        this.messageNoResult = messageNoResult;
        this.keysToDisplay = keysToDisplay;
        this.messageToDisplayKeyEmpty = messageToDisplayKeyEmpty;
        this.otherWhereClause = otherWhereClause;
        this.nbrMaxToShow = nbrMaxToShow;
        this.nbrMaxSelected = nbrMaxSelected;
        this.element = element;
        this.onListSelectedListener = onListSelectedListener;
        verifGoodDatas();
    }

    /**
     * Falls back to a single-column search on articles.lib, shown as is, when no table or no
     * display key is given; keysToDisplay itself must be non-null. Zero or negative limits become
     * 1, so the query has a LIMIT of at least 1 and at least one row can be selected.
     */
    private void verifGoodDatas(){
        if(StringUtils.isBlank(tableName) || keysToDisplay.isEmpty()){
            tableName = "articles";
            keysToDisplay = Arrays.asList("lib");
            messageToDisplay = "%s";
            messageToDisplayKeyEmpty = Arrays.asList("");
        }
        if(nbrMaxToShow<=0){
            nbrMaxToShow = 1;
        }
        if(nbrMaxSelected<=0){
            nbrMaxSelected = 1;
        }
    }

    public View getView(LayoutInflater li){
        layout_2 = li.inflate(R.layout.auto_complete_edit_text, null);
        txtSearch = layout_2.findViewById(R.id.filter_search);
        imgClearSearch = layout_2.findViewById(R.id.clearSearch);
        listElement = layout_2.findViewById(R.id.listElement);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider));
        listElement.addItemDecoration(dividerItemDecoration);
        imgClearSearch.setOnClickListener(onClearSearchListener);
        txtSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String textSearch = txtSearch.getText().toString();
                // The clear button is shown only while the box holds non-blank text.
                imgClearSearch.setVisibility(StringUtils.isBlank(textSearch) ? View.GONE : View.VISIBLE);
                refreshTimerForSearch();
            }
        });
        return layout_2;
    }

    /**
     * Debounces typing: cancelling the previous timer drops its pending search, so only a 500 ms
     * pause after the last edit queries the database. The task runs on the timer's own thread, so
     * the search is posted to the UI thread and reads the box's text at that moment.
     */
    private void refreshTimerForSearch(){
        timer.purge();
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(() -> search(txtSearch.getText().toString()));
            }
        }, 500);
    }

    private void search(String search){
        new RCAsyncTask<Object, Object, List<HashMap<String, Object>>>("Recherche Autocomplete EditText : "+search) {
            @Override
            protected List<HashMap<String, Object>> doInBackground(Object[] objects) {
                // Example with keysToDisplay [lib, ref], otherWhereClause blank, search "ab" and
                // nbrMaxToShow 5: the query becomes SELECT <key>, lib, ref FROM articles WHERE (
                // lib LIKE '%ab%' OR ref LIKE '%ab%' )  LIMIT 5, where <key> is
                // element.getKeyName(). The key column is always selected so getKey can read it
                // back.
                String str = "SELECT " + element.getKeyName() + ", " + StringUtils.join(keysToDisplay, ", ") + " FROM " + tableName;
                String extraWhereClause = "";
                if (StringUtils.isNotBlank(otherWhereClause)) {
                    extraWhereClause = " WHERE " + otherWhereClause;
                }

                // With blank text no LIKE filter is added, so the first nbrMaxToShow rows matching
                // otherWhereClause are listed.
                if (StringUtils.isNotBlank(search)) {
                    // quotes doubled so the typed text stays inside the SQL literal
                    String escapedSearch = search.replace("'", "''");
                    // Joining the keys with the LIKE test plus OR as separator leaves the last key
                    // without its test, which the trailing append supplies. The group follows AND
                    // when otherWhereClause has already opened a WHERE.
                    extraWhereClause += (StringUtils.isNotBlank(extraWhereClause) ? " AND ( " : " WHERE ( ") + StringUtils.join(keysToDisplay, " LIKE '%" + escapedSearch + "%' OR ") + " LIKE '%" + escapedSearch + "%' ) ";
                }
                extraWhereClause += " LIMIT "+nbrMaxToShow;
                List<HashMap<String, Object>> list = QueryExecutor.rawSelect(str + extraWhereClause);

                if(list.size()==1){
                    KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<HashMap<String, Object>> list) {
                super.onPostExecute(list);
                // A new adapter is built for each search, so the selection held by the previous
                // adapter is dropped whenever the results refresh.
                myRecyclerViewAdapter = new MyRecyclerViewAdapter(activity, list);
                listElement.setLayoutManager(new LinearLayoutManager(activity));
                listElement.setAdapter(myRecyclerViewAdapter);
                // messageNoResult must be non-null; an empty string turns the toast off.
                if(myRecyclerViewAdapter.getItemCount()==0 && !messageNoResult.isEmpty()){
                    RCToast.makeText(activity, messageNoResult);
                }
            }
        }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives the adapter's live selection list itself, not a copy, each time an id is added.
     */
    public interface OnListSelectedListener{
        void onListSelectedChange(List<Long> listId);
    }

    private final View.OnClickListener onClearSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text also fires the text watcher, which schedules a search with empty
            // text and so relists unfiltered rows.
            txtSearch.setText("");
            imgClearSearch.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
        }
    };

    /**
     * Holds the rows of one search and the ids selected among them, where each id is read from the
     * column named by element.getKeyName().
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

        private List<HashMap<String, Object>> mData = new ArrayList<>();
        private List<Long> mDataSelected = new ArrayList<>();
        private LayoutInflater mInflater;

        MyRecyclerViewAdapter(Context context, List<HashMap<String, Object>> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        public void setmData(List<HashMap<String, Object>> data) {
            this.mData = data;
            this.notifyItemRangeChanged(0, data.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.config_variable_string_check, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            HashMap<String, Object> datas = getItem(position);
            String str = getField(datas);
            holder.myTextView.setText(str);
            // The check mark shows when the row's key is in the selection; ids are compared as
            // Long through equals.
            holder.imgChecked.setVisibility(mDataSelected.contains(getKey(datas)) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView myTextView;
            View    imgChecked;

            ViewHolder(View itemView) {
                super(itemView);
                myTextView = itemView.findViewById(R.id.constant_label);
                imgChecked = itemView.findViewById(R.id.img_checked);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                HashMap<String, Object> datas = getItem(getAdapterPosition());
                final Long id = getKey(datas);
                KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
                // remove(id) is passed a Long, so it removes by value rather than by index.
                if(mDataSelected.contains(id)){
                    mDataSelected.remove(id);
                }else {
                    // Selection is first in, first out. With nbrMaxSelected 2 and [4, 7] selected,
                    // clicking 9 drops 4 and gives [7, 9]; with a cap of 1 each click replaces the
                    // previous choice.
                    if(mDataSelected.size()>=nbrMaxSelected){
                        mDataSelected.remove(0);
                    }
                    mDataSelected.add(id);
                    onListSelectedListener.onListSelectedChange(mDataSelected);
                }
                // Rebinds every row so the check marks match the new selection.
                notifyDataSetChanged();
            }
        }

        /**
         * Non-blank values are packed into arguments in key order, while each blank key swaps the
         * template for its messageToDisplayKeyEmpty entry, so the last blank key wins. Example:
         * keys [lib, ref], template "%s (%s)", a row with lib "Pomme" and ref "A1" gives "Pomme
         * (A1)". With ref blank and messageToDisplayKeyEmpty holding "%s" at index 1, it gives
         * "Pomme". A blank template, or one that String.format rejects, falls back to the values
         * joined with " - ".
         */
        public String getField(HashMap<String, Object> data){
            String   arguments[] = new String[keysToDisplay.size()];
            String str = messageToDisplay;
            int i = 0;
            for(int j=0; j< keysToDisplay.size(); j++) {
                String field = GetterUtil.getString(data, keysToDisplay.get(j), "");
                if(StringUtils.isNotBlank(field)) {
                    arguments[i] = field;
                    i++;
                }else{
                    str = messageToDisplayKeyEmpty.get(j);
                }
            }
            if(StringUtils.isBlank(str)){
               return StringUtils.join(arguments, " - ");
            }else {
                try {
                    str = String.format(str, (Object[]) arguments);
                } catch (Exception e) {
                    str = StringUtils.join(arguments, " - ");
                }
            }
            return str;
        }

        /**
         * Reads the row's primary key column through GetterUtil.getLong; the selection and the
         * check marks both rely on this value.
         */
        public Long getKey(HashMap<String, Object> data){
            return GetterUtil.getLong(data.get(element.getKeyName()));
        }

        HashMap<String, Object> getItem(int id) {
            return mData.get(id);
        }
    }

}
