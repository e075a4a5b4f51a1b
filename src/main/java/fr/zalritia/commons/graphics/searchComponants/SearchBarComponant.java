/*
 * Wires an optional clear button, a SearchEditText and an optional scanner button into one search
 * bar. init must run first to attach the text watcher, the editor-action handler and the debounced
 * search. initBarCodeListener then swaps in the caller's SearchListener, which receives keyboard
 * submits, scans and clears. The clear button's visibility follows the text on every change.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.barcode.BarCodeListener;

import org.apache.commons.lang3.StringUtils;

public class SearchBarComponant {

    private View cross;
    private SearchEditText edt;
    private View scanner;

    /**
     * No-op default used until initBarCodeListener replaces it, so callbacks fired before then are
     * ignored.
     */
    private SearchListener searchListener = new SearchListener() {
        public boolean onBarCodeScanned(String code) {
            return true;
        }

        public void executeSearch(String s) {}
    };

    public interface SearchListener {
        boolean onBarCodeScanned(String code);

        void executeSearch(String s);

        default void onClearSearch(){}
    }

    private final View.OnClickListener onClearSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setText also fires the SearchEditText watcher, which schedules the debounced search
            // with the now empty text.
            edt.setText("");
            searchListener.onClearSearch();
        }
    };

    private final TextWatcher editorWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            detectCrossVisibility();
        }
    };

    private final TextView.OnEditorActionListener searchBarEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Acts on a null event (soft-keyboard action) or on the key-down half; a key-up event
            // returns false, so a key press and its release are handled once.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                KeyboardUtils.hideKeyboard(v.getContext(), edt);
                if(KeyboardUtils.pressedEnter(actionId, event) || event == null) {
                    searchListener.executeSearch(edt.getText().toString());

                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Any other key-down reports the current text as a scanned code instead of
                    // running a search.
                    searchListener.onBarCodeScanned(edt.getText().toString());
                }
                return true;
            }
            return false;
        }
    };


    public SearchBarComponant(SearchEditText searchBar){
        this(null, searchBar, null);
    }

    public SearchBarComponant(View cross, SearchEditText edt, View scanner) {
        this.cross = cross;
        this.edt = edt;
        this.scanner = scanner;
    }

    public void ClearSearchBarComponant(){
        this.edt.setText("");

    }

    public void init() {
        if (cross != null) {
            cross.setOnClickListener(onClearSearch);
            cross.setFocusable(false);
        }
        detectCrossVisibility();
        edt.addTextChangedListener(editorWatcher);
        edt.setOnEditorActionListener(searchBarEditorActionListener);
        // The lambda reads searchListener when it runs, so a listener set later by
        // initBarCodeListener still receives the debounced searches.
        edt.setOnSearchListener(s -> searchListener.executeSearch(s));
    }

    public void removeOnSearchListener(){
        edt.setOnSearchListener(null);
    }

    public void initBarCodeListener(Activity activity, SearchListener listener, CameraScanner.SCAN_MODE scan_mode) {
        this.searchListener = listener;

        if(scanner != null) {
            scanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(activity);
                    // The scanned code is reported first, then written into the field, which also
                    // triggers the debounced executeSearch with that code.
                    ScannerUtils.startCamera(activity, scan_mode, new BarCodeListener() {
                        @Override
                        public void onBarCodeScanned(String s) {
                            listener.onBarCodeScanned(s);
                            edt.setText(s);
                        }
                    }, false);
                }
            });

        }
    }


    public boolean isNotBlank() {
        // A null Editable counts as empty, so the result is false.
        String txt = edt.getText() != null ? edt.getText().toString() : "";
        return StringUtils.isNotBlank(txt);
    }

    public void setHint(String hint){
        edt.setHint(hint);
    }



    private void detectCrossVisibility(){
        if(cross != null){
            // Whitespace-only text such as "  " counts as blank and hides the cross.
            cross.setVisibility(StringUtils.isNotBlank(edt.getText().toString()) ? View.VISIBLE : View.GONE);
        }
    }


}
