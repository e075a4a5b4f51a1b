/*
 * A configuration line with a label and a button whose click calls setCurrent(null) on the given
 * configuration window. The layout depends on tab mode, and the label view also gets an Appium
 * identifier built from the label text.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.CommonsCore;

public class ConfigButtonLine extends ConfigLine{
    private ConfigurationWindow configWindow;

    public ConfigButtonLine(int libRes, ConfigurationWindow configWindow) {
        super(libRes);
        this.configWindow = configWindow;
    }

    @Override
    public View createView(Activity activity) {
        View config_button_line = null;
        // Tab mode uses config_button_line and other modes use the p_ variant. Both layouts must
        // define config_button_lib and config_button_edt, which are looked up next.
        if(CommonsCore.isTabMode()) {
            config_button_line = activity.getLayoutInflater().inflate(R.layout.config_button_line, null, false);
        } else {
            config_button_line = activity.getLayoutInflater().inflate(R.layout.p_config_button_line, null, false);
        }
        ((TextView)config_button_line.findViewById(R.id.config_button_lib)).setText(getLib(activity));
        // Sets the label's Appium identifier with the CONFIG_OPTION_LABEL kind and the label text.
        Appium.setId(config_button_line.findViewById(R.id.config_button_lib), Appium.AppiumId.CONFIG_OPTION_LABEL, getLib(activity));

        config_button_line.findViewById(R.id.config_button_edt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configWindow.setCurrent(null);
            }
        });
        return config_button_line;
    }
}
