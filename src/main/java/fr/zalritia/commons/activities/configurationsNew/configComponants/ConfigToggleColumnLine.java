/*
 * Builds a toggle row bound directly to one integer column of a database row, rather than to a
 * mapped configuration variable. createView reads the column for the row whose key is
 * model.getKeyName() = model.getKeyValue() and shows the toggle as on when the stored value is 1.
 * Each toggle flips the cached value between 0 and 1, optionally logs it, writes it back with an
 * UPDATE on the same row, and notifies the listener. Tapping anywhere on the row asks the button
 * to take the opposite state.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ConfigToggleColumnLine extends ConfigColumnLine {
    private String table;
    private String column;

    /**
     * Cached copy of the column; 1 means on and any other value means off.
     */
    private int value;
    private ToggleButtonAnimation toggleButton;
    /**
     * Optional; when null, toggles are not logged.
     */
    private Log_User.Element element;

    public ConfigToggleColumnLine(int libID, LMBMetaModel model, String table, String column) {
        super(libID, model);
        this.table = table;
        this.column = column;
    }

    public ConfigToggleColumnLine(String lib, LMBMetaModel model, String table, String column) {
        super(lib, model);
        this.table = table;
        this.column = column;
    }

    public ConfigToggleColumnLine(String lib, LMBMetaModel model, String table, String column, Log_User.Element element) {
        super(lib, model);
        this.table = table;
        this.column = column;
        this.element = element;
    }

    @Override
    public View createView(Activity context) {
        View view = context.getLayoutInflater().inflate(R.layout.config_user_toggle_line, null, false);

        // Builds the query by string concatenation from the table, column and key, so each of them
        // must already be valid SQL text.
        List<HashMap<String, Object>> hashMaps = QueryExecutor.rawSelect("SELECT " + column + " FROM " + table + " WHERE " + model.getKeyName() + " = " + model.getKeyValue());

        if (hashMaps.size() > 0) {
            final JSONObject json = new JSONObject(hashMaps.get(0));
            value = GetterUtil.getInt(json, column);
        } else {
            // No matching row is treated as off.
            value = 0;
        }


        TextView libText = (TextView) view.findViewById(R.id.config_user_toggle_lib);
        libText.setText(getLib(context));

        toggleButton = (ToggleButtonAnimation) view.findViewById(R.id.config_user_toggle);
        // When the label comes from a resource, the test id uses its French string, so the id
        // stays the same whatever language the screen shows.
        if (libResId != -1) {
            Appium.setId(toggleButton, Appium.AppiumId.CONFIG_TOGGLE, DisplayUtils.getStringByLocal(context, libResId, RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH.getLocale()));
        } else {
            Appium.setId(toggleButton, Appium.AppiumId.CONFIG_TOGGLE, getLib(context));
        }
        toggleButton.setToggled(value == 1);
        toggleButton.setOnToggledListener((v, t) -> {
            // Flips the cached value rather than trusting t. For example, a stored 2 shows as off,
            // and the first toggle writes 1.
            if (value == 1) {
                value = 0;
            } else {
                value = 1;
            }

            if (element != null) {
                Log_User.logToggle(element, getLib(context), value);
            }


            QueryExecutor.rawQuery("update " + table + " set " + column + " = " + value + " where " + model.getKeyName() + " = " + model.getKeyValue());

            if (listener != null) {
                listener.onUpdated(t);
            }
        });

        view.setOnClickListener((v) -> toggleButton.setToggled(value != 1));

        return view;
    }

    /**
     * Valid only after createView, which is where toggleButton is assigned.
     */
    public void setToggle(boolean toggle) {
        toggleButton.setToggled(toggle);
    }
}
