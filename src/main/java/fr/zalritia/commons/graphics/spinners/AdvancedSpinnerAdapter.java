/*
 * Spinner adapter that gets each item's text from a ConfigureSpinnerInterface, one string for the
 * drop-down and one for the base view, casting the Object item to T without a check. Without a
 * configuration, both strings come from toString. The layout setters write fields inherited from
 * SimpleSpinnerAdapter.
 */
package fr.zalritia.commons.graphics.spinners;

import android.view.LayoutInflater;
import android.widget.Spinner;

import java.util.List;

public class AdvancedSpinnerAdapter<T> extends SimpleSpinnerAdapter{
    private ConfigureSpinnerInterface<T> configuration;

    public AdvancedSpinnerAdapter(LayoutInflater inflater, Spinner spinner, List<T> items) {
        super(inflater, spinner, items);

        configuration = new ConfigureSpinnerInterface<T>() {
            @Override
            public String getStringForDropDown(T item) {
                return item.toString();
            }

        };
    }

    public AdvancedSpinnerAdapter(LayoutInflater inflater, Spinner spinner, List<T> items, ConfigureSpinnerInterface<T> configuration) {
        super(inflater, spinner, items);

        this.configuration = configuration;

    }

    /**
     * Replaces the configuration that both text hooks use from their next call onward.
     */
    public void setInterfaceConfiguration(ConfigureSpinnerInterface<T> configuration){
        this.configuration = configuration;
    }

    protected String getTextBaseView(Object item) {
        return configuration.getStringForBaseView((T) item);
    }

    protected String getTextDropDownView(Object item) {
        return configuration.getStringForDropDown((T) item);
    }

    public void setBaseLayout(int baseLayoutID ,int baseTextID){
        this.baseLayoutID = baseLayoutID;
        this.baseTextID = baseTextID;
    }

    public void setDropdownLayout(int dropdownLayoutID ,int dropdownTextID){
        this.dropdownLayoutID = dropdownLayoutID;
        this.dropdownTextID = dropdownTextID;
    }

    public interface ConfigureSpinnerInterface<T> {
        String getStringForDropDown(T item);
        /**
         * Returns the drop-down text unless overridden, so an implementation only needs
         * getStringForDropDown when both displays show the same text.
         */
        default String getStringForBaseView(T item){
            return getStringForDropDown(item);
        }


    }


}
