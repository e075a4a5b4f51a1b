/*
 * Popup-styled activity base that picks a tablet or phone layout, sets the title from
 * getLibActivity and lets subclasses fill the shared container through initView during onCreate.
 */
package fr.zalritia.commons.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;

public abstract class ActivityPopup extends RCPopupActivity {

    protected Integer getLayoutId() {
        return CommonsCore.isTabMode() ? R.layout.layout_activity_popup : R.layout.p_layout_activity_popup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        TextView txtTitre = findViewById(R.id.popup_title);
        // getLibActivity and initView run inside this onCreate, so they run before any subclass
        // code placed after super.onCreate and must not depend on fields set there.
        txtTitre.setText(getLibActivity());
        initView(getContainer());

        // Closing hides the soft keyboard first, then goes through onBackPressed, so a subclass's
        // back handling also applies to the cross.
        findViewById(R.id.cross).setOnClickListener(v -> {
            Log_User.logClick(Log_User.Element.POPUP_ACTIVITY_CROSS);
            KeyboardUtils.hideKeyboard(this);
            onBackPressed();
        });
    }

    protected LinearLayout getContainer() {
        return ((LinearLayout) findViewById(R.id.container));
    }

    protected abstract void initView(LinearLayout container);

    protected abstract String getLibActivity();
}
