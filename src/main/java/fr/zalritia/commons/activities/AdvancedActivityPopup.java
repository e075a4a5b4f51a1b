/*
 * Popup activity base whose layout depends on tablet mode and the requested height; in phone mode
 * a single portrait layout is used and getHauteur is ignored. onCreate inserts the subclass view
 * into the container, sets the title and sets up the close cross. A click on the cross goes
 * through PerformedClickListener with the optional log element from getActionForClose.
 */
package fr.zalritia.commons.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;

public abstract class AdvancedActivityPopup extends RCPopupActivity {
    public enum Hauteur {
        SMALL,
        MIDDLE,
        TALL,
    }

    /**
     * Read only in onCreate, so a subclass must change it before super.onCreate runs for it to
     * take effect.
     */
    protected boolean showCloseButton = true;

    protected abstract String getTitre();

    protected abstract View getView(ViewGroup container);

    protected Hauteur getHauteur() {
        return Hauteur.SMALL;
    }

    protected Log_User.Element getActionForClose() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CommonsCore.isTabMode()) {
            setContentView(R.layout.layout_activity_popup_portrait);
        } else {
            switch (getHauteur()) {
                case TALL:
                    setContentView(R.layout.layout_activity_popup_tall);
                    break;
                case MIDDLE:
                    setContentView(R.layout.layout_activity_popup_middle);
                    break;
                // SMALL, and any value not matched above, falls back to the standard popup layout.
                default:
                    setContentView(R.layout.layout_activity_popup);
                    break;
            }
        }

        ViewGroup container = ((ViewGroup) findViewById(R.id.container));
        // getView receives the container only as a parent reference and the result is added here,
        // so implementations must not attach it themselves, since a view that already has a parent
        // cannot be added again.
        container.addView(getView(container));

        TextView txtTitre = findViewById(R.id.popup_title);
        txtTitre.setText(getTitre());


        View btnClose = findViewById(R.id.cross);
        btnClose.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        // Unlike ActivityPopup, the cross finishes the activity directly instead of going through
        // onBackPressed, and the log element passed here is null unless getActionForClose is
        // overridden.
        btnClose.setOnClickListener(new PerformedClickListener(getActionForClose()) {
            @Override
            public void performClick(View v) {
                KeyboardUtils.hideKeyboard(AdvancedActivityPopup.this);
                AdvancedActivityPopup.this.finish();
            }
        });
    }
}
