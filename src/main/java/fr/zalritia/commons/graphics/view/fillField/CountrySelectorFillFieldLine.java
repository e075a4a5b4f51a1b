/*
 * Shows a country picker in which a flag sits beside an auto-complete field whose drop-down first
 * lists the favourite countries, the default country and a final "other" entry. At first the field
 * takes no typed text and works as a pick list. Choosing "other" swaps the list for every country
 * in values and opens the field for typing. Choosing a country stores it as the line's value,
 * calls the onSelectedItem hook and shows that country's flag, which is read from the app assets.
 * InstantAutoComplete is the text view that opens the drop-down on touch or click and filters on
 * any text length, even an empty one.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public abstract class CountrySelectorFillFieldLine extends FillFieldLine<LMBPays>{
    /**
     * Static, so it is shared by every InstantAutoComplete in the process, and changing it affects
     * each picker's next drop-down placement.
     */
    protected static boolean mShowDropDownAlwaysAbove = true;
    /**
     * Marker entry placed last in the short list. The click listener tests for this type to switch
     * to the full list, and toString gives the label that is shown for it.
     */
    public static class OtherKeyOption extends LMBPays {
        public String toString() {
            return CommonsCore.getResourceString(R.string.other).toUpperCase();
        }
    }

    protected CountryDropDownAdapter adapter;
    protected InstantAutoComplete autoCompleteTextView;
    protected LinearLayout selectorView;
    /**
     * The caller's own list, not a copy, so the null removal in the constructor also changes the
     * list the caller holds.
     */
    protected final List<LMBPays> values;
    /**
     * Backs the adapter built in initField, so the clear and addAll in the "other" branch rewrite
     * this list.
     */
    protected final List<LMBPays> defaultSuggestions;
    protected final View.OnFocusChangeListener onFocusChangeListener;
    protected ImageView flagSelectedCountry;

    public CountrySelectorFillFieldLine(String lib, LINE_STYLE style, List<LMBPays> values, LMBPays defaultPays, Log_User.Element logEl, Object... params) {
        this(lib, style, values, defaultPays, logEl, null, params);
    }

    /**
     * values and the list returned by the favourites query must both be mutable, since both are
     * edited in place here.
     */
    public CountrySelectorFillFieldLine(String lib, LINE_STYLE lineStyle, List<LMBPays> values, LMBPays defaultPays, Log_User.Element logEl, View.OnFocusChangeListener onFocusChangeListener, Object... params) {
        super(lib, lineStyle, defaultPays, logEl, params);
        this.values = values;
        values.removeIf(Objects::isNull);
        // Loads the countries whose favori column is 1. These form the short list shown before
        // "other" is chosen.
        defaultSuggestions = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class, "favori = 1"));
        // Appends the default country only if it is not already a favourite, so it appears once.
        // For example, with favourites [A, B] and default C, the list becomes [A, B, C, other].
        if(defaultPays != null && !defaultSuggestions.contains(defaultPays)){
            defaultSuggestions.add(defaultPays);
        }
        defaultSuggestions.add(new OtherKeyOption());
        // Strips any null rows the query may have returned. The OtherKeyOption just added is never
        // null, so it stays last.
        defaultSuggestions.removeIf(Objects::isNull);

        this.onFocusChangeListener = onFocusChangeListener;
    }

    protected static int getResLayoutId(){
        return R.layout.selector_country;
    }

    protected static int getResAutocompleteViewId(){
        return R.id.search;
    }

    @Override
    protected final View initField(LayoutInflater inflater, ViewGroup container) {
        selectorView = (LinearLayout) inflater.inflate(getResLayoutId(), container, false);

        adapter = new CountryDropDownAdapter(inflater, defaultSuggestions);

        flagSelectedCountry = selectorView.findViewById(R.id.country_selected_flag);

        autoCompleteTextView = selectorView.findViewById(getResAutocompleteViewId());
        autoCompleteTextView.setFlagSelectedCountry(flagSelectedCountry);
        // TYPE_NULL plus the disabled state keeps the keyboard away, so only a drop-down pick can
        // change the value until "other" is chosen.
        autoCompleteTextView.setInputType(InputType.TYPE_NULL);
        autoCompleteTextView.setEnabled(false);

        if(onFocusChangeListener != null) {
            autoCompleteTextView.setOnFocusChangeListener(onFocusChangeListener);
        }
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                //Si l'entrée sélectionnée est l'option "autre clé"
                if(item instanceof OtherKeyOption){
                    //On retire tous les favoris et on montre toute la liste
                    adapter.clear();
                    // Because the adapter wraps defaultSuggestions, after this call that list
                    // holds every country and the favourites no longer show for this view.
                    adapter.addAll(values);
                    //On reset le drapeau et le texte
                    flagSelectedCountry.setImageBitmap(null);
                    // Passing true runs the filter on the empty text. Since enoughToFilter always
                    // returns true, the whole country list becomes the candidate set.
                    autoCompleteTextView.setText("", true);
                    //On rend possible la saisie de texte
                    autoCompleteTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    autoCompleteTextView.setEnabled(true);
                    //On applique le focus pour la saisie
                    autoCompleteTextView.requestFocusFromTouch();
                    autoCompleteTextView.requestFocus();
                    //On affiche le clavier
                    InputMethodManager imm = (InputMethodManager) autoCompleteTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(autoCompleteTextView, 32);

                }
                //Sinon, c'est une entrée de la liste -> On met les infos dans le sélecteur
                else if(item instanceof LMBPays) {
                    // Logs under the fixed FICHE_CLIENT_PAYS element, not the element given to the
                    // constructor.
                    Log_User.logClick(Log_User.Element.FICHE_CLIENT_PAYS, ((LMBPays) item).getLib(inflater.getContext()));
                    CountrySelectorFillFieldLine.this.setValue(((LMBPays) item));
                    onSelectedItem((LMBPays) item);
                    // The flag asset name is built from the ISO alpha-2 code, so a code of FR
                    // reads "flags/FR.png". If the asset is missing, the helper returns null and
                    // the flag view is cleared.
                    Bitmap bitmap = getBitmapFromAsset("flags/"+((LMBPays) item).getCodeIso2()+".png", inflater.getContext());
                    flagSelectedCountry.setImageBitmap(bitmap);
                }
            }
        });

        // Applies the default as a selection, setting the flag, the text, the value and the hook.
        // Passing false to setText shows the name without filtering or opening the drop-down.
        if (getDefaultValue()!= null){
            Bitmap bitmap = getBitmapFromAsset("flags/" + getDefaultValue().getCodeIso2() + ".png", inflater.getContext());
            flagSelectedCountry.setImageBitmap(bitmap);
            autoCompleteTextView.setText(getDefaultValue().toString(), false);
            setValue(getDefaultValue());
            onSelectedItem(getDefaultValue());
        }

        return selectorView;
    }



    /**
     * Returns null when the asset can't be opened. decodeStream also yields null for data it can't
     * decode, so callers get either a bitmap or an empty image.
     */
    private Bitmap getBitmapFromAsset(String strName, Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Called after each selection, and once in initField for a non-null default. The base version
     * does nothing.
     */
    public void onSelectedItem(LMBPays pays){
        //Empty
    };

    /**
     * Inner class, so getView can reach the outer getBitmapFromAsset to load each row's flag.
     */
    public class CountryDropDownAdapter extends ArrayAdapter<LMBPays> {
        private LayoutInflater inflater;
        private Context ctx;
        public CountryDropDownAdapter(@NonNull LayoutInflater inflater, List<LMBPays> pays) {
            // The resource id 0 is unused, because getView inflates its own row layout.
            super(inflater.getContext(), 0, pays);
            this.ctx = inflater.getContext();
            this.inflater = (LayoutInflater) inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View currentItemView = convertView;
            // Reuses the recycled row when the list hands one back and only inflates
            // country_flag_item for a new row.
            if (currentItemView == null) {
                currentItemView = this.inflater.inflate(R.layout.country_flag_item, parent, false);
            }
            LMBPays currentCountry = getItem(position);
            // A null item leaves the row's flag and name as they were, which for a recycled row is
            // the previous country.
            if(currentCountry != null){
                Bitmap bitmap = getBitmapFromAsset("flags/" + currentCountry.getCodeIso2() + ".png", ctx);
                ((ImageView)currentItemView.findViewById(R.id.flag_country)).setImageBitmap(bitmap);

                TextView name = currentItemView.findViewById(R.id.name_country);
                name.setText(currentCountry.toString());
            }
            return currentItemView;
        }
    }

    public static class InstantAutoComplete extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {
        /**
         * Flag view cleared whenever the user edits the text. It stays null until
         * setFlagSelectedCountry is called, and until then edits touch no flag.
         */
        ImageView flagSelectedCountry = null;
        public void setFlagSelectedCountry(ImageView flagSelectedCountry){
            this.flagSelectedCountry = flagSelectedCountry;
        }
        Boolean showDropDownOnTouch = true;
        /**
         * Makes the first click wipe the text once, such as a default country name, so the
         * drop-down opens on the unfiltered list.
         */
        Boolean isFirstTime = true;

        public InstantAutoComplete(Context context) {
            super(context);
        }

        public InstantAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public InstantAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }


        @Override
        public boolean enoughToFilter() {
            return true;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Text replaced by a drop-down completion keeps the flag. Only other text changes,
            // such as typing, clear it.
            if (!isPerformingCompletion()) {
                if( flagSelectedCountry != null){
                    flagSelectedCountry.setImageBitmap(null);
                }
            }
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect r) {
            super.getWindowVisibleDisplayFrame(r);
            // A large negative bottom edge leaves no room below the field in the frame the popup
            // measures, so it opens above the field.
            if(mShowDropDownAlwaysAbove){
                r.bottom = -3000;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The superclass handles the event first. ACTION_DOWN and ACTION_UP are then reported
            // as consumed, and each UP goes through performClick to open the drop-down. Any other
            // action returns false.
            super.onTouchEvent(event);
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    performClick();
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            if(isFirstTime){
                setText("");
                isFirstTime = false;
            }
            if (showDropDownOnTouch)
                showDropDown();

            return true;
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            // Re-runs the filter with the current text when focus arrives, so the list matches
            // what the field shows. Without an adapter there is nothing to filter.
            if (focused && getAdapter() != null) {
                performFiltering(getText(), 0);
            }
        }

    }

}
