/*
 * Builds the main module by first loading BaseModule through extend and then adding a preferences
 * handler and two UI handlers. The UI handlers are provided under the UIHandler and
 * UISupervisorHandler types rather than their concrete classes.
 */
package com.zenrovia.mpos.sdk.di.module;

import com.zenrovia.mpos.sdk.di.Module;
import com.zenrovia.mpos.sdk.ui.UIHandler;
import com.zenrovia.mpos.sdk.ui.UISupervisorHandler;
import com.zenrovia.mpos.sdk.ui.main.UIBufferedHandler;
import com.zenrovia.mpos.sdk.ui.main.UISupervisorFragment;
import com.zenrovia.mpos.sdk.util.PreferencesHandler;

public class MainModule extends Module {

    private final static String TAG = "MainModule";

    @Override
    public void load() {
        // BaseModule is loaded before this module provides its own objects.
        extend(BaseModule.class);
        provides(preferencesHandler());
        provide(new UIBufferedHandler(), UIHandler.class);
        provide(new UISupervisorFragment(), UISupervisorHandler.class);
    }

    private PreferencesHandler preferencesHandler() {
        return new PreferencesHandler();
    }

}
