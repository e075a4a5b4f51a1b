/*
 * Tablet screen titled with the configuration string, whose whole content is the view of a
 * ModulesFragment built from three layouts.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.modules.ModulesFragment;
import fr.zalritia.rovercash.R;

public class ModulesActivity extends LMBTabletActivity {
	@Override
	public String getPageTitle() {
		return String.valueOf(R.string.titre_configuration);
	}

	/**
	 * Builds a new ModulesFragment on each call and returns only its view.
	 */
	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		return new ModulesFragment<>(this, R.layout.modules_fragment_activity, R.layout.config_user_menu_line, R.layout.modules_vignette_line).getView();
	}
}
