/*
 * Extends the single-choice field with a column of independent options placed below the choices in
 * a vertical container, inside a box fixed at 115dp high. Options toggle on their own and never
 * uncheck each other. Each toggle is logged and recorded on the matching option, and when no
 * option is left selected the box collapses through showOptions(false). showOptions animates the
 * box and reports the new state through onOptionsDisplayed, and initOtherContent is a hook that
 * runs once the layout is built.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public abstract class MultiChoiceWithOptionFillFieldLine extends MultiChoiceFillFieldLine {

    private List<FillFieldSelectable> options;
    private LinearLayout optionsLayout;

    public MultiChoiceWithOptionFillFieldLine(String label, LINE_STYLE lineStyle, List<FillFieldSelectable> selectables, List<FillFieldSelectable> options, Log_User.Element element, Object... params) {
        super(label,  lineStyle, selectables, element, params);
        this.options = options;
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup layout) {
        View selectablesView = super.initField(inflater, layout);

        LinearLayout mainLayout = new LinearLayout(layout.getContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(selectablesView);

        optionsLayout = new LinearLayout(layout.getContext());
        LinearLayout.LayoutParams optionsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        optionsLayoutParams.height = DisplayUtils.convertDpToPixelInt(115, layout.getContext());
        optionsLayout.setLayoutParams(optionsLayoutParams);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);

        for(final FillFieldSelectable option:options){
            LinearLayout.LayoutParams externalOLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            externalOLP.setMargins(0, DisplayUtils.convertDpToPixelInt(15, layout.getContext()), 0, 0);
            View externalOption = option.getView(inflater, optionsLayout);
            externalOption.setLayoutParams(externalOLP);
            // Restored before the listener is attached, so the initial state is not logged.
            option.setChecked(option.selected);
            option.setOnToggleListener(new FillFieldSelectable.OnToggleListener() {
                @Override
                public void isToggled(boolean isToggled) {
                    if(params != null && params.length > 0) {
                        Log_User.logClick(element, option.getLabel(optionsLayout.getContext()), isToggled, params);
                    }else {
                        Log_User.logClick(element, option.getLabel(optionsLayout.getContext()), isToggled);
                    }
                    boolean totalChecked = false;
                    for(FillFieldSelectable op:MultiChoiceWithOptionFillFieldLine.this.options) {
                        // Only the toggled option's flag changes, matched by getId; the others
                        // keep their state, so several options can be selected at once.
                        if (op.getId() == option.getId())
                            op.setSelected(isToggled);

                        // totalChecked becomes true at the first selected option, and nothing
                        // resets it afterwards. Example: unchecking A while B is unselected leaves
                        // it false and the box collapses; if B is still selected, the box stays
                        // open.
                        if(!totalChecked && !op.isSelected())
                            totalChecked = false;
                        else
                            totalChecked = true;
                    }

                    if(!totalChecked)
                        showOptions(false);
                }
            });

            optionsLayout.addView(externalOption);
        }

        mainLayout.addView(optionsLayout);

        // Runs after both layouts are assembled and optionsLayout is set, so subclasses can add to
        // or adjust them.
        initOtherContent();

        return mainLayout;
    }

    public List<FillFieldSelectable> getOptions(){
        return options;
    }

    /**
     * Requires initField to have built optionsLayout first.
     */
    public void showOptions(boolean isVisible){
        AnimationUtils.expandOrCollapse(optionsLayout, isVisible);
        onOptionsDisplayed(isVisible);
    }

    protected void initOtherContent(){

    }

    public abstract void onOptionsDisplayed(boolean selected);
}
