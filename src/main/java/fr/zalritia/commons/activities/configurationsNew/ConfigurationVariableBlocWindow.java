/*
 * A configuration window whose content is a vertical stack of views, one for each ConfigBloc the
 * subclass returns, in list order. The Appium id is only stored and handed back.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

import java.util.List;

public abstract class ConfigurationVariableBlocWindow extends ConfigurationWindow {

    private Appium.AppiumId appiumId;
    protected ViewGroup mainView;

    public ConfigurationVariableBlocWindow(Activity activity, int idLib,  ConfigurationWindowManager windowManager, int profondeur, Appium.AppiumId appiumId) {
        super(activity, idLib, windowManager, profondeur);
        this.appiumId = appiumId;
    }


    @Override
    public View getView() {
        // Each call inflates a new layout, replaces mainView and builds every bloc view again, so
        // views from an earlier call are not reused.
        mainView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.configuration_element_layout, null, false);
        LinearLayout mainContainer = mainView.findViewById(R.id.element_container);
        mainContainer.removeAllViews();

        for (ConfigBloc block : getConfigBlocs()) {
            mainContainer.addView(block.createView(activity));
        }

        return mainView;
    }

    protected abstract List<ConfigBloc> getConfigBlocs();

    public Appium.AppiumId getAppiumId() {
        return appiumId;
    }
}
