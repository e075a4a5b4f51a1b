/*
 * Boolean field line drawn as a toggle. initField inflates the layout, finds the toggle, and
 * applies the default value and the subtitle. It then routes every toggle change to onToggled,
 * which logs the new value. getValue reads the toggle itself, so it returns false until the view
 * exists. With a null line style only the bare field view is returned; otherwise the parent wraps
 * it in the styled line. Subclasses can change the layout and toggle ids and extend
 * initOtherContent.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

public abstract class ToggleFillFieldLine extends FillFieldLine<Boolean>{

    protected ToggleLabelCompoundView toggle;
    /**
     * Label shown on the toggle itself, separate from the line title.
     */
    private String subTitle;


    public ToggleFillFieldLine(String libelle, LINE_STYLE lineStyle, boolean defaultValue, Log_User.Element element, Object... params){
        // The subtitle defaults to the title, so the toggle label repeats it.
        this(libelle, libelle, lineStyle, defaultValue, element, params);
    }

    public ToggleFillFieldLine(String libelle, String subTitle, LINE_STYLE lineStyle, boolean defaultValue, Log_User.Element element, Object... params){
        super(libelle, lineStyle, defaultValue, element, params);
        this.subTitle = subTitle;
    }

    @Override
    public Boolean getValue() {
        return toggle!=null && toggle.isToggled();
    }

    /**********************************************
     * Vue
     *********************************************/

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup container) {
        //Sans style de ligne, seule la vue du champ est renvoyée
        if(lineStyle==null){
            // Assigns fieldView as well, because later calls such as initOtherContent read it.
            return fieldView = initField(inflater, container);
        }
        return super.generateView(inflater, container);
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup container) {

        fieldView = inflater.inflate(getResLayoutId(), container, false);
        toggle = fieldView.findViewById(getToggleId());
        // The default value is applied before the listener is attached.
        toggle.setToggled(defaultValue);
        toggle.setLabel(subTitle);
        toggle.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation buttonView, boolean isChecked) {
                onToggled(isChecked);
            }
        });
        // Runs last, once toggle and fieldView are both set, because subclasses use both.
        initOtherContent();
        return fieldView;
    }

    @Override
    public boolean checkValue(Boolean nValue) {
        // Any boolean is a valid value, so this check never rejects.
        return true;
    }

    protected void onToggled(boolean isChecked){
        logUser();
    }

    @Override
    public void logUser() {
        if(element!=null) {
            // Extra params go into the log only when at least one was given.
            if (params != null && params.length > 0) {
                Log_User.logToggle(element, getValue(), params);
            }else{
                Log_User.logToggle(element, getValue());
            }
        }
    }

    protected void initOtherContent(){
        // Spaces in the label become underscores, so "Send ticket" gives "Send_ticket".
        fieldView.setContentDescription(getLib().replace(" ", "_"));
    }

    protected int getResLayoutId(){
        return R.layout.toggle_fill_field_line_basic;
    }

    protected int getToggleId(){
        return R.id.toggle;
    }

}
