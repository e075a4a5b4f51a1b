/*
 * Builds the advanced client search form, collects the non-blank field values into a map keyed by
 * column name, and closes the hosting activity with that map as its result. getContentLayout must
 * run first, because it inflates the tablet or phone layout, wires the search button and fills the
 * field list that startResearch later walks. The search button and the Done key on every field
 * lead to the same startResearch path. finishWith refuses a first name with no last name: it shows
 * a toast and leaves the activity open.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.FieldAndTitle;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClientAdvanceResearch {

    /**
     * Intent extra key under which the search map is returned to the caller.
     */
    public static final String CLIENT_SEARCH_PARAMS = "client_params";
    /**
     * Request code for this search; finishWith also passes it to finishActivity.
     */
    public static final int CLIENT_SEARCH_PARAMS_CODE = 687;

    /**
     * Kept as fields, unlike the other inputs, because finishWith checks both of them.
     */
    private FieldAndTitle nom, prenom;

    private Activity activity;
    private ViewGroup layout_2;

    /**
     * Null until getContentLayout runs; holds the six column and field pairs in form order.
     */
    private List<ColumnAndField> fields;

    private View.OnClickListener startResearch = v -> startResearch();

    public ClientAdvanceResearch(Activity activity) {
        this.activity = activity;
    }

    public View getContentLayout(LayoutInflater layoutInflater, ViewGroup parent) {

        layout_2 = (ViewGroup) layoutInflater.inflate(
                CommonsCore.isTabMode() ? R.layout.client_advance_research
                        : R.layout.p_client_advance_research, parent, false);

        layout_2.findViewById(R.id.start_research).setOnClickListener(startResearch);

        initColumnsAndFields();

        return layout_2;
    }

    private void initColumnsAndFields() {
        fields = new ArrayList<>();

        // Returns false even after starting the search, so the Done action is not marked as
        // consumed.
        TextView.OnEditorActionListener onEnterToStartResearch = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                startResearch();
            }
            return false;
        };


        //region Nom
        nom = layout_2.findViewById(R.id.client_advance_search_nom);
        nom.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nom.setOnEditorActionListener(onEnterToStartResearch);
        fields.add(new ColumnAndField("nom", nom));
        //endregion Nom


        //region Prenom
        prenom = layout_2.findViewById(R.id.client_advance_search_prenom);
        prenom.setImeOptions(EditorInfo.IME_ACTION_DONE);
        prenom.setOnEditorActionListener(onEnterToStartResearch);
        fields.add(new ColumnAndField("prenom", prenom));
        //endregion Prenom


        //region CP
        FieldAndTitle cp = layout_2.findViewById(R.id.client_advance_search_cp);
        // Numeric keyboard for the postal code; the value is still passed on as text.
        cp.setInputType(InputType.TYPE_CLASS_NUMBER);
        cp.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cp.setOnEditorActionListener(onEnterToStartResearch);
        fields.add(new ColumnAndField("cp", cp));
        //endregion CP


        //region Ville
        FieldAndTitle city = layout_2.findViewById(R.id.client_advance_search_city);
        city.setImeOptions(EditorInfo.IME_ACTION_DONE);
        city.setOnEditorActionListener(onEnterToStartResearch);
        fields.add(new ColumnAndField("ville", city));
        //endregion Ville


        //region Phone
        FieldAndTitle phone = layout_2.findViewById(R.id.client_advance_search_phone);
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        phone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phone.setOnEditorActionListener(onEnterToStartResearch);
        // The phone input is sent under the column key "tel1".
        fields.add(new ColumnAndField("tel1", phone));
        //endregion Phone


        //region Mail
        FieldAndTitle mail = layout_2.findViewById(R.id.client_advance_search_mail);
        mail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mail.setOnEditorActionListener(onEnterToStartResearch);
        fields.add(new ColumnAndField("mail", mail));
        //endregion Mail
    }

    private void startResearch() {
        HashMap<String, String> clientParams = new HashMap<>();
        // A field whose text is blank (empty or only spaces) is left out, so a form with only nom
        // "Durand" filled gives {nom=Durand}; filled values are stored exactly as typed.
        for (ColumnAndField cField : fields) {
            if (StringUtils.isNotBlank(cField.field.getText())) {
                clientParams.put(
                        cField.column,
                        cField.field.getText());
            }
        }
        finishWith(clientParams);
    }

    private void finishWith(HashMap<String, String> clientParams) {

        // A first name alone is not enough to search
        if (!prenom.getText().isEmpty() && nom.getText().isEmpty()) {
            RCToast.makeText(activity,
                    CommonsCore.getResourceString(activity, R.string.error_advanced_search_firstname),
                    Toast.LENGTH_SHORT);
        } else {
            // With an empty map no result is set, so the caller receives the activity's default
            // result, RESULT_CANCELED, and no extra.
            if (clientParams.size() > 0) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(CLIENT_SEARCH_PARAMS, clientParams);
                activity.setResult(Activity.RESULT_OK, returnIntent);
            }

            // Closes any activity this one started with the search request code, then closes this
            // one.
            activity.finishActivity(CLIENT_SEARCH_PARAMS_CODE);
            activity.finish();
        }
    }

    /**
     * Pairs the column name used as the map key with the input whose text becomes its value.
     */
    private class ColumnAndField {
        private String column;
        private FieldAndTitle field;

        private ColumnAndField(String column, FieldAndTitle field) {
            this.column = column;
            this.field = field;
        }
    }
}
