/*
 * Builds an Android view for editing one characteristic or one composition rule. getView inflates
 * a layout, shows or hides the title, and has initContenu fill a container with one input field
 * chosen by type. The field reports each change to the OnCheckChange listener, which defaults to a
 * no-op, so calling setOnCheckChange is optional. setErrorState uses the container saved by
 * getView, so it needs getView to have run first. The title-only constructor leaves type, values
 * and selectedValues unset, while initContenu reads them.
 */
package fr.zalritia.commons.objects;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.view.input.AbstractInputField;
import fr.zalritia.commons.graphics.view.input.CheckInputField;
import fr.zalritia.commons.graphics.view.input.RadioInputField;
import fr.zalritia.commons.graphics.view.input.SimpleInputTextField;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.DocLineOptionCompo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EditPreparation<T> {

    Activity activity;
    private long idCarac;
    private LMBCaracteristique.Type type;
    private String title;
    private List<T> values, selectedValues;
    /**
     * A no-op default, so the field callbacks never see a null listener.
     */
    private OnCheckChange listener = new OnCheckChange() {
        @Override
        public void onValueSelected(Object value, boolean selected) {
        }
    };
    private LinearLayout preparationContainer;

    /**
     * idCarac is unboxed into a long, so it must not be null.
     */
    public EditPreparation(Activity activity, Long idCarac, LMBCaracteristique.Type type, String title, List<T> values, List<T> selectedValues) {
        this.activity = activity;
        this.idCarac = idCarac;
        this.type = type;
        this.title = title;
        this.values = values;
        this.selectedValues = selectedValues;
    }
    public EditPreparation(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }


    /**
     * Uses the characteristic's label as the title, its possible values as choices and the line's
     * current values as the selection.
     */
    public static EditPreparation getForCarac(Activity activity, DocLineCarac selectedCarac){
        return new EditPreparation(activity,
                selectedCarac.getIdCarac(),
                selectedCarac.getCarac().getTypeCarac(),
                selectedCarac.getCarac().getLib(),
                selectedCarac.getCarac().getLibValues(),
                selectedCarac.getValues());
    }

    public long getIdCarac(){
        return idCarac;
    }

    /**
     * A composition rule has no characteristic id and is always shown as a multiple choice of its
     * articles, with the selected ones pre-checked.
     */
    public static EditPreparation getForDocLineOptionComposition(Activity activity, DocLineOptionCompo optionCompo) {
        return new EditPreparation(activity,
                -1L,
                LMBCaracteristique.Type.CHOIX_MULTIPLE,
                optionCompo.getRegle().getLib(activity),
                optionCompo.getAllArticles(),
                optionCompo.getSelectedsArticles());
    }

    public void setOnCheckChange(OnCheckChange listener){
        this.listener = listener;
    }

    public View getView(){
        // With a null parent, inflate ignores the layout params of the layout's root element.
        return getView(null);
    }

    public View getView(ViewGroup rootView) {
        // attachToRoot is false, so the caller must add the returned view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.vente_option_edit_line, rootView, false);

        if(StringUtils.isNotBlank(title)){
            ((TextView)view.findViewById(R.id.vente_option_title)).setText(title);
            view.findViewById(R.id.vente_option_title).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.vente_option_title).setVisibility(View.GONE);
        }

        preparationContainer = view.findViewById(R.id.vente_option_container);
        // Clears any children declared in the layout before the field is added.
        preparationContainer.removeAllViews();
        initContenu(preparationContainer);

        return view;
    }

    /**
     * For INPUT_LONG and INPUT_SIMPLE, the first child's edit field is outlined in red or grey.
     * Every other type, INPUT_NUMBER included, swaps the container's background, and 0 removes it.
     */
    public void setErrorState(boolean b) {
        switch (type){
            case INPUT_LONG:
            case INPUT_SIMPLE:
                preparationContainer.getChildAt(0).findViewById(R.id.edt).setBackgroundResource(b ? R.drawable.border_rounded_red : R.drawable.dr_contour_light_grey_rounded);
                break;
            default:
                preparationContainer.setBackgroundResource(b ? R.drawable.border_rounded_red : 0);
        }
    }

    public interface OnCheckChange {
        void onValueSelected(Object value, boolean selected);
    }

    protected void initContenu(LinearLayout contenu) {
        switch (type){
            // No field is built for DATE and PERIOD, so the container stays empty and only a
            // warning is logged.
            case DATE:
            case PERIOD:
                Log_Dev.general.w(getClass(), "initContenu", "Le type "+type.name()+"nest pas géré");
                break;
            case INPUT_LONG:
            case INPUT_SIMPLE:
            case INPUT_NUMBER:
                SimpleInputTextField simpleInputTextField = new SimpleInputTextField(Log_User.Element.POPUP_PREPARATION_CARAC, this.title);
                // Only the first selected value is shown, through its toString.
                if(!selectedValues.isEmpty()){
                    simpleInputTextField.setSelectedValue(selectedValues.get(0).toString());
                }
                simpleInputTextField.setOnValueChange(new SimpleInputTextField.OnValueChange() {
                    @Override
                    public void newValue(String newVal) {
                        // Each typed value is reported as selected.
                        listener.onValueSelected(newVal, true);
                    }
                });
                // Allows a decimal point and a sign, so inputs like -2.5 are accepted.
                if(type == LMBCaracteristique.Type.INPUT_NUMBER){
                    simpleInputTextField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                contenu.addView(simpleInputTextField.generateView(activity.getLayoutInflater(), contenu));
                break;
            case CHOIX_SIMPLE:

                RadioInputField radioField = new RadioInputField(Log_User.Element.POPUP_PREPARATION_CARAC, this.title);
                radioField.setPossibilities(values);
                radioField.setBackGroundResId(R.drawable.dr_contour_light_grey_rounded, RCCommons.getColor());
                radioField.setMargin(new AbstractInputField.Margin(0, 0, 5, 5));
                radioField.setPadding(new AbstractInputField.Padding(15, 10, 5, 5));
                radioField.setOnCheckChange((o, b) -> listener.onValueSelected(o, b));
                // An empty selection throws here and leaves no choice preselected.
                try {
                    radioField.setSelectedValue(selectedValues.get(0));
                }catch (IndexOutOfBoundsException e){
                    //Toujours ignorée
                }
                contenu.addView(radioField.generateView(activity.getLayoutInflater(), contenu));
                break;
            case CHOIX_MULTIPLE:
                // Checked boxes are white on a red rounded background, and unchecked ones have a
                // light grey outline.
                CheckInputField checkInputField = new CheckInputField(Log_User.Element.POPUP_PREPARATION_CARAC, title) {
                    @Override
                    protected void customizeView(CustomCheckbox view) {
                        super.customizeView(view);
                        view.setCheckedColor(Color.WHITE);
                        view.setResCheckedBackgound(R.drawable.button_red_rounded);
                        view.setResUncheckBackground(R.drawable.dr_contour_light_grey_rounded);
                    }
                };
                checkInputField.setMargin(new AbstractInputField.Margin(0, 0, 5, 5));
                checkInputField.setPossibilities(values);
                checkInputField.setBackGroundResId(R.drawable.dr_contour_light_grey_rounded, RCCommons.getColor());
                checkInputField.setPadding(new AbstractInputField.Padding(15, 10, 5, 5));
                checkInputField.setOnCheckChange((o, b) -> listener.onValueSelected(o, b));
                contenu.addView(checkInputField.generateView(activity.getLayoutInflater(), contenu));
                // The whole list of selected values is applied, after the view is generated.
                checkInputField.setSelectedValue(selectedValues);
                break;
        }
    }

}
