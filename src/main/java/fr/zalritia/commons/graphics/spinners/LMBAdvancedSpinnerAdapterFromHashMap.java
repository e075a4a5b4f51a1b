/*
 * Builds one display line per map from the values under the keys in args, either joined with " - "
 * or laid out by mask through String.format. The lines then go in through setItems, in place of
 * the empty list given to the base constructor. Layout setters and getPosition work as in
 * LMBAdvancedSpinnerAdapter.
 */
package fr.zalritia.commons.graphics.spinners;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LMBAdvancedSpinnerAdapterFromHashMap extends LMBAbstractSpinnerAdapter<String> {

    public LMBAdvancedSpinnerAdapterFromHashMap(List<HashMap<String, Object>> items, String mask, List<String> args) {
        super(new ArrayList<String>());
        init(items, mask, args);
    }

    public LMBAdvancedSpinnerAdapterFromHashMap(String mPrompter,  List<HashMap<String, Object>> items, String mask, List<String> args) {
        super(mPrompter, mPrompter, new ArrayList<String>());
        init(items, mask, args);
    }

    private void init(List<HashMap<String, Object>> items, String mask, List<String> args){
        List<String> spinner_mag_items = new ArrayList<>();
        for (int b = 0; b < items.size(); b++){
            // Blank values become empty strings, so each value keeps its key's slot, e.g.
            // ["A", ""] gives "A - ".
            String[] argsReplace = new String[args.size()];
            int inc = 0;
            for(String key : args){
                String s = GetterUtil.getString(items.get(b), key, "");
                argsReplace[inc] = StringUtils.isNotBlank(s) ? s : "";
                inc++;
            }

            // With an empty args list, no line is added for any map, so the spinner gets no items.
            if (argsReplace.length > 0){
                String spinnerLine = "";
                if (StringUtils.isBlank(mask)){
                    spinnerLine = StringUtils.join(argsReplace, " - ");
                } else {
                    try {
                        // The cast spreads the array as the format's arguments; e.g. mask "%s
                        // (%s)" with values [Paris, 75] gives "Paris (75)", and values beyond the
                        // placeholders are ignored.
                        spinnerLine = String.format(mask, (Object[]) argsReplace);
                    } catch (Exception e) {
                        spinnerLine = StringUtils.join(argsReplace, " - ");
                    }
                }
                spinner_mag_items.add(spinnerLine);
            }
        }
        // setItems also notifies observers, though none can be registered yet because init runs
        // only from the constructors.
        setItems(spinner_mag_items);
    }



    private int baseLayoutID = R.layout.spinner_base2;

    public void setBaseLayoutID(int baseLayoutID) {
        this.baseLayoutID = baseLayoutID;
    }

    @Override
    protected int getBaseLayoutId() {
        return baseLayoutID;
    }

    @Override
    protected int getBaseLayoutTextViewId() {
        return R.id.spinner_base_text;
    }

    private int dropDownLayoutID = R.layout.spinner_dropdown2;

    public void setDropDownLayoutID(int dropDownLayoutID) {
        this.dropDownLayoutID = dropDownLayoutID;
    }

    @Override
    protected int getDropDownLayoutId() {
        return dropDownLayoutID;
    }

    @Override
    protected int getDropDownLayoutTextViewId() {
        return R.id.spinner_dropdown_text;
    }

    public int getPosition(String string) {
        int position = 0;
        for (int a = 0; a < getCount(); a++) {
            if (getItem(a).toString().equalsIgnoreCase(string)) {
                position = a;
                break;
            }
        }
        return position;
    }

}
