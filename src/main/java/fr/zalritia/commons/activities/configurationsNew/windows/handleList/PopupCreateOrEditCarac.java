/*
 * Popup for creating or editing a characteristic, with a name field and a type choice. The
 * usage-based constructor creates a new characteristic for that usage, and the other edits an
 * existing one and takes its usage. addAdditionalContent builds the form and hides the message
 * text. It sets the validate button to save, dismiss, hide the keyboard and then run
 * onValidateListener, but only when the name is not blank.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.interfaces.SimpleOnItemSelectedListener;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopupCreateOrEditCarac extends MessagePopupNice {

    /**
     * Null in create mode; set in edit mode, and selects which save path validation takes.
     */
    private LMBCaracteristique carac;
    private LMBCaracteristique.Usages usage;
    /**
     * Type written on validation; it starts as INPUT_SIMPLE and changes only when the spinner
     * reports a selection.
     */
    private LMBCaracteristique.Type typeCarac = LMBCaracteristique.Type.INPUT_SIMPLE;

    public PopupCreateOrEditCarac(String titre, LMBCaracteristique.Usages usage) {
        super("", titre);
        this.usage = usage;
    }

    /**
     * Edit mode reads the usage from the characteristic, so carac must not be null.
     */
    public PopupCreateOrEditCarac(String titre, LMBCaracteristique carac) {
        super("", titre);
        this.carac = carac;
        this.usage = carac.getUsage();
    }

    @Override
    protected void addAdditionalContent(Context pContext) {
        // Forces the width to WRAP_CONTENT so the popup sizes to its form, and creates new params
        // when the view has none.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        mainView.setLayoutParams(params);
        text.setVisibility(View.GONE);//On ne va pas afficher le message_normal dans cette popup;
        validate.setActivated(true);


        View view = inflater.inflate(R.layout.popup_create_edit_carac_additionnal_content, null);

        Spinner spinnerTypeCarac = view.findViewById(R.id.spinner_type_carac);
        AutoCompleteTextView title = view.findViewById(R.id.option_libelle);
        TypefaceTextView type = view.findViewById(R.id.text_type_carac);

        // Spinner positions follow the enum's declaration order, so position i is the constant at
        // index i of values().
        final List<LMBCaracteristique.Type> listTypeCarac = Arrays.asList(LMBCaracteristique.Type.values());

        spinnerTypeCarac.setAdapter(new LMBAdvancedSpinnerAdapter(listTypeCarac));

        spinnerTypeCarac.setSelection(0);

        if (carac != null) {
            title.setText(carac.getLib());
            // Si le type est caractérisé par un simple string, on rend la modification irréalisable
            if (carac.isInputSimple()) {
                spinnerTypeCarac.setVisibility(View.GONE);
                type.setVisibility(View.VISIBLE);
                // Shows the type name as plain text in place of the spinner.
                type.setText(carac.getTypeCarac().getLib(pContext));
            } else {
                spinnerTypeCarac.setVisibility(View.VISIBLE);
                type.setVisibility(View.GONE);
                // Preselects the current type by its list index; for example, the third constant
                // gives position 2.
                spinnerTypeCarac.setSelection(listTypeCarac.indexOf(carac.getTypeCarac()));
            }
        } else {
            spinnerTypeCarac.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
        }


        // Each reported position is mapped back through listTypeCarac to the enum constant stored
        // in typeCarac.
        spinnerTypeCarac.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                typeCarac = listTypeCarac.get(i);
            }
        });

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name does nothing: nothing is saved and the popup
                // stays open.
                if (StringUtils.isNotBlank(title.getText().toString())) {

                    // The edit path updates the library entry and type on the existing object
                    // before saving; the create path builds a new characteristic for the stored
                    // usage.
                    if (carac != null) {
                        carac.setData("lib", title.getText().toString());
                        carac.setTypeCarac(typeCarac);

                        carac.saveAndSend();
                    } else {
                        LMBCaracteristique newCarac = LMBCaracteristique.createCarac(usage, title.getText().toString(), true, typeCarac);
                        newCarac.saveAndSend();
                    }
                    // Dismissed only after the save call returns; the keyboard is then hidden, and
                    // the caller's listener runs last.
                    PopupCreateOrEditCarac.this.dismiss();
                    KeyboardUtils.hideKeyboard(pContext, title);

                    if (onValidateListener != null) {
                        onValidateListener.run();
                    }
                }
            }
        });

        additionalContent.addView(view);
    }


}
