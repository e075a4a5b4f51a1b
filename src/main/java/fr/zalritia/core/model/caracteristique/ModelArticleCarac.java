/*
 * Base for article characteristics that can hold several values for one characteristic. The list
 * holds all values, while the inherited value field mirrors one of them, the first when built from
 * a list. On save, several values go into one column as a bracketed, comma-separated string, and a
 * single value is written as itself. getValuesFromString and the article loader read that format
 * back. Display helpers format values by characteristic type, and the Parcel layout appends the
 * list after the parent fields.
 */
package fr.zalritia.core.model.caracteristique;

import android.content.ContentValues;
import android.os.Parcel;

import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.utils.GetterUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class ModelArticleCarac extends ModelCarac {

    public static final String ID_ARTICLE = "id_article";

    /**
     * All values of this characteristic; the inherited value field is kept equal to one of them.
     */
    protected List<String> values;

    public ModelArticleCarac() {
        super(null);
    }

    public ModelArticleCarac(LMBCaracteristique c, String value) {
        super(c, value);
        values = new ArrayList<>();
        values.add(value);
    }

    public ModelArticleCarac(LMBCaracteristique c, String[] values) {
        // Copies the array into an ArrayList because Arrays.asList returns a fixed-size list and
        // addValue must be able to append.
        this(c, new ArrayList<>(Arrays.asList(values)));
    }

    public ModelArticleCarac(LMBCaracteristique c, List<String> values) {
        // The first element becomes the single value, or null for an empty list. The list itself
        // is stored as given, not copied.
        super(c, (values.isEmpty()) ? null : values.get(0));
        this.values = values;
    }

    /**
     * Every entry equal to the current value is replaced, so the list and the value stay in step.
     * With values ["a", "b", "a"] and value "a", setValue("c") gives ["c", "b", "c"].
     */
    @Override
    public void setValue(String value) {
        for (int i = 0; i < values.size(); i++) {
            if (this.value.equals(values.get(i))) {
                values.set(i, value);
            }
        }
        this.value = value;
    }

    public void addValue(String value) {
        values.add(value);
    }

    @Override
    protected ContentValues getContentValuesOfCarac(long model_key) {
        ContentValues values = super.getContentValuesOfCarac(model_key);

        // Replaces the parent's single value with the serialized list.
        values.put(VALUE, getValuesToInsert());

        return values;
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    public String getValuesToDisplay() {
        if (values != null && values.size() > 1) {
            return StringUtils.join(values, ", ");
        } else {
            return value;
        }
    }

    public String getDisplayableValues() {
        LMBCaracteristique.Type type = carac.getTypeCarac();
        switch (type) {
            case DATE:
                return LMBDateDisplay.getDisplayableDate(getValues().get(0));
            // A period is two dates. When only one value is stored, it is split on ";" into a
            // start and an end. Both are parsed with the request formatter and reformatted as
            // "start - end". Any parse or index failure falls back to the comma-joined values.
            case PERIOD:
                try {
                    List<String> dates = getValues();
                    if (dates.size() == 1) {
                        dates = Arrays.asList(dates.get(0).split(";"));
                    }
                    DateFormat dateRequestFormat = LMBDateFormatters.getFormatterForRequest();

                    Date date1 = dateRequestFormat.parse(dates.get(0));
                    Date date2 = dateRequestFormat.parse(dates.get(1));

                    dateRequestFormat = LMBDateFormatters.getSimpleDateRequestFormatter();
                    return dateRequestFormat.format(date1) + " - " + dateRequestFormat.format(date2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return StringUtils.join(values, ", ");
                }
            // Appends the unit from the "unite" parameter to each value: ["2", "3"] with unit "kg"
            // gives "2 kg, 3 kg". Without a unit, the values are joined as they are.
            case INPUT_NUMBER: {
                JSONObject params = carac.getParametres();
                String unit = GetterUtil.getString(params, "unite");
                if (StringUtils.isNotBlank(unit)) {
                    List<String> strings = new ArrayList<>();
                    for (String val : this.values) {
                        val += " " + unit;
                        strings.add(val);
                    }
                    return StringUtils.join(strings, ", ");
                } else {
                    return StringUtils.join(values, ", ");
                }
            }
            default:
                return StringUtils.join(values, ", ");
        }
    }

    @Override
    public String getValuesToInsert() {
        if (values != null && values.size() > 1) {
            return Arrays.toString(values.toArray());
        } else {
            return value;
        }
    }

    /**
     * Inverse of getValuesToInsert: "[a, b]" gives ["a", "b"], and any other string gives a
     * one-element list.
     */
    public static List<String> getValuesFromString(String valuesStr) {
        if (valuesStr.startsWith("[") && valuesStr.endsWith("]")) {
            valuesStr = valuesStr.substring(1, valuesStr.length() - 1);
            return new ArrayList<>(Arrays.asList(valuesStr.split(", ")));
        } else {
            return new ArrayList<>(Arrays.asList(valuesStr));
        }
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The list is written after the parent fields, so the Parcel constructor must read it
        // last.
        dest.writeStringList(this.values);
    }

    protected ModelArticleCarac(Parcel in) {
        super(in);
        this.values = in.createStringArrayList();
    }
}
