/*
 * Popup activity that shows the advanced client search form built by ClientAdvanceResearch. Its
 * close cross goes through onBackPressed, so closing it always goes through executeOnBackPressed
 * and hides the keyboard.
 */
package fr.zalritia.commons.activities.clients;

import android.os.Bundle;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.activities.popup.ClientAdvanceResearch;
import fr.zalritia.commons.ui.utils.KeyboardUtils;

public class ClientAdvanceResearchActivity extends RCPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientAdvanceResearch contentPopup = new ClientAdvanceResearch(this);
        View contentview = contentPopup.getContentLayout(getLayoutInflater(), null);
        // The close cross is looked up only after setContentView, because it belongs to the
        // inflated popup content.
        setContentView(contentview);

        View crossFermer = findViewById(R.id.cross_recherche_avancee);
        crossFermer.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected boolean executeOnBackPressed() {
        KeyboardUtils.hideKeyboard(this);
        return false;
    }
}
