/*
 * Shows the demo configuration page, which has a single button. The button clears the current
 * document and then starts DemoStartActivity.
 */
package fr.zalritia.commons.activities.configurationsNew.windows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configuration.DemoStartActivity;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;

public class ConfigDemoWindow extends ConfigurationWindow{
    public ConfigDemoWindow(Activity activity, int titleID, ConfigurationWindowManager windowManager){
        super(activity, titleID, windowManager);
    }

    @Override
    public View getView() {
        View view = inflater.inflate(R.layout.fragment_config_demo, null);

        View btnLaunch = view.findViewById(R.id.config_demo_launch);
        btnLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log_User.logClick(Log_User.Element.CONFIG_DEMO_LAUNCH);
                // The current document is cleared before the demo activity starts.
                DocHolder.getInstance().clearCurrentDoc();
                Intent i = new Intent(getActivity(), DemoStartActivity.class);
                getActivity().startActivity(i);
            }
        });
        // The button is given an Appium id, so automated UI tests can find it.
        Appium.setId(btnLaunch, Appium.AppiumId.CONFIG_DEMO_BTN_LANCER_MODE_DEMO);


        return view;
    }



}
