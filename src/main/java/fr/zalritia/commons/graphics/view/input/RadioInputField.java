/*
 * Single-choice input built on MultiFieldInput: it keeps one selected value, draws each option as
 * a round checkbox, and reports an option as selected when it equals that value. Choosing a
 * different option stores it and regenerates the whole view, so the previous choice is redrawn
 * unchecked.
 */
package fr.zalritia.commons.graphics.view.input;

import android.content.Context;
import android.view.LayoutInflater;

import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.RoundCheckBox;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public class RadioInputField<T> extends MultiFieldInput<T, T> {

    private T selectedValue;

    public RadioInputField(Log_User.Element element, Object... otherParams) {
        super(element, otherParams);
    }

    @Override
    protected boolean isSelected(T value) {
        return value.equals(this.selectedValue);
    }

    @Override
    protected void onValueSelected(T value, boolean shouldWeNotifyListener) {
        // Options are compared by toString rather than equals, so an option whose text matches the
        // current one triggers no rebuild; a null current value always accepts the new one.
        // shouldWeNotifyListener is not read here.
        if(this.selectedValue == null || !value.toString().equals(this.selectedValue.toString())) {
            this.selectedValue = value;
            this.generateView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    container);
        }
    }

    @Override
    protected CustomCheckbox generateChildView(T value) {
        return new RoundCheckBox(context);
    }

    @Override
    public T getSelectedValue() {
        return this.selectedValue;
    }

    @Override
    public void setSelectedValue(T selectedValue) {
        // A List argument is reduced to its first element; an empty list makes get throw, which is
        // caught, so the previous selection is kept.
        if(selectedValue instanceof List){
            try {
                this.selectedValue = ((List<T>) selectedValue).get(0);
            }catch (Exception e){

            }
        } else {
            this.selectedValue = selectedValue;
        }
    }

}
