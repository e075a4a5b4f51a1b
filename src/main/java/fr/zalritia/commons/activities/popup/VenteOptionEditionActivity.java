/*
 * Edits the options of a menu article unit by unit. onCreate reads the OptionPreparation list and
 * unit count from the intent, pads the list to that count, and builds a scrollable form with a
 * titled section per preparation. Each characteristic and composition option gets an
 * EditPreparation view whose checks write straight into its DocLineCarac or DocLineOptionCompo.
 * Cancel finishes without setting a result; Validate checks each characteristic, flags the failing
 * ones through caracEditions, and only when all pass returns the edited list under
 * RESULT_CODE_VALIDATED.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.objects.EditPreparation;
import fr.zalritia.commons.objects.OptionPreparation;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.DocLineOptionCompo;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup editing the characteristics and composition options of each unit of a menu article
 * (one OptionPreparation per unit). Validation returns the edited list to the menu edition
 * (request 554, result 556, extra "objects_list") once every mandatory characteristic is set.
 */
public class VenteOptionEditionActivity extends RCPopupActivity {

    public static final int REQUEST_CODE_MENU = 554;
    public static final int RESULT_CODE_VALIDATED = 556;
    public static final String EXTRA_OBJECTS_LIST = "objects_list";
    public static final String EXTRA_QTE = "qte";

    private ArrayList<OptionPreparation> preparations;
    /**
     * Filled while building the form and read by validate to flag the view of a characteristic
     * that fails its check.
     */
    private final Map<DocLineCarac, EditPreparation> caracEditions = new HashMap<>();

    /**
     * qte is the number of units to show; the result reaches the caller's onActivityResult under
     * REQUEST_CODE_MENU.
     */
    public static void startForMenu(Activity activity, int qte, ArrayList<OptionPreparation> preparations) {
        Intent intent = new Intent(activity, VenteOptionEditionActivity.class);
        intent.putExtra(EXTRA_QTE, qte);
        intent.putParcelableArrayListExtra(EXTRA_OBJECTS_LIST, preparations);
        activity.startActivityForResult(intent, REQUEST_CODE_MENU);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preparations = getIntent().getParcelableArrayListExtra(EXTRA_OBJECTS_LIST);
        if (preparations == null) preparations = new ArrayList<>();
        // Without the extra, the count defaults to the list size, so no padding happens.
        int qte = getIntent().getIntExtra(EXTRA_QTE, preparations.size());
        // One preparation per unit chosen: units without one yet get the article's defaults.
        if (!preparations.isEmpty()) {
            // Padding reuses the first preparation's article: with one preparation and qte 3, two
            // preparations from OptionPreparation.initFor are appended, giving three sections. An
            // empty list stays empty since no article is known, and a qte below the list size
            // removes nothing.
            LMBArticle article = preparations.get(0).getArticle();
            while (preparations.size() < qte) {
                preparations.add(OptionPreparation.initFor(article));
            }
        }

        int padding = (int) DisplayUtils.convertDpToPixel(10, this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < preparations.size(); i++) {
            addPreparation(content, preparations.get(i), i, padding);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        // Zero height with weight 1 lets the scroll take the remaining space, keeping the buttons
        // visible below it.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        cancel.setOnClickListener(v -> finish());
        Button validate = new Button(this);
        validate.setText(R.string.validate);
        validate.setOnClickListener(v -> validate());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(validate, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    private void addPreparation(LinearLayout content, OptionPreparation preparation, int index, int padding) {
        TextView title = new TextView(this);
        // Numbers each unit, e.g. the second of three reads "<libelle> (2/3)".
        title.setText(preparation.getArticle().getLibelle() + " (" + (index + 1) + "/" + preparations.size() + ")");
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, padding, 0, padding / 2);
        content.addView(title);

        if (preparation.getDocLineCaracs() != null) {
            for (final DocLineCarac carac : preparation.getDocLineCaracs()) {
                EditPreparation edition = EditPreparation.getForCarac(this, carac);
                // A check changes the characteristic in place, keyed by the value's toString;
                // these are the objects validate later checks and returns.
                edition.setOnCheckChange((value, selected) -> carac.setSelected(value.toString(), selected));
                content.addView(edition.getView(content));
                caracEditions.put(carac, edition);
            }
        }
        if (preparation.getDocLineOptionCompos() != null) {
            for (final DocLineOptionCompo compo : preparation.getDocLineOptionCompos()) {
                EditPreparation edition = EditPreparation.getForDocLineOptionComposition(this, compo);
                // Composition options are not put in caracEditions, so validate neither checks nor
                // flags them.
                edition.setOnCheckChange((value, selected) -> compo.setSelected((LMBArticle) value, selected));
                content.addView(edition.getView(content));
            }
        }
    }

    /**
     * Marks every characteristic still missing and returns the list only when none is.
     */
    private void validate() {
        boolean ok = true;
        for (OptionPreparation preparation : preparations) {
            if (preparation.getDocLineCaracs() == null) continue;
            for (DocLineCarac carac : preparation.getDocLineCaracs()) {
                // The loop goes on past a failure, so every missing characteristic is flagged in
                // one pass, and one flagged earlier is cleared by setErrorState(false) once valid.
                boolean valid = carac.checkValue();
                EditPreparation edition = caracEditions.get(carac);
                if (edition != null) edition.setErrorState(!valid);
                ok &= valid;
            }
        }
        if (!ok) return;
        Intent data = new Intent();
        // The list goes back under the same key it came in with.
        data.putParcelableArrayListExtra(EXTRA_OBJECTS_LIST, preparations);
        setResult(RESULT_CODE_VALIDATED, data);
        finish();
    }
}
