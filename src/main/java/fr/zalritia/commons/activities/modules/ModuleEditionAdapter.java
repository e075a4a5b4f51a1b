/*
 * Lists a module's config fields, either as read-only lines or as editable text fields, reading
 * and writing values in one JSONObject taken from the MarketplaceConfig. Each line puts its
 * current value back under its key when drawn, and in edition mode every text change replaces that
 * value. getMarketPlaceConfigs then sets the JSON back on the config so it can be posted and
 * saved. In display mode, fields whose show flag is false are left out.
 */
package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleEditionAdapter extends BaseAdapter {

    private Activity activity;
    private List<ModuleData> moduleDatas;
    private MarketplaceConfig mkpConfig;
    /**
     * All rows read and write this one object; getMarketPlaceConfigs hands it back to the config.
     */
    private JSONObject jsonConfig;
    private boolean modeEdition;

    ModuleEditionAdapter(Activity activity, List<ModuleData> moduleDatas, MarketplaceConfig mkpConfig, boolean edition) {
        this.activity = activity;
        this.mkpConfig = mkpConfig;
        this.moduleDatas = moduleDatas;
        this.jsonConfig = mkpConfig.getConfigs();
        this.modeEdition = edition;
        // Filtering happens only in display mode, so the edition form still lists fields whose
        // show flag is false.
        if(!edition){
            List<ModuleData> datas = new ArrayList();
            for (ModuleData moduleData : moduleDatas) {
                if(moduleData.show) {
                    datas.add(moduleData);
                }
            }
            this.moduleDatas = datas;
        }
    }

    /**
     * Call this after editing so the typed values are set on the config; it returns the same
     * config instance given to the constructor.
     */
    public MarketplaceConfig getMarketPlaceConfigs() {
        mkpConfig.setConfifs(jsonConfig);
        return mkpConfig;
    }

    @Override
    public int getCount() {
        return moduleDatas.size();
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
        final ModuleData data = moduleDatas.get(position);
        return (modeEdition) ? getEditionView(data, position) : getDisplayView(data);
    }

    private View getDisplayView(ModuleData data) {
        View view = activity.getLayoutInflater().inflate(R.layout.admin_module_display_line, null, false);
        TextView lib_view = view.findViewById(R.id.module_display_lib);
        TextView edit_view = view.findViewById(R.id.module_display_value);

        // The read value is put back under its key before the line is drawn; with org.json,
        // putting a null value removes the key instead.
        String value = GetterUtil.getString(jsonConfig, data.key);
        try {
            jsonConfig.put(data.key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lib_view.setText(data.lib);
        // In display mode the input type only changes how the read-only text is shown.
        edit_view.setInputType(data.inputType);
        edit_view.setText(value);
        return view;
    }

    private View getEditionView(final ModuleData data, final int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.admin_module_edition_line, null, false);
        TextView lib_view = view.findViewById(R.id.module_edition_lib);
        EditText edit_view = view.findViewById(R.id.module_edition_value);

        String value = GetterUtil.getString(jsonConfig, data.key);
        try {
            jsonConfig.put(data.key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the last row's keyboard shows a Done action, so the user ends input on the last
        // field.
        if (position == getCount() - 1) {
            edit_view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        lib_view.setText(data.lib);
        edit_view.setInputType(data.inputType);
        edit_view.setText(value);
        edit_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each change stores the whole field text as a string, with no trimming or
                    // type conversion.
                    jsonConfig.put(data.key, s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
