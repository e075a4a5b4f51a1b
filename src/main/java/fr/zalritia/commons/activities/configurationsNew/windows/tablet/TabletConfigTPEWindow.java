/*
 * Tablet variant of the TPE configuration window. It forwards its arguments, including the
 * recorded sale id to listen to, and returns its own layout id.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.tablet;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigTPEWindowNew;
import fr.zalritia.core.CommonsCore;

public class TabletConfigTPEWindow extends ConfigTPEWindowNew {
  public TabletConfigTPEWindow(Activity activity, ConfigurationWindowManager windowListener, int listenRecordedVenteId) {
    super(activity, windowListener, listenRecordedVenteId);
    // Registered after the parent constructor has run, using the parent's onClickAddTPE handler
    // and a localized label.
    addButton(new WindowManagerButton(CommonsCore.getResourceString(activity, R.string.config_tpe_ajout), onClickAddTPE));
  }

  @Override
  protected int getResLayoutId() {
    return R.layout.config_tpe_window;
  }
}
